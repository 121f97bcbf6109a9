/*
 * A WebSocket client bound to one MainActivity, whose connection flag, heartbeat timer and handler
 * it drives. Opening marks the activity connected, shows a toast and schedules the first heartbeat
 * after 30 seconds. Incoming text is passed on to the Unity side. A close or error on the
 * activity's current client pauses the heartbeat and queues an immediate re-login through the
 * handler.
 */
package com.talbeto.tank.net;

import android.text.TextUtils;

import com.talbeto.tank.R;
import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.util.Logger;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {

    private MainActivity activity;

    public SocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout, MainActivity mainActivity) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
        activity = mainActivity;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.log("---onClose----");
        if (activity.mHddWebSocketClient != this) {
            return; //已被替换或随界面关闭的连接，不再重新登录
        }
        activity.timerHeartPause();
        // A delay of 0 still goes through the handler's message queue, so the re-login does not
        // run inside this callback.
        activity.mHandler.sendEmptyMessageDelayed(MainActivity.EVENT_RE_LOGIN, 0);
    }


    @Override
    public void onError(Exception e) {
        Logger.log("---onError----" + e.getMessage());
        if (activity.mHddWebSocketClient != this) {
            return;
        }
        activity.timerHeartPause();
        activity.mHandler.sendEmptyMessageDelayed(MainActivity.EVENT_RE_LOGIN, 0);
    }

    @Override
    public void onFragment(Framedata frame) {
    }

    @Override
    public void onMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                // A message containing GameCenter_Logon also marks the connection as established.
                // Every non-empty message, that one included, is forwarded to Unity.
                if (message.contains("GameCenter_Logon")) {
                    activity.isConnected = true;
                }
                activity.SetStringToUnity3d(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 建立连接
     */
    @Override
    public void onOpen(ServerHandshake handshake) {
        activity.isConnected = true;
        activity.mHandler.sendMessage(activity.mHandler.obtainMessage(MainActivity.EVENT_SHOW_TOAST, activity.getString(R.string.network_connected)));
        // 30 * 1000 ms means the first heartbeat message is handled 30 seconds after the
        // connection opens.
        activity.mHandler.sendEmptyMessageDelayed(MainActivity.EVENT_WEB_SOCKET_HEART, 30 * 1000);
        Logger.logInfo("Status:Connect to " + handshake.getHttpStatusMessage());
    }


}
