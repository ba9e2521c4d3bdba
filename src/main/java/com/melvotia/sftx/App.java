/*
 * Sets up xUtils and the Utils helper with the application context when the process starts.
 */
package com.melvotia.sftx;

import android.app.Application;

import com.melvotia.sftx.utils.Utils;

import org.xutils.x;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Utils.init(this);
    }
}
