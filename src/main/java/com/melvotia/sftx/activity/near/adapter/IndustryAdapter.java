/*
 * Shows each Industry's name in a RecyclerView cell and reports taps to an optional listener.
 * onCreateViewHolder makes the adapter itself the click listener of every cell. onBindViewHolder
 * stores the bound position in the cell's tag, and onClick reads that tag back to tell the
 * listener which position was tapped.
 */
package com.melvotia.sftx.activity.near.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.Industry;

import java.util.ArrayList;

/**
 * 附近页的行业格子
 */
public class IndustryAdapter extends RecyclerView.Adapter<IndustryAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * The list given to the constructor, read directly for the row count and the names.
     */
    private ArrayList<Industry> mData;
    /**
     * Stays null until setOnItemClickListener is called; until then taps are dropped.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public IndustryAdapter(ArrayList<Industry> mData) {
        this.mData = mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recy_industry, parent, false);
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag is reset on every bind, so a recycled cell reports its current position and not
        // the one it was first bound to.
        holder.itemView.setTag(position);
        holder.tvName.setText(mData.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer tag set in onBindViewHolder.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
