/*
 * Holds the custom push-message permission name as a shared string constant.
 */
package com.melvotia.sftx;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melvotia.sftx.permission.JPUSH_MESSAGE";
    }
}
