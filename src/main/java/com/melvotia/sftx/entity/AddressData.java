package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressData implements Serializable {

    private String address_id = "";
    private String consignee = "";
    private String mobile = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";
    private boolean is_default;

    public AddressData() {
    }

    public AddressData(JSONObject json) {
        address_id = json.optString("address_id");
        consignee = json.optString("consignee");
        mobile = json.optString("mobile");
        province = json.optString("province");
        city = json.optString("city");
        district = json.optString("district");
        address = json.optString("address");
        is_default = "1".equals(json.optString("is_default")) || json.optBoolean("is_default");
    }

    public String getAddress_id() {
        return address_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public boolean is_default() {
        return is_default;
    }
}
