/*
 * Drives each money screen of the app through Robolectric, from logging in to the balance and
 * records that result, while checking both the figures on screen and the stored rows that
 * TestSupport exposes. Each test resets the API state and grants permissions first, then moves
 * between screens with the AppSteps helpers: it clicks a view, catches the activity that opens
 * next, and polls with waitFor until the asynchronous replies have reached the views. The private
 * helpers at the end chain these steps into reusable routes: opening the balance, reaching the
 * withdrawal form, adding a card, scanning as a member and paying with the balance. The Alipay
 * paid flag and the photo system property are static to the process, so tearDown clears both after
 * every test.
 */
package com.melvotia.sftx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvotia.sftx.activity.home.ApplyRefundActivity;
import com.melvotia.sftx.activity.home.BalanceActivity;
import com.melvotia.sftx.activity.home.BalanceInfoActivity;
import com.melvotia.sftx.activity.home.FuKuanActivity;
import com.melvotia.sftx.activity.home.LJFXActivity;
import com.melvotia.sftx.activity.home.LJJLActivity;
import com.melvotia.sftx.activity.home.PaySuccessActivity;
import com.melvotia.sftx.activity.home.PingJiaShopActivity;
import com.melvotia.sftx.activity.home.ScanCodeActivity;
import com.melvotia.sftx.activity.home.TXInfoActivity;
import com.melvotia.sftx.activity.home.XFCZActivity;
import com.melvotia.sftx.activity.me.AddBankCardActivity;
import com.melvotia.sftx.activity.me.BankcardsActivity;
import com.melvotia.sftx.activity.near.WYMDActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.activity2.myshop.BDBLListActivity;
import com.melvotia.sftx.activity3.Main3Activity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.google.zxing.activity.CaptureActivity;
import com.melvotia.sftx.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The money screens, each job from the log-in screen against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @Before
    public void setUp() {
        // Restores the API data before each test, so balances such as the member's 1000.00 start
        // from the same values every time.
        TestSupport.resetApi();
        // Grants the app's declared permissions, and the camera permission for the scanning tests,
        // to the Robolectric application so that no screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test, so it is reset here; left at true, a later
        // Alipay payment would succeed instead of showing the failure that other tests expect.
        PayTask.standInPaid = false;
        // Clears the photo path so that a scanning test in a later run does not read an image file
        // written by this one.
        System.clearProperty("standin.photo");
    }

    @Test
    public void homeShowsBalanceAndRewardRecords() {
        Activity home = login();
        // Both the balance and the rebate total come from asynchronous replies, so the test polls
        // instead of reading the views at once.
        waitFor(() -> text(home, R.id.tv_total_amount).equals("1000.00") && text(home, R.id.tv_ljfl).equals("35.50"));
        click(home, R.id.ly_leiji_jiangli);
        Activity ljjl = next(LJJLActivity.class);
        waitFor(() -> rows(ljjl) == 3);
        assertEquals("120.00", text(ljjl, R.id.tv_ljjl));
        ((LJJLActivity) ljjl).onRefresh();
        layoutPass(ljjl.findViewById(R.id.list_content));
        waitFor(() -> rows(ljjl) == 3);
    }

    @Test
    public void rebatePointsTurnIntoBalance() {
        Activity home = login();
        click(home, R.id.ly_leiji_fanli);
        Activity ljfx = next(LJFXActivity.class);
        waitFor(() -> text(ljfx, R.id.tv_amount).equals("120.0") && rows(ljfx) == 1
                && text(ljfx, R.id.tv_jrfhxs).contains("0.35"));
        // A lone decimal point is not a usable number, so the convert button must answer with the
        // "please enter an amount" toast.
        type(ljfx, R.id.et_calculate_before, ".");
        click(ljfx, R.id.btn_calculate);
        assertEquals("请输入数额", toast());
        type(ljfx, R.id.et_calculate_before, "100");
        // The converted figure is computed as soon as text is typed: 100 points show as 88.0
        // before anything is submitted.
        assertEquals("88.0", text(ljfx, R.id.et_calculate_after));
        click(ljfx, R.id.btn_calculate);
        // The conversion reaches the stored balance asynchronously: 1000.00 plus the 88 converted
        // gives 1088.00.
        waitFor(() -> "1088.00".equals(field(MEMBER, "kyye")));
        assertEquals("100.00", field(MEMBER, "kyjf"));
        // After converting, the hint is reloaded and shows the new maximum of 100.00 that can be
        // converted.
        waitFor(() -> ((EditText) ljfx.findViewById(R.id.et_calculate_before)).getHint().toString().equals("最高可转金额100.00"));
        sealed("user1/jfzye", "user1/yfjf", "user1/yfjfpage", "user3/mrfhxs");
    }

    @Test
    public void memberPaysShopByItsCodeThenReviewsIt() throws Exception {
        Activity home2 = loginAs(MERCHANT, R.id.rb_merchant, Main2Activity.class);
        click(home2, R.id.btn_scan_code);
        Activity code = next(ScanCodeActivity.class);
        click(code, R.id.btn_set_money);
        Activity amount = next(WYMDActivity.class);
        click(amount, R.id.btn_bdbl);
        // Row 1 of the ratio list is the 20% option, which the next assertion reads back from the
        // button.
        pickRow(amount, next(BDBLListActivity.class), 1);
        assertTrue(text(amount, R.id.btn_bdbl).startsWith("20%"));
        type(amount, R.id.et_money, "100");
        click(amount, R.id.btn_submit);
        // Leaving the amount screen hands the amount and ratio back to the code screen, so the
        // saved image carries them.
        back(code, amount);
        File saved = File.createTempFile("gallery", ".jpg");
        ShadowContentResolver gallery = shadowOf(code.getContentResolver());
        // The gallery insert receives id 1, and that id's URI is tied to the temp file, so the
        // app's image bytes end up in that file.
        gallery.setNextDatabaseIdForInserts(1);
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new FileOutputStream(saved));
        click(code, R.id.btn_save_img);
        assertEquals("保存到相册成功！", toast());
        // After the gallery is made full, the same save must show the "failed to save to album"
        // toast instead of the success one.
        galleryFull(code);
        click(code, R.id.btn_save_img);
        assertEquals("保存到相册失败！", toast());
        // Pointing the photo property at the saved file makes the member's scan decode the very
        // code the merchant just saved.
        System.setProperty("standin.photo", saved.getPath());
        Activity pay = scanAsMember();
        // The pay screen takes the shop id and the amount of 100 from the decoded code.
        assertEquals("2", pay.getIntent().getStringExtra("shop_id"));
        assertEquals("100", text(pay, R.id.et_money));
        payWithBalance(pay, "666666");
        Activity done = next(PaySuccessActivity.class);
        // The member pays 100 from 1000.00, so 900.00 is left; the merchant balance and the
        // member's points are checked as well.
        assertEquals("900.00", field(MEMBER, "kyye"));
        assertEquals("5080.00", field(MERCHANT, "kyye"));
        assertEquals("160.00", field(MEMBER, "zjf"));
        sealed("user1/subform_pwd");
        click(done, R.id.btn_pingjia);
        Activity review = next(PingJiaShopActivity.class);
        type(review, R.id.et_content, "味道不错");
        click(review, R.id.btn_submit);
        waitFor(review::isFinishing);
        // The review is found by its text and its stored shop_id is checked.
        assertEquals("1", TestSupport.state().find("reviews", "content", "味道不错").get("shop_id").getAsString());
    }

    @Test
    public void memberPaysAShopFromItsPage() {
        login();
        // Opens the shop's pay screen directly with shop 1, as the shop page does.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WYMDActivity.class).putExtra("shopid", "1");
        Activity wymd = Robolectric.buildActivity(WYMDActivity.class, open).setup().get();
        click(wymd, R.id.btn_bdbl);
        pickRow(wymd, next(BDBLListActivity.class), 1);
        type(wymd, R.id.et_money, ".");
        type(wymd, R.id.et_money, "100");
        click(wymd, R.id.btn_submit);
        // With the default payment way, submitting shows the "payment failed" toast, starts no
        // activity and leaves the balance at 1000.00.
        waitFor(() -> "支付失败".equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1000.00", field(MEMBER, "kyye"));
        click(wymd, R.id.btn_sel_pay_way);
        // Switching the payment way to the balance makes the same submit succeed: 1000.00 less 100
        // leaves 900.00.
        popup().findViewById(R.id.btn_yue).performClick();
        click(wymd, R.id.btn_submit);
        next(PaySuccessActivity.class);
        assertEquals("900.00", field(MEMBER, "kyye"));
    }

    @Test
    public void payByCodeIsRefusedOnWrongPasswordOrUnpaidAlipay() throws Exception {
        // The code carries shop 2, record 1 and an amount of 50, which the pay screen must show.
        cameraSees("{\"shop_id\":\"2\",\"id\":\"1\",\"money\":\"50\"}");
        Activity pay = scanAsMember();
        assertEquals("50", text(pay, R.id.et_money));
        payWithBalance(pay, "000000");
        waitFor(() -> "支付密码错误".equals(toast()));
        // Waits a little longer so that a success screen opened late would still be caught by the
        // null check below.
        TestSupport.idleFor(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1000.00", field(MEMBER, "kyye"));
        click(pay, R.id.btn_sel_pay_way);
        // Paying through Alipay while the paid flag is false must also fail without moving any
        // money.
        popup().findViewById(R.id.btn_zfb).performClick();
        click(pay, R.id.btn_submit);
        waitFor(() -> "支付失败".equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1000.00", field(MEMBER, "kyye"));
        // Making this request fail means the new pay screen never gets its data, so submitting
        // shows the "data is loading, try again later" toast instead of sending a payment.
        TestSupport.state().failing.add("user1/subform");
        Activity unrated = Robolectric.buildActivity(FuKuanActivity.class, pay.getIntent()).setup().get();
        TestSupport.idleFor(300);
        click(unrated, R.id.btn_submit);
        assertEquals("数据加载中，请稍后再试", toast());
    }

    @Test
    public void rechargeThroughAlipayCountsOnlyOncePaid() {
        Activity balance = openBalance();
        click(balance, R.id.btn_cz);
        Activity cz = next(XFCZActivity.class);
        type(cz, R.id.et_money, "200");
        click(cz, R.id.btn_sel_pay_way);
        popup().findViewById(R.id.btn_yue).performClick();
        click(cz, R.id.btn_submit);
        // The balance is not accepted as a way to recharge, so submitting shows the "payment way
        // not supported" toast.
        assertEquals("暂不支持该支付方式", toast());
        click(cz, R.id.btn_sel_pay_way);
        popup().findViewById(R.id.btn_zfb).performClick();
        click(cz, R.id.btn_submit);
        // Alipay fails while the paid flag is false, and the balance stays at 1000.00.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("1000.00", field(MEMBER, "kyye"));
        // With the flag set, the same submit succeeds: the screen closes and 200 is added, giving
        // 1200.00.
        PayTask.standInPaid = true;
        click(cz, R.id.btn_submit);
        waitFor(cz::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals("1200.00", field(MEMBER, "kyye"));
        ((TitleView) balance.findViewById(R.id.titleView)).getBtnAdd().performClick();
        Activity details = next(BalanceInfoActivity.class);
        waitFor(() -> rows(details) == 1);
        // The detail row shows the recharge as a signed credit of +200.00.
        assertEquals("+200.00", rowText(details.findViewById(R.id.list_content), R.id.tv_left));
        ((BalanceInfoActivity) details).onRefresh();
        layoutPass(details.findViewById(R.id.list_content));
        waitFor(() -> rows(details) == 1);
        sealed("user1/alicz");
    }

    @Test
    public void withdrawsToAPickedBankCard() {
        Activity balance = openBalance();
        Activity apply = openWithdrawal(balance);
        type(apply, R.id.et_money, "300");
        click(apply, R.id.btn_submit);
        // The form closes only after the API accepts the request; 1000.00 less 300 leaves 700.00.
        waitFor(apply::isFinishing);
        assertEquals("提现申请已提交", toast());
        assertEquals("700.00", field(MEMBER, "kyye"));
        click(balance, R.id.btn_tui_e);
        Activity again = next(ApplyRefundActivity.class);
        // Reopening the form shows the lowered limit, which proves the limit is read again rather
        // than cached.
        waitFor(() -> text(again, R.id.tv_most).equals("可提现额度700.00元"));
        ((TitleView) again.findViewById(R.id.titleView)).getBtnAdd().performClick();
        Activity records = next(TXInfoActivity.class);
        waitFor(() -> rows(records) == 1);
        assertEquals("300.00", rowText(records.findViewById(R.id.list_content), R.id.tv_left));
        ((TXInfoActivity) records).onRefresh();
        layoutPass(records.findViewById(R.id.list_content));
        waitFor(() -> rows(records) == 1);
        sealed("index/bank");
    }

    @Test
    public void withdrawalOverTheBalanceIsRefused() {
        Activity apply = openWithdrawal(openBalance());
        type(apply, R.id.et_money, "1500");
        click(apply, R.id.btn_submit);
        // 1500 is more than the balance of 1000.00, so the request is refused with the
        // "insufficient withdrawable balance" toast and no withdrawal row is stored.
        waitFor(() -> "可提现余额不足".equals(toast()));
        assertEquals("1000.00", field(MEMBER, "kyye"));
        assertTrue(TestSupport.state().all("withdrawals").isEmpty());
    }

    @Test
    public void addsBankCardNamedFromItsNumber() {
        Activity add = openAddCard();
        type(add, R.id.et_bank_num, "6228480000000024687");
        // The bank name is filled in from the typed number alone.
        assertEquals("中国农业银行", text(add, R.id.et_bank_type));
        click(add, R.id.btn_submit);
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        // The member has one card to begin with, so a successful add brings the count to 2.
        assertEquals(2, TestSupport.state().where("bank_cards", "user_id", "1").size());
    }

    @Test
    public void invalidCardNumberIsRefused() {
        Activity add = openAddCard();
        // The number differs from the accepted one only in its last digit, and the bank name is
        // typed by hand, so the refusal comes from the number itself.
        type(add, R.id.et_bank_num, "6228480000000024680");
        type(add, R.id.et_bank_type, "中国农业银行");
        click(add, R.id.btn_submit);
        assertEquals("银行卡格式不正确", toast());
        TestSupport.idleFor(300);
        // The extra idle time gives the screen a chance to close; it must still be open and the
        // card count must stay at 1.
        assertFalse(add.isFinishing());
        assertEquals(1, TestSupport.state().where("bank_cards", "user_id", "1").size());
    }

    @Test
    public void agentMainScreenShowsMoneyAndOpensItsScreens() {
        Activity main3 = loginAs(AGENT, R.id.rb_agent, Main3Activity.class);
        waitFor(() -> text(main3, R.id.tv_yue).equals("3000.00"));
        click(main3, R.id.tv_yue);
        Activity balance = next(BalanceActivity.class);
        waitFor(() -> text(balance, R.id.tv_amount).equals("3000.00"));
        click(main3, R.id.ly_ljjl);
        Activity ljjl = next(LJJLActivity.class);
        // The agent account has its own figures: 3000.00 as balance and 450.00 as rewards, shown
        // on each screen it opens.
        waitFor(() -> text(ljjl, R.id.tv_ljjl).equals("450.00"));
        click(main3, R.id.ly_ljfl);
        Activity ljfx = next(LJFXActivity.class);
        // The rebate screen shows one decimal place (450.0), while the reward screen shows two.
        waitFor(() -> text(ljfx, R.id.tv_amount).equals("450.0"));
        // The about text is fetched and stored in preferences in the background; the popup must
        // show exactly the stored text.
        waitFor(() -> SPUtils.share().getString("aboutus").contains("Android版"));
        click(main3, R.id.btn_about_us);
        assertEquals(SPUtils.share().getString("aboutus"), text(popup(), R.id.tv_content));
    }

    // ---- helpers

    private Activity openBalance() {
        Activity home = login();
        click(home, R.id.iv_blance);
        Activity balance = next(BalanceActivity.class);
        // Waits for the balance to load so that callers start from a screen that already shows
        // 1000.00.
        waitFor(() -> text(balance, R.id.tv_amount).equals("1000.00"));
        return balance;
    }

    /** from the balance screen to the withdrawal form with the member's card picked */
    private Activity openWithdrawal(Activity balance) {
        click(balance, R.id.btn_tui_e);
        Activity apply = next(ApplyRefundActivity.class);
        // The limit text is loaded before a card is picked, so the form is ready when it is
        // returned.
        waitFor(() -> text(apply, R.id.tv_most).equals("可提现额度1000.00元"));
        click(apply, R.id.btn_sel_bank);
        pickRow(apply, next(BankcardsActivity.class), 0);
        // Picking row 0 selects the member's card ending in 2340, shown on the button.
        assertTrue(text(apply, R.id.btn_sel_bank).endsWith("尾号2340"));
        return apply;
    }

    /** taps a row of a picker screen and hands its result back to the caller */
    private static void pickRow(Activity caller, Activity picker, int row) {
        // Waits until the requested row exists, so a row index past the loaded rows cannot be
        // clicked.
        waitFor(() -> rows(picker) > row);
        ListView list = picker.findViewById(R.id.list_content);
        // Builds the row view from the adapter so the click goes through the list's item-click
        // listener just as a tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A picker must close itself after the pick; back then returns its result to the caller.
        assertTrue(picker.isFinishing());
        back(caller, picker);
    }

    private Activity openAddCard() {
        Activity home = login();
        click(home, R.id.ibtn_to_bank_card);
        click(next(BankcardsActivity.class), R.id.ibtn_add);
        Activity add = next(AddBankCardActivity.class);
        type(add, R.id.et_name, "王小明");
        // The phone field takes the member's account value.
        type(add, R.id.et_phone, MEMBER);
        return add;
    }

    /** the member taps "pay" on the home screen; the camera stand-in's frame is decoded and the pay screen opens */
    private Activity scanAsMember() {
        Activity home = login();
        click(home, R.id.btn_pay_by_card);
        // The capture screen opens first and decodes the photo, then opens the pay screen on its
        // own.
        next(CaptureActivity.class);
        Activity pay = next(FuKuanActivity.class);
        // The ratio button shows a percent sign only after the shop's data has loaded, so payment
        // is not attempted before that.
        waitFor(() -> text(pay, R.id.btn_bdbl).contains("%"));
        return pay;
    }

    private void payWithBalance(Activity pay, String password) {
        click(pay, R.id.btn_sel_pay_way);
        popup().findViewById(R.id.btn_yue).performClick();
        click(pay, R.id.btn_submit);
        // Submitting with the balance opens a password popup; its entry field reuses the et_money
        // id.
        View pwd = popup();
        ((EditText) pwd.findViewById(R.id.et_money)).setText(password);
        pwd.findViewById(R.id.btn_ok).performClick();
    }

    /** the camera stand-in's frame: an image file of a QR code */
    private static void cameraSees(String text) throws Exception {
        // Encodes the text into a 300 by 300 QR module grid.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        photo(img);
    }
}
