/*
 * Stand-in name for AndroidAsync's WebSocket (the app calls it obfuscated), handing on to it:
 * a(String) sends, h() tells whether it is open, a(a) sets the closed callback, a(c) the text one.
 */
package com.a.a.c;

import com.koushikdutta.async.http.WebSocket;

public class i {
    private final WebSocket webSocket;

    public interface c {
        void a(String s);
    }

    public i(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public void a(String message) {
        webSocket.send(message);
    }

    public boolean h() {
        return webSocket.isOpen();
    }

    public void a(com.a.a.a.a callback) {
        webSocket.setClosedCallback(ex -> callback.a(ex));
    }

    public void a(c callback) {
        webSocket.setStringCallback(s -> callback.a(s));
    }
}
