/*
 * Keeps the application Context in a static field once init has run, and turns a file or content
 * Uri into a filesystem path. getContext throws until init has been called. The path lookup uses
 * the Context passed to it, not the stored one.
 */
package com.melvotia.sftx.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 全局上下文及通用方法
 */
public class Utils {

    private static Context context;

    private Utils() {
    }

    /**
     * 初始化，保存 Application 的 Context
     */
    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds on to an Activity
        // that is passed in.
        Utils.context = context.getApplicationContext();
    }

    /**
     * 获取 Application 的 Context
     */
    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * 根据 Uri 获取文件的真实路径
     */
    public static String getFilePathByContentResolver(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String filePath = null;
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            try {
                // A null uri, a null cursor or an empty cursor all give null. The finally block
                // closes the cursor even when the column lookup throws.
                if (c.moveToFirst()) {
                    filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                c.close();
            }
        }
        return filePath;
    }
}
