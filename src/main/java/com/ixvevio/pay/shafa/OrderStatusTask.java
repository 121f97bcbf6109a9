/*
 * Fetches one order's status. The reply's data text is parsed as a JSON object and, together with
 * the order id given at construction, becomes an OrderInfo success value.
 */
package com.ixvevio.pay.shafa;

import com.ixvevio.pay.order.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderStatusTask extends JsonRequestTask {

    final String orderId;

    OrderStatusTask(String url, ResultCallback callback, String orderId) {
        super(url, callback);
        this.orderId = orderId;
    }

    protected OrderInfo parseStatus(String json) throws JSONException {
        return OrderInfo.fromJson(orderId, new JSONObject(json));
    }

    @Override
    protected Object parseData(String json) throws JSONException {
        return parseStatus(json);
    }

}
