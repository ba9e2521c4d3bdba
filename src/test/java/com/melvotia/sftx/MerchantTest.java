package com.melvotia.sftx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.activity.me.order.WaitForReceveFragment;
import com.melvotia.sftx.activity.near.ChooseCityActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.activity2.me.Me2Fragment;
import com.melvotia.sftx.activity2.myshop.BDBLListActivity;
import com.melvotia.sftx.activity2.myshop.BaodanActivity;
import com.melvotia.sftx.activity2.myshop.ChooseAddressByMapActivity;
import com.melvotia.sftx.activity2.myshop.GoodsManageActivity;
import com.melvotia.sftx.activity2.myshop.MyShopFragment;
import com.melvotia.sftx.activity2.myshop.OpenShopActivity;
import com.melvotia.sftx.activity2.myshop.SearchAddresActivity;
import com.melvotia.sftx.activity2.myshop.order.OrderAllActivity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep2Activity;
import com.melvotia.sftx.activity2.myshop.order.OrderSJStep3Activity;
import com.melvotia.sftx.activity2.myshop.order.QFHActivity;
import com.melvotia.sftx.activity2.myshop.order.WLLBActivity;
import com.melvotia.sftx.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.MallTest.click;
import static com.melvotia.sftx.MallTest.count;
import static com.melvotia.sftx.MallTest.next;
import static com.melvotia.sftx.MallTest.nextC;
import static com.melvotia.sftx.MallTest.text;
import static com.melvotia.sftx.MallTest.type;
import static com.melvotia.sftx.MallTest.waitFor;
import static com.melvotia.sftx.MeTest.fragment;
import static com.melvotia.sftx.MeTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the merchant's shop, declarations, goods and orders, from log-in as a merchant against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    @Before
    public void setUp() {
        TestSupport.resetApi();
        Constant.CITY = "北京市";
    }

    @Test
    public void mainScreenShowsBalanceShopAndMe() {
        FragmentActivity main = (FragmentActivity) merchant("13800000002");
        waitFor(() -> "5000.00".equals(text(main, R.id.tv_total_amount)));
        click(main, R.id.rbtn_store);
        assertEquals("商家老王", ((TextView) fragment(main, MyShopFragment.class).findViewById(R.id.tv_user_name)).getText().toString());
        click(main, R.id.rbtn_me);
        assertEquals("商家老王", ((TextView) fragment(main, Me2Fragment.class).findViewById(R.id.tv_userName)).getText().toString());
    }

    @Test
    public void opensAShopWithPhotoIndustryAndMapAddressThatThenShowsNearby() throws Exception {
        File photo = File.createTempFile("shop", ".png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        System.setProperty("standin.photo", photo.getAbsolutePath());
        TestSupport.state().add("users", Reply.obj("user_id", "6", "utype", "2", "phone", "13800000006",
                "password", "123456", "nickname", "新商家", "city", "北京市", "kyye", "0.00"));
        Activity open = openShop(merchant("13800000006"));
        waitFor(() -> "请填写店铺资料".equals(ShadowToast.getTextOfLatestToast()));
        type(open, R.id.et_shop_name, "新开小馆");
        type(open, R.id.et_phone, "010-66000006");
        type(open, R.id.et_shop_ow, "新商家");
        type(open, R.id.et_qq, "60006");
        type(open, R.id.et_desc, "10:00-21:00");
        click(open, R.id.imageButton1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        click(open, R.id.btn_sel_hangye);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("餐饮美食", text(open, R.id.btn_sel_hangye));

        click(open, R.id.et_shop_address);
        ShadowActivity.IntentForResult req = shadowOf(open).getNextStartedActivityForResult();
        Activity map = Robolectric.buildActivity(ChooseAddressByMapActivity.class, req.intent).setup().get();
        type(map, R.id.et_keyword, "王府井");
        ListView places = map.findViewById(R.id.list_content);
        waitFor(() -> count(places) == 1);
        places.performItemClick(null, 0, 0);
        assertEquals("北京市东城区王府井大街", text(map, R.id.et_address));
        click(map, R.id.tv_lt);
        shadowOf(open).receiveResult(req.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        click(open, R.id.btn_submit);
        waitFor(open::isFinishing);
        assertEquals("开店成功", ShadowToast.getTextOfLatestToast());

        JsonObject shop = TestSupport.state().find("shops", "user_id", "6");
        assertEquals("北京市", Reply.str(shop, "city"));
        assertEquals("东城区", Reply.str(shop, "district"));
        assertEquals("1", Reply.str(shop, "industry_id"));
        Activity main = member();
        click(main, R.id.rbtn_near);
        ListView near = main.findViewById(R.id.list_near_store);
        waitFor(() -> count(near) == 5);
        assertEquals("新开小馆", rowText(near, R.id.tv_store_name));
    }

    @Test
    public void movesTheShopToAnAddressFoundBySearchInAnotherCity() {
        Activity open = openShop(merchant("13800000002"));
        waitFor(() -> "老王家常菜".equals(text(open, R.id.et_shop_name)));
        click(open, R.id.et_shop_address);
        ShadowActivity.IntentForResult req = shadowOf(open).getNextStartedActivityForResult();
        Activity map = Robolectric.buildActivity(ChooseAddressByMapActivity.class, req.intent).setup().get();
        map.findViewById(R.id.cv_title_btn).performClick();
        ShadowActivity.IntentForResult sreq = shadowOf(map).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(SearchAddresActivity.class, sreq.intent).setup().get();
        ListView places = search.findViewById(R.id.list_content);
        waitFor(() -> count(places) == 5);
        click(search, R.id.btn_sel_city);
        ShadowActivity.IntentForResult creq = shadowOf(search).getNextStartedActivityForResult();
        Activity cities = Robolectric.buildActivity(ChooseCityActivity.class, creq.intent).setup().get();
        ListView cityList = cities.findViewById(R.id.list_content);
        int jining = 0;
        while (!"济宁市".equals(cityList.getAdapter().getItem(jining))) jining++;
        cityList.performItemClick(null, jining, 0);
        shadowOf(search).receiveResult(creq.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("济宁市", text(search, R.id.btn_sel_city));
        waitFor(() -> count(places) == 4);
        type(search, R.id.et_address, "太白");
        click(search, R.id.btn_search);
        waitFor(() -> count(places) == 1);
        places.performItemClick(null, 0, 0);
        shadowOf(map).receiveResult(sreq.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("济宁市任城区太白楼中路", text(map, R.id.et_address));
        click(map, R.id.tv_lt);
        shadowOf(open).receiveResult(req.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        click(open, R.id.btn_submit);
        waitFor(open::isFinishing);
        assertEquals("店铺资料已更新", ShadowToast.getTextOfLatestToast());
        JsonObject shop = TestSupport.state().find("shops", "id", "1");
        assertEquals("济宁市", Reply.str(shop, "city"));
        assertEquals("116.5902,35.4101", Reply.str(shop, "j_w_du"));
    }

    @Test
    public void declaresASaleAtAChosenRate() {
        Activity main = merchant("13800000002");
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_baodan);
        Activity baodan = next(BaodanActivity.class);
        type(baodan, R.id.et_phone, "13800000001");
        type(baodan, R.id.et_money, "100");
        click(baodan, R.id.btn_bdbl);
        ShadowActivity.IntentForResult req = shadowOf(baodan).getNextStartedActivityForResult();
        Activity rates = Robolectric.buildActivity(BDBLListActivity.class, req.intent).setup().get();
        ListView list = rates.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 3);
        list.performItemClick(null, 1, 1);
        shadowOf(baodan).receiveResult(req.intent, shadowOf(rates).getResultCode(), shadowOf(rates).getResultIntent());
        assertEquals("20% （可得返利积分40%）", text(baodan, R.id.btn_bdbl));
        assertEquals("20.00", text(baodan, R.id.tv_bdfeiyong));
        click(baodan, R.id.btn_submit);
        waitFor(() -> "报单费用暂只支持余额支付".equals(ShadowToast.getTextOfLatestToast()));
        click(baodan, R.id.btn_sel_pay_way);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_yue).performClick();
        click(baodan, R.id.btn_submit);
        waitFor(baodan::isFinishing);
        assertEquals("报单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4980.00", Reply.str(TestSupport.state().user("2"), "kyye"));
        assertEquals("160.00", Reply.str(TestSupport.state().user("1"), "zjf"));
    }

    @Test
    public void takesAGoodsOffSaleAndBack() {
        Activity main = merchant("13800000002");
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_spgl);
        ListView goods = next(GoodsManageActivity.class).findViewById(R.id.list_content);
        waitFor(() -> count(goods) == 4);
        assertEquals("招牌红烧肉", rowText(goods, R.id.tv_goods_name));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_on_sale).performClick();
        waitFor(() -> "上架".equals(rowText(goods, R.id.btn_on_sale)));
        assertEquals("0", Reply.str(TestSupport.state().find("goods", "goods_id", "1"), "is_on_sale"));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_on_sale).performClick();
        waitFor(() -> "下架".equals(rowText(goods, R.id.btn_on_sale)));
        assertEquals("1", Reply.str(TestSupport.state().find("goods", "goods_id", "1"), "is_on_sale"));
    }

    @Test
    public void shipsAPaidOrderWhichTheMemberThenReceives() {
        JsonObject order = paidOrder();
        Activity main = merchant("13800000002");
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_order_all);
        ListView all = nextC(OrderAllActivity.class).windowFocusChanged(true).get().findViewById(R.id.list_content);
        waitFor(() -> count(all) == 1);
        assertEquals("去发货", rowText(all, R.id.btn_b_btn4));

        click(main, R.id.btn_daishouhuo);
        Activity step2 = nextC(OrderSJStep2Activity.class).windowFocusChanged(true).get();
        ListView list = step2.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_b_btn4).performClick();
        ShadowActivity.IntentForResult req = shadowOf(step2).getNextStartedActivityForResult();
        Activity qfh = Robolectric.buildActivity(QFHActivity.class, req.intent).setup().get();
        click(qfh, R.id.btn_sel_wuliu);
        ShadowActivity.IntentForResult wreq = shadowOf(qfh).getNextStartedActivityForResult();
        Activity couriers = Robolectric.buildActivity(WLLBActivity.class, wreq.intent).setup().get();
        ((ListView) couriers.findViewById(R.id.list_content)).performItemClick(null, 5, 5);
        shadowOf(qfh).receiveResult(wreq.intent, shadowOf(couriers).getResultCode(), shadowOf(couriers).getResultIntent());
        assertEquals("顺丰", text(qfh, R.id.btn_sel_wuliu));
        type(qfh, R.id.et_wuliu_no, "SF123456");
        click(qfh, R.id.btn_submit);
        waitFor(qfh::isFinishing);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        shadowOf(step2).receiveResult(req.intent, shadowOf(qfh).getResultCode(), shadowOf(qfh).getResultIntent());
        ListView shipped = nextC(OrderSJStep3Activity.class).windowFocusChanged(true).get().findViewById(R.id.list_content);
        waitFor(() -> count(shipped) == 1);
        assertEquals("3", Reply.str(order, "status"));
        assertEquals("SF123456", Reply.str(order, "invoice_no"));

        click(member(), R.id.btn_order);
        FragmentActivity orders = (FragmentActivity) next(OrderActivity.class);
        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(3);
        TestSupport.idle();
        ListView receive = fragment(orders, WaitForReceveFragment.class).findViewById(R.id.list_content);
        waitFor(() -> receive.getAdapter() != null && receive.getAdapter().getCount() == 1);
    }

    @Test
    public void shippingWithoutACourierIsRefused() {
        JsonObject order = paidOrder();
        Activity main = merchant("13800000002");
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_order_all);
        Activity all = nextC(OrderAllActivity.class).windowFocusChanged(true).get();
        ListView list = all.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_b_btn4).performClick();
        ShadowActivity.IntentForResult req = shadowOf(all).getNextStartedActivityForResult();
        Activity qfh = Robolectric.buildActivity(QFHActivity.class, req.intent).setup().get();
        type(qfh, R.id.et_wuliu_no, "SF123456");
        click(qfh, R.id.btn_submit);
        TestSupport.idleFor(300);
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());
        assertFalse(qfh.isFinishing());
        assertEquals("2", Reply.str(order, "status"));
    }

    // ------------------------------------------------------------ steps

    /** logs a merchant in (password 123456) and returns Main2Activity */
    static Activity merchant(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_merchant);
        click(login, R.id.btn_login);
        return next(Main2Activity.class);
    }

    private static Activity member() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return MallTest.login();
    }

    private static Activity openShop(Activity main) {
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_open_shop);
        return next(OpenShopActivity.class);
    }

    /** a paid order of member 1 for one 招牌红烧肉 of shop 1 */
    private static JsonObject paidOrder() {
        return TestSupport.state().add("orders", Reply.obj("order_id", "1", "order_sn", "SN0001", "user_id", "1",
                "shop_id", "1", "status", "2", "total_amount", "38.00", "order_amount", "38.00", "consignee", "张三",
                "mobile", "13912345678", "shipping_name", "", "invoice_no", "", "log", Reply.arr(),
                "goods", Reply.arr(Reply.obj("goods_id", "1", "goods_name", "招牌红烧肉", "goods_num", "1",
                        "goods_price", "38.00", "original_img", "", "spec_key", "", "shop_id", "1", "is_comment", "0"))));
    }
}
