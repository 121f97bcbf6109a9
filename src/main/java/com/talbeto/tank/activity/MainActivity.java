/*
 * Drives a game box session around an embedded Unity player: at start it checks whether the device
 * is bound, sends it to RegisterBoxActivity if not, then logs in over HTTP and stores the server
 * address and token that the WebSocket connection needs. Network callbacks, timers and Unity calls
 * post codes to mHandler, which does the UI work and starts the socket thread. Text from Unity is
 * prefixed with the box number and sent on the socket, and JSON passed to SetStringToUnity3d is
 * forwarded into Unity's PlatformObject. A 30-second heartbeat timer re-runs the whole login when
 * no reply flag was set between ticks, and the pay flow checks item status, fetches an order and
 * opens the payment API.
 */
package com.talbeto.tank.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.MainApp;
import com.talbeto.tank.R;
import com.talbeto.tank.callback.MessageListener;
import com.talbeto.tank.data.LoginData;
import com.talbeto.tank.net.GameApi;
import com.talbeto.tank.net.ResponseCallback;
import com.talbeto.tank.net.SocketClient;
import com.talbeto.tank.service.NetService;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.CityLocator;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.DeviceInfoUtil;
import com.talbeto.tank.util.Logger;
import com.talbeto.tank.util.PrefsUtil;
import com.talbeto.tank.util.TimeSyncUtil;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;
import com.ixvevio.pay.Order;
import com.ixvevio.pay.PayApi;

