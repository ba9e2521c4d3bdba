package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评价
 */
public class PingJiaData implements Serializable {

    private String username = "";
    private String head_pic = "";
    private String content = "";
    private String add_time = "";
    private String img1 = "";
    private String img2 = "";
    private String img3 = "";

    public PingJiaData(JSONObject json) {
        username = json.optString("username");
        head_pic = json.optString("head_pic");
        content = json.optString("content");
        add_time = json.optString("add_time");
        img1 = json.optString("img1");
        img2 = json.optString("img2");
        img3 = json.optString("img3");
    }

    public String getUsername() {
        return username;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }
}
