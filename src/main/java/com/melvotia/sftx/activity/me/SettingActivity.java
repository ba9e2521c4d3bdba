/*
 * Settings screen. On start it shows the title, reads a cached customer-service phone number and
 * requests a fresh one from the server. It shows the logout button when the user type is "3". One
 * click handler routes five buttons: two password screens, a change-payment-password screen, a
 * popup giving the service number for changing the bound phone, and logout. kfPhone is the state
 * shared between the network callback and that popup.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    /**
     * Created on the first change-phone tap by popChangeBindPhoneView and reused for every later
     * tap.
     */
    private BasePopupWindow popupWindow = null;
    /**
     * Starts empty. init fills it from the "kefuphont" cache, and loadKeFu's success callback
     * replaces it when the server answers.
     */
    private String kfPhone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        titleView.setTitleText("设置");
        // Read before the request, so the popup has a number even when the call has not returned
        // yet or fails.
        kfPhone = SPUtils.share().getString("kefuphont");
        loadKeFu();
        // For any other type the button keeps whatever visibility the layout gives it.
        if(SPUtils.share().getString("utype").equals("3")){
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btn_change_login_pwd, R.id.btn_set_pay_pwd, R.id.btn_chang_pay_pwd, R.id.btn_chang_phone, R.id.btn_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_change_login_pwd:
                toChangeLoginPwdActivity();
                break;
            case R.id.btn_set_pay_pwd:
                toSetPayPwdActivity();
                break;
            case R.id.btn_chang_pay_pwd:
                Tools.toActivity(this,ChangePayPwdActivity.class);
                break;
            case R.id.btn_chang_phone:
                popChangeBindPhoneView();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }
    //安全退出
    private void logout() {
        // Clears the whole named store first, then writes isLogin as false, so that flag has a
        // known value after the wipe. finish() does not end this method, so the login screen is
        // still started afterwards.
        SPUtils spUtils = new SPUtils("sanfentianxia");
        spUtils.clear();
        spUtils.put("isLogin",false);
        finish();
        Tools.toActivity(this,LoginActivity.class);
    }

    private void toChangeLoginPwdActivity() {
        Tools.toActivity(this,ChangeLoginPwdActivity.class);
    }

    private void toSetPayPwdActivity() {
        Tools.toActivity(this,SetPayQsActivity.class);
    }

    private void toChangeBindPhonedActivity() {
        Tools.toActivity(this,ChangeBindPhoneActivity.class);
    }

    /**
     * 弹出更换绑定手机的提示框
     */
    private void popChangeBindPhoneView() {
        // The content, including the phone text, is built only on the first call. A number that
        // loadKeFu delivers after that does not appear in this popup.
        if(popupWindow == null){
            popupWindow = new BasePopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_about_us,null);
            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvContent.setText("更换绑定手机请联系客服\n客服电话\n" + kfPhone);
            popupWindow.setContentView(view);
        }
        // The change-phone button only supplies the window to attach to; the popup is centred with
        // zero offsets.
        popupWindow.showAtLocation(findViewById(R.id.btn_chang_phone), Gravity.CENTER,0,0);
    }

    /**
     * 获取客服电话
     */
    private void loadKeFu() {
        RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/kefu");

        // The callback runs after init has returned. Status 1 updates both the field and the
        // cache, any other status toasts the server's msg, and errors or cancellation change
        // nothing.
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    if (status == 1) {
                        kfPhone = result.getString("result");
                        SPUtils.share().put("kefuphont",kfPhone);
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
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }


}
