/*
 * Holds one product inside an order. Gson fills it by reflection rather than through a
 * constructor, and the field initializers supply empty strings for keys the response omits.
 */
package com.melvotia.sftx.entity.httpdata;

import java.io.Serializable;

/**
 * 订单中的商品（Gson 解析）
 */
public class GoodsBean implements Serializable {

    private String goods_id = "";
    private String goods_name = "";
    private String goods_num = "";
    private String goods_price = "";
    private String original_img = "";

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
