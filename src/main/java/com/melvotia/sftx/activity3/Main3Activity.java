/*
 * Shows the signed-in user's home screen. The head picture and nickname come from SPUtils
 * preferences, while two GET requests save the about-us text back into preferences and fill the
 * kyye, zjf and yfjf figures into three TextViews. initData runs from onCreate and again whenever
 * the window regains focus, so the screen is refilled after returning from any activity that
 * onViewClicked opens. The about-us popup shows the text that loadData saved, and the back key
 * asks for confirmation before the activity finishes.
 */
package com.melvotia.sftx.activity3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.home.BalanceActivity;
import com.melvotia.sftx.activity.home.LJFXActivity;
import com.melvotia.sftx.activity.home.LJJLActivity;
import com.melvotia.sftx.activity.me.BankcardsActivity;
import com.melvotia.sftx.activity.me.FansListActivity;
import com.melvotia.sftx.activity.me.MeInfoActivity;
import com.melvotia.sftx.activity.me.MessageActivity;
import com.melvotia.sftx.activity.me.SettingActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.smile.zqdialog.OnOkListener;
import com.smile.zqdialog.ZQAlertView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Main3Activity extends AppCompatActivity {

    @BindView(R.id.civ_photo)
    CircleImageView civPhoto;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_yue)
    TextView tvYue;
    @BindView(R.id.tv_ljjl)
    TextView tvLjjl;
    @BindView(R.id.tv_ljfl)
    TextView tvLjfl;

    /**
     * Built on the first popViewAboutUs call and reused afterwards, so its text is fixed at that
     * moment.
     */
    private BasePopupWindow aboutUsView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        // Binding must come before initData, which writes straight into the bound views.
        ButterKnife.bind(this);
        initData();

    }

    /**
     * Fills the cached profile values at once, then starts the network refresh; an empty head_pic
     * falls back to the bundled default drawable.
     */
    private void initData() {
        String headPicUrl = SPUtils.share().getString("head_pic");
        if (TextUtils.isEmpty(headPicUrl)) {
            civPhoto.setImageResource(R.drawable.bg_head_pic_man);
        } else {
            // The stored head_pic is a relative path, joined to the server base URL before
            // loading.
            XUtilsImageUtils.displayHeadPic(civPhoto, "http://www.app-server.example/" + SPUtils.share().getString("head_pic"));
        }
        String nickName = SPUtils.share().getString("nickname");
        tvNickname.setText(nickName);

        loadData();
    }

    private void loadData() {
        x.http().get(new RequestParams("http://www.app-server.example/index.php/Api/User3/gywm/"), new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // optString gives an empty string for a missing key, so an incomplete response
                // still saves the text with blank slots instead of throwing; popViewAboutUs later
                // shows this saved value.
                SPUtils.share().put("aboutus", "关于我们\n产品名称:  " + result.optString("zwmc") + "Android版\n版本号："
                        + result.optString("bbh") + "\n所有者：" + result.optString("syz") + "\n网站：" + result.optString("wz"));
            }
        });

        // user_id and utype are read from preferences on every call, so each refresh uses the
        // currently stored login.
        final RequestParams meInfoParams = new RequestParams("http://www.app-server.example/index.php/Api/User1/app_index");
        meInfoParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        meInfoParams.addParameter("utype", SPUtils.share().getString("utype"));

        x.http().get(meInfoParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Status 1 means success; any other value shows the server's msg. A missing
                    // key makes getInt or getJSONObject throw, which is caught below and only
                    // logged, leaving the views unchanged.
                    if (result.getInt("status") == 1) {
                        JSONObject bm = result.getJSONObject("result");
                        String kyye = bm.getString("kyye");
                        String zjf = bm.getString("zjf");
                        String yfjf = bm.getString("yfjf");
                        // Each figure replaces its view's text only when non-empty, so an empty
                        // value keeps what was shown before.
                        if (EmptyUtils.isNotEmpty(kyye))
                            tvYue.setText(kyye);
                        if (EmptyUtils.isNotEmpty(zjf))
                            tvLjjl.setText(zjf);
                        if (EmptyUtils.isNotEmpty(yfjf))
                            tvLjfl.setText(yfjf);
                    } else {
                        ToastUtils.showShortSafe("" + result.getString("msg"));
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

    /**
     * btn_me_info and civ_photo share one case, so tapping either opens MeInfoActivity.
     */
    @OnClick({R.id.btn_setting, R.id.btn_me_info, R.id.btn_bank_card, R.id.tv_yue, R.id.btn_fans, R.id.btn_message, R.id.ly_ljjl, R.id.ly_ljfl, R.id.btn_about_us, R.id.civ_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                Tools.toActivity(this, SettingActivity.class);
                break;
            case R.id.btn_me_info:
            case R.id.civ_photo:
                Tools.toActivity(this, MeInfoActivity.class);
                break;
            case R.id.btn_bank_card:
                Tools.toActivity(this, BankcardsActivity.class);
                break;
            case R.id.tv_yue:
                Tools.toActivity(this, BalanceActivity.class);
                break;
            case R.id.ly_ljjl:
                Tools.toActivity(this, LJJLActivity.class);
                break;
            case R.id.ly_ljfl:
                Tools.toActivity(this, LJFXActivity.class);
                break;
            case R.id.btn_fans:
                Tools.toActivity(this, FansListActivity.class);
                break;
            case R.id.btn_message:
                Tools.toActivity(this, MessageActivity.class);
                break;
            case R.id.btn_about_us:
                popViewAboutUs();
                break;
        }
    }

    private void popViewAboutUs() {
        if (aboutUsView == null) {
            aboutUsView = new BasePopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_about_us, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvContent.setText(SPUtils.share().getString("aboutus", ""));
            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the popup; the same object is shown again on the next
                    // tap.
                    aboutUsView.dismiss();
                }
            });
            aboutUsView.setContentView(view);
        }
        // The photo view only provides the window the popup attaches to; the popup itself is
        // centred with no offset.
        aboutUsView.showAtLocation(civPhoto, Gravity.CENTER, 0, 0);
    }

    /**
     * Refreshes each time focus returns, for example after coming back from a launched activity,
     * and does nothing when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the first back event is intercepted; repeats from a held key and all other keys go
        // to the default handling. Returning true blocks the default back action, so the activity
        // closes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            consumed = true;

        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    public void exit() {

        // finish runs only from the OK listener, so the activity stays open unless the user
        // confirms.
        new ZQAlertView(this)
                .setText("是否退出？")
                .setOkListener(new OnOkListener() {
                    @Override
                    public void onOk() {
                        finish();
                    }
                })
                .show();


    }

}
