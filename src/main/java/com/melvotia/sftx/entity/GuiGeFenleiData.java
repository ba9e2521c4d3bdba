package com.melvotia.sftx.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品规格分类：分类名、可选项，以及当前选中的项（未选时位置为 -1，id 和名称为 null）
 */
public class GuiGeFenleiData implements Serializable {

    private String name = "";
    private ArrayList<GuiGeData> data = new ArrayList<>();
    private int selPostion = -1;
    private String selItemID;
    private String selName;

    public GuiGeFenleiData(String name, JSONArray items) {
        this.name = name;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    data.add(new GuiGeData(item));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<GuiGeData> getData() {
        return data;
    }

    public int getSelPostion() {
        return selPostion;
    }

    public void setSelPostion(int selPostion) {
        this.selPostion = selPostion;
    }

    public String getSelItemID() {
        return selItemID;
    }

    public void setSelItemID(String selItemID) {
        this.selItemID = selItemID;
    }

    public String getSelName() {
        return selName;
    }

    public void setSelName(String selName) {
        this.selName = selName;
    }
}
