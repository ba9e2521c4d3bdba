/*
 * Logs a user in as a consumer, merchant or agent and sends each type to its own main and
 * registration screens. Each action reads the radio group once through getUserType, and that
 * UserType picks the utype sent to the server, the register screen and the main screen. Login
 * checks the network, phone and password on the device, posts them, and on status 1 stores the
 * returned profile in SPUtils before switching to the main screen in a fresh task. The loading
 * dialog is shown before the request and dismissed in onFinished.
 */
package com.melvotia.sftx.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity.register.RegisterActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.activity2.register.Register2Activity;
import com.melvotia.sftx.activity3.Main3Activity;
import com.melvotia.sftx.activity3.register.Register3Activity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.utils.EmptyUtils;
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
 * 登录：按所选的用户类型登录，保存登录信息后进入该类型的主界面；也从这里进入该类型的注册界面。
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * 用户类型，id 即接口里的 utype。注册界面从 extra "logintype" 读取。
     */
    public enum UserType {
        MEMBER("1"),   // 消费者
        MERCHANT("2"), // 商家
        AGENT("3");    // 代理商

        /**
         * Sent as the utype request parameter, so these strings must match the server's codes.
         */
        private final String id;

        UserType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    @BindView(R.id.et_phone)
    ClearEditText etPhone;
    @BindView(R.id.et_password)
    ClearEditText etPassword;
    @BindView(R.id.rg_user_type)
    RadioGroup rgUserType;

    /**
     * Created once in onCreate and shown around each login request.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
    }

    @OnClick({R.id.btn_login, R.id.btn_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                loginNow();
                break;
            case R.id.btn_register:
                toRegister();
                break;
        }
    }

    /**
     * An unchecked group, where the id is -1, or any unknown id falls back to MEMBER.
     */
    private UserType getUserType() {
        switch (rgUserType.getCheckedRadioButtonId()) {
            case R.id.rb_merchant:
                return UserType.MERCHANT;
            case R.id.rb_agent:
                return UserType.AGENT;
            default:
                return UserType.MEMBER;
        }
    }

    private void toRegister() {
        UserType userType = getUserType();
        Intent intent = new Intent();
        if (userType == UserType.MERCHANT) {
            intent.setClass(this, Register2Activity.class);
        } else if (userType == UserType.AGENT) {
            intent.setClass(this, Register3Activity.class);
        } else {
            intent.setClass(this, RegisterActivity.class);
        }
        // The enum itself travels as a Serializable extra, so the register screens read it back as
        // a UserType under the key logintype.
        intent.putExtra("logintype", userType);
        startActivity(intent);
    }

    private void loginNow() {
        // The checks run in this order, and each failure stops the login with its own toast: no
        // network, then a phone that doesn't match the mobile pattern, then an empty password.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("网络异常");
            return;
        }
        if (!RegexUtils.isMobileExact(etPhone.getText().toString())) {
            ToastUtils.showShortSafe("请输入正确的手机号码");
            return;
        }
        if (EmptyUtils.isEmpty(etPassword.getText().toString())) {
            ToastUtils.showShortSafe("请输入密码");
            return;
        }
        // Captured before the request, so the reply goes to the main screen for the type chosen at
        // click time, even if the selection changes while waiting.
        final UserType userType = getUserType();
        loadingDialog.show();
        RequestParams params = new RequestParams("https://www.shop.example/index.php/Api/User1/login");
        params.addParameter("phone", etPhone.getText().toString());
        params.addParameter("password", etPassword.getText().toString());
        params.addParameter("utype", userType.getId());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        // The profile is saved before toMain so the next screen can read user_id
                        // and utype from SPUtils; a JSONException thrown here skips the
                        // navigation.
                        saveLogin(result.getJSONObject("result"));
                        ToastUtils.showShortSafe(result.getString("msg"));
                        toMain(userType);
                    } else {
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the user on this screen with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures only show a toast; onFinished still dismisses the
                // dialog.
                ToastUtils.showShortSafe("登录失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs at the end of every outcome, so the dialog closes whether the login
                // succeeded, failed or was cancelled.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * user_id, utype and phone are required, and getString throws if one is missing; because
     * isLogin is written last, such a call doesn't mark the user as logged in. nickname, head_pic
     * and level fall back to empty strings through optString.
     */
    private void saveLogin(JSONObject user) throws JSONException {
        SPUtils spUtils = SPUtils.share();
        spUtils.put("user_id", user.getString("user_id"));
        spUtils.put("utype", user.getString("utype"));
        spUtils.put("phone", user.getString("phone"));
        spUtils.put("nickname", user.optString("nickname"));
        spUtils.put("head_pic", user.optString("head_pic"));
        spUtils.put("level", user.optString("level"));
        // Stored as a boolean that is true only when pay_pwd_set is exactly 1; a missing value
        // reads as 0, so it is stored as false.
        spUtils.put(Constant.IS_SET_PAY_PWD, user.optInt("pay_pwd_set") == 1);
        spUtils.put("isLogin", true);
    }

    private void toMain(UserType userType) {
        Intent intent = new Intent();
        if (userType == UserType.MERCHANT) {
            intent.setClass(this, Main2Activity.class);
        } else if (userType == UserType.AGENT) {
            intent.setClass(this, Main3Activity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        // NEW_TASK with CLEAR_TASK removes this screen and every earlier one from the task, so
        // pressing Back on the main screen doesn't return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
