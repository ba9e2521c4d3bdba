/*
 * Collects an amount and a ratio entry, then either posts a paid order to the server or hands the
 * amount back to the calling screen. onCreate reads an optional shopid, and that decides which
 * path the submit button takes. The ratio button opens a list screen whose result fills cBDBLData,
 * id and bl. The pay-way popup sets payType. On the server path, a status of 1 either finishes
 * straight to the success screen or starts an Alipay payment, whose outcome returns later through
 * mHandler.
 */
package com.melvotia.sftx.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.melvotia.sftx.activity.home.PaySuccessActivity;
import com.melvotia.sftx.activity2.myshop.BDBLListActivity;
import com.melvotia.sftx.alipay.AlipayAPI;
import com.melvotia.sftx.alipay.PayResult;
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

public class WYMDActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.btn_bdbl)
    Button btnBdbl;

    @BindView(R.id.btn_sel_pay_way)
    Button btnSelPayWay;
    private Button btnCancel;
    private Button btnPay1;
    private Button btnPay2;
    private Button btnPay3;
    /**
     * Built lazily on the first selPayWay call and reused afterwards, so its buttons and listeners
     * are wired only once.
     */
    private BasePopupWindow payWayDialog = null;
    /**
     * Ratio as a fraction of the picked entry's percentage, for example "15" becomes 0.15; it
     * stays 0 until a ratio is chosen.
     */
    private double bl = 0;
    /**
     * Id of the picked ratio entry, 0 until one is chosen; submit2 returns it to the caller as a
     * string.
     */
    private int id = 0 ;
    /**
     * Starts at 1, so a submit made without ever opening the popup takes the payType 1 branch.
     */
    private int payType = 1;
    /**
     * Null when the launching intent has no "shopid" extra, which sends the submit button to
     * submit2 instead of the server request.
     */
    private String shopid = null;
    /**
     * Null until the ratio list returns an entry; both submit paths refuse to proceed while it is
     * null.
     */
    private BDBLData cBDBLData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfcz);
        ButterKnife.bind(this);
        shopid = getIntent().getStringExtra("shopid");
        initViews();
        setListener();
    }

    private void initViews() {
        titleView.setTitleText("金额");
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
                // Keeps at most two digits after the dot. For "12.345", posDot is 2 and 6-2-1 = 3
                // > 2, so index 5 is deleted, giving "12.34". Because that edit fires the watcher
                // again, longer tails are trimmed one character per pass. A leading dot (posDot 0)
                // is not trimmed.
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
                // An empty field or a lone "." is skipped, because Double.parseDouble would throw
                // on either.
                if(EmptyUtils.isEmpty(etMoney.getText().toString()) || ".".equals(etMoney.getText().toString())){
                    return;
                }
                calculateFU();
            }
        });
    }

    /**
     * Multiplies the entered amount by bl into a local value; before a ratio is picked bl is 0, so
     * the product is 0.
     */
    private void calculateFU() {
        if(!TextUtils.isEmpty(etMoney.getText())){
            double numBefore = Double.parseDouble(etMoney.getText().toString());
            double rebate = numBefore * bl;
        }
    }

    @OnClick({R.id.btn_submit, R.id.btn_bdbl, R.id.btn_sel_pay_way})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
               // With a shop id the order goes to the server; without one the amount is only
               // handed back to the caller.
               if (shopid != null) submit(); else submit2();
                break;
            case R.id.btn_bdbl:
                Intent intent = new Intent(this,BDBLListActivity.class);
                // The ratio list is started for a result; onActivityResult picks up what it
                // returns.
                startActivityForResult(intent,291);
                break;
            case R.id.btn_sel_pay_way:
                selPayWay();
                break;
        }
    }

    /**
     * Returns the amount and the ratio id to the calling activity under result code 257 and
     * closes, with no network call; it needs the same two inputs as submit.
     */
    private void submit2() {
        if(TextUtils.isEmpty(etMoney.getText())){
            ToastUtils.showShortSafe("请输入金额");
            return;
        }
        if(cBDBLData == null){
            ToastUtils.showShortSafe("请选择比例");
            return;
        }
        String money = etMoney.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("id",""+id);
        intent.putExtra("money", money);
        setResult(257, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list screen's reply is recognised by result code 291 and is expected to carry "id"
        // and a "BDBLData" extra. The label shows both percentages, and bl is set, for example 20
        // / 100 = 0.2.
        if(resultCode == 291){
            id = data.getIntExtra("id",0);
            cBDBLData = (BDBLData) data.getSerializableExtra("BDBLData");
            btnBdbl.setText(cBDBLData.getBdbl()+"% （可得返利积分"+cBDBLData.getFlbl()+"%）");
            bl = Double.parseDouble(cBDBLData.getBdbl()) /100;
            // Recomputes with the new ratio so an amount typed earlier uses it.
            calculateFU();
        }
    }

    /**
     * Each of the three pay buttons stores its payType (1, 2 or 3), copies its label onto
     * btnSelPayWay and closes the popup. The popup is shown across the full width at the bottom of
     * the window.
     */
    private void selPayWay() {
        if(payWayDialog == null){
            payWayDialog = new BasePopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_pay_way_sel,null);
            payWayDialog.setContentView(view);
            payWayDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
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
        payWayDialog.showAtLocation(findViewById(R.id.btn_sel_pay_way), Gravity.BOTTOM,0,0);
    }

    /**
     * Validates the same way as submit2, then posts the user id and utype stored in SPUtils, along
     * with the shop, both ratio values, the amount text and payType as pay_code.
     */
    private void submit(){
        if(TextUtils.isEmpty(etMoney.getText())){
            ToastUtils.showShortSafe("请输入金额");
            return;
        }
        if(cBDBLData == null){
            ToastUtils.showShortSafe("请选择比例");
            return;
        }
        RequestParams params = new RequestParams("https://api.shop.example/index.php/Api/User2/wymd");
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        params.addParameter("utype",SPUtils.share().getString("utype"));
        params.addParameter("shop_id",shopid);
        params.addParameter("bdbl", cBDBLData.getBdbl());
        params.addParameter("flbl",cBDBLData.getFlbl());
        params.addParameter("money",etMoney.getText().toString());
        params.addParameter("pay_code",payType);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Status 1 with payType 3 goes straight to the success screen. With payType 1,
                    // the "result" object is handed to Alipay, and its outcome arrives in mHandler
                    // tagged SDK_PAY_FLAG. The server's msg is shown as a toast for every parsed
                    // response, success or not.
                    if(result.getInt("status") == 1){
                        if (payType == 3) {
                            paySuccess();
                        } else if (payType == 1) {
                            AlipayAPI.payAsync(WYMDActivity.this, result.getJSONObject("result"), mHandler, SDK_PAY_FLAG);
                        }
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void paySuccess() {
        // finish only marks the activity for closing, so the startActivity below still launches
        // the success screen.
        finish();
        Intent intent = new Intent(WYMDActivity.this, PaySuccessActivity.class);
        intent.putExtra("shop_id",shopid);
        startActivity(intent);
    }

    /**
     * Passed to AlipayAPI.payAsync as the message tag; handleMessage does not check msg.what.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created while the activity is built, so it is bound to the main looper and may update the
     * UI. msg.obj must be the payment result string. Status "9000" shows success and opens the
     * success screen, "8000" shows a pending message and stays here, and any other status shows
     * failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String resultStatus = new PayResult((String) msg.obj).getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtils.showShortSafe("支付成功");
                paySuccess();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtils.showShortSafe("支付结果确认中");
            } else {
                ToastUtils.showShortSafe("支付失败");
            }
        }
    };
}
