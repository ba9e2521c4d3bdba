/*
 * Binds each GoodsBean of an order to one row of the item_list_order_content layout. Each row
 * shows the goods name, the quantity with an X prefix, the price with a yuan sign, and an image
 * loaded from a URL built from the goods' image path.
 */
package com.melvotia.sftx.activity.me.order.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.httpdata.GoodsBean;
import com.melvotia.sftx.utils.MyBaseAdapter;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.List;

public class OrderGoodsListAdapter extends MyBaseAdapter<GoodsBean> {

    public OrderGoodsListAdapter(List<GoodsBean> datas) {
        super(datas);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_list_order_content;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        ImageView ivPic = holder.getView(R.id.iv_pic);
        TextView tvProduct = holder.getView(R.id.tv_product);
        TextView tvCategory = holder.getView(R.id.tv_category);
        TextView tvPrice = holder.getView(R.id.tv_price);
        TextView tvNum = holder.getView(R.id.tv_num);
        GoodsBean goods = datas.get(position);

        //设置内容
        tvProduct.setText(goods.getGoods_name());
        // The category is always set to empty text, so whatever the layout or an earlier binding
        // put there is replaced.
        tvCategory.setText("");
        tvNum.setText("X" + goods.getGoods_num());
        tvPrice.setText("￥" + goods.getGoods_price());
        // The URL is the fixed site root with the goods' relative image path appended. For
        // example, a path of img/a.jpg gives the root followed by img/a.jpg.
        XUtilsImageUtils.displayInList(ivPic, "http://www.shop.example/" + goods.getOriginal_img());

        // Returns the view it was given, after filling that row's child views in place.
        return convertView;
    }
}
