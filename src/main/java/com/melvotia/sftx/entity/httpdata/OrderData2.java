/*
 * Holds one order with its id, number, amount and product list, filled by Gson.
 */
package com.melvotia.sftx.entity.httpdata;

import java.io.Serializable;
import java.util.List;

/**
 * 订单（Gson 解析），goods 为订单中的商品
 */
public class OrderData2 implements Serializable {

    private String order_id = "";
    private String order_sn = "";
    private String order_amount = "";
    /**
     * Has no initializer, so goods stays null when the response has no goods key; check it before
     * iterating.
     */
    private List<GoodsBean> goods;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }
}
