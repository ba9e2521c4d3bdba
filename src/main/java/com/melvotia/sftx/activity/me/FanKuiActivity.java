/*
 * Sends user feedback. Submit requires both the content field and the contact phone field to be
 * filled, then posts them with the stored user_id and utype. The server's msg is always shown, and
 * the form closes only when the reply has status 1.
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
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FanKuiActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_phone)
    EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_kui);
        ButterKnife.bind(this);
        titleView.setTitleText("意见反馈");
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // TextUtils.isEmpty is true only for null or zero-length text, so a field holding just
        // spaces counts as filled.
        if (TextUtils.isEmpty(etContent.getText()) || TextUtils.isEmpty(etPhone.getText())){
            ToastUtils.showShortSafe("请填写完整信息");
            return;
        }
        fankui();
    }

    private void fankui() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User2/addfk");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype",SPUtils.share().getString("utype"));
        // Content and phone are sent exactly as typed, with no trimming and no check on the phone
        // format.
        requestParams.addParameter("content",etContent.getText().toString());
        requestParams.addParameter("phone",etPhone.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On status 1 the activity finishes. Any other status keeps the form open, and
                    // msg is shown either way.
                    if (result.getInt("status") == 1){
                        finish();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });

    }
}
