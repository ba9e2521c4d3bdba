/*
 * Shows one row per specification group, with the group's name and a TagFlowLayout of its options.
 * The selection lives on each GuiGeFenleiData as a selected position, item id and name. The tag
 * adapter reads the stored position to preselect an option. The select listener writes each new
 * choice back to the group and reports it through onTagItemClick, passing the group's row and
 * option index, or -1 when the selection is cleared. While no callback is set, selection changes
 * are neither stored nor reported, so setOnTagItemClick should be called before the list is shown.
 */
package com.melvotia.sftx.activity.store.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.GuiGeData;
import com.melvotia.sftx.entity.GuiGeFenleiData;
import com.melvotia.sftx.utils.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

/**
 * 商品规格适配器
 */
public class GuiGeAdapter extends BaseAdapter {

    private ArrayList<GuiGeFenleiData> guiGeFenleiDatas = null;
    /**
     * The field has the same name as the nested interface, so the setter's parameter type is
     * written as GuiGeAdapter.onTagItemClick.
     */
    private onTagItemClick onTagItemClick = null;
    public GuiGeAdapter(ArrayList<GuiGeFenleiData> guiGeFenleiDatas) {
        this.guiGeFenleiDatas = guiGeFenleiDatas;
    }
    public void setOnTagItemClick(GuiGeAdapter.onTagItemClick onTagItemClick) {
        this.onTagItemClick = onTagItemClick;
    }
    @Override
    public int getCount() {
        return guiGeFenleiDatas.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_guige, parent, false);
        }
        final GuiGeFenleiData guiGeFenleiData = guiGeFenleiDatas.get(position);

        TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        final TagFlowLayout tagFlowLayout  = ViewHolder.get(convertView, R.id.id_flowlayout);

        tvName.setText(guiGeFenleiData.getName());
        // A new TagAdapter is built on every bind, so a recycled row rebuilds its tags from the
        // group it now shows.
        tagFlowLayout.setAdapter(new TagAdapter<GuiGeData>(guiGeFenleiDatas.get(position).getData()) {
            @Override
            public View getView(FlowLayout parent, int position, GuiGeData data) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_guige_text,
                                tagFlowLayout,
                                false);
                tv.setText(data.getItem());
                return tv;
            }
            @Override
            public boolean setSelected(int position, GuiGeData data) {
                // A stored position of -1 matches no tag index, so a cleared group falls back to
                // the base class's choice.
                int selPosition = guiGeFenleiData.getSelPostion();
                if(selPosition == position){
                    return true;
                }else{
                    return super.setSelected(position, data);
                }
            }
        });
        // The listener is replaced on each bind and captures this row's final position and group,
        // so a recycled row reports only for its current group.
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                if(selectPosSet.size() > 0) {
                    if (onTagItemClick != null) {
                        // Only the first position the set yields is used. For example, tapping the
                        // third option gives cpos 2, which stores option 2's item id and name and
                        // then calls oncilck(position, 2).
                        int cpos = selectPosSet.iterator().next();
                        guiGeFenleiData.setSelItemID(guiGeFenleiData.getData().get(cpos).getItem_id());
                        guiGeFenleiData.setSelPostion(cpos);
                        guiGeFenleiData.setSelName(guiGeFenleiData.getData().get(cpos).getItem());
                        onTagItemClick.oncilck(position, cpos);
                    }
                }else {
                    if (onTagItemClick != null) {
                        // An empty set means the choice was cleared. The stored id and name are
                        // reset to null and the position to -1, so the next bind preselects
                        // nothing.
                        guiGeFenleiData.setSelItemID(null);
                        guiGeFenleiData.setSelPostion(-1);
                        guiGeFenleiData.setSelName(null);

                        onTagItemClick.oncilck(position, -1);
                    }
                }
            }
        });

        return convertView;
    }

    public interface onTagItemClick{
        /**
         * pos is the group's row index in guiGeFenleiDatas, and posItem is the option index within
         * that group's data, or -1 when cleared.
         */
        void oncilck(int pos, int posItem);
    }
}
