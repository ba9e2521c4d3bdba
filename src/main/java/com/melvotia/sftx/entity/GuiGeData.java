package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品规格项
 */
public class GuiGeData implements Serializable {

    private String item_id = "";
    private String item = "";

    public GuiGeData(JSONObject json) {
        item_id = json.optString("item_id");
        item = json.optString("item");
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem() {
        return item;
    }
}