import java.net.URI;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Request code for RegisterBoxActivity; onActivityResult re-runs login for it unless the
     * result is RESULT_CANCELED.
     */
    public static final int REQUEST_CODE_REGISTER_BOX = 1000;

    /**
     * Message codes handled by mHandler; background timers and network callbacks send these
     * instead of touching views or dialogs themselves.
     */
    public static final int EVENT_RE_LOGIN = 1; //登陆服务器
    public static final int EVENT_CONNECT_WEB_SOCKET = 2; // 连接 webSocket
    public static final int EVENT_SHOW_TOAST = 4; // 吐司
    public static final int EVENT_WEB_SOCKET_HEART = 5; // 心跳
    public static final int EVENT_CHECK_BOX_REGISTER = 6; // 游戏盒子是否注册
    public static final int EVENT_SHOW_PROGRESS = 7; // 显示正在加载
    public static final int EVENT_HIDE_PROGRESS = 8; // 隐藏正在加载
    public static final int EVENT_LOGIN = 9; // 登陆支付SDK
    public static final int EVENT_SHOW_PAY_DIALOG = 10; // 弹出支付框
    public static final int EVENT_SHOW_EXCEPTION_DIALOG = 11; // 显示网络异常框

    public static String ACTION_START_PLAY = "com.talbeto.ktv.ACTION.START_PLAY";

    /**
     * Heartbeat timer; null means no heartbeat is running, which is how EVENT_WEB_SOCKET_HEART
     * avoids starting a second one.
     */
    private Timer timerHeart;
    private ImageView iv_logo;
    private ProgressBar pb_circle;

    private String boxNumber = "";
    public volatile SocketClient mHddWebSocketClient; //当前的连接，被替换或关闭界面时关掉
    private String ip = "";
    private String specialCode = ""; //从服务器获取特殊的游戏盒子code
    private String serverIp = ""; //从服务器给Socket分配好服务器ip
    private String token; //socket连接的鉴权
    /**
     * Cleared by each heartbeat tick after it sends; it must be set true again before the next
     * tick or login restarts.
     */
    public boolean isConnected = false;//心跳webSocket反馈，用于判断心跳

    /**
     * Guards startThisActivity so the player is attached and the progress view shown once per
     * activity; onDestroy resets it.
     */
    private boolean isInitU3d = false; //U3D是否来创建

    /**
     * One dialog slot shared by the exception and pay dialogs; each show dismisses a visible one
     * first.
     */
    private Dialog dialog;

    //=============== event ===============
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_RE_LOGIN:
                    doLoginBox();
                    break;
                case EVENT_CONNECT_WEB_SOCKET:
                    // Connecting runs on its own thread because connectWebSocket blocks until the
                    // handshake finishes; each request makes a new thread.
                    WebSocketConnectThread thread = new WebSocketConnectThread();
                    thread.start();
                    break;
                case EVENT_SHOW_TOAST:
                    //吐司
                    String args = (msg.obj == null ? "" : (String) msg.obj);       //消息
                    CommonUtil.showToast(MainApp.getAppContext(), args);
                    break;
                case EVENT_WEB_SOCKET_HEART:
                    //开始心跳
                    if (timerHeart == null) {
                        timerHeart = new Timer();
                        HeartbeatTask heartbeatTask = new HeartbeatTask();
                        timerHeart.schedule(heartbeatTask, 0, 30000);
                    }
                    break;
                case EVENT_CHECK_BOX_REGISTER: {
                    checkBoxRegister();
                    break;
                }
                case EVENT_SHOW_PROGRESS: {
                    showProgress();
                    break;
                }
                case EVENT_HIDE_PROGRESS: {
                    hideProgress();
                    break;
                }
                case EVENT_LOGIN: {
                    loginSDK();
                    break;
                }
                case EVENT_SHOW_PAY_DIALOG: {
                    String args1 = (msg.obj == null ? "" : (String) msg.obj);       //消息
                    showPayDialog(args1);
                    break;
                }
                case EVENT_SHOW_EXCEPTION_DIALOG: {
                    showExceptionDialog(getString(R.string.dialog_exception));
                    break;
                }
            }
        }
    };

    private class WebSocketConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            connectWebSocket();
        }
    }

    //=============== Web ===============
    //开始心跳的类
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            Logger.log("GameCenter_Logon", "--isConnected--" + isConnected);
            // The flag is consumed per tick: a heartbeat is sent and isConnected cleared; if it is
            // still false at the next tick, the timer is stopped and a full login queued, which
            // leads back to a new socket connection. Because the first tick runs at once, the flag
            // must already be true when the heartbeat starts or login restarts right away.
            if (isConnected) {
                sendToWebSocket("{\"_msg_name\":\"GameCenter_Logon\"}");
                isConnected = false;
            } else {
                timerHeartPause();
                mHandler.sendEmptyMessage(EVENT_RE_LOGIN);
            }
        }
    }

    //停止心跳
    public void timerHeartPause() {
        // cancel stops future ticks and purge drops cancelled tasks; nulling the field lets
        // EVENT_WEB_SOCKET_HEART create a fresh timer later.
        if (timerHeart != null) {
            timerHeart.cancel();
            timerHeart.purge();
            timerHeart = null;
        }
    }

    /**
     * 收到服务器的log打印
     *
     * @param log 打印消息
     */
    private void LogFromWeb(String log) {
        // Only picks a log tag from the content; checks run in order, so a message containing both
        // markers is logged under BoxTimeSYN.
        if (log.contains("BoxTimeSYN")) {
            Logger.log("BoxTimeSYN", "--" + log);
        } else if (log.contains("GameCenter_Logon")) {
            Logger.log("GameCenter_Logon", "--WebSocket响应--" + log);
        } else {
            Logger.log("---WebSocket 发来 的消息 --" + log);
        }
    }


    /**
     * 游戏要传给服务器的 log打印
     *
     * @param log
     */
    private void LogToWeb(String log) {
        // Same tag selection for outgoing text; BoxMonkeyResult messages are marked A --> S and
        // everything else from the game U --> S.
        if (log.contains("BoxTimeSYN")) {
            Logger.log("BoxTimeSYN", "--" + log);
        } else if (log.contains("GameCenter_Logon")) {
            Logger.log("GameCenter_Logon", "--Heart check--" + log);
        } else if (log.contains("BoxMonkeyResult")) {
            Logger.log("Unity3d", "A --> S :" + log);
        } else {
            Logger.log("Unity3d", "U --> S :" + log);
        }

    }

    private void LogToU3D(String log) {
        Logger.log("Unity3d", "S --> U :" + log);
    }

    /**
     * 检查游戏盒子是否开通
     */
    private void checkBoxRegister() {
        iniAppData();
        final String chargeInfo = "138";
        GameApi.bindBox(boxNumber, chargeInfo, new ResponseCallback(0) {
            @Override
            public void onStatus(int status, String message) {
                super.onStatus(status, message);
                // Any status other than 3 opens registration, whose result comes back through
                // onActivityResult; only 3 goes straight to login.
                if (status != 3) {
                    Intent intent = new Intent(MainActivity.this, RegisterBoxActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_REGISTER_BOX);
                } else {
                    doLoginBox();
                }
            }
        });
    }

    /**
     * 连接游戏盒子服务器
     */
    private void connectWebSocket() {
        try {
            // serverIp and token come from the last successful login, so this must run after
            // login() stored them; before that they are "" and null, giving ?token=null.
            String url = ActivityUrlBuilder.websocketUrl(this.serverIp) + "?token=" + token;
            Draft_17 draft17 = new Draft_17();
            HashMap<String, String> headers = new HashMap<String, String>();
            // The session id from ActivityUrlBuilder is sent as the Cookie header of the
            // handshake.
            headers.put("Cookie", ActivityUrlBuilder.sessionId);
            // The new client is published before the old one is closed, so the field never keeps a
            // closed reference; sendToWebSocket skips the new one until it reports open.
            SocketClient previous = mHddWebSocketClient;
            mHddWebSocketClient = new SocketClient(URI.create(url), draft17, headers, 9000, this);
            if (previous != null) {
                previous.close();
            }
            mHddWebSocketClient.connectBlocking();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向 WebSocket 发消息
     *
     * @param log
     */
    private void sendToWebSocket(String log) {
        try {
            // Messages are dropped silently when there is no client or it is not open yet.
            if (mHddWebSocketClient != null && mHddWebSocketClient.isOpen()) {
                // Wire format is boxNumber twice, a 0, then the payload, comma-separated: box A1
                // and payload {"x":1} give A1,A1,0,{"x":1}.
                String newMsg = boxNumber + "," + boxNumber + ",0," + log;
                mHddWebSocketClient.send(newMsg);
                LogToWeb(newMsg);
            }
        } catch (Exception e) {
            Logger.log("Exception", e.getMessage());
        }
    }

    //重新登录盒子
    private void doLoginBox() {
        // Device id and local IP are read again before each login, so a retry after a network
        // change uses current values.
        iniAppData();
        login();
    }

    //隐藏进度条
    private void hideProgress() {
        // Uses the views found by showProgress; before showProgress has run, these fields are
        // null.
        iv_logo.setVisibility(View.GONE);
        pb_circle.setVisibility(View.GONE);
    }

    /**
     * 初始化本地账户信息
     */
    private void iniAppData() {
        boxNumber = BoxNumberUtil.getDeviceId(this);
        // 只有 getMacAddress 会给出 null 或 "error"
        if (boxNumber == null || boxNumber.equals("error")) {
            // The dialog's buttons finish the activity, but this method does not stop here and
            // still reads the IP.
            showExceptionDialog(getString(R.string.dialog_login_fail));
        }
        ip = CommonUtil.getLocalIpAddress();
    }

    /**
     * 初始化硬件
     */
    private void initHardwareInfo() {
        //这里不需要每次进入都获取，只需要第一次进入的时候获取
        Object tag = PrefsUtil.getInstance(MainActivity.this).get("firstLogin", true);
        // The flag is written before the city lookup returns, so if the lookup or JSON parsing
        // fails the hardware report is not tried again on later starts.
        if ((boolean)tag) {
            Logger.log("tag", "获取硬件信息ing");
            PrefsUtil.getInstance(MainActivity.this).put("firstLogin", false);// 进入过一次，存下这个状态

            CityLocator.locateCity(new MessageListener() {
                @Override
                public void onMessage(String message) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws JSONException when city is absent, and the whole report
                        // is then skipped.
                        String city = jsonObject.getString("city");
                        Logger.log("city = " + city);
                        //数据埋点
                        Properties properties = new Properties();
                        properties.setProperty("BoxNumber", boxNumber);
                        properties.setProperty("City", city);
                        //盒子信息
                        properties.setProperty("BRAND", DeviceInfoUtil.getBrand());// 品牌
                        properties.setProperty("MODEL", DeviceInfoUtil.getModel());// 型号
                        properties.setProperty("VERSION", DeviceInfoUtil.getOsVersion()); // 系统版本
                        properties.setProperty("TotalMemory", DeviceInfoUtil.getTotalMemory(MainActivity.this));//总内存
                        properties.setProperty("AvailMemory", DeviceInfoUtil.getAvailableMemory(MainActivity.this));  //可用内存
                        properties.setProperty("CpuName", DeviceInfoUtil.getCpuName()); //CPU类型
                        properties.setProperty("MaxCpuFreq", DeviceInfoUtil.getMaxCpuFreq());
                        properties.setProperty("MinCpuFreq", DeviceInfoUtil.getMinCpuFreq());
                        StatService.trackCustomKVEvent(MainActivity.this, "hardwareInfo", properties);

                        // The same fields are reported a second time as custom user properties, in
                        // addition to the custom event above.
                        JSONObject properties1 = new JSONObject();
                        properties1.put("BoxNumber", boxNumber);
                        properties1.put("City", city);
                        properties1.put("BRAND", DeviceInfoUtil.getBrand());// 品牌
                        properties1.put("MODEL", DeviceInfoUtil.getModel());// 型号
                        properties1.put("VERSION", DeviceInfoUtil.getOsVersion()); // 系统版本
                        properties1.put("TotalMemory", DeviceInfoUtil.getTotalMemory(MainActivity.this));//总内存
                        properties1.put("AvailMemory", DeviceInfoUtil.getAvailableMemory(MainActivity.this));  //可用内存
                        properties1.put("CpuName", DeviceInfoUtil.getCpuName()); //CPU类型
                        properties1.put("MaxCpuFreq", DeviceInfoUtil.getMaxCpuFreq());
                        properties1.put("MinCpuFreq", DeviceInfoUtil.getMinCpuFreq());
                        StatService.reportCustomProperty(MainActivity.this, properties1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 初始化黑屏时的游戏盒子启动界面
     */
    private void initView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.u3d_layout);
        // The base onCreate made the player the content view, but MainActivity then replaced the
        // content with activity_main, so the player is attached again inside u3d_layout.
        layout.addView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Statistics are keyed by the box number, which iniAppData must already have filled.
        StatConfig.setCustomUserId(this, boxNumber);

        initHardwareInfo();

    }

    private void login() {
        GameApi.logonBox(boxNumber, ip, new ResponseCallback(2) {
            @Override
            public void onData(int result, String errorMessage, Object response) {
                super.onData(result, errorMessage, response);
                Logger.log("result = " + result + " , message = " + errorMessage);
                // Success needs both result 0 and a response; the stored specialCode, serverIp and
                // token are later used by initU3dData and connectWebSocket.
                if (result == 0 && response != null) {
                    LoginData loginData = (LoginData) response;
                    MainActivity.this.specialCode = loginData.getSpecialCode();
                    MainActivity.this.serverIp = loginData.getServerIp();
                    MainActivity.this.token = loginData.getToken();

                    //校对时间
                    long current = System.currentTimeMillis();
                    long serverTime = loginData.getCurrentTime();
                    long difference = Math.abs(current - serverTime);

                    // The threshold is 1 × 30 × 60 × 1000 = 1800000 ms, 30 minutes: a box 45
                    // minutes off the server clock is resynced, one 10 minutes off is not.
                    if (difference > 1 * 30 * 60 * 1000) {
                        TimeSyncUtil.syncTime(loginData.getCurrentTime(), MainActivity.this);
                    }
                    // registerStatus 1 leads to registration and then a login retry from
                    // onActivityResult; any other value continues to Unity and the socket.
                    if (loginData.getRegisterStatus() == 1) {
                        //没有注册
                        Intent intent = new Intent(MainActivity.this, RegisterBoxActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_REGISTER_BOX);
                    } else {
                        startThisActivity();
                    }
                } else if (result == -100) {//连接异常
                    CommonUtil.showToast(MainApp.getAppContext(), R.string.network_exception);
                    //5秒后继续尝试登陆
                    mHandler.sendEmptyMessageDelayed(EVENT_RE_LOGIN, 5 * 1000);
                } else {
                    // Other failures stop the flow: the message is toasted and shown in
                    // tv_login_error, with no retry.
                    CommonUtil.showToast(MainApp.getAppContext(), "" + errorMessage);
                    TextView tvErrorMessage = (TextView) findViewById(R.id.tv_login_error);
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(errorMessage);
                }
            }
        });
    }

    /**
     * 支付SDK  游戏盒子放在位置执行
     */
    private void loginSDK() {
        //走支付流程
        GameApi.checkItemStatus(getString(R.string.ChannelId), Integer.parseInt(getString(R.string.whether_pay)), boxNumber, new ResponseCallback(3) {
            @Override
            public void onError(int errorCode, String errormessage, Object response) {
                super.onData(errorCode, errormessage, response);
                if (errorCode != -100 && response != null) {
                    LoginData loginData = (LoginData) response;
                    // Code 0 tells Unity the item is paid; 2 and 3 first send the experience level
                    // to StartPay and then mark it unpaid; other codes, -100 or a null response
                    // show the exception dialog, which finishes the activity from either button.
                    switch (errorCode) {
                        case 0:
                            UnityPlayer.UnitySendMessage("PlatformObject", "IsPaid", "true");
                            break;
                        case 2:
                        case 3:
                            //调往游戏盒子界面，使其对话框显示有支付状态
                            UnityPlayer.UnitySendMessage("PlatformObject", "StartPay", loginData.getExperienceLevel());
                            UnityPlayer.UnitySendMessage("PlatformObject", "IsPaid", "false");
                            break;
                        default:
                            mHandler.sendEmptyMessage(EVENT_SHOW_EXCEPTION_DIALOG);
                            break;
                    }
                } else {
                    mHandler.sendEmptyMessage(EVENT_SHOW_EXCEPTION_DIALOG);
                }
            }
        });
    }

    /**
     * 支付SDK  支付
     */
    private void pay() {
        //走支付流程
        GameApi.getOrderInfo(getString(R.string.ChannelId), Integer.parseInt(getString(R.string.whether_pay)), boxNumber, new ResponseCallback(2) {
            @Override
            public void onData(int errorCode, String errormessage, Object response) {
                super.onData(errorCode, errormessage, response);
                if (errorCode != -100 && response != null) {
                    LoginData loginData = (LoginData) response;
                    // Only code 0 opens payment; other codes with a response do nothing, while
                    // -100 or a null response show the exception dialog.
                    switch (errorCode) {
                        case 0:
                            //组装订单，吊起支付界面
                            int orderId = loginData.getOrderId();
                            float amount = loginData.getAmount();
                            // The float amount is turned into text and parsed again as a double in
                            // paySDK, so 0.1f becomes "0.1" and then 0.1 rather than the widened
                            // float value.
                            paySDK("" + orderId, "" + amount);
                            break;
                        default:
                            break;
                    }
                } else {
                    mHandler.sendEmptyMessage(EVENT_SHOW_EXCEPTION_DIALOG);
                }
            }
        });
    }

    /**
     * 支付SDK 支付
     */
    private void paySDK(String orderId, String amount) {
        Order order = new Order();

        JSONObject object = new JSONObject();
        try {
            // The order id travels only in the custom data; if put fails, the order is still sent
            // with an empty object.
            object.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        order.setCustomData(object);  // 自定义字段
        order.setName(getString(R.string.pay_game)); // 产品名称
        order.setQuantity(1);
        order.setPrice(Double.parseDouble(amount));  // 金额

        PayApi.pay(order, new PayApi.PayCallback() {
            @Override
            public void onResult(int payState, Order order) {
                // The result may arrive on any thread, so dialogs are requested through mHandler;
                // cancel, payment failure and order creation failure reopen the pay dialog, while
                // success and order creation are only logged.
                switch (payState) {
                    case PayApi.PAY_CANCEL: // 取消
                        Logger.log("订单取消: 订单号 " + order.getOrderId());
                        mHandler.sendMessage(mHandler.obtainMessage(EVENT_SHOW_PAY_DIALOG, getString(R.string.dialog_payFail)));
                        break;
                    case PayApi.PAY_SUCCESS: // 支付成功
                        Logger.log("支付成功 订单号" + order.getOrderId());
                        break;
                    case PayApi.PAY_FAIL: //支付失败
                        Logger.log("支付失败 订单号 " + order.getOrderId());
                        mHandler.sendMessage(mHandler.obtainMessage(EVENT_SHOW_PAY_DIALOG, getString(R.string.dialog_payFail)));
                        break;
                    case PayApi.ORDER_CREATED: //订单创建成功
                        Logger.log("订单创建成功 " + order.getOrderId());
                        break;
                    case PayApi.ORDER_FAILED: //订单创建失败
                        Logger.log("订单创建失败");
                        mHandler.sendMessage(mHandler.obtainMessage(EVENT_SHOW_PAY_DIALOG, getString(R.string.dialog_payFail)));
                        break;
                }
            }
        });


    }


    private void showExceptionDialog(String text) {
        // A visible dialog is dismissed before the new one replaces it in the shared field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;

        }
        dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.dialog_notice))
                .setMessage(text)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();

        // Not cancelable, so back or outside taps do nothing and both buttons end the activity.
        dialog.setCancelable(false);
        dialog.show();
    }


    private void showPayDialog(String text) {
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog=null;

        }
        // The Unity player is paused while the dialog is up; OK starts pay() and cancel finishes
        // the activity.
        mUnityPlayer.pause();
        dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.dialog_notice))
                .setMessage(text)

                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pay();
                        dialog.dismiss();

                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
        .create();

        dialog.setCancelable(false);
        dialog.show();
    }

    private void showProgress() {
        // Looks the views up here and keeps them in fields for hideProgress.
        pb_circle = (ProgressBar) findViewById(R.id.pb_circle);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        pb_circle.setVisibility(View.VISIBLE);
        iv_logo.setVisibility(View.VISIBLE);
    }

    /**
     * 正式创建游戏
     */
    private void startThisActivity() {
        // The player is attached and the QR URL for game 6 sent only on the first successful
        // login; every login, including retries after heartbeat loss, queues a new socket
        // connection.
        if (!isInitU3d) { //U3D是否来创建
            // 将UnityPlayerActivity中的mUnityPlayer添加进自己的布局中
            initView();
            initU3dData(6);
            isInitU3d = true;
            //显示Loading界面
            mHandler.sendEmptyMessage(EVENT_SHOW_PROGRESS);
        }
        //开始连接socket
        mHandler.sendEmptyMessage(EVENT_CONNECT_WEB_SOCKET);
    }

    /**
     * Unity3D来调用的方法
     *
     */
    public void SetStringToUnity3d(String str) throws JSONException {
        Logger.log("msg --- " + str);
        // Throws JSONException to the caller when str is not a JSON object, before anything is
        // forwarded.
        JSONObject jsonObject = new JSONObject(str);
        Logger.log("jsonObject", jsonObject.toString());
        // Payloads without the marker are only logged. With it, a GameCenter_Enter_Game call first
        // rebuilds the QR URL for the game index at data._msg_object_str._game_index; optInt gives
        // 0 when that key is missing.
        if (str.contains("_msg_object_str")) { //如果带有此字符串，说明是方法调用
            if (str.contains("GameCenter_Enter_Game")) {
                String str_data = jsonObject.getString("data");
                JSONObject jsonObject_data = new JSONObject(str_data);
                String _msg_object_str = jsonObject_data.getString("_msg_object_str");
                JSONObject _msg_object_json = new JSONObject(_msg_object_str);

                int game_index = _msg_object_json.optInt("_game_index");
                initU3dData(game_index);
            }

            String str_data = jsonObject.getString("data");
            JSONObject jsonObject_data = new JSONObject(str_data);

            // Reading the value with getString and putting it back stores it as a string, so a
            // nested object becomes its JSON text before forwarding.
            jsonObject_data.put("_msg_object_str", jsonObject_data.getString("_msg_object_str"));

            //调用U3D的方法
            UnityPlayer.UnitySendMessage("PlatformObject", "CallString", jsonObject_data.toString().replace("\\\\\\", ""));

            LogToU3D(jsonObject_data.toString().replace("\\\\\\", ""));
        } else {
            LogFromWeb(str);
        }
    }

    /**
     * 显示游戏端的Loading  由U3D 的 方法调用
     *
     * @param body
     */
    public void UnityCallStringInfo(byte[] body) {

        // Decodes the bytes with the platform default charset.
        final String new_info = new String(body);
        Logger.log("new_info = " + new_info);
        // GameCenter_Start hides the loading view and starts the SDK check after 4000 ms, both
        // posted to mHandler because the timer thread cannot touch views; Tank_LevelPay opens the
        // pay dialog; anything else goes to the socket.
        if (new_info.contains("GameCenter_Start")) {
            //隐藏Loading界面，暂时先写死4秒
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);

                    //登录支付SDK
                    mHandler.sendEmptyMessage(EVENT_LOGIN);
                }
            }, 4000);
        } else if (new_info.contains("Tank_LevelPay")) {
            //弹出支付对话框
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_SHOW_PAY_DIALOG, getString(R.string.dialog_level)));

        } else {
            sendToWebSocket(new_info); //向服务器发WebSocket消息
        }
    }

    /**
     * U3D 需要的IntentData
     */
    public void initU3dData(int game_index) {
        StringBuilder url = ActivityUrlBuilder.h5PageUrl(game_index);
        // Appends query parameters to the builder's text: box B7 with specialCode S adds
        // boxNumber=B7&specialCode=S; before a login has stored it, specialCode is empty.
        url.append("boxNumber=").append(boxNumber)
                .append("&specialCode=").append(specialCode);
        Logger.log("---二维码URL--" + url.toString());
        UnityPlayer.UnitySendMessage("PlatformObject", "SetBarCodeCam", url.toString());
    }

    //=============== Life Circle ===============


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * resultCode
         *
         * RESULT_OK = -1;
         *
         * RESULT_CANCELED = 0;
         *
         * */
        if (resultCode != RESULT_CANCELED) {
            // Any result other than RESULT_CANCELED for the registration request restarts login;
            // RegisterBoxActivity sets RESULT_OK when its timer fires.
            switch (requestCode) {
                case REQUEST_CODE_REGISTER_BOX:
                    doLoginBox();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //游戏盒子是否注册的
        mHandler.sendEmptyMessage(EVENT_CHECK_BOX_REGISTER);

        try {
            StatService.startStatService(this, getString(R.string.TA_APPKEY), "3.3.1");
            Logger.log("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            e.printStackTrace();
            Logger.log("MTA", "MTA初始化失败" + e);
        }

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy in UnityPlayerActivity quits the player first.
        super.onDestroy();
        isInitU3d = false;
        timerHeartPause();
        // The field is cleared before closing, so sendToWebSocket sees null instead of a closing
        // client.
        SocketClient client = mHddWebSocketClient;
        mHddWebSocketClient = null;
        if (client != null) {
            client.close();
        }
        // Removes all pending messages, including a delayed re-login, so none runs against the
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        Intent service = new Intent(MainActivity.this, NetService.class);
        stopService(service);
    }
}
