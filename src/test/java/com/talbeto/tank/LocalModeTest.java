package com.talbeto.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talbeto.tank.activity.LocalMainActivity;
import com.talbeto.tank.service.WebSocketService;
import com.talbeto.tank.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import host.Host;

public class LocalModeTest extends AppTestBase {

    private LocalMainActivity launched(boolean registered) {
        if (registered) {
            Host.game.boundBoxes.add(box());
        } else {
            Host.game.boundBoxes.remove(box());
        }
        host.bindable(WebSocketService.class);
        return host.launch(LocalMainActivity.class);
    }

    private static Phone phone() throws Exception {
        return Phone.connect("ws://127.0.0.1:8989/live");
    }

    private static String hello() {
        try (InputStream in = new URL("http://127.0.0.1:8989/").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception notYet) {
            return null;
        }
    }

    private static String message(String name, JSONObject object) throws Exception {
        return new JSONObject().put("_msg_name", name).put("_msg_object_str", object.toString()).toString();
    }

    private static boolean listening() {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8989)) {
            return true;
        } catch (IOException refused) {
            return false;
        }
    }

    @Test
    public void theBoxAnswersHelloAndTakesPhonesAtLiveUntilItsServiceStops() throws Exception {
        launched(true);
        assertTrue(host.until(() -> "Hello!!!".equals(hello()) && !unity("SetBarCodeCam").isEmpty(), 10000));
        assertTrue(phone().isOpen());
        // the login may have been answered within the launch: the host hands on the bind before the service is destroyed
        host.dispatch();
        host.services.remove(WebSocketService.class).destroy();
        assertTrue(host.until(() -> !listening(), 5000));
    }

    @Test
    public void aRegisteredBoxLogsInWithItsAddress() {
        launched(true);
        assertTrue(host.until(() -> !unity("SetBarCodeCam").isEmpty(), 10000));
        assertTrue(unity("SetBarCodeCam").get(0).matches("http://\\S+\\?boxNumber=" + box() + "&boxIp="
                + Pattern.quote(CommonUtil.getLocalIpAddress()) + "&specialCode=\\d{6}"));
    }

    @Test
    public void aBoxNeverRegisteredIsRefusedWithTheServiceMessage() {
        LocalMainActivity activity = launched(false);
        TextView error = activity.findViewById(R.id.tv_login_error);
        assertTrue(host.until(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals("盒子未注册：" + box(), error.getText().toString());
        assertTrue(unity("SetBarCodeCam").isEmpty());
    }

    @Test
    public void messagesPassBetweenThePhonesAndUnity() throws Exception {
        LocalMainActivity activity = launched(true);
        assertTrue(host.until(() -> "Hello!!!".equals(hello()) && !unity("SetBarCodeCam").isEmpty(), 10000));
        Phone first = phone();
        Phone second = phone();
        first.send(message("GameCenter_Enter_Game", new JSONObject().put("_game_index", 3)));
        assertTrue(host.until(() -> unity("CallString").size() == 1, 5000));
        assertEquals(2, unity("SetBarCodeCam").size());
        first.send("{\"_msg_name\":\"Hello\",\"uid\":\"alice\"}");
        host.run(300);

        activity.UnityCallStringInfo("{\"_msg_name\":\"All\"}");
        activity.UnityCallStringInfo("{\"_msg_name\":\"One\",\"uid\":\"alice\"}");
        activity.UnityCallStringInfo("{\"_to\":2,\"_msg_name\":\"Two\"}");
        assertTrue(host.until(() -> first.received.size() == 2 && second.received.size() == 2, 5000));
        assertTrue(first.received.get(1).contains("One"));
        assertTrue(second.received.get(1).contains("Two"));

        second.closeBlocking();
        List<?> clients = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "socketManager"), "clients");
        assertTrue(host.until(() -> clients.size() == 1, 5000));
    }

    @Test
    public void theMonkeyActivityStartsOnceRunsItsRoundAndStopsWithTheScreen() throws Exception {
        LocalMainActivity activity = launched(true);
        assertTrue(host.until(() -> "Hello!!!".equals(hello()), 10000));
        Phone phone = phone();
        long start = System.currentTimeMillis() / 1000;
        phone.send(message("ActivityLottery", new JSONObject()));
        phone.send(message("ActivityLottery", new JSONObject()));
        assertTrue(host.until(() -> unity("CallString").size() == 3, 5000));
        List<String> rounds = unity("CallString");
        rounds.removeIf(m -> !m.contains("ActivityMonkey"));
        assertEquals(1, rounds.size());
        JSONObject round = new JSONObject(new JSONObject(rounds.get(0)).getString("_msg_object_str"));
        long begin = round.getJSONArray("time").getLong(0);
        assertTrue(Math.abs(begin - start) <= 2);
        assertEquals(begin + 40, round.getJSONArray("time").getLong(1));
        assertEquals(begin + 60, round.getJSONArray("time").getLong(2));

        String id = String.valueOf(round.getLong("id"));
        assertTrue(host.until(() -> phone.received.stream().anyMatch(m -> m.contains("BoxMonkeyResult") && m.contains(id)), 45000));
        assertTrue(System.currentTimeMillis() / 1000 - start >= 39);
        activity.finish();
        host.step();
        assertNull(ReflectionHelpers.getField(activity, "timerStart"));
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "monkeyStarted"));
    }
}
