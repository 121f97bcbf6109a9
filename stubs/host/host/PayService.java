/*
 * Stand-in for the pay service (a billing service, not rebuilt): an HTTPS server with a certificate
 * for pay.shafa.com made at start-up, reached through a small CONNECT proxy that the JVM's
 * https.proxyHost and https.proxyPort point at, so OrderApi's addresses stay as written. It checks
 * each request's key and signature, creates orders and answers their status. An order stays unpaid
 * (status 0): nothing here ever pays one.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PayService {
    static final String HOST = "pay.shafa.com";

    /** every order made, by order_id; "status" 0 is unpaid */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** trusts the service's certificate: the run's HTTPS connections use it */
    public final SSLContext clientContext;
    public final int proxyPort;
    private final String key;
    private final String secret;
    private final AtomicInteger orderIds = new AtomicInteger(5000);

    public PayService(String key, String secret) throws Exception {
        this.key = key;
        this.secret = secret;
        File store = File.createTempFile("pay-service", ".p12");
        store.delete();
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "pay", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt and BouncyCastle before the JDK's providers, and the JDK's TLS
        // builds its tables once, from the first EC provider: it is let build them from its own
        Provider[] first = {Security.getProvider("Conscrypt"), Security.getProvider("BC")};
        for (Provider provider : first) {
            if (provider != null) {
                Security.removeProvider(provider.getName());
            }
        }
        serverContext.createSSLEngine();
        for (int i = 0; i < first.length; i++) {
            if (first[i] != null) {
                Security.insertProviderAt(first[i], i == 0 ? 1 : Security.getProviders().length + 1);
            }
        }
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, trust.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        int httpsPort = https.getAddress().getPort();
        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        proxyPort = proxy.getLocalPort();
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, loopback, httpsPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "pay-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Answers a CONNECT, then passes the bytes both ways between the client and the HTTPS server. */
    private static void tunnel(Socket client, InetAddress address, int port) {
        try (Socket server = new Socket(address, port)) {
            InputStream in = client.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) >= 0; ) {
                last = (last << 8 | b) & 0xffffffff;
                if (last == 0x0d0a0d0a) {
                    break;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(server, client));
            back.start();
            pipe(client, server);
            back.join();
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String answer;
        try {
            answer = answer(path, query == null ? "" : query).toString();
        } catch (JSONException e) {
            answer = "{\"success\":false,\"msg\":\"" + e.getMessage() + "\"}";
        }
        System.out.println("pay service <- " + path + " " + query + "\n            -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String query) throws JSONException {
        Map<String, String> params = new HashMap<>();
        List<String> signed = new ArrayList<>();
        String sign = "";
        for (String item : query.split("&")) {
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = URLDecoder.decode(item.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.equals("sign")) {
                sign = value;
            } else {
                params.put(name, value);
                signed.add(item);
            }
        }
        signed.sort(String::compareToIgnoreCase);
        if (!key.equals(params.get("key")) || !sign.equals(md5(String.join("&", signed) + secret))) {
            return failure("签名错误");
        }
        if (path.equals("/api/request-pay")) {
            double price = Double.parseDouble(params.getOrDefault("price", "0"));
            int quantity = Integer.parseInt(params.getOrDefault("quantity", "0"));
            if (price <= 0 || quantity <= 0) {
                return failure("金额错误");
            }
            String orderId = String.valueOf(orderIds.incrementAndGet());
            orders.put(orderId, new JSONObject().put("status", 0).put("fee", price * quantity)
                    .put("name", params.get("name")).put("created_at", System.currentTimeMillis() / 1000));
            return success(new JSONObject().put("order_id", orderId).put("url", "https://" + HOST + "/pay/" + orderId));
        }
        if (path.equals("/api/order-status")) {
            JSONObject order = orders.get(params.get("order_id"));
            if (order == null) {
                return failure("订单不存在");
            }
            int status = order.getInt("status");
            return success(new JSONObject(order.toString())
                    .put("status_text", status == 0 ? "未支付" : status == 1 ? "已支付" : "支付失败"));
        }
        return failure("未知接口");
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("success", false).put("msg", msg);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
