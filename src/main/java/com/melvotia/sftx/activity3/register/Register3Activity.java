/*
 * Collects a new account's details and posts them for registration. It gathers a phone number, an
 * SMS code with a two-minute resend lockout, a province, city and district picked through three
 * chained wheel pickers, a password typed twice and an optional referral code. Picking a higher
 * address level clears the lower ones, so the three fields stay consistent with one another and
 * with the button labels. A protocol toggle enables or disables the register button, and
 * rigisterNow validates the form in a fixed order, shows a loading dialog while posting, and
 * closes the activity once the server reports success.
 */
package com.melvotia.sftx.activity3.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnSingleWheelListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.register.XieyiActivity;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.utils.AddressUtils;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.Utils;
import com.lljjcoder.citypickerview.widget.CityPicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Register3Activity
        extends AppCompatActivity {

    @BindView(R.id.et_phone)
    ClearEditText etPhone;
    @BindView(R.id.btn_get_auth_code)
    Button btnGetAuthCode;
    @BindView(R.id.et_auth_code)
    ClearEditText etAuthCode;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_province)
    Button btnProvince;
    @BindView(R.id.btn_city)
    Button btnCity;
    @BindView(R.id.btn_county)
    Button btnCounty;
    @BindView(R.id.et_password)
    ClearEditText etPassword;
    @BindView(R.id.et_password_again)
    ClearEditText etPasswordAgain;
    @BindView(R.id.et_tuijianren_code)
    ClearEditText etTuijianrenCode;
    @BindView(R.id.btn_accepet)
    Button btnAccepet;

    @BindView(R.id.btn_rigister)
    Button btnRigister;

    /**
     * Created in init, started by getAuthCode, and drives the get-code button state.
     */
    private TimeCount timeCount; //短信倒计时

    /**
     * Filled from the data field of a successful code request.
     */
    private String phoneCode="";
    /**
     * An empty string means the level is not chosen yet.
     */
    private String province="";
    private String city="";
    private String district="";
    /**
     * Read from the logintype extra in init; its id is sent as utype when registering.
     */
    private LoginActivity.UserType currentUserType = null;


    /**
     * Shown just before the register request and dismissed in its onFinished callback.
     */
    private LoadingDialog loadingDialog;

    private CityPicker cityPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // The starting intent is expected to carry a LoginActivity.UserType under logintype.
        currentUserType = (LoginActivity.UserType) getIntent().getSerializableExtra("logintype");

        Utils.init(this);
        // 120 * 1000 = 120000 ms in total with a tick every 1000 ms, so the button counts down in
        // whole seconds for two minutes.
        timeCount = new TimeCount(120 * 1000, 1000);

        // Starts in the accepted state; acceptProtocol is not called here, so the register button
        // keeps its layout look and stays clickable until the first toggle.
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
                popProvince();
                break;
            case R.id.btn_city:
                popCity();
                break;
            case R.id.btn_county:
                popDesc();
                break;
            case R.id.btn_accepet:
                // Flips the selection first and then passes the new state on: selected gives a
                // white, clickable register button, unselected a gray one that ignores taps.
                btnAccepet.setSelected(!btnAccepet.isSelected());
                acceptProtocol(btnAccepet.isSelected());
                break;
            case R.id.btn_xieyi:
                Tools.toActivity(this, XieyiActivity.class);
                break;
            case R.id.btn_rigister:
                rigisterNow();
                break;
        }
    }

    /**
     * Builds a new picker over every province on each call, starting at the first entry with
     * looping on.
     */
    private void popProvince() {
        AddressUtils addressUtils = new AddressUtils(this);
        ArrayList<String> provinces = addressUtils.getProvinces();
        SinglePicker<String> picker = new SinglePicker<>(this, provinces);
        picker.setCanLoop(true);//不禁用循环
        picker.setLineVisible(true);
        picker.setShadowVisible(true);
        picker.setTextSize(18);
        picker.setSelectedIndex(0);
        picker.setWheelModeEnable(true);
        picker.setWeightWidth(1);
        picker.setSelectedTextColor(0xff279baa);//选中项字体颜色
        picker.setUnSelectedTextColor(0xff999999);//未选中项字体颜色
        picker.setOnSingleWheelListener(new OnSingleWheelListener() {
            @Override
            public void onWheeled(int index, String item) {
            }
        });
        // Picking a province clears city and district on screen and in the fields, so an old city
        // is never sent with a new province.
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                btnProvince.setText(item);
                btnCity.setText("请选择");
                btnCounty.setText("请选择");
                province = item;
                city = "";
                district = "";
            }
        });
        picker.show();
    }

    /**
     * Does nothing until a province is picked, because the city list depends on it.
     */
    private void popCity() {
        if (!TextUtils.isEmpty(province)) {
            AddressUtils addressUtils = new AddressUtils(this);
            ArrayList<String> cities = addressUtils.getCities(province);
            SinglePicker<String> picker = new SinglePicker<>(this, cities);
            picker.setCanLoop(true);//不禁用循环
            picker.setLineVisible(true);
            picker.setShadowVisible(true);
            picker.setTextSize(18);
            picker.setSelectedIndex(0);
            picker.setWheelModeEnable(true);
            picker.setWeightWidth(1);
            picker.setSelectedTextColor(0xff279baa);//选中项字体颜色
            picker.setUnSelectedTextColor(0xff999999);//未选中项字体颜色
            picker.setOnSingleWheelListener(new OnSingleWheelListener() {
                @Override
                public void onWheeled(int index, String item) {
                }
            });
            // Choosing a city resets only the district; the province stays as it was.
            picker.setOnItemPickListener(new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    btnProvince.setText(province);
                    btnCity.setText(item);
                    btnCounty.setText("请选择");
                    city = item;
                    district = "";
                }
            });
            picker.show();
        }
    }

    /**
     * Needs both province and city; otherwise the tap is ignored.
     */
    private void popDesc() {
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            AddressUtils addressUtils = new AddressUtils(this);
            ArrayList<String> districts = addressUtils.getDistricts(province, city);
            SinglePicker<String> picker = new SinglePicker<>(this, districts);
            picker.setCanLoop(true);//不禁用循环
            picker.setLineVisible(true);
            picker.setShadowVisible(true);
            picker.setTextSize(18);
            picker.setSelectedIndex(0);
            picker.setWheelModeEnable(true);
            picker.setWeightWidth(1);
            picker.setSelectedTextColor(0xff279baa);//选中项字体颜色
            picker.setUnSelectedTextColor(0xff999999);//未选中项字体颜色
            picker.setOnSingleWheelListener(new OnSingleWheelListener() {
                @Override
                public void onWheeled(int index, String item) {
                }
            });
            picker.setOnItemPickListener(new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    btnProvince.setText(province);
                    btnCity.setText(city);
                    btnCounty.setText(item);
                    district = item;
                }
            });
            picker.show();
        }
    }

    private void acceptProtocol(boolean isAccept) {
        if (isAccept)
            btnRigister.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        else
            btnRigister.setBackgroundColor(Color.GRAY);

        btnRigister.setClickable(isAccept);
    }

    /**
     * Each check stops at the first failure with a toast, in this order: network, phone format,
     * code length, province, password present and long enough, confirmation present and matching.
     * Only a form that passes every check reaches the request.
     */
    private void rigisterNow() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        if (!RegexUtils.isMobileExact(etPhone.getText().toString())) {
            ToastUtils.showShortSafe("请输入正确的手机号码");
            return;
        }
        // The code must be exactly 4 characters: '123' or '12345' is rejected.
        if (etAuthCode.getText().toString().length() != 4) {
            ToastUtils.showShortSafe("请检查验证码");
            return;
        }
        // Only the province is required; city and district may still be empty strings and are sent
        // that way.
        if (EmptyUtils.isEmpty(province)) {
            ToastUtils.showShortSafe("请填写地址");
            return;
        }
        if (EmptyUtils.isEmpty(etPassword.getText().toString())) {
            ToastUtils.showShortSafe("请输入密码");
            return;
        }
        // A 5-character password such as 'abcde' is rejected; 6 or more passes.
        if (etPassword.getText().length() < 6) {
            ToastUtils.showShortSafe("密码长度不能小于6位");
            return;
        }
        if (EmptyUtils.isEmpty(etPasswordAgain.getText().toString())) {
            ToastUtils.showShortSafe("请确认密码");
            return;
        }
        if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
            ToastUtils.showShortSafe("两次输入的密码不一致");
            return;
        }

        loadingDialog.show();
        final RequestParams registerParams = new RequestParams("https://www.app-server.example/index.php/Api/User1/reg");
        // The phone is sent as a number; isMobileExact has already accepted its format.
        registerParams.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
        registerParams.addParameter("password1", etPassword.getText().toString());
        registerParams.addParameter("password2", etPasswordAgain.getText().toString());
        // The code is parsed to a long, so leading zeros are dropped: '0123' is sent as 123.
        registerParams.addParameter("code", Long.parseLong(etAuthCode.getText().toString()));
        registerParams.addParameter("province", province);
        registerParams.addParameter("city", city);
        registerParams.addParameter("district", district);
        registerParams.addParameter("utype", currentUserType.getId());
        // The referral code is added only when filled in; otherwise no tuijian parameter is sent.
        if (EmptyUtils.isNotEmpty(etTuijianrenCode.getText().toString()))
            registerParams.addParameter("tuijian", etTuijianrenCode.getText().toString());

        x.http().post(registerParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Status 1 means the account was created and the form closes; otherwise the
                    // server's msg is shown and the form stays open. A malformed response is only
                    // logged.
                    if (result.getInt("status")==1) {
                        ToastUtils.showLongSafe("注册成功");
                        finish();
                    } else {
                        String msg = result.getString("msg");
                        ToastUtils.showLongSafe(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show a generic failure toast and keep the form open.
                ToastUtils.showLongSafe("注册失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the loading dialog
                // shown before the post is always closed.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks the network and phone the same way rigisterNow does before asking the server to send
     * a code.
     */
    private void getAuthCode() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        if (!RegexUtils.isMobileExact(etPhone.getText().toString())) {
            ToastUtils.showShortSafe("请输入正确的手机号码");
            return;
        }
        // The countdown starts before the request is sent, so the button stays locked for the full
        // period even if the request fails.
        timeCount.start();
        final RequestParams getPhoneCodeParams = new RequestParams("https://www.app-server.example/index.php/Api/User1/get_phone_code");
        getPhoneCodeParams.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
        x.http().post(getPhoneCodeParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Success here is signalled by the code field read as the text "1", unlike the
                    // numeric status check used for registration; on success the returned data is
                    // kept in phoneCode.
                    if (result.getString("code").equals("1")) {
                        phoneCode = result.getString("data");
                    } else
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

    /**
     * Drives the get-code button: locked and gray while counting, then re-enabled and white when
     * time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnGetAuthCode.setText("重新获取");
            btnGetAuthCode.setBackgroundColor(Color.WHITE);
            btnGetAuthCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickability is reset on every tick, so the button stays locked through the whole
            // countdown. Seconds come from integer division, so 119999 ms left shows as 119.
            btnGetAuthCode.setClickable(false);
            btnGetAuthCode.setText(millisUntilFinished / 1000 + "秒");
            btnGetAuthCode.setBackgroundColor(Color.GRAY);
        }
    }

}
