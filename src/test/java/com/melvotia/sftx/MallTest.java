/*
 * Robolectric tests of the member's store flow: hot and featured lists, categories and search, the
 * product page with specs, cart and collect, cart totals, checkout with address, balance and
 * points, and payment. Each test resets the API and seeds carts, addresses or reviews straight
 * into TestSupport.state(). It then drives the screens through AppSteps and checks both the shown
 * text and the stored orders, carts, stock and balance. The static steps at the end log in, open
 * the store and prepare data, and the tests build on them.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.me.AddAddressActivity;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.activity.store.ChooseAddressActivity;
import com.melvotia.sftx.activity.store.ConfirmOrderActivity;
import com.melvotia.sftx.activity.store.GoodsListActivity;
import com.melvotia.sftx.activity.store.PayActivity;
import com.melvotia.sftx.activity.store.PingjiaGoodsFragment;
import com.melvotia.sftx.activity.store.ProductActivity;
import com.melvotia.sftx.activity.store.RQSPActivity;
import com.melvotia.sftx.activity.store.SPFLActivity;
import com.melvotia.sftx.activity.store.ShopCarActivity;
import com.melvotia.sftx.activity.store.ZPRMActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the mall, the product page, the cart, checkout and paying, from log-in against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Before
    public void setUp() {
        // A fresh API state per test keeps the carts, orders and stock changed by one test from
        // affecting another.
        TestSupport.resetApi();
    }

    @Test
    public void browsesHotGoodsCategoriesAndACategorysGoods() {
        Activity main = store();
        click(main, R.id.btn_rqsp);
        RQSPActivity hotScreen = next(RQSPActivity.class);
        ListView hot = hotScreen.findViewById(R.id.list_content);
        // Waits for the first load of each list before the refreshes below.
        waitFor(() -> count(hot) == 6);
        click(main, R.id.btn_zprm);
        ZPRMActivity zprmScreen = next(ZPRMActivity.class);
        ListView zprm = zprmScreen.findViewById(R.id.list_content);
        waitFor(() -> count(zprm) == 6);
        // Both lists refresh, then get a layout pass before idling. If either adapter's data
        // changed without a notification, layoutPass throws.
        hotScreen.onRefresh();
        zprmScreen.onRefresh();
        layoutPass(hot);
        layoutPass(zprm);
        waitFor(() -> count(hot) == 6 && count(zprm) == 6);
        // Tapping these items must start nothing. Clearing the queue first means any Intent found
        // below came from those taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        hot.performItemClick(null, 0, 0);
        zprm.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(main, R.id.btn_spfl);
        Activity spfl = next(SPFLActivity.class);
        ExpandableListView right = spfl.findViewById(R.id.list_right);
        // The right-hand list first shows two groups, the first of them with four children.
        // Choosing the second left entry narrows it to one group.
        waitFor(() -> right.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, count(spfl.findViewById(R.id.list_left)));
        assertEquals(4, right.getExpandableListAdapter().getChildrenCount(0));
        ((ListView) spfl.findViewById(R.id.list_left)).performItemClick(null, 1, 1);
        assertEquals(1, right.getExpandableListAdapter().getGroupCount());
        right.performItemClick(null, 0, 0);
        Activity list = next(GoodsListActivity.class);
        ListView goods = list.findViewById(R.id.list_content);
        waitFor(() -> count(goods) == 4);
        // Row 1 opens the product whose title the next wait checks.
        goods.performItemClick(null, 1, 0);
        Activity product = next(ProductActivity.class);
        waitFor(() -> text(product, R.id.tv_pru_title).equals("烟台红富士苹果"));
    }

    @Test
    public void productPageAddsChosenSpecToCartAndCollects() {
        Activity product = searchAndOpen("咖啡", "手冲咖啡");
        // The stock is shown before any spec is chosen.
        assertEquals("库存: 80", text(product, R.id.tv_store_count));
        click(product, R.id.btn_guige);
        ListView specs = ShadowDialog.getLatestDialog().findViewById(R.id.list_guige);
        waitFor(() -> count(specs) == 2);
        click(product, R.id.btn_add_shop_car);
        // Adding to the cart with no spec chosen is refused with a toast.
        waitFor(() -> "请输入商品规格".equals(toast()));
        for (int row = 0; row < 2; row++) {
            TagFlowLayout tags = row(specs, row).findViewById(R.id.id_flowlayout);
            // Tapping tag 0 in row 0 and tag 1 in row 1 picks one value for each spec line. The
            // choice is shown as " 热 大杯" and stored in the cart as the spec_key checked below.
            tags.getChildAt(row).performClick();
        }
        assertEquals(" 热 大杯", text(product, R.id.tv_has_sel));
        click(product, R.id.btn_add_shop_car);
        waitFor(() -> "加入到购物车成功!".equals(toast()));
        JsonObject cart = TestSupport.state().find("carts", "goods_id", "3");
        assertEquals("3_6", Reply.str(cart, "spec_key"));
        assertEquals("1", Reply.str(cart, "goods_num"));
        // Tapping the chosen tag again deselects it and clears the selection text, so adding is
        // refused once more.
        row(specs, 1).<TagFlowLayout>findViewById(R.id.id_flowlayout).getChildAt(1).performClick();
        assertEquals("", text(product, R.id.tv_has_sel));
        click(product, R.id.btn_add_shop_car);
        waitFor(() -> "请输入商品规格".equals(toast()));

        click(product, R.id.btn_collect);
        waitFor(() -> product.findViewById(R.id.btn_collect).isSelected());
        // Collect toggles: user 1 has one collections record after the first tap and none after
        // the second.
        assertEquals(1, TestSupport.state().where("collections", "user_id", "1").size());
        click(product, R.id.btn_collect);
        waitFor(() -> !product.findViewById(R.id.btn_collect).isSelected());
        assertEquals(0, TestSupport.state().where("collections", "user_id", "1").size());
    }

    @Test
    public void buysNowWithTheDefaultAddress() {
        // Gives member 1 a default address, so the confirm screen fills it in without the chooser.
        address("1");
        Activity product = searchAndOpen("炸酱面", "老北京炸酱面");
        click(product, R.id.btn_buy_now);
        Activity confirm = next(ConfirmOrderActivity.class);
        assertEquals("张三", text(confirm, R.id.tv_name));
        // One of goods 2 costs 22.0 on the confirm screen, and the pay screen shows it with two
        // decimals as 22.00.
        assertEquals("实付款：￥22.0", text(confirm, R.id.tv_amount));
        click(confirm, R.id.btn_submit);
        Activity pay = next(PayActivity.class);
        assertEquals("应付金额：￥22.00", text(pay, R.id.tv_order_amount));
        JsonObject order = TestSupport.state().find("orders", "user_id", "1");
        // Submitting creates the order with status 1 and takes one item off goods 2's stock, so
        // 200 becomes 199.
        assertEquals("1", Reply.str(order, "status"));
        assertEquals("199", Reply.str(TestSupport.state().find("goods", "goods_id", "2"), "store_count"));
    }

    @Test
    public void cartChangesAmountsChoosesItemsAndTotals() {
        cart("6", 1);
        cart("5", 1);
        click(store(), R.id.btn_shop_car);
        Activity car = next(ShopCarActivity.class); // no window focus: one load, none to overwrite the choices
        ListView list = car.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 2);
        // One of goods 6 plus one of goods 5 gives 22.7. One more of row 0 (goods 6) adds 9.9,
        // which makes 32.6.
        assertEquals("总计: 22.7元", text(car, R.id.tv_prive_all));
        View row0 = row(list, 0);
        row0.findViewById(R.id.btn_addnum).performClick();
        assertEquals("总计: 32.6元", text(car, R.id.tv_prive_all));
        click(car, R.id.ibtn_choose_all);
        // Choose-all toggles. The first press unchooses every row, giving 0.0, and the second
        // chooses them all again.
        assertEquals("总计: 0.0元", text(car, R.id.tv_prive_all));
        click(car, R.id.ibtn_choose_all);
        assertEquals("总计: 32.6元", text(car, R.id.tv_prive_all));
        row(list, 1).findViewById(R.id.ibtn_choose).performClick();
        // Unchoosing row 1 leaves only goods 6 at 2 x 9.9 = 19.8, which is the single row sent to
        // checkout.
        assertEquals("总计: 19.8元", text(car, R.id.tv_prive_all));
        click(car, R.id.btn_jiesuan);
        Activity confirm = next(ConfirmOrderActivity.class);
        assertEquals(1, rows(confirm));
        assertEquals("实付款：￥19.8", text(confirm, R.id.tv_amount));
        // The added item was also saved to the cart record, not just shown on the screen.
        assertEquals("2", Reply.str(TestSupport.state().find("carts", "goods_id", "6"), "goods_num"));
    }

    @Test
    public void checksOutWithANewAddressAndPaysFromBalance() {
        cart("2", 2);
        cart("4", 1);
        Activity car = openCart();
        waitFor(() -> rows(car) == 2);
        click(car, R.id.btn_jiesuan);
        ActivityController<ConfirmOrderActivity> confirmC = nextC(ConfirmOrderActivity.class);
        Activity confirm = confirmC.get();
        // With no saved address, the confirm screen shows the prompt to pick one.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_tx_address_sel).getVisibility());
        click(confirm, R.id.ly_address);
        // The address list loads when the screen gains window focus, so focus is toggled after the
        // save to load the new address.
        ActivityController<ChooseAddressActivity> chooseC = nextC(ChooseAddressActivity.class).windowFocusChanged(true);
        Activity choose = chooseC.get();
        choose.findViewById(R.id.cv_title_btn).performClick();
        Activity add = next(AddAddressActivity.class);
        fillAddress(add, "李四", "济宁市", "太白路1号");
        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        chooseC.windowFocusChanged(false).windowFocusChanged(true);
        ListView addresses = choose.findViewById(R.id.list_content);
        waitFor(() -> count(addresses) == 1);
        // Further focus cycles, a layout pass and 800 of idling check that repeated reloads still
        // leave one row and keep the list notified.
        chooseC.windowFocusChanged(false).windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
        layoutPass(addresses);
        TestSupport.idleFor(800);
        assertEquals(1, count(addresses));
        addresses.performItemClick(null, 0, 0);
        // Picking an address finishes the chooser, and back then delivers the result to the
        // confirm screen.
        assertTrue(choose.isFinishing());
        back(confirm, choose);
        assertEquals("李四", text(confirm, R.id.tv_name));
        click(confirm, R.id.sv_syye);
        click(confirm, R.id.sv_syjf);
        // A lone "." is entered first as a malformed balance amount. The test goes on only if the
        // screen survives it.
        type(confirm, R.id.et_yu_e, ".");
        click(confirm, R.id.btn_confirm_yu_e);
        type(confirm, R.id.et_yu_e, "70");
        click(confirm, R.id.btn_confirm_yu_e);
        // 2 x 22.00 for goods 2 plus 1 x 32.00 for goods 4 makes 76.00. Using 70 of balance leaves
        // 6.00.
        assertEquals("实付款：￥6.00", text(confirm, R.id.tv_amount));
        type(confirm, R.id.et_jifen, "10");
        click(confirm, R.id.btn_confirm_jifen);
        // Using 10 points is refused with a toast. Turning balance off again brings the amount due
        // back to 76.00.
        assertEquals("使用积分失败", toast());
        click(confirm, R.id.sv_syye);
        assertEquals("实付款：￥76.00", text(confirm, R.id.tv_amount));

        click(confirm, R.id.btn_submit);
        Activity pay = next(PayActivity.class);
        JsonObject order = TestSupport.state().find("orders", "user_id", "1");
        // The order stores 76.00 and the new address's city. The cart is emptied, and the stock of
        // goods 2 and 4 falls by 2 and 1.
        assertEquals("76.00", Reply.str(order, "order_amount"));
        assertEquals("济宁市", Reply.str(order, "city"));
        assertEquals(0, TestSupport.state().where("carts", "user_id", "1").size());
        assertEquals("198", Reply.str(TestSupport.state().find("goods", "goods_id", "2"), "store_count"));
        assertEquals("29", Reply.str(TestSupport.state().find("goods", "goods_id", "4"), "store_count"));

        type(pay, R.id.et_pay_pwd, "666666");
        click(pay, R.id.btn_pay);
        next(OrderActivity.class);
        assertEquals("2", Reply.str(order, "status"));
        // Paying with pay password 666666 sets status 2 and leaves a kyye balance of 924.00, which
        // is 1000.00 - 76.00.
        assertEquals("924.00", field(MEMBER, "kyye"));
        sealed("user2/order2", "user1/address", "user2/pay_order");
    }

    @Test
    public void productScreenTakesAnEarlyShareARecreateQuickTabTapsAndALeave() {
        // Seeds two reviews of goods 3, at levels 1 and 2, for the review tab.
        for (int level = 1; level <= 2; level++)
            TestSupport.state().add("goods_reviews", Reply.obj("id", String.valueOf(level), "goods_id", "3",
                    "username", "会员小红", "head_pic", "", "content", "评价" + level, "level", String.valueOf(level),
                    "add_time", "176500000" + level, "img1", "", "img2", "", "img3", ""));
        Activity main = store();
        type(main, R.id.et_search, "咖啡");
        click(main, R.id.btn_search);
        ListView goods = next(GoodsListActivity.class).findViewById(R.id.list_content);
        waitFor(() -> count(goods) > 0);
        // The product detail request fails until the list is cleared, so share is pressed while
        // the screen has no product data.
        TestSupport.state().failing.add("user2/goodsinfo");
        goods.performItemClick(null, 1, 0);
        ActivityController<ProductActivity> productC = nextC(ProductActivity.class);
        TestSupport.idleFor(300);
        click(productC.get(), R.id.btn_share);
        TestSupport.state().failing.clear();
        // After the recreate, the screen must hold exactly one app fragment, not a duplicate.
        productC.recreate();
        Activity product = productC.get();
        assertEquals(1, appFragments(product));
        click(product, R.id.btn_pingjia);
        View reviews = fragment(product, PingjiaGoodsFragment.class);
        ListView list = reviews.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 2);
        // Switches the review filter to rbtn3, then to rbtn2, with a layout pass in between to
        // catch an unnotified adapter change. The rbtn2 filter leaves only the level-1 review.
        click(reviews, R.id.rbtn3);
        layoutPass(list);
        click(reviews, R.id.rbtn2);
        TestSupport.idleFor(800);
        assertEquals(1, count(list));
        assertEquals("评价1", rowText(list, 0, R.id.tv_content));
        click(reviews, R.id.rbtn1);
        // Tears the screen down after a last filter tap, then idles, so any late reply arrives at
        // a destroyed screen without failing the test.
        productC.pause().stop().destroy();
        TestSupport.idleFor(800);
    }

    @Test
    public void orderWithoutAnAddressIsRefused() {
        cart("2", 1);
        Activity car = openCart();
        waitFor(() -> rows(car) == 1);
        click(car, R.id.btn_jiesuan);
        Activity confirm = next(ConfirmOrderActivity.class);
        click(confirm, R.id.btn_submit);
        // Without an address the order is refused with a toast, no order is created, and the cart
        // is kept.
        waitFor(() -> "请选择收货地址~".equals(toast()));
        assertEquals(0, TestSupport.state().list("orders").size());
        assertEquals(1, TestSupport.state().list("carts").size());
    }

    @Test
    public void deletingTheLastCartItemEmptiesTheCart() {
        cart("4", 1);
        Activity car = openCart();
        ListView list = car.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.ibtn_delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        // After the delete reply the list empties and the total resets. Checkout on the empty cart
        // is then refused.
        waitFor(() -> count(list) == 0 && text(car, R.id.tv_prive_all).equals("总计: 0.0元"));
        assertEquals(0, TestSupport.state().list("carts").size());
        click(car, R.id.btn_jiesuan);
        waitFor(() -> "购物车为空".equals(toast()));
    }

    // ------------------------------------------------------------ steps (also used by OrdersTest, MeTest)

    static Activity store() {
        Activity main = login();
        click(main, R.id.rbtn_store);
        RecyclerView love = main.findViewById(R.id.list_love);
        // The store tab is ready once the list_love RecyclerView holds six items.
        waitFor(() -> love.getAdapter().getItemCount() == 6);
        return main;
    }

    static Activity searchAndOpen(String keyword, String name) {
        Activity main = store();
        type(main, R.id.et_search, keyword);
        click(main, R.id.btn_search);
        ListView goods = next(GoodsListActivity.class).findViewById(R.id.list_content);
        waitFor(() -> count(goods) > 0);
        // Opens row 1 of the search results and waits until the product title equals name.
        goods.performItemClick(null, 1, 0);
        Activity product = next(ProductActivity.class);
        waitFor(() -> text(product, R.id.tv_pru_title).equals(name));
        return product;
    }

    static Activity openCart() {
        Activity main = store();
        click(main, R.id.btn_shop_car);
        // The cart loads its items on window focus, so focus is given before the screen is
        // returned.
        return nextC(ShopCarActivity.class).windowFocusChanged(true).get();
    }

    static void cart(String goodsId, int num) {
        // Copies the name, prices, shop and image from the goods record, so the cart row matches
        // it. The spec is left empty and the id comes from nextId.
        JsonObject g = TestSupport.state().find("goods", "goods_id", goodsId);
        TestSupport.state().add("carts", Reply.obj("id", String.valueOf(TestSupport.state().nextId("carts", "id")),
                "user_id", "1", "goods_id", goodsId, "goods_name", Reply.str(g, "goods_name"),
                "goods_num", String.valueOf(num), "goods_price", Reply.str(g, "shop_price"),
                "market_price", Reply.str(g, "market_price"), "spec_key", "", "spec_key_name", "",
                "shop_id", Reply.str(g, "shop_id"), "original_img", Reply.str(g, "original_img")));
    }

    static void address(String userId) {
        // Always uses address_id 1 and marks it as the default for userId, so checkout picks it
        // without the chooser.
        TestSupport.state().add("addresses", Reply.obj("address_id", "1", "user_id", userId, "consignee", "张三",
                "mobile", "13912345678", "province", "北京市", "city", "北京市", "district", "东城区",
                "address", "东长安街1号", "is_default", "1"));
    }
}
