/*
 * Resets the pay password with an SMS code sent to the phone number stored in SPUtils. The
 * get-code button starts a 120-second TimeCount and requests a code; TimeCount changes that same
 * button to show the countdown and then enables it again. Submit checks the typed code and both
 * password fields, then posts phone, utype, both passwords and the code. The screen closes when
 * the server returns status 1.
 */
package com.melvotia.sftx.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePayPwdActivity extends AppCompatActivity {


    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_ver_code)
    EditText etVerCode;
    @BindView(R.id.btn_get_auth_code)
    Button btnGetAuthCode;
    @BindView(R.id.et_pay_pwd)
    EditText etPayPwd;
    @BindView(R.id.et_pay_pwd_again)
    EditText etPayPwdAgain;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * 计时器
     */
    private TimeCount timeCount;
    /**
     * 短信验证码
     */
    private String phoneCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_pwd);
        ButterKnife.bind(this);
        titleView.setTitleText("修改支付密码");
        // 120000 ms total with 1000 ms ticks: each tick shows whole seconds left, so 45500 ms left
        // shows "45秒".
        timeCount = new TimeCount(120000, 1000);
    }


    @OnClick({ R.id.btn_submit, R.id.btn_get_auth_code})
    public void onViewClicked(View view) {
        // One handler serves both buttons and picks the action by view id.
        switch (view.getId()) {
            case R.id.btn_submit:
                findPayPwd();
                break;
            case R.id.btn_get_auth_code:
                getAuthCode();
                break;
        }
    }

    private void findPayPwd() {
        // Parameters are built before validation; if a check fails below, they are simply thrown
        // away.
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User1/find_password");
        requestParams.addParameter("phone", SPUtils.share().getString("phone"));
        requestParams.addParameter("utype",SPUtils.share().getString("utype"));
        // The code must be exactly 4 characters; "123" and "12345" are both rejected.
        if (etVerCode.getText().toString().length() != 4){
            ToastUtils.showShortSafe("请检查验证码");
            return;
        }

        if (EmptyUtils.isEmpty(etPayPwd)){
            ToastUtils.showShortSafe("请输入密码");
            return;
        }

        // Length counts characters, so "12345" fails while "123456" passes.
        if (etPayPwd.getText().length() < 6){
            ToastUtils.showShortSafe("密码长度不能小于6位");
            return;
        }

        if (EmptyUtils.isEmpty(etPayPwdAgain)){
           ToastUtils.showShortSafe("请确认密码");
            return;
        }
        // The two entries are compared as exact strings, so a trailing space in one makes them
        // differ.
        if (!etPayPwd.getText().toString().equals(etPayPwdAgain.getText().toString())){
            ToastUtils.showShortSafe("两次输入的密码不一致");
            return;
        }
        requestParams.addParameter("pay_password1", etPayPwd.getText().toString());
        requestParams.addParameter("pay_password2", etPayPwdAgain.getText().toString());
        requestParams.addParameter("code", etVerCode.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On status 1 the activity finishes; the server's msg is shown on both success
                    // and failure.
                    if (result.getInt("status") == 1){
                        finish();
                    }
                    ToastUtils.showLongSafe(result.getString("msg"));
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






    private void getAuthCode() {
        if (!NetworkUtils.isConnected()){
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        // The countdown starts before the request is sent, so the button stays locked for the full
        // 120 s even if the request fails.
        timeCount.start();
        String phone =  SPUtils.share().getString("phone");
        //获取手机验证码
        RequestParams getPhoneCodeParams = new RequestParams("http://www.shop-api.example/index.php/Api/User1/get_phone_code");
        // The stored phone is sent as a number. A value that is not all digits makes
        // Long.parseLong throw NumberFormatException after the countdown has already started.
        getPhoneCodeParams.addParameter("phone", Long.parseLong(phone));
        x.http().post(getPhoneCodeParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // This endpoint signals success with the string "1" under "code", not with an
                    // integer "status" like the other requests.
                    if (result.getString("code").equals("1")) {
                        phoneCode = result.getString("data");
                    } else {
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


    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button is enabled again with a white background so a
            // new code can be requested.
            btnGetAuthCode.setText("重新获取");
            btnGetAuthCode.setBackgroundColor(Color.WHITE);
            btnGetAuthCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling the button on every tick keeps it locked for the whole countdown.
            btnGetAuthCode.setClickable(false);
            btnGetAuthCode.setText(millisUntilFinished / 1000 + "秒");
            btnGetAuthCode.setBackgroundColor(Color.GRAY);
        }
    }
}
