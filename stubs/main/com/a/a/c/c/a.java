/*
 * Stand-in name for AndroidAsync's AsyncHttpServer (the app calls it obfuscated), handing on to it:
 * a(path, g) answers GET, a(callback) sets the error callback, a(server, port) listens and
 * a(path, b) accepts WebSockets; a() stops listening. It stops on the AsyncServer's own thread:
 * the JVM closes a listening channel when its selector next runs (Android's closes it at once).
 */
package com.a.a.c.c;

import com.a.a.c.i;
import com.a.a.d_2;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;

public class a {
    private final AsyncHttpServer server = new AsyncHttpServer();
    private AsyncServer listening;

    public interface b {
        void a(i webSocket, com.a.a.c.c.b request);
    }

    public void a(String path, g callback) {
        server.get(path, (request, response) -> callback.a(new com.a.a.c.c.b(request), new d(response)));
    }

    public void a(com.a.a.a.a callback) {
        server.setErrorCallback(ex -> callback.a(ex));
    }

    public void a(d_2 asyncServer, int port) {
        listening = asyncServer.server;
        server.listen(asyncServer.server, port);
    }

    public void a(String path, b callback) {
        server.websocket(path, (webSocket, request) -> callback.a(new i(webSocket), new com.a.a.c.c.b(request)));
    }

    public void a() {
        listening.post(server::stop);
    }
}
