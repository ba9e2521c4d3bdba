/*
 * Collects a phone number, an amount and a chosen BDBLData ratio, computes the fee as amount times
 * ratio, and posts everything with a pay type to the server. The ratio comes back from
 * BDBLListActivity through onActivityResult, which stores it in cBDBLData and commissionRatio. The
 * amount watcher and that callback both call calculateFU, which keeps commissionFee and the fee
 * label in step with the latest inputs. A bottom popup sets payType, which starts at 1. submit
 * checks the three inputs before sending and closes the screen when the server reports status 1.
 */
package com.melvotia.sftx.activity2.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.BDBLData;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 报单
 */
public class BaodanActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_bdfeiyong)
    TextView tvBdfeiyong;
    @BindView(R.id.btn_bdbl)
    Button btnBdbl;
    @BindView(R.id.btn_sel_pay_way)
    Button btnSelPayWay;

    private Button btnCancel;
    private Button btnPay1;
    private Button btnPay2;
    private Button btnPay3;

    private BasePopupWindow payWayDialog = null;
    /**
     * Holds the chosen ratio as a fraction (bdbl divided by 100); it stays 0 until a ratio is
     * picked, so any fee computed before that is 0.00.
     */
    private double commissionRatio = 0;
    private int payType = 1;        //支付类型，1支付宝，2微信，3余额

    //最后计算出的报单费用
    private String commissionFee = null;
    /**
     * The ratio entry picked in BDBLListActivity; null means none has been chosen yet, which
     * submit rejects.
     */
    private BDBLData cBDBLData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baodan);
        ButterKnife.bind(this);
        initViews();
        setListener();
    }

    private void initViews() {
        titleView.setTitleText("我要报单");
    }

    private void setListener() {
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                //保证小数点后两位
                int posDot = temp.indexOf(".");
                // The check posDot > 0 skips text with no dot and text that starts with one. For
                // example, "12.345" has its dot at index 2 and three decimals (6 - 2 - 1), so the
                // character at index 5 is removed, leaving "12.34".
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Changing the Editable inside afterTextChanged calls this watcher again,
                        // so a longer paste loses one more digit on each pass until two decimals
                        // remain.
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }

                // A lone "." would make Double.parseDouble in calculateFU throw, so it is filtered
                // out together with empty text.
                if (!EmptyUtils.isEmpty(etMoney.getText().toString()) && !".".equals(etMoney.getText().toString()))
                    calculateFU();
            }
        });
    }

    /**
     * Multiplies the typed amount by commissionRatio and rounds to two decimals; for example, 200
     * with a 15% ratio (0.15) gives "30.00". The same string is stored in commissionFee for submit
     * and shown in tvBdfeiyong.
     */
    private void calculateFU() {
        if (!TextUtils.isEmpty(etMoney.getText())) {
            double numBefore = Double.parseDouble(etMoney.getText().toString());
            double numAfter = numBefore * commissionRatio;

            commissionFee = String.format("%.2f", numAfter);
            tvBdfeiyong.setText("" + String.format("%.2f", numAfter));
        }
    }

    @OnClick({R.id.btn_submit, R.id.btn_bdbl, R.id.btn_sel_pay_way})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            // Request code 291 opens the ratio list; the reply is picked up in onActivityResult by
            // its result code.
            case R.id.btn_bdbl:
                intent = new Intent(this, BDBLListActivity.class);
                startActivityForResult(intent, 291);
                break;
            case R.id.btn_sel_pay_way:
                selPayWay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回报单比例的数据
        if (resultCode == 291) {
            cBDBLData = (BDBLData) data.getSerializableExtra("BDBLData");
            btnBdbl.setText(cBDBLData.getBdbl() + "% （可得返利积分" + cBDBLData.getFlbl() + "%）");
            // bdbl is a percent string, so "15" becomes 0.15. The fee is recalculated at once so
            // the label matches an amount typed before the ratio was picked.
            commissionRatio = Double.parseDouble(cBDBLData.getBdbl()) / 100;
            calculateFU();
        }
    }

    private void selPayWay() {
        // The popup and its button listeners are built on the first tap only and reused after
        // that, so later taps just show it again.
        if (payWayDialog == null) {
            payWayDialog = new BasePopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_pay_way_sel, null);
            payWayDialog.setContentView(view);
            payWayDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel_1);
            btnPay1 = (Button) view.findViewById(R.id.btn_zfb);
            btnPay2 = (Button) view.findViewById(R.id.btn_wx);
            btnPay3 = (Button) view.findViewById(R.id.btn_yue);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payWayDialog.dismiss();
                }
            });
            btnPay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each pay button stores its code (1, 2 or 3, as listed on payType) and shows
                    // its name on btnSelPayWay; submit sends the code as pay_code.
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

        // The popup is shown at the bottom of the window on every tap, whether it was just built
        // or reused.
        payWayDialog.showAtLocation(findViewById(R.id.btn_sel_pay_way), Gravity.BOTTOM, 0, 0);
    }
    /**
     * 提交报单信息到后台
     */
    private void submit() {
        // The three checks stop at the first missing input, in the order phone, amount, ratio, so
        // only one toast appears per tap.
        if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showShortSafe("请输入手机号");

            return;
        }
        if (TextUtils.isEmpty(etMoney.getText())) {
            ToastUtils.showShortSafe("请输入金额");

            return;
        }
        if (cBDBLData == null) {
            ToastUtils.showShortSafe("请选择报单比例");

            return;
        }

        RequestParams requestParams = new RequestParams("https://api.shop.example/index.php/Api/user1/subform_pay");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("phone", etPhone.getText().toString());
        requestParams.addParameter("money", etMoney.getText().toString());
        // fu is the last value calculateFU stored; it is not recomputed here.
        requestParams.addParameter("fu", commissionFee);
        requestParams.addParameter("bdbl", cBDBLData.getBdbl());
        requestParams.addParameter("flbl", cBDBLData.getFlbl());
        // payType starts at 1, so pay_code is 1 when no pay way was chosen.
        requestParams.addParameter("pay_code", payType);

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Status 1 closes the screen, and the server's msg is shown whatever the
                    // status, so a rejected request is reported through that message.
                    if (result.getInt("status") == 1) {
                        finish();
                    }

                    ToastUtils.showShortSafe(result.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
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
}
