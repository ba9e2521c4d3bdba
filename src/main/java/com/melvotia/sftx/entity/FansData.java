package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 粉丝
 */
public class FansData implements Serializable {

    private String nickname = "";
    private String head_pic = "";
    private String level = "";
    private String reg_time = "";

    public FansData(JSONObject json) {
        nickname = json.optString("nickname");
        head_pic = json.optString("head_pic");
        level = json.optString("level");
        reg_time = json.optString("reg_time");
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getLevel() {
        return level;
    }

    public String getReg_time() {
        return reg_time;
    }
}
