/*
 * Registers a new account from a phone number, an SMS code, an address chosen in a city picker and
 * a password entered twice. The get-code button starts a 120-second countdown that locks the
 * button and requests a code for the phone number. The agreement toggle enables or disables the
 * register button. rigisterNow checks each field in turn, then posts them together with the user
 * type taken from the "logintype" extra. A status of 1 closes the screen, and the countdown is
 * cancelled when the activity is destroyed.
 */
package com.melvotia.sftx.activity.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.Utils;
import com.lljjcoder.citypickerview.widget.CityPicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends AppCompatActivity {


    @BindView(R.id.et_phone)
    ClearEditText etPhone;
    @BindView(R.id.btn_get_auth_code)
    Button btnGetAuthCode;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_province)
    Button btnProvince;
    @BindView(R.id.btn_city)
    Button btnCity;
    @BindView(R.id.btn_county)
    Button btnCounty;
    @BindView(R.id.btn_accepet)
    Button btnAccepet;
    @BindView(R.id.et_password)
    ClearEditText etPassword;
    @BindView(R.id.et_password_again)
    ClearEditText etPasswordAgain;
    @BindView(R.id.btn_rigister)
    Button btnRigister;
    @BindView(R.id.et_tuijianren_code)
    ClearEditText etTuijianrenCode;
    @BindView(R.id.et_auth_code)
    ClearEditText etAuthCode;
    private CityPicker cityPicker;
    private TimeCount timeCount;
    private String phoneCode = "";
    /**
     * province, city and district are filled only by the picker's selection; while any of them is
     * still empty, registration is refused.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Read from the "logintype" extra; rigisterNow calls getId on it, so the launching intent has
     * to supply it.
     */
    private LoginActivity.UserType currentUserType = null;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        currentUserType = (LoginActivity.UserType) getIntent().getSerializableExtra("logintype");
        Utils.init(this);
        // 120000 ms in total with a tick every 1000 ms, so the button shows the seconds left,
        // counting down from about 120.
        timeCount = new TimeCount(120000, 1000);
        // Starts accepted; acceptProtocol is not called here, so the register button keeps its
        // layout styling until the first toggle.
        btnAccepet.setSelected(true);
        loadingDialog = new LoadingDialog(this);
    }


    @OnClick({R.id.btn_get_auth_code, R.id.btn_cancel, R.id.btn_province, R.id.btn_city, R.id.btn_county, R.id.btn_accepet, R.id.btn_xieyi, R.id.btn_rigister})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_auth_code:
                getAuthCode();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_province:
            // All three address buttons open the same picker, which fills all three fields at
            // once.
            case R.id.btn_city:
            case R.id.btn_county:
               popProvince();
                break;
            case R.id.btn_accepet:
                // Flips the toggle first and then applies the new state to the register button.
                btnAccepet.setSelected(!btnAccepet.isSelected());
                acceptProtocol(btnAccepet.isSelected());
                break;
            case R.id.btn_xieyi:
                Tools.toActivity(this,XieyiActivity.class);
                break;
            case R.id.btn_rigister:
                rigisterNow();
                break;
        }
    }

    private void acceptProtocol(boolean isSelected) {
        if(isSelected){
            btnRigister.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        }else{
            btnRigister.setBackgroundColor(Color.GRAY);
        }
        // While the agreement is unaccepted, the register button stops taking clicks, on top of
        // being greyed out.
        btnRigister.setClickable(isSelected);
    }

    /**
     * Each check shows a toast and returns at the first failure, so no request is sent until every
     * field passes. The code must be exactly 4 characters, and the password at least 6 characters
     * and equal to the confirmation.
     */
    private void rigisterNow() {
        if(!NetworkUtils.isConnected()){
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        if(!RegexUtils.isMobileExact(etPhone.getText().toString())){
            ToastUtils.showShortSafe("请输入正确的手机号码");
            return;
        }

        if (etAuthCode.getText().toString().length() != 4) {
            ToastUtils.showShortSafe("请检查验证码");
            return;
        }
        if(EmptyUtils.isEmpty(province) || EmptyUtils.isEmpty(city) || EmptyUtils.isEmpty(district)){
            ToastUtils.showShortSafe("请填写地址");
            return;
        }
        if(EmptyUtils.isEmpty(etPassword)){
            ToastUtils.showShortSafe("请输入密码");
            return;
        }
        if(etPassword.getText().length() < 6){
            ToastUtils.showShortSafe("密码长度不能小于6位");
            return;
        }
        if(EmptyUtils.isEmpty(etPasswordAgain)){
            ToastUtils.showShortSafe("请确认密码");
            return;
        }
        if(!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())){
            ToastUtils.showShortSafe("两次输入的密码不一致");
            return;
        }
        // Dismissed in onFinished, which runs after success, error or cancellation alike.
        loadingDialog.show();
        RequestParams params = new RequestParams("https://api.shop.example/index.php/Api/User1/reg");
        // The phone is sent as a number; isMobileExact has already accepted it, so it parses.
        params.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
        params.addParameter("password1", etPassword.getText().toString());
        params.addParameter("password2", etPasswordAgain.getText().toString());
        params.addParameter("code", Long.parseLong(etAuthCode.getText().toString()));
        params.addParameter("province",province);
        params.addParameter("city",city);
        params.addParameter("district",district);
        params.addParameter("utype",currentUserType.getId());
        // The tuijian field is included only when the user typed something into it.
        if(EmptyUtils.isNotEmpty(etTuijianrenCode.getText().toString())){
            params.addParameter("tuijian",etTuijianrenCode.getText().toString());
        }

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Status 1 closes the screen and returns to whatever launched it; any other
                    // status shows the server's msg.
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtils.showLongSafe("注册成功");
                        RegisterActivity.this.finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.showLongSafe(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showLongSafe("注册失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Starts the countdown before the request goes out, so the button stays locked for the full
     * 120 s even if the request fails. This endpoint signals success with the string "1" in
     * "code", unlike the integer "status" used for registration, and its "data" value is stored in
     * phoneCode.
     */
    private void getAuthCode() {
        if(!NetworkUtils.isConnected()){
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        if(!RegexUtils.isMobileExact(etPhone.getText().toString())){
            ToastUtils.showShortSafe("请输入正确的手机号码");
            return;
        }
        timeCount.start();
        RequestParams params = new RequestParams("https://api.shop.example/index.php/Api/User1/get_phone_code");
        params.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("code").equals("1")) {
                        phoneCode = jsonObject.getString("data");
                    } else {
                        ToastUtils.showShortSafe(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void popProvince() {
        // Opens with a preset province and city already selected. Only the province wheel wraps
        // around, and seven rows are visible.
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(20)
                .title("地址选择")
                .backgroundPop(0xa0000000)
                .titleBackgroundColor("#eeeeee")
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .confirTextColor("#000000")
                .cancelTextColor("#000000")
                .province("山东省")
                .city("济宁市")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        cityPicker.show();
        //监听方法，获取选择结果
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省份
                province = citySelected[0];
                //城市
                city = citySelected[1];
                //地区
                district = citySelected[2];
                //邮编
                String code = citySelected[3];

                btnProvince.setText(province);
                btnCity.setText(city);
                btnCounty.setText(district);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update a button that belongs to a destroyed
        // screen.
        timeCount.cancel();
    }

    /**
     * Drives btnGetAuthCode for the lock period. Every tick keeps it unclickable and grey and
     * shows whole seconds, for example 45300 ms becomes "45秒". onFinish restores a white,
     * clickable button labelled for a retry.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { //计时完毕时触发
            btnGetAuthCode.setText("重新获取");
            btnGetAuthCode.setBackgroundColor(Color.WHITE);
            btnGetAuthCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            btnGetAuthCode.setClickable(false);
            btnGetAuthCode.setText(millisUntilFinished / 1000 + "秒");
            btnGetAuthCode.setBackgroundColor(Color.GRAY);
        }

    }
}
