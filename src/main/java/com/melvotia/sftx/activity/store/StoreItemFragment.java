/*
 * Shows one pager page of up to three goods from a shared list, with the list and the page index
 * passed in its arguments. onCreateView reads both after binding, and initData takes that page's
 * slice of three, or fewer on the last partial page. Only filled slots are made visible. A tap on
 * a slot opens ProductActivity with that slot's goods.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

public class StoreItemFragment extends Fragment {
    @BindView(R.id.iv_pic_1)
    ImageView ivPic1;

    @BindView(R.id.tv_title_1)
    TextView tvTitle1;

    @BindView(R.id.tv_prive_1)
    TextView tvPrive1;

    @BindView(R.id.tv_prive_3)
    TextView tvPrive3;

    @BindView(R.id.tv_title_3)
    TextView tvTitle3;

    @BindView(R.id.iv_pic_3)
    ImageView ivPic3;

    @BindView(R.id.tv_prive_2)
    TextView tvPrive2;

    @BindView(R.id.tv_title_2)
    TextView tvTitle2;


    @BindView(R.id.iv_pic_2)
    ImageView ivPic2;
    @BindView(R.id.ly_1)
    LinearLayout ly1;
    @BindView(R.id.ly_2)
    LinearLayout ly2;
    @BindView(R.id.ly_3)
    LinearLayout ly3;

    private static final String GOODS_DATA = "goods_data";
    private static final String PAGE = "page";//第一页还是第几页

    private ArrayList<Goods> mData;
    private int page = 0;

    private Unbinder unbinder = null;

    public StoreItemFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are kept with the fragment, so the list and page index are still there when the
     * system recreates it.
     */
    public StoreItemFragment newInstance(ArrayList<Goods> goodsList, int page) {
        StoreItemFragment fragment = new StoreItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOODS_DATA, goodsList);
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Arguments are read after binding and before initData, which uses mData, page and the
        // bound views.
        mData = (ArrayList<Goods>) getArguments().getSerializable(GOODS_DATA);
        page = getArguments().getInt(PAGE, 0);
        initData();
        return view;
    }

    private void initData() {
        // A full page takes three items, while the page after the last full one takes the
        // remainder. With 5 goods, 5/3 is 1: page 0 gives 0 < 1, so 3 items (0 to 2), and page 1
        // gives 5 % 3 = 2 items (3 and 4). With 0 goods the count is 0 and no slot is filled.
        int count = page < (mData.size() / 3) ? 3 : mData.size() % 3;
        switch (count) {
            case 3:
                goods1 = mData.get(page * 3 + 0);
                goods2 = mData.get(page * 3 + 1);
                goods3 = mData.get(page * 3 + 2);
                break;
            case 2:
                goods1 = mData.get(page * 3 + 0);
                goods2 = mData.get(page * 3 + 1);
                break;
            case 1:
                goods1 = mData.get(page * 3 + 0);
                break;

        }
        // Only a filled slot is made visible and populated; empty slots keep their inflated state.
        if (goods1 != null) {
            ly1.setVisibility(View.VISIBLE);
            tvTitle1.setText(goods1.getGoods_name());
            tvPrive1.setText("￥" + goods1.getShop_price());
            XUtilsImageUtils.display(ivPic1, goods1.getOriginal_img());
        }
        if (goods2 != null) {
            ly2.setVisibility(View.VISIBLE);
            tvTitle2.setText(goods2.getGoods_name());
            tvPrive2.setText("￥" + goods2.getShop_price());
            XUtilsImageUtils.display(ivPic2, goods2.getOriginal_img());
        }
        if (goods3 != null) {
            ly3.setVisibility(View.VISIBLE);
            tvTitle3.setText(goods3.getGoods_name());
            tvPrive3.setText("￥" + goods3.getShop_price());
            XUtilsImageUtils.display(ivPic3, goods3.getOriginal_img());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * These stay null until initData fills them, and a slot past the page's item count stays null.
     */
    private Goods goods1;
    private Goods goods2;
    private Goods goods3;

    /**
     * Each layout id maps to its slot's goods, which is sent to ProductActivity under
     * ProductActivity.GOODS.
     */
    @OnClick({R.id.ly_1, R.id.ly_2, R.id.ly_3})
    public void onViewClicked(View view) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        switch (view.getId()) {
            case R.id.ly_1:
                intent.putExtra(ProductActivity.GOODS, goods1);
                break;
            case R.id.ly_2:
                intent.putExtra(ProductActivity.GOODS, goods2);
                break;
            case R.id.ly_3:
                intent.putExtra(ProductActivity.GOODS, goods3);
                break;
        }
        startActivity(intent);
    }
}
