/*
 * The "me" tab: shows the logged-in user's avatar, nickname and level name, and sends each profile
 * button to a screen, popup or dialog. On every resume it redraws the avatar from stored
 * preferences and sends two requests: one builds the about-us text and keeps it in a field and in
 * preferences, the other fetches nickname and level name. The share and about-us popups and the
 * sign-in and customer-service dialogs are built on first use and kept in fields for reuse. The
 * two dialogs appear only after their request succeeds and fills their views. Bound view fields
 * are valid between onCreateView and onDestroyView, where they are unbound.
 */
package com.melvotia.sftx.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.smile.zqdialog.ZQShowView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFragment extends Fragment {

    @BindView(R.id.civ_photo)
    CircleImageView civPhoto;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    @BindView(R.id.tv_vip_type)
    TextView tvVipType;

    /**
     * Not bound by ButterKnife; assigned when the customer-service dialog is first built and
     * written by the kefuPhone callback.
     */
    TextView tvKefu;
    /**
     * Sign-in dialog views, null until setDialogSign first builds the dialog; the qdye callback
     * writes into them.
     */
    TextView tvQdcs;
    TextView tvJifen;
    Button btnQD;
    /**
     * Number from the last successful customer-service request; the call button does nothing while
     * it is null or empty.
     */
    private String kefuPhone=null;
    private Unbinder unbinder = null;
    private BasePopupWindow aboutUsView = null;
    private BasePopupWindow shareView = null;
    private Dialog signDialog=null;
    private Dialog kefuDialog=null;
    /**
     * About-us text from this fragment instance; while null, the popups fall back to the copy
     * stored under "aboutus".
     */
    private String aboutUS = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ContentView = inflater.inflate(R.layout.fragment_me, container, false);
        // Kept so onDestroyView can release the bindings made here.
        unbinder = ButterKnife.bind(this, ContentView);

        return ContentView;
    }

    /**
     * An empty stored avatar path shows the default drawable; otherwise the path is appended to
     * the site base URL.
     */
    private void init() {
        String headPicUrl = SPUtils.share().getString("head_pic");
        if (TextUtils.isEmpty(headPicUrl))
            civPhoto.setImageResource(R.drawable.bg_head_pic_man);
        else
            XUtilsImageUtils.displayHeadPic(civPhoto, "http://www.mall.example/" + SPUtils.share().getString("head_pic"));

    }

    /**
     * Runs init and both requests on each resume, so coming back from any launched screen
     * refreshes avatar, name and level.
     */
    public void onResume() {
        super.onResume();
        init();
        loadData();
    }

    private void loadData() {

        RequestParams requestParams = new RequestParams("http://www.mall.example/index.php/Api/User3/gywm/");
        // This request overrides onSuccess itself and leaves handleSuccess empty, unlike the later
        // requests, which do their work in handleSuccess.
        x.http().get(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString returns "" for a missing key, so absent fields leave blanks in the
                // text instead of failing.
                aboutUS = "关于我们\n产品名称:  " + result.optString("zwmc") + "Android版\n";
                aboutUS += "版本号：" + result.optString("bbh");
                aboutUS += "\n所有者：" + result.optString("syz");
                aboutUS += "\n网站：" + result.optString("wz");
                aboutUS += "\n微信搜索公众号“示例账号”，关注获取更多惊喜！";
                // Persisting the text lets the about-us popup show content on a later launch
                // before this request returns.
                SPUtils.share().put("aboutus",aboutUS);
            }

            @Override
            public void handleSuccess(JSONObject result) {

            }
        });

        RequestParams params = new RequestParams("http://www.mall.example/index.php/Api/User1/x_index");
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        params.addParameter("utype", SPUtils.share().getString("utype"));
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply can arrive after the view is destroyed and the bound TextViews
                // released; returning here keeps it from touching them.
                if (getView() == null) return;
                try {
                    int status = result.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = result.getJSONArray("result");
                        // Only the first element is used; an empty array, or any of the four keys
                        // missing, throws JSONException, which skips both setText calls.
                        JSONObject bm = jsonArray.getJSONObject(0);
                        String headPic = bm.getString("head_pic");
                        String nickname = bm.getString("nickname");
                        String level = bm.getString("level");
                        String level_name = bm.getString("level_name");
                        tvUserName.setText(nickname);
                        tvVipType.setText(level_name);
                    } else {
                        // A non-1 status shows the server's msg as a toast.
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
     * Single handler for every listed id. btn_me_info and civ_photo both open the profile screen;
     * btn_order and rbtn_order both open OrderActivity by different calls.
     */
    @OnClick({R.id.btn_setting, R.id.btn_order, R.id.btn_me_info, R.id.btn_deal_info, R.id.btn_bank_card, R.id.btn_message, R.id.btn_about_us, R.id.btn_kefu,
            R.id.btn_logout, R.id.rbtn_link_code, R.id.btn_collect, R.id.btn_address, R.id.btn_jainyi, R.id.rbtn_my_fans, R.id.rbtn_order, R.id.rbtn_share, R.id.tv_userName,
            R.id.civ_photo, R.id.rbtn_sign})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_order:
                toOrderActivity();
                break;
            case R.id.btn_setting:
                toSettingActivity();
                break;
            case R.id.btn_me_info:
                toMeInfoActivity();
                break;
            case R.id.civ_photo:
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
            case R.id.rbtn_my_fans:
                toMyFansActivity();
                break;
            case R.id.rbtn_share:
                popShareView();
                break;
            case R.id.rbtn_order:
                Tools.toActivity(getActivity(),OrderActivity.class);
                break;
            case R.id.rbtn_link_code:
                toMyLinkCodeActivity();
                break;
            case R.id.rbtn_sign:
                setDialogSign();
                break;
            case R.id.btn_deal_info:
                toDealInfoActivity();
                break;
            case R.id.btn_collect:
                toCollectActivity();
                break;
            case R.id.btn_address:
                toAddressActivity();
                break;
            case R.id.btn_jainyi:
                Tools.toActivity(getActivity(),FanKuiActivity.class);
                break;
            case R.id.btn_kefu:
                setKefuDialog();
                break;
        }
    }

    //qiandao
    private void setDialogSign() {
        // Built once; later taps reuse the dialog and its views and only query again.
        if(signDialog==null){

            signDialog= new Dialog(getActivity(), R.style.dialog_theme);
            signDialog.setCanceledOnTouchOutside(true);
            // Inflated with no parent because it becomes the dialog's whole content.
            RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_qiandao, null);
            tvQdcs=(TextView)contentView.findViewById(R.id.tv_qdcs);
            tvJifen=(TextView)contentView.findViewById(R.id.tv_jifen);
            btnQD=(Button)contentView.findViewById(R.id.btn_sign_today);
            contentView.findViewById(R.id.btn_sign_today).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mrqd();
                }
            });


            signDialog.setContentView(contentView);
            Window dialogWindow = signDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            // The dialog window spans the full screen width.
            lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度

            // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so the content
            // reports its natural height, which becomes the window height.
            contentView.measure(0, 0);
            lp.height = contentView.getMeasuredHeight();

            lp.alpha = 9f; // 透明度
            dialogWindow.setAttributes(lp);
        }
        // Called on every tap, including the first; the dialog is shown only from the reply
        // callback, after its views hold data.
        qdye();
    }
    private void qdye() {
        RequestParams requestParams = new RequestParams("http://www.mall.example/index.php/Api/User2/qdym");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // sfqd of 1 means already signed in today; optInt returns 0 for a missing key, so
                // a missing sfqd shows the not-yet-signed label.
                int sfqd = result.optInt("sfqd");
                int qdjf = result.optInt("qdjf");
                String qdcs = result.optString("qdcs");
                if(sfqd==1){
                    btnQD.setText("已签到");
                }else{
                    btnQD.setText("今日签到");
                }
                tvQdcs.setText(qdcs);
                tvJifen.setText(""+qdjf);
                // qdye also runs from mrqd while the dialog is open, so it shows the dialog only
                // when it is not already showing.
                if(!signDialog.isShowing()){
                    signDialog.show();
                }
            }
        });
    }
    /**
     * After a successful sign-in it calls qdye again, so the button label and counts come from the
     * server rather than being updated locally.
     */
    private void mrqd() {
        RequestParams requestParams = new RequestParams("http://www.mall.example/index.php/Api/User2/mrqd");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                qdye();
            }
        });
    }

    private void setKefuDialog() {
        // Same build-once pattern as the sign-in dialog, but anchored to the bottom of the screen.
        if(kefuDialog==null){
            kefuDialog= new Dialog(getActivity(), R.style.dialog_theme);
            kefuDialog.setCanceledOnTouchOutside(true);
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_dilog_kefudianhua, null);
            tvKefu=(TextView)contentView.findViewById(R.id.tv_kefu);
            contentView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(kefuPhone)){
                        Intent intent = new Intent();//创建打电话的意图
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call; the dialog closes only after the dialer is started.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + kefuPhone));//输入电话号码
                        startActivity(intent);
                        kefuDialog.dismiss();
                    }

                }
            });

            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kefuDialog.dismiss();
                }
            });


            kefuDialog.setContentView(contentView);
            Window dialogWindow = kefuDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度

            contentView.measure(0, 0);
            lp.height = contentView.getMeasuredHeight();

            lp.alpha = 9f; // 透明度
            dialogWindow.setAttributes(lp);

        }
        // Fetches the number on every tap; the dialog is shown only from the success callback, so
        // a failed request makes the tap show nothing.
        kefuPhone();
    }

    private void kefuPhone() {
        RequestParams requestParams = new RequestParams("http://www.mall.example/index.php/Api/User2/lxkf");
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // With the "" default, a missing "result" key gives an empty number, which the
                // call button then ignores.
                tvKefu.setText(result.optString("result",""));
                kefuPhone=result.optString("result","");
                kefuDialog.show();

            }
        });
    }

    private void toBankCardActivity() {
        Tools.toActivity(getActivity(), BankcardsActivity.class);
    }

    private void toMyFansActivity() {
        Tools.toActivity(getContext(), FansListActivity.class);
    }

    private void toCollectActivity() {
        Tools.toActivity(getActivity(), CollectActivity.class);
    }

    private void toMessageActivity() {
        Tools.toActivity(getActivity(), MessageActivity.class);
    }

    private void toDealInfoActivity() {
        Tools.toActivity(getActivity(), DealInfoActivity.class);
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

    private void toAddressActivity() {
        Tools.toActivity(getActivity(), AddressActivity.class);
    }

    private void toOrderActivity() {
        Intent intent = new Intent(getActivity(), OrderActivity.class);
        startActivity(intent);
    }

    //分享
    private void popShareView() {
        // Built once with only the cancel button wired; civPhoto serves as the anchor whose window
        // the popup attaches to at the bottom.
        if (shareView == null) {
            shareView = new BasePopupWindow(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_share, null);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareView.dismiss();
                }
            });
            shareView.setContentView(view);
            shareView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        shareView.showAtLocation(civPhoto, Gravity.BOTTOM, 0, 0);
    }

    //关于我们
    private void popViewAboutUs2() {
        // Builds a fresh ZQShowView on each call, with the same fallback to the stored text as
        // popViewAboutUs.
        ZQShowView zqShowView = new ZQShowView(getActivity());
        zqShowView.setText(aboutUS == null ? SPUtils.share().getString("aboutus","") : aboutUS).show();
    }

    //关于我们
    private void popViewAboutUs() {
        // The text is set only when the popup is first built, so a later about-us reply does not
        // change a popup that already exists.
        if (aboutUsView == null) {
            aboutUsView = new BasePopupWindow(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_about_us, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            tvContent.setText(aboutUS == null ? SPUtils.share().getString("aboutus","") : aboutUS);


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aboutUsView.dismiss();
                }
            });
            aboutUsView.setContentView(view);
        }
        // Centered on the window that civPhoto belongs to.
        aboutUsView.showAtLocation(civPhoto, Gravity.CENTER, 0, 0);
    }

    private void logout() {
        // Clear runs before isLogin is written, so the false flag survives; the host activity
        // finishes before the login screen starts.
        SPUtils spUtils = new SPUtils("sanfentianxia");
        spUtils.clear();
        spUtils.put("isLogin", false);
        getActivity().finish();
        Tools.toActivity(getContext(), LoginActivity.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the getView check in loadData's callback keeps
        // late replies from touching them.
        unbinder.unbind();
    }
}
