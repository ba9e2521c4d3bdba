/*
 * Provides the view-recycling part of a ListView adapter. getView inflates getItemResource only
 * when no recycled view is offered, stores a ViewHolder as the view's tag, and hands both to
 * getItemView. Rows come from the protected datas list, which addAll appends to before notifying
 * the list.
 */
package com.melvotia.sftx.utils;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局和条目的填充
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> datas;

    public MyBaseAdapter() {
        this(new ArrayList<T>());
    }

    public MyBaseAdapter(List<T> datas) {
        // A null list is replaced by an empty one; a non-null list is used as given, so outside
        // changes to it appear after notifyDataSetChanged.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * 条目布局
     */
    public abstract int getItemResource();

    /**
     * 填充条目
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    /**
     * 追加数据并刷新
     */
    public void addAll(List<T> list) {
        if (list != null) {
            datas.addAll(list);
        }
        // Notifies even when list is null.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With attachToRoot false, the view gets the parent's layout params without being
            // added; the list adds it itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Relies on every recycled view coming from this adapter with a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    /**
     * 条目控件缓存
     */
    public static class ViewHolder {
        /**
         * Caches lookups by view id, so each findViewById runs once per row view.
         */
        private final SparseArray<View> views = new SparseArray<>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = convertView.findViewById(id);
                views.put(id, v);
            }
            // Unchecked cast: the caller's type must match the view, or a ClassCastException
            // occurs at the assignment.
            return (V) v;
        }
    }
}
