// Stand-in for AllenVersionChecker 1.x (com.allenliu.versionchecklib), not the real library.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the request URL (GET, through xUtils) and, when it answers, starts the params' service
 * with the answer's body in the Intent extra "result" (String) and the download activity's class
 * name in "download_activity" (String, absent when none was set).
 */
public class AllenChecker {

    public static final String RESULT = "result";
    public static final String DOWNLOAD_ACTIVITY = "download_activity";

    private AllenChecker() {
    }

    public static void startVersionCheck(Context context, final VersionParams versionParams) {
        if (versionParams == null || versionParams.getRequestUrl() == null || versionParams.getService() == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        x.http().get(new RequestParams(versionParams.getRequestUrl()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent(appContext, versionParams.getService());
                intent.putExtra(RESULT, result);
                if (versionParams.getCustomDownloadActivityClass() != null) {
                    intent.putExtra(DOWNLOAD_ACTIVITY, versionParams.getCustomDownloadActivityClass().getName());
                }
                appContext.startService(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
