package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talnelix.syrerex.encrypt.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * REPLACEMENT for the app's cloud service, which cannot be had: the JDK's HttpServer on
 * 127.0.0.1:8074, path /cloud/service. Requests and answers go through the Encrypt replacement
 * (stubs/native), as the app's own do. What it serves (the latest app version and its download
 * URL, the rule library's version and file) is what it is started with.
 *
 * Run: java cloudstub.CloudServer LATEST_VERSION DOWNLOAD_URL LIB_VERSION LIB_FILE
 */
public class CloudServer {

    public static final int PORT = 8074;

    /** The DJGG_Imei header of each registered device. */
    public final List<String> devices = new CopyOnWriteArrayList<String>();
    /** The time of each heartbeat. */
    public final List<Long> heartbeats = new CopyOnWriteArrayList<Long>();
    /** The "msg" of each feedback. */
    public final List<String> feedback = new CopyOnWriteArrayList<String>();
    /** The action of each request read, in order. */
    public final List<String> actions = new CopyOnWriteArrayList<String>();

    private final String latestVersion;
    private final String downloadUrl;
    private final String libVersion;
    private final File libFile;
    private HttpServer server;

    public CloudServer(String latestVersion, String downloadUrl, String libVersion, File libFile) {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        this.libVersion = libVersion;
        this.libFile = libFile;
    }

    public static void main(String[] args) throws IOException {
        new CloudServer(args[0], args[1], args[2], new File(args[3])).start();
    }

    public CloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/cloud/service", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange, EncryptUtil.decrypt(exchange.getRequestBody().readAllBytes(), false, null));
        } catch (Exception e) {
            body = encrypted("<rsp r=\"1\"></rsp>");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] answer(HttpExchange exchange, byte[] request) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(request));
        Element a = (Element) doc.getDocumentElement().getElementsByTagName("a").item(0);
        String action = a.getAttribute("n");
        Map<String, String> info = new LinkedHashMap<String, String>();
        NodeList cs = a.getElementsByTagName("c");
        for (int i = 0; i < cs.getLength(); i++) {
            info.put(((Element) cs.item(i)).getAttribute("n"), cs.item(i).getTextContent());
        }
        actions.add(action);

        switch (action) {
        case "register":
            devices.add(String.valueOf(exchange.getRequestHeaders().getFirst("DJGG_Imei")));
            return reply(action, "0");
        case "heartbeat":
            heartbeats.add(System.currentTimeMillis());
            return reply(action, "0");
        case "checkver":
            // parseTwoValues reads two values whatever the code.
            return newer(latestVersion, info.get("ver")) ? reply(action, "0", downloadUrl) : reply(action, "1", "");
        case "adlibcheck":
            return newer(libVersion, info.get("v")) ? reply(action, "0", libVersion, libFile.getName()) : reply(action, "1");
        case "adlibupdate":
            if (!libFile.getName().equals(info.get("f"))) {
                return encrypted("<rsp r=\"1\"></rsp>");
            }
            // The library as it is, then a 33-byte trailer (its MD5 in hex and a newline), which the
            // app drops.
            byte[] lib = Files.readAllBytes(libFile.toPath());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(lib)));
            byte[] trailer = (md5 + "\n").getBytes(StandardCharsets.US_ASCII);
            byte[] body = new byte[lib.length + trailer.length];
            System.arraycopy(lib, 0, body, 0, lib.length);
            System.arraycopy(trailer, 0, body, lib.length, trailer.length);
            return body;
        case "feedback":
            feedback.add(info.get("msg"));
            return reply(action, "0");
        default:
            return encrypted("<rsp r=\"1\"></rsp>");
        }
    }

    private static byte[] reply(String action, String... values) {
        StringBuilder xml = new StringBuilder("<rsp r=\"0\"><a n=\"" + action + "\"><r n=\"info\">");
        for (int i = 0; i < values.length; i++) {
            xml.append("<c n=\"v").append(i).append("\">").append(escape(values[i])).append("</c>");
        }
        return encrypted(xml.append("</r></a></rsp>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] encrypted(String xml) {
        return EncryptUtil.encrypt(xml.getBytes(StandardCharsets.UTF_8), false, null);
    }

    /**
     * True when served is a later version than the client's: the numbers in each are compared in
     * turn, so "1.10" is later than "1.9", and a library version such as "20130620112017" is one
     * number.
     */
    static boolean newer(String served, String client) {
        String[] s = served.split("[^0-9]+");
        String[] c = client == null ? new String[0] : client.split("[^0-9]+");
        for (int i = 0; i < Math.max(s.length, c.length); i++) {
            BigInteger sv = i < s.length && s[i].length() > 0 ? new BigInteger(s[i]) : BigInteger.ZERO;
            BigInteger cv = i < c.length && c[i].length() > 0 ? new BigInteger(c[i]) : BigInteger.ZERO;
            if (sv.compareTo(cv) != 0) {
                return sv.compareTo(cv) > 0;
            }
        }
        return false;
    }
}
