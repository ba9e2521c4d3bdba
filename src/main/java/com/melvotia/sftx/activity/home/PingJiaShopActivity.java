/*
 * Lets the user rate a shop after paying. The shop id arrives in the intent, a radio group picks
 * good, middle or bad, and the submit button posts the rating and the text to the review endpoint.
 * The server's msg is toasted on every successful reply, and only status 1 closes the screen.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价商家(付款成功后)
 */
public class PingJiaShopActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.rg_level)
    RadioGroup rgLevel;
    @BindView(R.id.et_content)
    EditText etContent;

    /**
     * The shop being rated, read from the PaySuccessActivity.SHOP_ID extra; it stays null when
     * that extra is absent.
     */
    private String shopid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia_shop);
        ButterKnife.bind(this);
        shopid = getIntent().getStringExtra(PaySuccessActivity.SHOP_ID);
        titleView.setTitleText("评价商家");
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        // Blank or whitespace-only text stops here, before any request is built.
        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
            ToastUtils.showShortSafe("请输入评价内容");
            return;
        }
        // 1 好评 2 中评 3 差评 (与商家评价列表的 lblx 一致)
        int level = 1;
        // Any other checked id keeps level 1, including none checked, where
        // getCheckedRadioButtonId returns -1.
        switch (rgLevel.getCheckedRadioButtonId()) {
            case R.id.rbtn_middle:
                level = 2;
                break;
            case R.id.rbtn_bad:
                level = 3;
                break;
        }
        RequestParams params = new RequestParams("http://www.store-api.example/index.php/Api/User2/review_shop");
        // This is the user_id that LoginActivity.saveLogin stored at login.
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        params.addParameter("shop_id", shopid);
        params.addParameter("level", level);
        params.addParameter("content", etContent.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString yields an empty string when msg is absent, so a toast appears on every
                // reply; any status other than 1 keeps the form open with its text.
                ToastUtils.showShortSafe(result.optString("msg"));
                if (result.optInt("status") == 1) {
                    finish();
                }
            }

            // Network failures and cancellation give no feedback, and the screen stays open with
            // the typed text for another try.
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
