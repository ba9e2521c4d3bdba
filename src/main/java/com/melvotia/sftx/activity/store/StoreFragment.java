/*
 * The store home screen: it binds its views, creates empty lists, then sends five POST requests
 * for the banner, three three-item pager sections and a paged two-column grid. Each success
 * callback returns early if the view is gone, reads a "result" array only when "status" is 1, and
 * either builds a fresh pager adapter over the filled list or notifies the grid adapter. The grid
 * pages through `currentPage`, which only a successful response sets. Pull-to-refresh resets it to
 * page 1 and load-more asks for the next page. Button clicks open other activities or scroll to
 * the top.
 */
package com.melvotia.sftx.activity.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.LJScrollview;
import com.melvotia.sftx.customeviews.ViewPagerTabView;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.entity.MessageData;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as its own banner click listener and as the scroll listener of the bound `LJScrollview`.
 */
public class StoreFragment extends Fragment implements OnBannerListener, LJScrollview.ScrollViewListener {
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.btn_spfl)
    Button btnSpfl;
    @BindView(R.id.btn_zprm)
    Button btnZprm;
    @BindView(R.id.btn_shop_car)
    Button btnShopCar;
    @BindView(R.id.btn_rqsp)
    Button btnRqsp;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.btn_more_jinpin)
    Button btnMoreJinpin;
    @BindView(R.id.vp_jinpin_tuijian)
    ViewPager vpJinpinTuijian;
    @BindView(R.id.tab_jingpin_tuijian)
    ViewPagerTabView tabJingpinTuijian;
    @BindView(R.id.btn_more_xinpin)
    Button btnMoreXinpin;
    @BindView(R.id.vp_xinpin)
    ViewPager vpXinpin;
    @BindView(R.id.tab_xinpin)
    ViewPagerTabView tabXinpin;
    @BindView(R.id.btn_more_rexiao)
    Button btnMoreRexiao;
    @BindView(R.id.vp_rexiao)
    ViewPager vpRexiao;
    @BindView(R.id.tab_rexiao)
    ViewPagerTabView tabRexiao;
    @BindView(R.id.btn_more_item)
    Button btnMoreItem;
    @BindView(R.id.list_love)
    RecyclerView listLove;
    @BindView(R.id.btn_load_more)
    Button btnLoadMore;
    /**
     * Set in onCreateView and released in onDestroyView, after which every bound view field is
     * unusable.
     */
    Unbinder unbinder = null;

    /**
     * Image paths taken from each banner item's "ad_code" field and handed to the banner as its
     * image source.
     */
    private ArrayList<String> bannerData = null;

    /**
     * Each section list is created empty in initData and filled by its request callback; the pager
     * adapter built afterwards holds the same list object.
     */
    private ArrayList<Goods> jptjData = null;
    private ArrayList<Goods> xpssData = null;
    private ArrayList<Goods> rxspData = null;
    /**
     * Backing list of the grid; MyAdapter reads it directly, refresh clears it and each loaded
     * page is appended to it.
     */
    private ArrayList<Goods> cnxhData = null;
    private ArrayList<MessageData> kbData = null;

    private PagerInnerAdapter jptjAdapter = null;
    private PagerInnerAdapter xpssAdapter = null;
    private PagerInnerAdapter rxspAdapter = null;
    private MyAdapter cnxhAdapter = null;

    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    /**
     * Last page number reported by the server; load-more requests currentPage + 1, so the next
     * page is always computed from this value.
     */
    private int currentPage = 1;//当前页
    @BindView(R.id.scroll_view)
    LJScrollview scrollView;

    public StoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        // Binding must come first, because initViews and initData use the bound fields.
        unbinder = ButterKnife.bind(this, view);
        // initViews creates cnxhAdapter and initData creates cnxhData; setListner runs after both
        // because its callbacks use both fields.
        initViews();
        initData();
        setListner();
        return view;
    }

    private void setListner() {
        scrollView.setScrollViewListener(this);
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting the page, clearing the list and notifying the adapter before the
                // request keeps old items from staying on screen while page 1 loads.
                currentPage = 1;
                cnxhData.clear();
                cnxhAdapter.notifyDataSetChanged();
                loadCNXHData(currentPage);
            }
        });
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // currentPage is not raised here; only a successful response updates it, so after
                // a failed request the same page is asked for again.
                loadCNXHData(currentPage + 1);
            }
        });
    }

    /**
     * Caches the four child views of one grid cell so binding does not search the layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductPic;
        TextView tvDesc;
        TextView tvProdutPrice;
        ImageButton ibtnAddToCar;
        public MyViewHolder(View itemView) {
            super(itemView);
            ivProductPic= (ImageView) itemView.findViewById(R.id.iv_pic);
            tvDesc= (TextView) itemView.findViewById(R.id.tv_desc);
            tvProdutPrice= (TextView) itemView.findViewById(R.id.tv_price);
            ibtnAddToCar= (ImageButton) itemView.findViewById(R.id.ibtn_add_to_shoppingcar);
        }
    }

    private void initViews() {
        // Two cells per row; cell order follows cnxhData order.
        listLove.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        listLove.setAdapter(cnxhAdapter = new MyAdapter());
        //添加Item的点击事件
        cnxhAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                intent.putExtra(ProductActivity.GOODS, cnxhData.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        bannerData = new ArrayList<>();
        jptjData = new ArrayList<>();
        xpssData = new ArrayList<>();
        rxspData = new ArrayList<>();
        cnxhData = new ArrayList<>();
        // The loader and the click listener are set before loadBannerPic can call banner.start().
        this.banner.setImageLoader(new InnerBannerImageLoader());
        this.banner.setOnBannerListener(this);
        loadBannerPic();
        loadJPTJData();
        loadXPSSData();
        loadRXSPData();
        loadCNXHData(1);
    }

    private void loadBannerPic() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/g_index_lbt");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The response can arrive after onDestroyView has unbound the views; returning
                // here keeps the callback away from them.
                if (getView() == null) return;
                try {
                    // Any status other than 1 is ignored, and the banner is then never started.
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            bannerData.add(data.getJSONObject(i).getString("ad_code"));
                        }
                        banner.setImages(bannerData);//设置图片数据源

                        banner.start();//开始轮播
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

    private void loadJPTJData() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/g_index_jptj");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            Goods goods = new Goods(data.getJSONObject(i));
                            jptjData.add(goods);
                        }
                        // A new adapter is created on each success, after the list is full, so
                        // getCount sees the final size. Child fragment manager is used because the
                        // pages are fragments nested in this one. The tab view is bound only after
                        // the adapter exists.
                        vpJinpinTuijian.setAdapter(jptjAdapter = new PagerInnerAdapter(getChildFragmentManager(), jptjData));
                        tabJingpinTuijian.setViewPager(vpJinpinTuijian);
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

    private void loadXPSSData() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/g_index_xpss");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            Goods goods = new Goods(data.getJSONObject(i));
                            xpssData.add(goods);
                        }
                        vpXinpin.setAdapter(xpssAdapter = new PagerInnerAdapter(getChildFragmentManager(), xpssData));
                        tabXinpin.setViewPager(vpXinpin);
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

    private void loadRXSPData() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/g_index_rxsp");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            Goods goods = new Goods(data.getJSONObject(i));
                            rxspData.add(goods);
                        }
                        vpRexiao.setAdapter(rxspAdapter = new PagerInnerAdapter(getChildFragmentManager(), rxspData));
                        tabRexiao.setViewPager(vpRexiao);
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

    private void loadCNXHData(int page) {
        // Same request shape as the other loaders, plus the "page" form parameter.
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/page");
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        // The page number is taken from the response rather than from the
                        // requested page, so the server decides where paging stands.
                        currentPage = result.getInt("page");
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            Goods goods = new Goods(data.getJSONObject(i));
                            cnxhData.add(goods);
                        }
                        cnxhAdapter.notifyDataSetChanged();
                    } else {
                        // A non-1 status shows the server's "msg" text and appends nothing.
                        ToastUtils.showShortSafe(result.getString("msg"));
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
                // onFinished runs after success, error or cancel alike, so the refresh and
                // load-more indicators stop in every case; it needs the same view check because
                // refrensh is a bound field.
                if (getView() == null) return;
                refrensh.finishLoadmore();
                refrensh.finishRefresh();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * One handler for every listed id; the switch picks the action by view id.
     */
    @OnClick({R.id.btn_search, R.id.btn_spfl, R.id.btn_zprm, R.id.btn_shop_car, R.id.btn_rqsp, R.id.ibtn_move_top,
                R.id.btn_more_jinpin, R.id.btn_more_xinpin, R.id.btn_more_rexiao, R.id.btn_more_item, R.id.btn_load_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                toSearchListActivity();
                break;
            case R.id.btn_spfl:
                Tools.toActivity(getActivity(), SPFLActivity.class);
                break;
            case R.id.btn_zprm:
                Tools.toActivity(getActivity(), ZPRMActivity.class);
                break;
            case R.id.btn_rqsp:
                Tools.toActivity(getActivity(), RQSPActivity.class);
                break;
            case R.id.btn_shop_car:
                Tools.toActivity(getActivity(), ShopCarActivity.class);
                break;
            case R.id.btn_more_jinpin:
                break;
            case R.id.btn_more_xinpin:
                break;
            case R.id.btn_more_rexiao:
                break;
            case R.id.ibtn_move_top:
                // Scrolls the outer scroll view back to its top edge.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                break;
        }
    }

    private void toSearchListActivity() {
        // Empty search text does nothing; otherwise the text is passed under the key
        // "good_type_name".
        if (!TextUtils.isEmpty(etSearch.getText())) {
            Intent intent = new Intent(getActivity(), GoodsListActivity.class);
            intent.putExtra("good_type_name", etSearch.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Same request as the load-more listener: the page after the last confirmed one.
     */
    private void loadMore() {
        loadCNXHData(currentPage + 1);
    }

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * 给ViewPager提供每页显示三个商品的Fragment
     */
    private static class PagerInnerAdapter extends FragmentPagerAdapter {
        /**
         * Each field keeps the last fragment getItem created for pages 0, 1 and 2.
         */
        private StoreItemFragment sif1;
        private StoreItemFragment sif2;
        private StoreItemFragment sif3;
        private ArrayList<Goods> mData = null;

        public PagerInnerAdapter(FragmentManager fm) {
            super(fm);
        }

        public PagerInnerAdapter(FragmentManager fm, ArrayList<Goods> mData) {
            super(fm);
            this.mData = mData;
        }

        @Override
        public int getCount() {
            int i;
            // Page count from list size, three goods per page, at most three pages: 2 goods give 1
            // page, 5 give 2, 7 give 3 and 12 also give 3.
            if (mData.size() <= 3) {
                i = 1;
            } else if (mData.size() <= 6) {
                i = 2;
            } else if (mData.size() <= 9) {
                i = 3;
            } else {
                i = 3;
            }
            return i;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // The pager position becomes the page index that StoreItemFragment uses to take items
            // page*3 to page*3+2. FragmentPagerAdapter calls this only when it holds no fragment
            // for that position.
            switch (position) {
                case 0:
                    fragment = sif1 = new StoreItemFragment().newInstance(mData, 0);
                    break;
                case 1:
                    fragment = sif2 = new StoreItemFragment().newInstance(mData, 1);
                    break;
                case 2:
                    fragment = sif3 = new StoreItemFragment().newInstance(mData, 2);
                    break;
            }
            return fragment;
        }
    }

    /**
     * An inner class, not static, because it reads the fragment's cnxhData and getActivity().
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener = null;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_store_like,parent,false);
            MyViewHolder viewHolder=new MyViewHolder(view);
            // The adapter itself is the click listener of every cell, so the clicked cell's
            // position has to be read back from its tag.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The tag is set again on each bind, so a recycled view always carries its current
            // position.
            holder.itemView.setTag(position);
            holder.tvDesc.setText(cnxhData.get(position).getGoods_name());
            // The price is shown as the currency sign "￥" followed by the shop_price value.
            holder.tvProdutPrice.setText("￥" + cnxhData.get(position).getShop_price());
            // Images are decoded at 200x200, centre-cropped and cached on disk at every size Glide
            // stores.
            Glide.with(getActivity()).load(cnxhData.get(position).getOriginal_img()).centerCrop().crossFade().override(200,200).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivProductPic);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, (int) view.getTag());
            }
        }

        @Override
        public int getItemCount() {
            return cnxhData.size();
        }
    }

    /**
     * Lets the banner library load its image paths through Glide.
     */
    private class InnerBannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(getActivity())
                 .load(path)
                 .centerCrop()
                 .centerCrop()
                 .crossFade()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .into(imageView);
        }
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] point1 = new int[2];
        btnLoadMore.getLocationInWindow(point1);
        if (btnLoadMore.getLocalVisibleRect(rect)) {
        }
    }

    /**
     * Called with the clicked item view and its adapter position, as read from the view's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
