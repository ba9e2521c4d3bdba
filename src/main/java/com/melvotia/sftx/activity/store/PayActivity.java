/*
 * Pays one order either from the account balance with a pay password or through Alipay. The radio
 * buttons only show or hide the password field. The pay button checks the chosen method and
 * whether a pay password was ever set, then posts pay_order with pay_code 3 or 1. A balance
 * payment completes on the server's status alone. An Alipay payment passes the returned order data
 * to AlipayAPI.payAsync, whose outcome comes back as a message to mHandler, and either success
 * path ends in paySuccess.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.SetPayPwdActivity;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.alipay.AlipayAPI;
import com.melvotia.sftx.alipay.PayResult;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Pays one order (extras order_id and order_amount, from ConfirmOrderActivity and the order
 * lists): with the balance after the pay password, or through Alipay.
 */
public class PayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The message code shared by payAsync and mHandler; messages with any other code are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TitleView titleView;
    private TextView tvOrderAmount;
    private RadioButton rbtnYue;
    private RadioButton rbtnZfb;
    private EditText etPayPwd;
    private Button btnPay;

    private String orderId = null;
    private String orderAmount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        titleView = (TitleView) findViewById(R.id.titleView);
        tvOrderAmount = (TextView) findViewById(R.id.tv_order_amount);
        rbtnYue = (RadioButton) findViewById(R.id.rbtn_yue);
        rbtnZfb = (RadioButton) findViewById(R.id.rbtn_zfb);
        etPayPwd = (EditText) findViewById(R.id.et_pay_pwd);
        btnPay = (Button) findViewById(R.id.btn_pay);

        titleView.setTitleText("订单支付");
        orderId = getIntent().getStringExtra("order_id");
        orderAmount = getIntent().getStringExtra("order_amount");
        // The amount is shown as received; if the extra is missing, string concatenation shows the
        // text "null".
        tvOrderAmount.setText("应付金额：￥" + orderAmount);
        // Balance is preselected, so tapping pay without touching the radios takes the password
        // path.
        rbtnYue.setChecked(true);
        rbtnYue.setOnClickListener(this);
        rbtnZfb.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbtn_yue:
                // Only the field's visibility changes here; the payment method is read from
                // rbtnZfb when pay is tapped.
                etPayPwd.setVisibility(View.VISIBLE);
                break;
            case R.id.rbtn_zfb:
                etPayPwd.setVisibility(View.GONE);
                break;
            case R.id.btn_pay:
                // The checks run in this order. Alipay needs no password. For the balance, a user
                // whose stored flag is false or absent is first sent to SetPayPwdActivity. Next an
                // empty field is rejected, and only a non-empty password reaches pay(3, ...).
                if (rbtnZfb.isChecked()) {
                    pay(1, "");
                } else if (!SPUtils.share().getBoolean(Constant.IS_SET_PAY_PWD, false)) {
                    Tools.toActivity(this, SetPayPwdActivity.class);
                } else if (TextUtils.isEmpty(etPayPwd.getText())) {
                    ToastUtils.showShortSafe("请输入支付密码");
                } else {
                    pay(3, etPayPwd.getText().toString());
                }
                break;
        }
    }

    /**
     * pay_code 3 pays from the balance at once; pay_code 1 answers the Alipay order to hand to the
     * Alipay SDK.
     */
    private void pay(final int payCode, String password) {
        RequestParams requestParams = new RequestParams("https://www.shop.example/index.php/Api/User2/pay_order");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id", orderId);
        requestParams.addParameter("pay_code", payCode);
        requestParams.addParameter("password", password);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Status 1 is all the code checks: for pay_code 3 it goes straight to paySuccess,
                // while for pay_code 1 the result object is passed on and payment is still
                // pending.
                if (result.optInt("status") == 1) {
                    if (payCode == 3) {
                        paySuccess();
                    } else {
                        // payCode is final so this callback can read it; the Alipay outcome
                        // arrives later in mHandler under SDK_PAY_FLAG.
                        AlipayAPI.payAsync(PayActivity.this, result.optJSONObject("result"), mHandler, SDK_PAY_FLAG);
                    }
                } else {
                    ToastUtils.showShortSafe(result.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void paySuccess() {
        ToastUtils.showShortSafe("支付成功");
        Intent intent = new Intent(this, OrderActivity.class);
        // CLEAR_TOP brings an existing OrderActivity in the task to the front and removes the
        // activities above it. If none exists, a new one starts on top, and finish() then removes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs on the UI
     * thread and can show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is expected to be the raw result string that PayResult parses.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only "9000" leads to paySuccess. "8000" shows a pending toast and leaves this
                // screen open, and any other status, null included, shows failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySuccess();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.showShortSafe("支付结果确认中");
                } else {
                    ToastUtils.showShortSafe("支付失败");
                }
            }
        }
    };
}
