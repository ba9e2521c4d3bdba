/*
 * Holds one balance history entry with amount, type, remark and time, all copied as strings from a
 * JSON object and readable only through getters.
 */
package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 余额明细
 */
public class YuE implements Serializable {

    private String money = "";
    private String type = "";
    private String remark = "";
    private String time = "";

    /**
     * Missing keys become empty strings.
     */
    public YuE(JSONObject json) {
        money = json.optString("money");
        type = json.optString("type");
        remark = json.optString("remark");
        time = json.optString("time");
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }
}
