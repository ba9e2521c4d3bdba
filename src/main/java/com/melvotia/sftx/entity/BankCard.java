package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行卡
 */
public class BankCard implements Serializable {

    private String id = "";
    private String bank_name = "";
    private String cart_no1 = "";
    private String cart_no2 = "";

    public BankCard(JSONObject json) {
        id = json.optString("id");
        bank_name = json.optString("bank_name");
        cart_no1 = json.optString("cart_no1");
        cart_no2 = json.optString("cart_no2");
    }

    public String getId() {
        return id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCart_no1() {
        return cart_no1;
    }

    public String getCart_no2() {
        return cart_no2;
    }
}
