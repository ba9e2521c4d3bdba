/*
 * Holds one shopping cart line parsed from a JSON object, with every value kept as a string. Only
 * the quantity and the selection flag can change after construction.
 */
package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 购物车商品
 */
public class ShopCarData implements Serializable {

    private String id = "";
    private String goods_name = "";
    private String goods_num = "";
    private String goods_price = "";
    private String market_price = "";
    private String img = "";
    /**
     * Selected by default, so a newly parsed item counts as chosen until setChoosed(false) is
     * called.
     */
    private boolean choosed = true;

    /**
     * optString returns an empty string for missing keys, so no field ends up null.
     */
    public ShopCarData(JSONObject json) {
        id = json.optString("id");
        goods_name = json.optString("goods_name");
        goods_num = json.optString("goods_num");
        goods_price = json.optString("goods_price");
        market_price = json.optString("market_price");
        img = json.optString("img");
    }

    public String getId() {
        return id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_num() {
        return goods_num;
    }

    /**
     * The quantity stays a string, so callers convert it themselves when changing counts.
     */
    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public String getImg() {
        return img;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
