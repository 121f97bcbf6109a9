/*
 * A singleton that binds WebSocketService and relays messages with its clients. bind requests the
 * binding. Once connected, the service receives the listener and the client collections are
 * recreated empty. Each connected client is recorded in the list and, under its number in the order
 * of connection, by id; a client whose message carries "uid":"..." is also recorded under that name,
 * with idByName and nameById pairing name and number. Client messages reach the Handler as message
 * 6, and client errors remove that client from the list. The send methods find clients by id, by
 * name or by looping over the list, and call send only on clients that are open. unbind
 * releases the service and nulls the collections.
 */
package com.talbeto.tank.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.talbeto.tank.activity.LocalMainActivity;
import com.talbeto.tank.service.WebSocketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定WebSocket服务并向客户端发送消息
 */
public class SocketManager extends BaseManager {
    /**
     * True from a successful bind until unbind, also while the service is not (or no longer)
     * connected, since the binding stands then too; unbind checks it so unbindService is not
     * called without a binding.
     */
    private boolean bound;
    private WebSocketService service;

    private static SocketManager instance;
    private Context context;
    private Handler handler;

    private SocketManager(Context context, Handler handler) {
        this.bound = false;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Later calls return the first instance and keep its context and handler.
     */
    public static SocketManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new SocketManager(context, handler);
        }
        return instance;
    }

    public void bind() {
        Intent intent = new Intent(context, WebSocketService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later on the main thread, so service stays null until then.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    /*
     * 服务连接
     **/
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            WebSocketService.LocalBinder binder = (WebSocketService.LocalBinder) iBinder;
            service = binder.getService();
            service.setListener(listener);
            bound = true;
            // Every connection replaces the collections with empty ones, so any clients held
            // before a reconnect are dropped.
            clientsByName = new HashMap<>();
            clientsById = new HashMap<>();
            idByName = new HashMap<>();
            nameById = new HashMap<>();
            clients = new ArrayList<>();
            nextId = 1;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared; the binding stands and Android connects it
            // again, and the collections stay as they are.
            service = null;
        }
    };
    private Map<String, WebSocket> clientsByName = new HashMap<>();
    private Map<Integer, WebSocket> clientsById = new HashMap<>();

    private Map<String, Integer> idByName = new HashMap<>();
    private Map<Integer, String> nameById = new HashMap<>();
    private List<WebSocket> clients = new ArrayList<>();
    private int nextId = 1;

    /*
     * 服务监听
     **/
    private WebSocketService.WebSocketListener listener = new WebSocketService.WebSocketListener() {
        @Override
        public void onClientConnected(WebSocket client) {
            Log.e("WebSocket", "--onConnected--" + client);
            clients.add(client);
            clientsById.put(nextId++, client);
        }

        @Override
        public void onClientError(WebSocket client, Exception ex) {
            try {
                if (ex != null) {
                    Log.e("WebSocket", "setClosedCallback -- Exception-- " + ex.getMessage());
                    ex.printStackTrace();
                }
                // Wrapped in try because clients is null after unbind; the catch logs the failure
                // instead of throwing.
                clients.remove(client);
            } catch (Exception e) {
                Log.e("WebSocket", "remove -- Exception-- " + e.getMessage());
            }
        }

        @Override
        public void onClientMessage(WebSocket client, String message) {
            Log.e("WebSocket", "--onReceive--" + message);
            if (message.contains("uid\":\"")) {
                String name = message.substring(message.indexOf("uid\":\"") + "uid\":\"".length()).split("\"")[0];
                for (Map.Entry<Integer, WebSocket> entry : clientsById.entrySet()) {
                    if (entry.getValue() == client) {
                        clientsByName.put(name, client);
                        idByName.put(name, entry.getKey());
                        nameById.put(entry.getKey(), name);
                    }
                }
            }
            // The message text travels as obj with what = EVENT_SEND_TO_U; the Handler decides what to do with
            // it.
            Message msg = handler.obtainMessage(LocalMainActivity.EVENT_SEND_TO_U, message);
            handler.sendMessage(msg);
        }

    };

    /**
     * @param id 发送到指定客户端（通过id）
     */
    public void sendToId(Integer id, String message) {
        try {
            // Empty or null messages are dropped before the lookup.
            if (!TextUtils.isEmpty(message)) {
                WebSocket client = clientsById.get(id);
                if (client != null && client.isOpen()) {
                    client.send(message);
                }
            }
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
        }
    }


    /**
     * @param cmd 广播到所有客户端
     */
    public void broadcast(String cmd) {
        try {
            if (!clients.isEmpty()) {
                for (WebSocket client : clients) {
                    if (client != null && client.isOpen()) {
                        client.send(cmd);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
        }
    }

    /**
     * @param message 发送到指定客户端（通过名字）
     */
    public void sendToName(String name, String message) {
        try {
            WebSocket client = clientsByName.get(name);
            if (client != null && client.isOpen()) {
                client.send(message);
            }
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
        }
    }

    /**
     * After this, the collections are null, so the send methods throw NullPointerException inside
     * their try blocks and only log it. A later bind recreates the collections once the service
     * connects.
     */
    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            service = null;
            bound = false;
            clientsByName = null;
            clientsById = null;
            idByName = null;
            nameById = null;
            clients = null;
        }
    }
}
