/*
 * Shows one shop's contact details and description, fetched by shop id from a remote endpoint, and
 * turns taps on those rows into dial, map, chat and payment intents. newInstance stores the id in
 * the arguments and onCreate reads it back. onCreateView binds the views and starts the POST, and
 * its success callback fills shopPhone, qq and the coordinates. The click handlers read those
 * fields, so before the response arrives they see an empty phone, a null qq and coordinates of 0.
 * A host can register one OnShopSC listener to receive the sc flag returned with the shop.
 */
package com.melvotia.sftx.activity.near;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * to display store infromantion.
 */
public class StoreIntroduceFragment extends Fragment {


    /**
     * Argument key shared by newInstance and onCreate; its value is the shop id sent to the server
     * and forwarded to WYMDActivity.
     */
    private static final String SHOP_ID = "shop_id";

    /**
     * Filled from the response and dialled by toCall, so before loading finishes the dial intent
     * carries a bare tel: URI.
     */
    private String shopPhone = "";
    private String shopID;
    /**
     * Stays null until a successful response; openQQ does nothing while it is null or empty.
     */
    private String qq = null;
    /**
     * Parsed from the j_w_du field; both stay 0 when that field has fewer than two comma-separated
     * parts, and toBDMap passes them on unchanged.
     */
    private double latitude = 0;
    private double longitude = 0;

    @BindView(R.id.tv_qq)
    TextView tvQq;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.ly_call_phone)
    LinearLayout lyCallPhone;
    @BindView(R.id.ly_wz)
    LinearLayout lyWz;
    @BindView(R.id.btn_pay)
    Button btnPay;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound views are only valid between
     * those two calls.
     */
    Unbinder unbinder;

    /**
     * Single listener slot; addOnShopSCListener replaces any earlier one, and the callback only
     * fires if a listener is set before the response arrives.
     */
    private OnShopSC onShopSC = null;

    public StoreIntroduceFragment() {
        // Required empty public constructor
    }


    /**
     * Puts the shop id in the fragment arguments, which onCreate reads back.
     */
    public static StoreIntroduceFragment newInstance(String shopID) {
        StoreIntroduceFragment fragment = new StoreIntroduceFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_ID, shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments shopID stays null.
        if (getArguments() != null) {
            shopID = getArguments().getString(SHOP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_store_introduce, container, false);
        // Binding must come before initData because the success callback writes into the bound
        // TextViews.
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }


    public void addOnShopSCListener(OnShopSC onShopSC) {
        this.onShopSC = onShopSC;
    }

    /**
     * http interface
     */
    private void initData() {
        loadData();
    }

    private void loadData() {

        // Only shows a toast; the request below is still built and sent.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络");
        }

        RequestParams requestParams = new RequestParams(
                "http://www.shop.example/index.php/Api/User2/shopinfo");
        requestParams.addParameter("shop_id", shopID);
        // The user id comes from SPUtils with an empty string as the default.
        requestParams.addParameter("user_id",
                SPUtils.share().getString("user_id", ""));
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonRequestBean) {
                try {
                    // Any other status leaves every field and view untouched; a missing key throws
                    // JSONException, which is only printed.
                    int status = jsonRequestBean.getInt("status");
                    if (status == 1) {
                        JSONObject jsonObject = jsonRequestBean.getJSONObject("shop");
                        String phone = jsonObject.getString("phone");
                        shopPhone = phone;
                        String address = jsonObject.getString("address");
                        String business = jsonObject.getString("business");
                        String j_w_du = jsonObject.getString("j_w_du");
                        qq = jsonObject.getString("qq");
                        // sc is read from the top level of the response, beside shop rather than
                        // inside it; a value of 1 maps to true, anything else to false.
                        int sc = jsonRequestBean.getInt("sc");
                        if (onShopSC != null) {
                            onShopSC.onsc(sc == 1);
                        }
                        // "longitude,latitude"
                        String[] jwd = j_w_du.split(",");
                        // Example: "113.3,23.1" splits into two parts, giving longitude 113.3 and
                        // latitude 23.1; a value with no comma leaves both at 0.
                        if (jwd.length > 1) {
                            longitude = Double.parseDouble(jwd[0]);
                            latitude = Double.parseDouble(jwd[1]);
                        }

                        tvQq.setText("客服QQ：" + qq);
                        tvPhone.setText("电话：" + phone);
                        tvAddress.setText("地址：" + address);
                        // A description sent as the text null is shown as an empty string.
                        tvIntroduce.setText(business.equals("null") ? "" : business);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so the views keep their layout text
            // when the request does not succeed.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references bound in onCreateView.
        unbinder.unbind();
    }

    /**
     * One handler for four views; ly_qq has no bound field and is reached only through this
     * annotation.
     */
    @OnClick({R.id.ly_call_phone, R.id.ly_wz, R.id.ly_qq, R.id.btn_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ly_call_phone:
                this.toCall();
                break;
            case R.id.ly_wz:
                this.toBDMap();
                break;
            case R.id.ly_qq:
                openQQ();
                break;
            case R.id.btn_pay:
                // The payment screen opens only when the isLogin preference is true; otherwise a
                // short toast is shown.
                if (!SPUtils.share().getBoolean("isLogin", false)) {
                    ToastUtils.showShortSafe("尚未登录");
                } else {
                    Intent intent = new Intent(getActivity(), WYMDActivity.class);
                    intent.putExtra("shopid", shopID);
                    startActivity(intent);
                }
                break;
        }
    }

    private void openQQ() {
        if (!TextUtils.isEmpty(qq)) {
            // Builds a chat URI from the qq value and hands it to whichever activity handles
            // ACTION_VIEW for that scheme.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }


    /**
     * Passes the coordinates parsed in loadData, or 0 and 0 if they were never set.
     */
    private void toBDMap() {
        Intent intent = new Intent(getActivity(), BDMapShowLocalActivity.class);
        intent.putExtra(BDMapShowLocalActivity.LATITUDE, latitude);
        intent.putExtra(BDMapShowLocalActivity.LONGITUDE, longitude);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
     */
    private void toCall() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + shopPhone));
        startActivity(intent);
    }

    /**
     * Receives the sc value of the shop response on success, as true when sc equals 1.
     */
    public interface OnShopSC {

        void onsc(boolean sc);
    }
}
