/*
 * Posts a prebuilt, signed request body and copies the payment URL and order id from the reply's
 * data object onto the caller's Order. It returns that same Order instance as the task's success
 * value.
 */
package com.ixvevio.pay.shafa;

import com.ixvevio.pay.Order;

import org.json.JSONException;
import org.json.JSONObject;

final class CreatePaymentTask extends JsonRequestTask {

    final Order order;
    final String body;
    CreatePaymentTask(String url, JsonRequestTask.ResultCallback callback, Order order, String body) {
        super(url, callback);
        this.order = order;
        this.body = body;
    }

    /**
     * Both fields are read before anything is set, so a missing "url" or "order_id" throws
     * JSONException and leaves the order untouched.
     */
    protected Order parseOrder(String json) throws JSONException {
        JSONObject reply = new JSONObject(json);
        String paymentUrl = reply.getString("url");
        String orderId = reply.getString("order_id");
        synchronized (this) {
            order.setPaymentUrl(paymentUrl);
            order.setOrderId(orderId);
        }
        return order;
    }

    @Override
    protected Object parseData(String json) throws JSONException {
        return parseOrder(json);
    }

    @Override
    protected byte[] getBody() {
        return body.getBytes();
    }

}
