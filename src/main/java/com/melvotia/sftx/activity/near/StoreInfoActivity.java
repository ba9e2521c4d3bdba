/*
 * Store detail screen: a banner of shop images above three tabs (introduction, goods, reviews)
 * held in a ViewPager, plus a favourite button in the title bar. The shop id comes from the
 * launching intent and is passed to each request and to each page fragment. The radio buttons and
 * the pager keep each other in step: a button click moves the pager, and a page change checks the
 * matching button. isSC holds the favourite state. The introduction fragment reports that state
 * through a listener, and the title button uses it to pick add or remove; a status-1 reply then
 * updates both the label and isSC.
 */
package com.melvotia.sftx.activity.near;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StoreInfoActivity extends AppCompatActivity {
    /**
     * Intent extra key callers must use for the shop id; init reads it with getStringExtra, which
     * gives null when the extra is absent.
     */
    public static final String SHOP_ID = "shop_id";

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.rbtn_shop_introduce)
    RadioButton rbtnShopIntroduce;
    @BindView(R.id.rbtn_about_goods)
    RadioButton rbtnAboutGoods;
    @BindView(R.id.rbtn_pingjia)
    RadioButton rbtnPingjia;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private String shopID = "";
    private ArrayList<String> bannerData = null;
    /**
     * Whether the shop is marked as a favourite; false until the introduction fragment or a
     * favourite request sets it.
     */
    private boolean isSC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        ButterKnife.bind(this);
        // Order matters: init loads shopID before initViews builds the pager adapter, whose
        // fragments take the id, and before initData sends the banner request.
        init();
        initViews();
        setClick();
        initData();
    }

    private void init() {
        shopID = getIntent().getStringExtra(SHOP_ID);
    }

    private void initViews() {
        viewPager.setAdapter(new MyFramePagerAdapter(getSupportFragmentManager()));
        banner.setImageLoader(new InnerBannerImageLoader());
        rbtnShopIntroduce.performClick();
    }

    private void initData() {
        titleView.setTitleText("商家");
        loadBannerPic();
        bannerData = new ArrayList<>();
    }

    private void setClick() {
        // Chooses the remove request when isSC is true and the add request otherwise; the state
        // flips only after the server replies with status 1.
        titleView.setBtnOnClickListener("收藏", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                if (isSC) {
                    qxscdp();
                } else {
                    scdp();
                }
            }
        });

        rbtnShopIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        rbtnAboutGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        rbtnPingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Keeps the tabs in step when the user swipes. setChecked does not fire a radio button's
        // click listener, so this never loops back into setCurrentItem.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rbtnShopIntroduce.setChecked(true);
                        break;
                    case 1:
                        rbtnAboutGoods.setChecked(true);
                        break;
                    case 2:
                        rbtnPingjia.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void scdp() {
        // Adds the shop to the user's favourites, with the user id taken from SPUtils; this
        // endpoint takes the shop as shops_id.
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User1/sc_shops");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("shops_id", shopID);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        titleView.getBtnAdd().setText("已收藏");
                        isSC = true;
                    }
                    // The server's message is shown whether or not the status is 1, so refusals
                    // are shown to the user too.
                    ToastUtils.showShortSafe(result.getString("msg"));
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
     * Removal counterpart of scdp, which sends the shop as shop_id; on status 1 the label goes
     * back to the add text.
     */
    private void qxscdp() {
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User2/qxdpsc");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("shop_id", shopID);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        titleView.getBtnAdd().setText("收藏");
                        isSC = false;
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
    设置菜单滚动图片
     */
    private void loadBannerPic() {
        // Only a status-1 reply fills the list and starts the banner; any other reply leaves the
        // banner without images.
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User2/shopinfo_lbt");
        requestParams.addParameter("shop_id", shopID);

        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");

                            // Every item must carry image_url, a path relative to the site root; a
                            // missing one throws JSONException before the banner starts.
                            for (int i = 0; i < data.length(); i++) {
                                bannerData.add("http://www.store-api.example/" + data.getJSONObject(i).getString("image_url"));
                            }

                        banner.setImages(bannerData);
                        banner.start();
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
     * The banner passes each collected URL to this loader, which crops the image to fill the view
     * and caches both the source and resized images on disk.
     */
    private class InnerBannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).
                    load(path).
                    centerCrop().
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(imageView);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position, so these fields keep the last instance this adapter built for each page.
     */
    private class MyFramePagerAdapter extends FragmentPagerAdapter {
        private StoreIntroduceFragment storeIntroduceFragment = null;
        private StoreAboutGoodsFragment storeAboutGoodsFragment = null;
        private PingjiaShopFragment pingjiaShopFragment = null;

        public MyFramePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (storeAboutGoodsFragment == null) {
                        storeIntroduceFragment = StoreIntroduceFragment.newInstance(shopID);
                        // The introduction fragment reports the current favourite state here; this
                        // sets the title label and isSC so the button picks the right request.
                        storeIntroduceFragment.addOnShopSCListener(new StoreIntroduceFragment.OnShopSC() {
                            @Override
                            public void onsc(boolean isSc) {
                                if (isSc) {
                                    titleView.getBtnAdd().setText("已收藏");
                                } else {
                                    titleView.getBtnAdd().setText("收藏");
                                }
                                isSC = isSc;
                            }
                        });
                    }
                    return storeIntroduceFragment;
                case 1:
                    storeAboutGoodsFragment = StoreAboutGoodsFragment.newInstance(shopID);
                    return storeAboutGoodsFragment;
                case 2:
                    pingjiaShopFragment = PingjiaShopFragment.newInstance(shopID);
                    return pingjiaShopFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Three pages, matching the three radio buttons and the three positions handled in
            // onPageSelected.
            return 3;
        }
    }
}
