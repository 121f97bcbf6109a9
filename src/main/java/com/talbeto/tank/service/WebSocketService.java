/*
 * Runs an embedded HTTP and WebSocket server on port 8989 while the service exists and passes
 * WebSocket client events to a single listener. onCreate starts the server. A GET on / answers
 * with fixed text, and the /live route reports each connection, text message and close to the
 * listener. Clients bind, call getService on the LocalBinder, then call setListener; events that
 * arrive before a listener is set are dropped.
 */
package com.talbeto.tank.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

public class WebSocketService extends Service
{
    private final IBinder binder = new LocalBinder();
    /**
     * Package-visible and replaceable at any time; each callback reads it when its event fires, so
     * a newly set listener receives only later events.
     */
    WebSocketListener listener;
    private AsyncHttpServer server;

    private void startServer()
    {
        server = new AsyncHttpServer();

        HttpServerRequestCallback callback = new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                response.send("Hello!!!");
                Log.e("WebSocket","--onRequest--");
            }
        };

        server.get("/", callback);

        CompletedCallback completedCallback = new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                Log.e("WebSocket","--onCompleted--Exception--" + ex.getMessage());
            }
        };

        server.setErrorCallback(completedCallback);

        // Listens on the library's shared default AsyncServer, the same one onDestroy posts the
        // stop to.
        server.listen(AsyncServer.getDefault(), 8989); // 创建一个websocket服务器

        //连接成功的回调
        server.websocket("/live", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(final WebSocket webSocket, AsyncHttpServerRequest request) {

                Log.e("WebSocket","--onConnected--");
                if (listener != null) {
                    listener.onClientConnected(webSocket);
                }

                //客户端连接结束时通知监听器
                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        if (listener != null) {
                            listener.onClientError(webSocket, ex);
                        }
                    }
                });

                //监听客户端的消息
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        if (listener!= null) {
                            listener.onClientMessage(webSocket, s);
                        }
                    }
                });
            }
        });

        Log.e("WebSocketService", "--end--");
    }

    public void setListener(WebSocketListener listener)
    {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            // Return this instance of WebSocketService so clients can call public methods
            return WebSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("WebSocketService", "--onCreate--");
        try {
            // A failure while starting is only logged, so the service stays alive without a
            // working server.
            startServer();
        }catch (Exception e) {
            Log.e("WebSocketService", "--Exception--" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止监听，释放 8989 端口
        // on the server's own thread, whose selector then releases the closed port at once
        AsyncServer.getDefault().post(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        });
    }

    /**
     * All three methods receive the client's WebSocket, which identifies that client across calls.
     */
    public interface WebSocketListener {
        void onClientConnected(WebSocket webSocket);
        void onClientError(WebSocket client, Exception error);
        void onClientMessage(WebSocket client, String message);
    }
}
