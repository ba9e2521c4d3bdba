/*
 * Sets the pay password from two entries. It checks only that neither entry is empty and posts
 * both, with user_id and utype, to pay_password without comparing them locally. On status 1 it
 * closes the screen and stores Constant.IS_SET_PAY_PWD as true. The server message is toasted
 * whatever the status.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetPayPwdActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_pay_pwd)
    EditText etPayPwd;
    @BindView(R.id.et_pay_pwd_again)
    EditText etPayPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        ButterKnife.bind(this);

        titleView.setTitleText("设置支付密码");
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        setPayPwd();
    }

    /**
     * The first empty field is reported and nothing is sent.
     */
    private void setPayPwd() {
        if (TextUtils.isEmpty(etPayPwd.getText())) {
            ToastUtils.showShortSafe("请输入密码");
        } else if (TextUtils.isEmpty(etPayPwdAgain.getText())) {
            ToastUtils.showShortSafe("请再次输入密码");
        } else {
            RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/pay_password");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("utype", SPUtils.share().getString("utype"));
            requestParams.addParameter("pay_password1", etPayPwd.getText().toString());
            requestParams.addParameter("pay_password2", etPayPwdAgain.getText().toString());

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("status") == 1) {
                            // finish only schedules the close, so the flag write and toast below
                            // still run.
                            SetPayPwdActivity.this.finish();
                            SPUtils.share().put(Constant.IS_SET_PAY_PWD, true);
                        }
                        ToastUtils.showShortSafe(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors and cancellation show nothing, and the screen stays open.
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
}
