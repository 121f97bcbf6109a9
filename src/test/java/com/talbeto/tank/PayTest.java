package com.talbeto.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixvevio.pay.Order;
import com.ixvevio.pay.PayApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;

public class PayTest extends AppTestBase {

    private static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Unity asks to pay for a level, the player agrees and the order is created: its id. */
    private String orderCreated() throws Exception {
        loggedIn().UnityCallStringInfo("{\"_msg_name\":\"Tank_LevelPay\"}".getBytes());
        host.step();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_level), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> !host.opened.isEmpty(), 10000));
        Intent page = host.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://pay.shafa.com/pay/"));
        assertTrue(log().contains("订单创建成功"));
        return page.getData().getLastPathSegment();
    }

    /** Lets the payment's minutes pass until the log tells of its end: the message of the last dialog then. */
    private String dialogAfter(String logLine) throws Exception {
        for (int second = 0; !log().contains(logLine); second++) {
            assertTrue(second < 240);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.run(30);
        }
        host.step();
        return message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnpaidOrderEndsCancelledAndTheFailureShows() throws Exception {
        orderCreated();
        assertEquals(app.getString(R.string.dialog_payFail), dialogAfter("订单取消"));
    }

    @Test
    public void aPaidOrderEndsPaidWithoutTheFailure() throws Exception {
        String orderId = orderCreated();
        Host.pay.orders.get(orderId).put("status", 1);
        assertNotEquals(app.getString(R.string.dialog_payFail), dialogAfter("支付成功"));
    }

    @Test
    public void aFailedPaymentShowsTheFailure() throws Exception {
        String orderId = orderCreated();
        Host.pay.orders.get(orderId).put("status", 2);
        assertEquals(app.getString(R.string.dialog_payFail), dialogAfter("支付失败 订单号"));
    }

    @Test
    public void aPaymentTheServiceRefusesIsReportedNotCreated() {
        Order order = new Order();
        order.setName(app.getString(R.string.pay_game));
        order.setQuantity(1);
        order.setPrice(0);
        int[] state = {0};
        PayApi.pay(order, (payState, o) -> state[0] = payState);
        assertTrue(host.until(() -> state[0] == PayApi.ORDER_FAILED, 10000));
    }
}
