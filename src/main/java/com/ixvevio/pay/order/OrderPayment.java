/*
 * Pairs an Order with the callback for its payment result, and passes on the pay and notify URLs
 * from PayApi's static methods.
 */
package com.ixvevio.pay.order;

import com.ixvevio.pay.Order;
import com.ixvevio.pay.PayApi;

public class OrderPayment {

    public Order order;
    public PayApi.PayCallback callback;

    public OrderPayment(Order order, PayApi.PayCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /**
     * Without a callback the result is dropped; otherwise the callback receives the result
     * together with this payment's order.
     */
    public final void notifyResult(int result) {
        if (callback == null) {
            return;
        }
        callback.onResult(result, order);
    }

    public final String getPayUrl() {
        return PayApi.getPayUrl();
    }

    public final String getNotifyUrl() {
        return PayApi.getNotifyUrl();
    }
}
