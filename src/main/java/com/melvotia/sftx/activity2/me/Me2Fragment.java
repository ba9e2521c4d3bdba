/*
 * Shows the signed-in user's profile page. On every resume it fills the avatar and name from
 * values held in SPUtils storage. It then sends two GET requests: one builds an about-us text that
 * is kept in a field and in storage, and the other refreshes the nickname from the server. A
 * single click handler sends each button to an activity launch, the about-us popup, a share action
 * or logout. Popups are built on first use and reused. Bindings are made in onCreateView and
 * released in onDestroyView, so the view fields are usable only between those two calls.
 */
package com.melvotia.sftx.activity2.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.me.BankcardsActivity;
import com.melvotia.sftx.activity.me.FansListActivity;
import com.melvotia.sftx.activity.me.MeInfoActivity;
import com.melvotia.sftx.activity.me.MessageActivity;
import com.melvotia.sftx.activity.me.MyLinkCodeActivity;
import com.melvotia.sftx.activity.me.SettingActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.UMShareUtils;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.melvotia.sftx.utils.ZQUMShareListener;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Me2Fragment extends Fragment {

    @BindView(R.id.civ_photo)
    CircleImageView civPhoto;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    
    /**
     * Holds the binding returned in onCreateView; onDestroyView calls unbind on it.
     */
    private Unbinder unbinder = null;
    private BasePopupWindow aboutUsView = null;
    private BasePopupWindow shareView = null;
    /**
     * Stays null until the about request succeeds; until then popViewAboutUs falls back to the
     * copy saved under "aboutus".
     */
    private String aboutUS = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_me2, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    private void init() {
        // An empty or missing stored path shows the default drawable; otherwise the stored path is
        // appended to the site's base address to form the image URL.
        String headPicUrl = SPUtils.share().getString("head_pic");
        if (TextUtils.isEmpty(headPicUrl)) {
            civPhoto.setImageResource(R.drawable.bg_head_pic_man);
        } else {
            XUtilsImageUtils.displayHeadPic(civPhoto, "http://www.mall.example/" + SPUtils.share().getString("head_pic"));
        }

        String nickName = SPUtils.share().getString("nickname");
        tvUserName.setText(nickName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running these in onResume instead of onCreateView re-reads storage and refetches the
        // data every time the fragment resumes.
        init();
        loadData();
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.mall.example/index.php/Api/User3/gywm/");
        x.http().get(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // optString returns an empty string for a missing key, so absent fields leave gaps
                // in the text instead of throwing.
                aboutUS = "关于我们\n产品名称:  ";
                aboutUS += result.optString("zwmc") + "Android版\n";
                aboutUS += "版本号：" + result.optString("bbh");
                aboutUS += "\n所有者：" + result.optString("syz");
                aboutUS += "\n网站：" + result.optString("wz");
                aboutUS += "\n微信搜索公众号“示例商城官方”，关注获取更多惊喜！";
                // Saving the text lets a later popup show it even when the request has not
                // completed in that session.
                SPUtils.share().put("aboutus", aboutUS);
            }
        });

        RequestParams params = new RequestParams("http://www.mall.example/index.php/Api/User1/x_index");
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        params.addParameter("utype", SPUtils.share().getString("utype"));

        x.http().get(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // The response can arrive after onDestroyView; returning when there is no view
                // keeps the code away from unbound view fields.
                if (getView() == null) return;
                try {
                    int status = result.getInt("status");
                    // Status 1 carries a "result" array whose first element holds the nickname,
                    // and any other status shows the server's msg. A missing key or an empty array
                    // throws JSONException, which is only printed, so the name shown stays
                    // unchanged.
                    if (status == 1) {
                        JSONArray jsonArray = result.getJSONArray("result");
                        String nickname = jsonArray.getJSONObject(0).getString("nickname");
                        tvUserName.setText(nickname);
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @OnClick({R.id.btn_setting, R.id.btn_me_info, R.id.btn_bank_card, R.id.btn_message, R.id.btn_about_us, R.id.btn_logout,
            R.id.civ_photo, R.id.rbtn_my_fans, R.id.rbtn_share, R.id.rbtn_link_code, R.id.tv_userName})
    public void onViewClicked(View view) {
        // Both the avatar and the info button open MeInfoActivity; a bound id without a case does
        // nothing.
        switch (view.getId()) {
            case R.id.btn_setting:
                toSettingActivity();
                break;
            case R.id.btn_me_info:
                toMeInfoActivity();
                break;
            case R.id.btn_bank_card:
                toBankCardActivity();
                break;
            case R.id.btn_message:
                toMessageActivity();
                break;
            case R.id.btn_about_us:
                popViewAboutUs();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.civ_photo:
                toMeInfoActivity();
                break;
            case R.id.rbtn_my_fans:
                toMyFansActivity();
                break;
            case R.id.rbtn_share:
                umShare();
                break;
            case R.id.rbtn_link_code:
                toMyLinkCodeActivity();
                break;
        }
    }

    private void umShare() {
        String targetUrl = "http://www.share.example/2/";
        String title = "示例商城";
        String content = "示例商城";
        // The app's launcher icon serves as the share thumbnail.
        UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher);

        UMShareUtils.sharedLink(getActivity(), targetUrl, title, content, image, new ZQUMShareListener());
    }

    private void toBankCardActivity() {
        Tools.toActivity(getActivity(), BankcardsActivity.class);
    }

    private void toMyFansActivity() {
        Tools.toActivity(getContext(), FansListActivity.class);
    }

    private void toMessageActivity() {
        Tools.toActivity(getActivity(), MessageActivity.class);
    }

    private void toMyLinkCodeActivity() {
        Tools.toActivity(getActivity(), MyLinkCodeActivity.class);
    }

    private void toSettingActivity() {
        Tools.toActivity(getActivity(), SettingActivity.class);
    }

    private void toMeInfoActivity() {
        Tools.toActivity(getActivity(), MeInfoActivity.class);
    }

    private void popShareView() {
        // The popup is built on the first call and kept; later calls only show it again.
        if (shareView == null) {
            shareView = new BasePopupWindow(getActivity());

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_share, null);
            Button btnOk = (Button) view.findViewById(R.id.btn_cancel);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareView.dismiss();
                }
            });

            shareView.setContentView(view);
            shareView.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // civPhoto serves only as the anchor that supplies the window; Gravity.BOTTOM with zero
        // offsets puts the full-width popup at the bottom of the window.
        shareView.showAtLocation(civPhoto, Gravity.BOTTOM, 0, 0);
    }

    private void popViewAboutUs() {
        if (aboutUsView == null) {
            aboutUsView = new BasePopupWindow(getActivity());

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_about_us, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            // The text is set only when the popup is first built, so a popup that already exists
            // keeps the text it had then, even after a later fetch.
            tvContent.setText(aboutUS == null ? SPUtils.share().getString("aboutus", "") : aboutUS);
            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aboutUsView.dismiss();
                }
            });

            aboutUsView.setContentView(view);
        }

        aboutUsView.showAtLocation(civPhoto, Gravity.CENTER, 0, 0);
    }

    private void logout() {
        // Clears the store named here and records isLogin as false before leaving the tab screen
        // for the login screen.
        SPUtils spUtils = new SPUtils("sanfentianxia");
        spUtils.clear();
        spUtils.put("isLogin", false);
        // Finishing the host activity removes the tab screen, so the login screen does not sit
        // above it in the back stack.
        getActivity().finish();
        Tools.toActivity(getContext(), LoginActivity.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings; after this the bound view fields are null.
        unbinder.unbind();
    }

}
