package com.melvotia.sftx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvotia.sftx.App;
import com.melvotia.sftx.R;
import com.melvotia.sftx.appupdata.UpdataDialogActivity;
import com.melvotia.sftx.appupdata.UpdataService;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.entity.OrderData;
import com.melvotia.sftx.entity.httpdata.LJFXData;
import com.melvotia.sftx.entity.httpdata.OrderData2;
import com.melvotia.sftx.enumtype.UserVipType;
import com.melvotia.sftx.google.zxing.encoding.EncodingHandler;
import com.melvotia.sftx.service.LocalService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's own support classes (utils, constant, entity, service, appupdata, zxing encoding).
 */
@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {

    @After
    public void resetLocation() {
        // Constant is static app state: leave the default city for the tests that follow.
        Constant.CITY = "北京市";
        Constant.LATITUDE = 39.9042;
        Constant.LONGGITUDE = 116.4074;
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void appInitialisesUtils() {
        assertTrue(app() instanceof App);
        assertSame(app(), Utils.getContext());
    }

    @Test
    public void spUtilsShareAndNamedInstanceSeeSameFile() {
        SPUtils.share().put("user_id", "42");
        SPUtils.share().put("isLogin", true);
        SPUtils.share().put("count", 3);
        SPUtils named = new SPUtils("sanfentianxia");
        assertEquals("42", named.getString("user_id"));
        assertTrue(named.getBoolean("isLogin"));
        assertEquals(3, named.getInt("count"));
        assertEquals("42", app().getSharedPreferences("sanfentianxia", Context.MODE_PRIVATE).getString("user_id", null));
        assertEquals("", named.getString("missing"));
        assertEquals("d", named.getString("missing", "d"));
        assertFalse(named.getBoolean("missing"));
        assertEquals(-1, named.getInt("missing"));
        named.clear();
        named.put("isLogin", false);
        assertEquals("", SPUtils.share().getString("user_id"));
        assertFalse(SPUtils.share().getBoolean("isLogin", true));
    }

    @Test
    public void toastShownFromMainAndBackgroundThread() throws Exception {
        ToastUtils.showShortSafe("main");
        assertEquals("main", ShadowToast.getTextOfLatestToast());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongSafe("worker");
            }
        });
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("worker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRegexBankAndNetwork() {
        assertTrue(EmptyUtils.isEmpty(null));
        assertTrue(EmptyUtils.isEmpty(""));
        assertTrue(EmptyUtils.isNotEmpty("x"));
        EditText et = new EditText(app());
        assertTrue(EmptyUtils.isEmpty(et));
        et.setText("123");
        assertFalse(EmptyUtils.isEmpty(et));
        assertTrue(EmptyUtils.isEmpty(new ArrayList<String>()));

        assertTrue(RegexUtils.isMobileExact("13800138000"));
        assertFalse(RegexUtils.isMobileExact("12800138000"));
        assertFalse(RegexUtils.isMobileExact("1380013800"));
        assertFalse(RegexUtils.isMobileExact(""));

        assertTrue(GetBank.checkBankCard("4111111111111111"));
        assertFalse(GetBank.checkBankCard("4111111111111112"));
        assertFalse(GetBank.checkBankCard("41111a1111111111"));
        assertEquals("中国工商银行", GetBank.getname("6222020200112233445"));
        assertEquals("招商银行", GetBank.getname("6225880000000000"));
        assertEquals("", GetBank.getname("9999990000000000"));

        assertTrue(NetworkUtils.isConnected());
    }

    @Test
    public void qrCodeEncodesTheText() throws Exception {
        String text = "{\"shop_id\":\"7\",\"id\":\"0\",\"money\":\"0\"}";
        Bitmap bitmap = EncodingHandler.createQRCode(text, 300);
        assertEquals(300, bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertEquals(text, decoded);
    }

    @Test
    public void addressUtilsReadsAssets() {
        AddressUtils addressUtils = new AddressUtils(app());
        List<String> provinces = addressUtils.getProvinces();
        assertEquals("山东省", provinces.get(0));
        assertTrue(provinces.contains("广东省"));
        assertEquals("济宁市", addressUtils.getC("山东省").get(0));
        assertTrue(addressUtils.getD("山东省", "济宁市").contains("任城区"));
        assertTrue(addressUtils.getC("火星").isEmpty());
    }

    @Test
    public void viewHolderCachesChildViews() {
        LinearLayout parent = new LinearLayout(app());
        TextView child = new TextView(app());
        child.setId(R.id.tv_updata_title);
        parent.addView(child);
        TextView found = ViewHolder.get(parent, R.id.tv_updata_title);
        assertSame(child, found);
        parent.removeAllViews();
        assertSame(child, ViewHolder.get(parent, R.id.tv_updata_title));
    }

    @Test
    public void entitiesAndGson() throws Exception {
        AddressData empty = new AddressData();
        assertEquals("", empty.getAddress_id());
        AddressData a = new AddressData(new JSONObject("{\"address_id\":\"5\",\"consignee\":\"张三\",\"is_default\":1}"));
        assertEquals("5", a.getAddress_id());
        assertTrue(a.is_default());

        OrderData o = new OrderData(new JSONObject("{\"order_id\":\"1\",\"status\":3,\"goods\":[{\"goods_name\":\"茶\",\"goods_num\":\"2\"}]}"));
        assertEquals("3", o.getStatus());
        assertEquals("茶", o.getGoodses().get(0).getGoods_name());

        List<LJFXData> list = GsonUtil.parseJsonArrayWithGson("[{\"jifen\":\"10\",\"remark\":\"r\",\"time\":\"1500000000\"}]", LJFXData.class);
        assertEquals("10", list.get(0).getJifen());
        assertTrue(GsonUtil.parseJsonArrayWithGson("", LJFXData.class).isEmpty());
        OrderData2 o2 = GsonUtil.parseJsonArrayWithGson("[{\"order_id\":\"9\",\"goods\":[{\"goods_price\":\"1.5\"}]}]", OrderData2.class).get(0);
        assertEquals("1.5", o2.getGoods().get(0).getGoods_price());

        assertEquals("金卡会员", UserVipType.getVipNameById("2"));
        assertEquals(R.drawable.bg_vip_diamond, UserVipType.getVipLogoById("3"));
    }

    @Test
    public void httpResultImplChecksStatus() throws Exception {
        final List<JSONObject> handled = new ArrayList<>();
        HttpResultImpl<JSONObject> callback = new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                handled.add(result);
            }
        };
        callback.onSuccess(new JSONObject("{\"status\":1,\"result\":\"ok\"}"));
        assertEquals(1, handled.size());
        callback.onSuccess(new JSONObject("{\"status\":0,\"msg\":\"失败了\"}"));
        assertEquals(1, handled.size());
        assertEquals("失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localServiceUsesLocationAndNearestCity() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLatitude(31.20);
        shanghai.setLongitude(121.50);
        shanghai.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(shanghai);

        Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        assertEquals("上海市", Constant.CITY);
        assertEquals(31.20, Constant.LATITUDE, 1e-9);
        assertEquals(121.50, Constant.LONGGITUDE, 1e-9);

        Location guangzhou = new Location(LocationManager.GPS_PROVIDER);
        guangzhou.setLatitude(23.10);
        guangzhou.setLongitude(113.30);
        guangzhou.setTime(System.currentTimeMillis() + 1000);
        shadowOf(lm).simulateLocation(guangzhou);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州市", Constant.CITY);
    }

    @Test
    public void localServiceDefaultsWithoutFix() {
        Constant.CITY = "x";
        Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        assertEquals("北京市", Constant.CITY);
        assertEquals(39.9042, Constant.LATITUDE, 1e-9);
    }

    @Test
    public void updataServiceOpensDialogOnlyForNewerVersion() {
        Intent old = new Intent(app(), UpdataService.class);
        old.putExtra("result", "{\"status\":1,\"result\":{\"version\":\"1\",\"content\":\"旧\",\"url\":\"http://x.example/a.apk\"}}");
        Robolectric.buildService(UpdataService.class, old).create().startCommand(0, 1);
        assertNull(shadowOf(app()).getNextStartedActivity());

        Intent newer = new Intent(app(), UpdataService.class);
        newer.putExtra("result", "{\"status\":1,\"result\":{\"version\":2,\"version_name\":\"1.1\",\"content\":\"修复问题\",\"url\":\"http://x.example/a.apk\"}}");
        Robolectric.buildService(UpdataService.class, newer).create().startCommand(0, 2);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UpdataDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("修复问题", started.getStringExtra("content"));

        ActivityController<UpdataDialogActivity> c = Robolectric.buildActivity(UpdataDialogActivity.class, started).setup();
        UpdataDialogActivity activity = c.get();
        assertEquals("修复问题", ((TextView) activity.findViewById(R.id.tv_updata_content)).getText().toString());
        activity.findViewById(R.id.btn_updata).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x.example/a.apk", view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
