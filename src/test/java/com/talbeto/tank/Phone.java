package com.talbeto.tank;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A phone of the players: a WebSocket client that keeps what it is sent. */
class Phone extends WebSocketClient {
    final List<String> received = new CopyOnWriteArrayList<>();

    private Phone(String url) {
        super(URI.create(url));
    }

    static Phone connect(String url) throws InterruptedException {
        Phone phone = new Phone(url);
        phone.connectBlocking();
        return phone;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
