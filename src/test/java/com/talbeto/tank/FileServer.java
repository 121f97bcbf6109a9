package com.talbeto.tank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small local file server: every path but /missing.apk gives the content, a Range only its part;
 * /cut.apk sends its first 16 KB with no length given, then drops the connection.
 */
class FileServer {
    final byte[] content;
    final List<String> ranges = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final long pauseMs;

    /** pauseMs: a pause after each 16 KB sent, so that a download takes its time */
    FileServer(byte[] content, long pauseMs) throws IOException {
        this.content = content;
        this.pauseMs = pauseMs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/missing.apk")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = content.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            ranges.add(range);
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(bounds[0]);
            to = bounds.length > 1 ? Math.min(to, Integer.parseInt(bounds[1])) : to;
        }
        boolean cut = exchange.getRequestURI().getPath().equals("/cut.apk");
        exchange.sendResponseHeaders(range == null ? 200 : 206, cut ? 0 : to - from + 1);
        if (cut) {
            exchange.getResponseBody().write(content, 0, 16384);
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        }
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at <= to; at += 16384) {
                out.write(content, at, Math.min(16384, to + 1 - at));
                if (pauseMs > 0) {
                    Thread.sleep(pauseMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
