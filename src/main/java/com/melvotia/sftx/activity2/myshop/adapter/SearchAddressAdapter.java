/*
 * Adapts a list of Baidu map PoiInfo search results to a ListView, showing each place's name and
 * address in a recycled row.
 */
package com.melvotia.sftx.activity2.myshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melvotia.sftx.R;
import com.melvotia.sftx.utils.ViewHolder;

import java.util.List;

/**
 * 地址搜索结果列表：地点名称和地址
 */
public class SearchAddressAdapter extends BaseAdapter {

    private List<PoiInfo> poiInfos;

    /**
     * Null is allowed: getCount then reports zero rows, so getItem and getView are never called.
     */
    public SearchAddressAdapter(List<PoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as no results rather than failing.
        return poiInfos == null ? 0 : poiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return poiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the ListView has no view to recycle; otherwise its text
            // views are refilled in place.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_address, parent, false);
        }
        TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        TextView tvAddress = ViewHolder.get(convertView, R.id.tv_address);
        PoiInfo poiInfo = poiInfos.get(position);
        tvName.setText(poiInfo.name);
        tvAddress.setText(poiInfo.address);
        return convertView;
    }
}
