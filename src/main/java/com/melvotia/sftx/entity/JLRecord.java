package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 奖励记录
 */
public class JLRecord implements Serializable {

    private String jifen = "";
    private String remark = "";
    private String time = "";

    public JLRecord(JSONObject json) {
        jifen = json.optString("jifen");
        remark = json.optString("remark");
        time = json.optString("time");
    }

    public String getJifen() {
        return jifen;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }
}
