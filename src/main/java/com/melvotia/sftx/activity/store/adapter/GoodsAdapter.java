/*
 * Renders a list of Goods as rows showing an image, a name and a price, and hides the row layout's
 * description and quantity views. It reads from the list passed to its constructor by reference,
 * so callers change that list and then call notifyDataSetChanged to refresh the display.
 */
package com.melvotia.sftx.activity.store.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

/**
 * 商品列表Adapter
 */
public class GoodsAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor's argument; a null argument would make
     * getCount throw.
     */
    private ArrayList<Goods> mData = new ArrayList<>();
    public GoodsAdapter(ArrayList<Goods> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Only new rows are inflated; recycled rows reuse the existing view and are rebound
            // below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_confirm_order, parent, false);
        }

        ImageView ivPic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tvGoodsName = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tvDesc = ViewHolder.get(convertView, R.id.tv_desc);
        TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
        TextView tvNum = ViewHolder.get(convertView, R.id.tv_num);

        Goods goods = mData.get(position);
        XUtilsImageUtils.displayInList(ivPic, goods.getOriginal_img());
        tvGoodsName.setText(goods.getGoods_name());
        // The layout also carries description and quantity views that this list does not use. They
        // are hidden on every bind so that recycled rows stay consistent.
        tvDesc.setVisibility(View.GONE);
        // For example, a shop_price of "99.00" is shown as "￥99.00".
        tvPrice.setText("￥"+goods.getShop_price());
        tvNum.setVisibility(View.GONE);
        return convertView;
    }
}
