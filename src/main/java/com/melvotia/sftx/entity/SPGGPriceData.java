/*
 * Copies the "price" string from a spec JSON object into a serializable holder.
 */
package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品规格价格
 */
public class SPGGPriceData implements Serializable {

    private String price = "";

    public SPGGPriceData(JSONObject json) {
        price = json.optString("price");
    }
}
