/*
 * Holds one returned-points record (points, remark, time), filled by Gson; omitted keys keep their
 * empty-string defaults.
 */
package com.melvotia.sftx.entity.httpdata;

import java.io.Serializable;

/**
 * 已返积分记录（Gson 解析）
 */
public class LJFXData implements Serializable {

    private String jifen = "";
    private String remark = "";
    private String time = "";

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
