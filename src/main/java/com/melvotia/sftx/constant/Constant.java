package com.melvotia.sftx.constant;

import android.Manifest;

/**
 * 全局常量及定位结果
 */
public class Constant {

    /**
     * 当前城市（定位服务写入）
     */
    public static String CITY = "北京市";

    /**
     * 当前纬度（定位服务写入）
     */
    public static double LATITUDE = 39.9042;

    /**
     * 当前经度（定位服务写入）
     */
    public static double LONGGITUDE = 116.4074;

    /**
     * 是否已设置支付密码（SharedPreferences 的键）
     */
    public static final String IS_SET_PAY_PWD = "is_set_pay_pwd";

    /**
     * 应用需要的权限：定位、存储、相机、电话
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
}
