/*
 * Collects a card holder's name, phone, card number and bank name and posts them to the server to
 * add a bank card. While the card number is typed, a text watcher fills in the bank name from
 * GetBank once the number passes its check. submit checks every field in a fixed order and stops
 * at the first failure with a toast. It then sends the request with the stored user_id and utype
 * while a loading dialog shows. A reply with status 1 closes the screen.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.GetBank;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  添加银行卡
 */
public class AddBankCardActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_bank_num)
    EditText etBankNum;
    @BindView(R.id.et_bank_type)
    EditText etBankType;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    private LoadingDialog loadingDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        ButterKnife.bind(this);

        init();
        setListner();
    }

    private void init() {
        titleView.setTitleText("添加银行卡");
        // Made once here and reused by submit, which shows it before the request and dismisses it
        // in onFinished.
        loadingDialog = new LoadingDialog(this,"");
    }

    private void setListner() {
        etBankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Numbers of six characters or fewer are not looked up. For example, typing a
                // 16-digit number checks the text at each change from the seventh character on.
                // Once a check passes, the bank field is filled; if later edits fail the check,
                // the earlier bank name stays.
                if(s.toString().length() > 6 ){
                    if(GetBank.checkBankCard(s.toString())){
                        etBankType.setText(GetBank.getname(s.toString()));
                    }
                }
            }
        });
    }

    /**
     * 提交
     */
    @OnClick(R.id.btn_submit)
    public void submit(){


        // Checks run in this order and return at the first failure, so only one toast shows.
        // Network comes first, then the four empty-field checks, then phone format and card
        // validity, so empty fields are reported before format errors.
        if(!NetworkUtils.isConnected()){
            ToastUtils.showLongSafe("请检查网络链接");
            return;
        }
        if(TextUtils.isEmpty(etName.getText())){
            ToastUtils.showShortSafe("请输入持卡人姓名");
            return;
        }

        if(TextUtils.isEmpty(etPhone.getText())){
            ToastUtils.showShortSafe("请输入银行预留手机号");
            return;
        }

        if(TextUtils.isEmpty(etBankNum.getText())){
            ToastUtils.showShortSafe("请输入银行卡号");
            return;
        }

        if(TextUtils.isEmpty(etBankType.getText())){
            ToastUtils.showShortSafe("请输入开户行");
            return;
        }

        if(!RegexUtils.isMobileExact(etPhone.getText())){
            ToastUtils.showShortSafe("请输入正确的手机格式");
            return;
        }

        // This is the same GetBank check the watcher uses; the bank name field itself is sent as
        // it stands, whether filled by the watcher or typed.
        if(!GetBank.checkBankCard(etBankNum.getText().toString())){
            ToastUtils.showShortSafe("银行卡格式不正确");
            return;
        }


        // 提交
        RequestParams requestParams = new RequestParams("https://www.mall-server.example/index.php/Api/Index/add_bank");
        // user_id and utype come from SPUtils storage, not from the form.
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("name",etName.getText().toString());
        requestParams.addParameter("phone",etPhone.getText().toString());
        requestParams.addParameter("cart_no",etBankNum.getText().toString());
        requestParams.addParameter("bank_name",etBankType.getText().toString());

        loadingDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // The server's msg is shown in both cases; only status 1 closes the screen. A
                    // reply missing status or msg throws JSONException, which is printed and
                    // leaves the screen open.
                    if(result.getInt("status") == 1){
                        ToastUtils.showShortSafe(result.getString("msg"));
                        finish();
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
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the loading
                // dialog is dismissed on every outcome.
                loadingDialog.dismiss();
            }
        });

    }
}
