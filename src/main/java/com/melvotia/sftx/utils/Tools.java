/*
 * Starts an activity of the given class from any Context.
 */
package com.melvotia.sftx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 常用跳转
 */
public class Tools {

    private Tools() {
    }

    /**
     * 打开一个界面
     */
    public static void toActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Non-activity contexts such as a service or the application need FLAG_ACTIVITY_NEW_TASK,
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
