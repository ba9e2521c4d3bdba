/*
 * A top-up screen where the user enters an amount and picks a payment method from a bottom pop-up;
 * submit goes on only when payType is 1. goAlipay posts the amount and method to the server. On
 * status 1 it reads the order fields from the result and starts AliPayThread, which calls
 * AlipayAPI.pay off the UI thread and sends the returned string to mHandler. The handler parses
 * that string with PayResult on the UI thread, shows a toast, and finishes the activity on
 * success.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.alipay.AlipayAPI;
import com.melvotia.sftx.alipay.PayResult;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XFCZActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.btn_sel_pay_way)
    Button btnSelPayWay;

    private Button btnPay1, btnPay2, btnPay3, btnCancel;
    private BasePopupWindow payWayDialog = null;
    /**
     * Defaults to 1, so submit works without ever opening the selector.
     */
    private int payType = 1;//支付方式    1：支付宝，2：微信，3：余额
    private String shopid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfcz2);
        ButterKnife.bind(this);
        shopid = getIntent().getStringExtra("shopid");
        initViews();
    }

    private void initViews() {
        titleView.setTitleText("充值");
    }

    @OnClick({R.id.btn_submit, R.id.btn_sel_pay_way})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_sel_pay_way:
                selPayWay();
                break;
        }

    }

    /**
     * Builds and caches the pop-up on the first call only. btnPay2 is hidden, so only methods 1
     * and 3 can be picked. Picking 3 makes submit show the unsupported-method toast.
     */
    private void selPayWay() {
        if (payWayDialog == null) {
            payWayDialog = new BasePopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_pay_way_sel, null);
            payWayDialog.setContentView(view);
            payWayDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            btnCancel = (Button) view.findViewById(R.id.btn_cancel_1);

            btnPay1 = (Button) view.findViewById(R.id.btn_zfb);
            btnPay2 = (Button) view.findViewById(R.id.btn_wx);
            btnPay3 = (Button) view.findViewById(R.id.btn_yue);
            btnPay2.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payWayDialog.dismiss();
                }
            });
            btnPay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 1;
                    btnSelPayWay.setText("支付宝");
                    payWayDialog.dismiss();
                }
            });
            btnPay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 2;
                    btnSelPayWay.setText("微信");
                    payWayDialog.dismiss();
                }
            });
            btnPay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 3;
                    btnSelPayWay.setText("余额");
                    payWayDialog.dismiss();
                }
            });

        }
        payWayDialog.showAtLocation(findViewById(R.id.btn_sel_pay_way), Gravity.BOTTOM, 0, 0);
    }

    private void submit() {
        // Only emptiness is checked here; the text is sent to the server exactly as typed.
        if (TextUtils.isEmpty(etMoney.getText())) {
            ToastUtils.showShortSafe("请输入金额");
            return;
        }
        if (payType == 1) {
            goAlipay();

        } else {
            ToastUtils.showShortSafe("暂不支持该支付方式");
        }
    }

    private void goAlipay() {
        // chongzmoney carries the raw text from etMoney, and cztype carries payType, which is
        // always 1 on this path because submit calls this only for payType 1.
        RequestParams requestParams = new RequestParams("https://www.app.example/index.php/Api/User1/alicz");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("chongzmoney", etMoney.getText().toString());
        requestParams.addParameter("cztype", payType);

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optInt returns 0 when status is missing, so a reply without a status starts no
                // payment.
                if (result.optInt("status") == 1) {
                    JSONObject bm = result.optJSONObject("result");
                    String out_trade_no = bm.optString("out_trade_no");
                    String subject = bm.optString("subject");
                    String body = bm.optString("body");
                    String total_fee = bm.optString("total_fee");
                    String notify_url = bm.optString("notify_url");

                    // The five order fields from the server are passed straight to the thread,
                    // which hands them to AlipayAPI.pay.
                    new AliPayThread(out_trade_no, subject, body, total_fee, notify_url).start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 阿里支付
     */
    private class AliPayThread extends Thread {
        String out_trade_no;
        String subject;
        String body;
        String total_fee;
        String notify_url;

        public AliPayThread(String out_trade_no, String subject, String body, String total_fee, String notify_url) {
            this.out_trade_no = out_trade_no;
            this.subject = subject;
            this.body = body;
            this.total_fee = total_fee;
            this.notify_url = notify_url;
        }

        @Override
        public void run() {
            // 调用支付接口
            String result = AlipayAPI.pay(XFCZActivity.this, out_trade_no, subject, body, total_fee, notify_url);

            // The message carries SDK_PAY_FLAG as what and the raw pay result string as obj, and
            // handleMessage switches on what.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;//消息编号
            msg.obj = result;     //这个对象传过去
            mHandler.sendMessage(msg);//发送到消息队列
        }
    }

    private static final int SDK_PAY_FLAG = 1;//支付宝
    /**
     * Created during field initialisation, which runs on the UI thread, so the no-argument Handler
     * is bound to that thread's looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShortSafe("支付成功");
                        // The activity closes only on success; the pending and failed outcomes
                        // keep the screen open so the user can try again.
                        finish();
                    } else {
                        // 8000 表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShortSafe("支付结果确认中");
                        } else {
                            ToastUtils.showShortSafe("支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };
}
