/*
 * Renders the goods of an order as rows showing an image, a name, a quantity and a price, with the
 * category text left blank. Rows read from the list given to the constructor. The no-argument
 * constructor keeps an empty list, so the adapter shows no rows.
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

public class OrderGoodsListAdapter extends BaseAdapter {

    /**
     * The default empty list means an adapter built with the no-argument constructor reports zero
     * rows instead of failing.
     */
    private ArrayList<Goods> goodses = new ArrayList<>();
    public OrderGoodsListAdapter() {}
    public OrderGoodsListAdapter(ArrayList<Goods> goodses) {
        this.goodses = goodses;
    }
    @Override
    public int getCount() {
        return goodses.size();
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order_content, parent, false);
        }
        ImageView ivPic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tvProduct= ViewHolder.get(convertView, R.id.tv_product);
        TextView tvCategory = ViewHolder.get(convertView, R.id.tv_category);
        TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
        TextView tvNum= ViewHolder.get(convertView, R.id.tv_num);

        Goods goods = goodses.get(position);
        tvProduct.setText(goods.getGoods_name());
        // The category is set to empty text on every bind, so a recycled row does not keep text
        // from an earlier item.
        tvCategory.setText("");
        // For example, a goods_num of 2 is shown as "X2".
        tvNum.setText("X" + goods.getGoods_num());
        tvPrice.setText("￥"+goods.getGoods_price());
        // original_img is treated here as a path relative to the server base and is prefixed with
        // it, unlike GoodsAdapter, which passes original_img unchanged.
        XUtilsImageUtils.displayInList(ivPic, "http://api.shop.example/"+goods.getOriginal_img());
        return convertView;
    }
}
