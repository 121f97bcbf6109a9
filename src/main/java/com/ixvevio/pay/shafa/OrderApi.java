/*
 * Public entry points for the payment service. Each method builds a parameter map, signs it with
 * Signer, and starts a task, with results arriving through the callback. createPayment sends the
 * signed form as a POST body, while queryOrderStatus puts it in the URL query, so that task issues
 * a GET. The callback also serves as the id passed to cancel.
 */
package com.ixvevio.pay.shafa;

import android.os.AsyncTask;

import com.ixvevio.pay.Order;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderApi
{
    public static interface PaymentCallback extends JsonRequestTask.ResultCallback {
    }

    public static void createPayment(Order order, String appid, String shafaKey, PaymentCallback callback)
    {
        HashMap<String, String> params = new HashMap();
        params.put("name", order.getName());
        params.put("price", String.valueOf(order.getPrice()));
        params.put("quantity", String.valueOf(order.getQuantity()));
        params.put("payment_type", "" + order.getPaymentType());
        params.put("notify_url", order.getNotifyUrl());
        JSONObject customData = order.getCustomData();
        if (customData != null) {
            params.put("custom_data", customData.toString());
        }
        params.put("view_type", "small");
        // The app id is sent as "key" and signed with the other fields; shafaKey itself is never
        // sent and is only hashed into the sign value.
        params.put("key", appid);
        String body = Signer.buildSignedQuery(params, shafaKey);

        String url = "https://pay.shafa.com/api/request-pay";
        CreatePaymentTask task = new CreatePaymentTask(url, callback, order, body);
        task.execute();
    }


    /**
     * 取消指定id的任务（若尚未结束）
     */
    public static void cancel(Object taskId) {
        JsonRequestTask task = JsonRequestTask.getTask(taskId);
        // A cancelled task gets onCancelled instead of onPostExecute, so its callback hears
        // neither success nor error.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static void queryOrderStatus(String orderId, String appId, String shafaKey,
                                                PaymentCallback callback) {
        HashMap<String, String> params = new HashMap();
        params.put("order_id", orderId);
        params.put("key", appId);
        String query = Signer.buildSignedQuery(params, shafaKey);
        String url = "https://pay.shafa.com/api/order-status" + "?" + query;
        OrderStatusTask task = new OrderStatusTask(url, callback, orderId);
        task.execute();
    }

}
