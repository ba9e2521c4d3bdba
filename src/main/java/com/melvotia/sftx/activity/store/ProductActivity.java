/*
 * Hosts three tab fragments for one goods item (details, info and reviews) in one container, plus
 * a shopping-cart button. The Goods object comes from the launching intent under the GOODS key.
 * Each tab handler builds its fragment from it on first use and only shows it again after that.
 * hideAll runs first in every transaction, so one created tab is visible at a time and the hidden
 * ones keep their state.
 */
package com.melvotia.sftx.activity.store;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.Tools;

public class ProductActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.fy_content)
    FrameLayout fyContent;
    @BindView(R.id.btn_product)
    Button btnProduct;
    /**
     * Intent extra key for the Serializable Goods this screen shows.
     */
    public static String GOODS = "goods";
    private Goods goods = null;
    /**
     * Null until the tab is first opened; after that the same instance is shown and hidden rather
     * than replaced.
     */
    private ProductFragment productFragment = null;
    private ProductInfoFragment productInfoFragment = null;
    private PingjiaGoodsFragment pingjiaGoodsFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the tab fragments are made again below, so the saved ones are not restored over them
        super.onCreate(null);
        setContentView(R.layout.activity_product);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        goods = (Goods) getIntent().getSerializableExtra(GOODS);
        if(goods!=null){
            // Opens the details tab through its click binding; without goods no tab is shown at
            // start.
            btnProduct.performClick();
        }
    }

    @OnClick(R.id.btn_product)
    public void showProduct(View view){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAll(ft);
        if(productFragment == null){
            // Added to the container once; a later tap only shows it again, so its loaded content
            // survives tab switches.
            productFragment = new ProductFragment().newInstance(goods);
            ft.add(R.id.fy_content,productFragment);
        }else{
            ft.show(productFragment);
        }
        ft.commit();
    }
    @OnClick(R.id.btn_info)
    public void showProductInfo(View view){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAll(ft);
        if(productInfoFragment == null){
            productInfoFragment = new ProductInfoFragment().newInstance(goods.getGoods_id());
            ft.add(R.id.fy_content,productInfoFragment);
        }else{
            ft.show(productInfoFragment);
        }
        ft.commit();
    }
    @OnClick(R.id.btn_pingjia)
    public void showPingjia(View view){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAll(ft);
        if(pingjiaGoodsFragment == null){
            pingjiaGoodsFragment = new PingjiaGoodsFragment().newInstance(goods.getGoods_id());
            ft.add(R.id.fy_content,pingjiaGoodsFragment);
        }else{
            ft.show(pingjiaGoodsFragment);
        }
        ft.commit();
    }
    @OnClick(R.id.ibtn_gouwuche)
    public void showShopCart(View view){
        Tools.toActivity(this,ShopCarActivity.class);
    }
    /**
     * Hides every tab created so far in the same transaction as the show or add that follows, so
     * the switch takes effect at a single commit.
     */
    private void hideAll(FragmentTransaction ft){
        if(productFragment!=null){
            ft.hide(productFragment);
        }
        if(productInfoFragment!=null){
            ft.hide(productInfoFragment);
        }
        if(pingjiaGoodsFragment!=null){
            ft.hide(pingjiaGoodsFragment);
        }
    }
}
