package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品
 */
public class Goods implements Serializable {

    private String goods_id = "";
    private String goods_name = "";
    private String shop_price = "";
    private String original_img = "";
    private String goods_num = "";
    private String goods_price = "";

    public Goods(JSONObject json) {
        goods_id = json.optString("goods_id");
        goods_name = json.optString("goods_name");
        shop_price = json.optString("shop_price");
        original_img = json.optString("original_img");
        goods_num = json.optString("goods_num");
        goods_price = json.optString("goods_price");
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getGoods_price() {
        return goods_price;
    }
}
