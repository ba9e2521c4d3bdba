/*
 * Shows a splash screen, starts the location service once every permission in Constant.PERMISSIONS
 * is granted, and after two seconds forwards to a main screen. Login state and user type are read
 * from shared preferences in onCreate and captured by the timer task, which picks MainActivity,
 * Main2Activity or Main3Activity for types "1", "2" or "3". If any permission is missing, the
 * service start moves to onRequestPermissionsResult. The timer is scheduled either way, so
 * navigation does not wait for the user's answer.
 */
package com.melvotia.sftx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.activity3.Main3Activity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.service.LocalService;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	/**
	 * Matched in onRequestPermissionsResult to pick out the answer to this request.
	 */
	private int MY_PERMISSION_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final boolean isLogin = new SPUtils("sanfentianxia").getBoolean("isLogin");

		final String user_type = SPUtils.share().getString("utype");

        /**本地服务定位**/
		if (!checkPermissionAllGranted(Constant.PERMISSIONS)) {
			// The answer arrives later in onRequestPermissionsResult, which starts the service if
			// everything was granted.
			ActivityCompat.requestPermissions(this, Constant.PERMISSIONS, MY_PERMISSION_REQUEST_CODE);
		}else {
			Intent startIntent = new Intent(WelcomeActivity.this, LocalService.class);
			startService(startIntent);
		}

        // 定时2000毫秒的Timer
        Timer timer = new Timer();
        // The task runs on the Timer's own background thread, not on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (isLogin){
                    if (user_type.equals("1")){
                        intent.setClass(WelcomeActivity.this, MainActivity.class);
                    } else if (user_type.equals("2")){
                        intent.setClass(WelcomeActivity.this, Main2Activity.class);
                    } else if (user_type.equals("3")){
                        intent.setClass(WelcomeActivity.this, Main3Activity.class);
                    }

                }else {
                    // Users who are not logged in always land on MainActivity, whatever the stored
                    // type.
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                }

                startActivity(intent);
                // Finishing removes the splash screen from the back stack.
                WelcomeActivity.this.finish();
            }
        }, 2000);
	}

	/**
	 * 判断是否获取进行权限组
	 */
	private boolean checkPermissionAllGranted(String[] permission) {
		// Returns false at the first permission not granted; an empty array counts as all granted.
		for (String aPermission : permission) {
			if (ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_CODE){
			boolean isAllGranted = true;
			// Any single denial skips the service; an empty results array leaves isAllGranted
			// true.
			for (int grant: grantResults) {
				if (grant != PackageManager.PERMISSION_GRANTED){
					isAllGranted = false;
					break;
				}
			}
			if (isAllGranted){
				Intent startIntent = new Intent(WelcomeActivity.this, LocalService.class);
				startService(startIntent);
			}else {
				ToastUtils.showShortSafe("无法获取定位权限，请开启定位权限");
			}
		}
	}
}
