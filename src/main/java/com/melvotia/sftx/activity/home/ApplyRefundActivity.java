/*
 * Withdrawal screen: it loads the withdrawable amount on open, lets the user pick a bank card from
 * BankcardsActivity, and posts the amount and card to the server. The chosen card lives in
 * selectedBankCard, which only onActivityResult sets, and submit will not send until both an
 * amount and a card are present. A parsed submit response sets the shared "needrefresh" flag and
 * closes the screen. The title button opens TXInfoActivity for the withdrawal history.
 */
package com.melvotia.sftx.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.BankcardsActivity;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.BankCard;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 申请退款
 */
public class ApplyRefundActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_most)
    TextView tvMost;
    @BindView(R.id.btn_sel_bank)
    Button btnSelBank;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Created in init and shown only while submit's request runs; onFinished dismisses it.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Stays null until a card comes back from BankcardsActivity; submit checks it before sending.
     */
    private BankCard selectedBankCard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        ButterKnife.bind(this);
        init();
        loadData();
    }

    private void init() {
        titleView.setTitleText("余额提现");
        titleView.setBtnOnClickListener("提现明细", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(ApplyRefundActivity.this, TXInfoActivity.class);
                startActivity(intent);
            }
        });
        loadingDialog = new LoadingDialog(this, "");
    }

    @OnClick({R.id.btn_submit, R.id.btn_sel_bank})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_sel_bank:
                toSelectBankActivity();
                break;
        }
    }

    private void toSelectBankActivity() {
        Intent intent = new Intent(this, BankcardsActivity.class);
        // BankcardsActivity reads the "BeChooser" flag, and the chosen card comes back through
        // onActivityResult under request code 0x123.
        intent.putExtra("BeChooser", true);
        startActivityForResult(intent, 0x123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. The card is read from the "bankcard" extra,
        // and the button then shows the bank name followed by the card's tail number from
        // getCart_no2.
        if (resultCode == BankcardsActivity.RET_BANK_ITEM) {
            selectedBankCard = (BankCard) data.getSerializableExtra("bankcard");
            btnSelBank.setText(selectedBankCard.getBank_name() + "\t\t\t\t尾号" + selectedBankCard.getCart_no2());
        }
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.api-server.example/index.php/Api/User1/yetx");

        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A status of 1 means success; any other status shows the server's msg
                    // instead.
                    if (result.getInt("status") == 1){
                        String txed = result.optString("txed");
                        // For a JSON null, optString returns the text "null", so it is replaced
                        // with "0"; for example, a null txed shows 可提现额度0元.
                        if (txed.equals("null")){
                            txed = "0";
                        }
                        tvMost.setText("可提现额度" + txed + "元");
                        etMoney.setHint("单次提现最低1元, 最高" + txed + "元");
                    }else {
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }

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

    private void submit() {
        // Only emptiness is checked here; the 1 yuan minimum and the limit from loadData appear
        // only in the hint.
        if (TextUtils.isEmpty(etMoney.getText())) {
            ToastUtils.showShortSafe("请填写金额");
            return;
        }

        if (selectedBankCard == null) {
            ToastUtils.showShortSafe("请选择银行卡");
            return;
        }

        RequestParams requestParams = new RequestParams("http://www.api-server.example/index.php/Api/User1/tx");

        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("bank_id", selectedBankCard.getId());
        // Sent as the raw text typed by the user.
        requestParams.addParameter("tx_money", etMoney.getText().toString());

        loadingDialog.show();

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Any response that parses, whatever its status, shows msg, marks needrefresh
                    // and closes the screen. A missing msg throws JSONException and skips all
                    // three.
                    ToastUtils.showShortSafe(result.getString("msg"));
                    SPUtils.share().put("needrefresh", true);
                    finish();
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
                // Called after success, error or cancel alike, so the dialog closes in each case.
                loadingDialog.dismiss();
            }
        });
    }
}
