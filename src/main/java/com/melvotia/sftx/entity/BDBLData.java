package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 报单比例
 */
public class BDBLData implements Serializable {

    private String bdbl = "";
    private String flbl = "";
    private String sjflbl = "";

    public BDBLData(JSONObject json) {
        bdbl = json.optString("bdbl");
        flbl = json.optString("flbl");
        sjflbl = json.optString("sjflbl");
    }

    public String getBdbl() {
        return bdbl;
    }

    public String getFlbl() {
        return flbl;
    }

    public String getSjflbl() {
        return sjflbl;
    }
}
