/*
 * Decides emptiness for strings, text views, collections and maps through one Object-typed check.
 */
package com.melvotia.sftx.utils;

import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

/**
 * 判空工具类
 */
public class EmptyUtils {

    private EmptyUtils() {
    }

    /**
     * 判断是否为空：null、空字符串、没有文字的输入框、空集合
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        // Checked after CharSequence, so a TextView is judged by the length of its displayed text.
        if (obj instanceof TextView) {
            CharSequence text = ((TextView) obj).getText();
            return text == null || text.length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        // Any other type, including arrays and numbers, counts as non-empty.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
