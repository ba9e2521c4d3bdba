/*
 * Reports whether the active network is connected, using the shared context from Utils.
 */
package com.melvotia.sftx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, as in airplane mode, returns false.
        return info != null && info.isConnected();
    }
}
