/*
 * Changes the login password from a form with three fields: old password, new password and the new
 * password again. Submitting checks the network and then each field for emptiness, in order, and
 * stops at the first failure with a single toast. If every check passes, it posts all three values
 * with the stored user_id and utype. The server's msg is shown whatever the status, and the screen
 * closes only on status 1.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ChangeLoginPwdActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_login_pwd_old)
    EditText etLoginPwdOld;
    @BindView(R.id.et_login_pwd_new)
    EditText etLoginPwdNew;
    @BindView(R.id.et_login_pwd_new_again)
    EditText etLoginPwdNewAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_pwd);
        ButterKnife.bind(this);
        titleView.setTitleText("修改登录密码");
    }

    @OnClick(R.id.btn_submit)
    public void submit(){
        updateLoginPwd();
    }



    private  void updateLoginPwd(){
        // The network check comes first, so an offline user sees only the connection toast, even
        // when fields are empty.
        if (!NetworkUtils.isConnected()){
            ToastUtils.showShortSafe("请检查网络连接！");
            return;
        }

        if (EmptyUtils.isEmpty(etLoginPwdOld.getText().toString())){
            ToastUtils.showShortSafe("原密码不能为空");
            return;
        }

        if (EmptyUtils.isEmpty(etLoginPwdNew.getText().toString())){
            ToastUtils.showShortSafe("密码不能为空");
            return;
        }

        // When the confirm field is empty, the request is not sent even if the other two fields
        // are filled.
        if (EmptyUtils.isEmpty(etLoginPwdNewAgain.getText().toString())){
            ToastUtils.showShortSafe("请输入新密码");
            return;
        }

        RequestParams requestParams = new RequestParams("https://www.shop-api.example/index.php/Api/User1/password_upd");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype",SPUtils.share().getString("utype"));
        // Field values are read again here rather than reused from the checks, so they are sent
        // exactly as typed.
        requestParams.addParameter("password",etLoginPwdOld.getText().toString() );
        requestParams.addParameter("password_new1",etLoginPwdNew.getText().toString());
        // Both new-password entries go to the server as password_new1 and password_new2; this
        // method does not compare them.
        requestParams.addParameter("password_new2",etLoginPwdNewAgain.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On status 1 the msg toast is shown and the activity finishes. Any other
                    // status shows msg and keeps the form open so the user can try again.
                    if (result.getInt("status") == 1){
                        ToastUtils.showLongSafe(result.getString("msg"));
                        finish();
                    }else {
                        ToastUtils.showLongSafe(result.getString("msg"));
                    }
                }  catch (JSONException e) {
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
