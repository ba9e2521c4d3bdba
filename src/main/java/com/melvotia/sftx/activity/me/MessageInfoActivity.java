/*
 * Loads one message by its article id and fills the title, time and content views. The id arrives
 * as a String extra under ARTICLE_ID and is posted to the message_info endpoint, and a status-1
 * reply is written straight into the three TextViews.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息详情，文章id放在 arrtical_id
 */
public class MessageInfoActivity extends AppCompatActivity {
    /**
     * The extra key that MessageActivity writes the id under; both sides must use this constant so
     * the spelling matches.
     */
    public static final String ARTICLE_ID = "arrtical_id";

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        ButterKnife.bind(this);
        titleView.setTitleText("消息详情");
        // The extra is read as a String, so articleId is null when the extra is absent.
        loadData(getIntent().getStringExtra(ARTICLE_ID));
    }

    private void loadData(String articleId) {
        RequestParams requestParams = new RequestParams("http://www.shop-app.example/index.php/Api/User2/message_info");
        requestParams.addParameter("article_id", articleId);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        JSONObject data = result.getJSONObject("result");
                        // The fields are set one at a time, so if a later key is missing, the
                        // earlier views keep their new text and the JSONException is only logged.
                        tvTitle.setText(data.getString("title"));
                        // add_time is shown exactly as the server sends it, with no formatting.
                        tvTime.setText(data.getString("add_time"));
                        tvContent.setText(data.getString("content"));
                    } else {
                        // A failure status shows the server's message and leaves the views
                        // unchanged.
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failure and cancellation leave the views untouched and show no message.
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
