package com.melvotia.sftx.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderData implements Serializable {

    private String order_id = "";
    private String order_sn = "";
    private String status = "";
    private String order_amount = "";
    private String total_amount = "";
    private ArrayList<Goods> goodses;

    public OrderData(JSONObject json) {
        order_id = json.optString("order_id");
        order_sn = json.optString("order_sn");
        status = json.optString("status");
        order_amount = json.optString("order_amount");
        total_amount = json.optString("total_amount");
        goodses = new ArrayList<>();
        JSONArray goods = json.optJSONArray("goods");
        if (goods != null) {
            for (int i = 0; i < goods.length(); i++) {
                goodses.add(new Goods(goods.optJSONObject(i)));
            }
        }
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public ArrayList<Goods> getGoodses() {
        return goodses;
    }
}
