// Stand-in for the Umeng share SDK (com.umeng.socialize), not the real one.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * The share SDK's entry point. The stand-in shares without leaving the app, so there is no
 * activity result to take over.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
