/*
 * Holds one order's details read from a JSON body, with the order number passed in separately
 * rather than taken from the JSON.
 */
package com.ixvevio.pay.order;

import org.json.JSONObject;

public class OrderInfo {
    public String orderNo;
    public int status;
    public double fee;
    public String name;
    public String createdAt;
    public String statusText;

    /**
     * Missing keys don't throw: optInt gives 0, optDouble gives NaN and optString gives an empty
     * string.
     */
    public static OrderInfo fromJson(String orderNo, JSONObject body) {
        OrderInfo info = new OrderInfo();
        info.orderNo = orderNo;
        info.status = body.optInt("status");
        info.fee = body.optDouble("fee");
        info.name = body.optString("name");
        info.createdAt = body.optString("created_at");
        info.statusText = body.optString("status_text");
        return info;
    }
}
