// Stand-in for the Alipay SDK (com.alipay.sdk), not the real one. No money moves.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A billing stand-in: every payment answers unpaid, as if the user cancelled in the Alipay app
 * (resultStatus 6001). Only test code may switch it to paid (resultStatus 9000); then it also
 * does what Alipay's server would: it posts out_trade_no, total_fee and trade_status=TRADE_SUCCESS
 * to the order's notify_url. Blocks like the SDK, so call it off the main thread.
 */
public class PayTask {

    /** Only tests set this; the app never does. */
    public static volatile boolean standInPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * Answers "resultStatus={CODE};memo={TEXT};result={TEXT}" like the SDK.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!standInPaid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        Map<String, String> order = parse(orderInfo);
        String notifyUrl = order.get("notify_url");
        if (notifyUrl != null && !notifyUrl.isEmpty()) {
            notifyPaid(notifyUrl, order);
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** key="value"&key="value"... as the app builds it (quotes optional). */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new LinkedHashMap<>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static void notifyPaid(String notifyUrl, Map<String, String> order) {
        HttpURLConnection conn = null;
        try {
            String body = "out_trade_no=" + enc(order.get("out_trade_no"))
                    + "&total_fee=" + enc(order.get("total_fee"))
                    + "&trade_status=TRADE_SUCCESS";
            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
        } catch (Exception e) {
            // The notice is best effort, as with the real server: the payment result stands.
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
