// Stand-in for the Umeng share SDK's WeChat callback (com.umeng.socialize.weixin), not the real one.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat returns to the app through this activity. The stand-in shares without WeChat, so when it
 * is opened it has nothing to hand on and closes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
