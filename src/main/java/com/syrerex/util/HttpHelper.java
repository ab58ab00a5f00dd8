/*
 * Sends an encrypted request body to a fixed service URL with Apache HttpClient and returns the
 * response stream. post encrypts the string with EncryptUtil and builds a fresh client with
 * connect and read timeouts. It then decides whether to route through the WAP proxy, adds the
 * identifying headers and replays the cookies saved from earlier responses. The cookie map on the
 * singleton is the only state carried between calls: saveCookies fills it after each 200 response,
 * and applyCookies copies it into the next client. On OPhone devices the constructor also creates
 * a NetworkWaiter and starts the wap network feature.
 */
package com.syrerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import app.network.NetworkWaiter;

import com.talnelix.syrerex.encrypt.EncryptUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {

	private static HttpHelper instance;

	private static NetworkWaiter wapClient;
	/**
	 * Keyed by cookie name, so a newer cookie with the same name replaces the older one.
	 */
	private Map cookies = new HashMap();
	/**
	 * Read only by configureProxy on OPhone devices, where true routes requests through the WAP
	 * proxy.
	 */
	private boolean useProxy = false;
	private Context context = ProtocolUtil.getApplication();

	private HttpHelper() {
		if (ProtocolUtil.isOPhone()) {
			wapClient = new NetworkWaiter(context);
			NetworkUtil.startUsingFeature(context, "wap");
		}
	}

	public static HttpHelper getInstance() {
		if (instance == null)
			instance = new HttpHelper();
		return instance;
	}

	/**
	 * Returns "os;model;channel;version;". On OPhone the OS code is "o" plus "20" for release 2.1
	 * or "25" for 2.2, otherwise just "o". On other devices it is "a" plus the major number and
	 * the first character of the minor number, so release 4.0.3 splits into 4, 0, 3 and gives
	 * "a40".
	 */
	private static String buildClientAgent(Context context) {
		String model = "";
		String os = "";
		String ua = "";
		try {
			model = Build.MODEL;
			String release = Build.VERSION.RELEASE;
			// Drops every character outside the bracketed class, which keeps only digits, dots,
			// parentheses and asterisks, so letters and dashes are gone before the split.
			release = release.replaceAll("[^(.*(\\d\\.)*\\d.*)]", "");
			String[] gp = release.split("\\.");
			if (ProtocolUtil.isOPhone()) {
				os = "o";
				if (gp.length > 1) {
					if ("2".equals(gp[0]) && "1".equals(gp[1]))
						os += "20";
					else if ("2".equals(gp[0]) && "2".equals(gp[1]))
						os += "25";
				}
			} else {
				os = "a";
				if (gp.length > 1) {
					os += gp[0] + gp[1].substring(0, 1);
				}
			}

		} catch (Exception ex) {

		}

		// Read outside the try, so a failure above still produces a string, with an empty or
		// partly built os part.
		Bundle meta = ProtocolUtil.getMetaData(context);
		String version = ProtocolUtil.getVersionName(context);
		// The channel is the app_key meta-data value, or empty when the application has no
		// meta-data bundle.
		String channel = meta != null ? meta.getString("app_key") : "";

		ua = os + ";" + model + ";" + channel + ";" + version + ";";

		return ua;
	}

	/**
	 * Client-Agent is sent empty; the agent string, IMSI and IMEI go in DJGG_* headers, each
	 * passed through ProtocolUtil.encodeToString.
	 */
	private void setRequestHeaders(HttpRequestBase method) {
		String clientAgent = buildClientAgent(context);
		method.setHeader("Client-Agent", "");
		method.setHeader("Content-Type", "application/xml");
		method.setHeader("DJGG_Agent", ProtocolUtil.encodeToString(clientAgent));
		String imsi = ProtocolUtil.getImsi();
		String imei = ProtocolUtil.getDeviceId();
		method.setHeader("DJGG_Imsi", ProtocolUtil.encodeToString(imsi));
		method.setHeader("DJGG_Imei", ProtocolUtil.encodeToString(imei));
	}

	/**
	 * Does nothing until some cookie has been saved; after that it clears the new client's store
	 * and refills it from the map, one cookie per name.
	 */
	private void applyCookies(DefaultHttpClient client) {

		if (cookies.isEmpty())
			return;

		client.getCookieStore().clear();
		for (Iterator iter = cookies.values().iterator(); iter.hasNext();) {
			Cookie element = (Cookie) iter.next();
			client.getCookieStore().addCookie(element);

		}
	}

    /**
     * Treats a response as invalid only when its last Content-Type header contains vnd.wap.wml (a
     * WAP page); a missing header counts as valid.
     */
    private boolean isValidResponse(HttpResponse response) {
        Header contentType = response.getLastHeader("Content-Type");
        if (contentType != null) {
            String ct = contentType.getValue();
            if (ct != null && ct.contains("vnd.wap.wml"))
                return false;
        }
        return true;
    }

	/**
	 * Allows 10 seconds to connect and 20 seconds per read; NoConnectionReuseStrategy closes the
	 * connection after each request.
	 */
	private static DefaultHttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return httpClient;
	}

	/**
	 * Merges this client's cookies into the map by name; older cookies the server did not send
	 * again are kept.
	 */
	private void saveCookies(DefaultHttpClient client) {
		List lst = client.getCookieStore().getCookies();
		for (Iterator iter = lst.iterator(); iter.hasNext();) {
			Cookie element = (Cookie) iter.next();
			cookies.put(element.getName(), element);
		}
	}

	/**
	 * On OPhone the proxy choice follows useProxy. Elsewhere the WAP proxy is used only when there
	 * is an active network that is not Wi-Fi and reports extra info "cmwap"; in every other case
	 * the default proxy is cleared and the connection goes direct.
	 */
	private void configureProxy(DefaultHttpClient client) {
		if (ProtocolUtil.isOPhone()) {
            if (useProxy)
                setWapProxy(client);
            else
                client.getParams().setParameter("http.route.default-proxy", null);
		} else {
			NetworkInfo networkInfo = NetworkUtil.getActiveNetwork(context);
			if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI
					&& "cmwap".equals(networkInfo.getExtraInfo())) {
				setWapProxy(client);
			} else {
				client.getParams().setParameter("http.route.default-proxy", null);
			}
		}
	}

	/**
	 * Installs a fixed HTTP proxy on port 80 as the client's default route.
	 */
	private static void setWapProxy(DefaultHttpClient client) {
		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		client.getParams().setParameter("http.route.default-proxy", proxy);
	}

	/**
	 * Returns null when postStr is null or when anything is thrown while sending, since all
	 * Throwables are swallowed. The stream stays null unless some attempt got a 200 response; the
	 * caller must close the stream it receives.
	 */
	public InputStream post(String postStr, String tag) {
		InputStream ret = null;
		if (postStr != null) {
			byte[] encrypted = EncryptUtil.encrypt(postStr.getBytes());
			DefaultHttpClient httpClient = createClient();
			configureProxy(httpClient);
			HttpPost request = new HttpPost("http://sync.example:8074/cloud/service");
			setRequestHeaders(request);
			// tag goes into the DJGG_Ac header as is, without encoding or encryption.
			request.setHeader("DJGG_Ac", tag);
			applyCookies(httpClient);

			try {
				if (postStr != null) {
					// Repeatable, so a retry below sends the whole body again.
					ByteArrayEntity entity = new ByteArrayEntity(encrypted);
					request.setEntity(entity);
				}
                int tryTime = 0;
                InputStream stream = null;
                HttpResponse response;
                // 返回 WAP 页面时重试，最多 3 次
                do {
                    
                    // Closes the previous attempt's stream before retrying, so its connection is
                    // released.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ex) {
                            
                        }
                    }
                    
                    // The same request object, with the same body, is executed on every attempt.
                    response = httpClient.execute(request);
                    int responseCode = response.getStatusLine().getStatusCode();
                    // Only a 200 response replaces the stream and saves cookies; any other status
                    // leaves stream as it was.
                    if (responseCode == HttpStatus.SC_OK) {
                        stream = response.getEntity().getContent();
                        saveCookies(httpClient);
                    }
                    // Makes at most three attempts. The loop stops at the first response that is
                    // not a WAP page; if the third attempt is still one, its stream is returned
                    // anyway.
                    tryTime++;
                } while (!isValidResponse(response) && tryTime < 3);
				
				ret = stream;

			} catch (Throwable ex) {
			}
		}
		return ret;
	}
}
