package com.ixvevio.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvevio.pay.db.OrderDao;
import com.ixvevio.pay.order.OrderInfo;
import com.ixvevio.pay.order.OrderPayment;
import com.ixvevio.pay.shafa.OrderApi;
import com.talbeto.tank.R;

/**
 * 支付入口：创建支付订单，打开支付页面，再定时查询订单状态，结果交给 PayCallback
 */
public class PayApi {
    public static final int ORDER_CREATED = 1;
    public static final int ORDER_FAILED = 2;
    public static final int PAY_SUCCESS = 11;
    public static final int PAY_FAIL = 12;
    public static final int PAY_CANCEL = -1;

    private static final String PAY_URL = "https://pay.shafa.com/api/request-pay";
    private static final String NOTIFY_URL = "http://h5.gameservice.example/userItemRecord/payNotify";
    private static final long QUERY_INTERVAL = 3 * 1000;
    private static final long PAY_TIMEOUT = 3 * 60 * 1000;

    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static Handler handler;

    public interface PayCallback {
        void onResult(int payState, Order order);
    }

    public static void init(Context context) {
        PayApi.context = context.getApplicationContext();
        appKey = context.getString(R.string.shafa_AppKey);
        appSecret = context.getString(R.string.shafa_AppSecret);
        handler = new Handler(Looper.getMainLooper());
    }

    public static String getPayUrl() {
        return PAY_URL;
    }

    public static String getNotifyUrl() {
        return NOTIFY_URL;
    }

    public static void pay(Order order, PayCallback callback) {
        final OrderPayment payment = new OrderPayment(order, callback);
        order.setNotifyUrl(payment.getNotifyUrl());
        OrderApi.createPayment(order, appKey, appSecret, new OrderApi.PaymentCallback() {
            @Override
            public void onError(int errorCode, String errorDesc, Throwable throwable) {
                Log.e("PayApi", "create payment failed " + errorCode + " " + errorDesc);
                payment.notifyResult(ORDER_FAILED);
            }

            @Override
            public void onSuccess(Object object) {
                Order created = (Order) object;
                OrderDao.getInstance(context).insertOrder(created.getOrderId());
                payment.notifyResult(ORDER_CREATED);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(created.getPaymentUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                new StatusQuery(payment).start();
            }
        });
    }

    /**
     * 每隔几秒查询一次订单状态，超时未支付则取消查询并报告取消
     */
    private static class StatusQuery implements Runnable, OrderApi.PaymentCallback {
        private final OrderPayment payment;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(StatusQuery.this);
                OrderApi.cancel(StatusQuery.this);
                payment.notifyResult(PAY_CANCEL);
            }
        };

        StatusQuery(OrderPayment payment) {
            this.payment = payment;
        }

        void start() {
            handler.postDelayed(timeout, PAY_TIMEOUT);
            handler.postDelayed(this, QUERY_INTERVAL);
        }

        @Override
        public void run() {
            OrderApi.queryOrderStatus(payment.order.getOrderId(), appKey, appSecret, this);
        }

        @Override
        public void onSuccess(Object object) {
            int status = ((OrderInfo) object).status;
            if (status == 0) {
                handler.postDelayed(this, QUERY_INTERVAL);
                return;
            }
            handler.removeCallbacks(timeout);
            payment.notifyResult(status == 1 ? PAY_SUCCESS : PAY_FAIL);
        }

        @Override
        public void onError(int errorCode, String errorDesc, Throwable throwable) {
            handler.postDelayed(this, QUERY_INTERVAL);
        }
    }
}
