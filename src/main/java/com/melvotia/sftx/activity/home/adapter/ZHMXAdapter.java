/*
 * Feeds a ListView with points-return records. Callers append pages through addAll, and getView
 * writes each record's points, remark and time into the shared three-column row layout.
 */
package com.melvotia.sftx.activity.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.httpdata.LJFXData;
import com.melvotia.sftx.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 账户明细(已返积分记录)
 */
public class ZHMXAdapter extends BaseAdapter {

    /**
     * In this class, only addAll changes the list; code that changes it directly must call
     * notifyDataSetChanged itself.
     */
    public List<LJFXData> datas = new ArrayList<>();

    /**
     * Appends without clearing, so a refresh has to empty datas first or its rows repeat.
     */
    public void addAll(List<LJFXData> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_jianglijilu, parent, false);
        }
        TextView tvLeft = ViewHolder.get(convertView, R.id.tv_left);
        TextView tvCenter = ViewHolder.get(convertView, R.id.tv_center);
        TextView tvRight = ViewHolder.get(convertView, R.id.tv_right);

        LJFXData data = datas.get(position);
        tvLeft.setText(data.getJifen());
        tvCenter.setText(data.getRemark());
        // The time arrives as Unix seconds and is formatted by timet.
        tvRight.setText(timet(data.getTime()));
        return convertView;
    }

    // 将时间戳转为字符串
    private String timet(String time) {
        // Date takes milliseconds, so the seconds are multiplied by 1000; for example, "60"
        // becomes 60000 ms. A non-numeric string makes parseLong throw NumberFormatException.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        return sdr.format(new Date(Long.parseLong(time) * 1000L));
    }
}
