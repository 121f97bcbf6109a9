/*
 * Hosts the Unity player and links it to a socket channel for a box device. onCreate binds the
 * SocketManager with mHandler, then logs the box in using its device id and local IP. On success
 * the returned special code is stored, the Unity view is attached and a QR URL is sent to Unity.
 * Socket messages reach Unity through mHandler and SetStringToUnity3d, while Unity output goes
 * back through UnityCallStringInfo. Timers drive a 30-second heartbeat and 60-second monkey
 * rounds, and onDestroy cancels them and unbinds the socket.
 */
package com.talbeto.tank.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.MainApp;
import com.talbeto.tank.R;
import com.talbeto.tank.data.LoginData;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.Logger;
import com.talbeto.tank.util.SocketManager;
import com.talbeto.tank.net.GameApi;
import com.talbeto.tank.net.ResponseCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂载本地底层游戏的Activity
 */

public class LocalMainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate and nulled in onDestroy, so sendToWebSocket checks it before each send.
     */
    SocketManager socketManager;
    private String boxNumber = "";
    private String ip = "";
    /**
     * Default value until a successful login replaces it; it is appended to every QR URL.
     */
    private String specialCode = "123456";
    /**
     * Each timer is null while stopped, so the pause methods can run twice and the heartbeat can
     * be recreated.
     */
    private Timer timerHeart, timerStart, timerResult;
    /**
     * Incremented before each round is announced, so the first round id is 500001;
     * MonkeyResultTask reads the same field.
     */
    private long monkeyActivityId = 500000L;
    /**
     * Set only while the monkey timers run, so repeated ActivityLottery messages do not start a
     * second pair.
     */
    private boolean monkeyStarted = false;

    private void doLoginBox() {
        iniAppData();

        // result 0 with data starts the game view, -100 shows the network toast, and any other
        // result shows the server message in a toast and in the error TextView.
        GameApi.logonBox(boxNumber, ip, new ResponseCallback(2) {
            @Override
            public void onData(int result, String message, Object obj) {
                super.onData(result, message, obj);
                Logger.log("result = " + result + " , message = " + message);
                if (result == 0 && obj != null) {
                    LoginData loginData = (LoginData) obj;
                    // Must be stored before startThisActivity, because initU3dData appends it to
                    // the URL.
                    LocalMainActivity.this.specialCode = loginData.getSpecialCode();

                    startThisActivity();
                } else if (result == -100) {
                    CommonUtil.showToast(MainApp.getAppContext(), R.string.network_exception);
                } else {
                    CommonUtil.showToast(MainApp.getAppContext(), "" + message);

                    final TextView tvLoginError = findViewById(R.id.tv_login_error);
                    tvLoginError.setVisibility(View.VISIBLE);
                    tvLoginError.setText(message);
                }
            }
        });

    }

    private void iniAppData() {
        boxNumber = BoxNumberUtil.getDeviceId(this);
        ip = CommonUtil.getLocalIpAddress();
    }

    private void initView() {
        // mUnityPlayer comes from the superclass; adding it here is what makes the Unity scene
        // visible.
        LinearLayout u3dLayout = findViewById(R.id.u3d_layout);
        u3dLayout.addView(mUnityPlayer);

        mUnityPlayer.requestFocus();
    }

    /**
     * Routes by plain text search: a message containing _to goes to that numeric id, else one with
     * uid goes to that name, else it is broadcast. For {"_to":12,"a":1} the text after _to": is
     * 12,"a":1}, and splitting on commas gives 12. Parse errors are caught and only logged.
     */
    private void sendToWebSocket(String message) {
        try {
            if (socketManager != null) {
                // Only used for logging, not sent.
                String webSocketMsg = boxNumber + "," + boxNumber + ",0," + message;
                if (message.contains("_to")) {
                    int _to = Integer.parseInt(message.substring(message.indexOf("_to\":") + "_to\":".length(), message.length()).split(",")[0]);
                    socketManager.sendToId(_to, message);
                } else if (message.contains("uid")) {
                    // For {"uid":"abc","n":1} the text after uid":" is split at the next quote,
                    // giving abc.
                    String uid = message.substring(message.indexOf("uid\":\"") + "uid\":\"".length(), message.length()).split("\"")[0];
                    socketManager.sendToName(uid, message);
                } else {
                    socketManager.broadcast(message);
                }
                LogToWeb(webSocketMsg);
            }
        } catch (Exception e) {
            Logger.log("Exception" + e.getMessage());
        }
    }

    private void startThisActivity() {
        iniAppData();
        initView();

        initU3dData(4);
    }

    /**
     * Start runs at once and then every 60 s, and the result request runs 39.5 s later and then
     * every 60 s. For a round starting at t=0, the result comes at 39.5 s, just before the feed
     * time at +40 s.
     */
    private void timerStart() {
        monkeyStarted = true;
        timerStart = new Timer();
        timerStart.schedule(new MonkeyStartTask(), 0, 1000 * 60/*从0开始，即立马执行。多久执行一次*/);
        timerResult = new Timer();
        timerResult.schedule(new MonkeyResultTask(), 1000 * 39 + 500/*多久后执行*/, 1000 * 60/*多久执行一次*/);
    }

    private void timerPause() {
        // Clearing the flag lets the next ActivityLottery start the timers again.
        monkeyStarted = false;
        if (timerStart != null) {
            timerStart.cancel();
            timerStart.purge();
            timerStart = null;
        }

        if (timerResult != null) {
            timerResult.cancel();
            timerResult.purge();
            timerResult = null;
        }
    }

    /**
     * 发送本轮猴子活动的结果请求
     */
    private class MonkeyResultTask extends TimerTask {
        @Override
        public void run() {
            // The id is embedded as a JSON string inside _msg_object_str. It is sent through
            // UnityCallStringInfo, so it reaches the socket the same way Unity output does.
            String message = "{\"_msg_name\":\"BoxMonkeyResult\",\"_msg_object_str\":"
                    + "\"{\\\"id\\\":" +monkeyActivityId + "}\"}";
            UnityCallStringInfo(message);
        }
    }

    /**
     * 开始新一轮猴子活动，并把时间点发送给Unity
     */
    private class MonkeyStartTask extends TimerTask {
        @Override
        public void run() {
            monkeyActivityId++;
            // Times are in epoch seconds. A start of 1000 gives the array [1000,1040,1060]: start,
            // feed, and feed end.
            long curStartTime = System.currentTimeMillis() / 1000;
            long curFeedTime = curStartTime + 40;
            long curFeedEndTime = curFeedTime + 20;

            String message = "{\"_msg_name\":\"ActivityMonkey\",\"_msg_object_str\":"
                    + "\"{\\\"id\\\":" + monkeyActivityId + ",\\\"time\\\":"
                    + "[" + curStartTime + "," + curFeedTime + "," + curFeedEndTime + "]}\"}";
            // Sent straight to Unity from the Timer thread, not through the socket.
            UnityPlayer.UnitySendMessage("PlatformObject", "CallString", message);
            Logger.log("Unity3d", "A --> U :" + message);
        }
    }

    /**
     * 测试底层是否存活定时器
     */
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            Logger.log("GameCenter_Logon", "--isConnected--" + isConnected);
            // Each tick clears the flag after sending. If nothing sets it back to true within 30
            // s, the next tick stops the heartbeat.
            if(isConnected){
                String message = "{\"_msg_name\":\"GameCenter_Logon\"}";
                sendToWebSocket(message);
                isConnected = false;
            }else {
                // Nulls timerHeart, so a later EVENT_WEB_SOCKET_HEART can start a fresh heartbeat.
                timerHeartPause();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_WEB_SOCKET_HEART:
                    // Guard keeps at most one heartbeat timer running.
                    if (timerHeart == null) {
                        timerHeart = new Timer();
                        timerHeart.schedule(new HeartbeatTask(), 0, 1000 * 30);
                    }
                    break;
                case EVENT_SHOW_TOAST:
                    CommonUtil.showToast(MainApp.getAppContext(), msg.obj == null ? "" : (String) msg.obj);
                    break;
                case EVENT_SEND_TO_U:
                    if (msg.obj != null && msg.obj instanceof String) {
                        try {
                            SetStringToUnity3d((String) msg.obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };
    public boolean isConnected = false;

    public void timerHeartPause() {
        if (timerHeart != null) {
            timerHeart.cancel();
            timerHeart.purge();
            timerHeart = null;
        }
    }

    // 接收WebSocket消息并转发给Unity C#
    public void SetStringToUnity3d(String msg) throws JSONException {
        // Only text containing _msg_object_str is forwarded to Unity; anything else is just
        // logged. Enter-game messages parse the nested JSON string, and a missing _game_index
        // becomes 0 through optInt. JSONException propagates to mHandler, which prints it.
        if (msg.contains("_msg_object_str")) {
            if (msg.contains("GameCenter_Enter_Game")) {
                String msgObjectStr = new JSONObject(msg).getString("_msg_object_str");
                JSONObject obj = new JSONObject(msgObjectStr);
                int _game_index = obj.optInt("_game_index");
                initU3dData(_game_index);
            }else if(msg.contains("ActivityLottery")){
                if(!monkeyStarted){
                    timerStart();
                }
            }
            UnityPlayer.UnitySendMessage("PlatformObject", "CallString", msg);
            LogToU3D(msg);
        } else {
            LogFromWeb(msg);
        }
    }

    //Unity C# 调用，把消息发送到WebSocket
    public void UnityCallStringInfo(String str) {
        // Null or empty strings from Unity are dropped.
        if (!TextUtils.isEmpty(str)) {
            sendToWebSocket(str);
        }
    }

    //调用Unity C# 进入不同游戏的回调接口
    public void initU3dData(int position) {
        // Query parameters are appended in a fixed order: boxNumber, boxIp, then specialCode. The
        // values come from the fields at call time.
        StringBuilder url = ActivityUrlBuilder.h5PageUrl(position);
        url.append("boxNumber=").append(boxNumber).append("&boxIp=").append(ip).append("&specialCode=").append(specialCode);

        Logger.log("---二维码URL--" + url.toString());
        UnityPlayer.UnitySendMessage("PlatformObject", "SetBarCodeCam", url.toString());//刷新Unity中的二维码
    }

    /**
     * Values of msg.what that mHandler dispatches on.
     */
    public static final int EVENT_WEB_SOCKET_HEART = 5;
    public static final int EVENT_SHOW_TOAST = 4;
    public static final int EVENT_SEND_TO_U = 6;

    private void LogToU3D(String value) {
        Logger.log("Unity3d", "S --> U :" + value);
    }

    /**
     * Picks a log tag by message type so heartbeat and time-sync traffic can be filtered.
     */
    private void LogFromWeb(String value) {
        if(value.contains("BoxTimeSYN")){
            Logger.log("BoxTimeSYN","--"+value);
        }else if(value.contains("GameCenter_Logon")) {
            Logger.log("GameCenter_Logon", "--WebSocket响应--" + value);
        }else {
            Logger.log("---WebSocket 发来 的消息 --" + value);
        }
    }

    /**
     * The A --> S tag marks monkey results that the activity generates itself, not Unity.
     */
    private void LogToWeb(String value) {
        if(value.contains("BoxTimeSYN")){
            Logger.log("BoxTimeSYN","--"+value);
        }else if(value.contains("GameCenter_Logon")){
            Logger.log("GameCenter_Logon","--Heart check--"+value);
        } else if (value.contains("BoxMonkeyResult")) {
            Logger.log("Unity3d", "A --> S :" + value);
        } else {
            Logger.log("Unity3d", "U --> S :" + value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before doLoginBox, because its callbacks look up views in it.
        setContentView(R.layout.activity_main);

        socketManager = SocketManager.getInstance(this, mHandler);
        socketManager.bind();


        doLoginBox();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timers first keeps their tasks from sending after the socket is unbound.
        timerPause();
        timerHeartPause();

        socketManager.unbind();
        socketManager = null;
    }
}
