/*
 * Hosts a three-tab screen in which the bottom buttons switch among home, shop and profile
 * fragments placed in one content container. Each fragment is created on its first selection and
 * afterwards only hidden or shown, never replaced. On creation the activity starts an app version
 * check. It then either requests the permissions in Constant.PERMISSIONS or, if all are already
 * held, starts LocalService. The permission callback starts the service once every requested
 * permission is granted. The back key opens a confirmation dialog before the activity finishes.
 */
package com.melvotia.sftx.activity2.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.home.HomeFragment;
import com.melvotia.sftx.activity2.me.Me2Fragment;
import com.melvotia.sftx.activity2.myshop.MyShopFragment;
import com.melvotia.sftx.appupdata.UpdataDialogActivity;
import com.melvotia.sftx.appupdata.UpdataService;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.service.LocalService;
import com.melvotia.sftx.utils.ToastUtils;
import com.smile.zqdialog.OnOkListener;
import com.smile.zqdialog.ZQAlertView;

public class Main2Activity extends AppCompatActivity {

    @BindView(R.id.rbtn_home)
    ImageButton rbtnHome;
    @BindView(R.id.rbtn_store)
    Button rbtnStore;
    @BindView(R.id.rbtn_me)
    Button rbtnMe;

    /**
     * Each stays null until its tab is first selected; after that the same instance is reused, so
     * its state survives switching tabs.
     */
    private HomeFragment homeFragment = null;
    private MyShopFragment myShopFragment = null;
    private Me2Fragment meFragment = null;

    /**
     * Request code that onRequestPermissionsResult compares against to recognise the answer to the
     * request made in init.
     */
    private int MY_PERMISSION_REQUEST_CODE = 259;//权限申请自定义码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the tab fragments are made again below, so the saved ones are not restored over them
        super.onCreate(null);
        setContentView(R.layout.activity_main_2);
        // Binding has to happen before init, because init clicks rbtnHome and the handlers use the
        // bound button fields.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        //APP版本更新检查
        checkVersion();
        //检查权限
        if (!checkPermissionAllGranted(Constant.PERMISSIONS)) {
            //申请权限
            ActivityCompat.requestPermissions(this, Constant.PERMISSIONS, MY_PERMISSION_REQUEST_CODE);
        } else {
            //开启本地服务
            Intent startIntent = new Intent(this, LocalService.class);
            // The service is started here only when every permission is already held; otherwise
            // starting it waits for onRequestPermissionsResult.
            startService(startIntent);
        }

        // Clicking in code selects the home tab at startup through the bound listener, so showHome
        // runs the same path as a user tap.
        rbtnHome.performClick();
    }
    
    /**
     * 检测是否所有的权限都已经授权
     *
     * @param permissions 所有权限合集
     * @return 全部已授权时为 true
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted; an empty array skips the loop and
        // yields true.
        for (String permission : permissions) {
            int state = ContextCompat.checkSelfPermission(this, permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // Starts true, so an empty grantResults array leaves it true and the service is
            // started.
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                //开启本地服务
                Intent startIntent = new Intent(this, LocalService.class);
                startService(startIntent);

            } else {
                // 提示用户开启定位权限
                ToastUtils.showShortSafe("无法获取定位权限，请开启定位权限");
                return;
            }
        }
    }

    @OnClick(R.id.rbtn_home)
    public void showHome(View view) {
        // Clears the selected state on all three buttons so that only the tapped one ends up
        // selected.
        setSelectedAll();
        view.setSelected(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every fragment that exists is hidden in the same transaction, leaving only the chosen
        // one visible in fy_content.
        hideAllFragment(ft);

        // The first selection adds a new fragment and later selections show the kept one. For
        // example, home, shop, home adds home, then adds shop with home hidden, then shows home
        // with shop hidden.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            ft.add(R.id.fy_content, homeFragment);
        } else {
            ft.show(homeFragment);
        }
        // commit runs the transaction asynchronously on the main thread rather than immediately.
        ft.commit();
    }

    @OnClick(R.id.rbtn_store)
    public void showMyStore(View view) {
        setSelectedAll();
        view.setSelected(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragment(ft);

        // Same add-on-first-use or show pattern as showHome, with myShopFragment as the kept
        // instance.
        if (myShopFragment == null) {
            myShopFragment = new MyShopFragment();
            ft.add(R.id.fy_content, myShopFragment);
        } else {
            ft.show(myShopFragment);
        }
        ft.commit();
    }

    @OnClick(R.id.rbtn_me)
    public void showMe(View view) {
        setSelectedAll();
        view.setSelected(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragment(ft);

        // Same add-on-first-use or show pattern, with meFragment as the kept instance.
        if (meFragment == null) {
            meFragment = new Me2Fragment();
            ft.add(R.id.fy_content, meFragment);
        } else {
            ft.show(meFragment);
        }
        ft.commit();
    }

    /**
     * Null checks skip tabs that have not been created yet; the hides go into the caller's
     * transaction, which the caller commits.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (homeFragment != null)
            ft.hide(homeFragment);
        if (myShopFragment != null)
            ft.hide(myShopFragment);
        if (meFragment != null)
            ft.hide(meFragment);
    }

    private void setSelectedAll() {
        rbtnHome.setSelected(false);
        rbtnStore.setSelected(false);
        rbtnMe.setSelected(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press opens the dialog; auto-repeat events from a
        // held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            // Returning true consumes the event, so the default back action does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        new ZQAlertView(this).setText("是否退出？")
                .setOkListener(new OnOkListener() {
                    @Override
                    public void onOk() {
                        // Only the OK choice in the dialog finishes the activity.
                        finish();
                    }
                })
                .show();
    }

    /**
     * Configures the version check with the activity class used for the download prompt and the
     * service class used for it, then starts the check with this activity as context.
     */
    private void checkVersion() {
        //版本升级检测
        VersionParams.Builder builder = new VersionParams.Builder()
                .setCustomDownloadActivityClass(UpdataDialogActivity.class)
                .setRequestUrl("http://www.mall.example//index.php/Api/User3/up_app")
                .setService(UpdataService.class);
        AllenChecker.startVersionCheck(this, builder.build());
    }

}
