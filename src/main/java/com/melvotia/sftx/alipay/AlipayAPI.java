/*
 * Builds the order string the Alipay SDK's PayTask takes, from five server-given fields plus a
 * fixed service, payment type, charset and 30-minute timeout, then runs the payment. pay blocks
 * until the SDK returns, so payAsync runs it on a new thread and posts the raw result string to
 * the caller's Handler under the given what.
 */
package com.melvotia.sftx.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

/**
 * 支付宝支付: 拼订单信息并调用支付宝 SDK。必须在子线程调用, 返回 SDK 的结果串(交给 PayResult 解析)。
 */
public class AlipayAPI {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private AlipayAPI() {
    }

    public static String pay(Activity activity, String out_trade_no, String subject, String body, String total_fee, String notify_url) {
        String orderInfo = getOrderInfo(out_trade_no, subject, body, total_fee, notify_url);
        PayTask alipay = new PayTask(activity);
        // The call blocks the calling thread until the payment flow ends, then returns the SDK's
        // result string unparsed.
        return alipay.pay(orderInfo, true);
    }

    /**
     * 在子线程用服务端下单接口给出的订单调起支付, 结果串以消息 what 发给 handler
     */
    public static void payAsync(final Activity activity, final JSONObject order, final Handler handler, final int what) {
        new Thread() {
            @Override
            public void run() {
                // optString turns any missing key into an empty string, so the SDK still receives
                // all five fields, for example total_fee="" when the server omits it.
                String result = pay(activity, order.optString("out_trade_no"), order.optString("subject"),
                        order.optString("body"), order.optString("total_fee"), order.optString("notify_url"));
                // The message's obj is the raw result string. It is handled on the handler's
                // thread, where it can be parsed with PayResult.
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        }.start();
    }

    /**
     * 订单信息: 服务端下单接口给出的商户订单号、标题、描述、金额和异步通知地址
     */
    private static String getOrderInfo(String out_trade_no, String subject, String body, String total_fee, String notify_url) {
        // Each value goes in verbatim between double quotes, joined with &, e.g.
        // out_trade_no="123"&subject="abc".
        String orderInfo = "out_trade_no=" + "\"" + out_trade_no + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + total_fee + "\"";
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }
}
