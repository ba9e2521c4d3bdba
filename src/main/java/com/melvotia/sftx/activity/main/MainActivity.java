/*
 * Hosts the app's four bottom tabs (home, near, store, me) in one frame, switching between tab
 * fragments with hide and show transactions, and also runs the update check, the location
 * permission request and the back-key exit prompt. At creation, init checks for an update. It then
 * either asks for the location permissions or, if they are already held, starts LocalService.
 * Finally it picks the first tab by clicking that tab's button, so the normal click handler also
 * does the first display. Each tab handler clears every button selection, hides each fragment made
 * so far, then adds its own fragment on first use or shows it again. Home, me and the order button
 * need the stored isLogin flag; without it they open LoginActivity and leave the current tab as it
 * was.
 */
package com.melvotia.sftx.activity.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.home.HomeFragment;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.me.MeFragment;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.activity.near.NearFragment;
import com.melvotia.sftx.activity.store.StoreFragment;
import com.melvotia.sftx.appupdata.UpdataDialogActivity;
import com.melvotia.sftx.appupdata.UpdataService;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.service.LocalService;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.smile.zqdialog.OnOkListener;
import com.smile.zqdialog.ZQAlertView;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.rbtn_home)
    ImageButton rbtnHome;
    @BindView(R.id.rbtn_near)
    Button rbtnNear;
    @BindView(R.id.rbtn_store)
    Button rbtnStore;
    @BindView(R.id.rbtn_me)
    Button rbtnMe;
    @BindView(R.id.fy_content)
    FrameLayout fyContent;
    @BindView(R.id.btn_order)
    Button btnOrder; // 查看订单

    /**
     * Read once, in init: when true, the store tab is opened first instead of the login-based
     * default. It is reset to false there, so a later creation of this activity goes back to the
     * default.
     */
    public static  boolean isToShop = false;

    /**
     * Tab fragments are made only the first time their tab is shown and then kept, so switching
     * back shows the same instance with its state; a null field means that tab was never added.
     */
    private HomeFragment homeFragment = null;
    private NearFragment nearFragment = null;
    private StoreFragment myStoreFragment = null;
    private MeFragment meFragment = null;

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so results of any
     * other permission request are ignored there.
     */
    private int MY_PERMISSION_REQUEST_CODE = 0x103;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the tab fragments are made again below, so the saved ones are not restored over them
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Binding must come before init, because init clicks the tab buttons and their click
        // handlers are attached by this call.
        ButterKnife.bind(this);

        init();
    }

    private void init() {

        //检测移动更新
        checkVersion();

        //判断权限
        if(!checkPermissionAllGranted(Constant.PERMISSIONS)){
            // The request is asynchronous; in this branch LocalService is started later, from
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(MainActivity.this,Constant.PERMISSIONS,MY_PERMISSION_REQUEST_CODE);
        }else {

            //启动本地定位服务
            Intent startIntent = new Intent(this, LocalService.class);
            startService(startIntent );
        }

        if(isToShop){
            // performClick runs the same handler a tap would, through the listener attached at
            // bind time, so the first tab goes through the normal show logic.
            rbtnStore.performClick();
            isToShop = false;
        }else {
            //默认显示
            boolean isLogin = SPUtils.share().getBoolean("isLogin");
            // Logged-in users start on home and others on near, since for them the home handler
            // would open login instead of showing a tab.
            if(isLogin) {
                rbtnHome.performClick();
            }else{
                rbtnNear.performClick();
            }
        }
    }

    /**
     * 判断是否已经允许了权限
     * @param permissions 权限列表
     * @return  true 表示允许了，false 表示至少有一个权限没有允许
     */
    private boolean checkPermissionAllGranted(String[] permissions) {

        // Returns at the first permission not granted. For example, with three permissions where
        // the second is denied, the third is never checked. An empty array returns true.
        for( String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ) {
                // 如果有没有被允许的权限
                return false;
            }
        }

        return true;
    }

    // 接收是否允许权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == MY_PERMISSION_REQUEST_CODE){


            // Starts true, so an empty grantResults array leaves it true and the location service
            // is started.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 如果所有的权限都授予了,启动定位服务
                Intent startIntent = new Intent(this,LocalService.class);
                startService(startIntent );
            } else {
                // 至少有一个权限没有授予
                ToastUtils.showShortSafe("无法获取定位权限，请开启定位权限");

            }
        }
    }

    /**
     * 查看订单
     * @param v
     */
    @OnClick(R.id.btn_order)
    public void showOrder(View v){


        // With isLogin false, LoginActivity opens instead of the order list.
        boolean isLogin = SPUtils.share().getBoolean("isLogin");

        if(!isLogin) {
            Tools.toActivity(this, LoginActivity.class);
        }else{
            Tools.toActivity(this, OrderActivity.class);
        }
    }

    /**
     * 显示一级页面
     * @param v
     */
    @OnClick(R.id.rbtn_home)
    public void showHome(View v){


        // When not logged in, only LoginActivity is opened; button selection and the visible
        // fragment stay as they were.
        boolean isLogin = SPUtils.share().getBoolean("isLogin");

        if(!isLogin) {
            Tools.toActivity(this, LoginActivity.class);
        }else{

            // Every button is cleared first so exactly one tab button ends up selected.
            setSelectedAll();
            rbtnHome.setSelected(true);

            FragmentManager fgManager = getSupportFragmentManager();
            FragmentTransaction ft = fgManager.beginTransaction();

            // 隐藏所有一级界面
            hideAllFragment(ft);

            // 显示一级首页界面
            if(homeFragment == null ){
                // First visit: homeFragment was null, so hideAllFragment skipped it, and it is
                // added into fy_content. Later visits only show the kept instance.
                homeFragment = new HomeFragment();
                ft.add(R.id.fy_content, homeFragment);
            }else {
                ft.show(homeFragment);
            }
            // The hides and the add or show are applied together by this one commit, so the tab
            // switch happens in a single step.
            ft.commit();
        }
    }

    /**
     * 显示附近
     * @param v
     */
    @OnClick(R.id.rbtn_near)
    public void showNear(View v){


        // Unlike home and me, near and store need no login, so these two handlers always switch
        // the tab.
        FragmentManager fgManager = getSupportFragmentManager();
        FragmentTransaction ft = fgManager.beginTransaction();

        // 隐藏所有一级界面
        hideAllFragment(ft);

        setSelectedAll();
        rbtnNear.setSelected(true);


        if(nearFragment == null ){
            nearFragment = new NearFragment();
            ft.add(R.id.fy_content, nearFragment);
        }else {
            ft.show(nearFragment);
        }
        ft.commit();

    }

    /**
     * 显示盟友
     * @param v
     */
    @OnClick(R.id.rbtn_store)
    public void showMyStore(View v){


        FragmentManager fgManager = getSupportFragmentManager();
        FragmentTransaction ft = fgManager.beginTransaction();

        // 隐藏所有一级界面
        hideAllFragment(ft);

        setSelectedAll();
        rbtnStore.setSelected(true);


        if(myStoreFragment == null){
            myStoreFragment = new StoreFragment();
            ft.add(R.id.fy_content, myStoreFragment);
        }else {
            ft.show(myStoreFragment);

        }
        ft.commit();

    }

    /**
     * 显示“我”的页面
     * @param v
     */
    @OnClick(R.id.rbtn_me)
    public void showMe(View v){

        // Same login gate as showHome: without isLogin, the current tab stays and LoginActivity
        // opens.
        boolean isLogin = SPUtils.share().getBoolean("isLogin");

        if(!isLogin) {
            Tools.toActivity(this, LoginActivity.class);
        }else{

            setSelectedAll();
            rbtnMe.setSelected(true);

            FragmentManager fgManager = getSupportFragmentManager();
            FragmentTransaction ft = fgManager.beginTransaction();

            // 隐藏所有一级界面
            hideAllFragment(ft);



            // 显示一级我的界面
            if(meFragment == null ){
                meFragment = new MeFragment();
                ft.add(R.id.fy_content, meFragment);
            }else {
                ft.show(meFragment);
            }
            ft.commit();
        }
    }

    /**
     *  隐藏所有一级页面
     */
    private void hideAllFragment( FragmentTransaction ft){

        // Only fragments already added can be hidden; fields still null belong to tabs never
        // opened.
        if(homeFragment != null){
            ft.hide(homeFragment);
        }
        if(nearFragment != null){
            ft.hide(nearFragment);
        }
        if(myStoreFragment != null){
            ft.hide(myStoreFragment);
        }
        if(meFragment != null){
            ft.hide(meFragment);
        }
    }

    private void setSelectedAll(){
        rbtnHome.setSelected(false);
        rbtnStore.setSelected(false);
        rbtnNear.setSelected(false);
        rbtnMe.setSelected(false);
    }


    /**
     * 重写 返回键 的点击事件
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) opens the exit dialog and returns true, consuming
        // the key so super never handles it. Repeats from holding the key, and every other key, go
        // to super.
        boolean isQuit = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exit();
            isQuit = true;
        } else {
            isQuit = super.onKeyDown(keyCode, event);
        }
        return isQuit;
    }

    /**
     * 退出
     */
    public void exit() {

        // Only the OK listener calls finish; no other dialog action is hooked here, so the
        // activity stays unless OK is pressed.
        new ZQAlertView(this).setText("是否退出？").setOkListener(new OnOkListener() {
            @Override
            public void onOk() {
                finish();
            }
        }).show();

    }




    /**
     * 检查新版本
     */
    private void checkVersion(){

        // The update library is given UpdataDialogActivity as its custom download screen and
        // UpdataService as its service class, along with the server's update endpoint. This runs
        // first in init, before permissions are settled.
        VersionParams.Builder builder = new VersionParams.Builder()
                .setCustomDownloadActivityClass(UpdataDialogActivity.class)
                .setRequestUrl("https://www.mall-server.example//index.php/Api/User3/up_app")
                .setService(UpdataService.class);
        AllenChecker.startVersionCheck(this, builder.build());
    }
}
