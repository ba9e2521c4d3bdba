/*
 * Receives the version-check response as a JSON string in extra RESULT. When status is 1 and
 * result.version parses to a number above the installed versionCode, it launches
 * UpdataDialogActivity with the version name, content and url. The work runs synchronously in
 * onStartCommand, after which the service stops itself for that start id, and it cannot be bound.
 * Malformed JSON or a non-numeric version is only logged, so no prompt appears.
 */
package com.melvotia.sftx.appupdata;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测结果的处理服务。
 * 版本检测（AllenChecker）把 up_app 接口的应答放在 Intent 的 "result" 中启动本服务：
 * {"status":1,"msg":"...","result":{"version":"2","version_name":"1.1","content":"更新内容","url":"下载地址"}}
 * version 大于本应用的 versionCode 时打开更新对话框。
 */
public class UpdataService extends Service {

    /**
     * Extra key under which callers pass the raw response string.
     */
    public static final String RESULT = "result";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onResponses(intent.getStringExtra(RESULT));
        }
        // stopSelf(startId) stops the service only when no later start is still pending.
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onResponses(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status") != 1) {
                return;
            }
            // getJSONObject throws when "result" is missing or is not an object. The catch below
            // absorbs it.
            JSONObject result = json.getJSONObject("result");
            // A missing version defaults to "0", which never beats a versionCode of 0 or more. " 2
            // " is trimmed to 2, which prompts on versionCode 1.
            int newVersion = Integer.parseInt(result.optString("version", "0").trim());
            if (newVersion > getVersionCode()) {
                Intent intent = new Intent(this, UpdataDialogActivity.class);
                // NEW_TASK is needed to start an activity from a Service context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(UpdataDialogActivity.VERSION_NAME, result.optString("version_name"));
                intent.putExtra(UpdataDialogActivity.CONTENT, result.optString("content"));
                intent.putExtra(UpdataDialogActivity.URL, result.optString("url"));
                startActivity(intent);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 0 if the package lookup fails, so any positive server version then triggers
     * the prompt.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
