/*
 * Runs the merchant's screens end to end under Robolectric: the main screen, opening or editing a
 * shop, declaring a sale, managing goods and shipping orders. Each test logs in through merchant()
 * with the merchant's phone and drives the screens through the AppSteps helpers. It then checks
 * TestSupport's shared state, which setUp resets before each test together with the current city.
 * Screens started for a result are closed with back(), which returns control to the caller.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.activity.me.order.WaitForReceveFragment;
import com.melvotia.sftx.activity.me.order.WuLiuActivity;
import com.melvotia.sftx.activity.near.ChooseCityActivity;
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
import com.melvotia.sftx.utils.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The merchant's shop, declarations, goods and orders, from log-in as a merchant against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    @Before
    public void setUp() {
        // The reset clears shops, orders and users changed by a previous test.
        TestSupport.resetApi();
        // Constant.CITY is a static field that a test can change by picking a city, so it is set
        // back before each test.
        Constant.CITY = "北京市";
    }

    @Test
    public void mainScreenShowsBalanceShopAndMe() {
        Activity main = merchant(MERCHANT);
        // The balance is filled in by a request, so the test waits for it before switching tabs.
        waitFor(() -> "5000.00".equals(text(main, R.id.tv_total_amount)));
        click(main, R.id.rbtn_store);
        assertEquals("商家老王", text(fragment(main, MyShopFragment.class), R.id.tv_user_name));
        click(main, R.id.rbtn_me);
        assertEquals("商家老王", text(fragment(main, Me2Fragment.class), R.id.tv_userName));
        waitFor(() -> SPUtils.share().getString("aboutus").contains("Android版"));
    }

    @Test
    public void opensAShopWithPhotoIndustryAndMapAddressThatThenShowsNearby() throws Exception {
        photo(80, 60);
        // User 6 is a merchant (utype 2) with no shop yet; opening the shop screen for it shows
        // the fill-in-shop-details toast.
        TestSupport.state().add("users", Reply.obj("user_id", "6", "utype", "2", "phone", "13800000006",
                "password", "123456", "nickname", "新商家", "city", "北京市", "kyye", "0.00"));
        Activity open = openShop(merchant("13800000006"));
        waitFor(() -> "请填写店铺资料".equals(toast()));
        type(open, R.id.et_shop_name, "新开小馆");
        type(open, R.id.et_phone, "010-66000006");
        type(open, R.id.et_shop_ow, "新商家");
        type(open, R.id.et_qq, "60006");
        type(open, R.id.et_desc, "10:00-21:00");
        // The image button opens the photo dialog; choosing btn_photo uploads the 80 by 60 image
        // set up by photo().
        click(open, R.id.imageButton1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        waitFor(() -> "上传成功".equals(toast()));
        click(open, R.id.btn_sel_hangye);
        // Confirming the industry dialog without changing it keeps the first entry, which is
        // stored as industry_id 1.
        confirmDialog();
        assertEquals("餐饮美食", text(open, R.id.btn_sel_hangye));

        click(open, R.id.et_shop_address);
        Activity map = forResult(open, ChooseAddressByMapActivity.class);
        type(map, R.id.et_keyword, "王府井");
        ListView places = map.findViewById(R.id.list_content);
        // Typing a shorter keyword and then the full one again, with a layout pass and an idle,
        // must still leave one result, so results are replaced rather than appended.
        waitFor(() -> count(places) == 1);
        type(map, R.id.et_keyword, "王府");
        layoutPass(places);
        type(map, R.id.et_keyword, "王府井");
        TestSupport.idle();
        assertEquals(1, count(places));
        places.performItemClick(null, 0, 0);
        assertEquals("北京市东城区王府井大街", text(map, R.id.et_address));
        // tv_lt confirms the picked address, and back() hands it to the open-shop screen.
        click(map, R.id.tv_lt);
        back(open, map);
        click(open, R.id.btn_submit);
        waitFor(open::isFinishing);
        assertEquals("开店成功", toast());
        sealed("user1/up_up_shops", "user1/up_shops", "user1/upload_shops");

        // The new shop takes city and district from the place picked on the map.
        JsonObject shop = TestSupport.state().find("shops", "user_id", "6");
        assertEquals("北京市", Reply.str(shop, "city"));
        assertEquals("东城区", Reply.str(shop, "district"));
        assertEquals("1", Reply.str(shop, "industry_id"));
        Activity main = login();
        click(main, R.id.rbtn_near);
        ListView near = main.findViewById(R.id.list_near_store);
        // The nearby list for the logged-in member holds 5 shops, with the new shop in the first
        // row.
        waitFor(() -> count(near) == 5);
        assertEquals("新开小馆", rowText(near, R.id.tv_store_name));
    }

    @Test
    public void movesTheShopToAnAddressFoundBySearchInAnotherCity() {
        Activity open = openShop(merchant(MERCHANT));
        // The shop name shows once the existing shop's data has loaded, before its address is
        // changed.
        waitFor(() -> "老王家常菜".equals(text(open, R.id.et_shop_name)));
        click(open, R.id.et_shop_address);
        Activity map = forResult(open, ChooseAddressByMapActivity.class);
        map.findViewById(R.id.cv_title_btn).performClick();
        Activity search = forResult(map, SearchAddresActivity.class);
        ListView places = search.findViewById(R.id.list_content);
        // The search screen first lists 5 places for the city set in setUp; picking the other city
        // cuts this to 4.
        waitFor(() -> count(places) == 5);
        click(search, R.id.btn_sel_city);
        Activity cities = forResult(search, ChooseCityActivity.class);
        pickCity(cities, "济宁市");
        back(search, cities);
        assertEquals("济宁市", text(search, R.id.btn_sel_city));
        waitFor(() -> count(places) == 4);
        type(search, R.id.et_address, "太白");
        search.findViewById(R.id.btn_search).performClick();
        layoutPass(places);
        // A keyword search narrows the list to one place.
        waitFor(() -> count(places) == 1);
        SmartRefreshLayout more = search.findViewById(R.id.refrensh);
        // Pulling up for more with no further results must end the loading state and leave the one
        // row.
        NearTest.pullUp(more, places);
        TestSupport.idle();
        assertFalse(more.isLoading());
        places.performItemClick(null, 0, 0);
        back(map, search);
        assertEquals("济宁市任城区太白楼中路", text(map, R.id.et_address));
        click(map, R.id.tv_lt);
        back(open, map);
        click(open, R.id.btn_submit);
        waitFor(open::isFinishing);
        assertEquals("店铺资料已更新", toast());
        JsonObject shop = TestSupport.state().find("shops", "id", "1");
        assertEquals("济宁市", Reply.str(shop, "city"));
        // The shop's coordinates are stored as longitude,latitude from the picked place.
        assertEquals("116.5902,35.4101", Reply.str(shop, "j_w_du"));
    }

    @Test
    public void declaresASaleAtAChosenRate() {
        Activity main = merchant(MERCHANT);
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_baodan);
        Activity baodan = next(BaodanActivity.class);
        type(baodan, R.id.et_phone, "13800000001");
        // A lone "." is typed first, and the amount of 100 that replaces it must still work.
        type(baodan, R.id.et_money, ".");
        type(baodan, R.id.et_money, "100");
        click(baodan, R.id.btn_bdbl);
        Activity rates = forResult(baodan, BDBLListActivity.class);
        ListView list = rates.findViewById(R.id.list_content);
        // The rate list has 3 entries; position 1 is the 20% rate.
        waitFor(() -> count(list) == 3);
        list.performItemClick(null, 1, 1);
        back(baodan, rates);
        assertEquals("20% （可得返利积分40%）", text(baodan, R.id.btn_bdbl));
        // The fee is the amount times the rate: 100 × 20% = 20.00.
        assertEquals("20.00", text(baodan, R.id.tv_bdfeiyong));
        click(baodan, R.id.btn_submit);
        // Submitting before a payment way is chosen gets the balance-only toast; the balance
        // option is then picked from the popup.
        waitFor(() -> "报单费用暂只支持余额支付".equals(toast()));
        click(baodan, R.id.btn_sel_pay_way);
        popup().findViewById(R.id.btn_yue).performClick();
        click(baodan, R.id.btn_submit);
        waitFor(baodan::isFinishing);
        assertEquals("报单成功", toast());
        // The merchant's balance drops by the fee: 5000.00 − 20.00 = 4980.00.
        assertEquals("4980.00", field(MERCHANT, "kyye"));
        assertEquals("160.00", field(MEMBER, "zjf"));
        sealed("user1/subform_pay");
    }

    @Test
    public void takesAGoodsOffSaleAndBack() {
        Activity main = merchant(MERCHANT);
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_spgl);
        ListView goods = next(GoodsManageActivity.class).findViewById(R.id.list_content);
        // The merchant's 4 goods are listed, and the first row is goods_id 1.
        waitFor(() -> count(goods) == 4);
        assertEquals("招牌红烧肉", rowText(goods, R.id.tv_goods_name));
        row(goods, 0).findViewById(R.id.btn_on_sale).performClick();
        // Each click flips is_on_sale on goods_id 1, from 1 to 0 and back, and the button label
        // follows.
        waitFor(() -> "上架".equals(rowText(goods, R.id.btn_on_sale)));
        assertEquals("0", Reply.str(TestSupport.state().find("goods", "goods_id", "1"), "is_on_sale"));
        row(goods, 0).findViewById(R.id.btn_on_sale).performClick();
        waitFor(() -> "下架".equals(rowText(goods, R.id.btn_on_sale)));
        assertEquals("1", Reply.str(TestSupport.state().find("goods", "goods_id", "1"), "is_on_sale"));
    }

    @Test
    public void shipsAPaidOrderWhichTheMemberThenReceives() {
        // order() seeds a paid order in status 2. The returned object is the one held in state, so
        // later asserts see the shipping request's changes.
        JsonObject order = order("2", "1", 1);
        Activity main = merchant(MERCHANT);
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_order_all);
        ActivityController<OrderAllActivity> allC = nextC(OrderAllActivity.class).windowFocusChanged(true);
        ListView all = allC.get().findViewById(R.id.list_content);
        waitFor(() -> count(all) == 1);
        // A status-2 order in the all-orders list offers the ship action on btn_b_btn4.
        assertEquals("去发货", rowText(all, R.id.btn_b_btn4));

        click(main, R.id.btn_daishouhuo);
        Activity step2 = nextC(OrderSJStep2Activity.class).windowFocusChanged(true).get();
        ListView list = step2.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.btn_b_btn4).performClick();
        Activity qfh = forResult(step2, QFHActivity.class);
        click(qfh, R.id.btn_sel_wuliu);
        Activity couriers = forResult(qfh, WLLBActivity.class);
        ((ListView) couriers.findViewById(R.id.list_content)).performItemClick(null, 5, 5);
        back(qfh, couriers);
        assertEquals("顺丰", text(qfh, R.id.btn_sel_wuliu));
        type(qfh, R.id.et_wuliu_no, "SF123456");
        click(qfh, R.id.btn_submit);
        waitFor(qfh::isFinishing);
        assertEquals("发货成功", toast());
        back(step2, qfh);
        ListView shipped = nextC(OrderSJStep3Activity.class).windowFocusChanged(true).get().findViewById(R.id.list_content);
        waitFor(() -> count(shipped) == 1);
        // Shipping sets the order to status 3 and stores the waybill number.
        assertEquals("3", Reply.str(order, "status"));
        assertEquals("SF123456", Reply.str(order, "invoice_no"));
        allC.windowFocusChanged(false).windowFocusChanged(true);
        // After a focus reload, the all-orders row offers the logistics view, which shows the
        // waybill number.
        waitFor(() -> "查看物流".equals(rowText(all, R.id.btn_b_btn4)));
        row(all, 0).findViewById(R.id.btn_b_btn4).performClick();
        Activity wuliu = next(WuLiuActivity.class);
        waitFor(() -> text(wuliu, R.id.tv_invoice_no).equals("运单号码：SF123456"));
        sealed("user2/order_list");

        click(login(), R.id.btn_order);
        // The member then sees the shipped order on tab 3 of the order screen, the
        // waiting-for-receipt fragment.
        ListView receive = tab(next(OrderActivity.class), 3, WaitForReceveFragment.class);
        waitFor(() -> count(receive) == 1);
    }

    @Test
    public void shippingWithoutACourierIsRefused() {
        JsonObject order = order("2", "1", 1);
        Activity main = merchant(MERCHANT);
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_order_all);
        Activity all = nextC(OrderAllActivity.class).windowFocusChanged(true).get();
        ListView list = all.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.btn_b_btn4).performClick();
        Activity qfh = forResult(all, QFHActivity.class);
        type(qfh, R.id.et_wuliu_no, "SF123456");
        click(qfh, R.id.btn_submit);
        // Without a courier the submit is refused locally: after 300 ms the courier toast shows,
        // the screen stays open, and the order remains in status 2.
        TestSupport.idleFor(300);
        assertEquals("请选择物流公司", toast());
        assertFalse(qfh.isFinishing());
        assertEquals("2", Reply.str(order, "status"));
    }

    // ------------------------------------------------------------ steps

    private static Activity openShop(Activity main) {
        // The store tab must be selected before btn_open_shop is clicked on its fragment.
        click(main, R.id.rbtn_store);
        click(main, R.id.btn_open_shop);
        return next(OpenShopActivity.class);
    }
}
