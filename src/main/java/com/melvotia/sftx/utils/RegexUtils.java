/*
 * Checks by regular expression that input is exactly an 11-digit mobile number.
 */
package com.melvotia.sftx.utils;

import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class RegexUtils {

    /**
     * 手机号（精确）：1 开头，第二位 3-9，共 11 位数字
     */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        // Null or empty input is rejected before matching; "13812345678" passes and "12812345678"
        // fails.
        return input != null && input.length() > 0 && Pattern.matches(REGEX_MOBILE_EXACT, input);
    }
}
