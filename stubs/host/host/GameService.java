/*
 * Stand-in for the game service (a game's server, not rebuilt): one small HTTP server that the app
 * reaches through the JVM's http proxy settings, so GameApi's addresses stay as written, and the
 * box's WebSocket at /websocket.do. Its answers are computed from the requests; it also answers the
 * city look-up that CityLocator asks.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class GameService {
    /** The free levels of a box that has not paid. */
    static final String EXPERIENCE_LEVEL = "3";
    /** The price of each item the service sells, by item id. */
    static final Map<Integer, Double> PRICES = Map.of(1, 6.0);

    public final Set<String> boundBoxes = ConcurrentHashMap.newKeySet();
    /** token of each logon, to the box it was given to */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** milliseconds the service's clock is ahead of this machine's */
    public volatile long clockOffset;
    public final HttpServer http;
    public final BoxSocket socket;
    private final File store;
    private final AtomicInteger orderIds = new AtomicInteger(1000);

    /** store: the file that keeps the bound boxes between runs, or null to keep them in memory */
    public GameService(File store) throws IOException {
        this.store = store;
        if (store != null && store.exists()) {
            boundBoxes.addAll(Files.readAllLines(store.toPath()));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
            port = free.getLocalPort();
        }
        socket = new BoxSocket(new InetSocketAddress(loopback, port));
        socket.start();
        try {
            socket.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/gameBox/get/bindBoxGiven":
                    answer = bind(request.optString("boxNumber"));
                    break;
                case "/gameBox/get/logon":
                    answer = logon(request.optString("boxNumber"));
                    break;
                case "/userItemRecord/checkUserItemStatus":
                    answer = boundBoxes.contains(request.optString("belongMark"))
                            ? reply(2, "未支付", new JSONObject().put("parameters",
                                    new JSONObject().put("experienceLevel", EXPERIENCE_LEVEL).toString()))
                            : reply(1, "盒子未绑定", null);
                    break;
                case "/userItemRecord/getOrderInfo":
                    Double amount = PRICES.get(request.optInt("itemId"));
                    answer = amount == null ? reply(1, "没有该道具", null)
                            : reply(0, "ok", new JSONObject().put("orderId", orderIds.incrementAndGet()).put("amount", amount));
                    break;
                case "/json":
                    InetAddress from = exchange.getRemoteAddress().getAddress();
                    answer = new JSONObject().put("ip", from.getHostAddress())
                            .put("city", from.isLoopbackAddress() || from.isSiteLocalAddress() ? "局域网" : "未知").toString();
                    break;
                default:
                    answer = null;
            }
        } catch (JSONException e) {
            answer = "{\"code\":1,\"msg\":\"请求格式错误\"}";
        }
        System.out.println("game service <- " + path + " " + body + "\n             -> " + answer);
        if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        }
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String bind(String boxNumber) throws IOException, JSONException {
        if (boxNumber.isEmpty()) {
            return reply(1, "盒子编号为空", null);
        }
        if (!boundBoxes.add(boxNumber)) {
            return reply(3, "盒子已绑定", null);
        }
        if (store != null) {
            Files.writeString(store.toPath(), boxNumber + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return reply(0, "绑定成功", null);
    }

    private String logon(String boxNumber) throws JSONException {
        if (boxNumber.isEmpty() || !boundBoxes.contains(boxNumber)) {
            return reply(2, "盒子未注册：" + boxNumber, null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, boxNumber);
        return reply(0, "ok", new JSONObject()
                .put("token", token)
                .put("serverIp", "127.0.0.1:" + socket.getPort())
                .put("specialCode", String.valueOf(100000 + Math.floorMod(boxNumber.hashCode(), 900000)))
                .put("currentTime", System.currentTimeMillis() + clockOffset)
                .put("registerStatus", 0));
    }

    static String reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("code", code).put("msg", msg);
        return (data == null ? reply : reply.put("data", data)).toString();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The box's WebSocket: answers heartbeats to their sender and passes all else to the others. */
    public class BoxSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        /** the Cookie header of the last client let in */
        public volatile String cookie;
        /** every message the clients sent */
        public final List<String> received = new CopyOnWriteArrayList<>();

        BoxSocket(InetSocketAddress address) {
            super(address);
        }

        /** the connections open now */
        public List<WebSocket> open() {
            synchronized (connections()) {
                return connections().stream().filter(WebSocket::isOpen).collect(Collectors.toList());
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            String resource = request.getResourceDescriptor();
            int at = resource.indexOf("token=");
            if (!resource.startsWith("/websocket.do") || at < 0 || !tokens.containsKey(resource.substring(at + 6))) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "bad token");
            }
            cookie = request.getFieldValue("Cookie");
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            System.out.println("game socket: " + conn.getRemoteSocketAddress() + " connected");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("game socket <- " + message);
            received.add(message);
            if (message.contains("GameCenter_Logon")) {
                conn.send("{\"_msg_name\":\"GameCenter_Logon\"}");
                return;
            }
            for (WebSocket other : open()) {
                if (other != conn) {
                    other.send(message);
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            System.out.println("game socket: " + conn.getRemoteSocketAddress() + " closed " + code);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("game socket error: " + ex);
        }
    }
}
