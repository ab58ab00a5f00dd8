/*
 * Static helpers for an Android client that build small XML requests, parse encrypted XML
 * responses, and read device, network and package facts. Each request sender fills an AdData tree
 * with at most one rule holding at most one condition, and passes it to sendXmlRequest, which
 * writes the req/a/r/c element tree. Responses take the reverse path: parseResponse reads,
 * decrypts and parses a stream into AdData, and the parseFirstValue, parseTwoValues and
 * parseThreeValues helpers pick values out of its first rule. init must run before getImsi or
 * getDeviceId, which read the stored Application, and phoneOsState caches the result of isOPhone
 * between calls.
 */
package com.syrerex.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.talnelix.syrerex.encrypt.EncryptUtil;
import com.talnelix.syrerex.model.AdData;
import com.talnelix.syrerex.model.ConfigPair;
import com.talnelix.syrerex.model.RuleData;
import com.talnelix.syrerex.services.MainService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ProtocolUtil
{
  /**
   * Caches isOPhone: 0 means not yet checked, 1 found and 2 not found, so once a result is stored
   * later calls skip the getprop scan.
   */
  private static byte phoneOsState = 0;

  /**
   * Set only by the first init call; before that, getImsi and getDeviceId fail inside their catch
   * blocks and return "".
   */
  private static Application application;
  
  public static Application getApplication()
  {
    return application;
  }
  
  /**
   * Reads versionName of this app's own package; a NameNotFoundException is rethrown unchecked, so
   * callers need no checked handler.
   */
  public static String getVersionName(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo;
    try
    {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	  return packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
	{
	  throw new RuntimeException("获取版本错误", e);
    }
  }

  /**
   * Sends a bare "register" action with no rules, written as <req><a n="register"/></req>.
   * sendXmlRequest returns text only when it writes to its own buffer, so a non-null stream gives
   * null and a null stream gives the XML string.
   */
  public static String register(OutputStream outputStream)
  {
	String rqsString = null;
	AdData data = new AdData();
	data.name = "register";
	try
	{
      rqsString = sendXmlRequest(outputStream, "req", data);
      Log.i("myxml", rqsString + "");
    }
	catch (Exception e)
	{
      e.printStackTrace();
	}
	finally
	{
		// The caller's stream is closed here whatever happened, so it cannot be reused for another
		// request.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}
	Log.i("rqsString", rqsString + "");
	return rqsString;
  }

  /**
   * Builds one rule "info" with one condition "ver"; for version "1.2" the document is <req><a
   * n="checkver"><r n="info"><c n="ver">1.2</c></r></a></req>. Return value and stream closing
   * behave as in register.
   */
  public static String checkVersion(OutputStream outputStream,
      String version)
  {
    String value = null;
    
    AdData adData = new AdData();
	adData.rules = new ArrayList<RuleData>();
	
	RuleData ruleData = new RuleData();
	ruleData.conditions = new ArrayList<ConfigPair>();
	
	ConfigPair configPair = new ConfigPair();
	adData.name = "checkver";
	ruleData.name = "info";
	configPair.name = "ver";
	configPair.value = version;
	
	ruleData.conditions.add(configPair);
	
	adData.rules.add(ruleData);

    try {
      value = sendXmlRequest(outputStream, "req", adData);
      Log.i("myxml", value + "");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
        }
      }
    }
    Log.i("rqsString", value + "");
    return value;
  }

  /**
   * Writes to outputStream as UTF-8 when one is given, otherwise to an internal StringWriter, and
   * only the StringWriter case produces a returned string. Null data returns null without writing
   * anything, and serializer errors are swallowed, leaving null.
   */
  public static String sendXmlRequest(OutputStream outputStream, String name, AdData data)
  {
	String rqsString = null;
	StringWriter stringWriter = null;
	
	if (data == null) {
		return null;
	}

	XmlSerializer xmlSerializer = Xml.newSerializer();
	try
	{
		if (outputStream != null) {
			xmlSerializer.setOutput(outputStream, "utf-8");
	    }
		else
	    {
	        stringWriter = new StringWriter();
	        xmlSerializer.setOutput(stringWriter);
	    }
			
		// The declaration is written with standalone set to true, ahead of the root tag named by
		// the name argument.
		xmlSerializer.startDocument("utf-8", Boolean.valueOf(true));

		xmlSerializer.startTag(null, name);

		// These element names and the "n" attribute mirror what parseResponse reads back: a for
		// the action, r for each rule, c for each condition with its value as text.
		xmlSerializer.startTag(null, "a");
		if (data.name != null) {
			xmlSerializer.attribute(null, "n", data.name);
		}

		ArrayList<RuleData> rules = data.rules;
		// Null or empty rules leave the a element empty.
		if ((rules != null) && (rules.size() > 0)) {
			for (int i = 0; i < rules.size(); i++) {
				RuleData rule = rules.get(i);
	            xmlSerializer.startTag(null, "r");
				xmlSerializer.attribute(null, "n", rule.name);
	
				List<ConfigPair> configs = rule.conditions;
				// Null conditions give an empty r element.
				if (configs != null) {
					int size = configs.size();
					for (int i1 = 0; i1 < size; i1++) {
						ConfigPair config = configs.get(i1);
						xmlSerializer.startTag(null, "c");
						xmlSerializer.attribute(null, "n", config.name);
						xmlSerializer.text(config.value);
						xmlSerializer.endTag(null, "c");
					}
				}
				xmlSerializer.endTag(null, "r");
			}
		}
		xmlSerializer.endTag(null, "a");
			
		xmlSerializer.endTag(null, name);
		xmlSerializer.endDocument();
		// Flushing pushes buffered output to the stream or writer before the writer's text is
		// read.
		xmlSerializer.flush();
		// When output went to outputStream this stays null even on success.
		rqsString = stringWriter != null ? stringWriter.toString() : null;
	}
	catch (IllegalArgumentException e1)
	{
	  // serialization failed; the result stays null
	}
	catch (IllegalStateException e1)
	{
	  // serialization failed; the result stays null
	}
	catch (IOException e1)
	{
	  // serialization failed; the result stays null
	}
	finally {
	  // Only the internal writer is closed here; a caller's stream is left for the caller to
	  // close.
	  if (stringWriter != null)
	  {
	    try {
	    	stringWriter.close();
	    } catch (IOException ee) {
	    }
	  }
	}
	return rqsString;
  }
  
  /**
   * Base64 of the string's bytes in the platform default charset; null, empty input or any encoder
   * failure all give "".
   */
  public static String encodeToString(String s)
  {
	  String result = "";
	  if (s != null && s.length() >= 1) {
		  try {
			  result = Base64Encoder.encode(s.getBytes());
		  } catch (Exception e) {			  
		  }
	  }
	  return result;
  }

  /**
   * Only the first call stores the Application and calls HttpHelper.getInstance(); later calls,
   * even with another Application, do nothing.
   */
  public static void init(Application app){
	  if(application==null){
		  application = app;
		  HttpHelper.getInstance();
		 }
  }
  
  /**
   * Asks the system, through ACTION_DELETE on a "package:" URI, to show its uninstall prompt for
   * packageName.
   */
  public static void uninstallPackage(Context ctx, String packageName){
	Uri packageUri = Uri.parse("package:" + packageName);
	Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
	ctx.startActivity(intent);
	}
    
  /**
   * Copies at most 5 KB per read until read returns -1, then closes the stream; an IOException
   * propagates and skips the close. A 12 KB stream, for instance, needs at least three reads plus
   * the final -1.
   */
  public static byte[] readAllBytes(InputStream is)throws IOException
    {
          byte[] buffer = new byte[5*1024];
          ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
          int readLen = 0;
          while ((readLen=is.read(buffer))>=0) {
              bufferOut.write(buffer, 0, readLen);
          }
          is.close();         
          return bufferOut.toByteArray();
     }
  
  
  /**
   * Returns the first condition value of the first rule, or null when the response failed or has
   * no "a" element, rule or condition.
   */
  public static String parseFirstValue(InputStream inputStream) throws IOException {
	    String value = null;
	   // An IOException while reading the stream propagates from here rather than yielding null.
	   AdData adData = parseResponse(inputStream);
		if (adData != null) {
			List<RuleData> rules = adData.rules;
			List<ConfigPair> configs = null;
			if (rules != null && !rules.isEmpty()) {
				RuleData ruleData = rules.get(0);
				configs = ruleData.conditions;
				if (configs != null && !configs.isEmpty()) {
					ConfigPair configPair = configs.get(0);
					value = configPair.value;
				}
			}
		}
		return value;
	  }
  
	/**
	 * Same shape as register, with action "heartbeat" and no rules.
	 */
	public static String sendHeartbeat(OutputStream outputStream) {
		AdData adData = new AdData();
		adData.name = "heartbeat";
		String rqsString = null;
		try {
			rqsString = sendXmlRequest(outputStream, "req", adData);
			Log.i("myxml", rqsString + "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		Log.i("rqsString", rqsString + "");
		return rqsString;
	}
	
	/**
	 * One rule "info" with condition "msg" carrying the message text; return and closing behave as
	 * in register.
	 */
	public static String sendFeedback(OutputStream outputStream, String message) {
		String rqsString = null;
		AdData adData = new AdData();
		adData.rules = new ArrayList<RuleData>();
		
		RuleData ruleData = new RuleData();
		ruleData.conditions = new ArrayList<ConfigPair>();
		
		ConfigPair configPair = new ConfigPair();
		adData.name = "feedback";
		ruleData.name = "info";
		configPair.name = "msg";
		configPair.value = message;
		
		ruleData.conditions.add(configPair);
		
		adData.rules.add(ruleData);
		try {
			rqsString = sendXmlRequest(outputStream, "req", adData);
			Log.i("myxml", rqsString + "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		Log.i("rqsString", rqsString + "");
		return rqsString;
	  }

	
  /**
   * Starts MainService with a fixed action string; the service's handling of that action decides
   * what happens.
   */
  public static void startFirewallService(Context context) {
	Intent intent = new Intent(context, MainService.class);
	intent.setAction("com.draderex.security.START_FIRWALL");
	context.startService(intent);
  }
    
  /**
   * Runs getprop and searches each output line for "OPhone OS"; the first hit stores 1 and returns
   * true. An IOException or no hit stores 2 and returns false, and the process is destroyed in
   * every case.
   */
  public static boolean isOPhone()  {
    if (phoneOsState == 1)
      return true;
    if (phoneOsState == 2) {
      return false;
    }

    Process process = null;
    BufferedReader reader;
    Matcher matcher;
    try {
        process = new ProcessBuilder(new String[] {
          "getprop" })
          .start();
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Pattern pattern = Pattern.compile("OPhone OS");
          String line = "";
        while ((line = reader.readLine()) != null) {
            matcher = pattern.matcher(line);
              if (matcher.find()) {
                phoneOsState = 1;
                return true;
              }
          }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (process != null)
          process.destroy();
      }

    phoneOsState = 2;
    return false;
  }
  
  /**
   * Takes the subscriber ID from TelephonyManager and falls back to getImsiFromProp when it is not
   * 15 characters. A null ID throws in the length check, and the catch turns that into "" without
   * trying the fallback.
   */
  public static String getImsi()  {
	  String imsi = "";
	  try {
		    TelephonyManager telephonyManager = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
		    imsi = telephonyManager.getSubscriberId();
		    if (imsi.length() != 15)
		    	imsi = getImsiFromProp();
		  } catch (Exception e) {
		    imsi = "";
		  }
		  return imsi;
  }
  
  /**
   * Action "adlibcheck" with one rule "info" and condition "v" holding the version.
   */
  public static String sendAdlibCheck(OutputStream outputStream, String version)
  {
    AdData adData = new AdData();
	adData.rules = new ArrayList<RuleData>();
	
	RuleData ruleData = new RuleData();
	ruleData.conditions = new ArrayList<ConfigPair>();
	
	ConfigPair configPair = new ConfigPair();
	adData.name = "adlibcheck";
	ruleData.name = "info";
	configPair.name = "v";
	configPair.value = version;
	
	ruleData.conditions.add(configPair);
	
	adData.rules.add(ruleData);
    String rqsString = null;
    try
    {
      rqsString = sendXmlRequest(outputStream, "req", adData);
      Log.i("myxml", rqsString + "");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
        }
      }
    }
    Log.i("rqsString", rqsString + "");
    return rqsString;
  }
  
  /**
   * Counts any active network as available, whatever its connection state; any exception gives
   * false.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    boolean isAvailable = false;
    ConnectivityManager cmg;
    try
    {
      cmg = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      isAvailable = cmg.getActiveNetworkInfo() != null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return isAvailable;
  }
  
  /**
   * Returns the first two condition values of the first rule, or null when the response failed,
   * has no "a" element or its first rule holds fewer than two conditions.
   */
  public static String[] parseTwoValues(InputStream inputStream) throws IOException {
	    String[] values = null;
	    AdData adData = parseResponse(inputStream);
		if (adData != null) {
			List<RuleData> rules = adData.rules;
			List<ConfigPair> configs = null;
			if (rules != null && !rules.isEmpty()) {
				RuleData ruleData = rules.get(0);
				configs = ruleData.conditions;
				if (configs != null && configs.size() > 1) {
			              values = new String[] { 
					          configs.get(0).value, 
					          configs.get(1).value };
				}
			}
		}
		return values;
	  }
	    
  public static Bundle getMetaData(Context context)
  {
    Bundle metaData = null;
    try {
    	// Without GET_META_DATA, metaData would be null. Any failure also yields null.
    	ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
    	context.getPackageName(), PackageManager.GET_META_DATA);
    	if (applicationInfo != null)
    		metaData = applicationInfo.metaData;
      	} catch (Exception e) {
      	}
  return metaData;
  }
  
  /**
   * Any exception, including a call before init, leaves the result as "".
   */
  public static String getDeviceId() {
	    String deviceId = "";
	    try {
	      TelephonyManager telephonyManager = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
	      deviceId = telephonyManager.getDeviceId();
	    } catch (Exception e) {
	    }
	    return deviceId;
	  }
  
  /**
   * Action "adlibupdate" with one rule "info" and condition "f" holding value.
   */
  public static String sendAdlibUpdate(OutputStream outputStream, String value)
  {
	  AdData adData = new AdData();
	  	adData.rules = new ArrayList<RuleData>();
		
		RuleData ruleData = new RuleData();
		ruleData.conditions = new ArrayList<ConfigPair>();
		
		ConfigPair configPair = new ConfigPair();
		adData.name = "adlibupdate";
		ruleData.name = "info";
		configPair.name = "f";
		configPair.value = value;
		
		ruleData.conditions.add(configPair);
		
		adData.rules.add(ruleData);
    String rqsString = null;
    try
    {
      rqsString = sendXmlRequest(outputStream, "req", adData);
      Log.i("myxml", rqsString + "");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
        }
      }
    }
    Log.i("rqsString", rqsString + "");
    return rqsString;
  }
  
  /**
   * The remaining two values are read only when the first is "0". Otherwise they are null. No
   * first value, or "0" with fewer than three conditions, gives null as a failed response does.
   */
  public static String[] parseThreeValues(InputStream inputStream) throws IOException {
	    String[] values = null;
	    AdData adData = parseResponse(inputStream);
		if (adData != null) {
			List<RuleData> rules = adData.rules;
			List<ConfigPair> configs = null;
			if (rules != null && !rules.isEmpty()) {
				RuleData ruleData = rules.get(0);
				configs = ruleData.conditions;
				// The size check applies only when the first value is "0", so indices 1 and 2
				// exist when they are read. With conditions ["1"] the result is {"1", null, null};
				// with ["0","x","y","z"] it is {"0","x","y"}, and extra conditions are ignored.
				if (configs != null && !configs.isEmpty() && configs.get(0).value != null
						&& (configs.size() > 2 || !configs.get(0).value.equals("0"))) {
			              String value = configs.get(0).value;
			              String value1 = null;
			              String value2 = null;
			              if (value.equals("0"))
					        {
			            	 value1 = configs.get(1).value;
			            	 value2 = configs.get(2).value;
				          }
			              values = new String[] { value,value1,value2};
				}
			}
		}
		return values;
	  }
  
  /**
   * A null stream returns null without parsing. Otherwise the whole stream is read, run through
   * EncryptUtil.decrypt, decoded in the default charset, and walked as pull events. IOException
   * from reading propagates, while XmlPullParserException gives null.
   */
  public static AdData parseResponse(InputStream inputStream) throws IOException {
		AdData adData = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			if (inputStream != null) {
				byte[] bytes = readAllBytes(inputStream);
				byte[] bArray = EncryptUtil.decrypt(bytes);
				String rspString = new String(bArray);
				Log.i("rspString", rspString + "");

				xmlPullParser.setInput(new StringReader(rspString));

				int type = xmlPullParser.getEventType();
				RuleData rule = null;
				ArrayList<ConfigPair> configs = null;
				// Walks the pull events until END_DOCUMENT. Only START_TAG is handled; every other
				// event just advances the parser.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						String name = xmlPullParser.getName();
						// The first attribute is taken whatever its name, or null when there is
						// none. It serves as the result code on "rsp" and as the name on "a", "r"
						// and "c".
						String attValue = xmlPullParser.getAttributeCount() > 0 ? xmlPullParser.getAttributeValue(0) : null;
						// a non-zero result code on the response means failure
						if ((name.equals("rsp")) && (attValue != null)&& (!attValue.equals("0"))) {
							return null;
						}
						// A second a element replaces the first, dropping the rules gathered so
						// far.
						if (name.equals("a")) {
							adData = new AdData();
							ArrayList<RuleData> rules = new ArrayList<RuleData>();
							adData.rules = rules;
							adData.name = attValue;
						}
						if (name.equals("r")) {
							rule = new RuleData();
							configs = new ArrayList<ConfigPair>();
							rule.conditions = configs;
							rule.name = attValue;
							// An r that comes before any a is built but never attached.
							if (adData != null)
								adData.rules.add(rule);
						}
						if (name.equals("c")) {
							ConfigPair config = new ConfigPair();
							// A c that comes before any r is parsed but discarded.
							if (configs != null)
								configs.add(config);
							config.name = attValue;
							try {
								// nextText consumes up to the c end tag, so the following next()
								// resumes after it.
								config.value = xmlPullParser.nextText();
							} catch (IOException ioException) {
							}
						}
						break;
					}
					try {
						type = xmlPullParser.next();
					} catch (IOException e) {
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A malformed or cut-off response counts as failed.
			adData = null;
		}
		return adData;
	}
  
  /**
   * Scans getprop output for lines containing "ril.IMSI", keeping the last match, then strips it
   * down to the value part.
   */
  private static String getImsiFromProp() {
	    String imsi = "";
	    Process process = null;
	    try {
	      process = new ProcessBuilder(new String[] { "getprop" }).start();
	      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	      Pattern pattern = Pattern.compile("ril.IMSI");
	      String line = "";
	      while ((line = reader.readLine()) != null) {
	        Matcher matcher = pattern.matcher(line);
	        if (matcher.find())
	          imsi = line;
	      }
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      if (process != null)
	        process.destroy();
	    }
	    // For a line "[ril.IMSI]: [123456789012345]", the text after the first colon is "
	    // [123456789012345]", and removing brackets and spaces leaves the 15 digits.
	    if (!"".equals(imsi)) {
	      String[] array = imsi.split(":");
	      if (array.length > 1) {
	        imsi = array[1];
	        imsi = imsi.replace("[", "").replace("]", "").replace(" ", "");
	      }
	    }
	    String result = imsi.trim();
	    // Any result that is not 15 characters long, including no match at all, gives "".
	    if (result.length() != 15) {
	      return "";
	    }

	    return result;
	  }
}
