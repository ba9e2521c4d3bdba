/*
 * Holds one store's id, name, address, image and the "ju" value, copied as strings from a JSON
 * object and exposed through read-only getters.
 */
package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商家
 */
public class StoreData implements Serializable {

    private String id = "";
    private String shop_name = "";
    private String address1 = "";
    private String men_img = "";
    private String ju = "";

    /**
     * Each field falls back to an empty string when its key is absent, because optString is used.
     */
    public StoreData(JSONObject json) {
        id = json.optString("id");
        shop_name = json.optString("shop_name");
        address1 = json.optString("address1");
        men_img = json.optString("men_img");
        ju = json.optString("ju");
    }

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getMen_img() {
        return men_img;
    }

    public String getJu() {
        return ju;
    }
}
