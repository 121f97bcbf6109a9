package com.talbeto.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.activity.RegisterBoxActivity;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import host.Host;

public class MainActivityTest extends AppTestBase {

    @Test
    public void aNewBoxIsBoundShowsItsNumberAndThenLogsIn() {
        Host.game.boundBoxes.remove(box());
        host.launch(MainActivity.class);
        assertTrue(host.until(() -> host.screens.size() == 2, 10000));
        Activity register = host.screens.get(1).get();
        assertTrue(register instanceof RegisterBoxActivity);
        assertEquals(box(), ((TextView) register.findViewById(R.id.imei_id)).getText().toString());
        assertTrue(Host.game.boundBoxes.contains(box()));
        assertTrue(host.until(() -> !unity("SetBarCodeCam").isEmpty(), 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void aBoundBoxLogsInShowsTheGameAndConnectsWithTokenAndCookie() {
        MainActivity activity = loggedIn();
        assertEquals(1, host.screens.size());
        assertTrue(((LinearLayout) activity.findViewById(R.id.u3d_layout)).getChildAt(0) instanceof UnityPlayer);
        assertTrue(unity("SetBarCodeCam").get(0).matches("http://\\S+\\?boxNumber=" + box() + "&specialCode=\\d{6}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_circle).getVisibility());
        assertTrue(ActivityUrlBuilder.sessionId.startsWith("JSESSIONID="));
        assertEquals(ActivityUrlBuilder.sessionId, Host.game.socket.cookie);
        // the service's clock is this machine's: the box keeps its own
        assertTrue(SystemClock.uptimeMillis() < System.currentTimeMillis() / 2);
    }

    @Test
    public void theClockIsSetWhenTheServiceTimeIsMoreThan30MinutesAway() {
        Host.game.clockOffset = 3600 * 1000;
        try {
            loggedIn();
            assertTrue(Math.abs(SystemClock.uptimeMillis() - System.currentTimeMillis() - 3600 * 1000) < 60 * 1000);
        } finally {
            Host.game.clockOffset = 0;
        }
    }

    @Test
    public void withTheServiceDownItWarnsAndLogsIn5sLater() throws Exception {
        Host.game.boundBoxes.add(box());
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            host.launch(MainActivity.class);
            assertTrue(toastShows(R.string.network_exception));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.until(() -> !unity("SetBarCodeCam").isEmpty(), 10000));
    }

    @Test
    public void messagesPassBetweenTheServiceAndUnityWithHeartbeatsAndReconnects() throws Exception {
        MainActivity activity = loggedIn();
        String token = ReflectionHelpers.getField(activity, "token");
        Phone phone = Phone.connect("ws://127.0.0.1:" + Host.game.socket.getPort() + "/websocket.do?token=" + token);
        String data = new JSONObject().put("_msg_object_str", new JSONObject().put("_game_index", 2).toString()).toString();
        phone.send(new JSONObject().put("_msg_name", "GameCenter_Enter_Game").put("data", data).toString());
        assertTrue(host.until(() -> unity("CallString").size() == 1, 5000));
        assertTrue(unity("CallString").get(0).contains("_game_index"));
        assertEquals(2, unity("SetBarCodeCam").size());

        activity.UnityCallStringInfo("{\"_msg_name\":\"Fire\"}".getBytes());
        assertTrue(host.until(() -> phone.received.contains(box() + "," + box() + ",0,{\"_msg_name\":\"Fire\"}"), 5000));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(host.until(() -> Host.game.socket.received.stream().anyMatch(m -> m.endsWith(",0,{\"_msg_name\":\"GameCenter_Logon\"}")), 5000));

        // the box's connection is lost: it logs in again and connects with a new token
        Host.game.socket.open().stream().filter(c -> c.getResourceDescriptor().endsWith(token)
                && c.getRemoteSocketAddress().getPort() != phone.getLocalSocketAddress().getPort()).forEach(WebSocket::close);
        assertTrue(host.until(() -> !token.equals(ReflectionHelpers.getField(activity, "token")) && connected(activity), 10000));
        phone.close();
    }

    @Test
    public void aNewLoginReplacesTheConnectionAndClosingTheScreenClosesIt() {
        MainActivity activity = loggedIn();
        String token = ReflectionHelpers.getField(activity, "token");
        // what a heartbeat left unanswered asks for
        activity.mHandler.sendEmptyMessage(MainActivity.EVENT_RE_LOGIN);
        assertTrue(host.until(() -> !token.equals(ReflectionHelpers.getField(activity, "token")) && connected(activity), 10000));
        assertTrue(host.until(() -> Host.game.socket.open().size() == 1, 5000));
        activity.finish();
        assertTrue(host.until(() -> Host.game.socket.open().isEmpty(), 5000));
        host.run(300);
        assertTrue(Host.game.socket.open().isEmpty());
    }

    @Test
    public void gameStartHidesTheLoadingAndTellsUnityTheLevelIsUnpaid() {
        MainActivity activity = loggedIn();
        activity.UnityCallStringInfo("{\"_msg_name\":\"GameCenter_Start\"}".getBytes());
        assertTrue(host.until(() -> unity("IsPaid").contains("false"), 10000));
        assertEquals(Collections.singletonList("3"), unity("StartPay"));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_circle).getVisibility());
    }

    @Test
    public void anItemStatusOfAnotherShapeShowsTheNetworkExceptionDialog() throws Exception {
        MainActivity activity = loggedIn();
        FileServer odd = new FileServer("{\"code\":2,\"msg\":\"未支付\",\"data\":[3]}".getBytes(StandardCharsets.UTF_8), 0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(odd.url("")).getPort()));
        try {
            activity.UnityCallStringInfo("{\"_msg_name\":\"GameCenter_Start\"}".getBytes());
            assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && app.getString(R.string.dialog_exception).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        } finally {
            System.setProperty("http.proxyPort", port);
            odd.stop();
        }
        assertTrue(unity("IsPaid").isEmpty());
    }

    @Test
    public void theBoxIsReportedOnTheFirstLoginOnly() {
        loggedIn();
        assertTrue(host.until(() -> reports() == 1, 10000));
        assertTrue(StatService.reports.stream().anyMatch(r -> r.contains("BoxNumber=" + box()) && r.contains("City=局域网")));
        // the CPU's name, not the index line's number that begins /proc/cpuinfo; frequencies in kHz
        assertTrue(StatService.reports.stream().noneMatch(r -> r.matches(".*CpuName=\\d+[,}].*")));
        assertTrue(StatService.reports.stream().anyMatch(r -> r.contains("MaxCpuFreq=N/AkHz") && r.contains("MinCpuFreq=N/AkHz")));
        host.screens.get(0).get().finish();
        host.step();
        UnityPlayer.messages.clear();
        loggedIn();
        host.run(1000);
        assertEquals(1, reports());
    }

    private long reports() {
        return StatService.reports.stream().filter(r -> r.startsWith("event hardwareInfo")).count();
    }

    @Test
    public void backAsksAndConfirmingQuitsTheGame() {
        MainActivity activity = loggedIn();
        UnityPlayer player = (UnityPlayer) ((LinearLayout) activity.findViewById(R.id.u3d_layout)).getChildAt(0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.quitted);
        assertTrue(activity.isFinishing());
    }
}
