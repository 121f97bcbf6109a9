package com.talbeto.tank.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.a.a.c.c.d;
import com.a.a.c.c.g;
import com.a.a.c.i;
import com.a.a.d_2;

public class WebSocketService extends Service
{
    private final IBinder binder = new LocalBinder();
    WebSocketListener listener;
    private com.a.a.c.c.a server;

    private void startServer()
    {
        server = new com.a.a.c.c.a();

        g callback = new g() {
            @Override
            public void a(com.a.a.c.c.b request, d response) {
                response.a("Hello!!!");
                Log.e("WebSocket","--onRequest--");
            }
        };

        server.a("/", callback);

        com.a.a.a.a completedCallback = new com.a.a.a.a() {
            @Override
            public void a(Exception ex) {
                Log.e("WebSocket","--onCompleted--Exception--" + ex.getMessage());
            }
        };

        server.a(completedCallback);

        server.a(d_2.a(), 8989); // 创建一个websocket服务器

        //连接成功的回调
        server.a("/live", new com.a.a.c.c.a.b() {
            @Override
            public void a(final i webSocket, com.a.a.c.c.b request) {

                Log.e("WebSocket","--onConnected--");
                if (listener != null) {
                    listener.onClientConnected(webSocket);
                }

                //客户端连接结束时通知监听器
                webSocket.a(new com.a.a.a.a() {
                    @Override
                    public void a(Exception ex) {
                        if (listener != null) {
                            listener.onClientError(webSocket, ex);
                        }
                    }
                });

                //监听客户端的消息
                webSocket.a(new i.c() {
                    @Override
                    public void a(String s) {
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
            startServer();
        }catch (Exception e) {
            Log.e("WebSocketService", "--Exception--" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止监听，释放 8989 端口
        server.a();
    }

    public interface WebSocketListener {
        void onClientConnected(i webSocket);
        void onClientError(i client, Exception error);
        void onClientMessage(i client, String message);
    }
}
