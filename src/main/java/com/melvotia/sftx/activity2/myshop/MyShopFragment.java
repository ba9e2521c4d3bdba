/*
 * Shows the signed-in user's avatar and nickname on the shop tab and sends each of its buttons to
 * a shop or order screen. The avatar path and nickname are read from SPUtils storage when the view
 * is created and again on every resume, so values saved elsewhere appear when the user comes back.
 * ButterKnife binds the views in onCreateView and releases them in onDestroyView, so initData must
 * only run between those two calls.
 */
package com.melvotia.sftx.activity2.myshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.DealInfoActivity;
import com.melvotia.sftx.activity2.myshop.order.OrderAllActivity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep1Activity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep2Activity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep3Activity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep4Activity;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.XUtilsImageUtils;

/**
 * tab栏我的店铺页
 */
public class MyShopFragment extends Fragment {
    /**
     * Handle returned by ButterKnife.bind, kept so onDestroyView can release the bound view fields
     * when the view hierarchy is dropped.
     */
    Unbinder unbinder;
    @BindView(R.id.civ_photo)
    CircleImageView civPhoto;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shop, container, false);
        // Binding has to come before initData, which writes to civPhoto and tvUserName.
        unbinder=ButterKnife.bind(this,view);
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // An empty or missing head_pic falls back to the bundled default avatar; otherwise the
        // stored value is treated as a relative path, appended to the server base address and
        // loaded as the avatar.
        String headPicUrl=SPUtils.share().getString("head_pic") ;
        if (TextUtils.isEmpty(headPicUrl)){
            civPhoto.setImageResource(R.drawable.bg_head_pic_man);
        }else {
            XUtilsImageUtils.displayHeadPic(civPhoto,"http://www.shop-server.example/"+SPUtils.share().getString("head_pic"));
        }
        // The nickname is shown as stored, with no fallback text when nothing was saved.
        String nickName=SPUtils.share().getString("nickname");
        tvUserName.setText(nickName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the avatar and name each time another screen returns to this
        // tab, without rebuilding the view.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, civPhoto and tvUserName must not be touched until onCreateView binds a
        // new view.
        unbinder.unbind();
    }

    /**
     * One handler serves all nine buttons; each case only starts another activity through
     * Tools.toActivity, using the host activity from getActivity() as the starting context and
     * passing no extras.
     */
    @OnClick({R.id.btn_finished, R.id.btn_order_all, R.id.btn_daifahuo, R.id.btn_daishouhuo, R.id.btn_daituikuan, R.id.btn_open_shop, R.id.btn_spgl, R.id.btn_jiaoyixiangqing, R.id.btn_baodan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The four order-status buttons map to separate step screens: btn_daifahuo opens step
            // 1, btn_daishouhuo step 2, btn_daituikuan step 3 and btn_finished step 4.
            case R.id.btn_finished:
                //已结束订单
                Tools.toActivity(getActivity(), OrderSJStep4Activity.class);
                break;
            case R.id.btn_order_all:
                //全部订单
                Tools.toActivity(getActivity(), OrderAllActivity.class);
                break;
            case R.id.btn_daifahuo:
                //店铺待发货订单
                Tools.toActivity(getActivity(), OrderSJStep1Activity.class);
                break;
            case R.id.btn_daishouhuo:
                //店铺待收货订单
                Tools.toActivity(getActivity(), OrderSJStep2Activity.class);
                break;
            case R.id.btn_daituikuan:
                //店铺待退款订单
                Tools.toActivity(getActivity(), OrderSJStep3Activity.class);
                break;
            case R.id.btn_open_shop:
                //我要开店
                Tools.toActivity(getActivity(), OpenShopActivity.class);

                break;
            case R.id.btn_spgl:
                //商品管理
                Tools.toActivity(getActivity(), GoodsManageActivity.class);

                break;
            case R.id.btn_jiaoyixiangqing:
                //交易详情
                Tools.toActivity(getActivity(), DealInfoActivity.class);

                break;
            case R.id.btn_baodan:
                //爆单详情
                Tools.toActivity(getActivity(), BaodanActivity.class);
                break;
        }
    }
}
