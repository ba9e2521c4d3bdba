/*
 * Empty subclass of the Umeng WeChat callback activity, so every behavior is inherited unchanged.
 */
package com.melvotia.sftx.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
