/*
 * Drives the buyer's order screens under Robolectric, starting from log-in. Each test seeds orders
 * with order(...) on the freshly reset API, opens OrderActivity through orders(), and presses
 * buttons on list rows. It then checks both the screen and the seeded JsonObject, which it reads
 * back with Reply.str to see the status or fields the app's actions should have written. Lists
 * fill from API replies, so every list check first waits with waitFor for the expected row count.
 * tearDown clears PayTask.standInPaid, which only paysAPendingOrderFromTheList sets, so that value
 * never carries into another test.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.me.order.AllSaleFragment;
import com.melvotia.sftx.activity.me.order.OrderActivity;
import com.melvotia.sftx.activity.me.order.OrderFinishFragment;
import com.melvotia.sftx.activity.me.order.PendingPaymentFragment;
import com.melvotia.sftx.activity.me.order.PingJiaGoodsActivity;
import com.melvotia.sftx.activity.me.order.TuiHuanActivity;
import com.melvotia.sftx.activity.me.order.TuihuoFragment;
import com.melvotia.sftx.activity.me.order.WaitForDeliveryFragment;
import com.melvotia.sftx.activity.me.order.WaitForReceveFragment;
import com.melvotia.sftx.activity.me.order.WuLiuActivity;
import com.melvotia.sftx.activity.store.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;

/** The buyer's order tabs and what can be done with an order, from log-in against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        // Reset before every test, so the row counts each test waits for can only come from the
        // orders that test seeds.
        TestSupport.resetApi();
    }

    @After
    public void tearDown() {
        // Cleared after every test because the payment test switches it on halfway through and
        // would otherwise leave it set.
        PayTask.standInPaid = false;
    }

    @Test
    public void tabsListOrdersByStatus() {
        // Seeds six orders, one per status, each with the same arguments, so every tab below shows
        // the same amount. The all-orders list is then expected to hold five rows, which leaves
        // the status "0" order out of it. Status "0" is what a cancelled order gets in
        // cancelsAPendingOrderAndGetsStockAndBalanceBack.
        for (String status : new String[]{"1", "2", "3", "4", "5", "0"}) order(status, "2", 1);
        // xhdpi means a density of 2, so the 28 px asserted for the first tab's text is a size of
        // 14 in dp or sp.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Activity orders = orders();
        // Reaches the first tab's label as the first child of the first child of the psts strip;
        // the casts throw if that layout nesting changes.
        TextView firstTab = (TextView) ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.psts)).getChildAt(0)).getChildAt(0);
        assertEquals(28f, firstTab.getTextSize(), 0.5f);
        ListView all = list(orders, AllSaleFragment.class);
        // Five rows, not six: the status "0" order is expected to be missing from the all-orders
        // list.
        waitFor(() -> count(all) == 5);
        int toShip = 0, toReceive = 0;
        // The list order is not fixed by the test, so the rows are located by their status text; a
        // status that is not found leaves its index at 0.
        for (int row = 0; row < 5; row++) {
            if ("待发货".equals(rowText(all, row, R.id.tv_tr))) toShip = row;
            if ("待收货".equals(rowText(all, row, R.id.tv_tr))) toReceive = row;
        }
        // Renders the awaiting-receipt order into the recycled row of the awaiting-shipment order.
        // Button 4 must then be visible, so the adapter has to set that button's visibility for
        // every row rather than keep what the reused view had.
        View reused = adapter(all).getView(toReceive, row(all, toShip), all);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.btn_b_btn4).getVisibility());
        // tabs and states are parallel arrays. tabs[i] is opened at index i + 1: pending payment
        // at 1, awaiting receipt at 3 and finished at 5, the same indexes the other tests use.
        Class<?>[] tabs = {PendingPaymentFragment.class, WaitForDeliveryFragment.class, WaitForReceveFragment.class,
                TuihuoFragment.class, OrderFinishFragment.class};
        String[] states = {"待付款", "待发货", "待收货", "退货中", "已完成"};
        for (int i = 0; i < tabs.length; i++) {
            ListView tab = tab(orders, i + 1, tabs[i]);
            waitFor(() -> count(tab) == 1);
            assertEquals(states[i], rowText(tab, R.id.tv_tr));
            // i == 3 is the returns tab, whose paid-amount line is not checked. Index 0 expects
            // the unpaid prefix and the rest the paid one, each with the same 22.00.
            if (i != 3) assertEquals((i == 0 ? "待支付" : "已支付") + "：￥22.00", rowText(tab, R.id.tv_sfk));
        }
    }

    @Test
    public void paysAPendingOrderFromTheList() {
        JsonObject order = order("1", "4", 2);
        ListView pending = tab(orders(), 1, PendingPaymentFragment.class);
        waitFor(() -> count(pending) == 1);
        // Button 4 on a pending row is the pay action; it is expected to open PayActivity with the
        // order's amount.
        row(pending, 0).findViewById(R.id.btn_b_btn4).performClick();
        Activity pay = next(PayActivity.class);
        assertEquals("应付金额：￥64.00", text(pay, R.id.tv_order_amount));
        click(pay, R.id.rbtn_zfb);
        click(pay, R.id.btn_pay);
        // With PayTask.standInPaid still false, the Alipay attempt is expected to fail and leave
        // the order at status "1".
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("1", Reply.str(order, "status"));
        click(pay, R.id.rbtn_yue);
        // A pay password the member does not have, so the balance payment is expected to be
        // refused with a toast rather than charged.
        type(pay, R.id.et_pay_pwd, "111111");
        click(pay, R.id.btn_pay);
        waitFor(() -> "支付密码错误".equals(toast()));
        // Only now may the Alipay payment succeed. The app is then expected to return to
        // OrderActivity, with the order marked paid by "alipay".
        PayTask.standInPaid = true;
        click(pay, R.id.rbtn_zfb);
        click(pay, R.id.btn_pay);
        next(OrderActivity.class);
        assertEquals("2", Reply.str(order, "status"));
        assertEquals("alipay", Reply.str(order, "pay_code"));
        // Neither the refused balance attempt nor the Alipay payment is expected to change the
        // member's kyye.
        assertEquals("1000.00", field(MEMBER, "kyye"));
    }

    @Test
    public void cancelsAPendingOrderAndGetsStockAndBalanceBack() {
        JsonObject order = order("1", "4", 2);
        // The order claims 10.00 paid from balance and the user is set to 990.00. Cancelling
        // should refund it: 990.00 + 10.00 = 1000.00, as asserted below.
        order.addProperty("use_balance", "10.00");
        TestSupport.state().user("1").addProperty("kyye", "990.00");
        ListView pending = tab(orders(), 1, PendingPaymentFragment.class);
        waitFor(() -> count(pending) == 1);
        row(pending, 0).findViewById(R.id.btn_b_btn3).performClick();
        waitFor(() -> "订单已取消".equals(toast()));
        // The cancelled order must also drop out of the pending list without reopening the screen.
        waitFor(() -> count(pending) == 0);
        assertEquals("0", Reply.str(order, "status"));
        assertEquals("30", Reply.str(TestSupport.state().find("goods", "goods_id", "4"), "store_count"));
        assertEquals("1000.00", field(MEMBER, "kyye"));
    }

    @Test
    public void seesLogisticsAndConfirmsReceipt() {
        JsonObject order = order("3", "2", 1);
        Activity orders = orders();
        ListView receive = tab(orders, 3, WaitForReceveFragment.class);
        waitFor(() -> count(receive) == 1);
        View row = row(receive, 0);
        row.findViewById(R.id.btn_b_btn3).performClick();
        Activity wuliu = next(WuLiuActivity.class);
        // Waits on the carrier text because the logistics details arrive in a reply after
        // WuLiuActivity opens.
        waitFor(() -> text(wuliu, R.id.tv_shipping_name).equals("物流公司：顺丰"));
        assertEquals("运单号码：SF0001", text(wuliu, R.id.tv_invoice_no));
        assertEquals(2, rows(wuliu));
        row.findViewById(R.id.btn_b_btn4).performClick();
        waitFor(() -> "确认收货成功！".equals(toast()));
        // Checked with no wait: by the time the success toast shows, the row is expected to be
        // gone from the awaiting-receipt list.
        assertEquals(0, count(receive));
        assertEquals("4", Reply.str(order, "status"));
    }

    @Test
    public void exchangesTheGoodsOfAShippedOrder() {
        JsonObject order = order("3", "2", 1);
        ListView all = list(orders(), AllSaleFragment.class);
        waitFor(() -> count(all) == 1);
        row(all, 0).findViewById(R.id.btn_b_btn1).performClick();
        Activity tuihuan = next(TuiHuanActivity.class);
        waitFor(() -> text(tuihuan, R.id.tv_sn).equals("订单编号：SN0001"));
        assertEquals(1, rows(tuihuan));
        // rbtn_hh selects an exchange rather than a return; the saved return_type "1" checked at
        // the end comes from this choice.
        click(tuihuan, R.id.rbtn_hh);
        type(tuihuan, R.id.et_reason, "尺寸不合适");
        click(tuihuan, R.id.btn_submit);
        // Submitting is expected to ask for confirmation in an AlertDialog; the order changes only
        // after confirmDialog() accepts it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirmDialog();
        waitFor(tuihuan::isFinishing);
        assertEquals("5", Reply.str(order, "status"));
        assertEquals("尺寸不合适", Reply.str(order, "return_reason"));
        assertEquals("1", Reply.str(order, "return_type"));
    }

    @Test
    public void reviewsTheGoodsOfAFinishedOrderAndTheReviewShowsOnTheProduct() {
        order("4", "2", 1);
        ListView finished = tab(orders(), 5, OrderFinishFragment.class);
        waitFor(() -> count(finished) == 1);
        row(finished, 0).findViewById(R.id.btn_b_btn4).performClick();
        Activity pingjia = next(PingJiaGoodsActivity.class);
        assertEquals("评价：老北京炸酱面", text(pingjia, R.id.tv_goods_name));
        // The middle rating is expected to be saved as level "2". On the product page it should
        // count under rbtn3.
        click(pingjia, R.id.rbtn_mid);
        type(pingjia, R.id.et_content, "面条劲道");
        click(pingjia, R.id.btn_submit);
        waitFor(pingjia::isFinishing);
        assertEquals("2", Reply.str(TestSupport.state().find("goods_reviews", "goods_id", "2"), "level"));

        // Opens the reviewed product through the mall's search. This checks that the saved review
        // is served back to other screens, not only stored.
        Activity product = MallTest.searchAndOpen("炸酱面", "老北京炸酱面");
        click(product, R.id.btn_pingjia);
        waitFor(() -> text(product, R.id.rbtn3).equals("中评(1)"));
        ListView reviews = product.findViewById(R.id.list_content);
        waitFor(() -> count(reviews) == 1);
        assertEquals("面条劲道", rowText(reviews, R.id.tv_content));
    }

    @Test
    public void cancellingAnOrderThatWasShippedMeanwhileIsRefused() {
        JsonObject order = order("1", "2", 1);
        ListView pending = tab(orders(), 1, PendingPaymentFragment.class);
        waitFor(() -> count(pending) == 1);
        // Changes the status on the server side after the list has loaded. The screen still shows
        // the order as pending, but the server now treats it as awaiting receipt.
        order.addProperty("status", "3");
        row(pending, 0).findViewById(R.id.btn_b_btn3).performClick();
        waitFor(() -> "订单当前状态（待收货）不能取消".equals(toast()));
        assertEquals("3", Reply.str(order, "status"));
        // A refused cancel must leave the stock of goods 2 as it was, with nothing returned to it.
        assertEquals("199", Reply.str(TestSupport.state().find("goods", "goods_id", "2"), "store_count"));
    }

    // ------------------------------------------------------------ steps

    private static Activity orders() {
        // Logs in through AppSteps.login() and taps the order button; every test here starts from
        // the screen this returns.
        click(login(), R.id.btn_order);
        return next(OrderActivity.class);
    }
}
