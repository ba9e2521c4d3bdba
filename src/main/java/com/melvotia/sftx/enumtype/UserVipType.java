/*
 * Maps a membership level id string to its display name and background drawable. Lookups scan the
 * constants and fall back to the ordinary level.
 */
package com.melvotia.sftx.enumtype;

import com.melvotia.sftx.R;

/**
 * 会员等级：level 1 普通会员，2 金卡会员，3 钻石会员
 */
public enum UserVipType {
    OrdinaryVip("1", "普通会员", R.drawable.bg_vip_ordinary),
    GoldenVip("2", "金卡会员", R.drawable.bg_vip_golden),
    Diamond("3", "钻石会员", R.drawable.bg_vip_diamond);

    private final String id;
    private final String name;
    private final int logo;

    UserVipType(String id, String name, int logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    /**
     * Compares with type.id.equals(id), so a null or unknown id such as "4" returns OrdinaryVip
     * instead of throwing.
     */
    private static UserVipType getById(String id) {
        for (UserVipType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return OrdinaryVip;
    }

    /**
     * 等级名称，未知等级按普通会员
     */
    public static String getVipNameById(String id) {
        return getById(id).name;
    }

    /**
     * 等级标识的背景图
     */
    public static int getVipLogoById(String id) {
        return getById(id).logo;
    }
}
