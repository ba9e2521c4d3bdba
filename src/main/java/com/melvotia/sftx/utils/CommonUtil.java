/*
 * Reports whether the CAMERA runtime permission is granted, using the shared application context
 * from Utils.
 */
package com.melvotia.sftx.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 通用工具
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 相机是否可用（已获得相机权限）
     */
    public static boolean isCameraCanUse() {
        // Checks the grant only; it neither requests the permission nor tests the camera hardware.
        return ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
