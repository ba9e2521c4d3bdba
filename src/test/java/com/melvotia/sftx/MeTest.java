/*
 * Drives the member's "me" screens end to end under Robolectric. Each test logs member 1 in
 * through me(), opens one screen from the "me" tab, and works it through the AppSteps helpers. It
 * then checks both what the screen shows and what the requests changed in TestSupport's shared
 * state. setUp resets that state before every test, so data a test adds or edits never reaches
 * another test.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvotia.sftx.activity.me.AddAddressActivity;
import com.melvotia.sftx.activity.me.AddressActivity;
import com.melvotia.sftx.activity.me.CollectActivity;
import com.melvotia.sftx.activity.me.DealInfoActivity;
import com.melvotia.sftx.activity.me.EditAddressActivity;
import com.melvotia.sftx.activity.me.FanKuiActivity;
import com.melvotia.sftx.activity.me.FansListActivity;
import com.melvotia.sftx.activity.me.FansListInfoActivity;
import com.melvotia.sftx.activity.me.MeFragment;
import com.melvotia.sftx.activity.me.MeInfoActivity;
import com.melvotia.sftx.activity.me.MyLinkCodeActivity;
import com.melvotia.sftx.activity.me.ProductCollectFragment;
import com.melvotia.sftx.activity.me.StoreCollectFragment;
import com.melvotia.sftx.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's "me" screens, from log-in against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        // The tests write to TestSupport.state() by adding users, collections and addresses and by
        // setting failing actions, so the reset must run first.
        TestSupport.resetApi();
    }

    @Test
    public void meScreenShowsTheUserCallsServiceAndAboutUs() {
        // me() returns only once the member's level is shown, so the click below lands on a
        // fragment whose user data has loaded.
        View me = me();
        click(me, R.id.btn_kefu);
        // Waiting on a view id inside the dialog avoids picking up an earlier or not-yet-shown
        // dialog.
        Dialog kefu = dialog(R.id.tv_kefu);
        // The expected number is read from the same state object that answers the app's requests,
        // rather than hard-coded.
        String phone = Reply.str(TestSupport.state().obj("about"), "kefu_phone");
        assertEquals(phone, text(kefu, R.id.tv_kefu));
        kefu.findViewById(R.id.btn_call).performClick();
        // Robolectric records started activities instead of launching them, so the dial intent
        // from the call button can be inspected here.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
        // The about-us text reaches SPUtils through a request, so the test waits for it before
        // opening the popup, which reads the stored text.
        waitFor(() -> SPUtils.share().getString("aboutus").contains(Reply.str(TestSupport.state().obj("about"), "zwmc") + "Android版"));
        click(me, R.id.btn_about_us);
        assertEquals(SPUtils.share().getString("aboutus"), text(popup(), R.id.tv_content));
    }

    @Test
    public void signsInOnlyOnceADay() {
        View me = me();
        // The dialog opens with a count of 0 and the sign button in its not-yet-signed state.
        click(me, R.id.rbtn_sign);
        Dialog sign = dialog(R.id.tv_qdcs);
        assertEquals("今日签到", text(sign, R.id.btn_sign_today));
        assertEquals("0", text(sign, R.id.tv_qdcs));
        sign.findViewById(R.id.btn_sign_today).performClick();
        // The button label changes only after the sign-in request returns, so the count and points
        // are checked after that.
        waitFor(() -> "已签到".equals(text(sign, R.id.btn_sign_today)));
        assertEquals("1", text(sign, R.id.tv_qdcs));
        // 205 is member 1's points after exactly one sign-in in the reset state.
        assertEquals("205", Reply.str(TestSupport.state().user("1"), "kyjf"));
        sign.findViewById(R.id.btn_sign_today).performClick();
        // The second click on the same day gets the already-signed toast instead of a second
        // sign-in.
        waitFor(() -> "今天已经签到过了".equals(toast()));
        // Points stay at 205 and only one sign_ins record exists, so the repeat click changed
        // nothing.
        assertEquals("205", Reply.str(TestSupport.state().user("1"), "kyjf"));
        assertEquals(1, TestSupport.state().list("sign_ins").size());
    }

    @Test
    public void editsProfileAndHeadPhoto() throws Exception {
        // photo(60, 60) runs before the photo dialog is used, so the btn_photo choice below has a
        // 60 by 60 image to upload.
        photo(60, 60);
        click(me(), R.id.btn_me_info);
        ActivityController<MeInfoActivity> infoC = nextC(MeInfoActivity.class);
        Activity info = infoC.get();
        // The phone number is the last field to fill in from the details request; the name and
        // level are asserted only after it appears.
        waitFor(() -> "13800000001".equals(text(info, R.id.tv_user_name)));
        assertEquals("王小明", text(info, R.id.et_name));
        assertEquals("普通会员", text(info, R.id.tv_user_type));
        click(info, R.id.btn_change_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        waitFor(() -> "头像上传成功".equals(toast()));
        String head = SPUtils.share().getString("head_pic");
        // The uploaded path is kept in SPUtils under head_pic, and the saved profile must carry
        // the same value.
        assertTrue(head.startsWith("Uploads/"));
        type(info, R.id.et_name, "王大明");
        type(info, R.id.et_identify, "370811199001011234");
        // The district is changed on the server side only; the window-focus event then makes the
        // screen reload, and the address line must end with the new district.
        TestSupport.state().user("1").addProperty("district", "西城区");
        infoC.windowFocusChanged(true);
        waitFor(() -> text(info, R.id.tv_address).endsWith("西城区"));
        // The reload must not overwrite the name typed before it.
        assertEquals("王大明", text(info, R.id.et_name));
        // While this action is listed in failing, the save request fails: the error toast shows
        // and the screen stays open.
        TestSupport.state().failing.add("user1/user_details_upd");
        click(info, R.id.btn_save);
        waitFor(() -> "网络请求失败，请稍后重试".equals(toast()));
        assertFalse(info.isFinishing());
        // Once the failure is cleared, the same save succeeds and closes the screen, and the
        // stored user carries the ID code, the real name and the head photo.
        TestSupport.state().failing.clear();
        click(info, R.id.btn_save);
        waitFor(info::isFinishing);
        sealed("user1/user_details", "user1/user_details_upd");
        JsonObject u = TestSupport.state().user("1");
        assertEquals("370811199001011234", Reply.str(u, "idcode"));
        assertEquals("王大明", Reply.str(u, "real_name"));
        assertEquals(head, Reply.str(u, "head_pic"));
    }

    @Test
    public void inviteCodeIsTheSignUpLinkAndShares() throws Exception {
        click(me(), R.id.rbtn_link_code);
        Activity code = next(MyLinkCodeActivity.class);
        assertEquals(field(MEMBER, "nickname"), text(code, R.id.tv_user_name));
        ImageView qr = code.findViewById(R.id.iv_link_code);
        waitFor(() -> qr.getDrawable() != null);
        // The QR image is decoded back to text with ZXing from its ARGB pixels. This checks the
        // encoded sign-up link, which carries the member's phone as tuijian, and not just that an
        // image exists.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals("http://www.share.example/reg?tuijian=13800000001", link);
        // galleryFull makes saving to the gallery fail, so the failure toast is expected at once.
        galleryFull(code);
        click(code, R.id.btn_save_img);
        assertEquals("保存到相册失败！", toast());
        // The title button opens the share board; item 0 is expected to end in the success toast.
        code.findViewById(R.id.cv_title_btn).performClick();
        ShadowAlertDialog board = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        board.clickOnItem(0);
        waitFor(() -> "成功了".equals(toast()));
    }

    @Test
    public void listsFirstAndSecondLevelFans() {
        // User 5 gets pid 4 before the screen loads; the second-level list is then expected to
        // hold exactly one row, shown as a merchant.
        TestSupport.state().user("5").addProperty("pid", "4");
        click(me(), R.id.rbtn_my_fans);
        Activity fans = next(FansListActivity.class);
        click(fans, R.id.btn_fans_1);
        Activity first = next(FansListInfoActivity.class);
        ListView list = first.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        // A first-level row shows the fan's nickname after the ID label and the consumer type.
        assertEquals("用户ID:会员小红", rowText(list, R.id.tv_fans_name));
        assertEquals("消费者", rowText(list, R.id.tv_vip_type));
        click(fans, R.id.btn_fans_2);
        ListView second = next(FansListInfoActivity.class).findViewById(R.id.list_content);
        waitFor(() -> count(second) == 1);
        assertEquals("商家", rowText(second, R.id.tv_vip_type));
    }

    @Test
    public void dealRecordsShowTheShopsReceiptsAndTheMembersWithdrawals() throws Exception {
        // These two posts go straight to the API to create one 50 receipt for shop 1 and one 30
        // withdrawal for member 1, without driving those screens.
        post("User2/wymd", "user_id=1&shop_id=1&money=50&bdbl=10&flbl=20&pay_code=3");
        post("User1/tx", "user_id=1&bank_id=1&tx_money=30");
        click(me(), R.id.btn_deal_info);
        // Page 1 of the deal screen lists the member's withdrawals; the 30 from tx_money shows as
        // 30.00 with no sign.
        ListView withdrawals = page(next(DealInfoActivity.class), 1).findViewById(R.id.list_content);
        waitFor(() -> count(withdrawals) == 1);
        assertEquals("30.00", rowText(withdrawals, R.id.tv_left));
        // The shop's receipts are seen from the merchant's account: the 50 paid by member 1 shows
        // on page 0 as +50.00, labelled with the paying member's nickname.
        Activity main2 = merchant("13800000002");
        click(main2, R.id.rbtn_store);
        click(main2, R.id.btn_jiaoyixiangqing);
        ListView receipts = page(next(DealInfoActivity.class), 0).findViewById(R.id.list_content);
        waitFor(() -> count(receipts) == 1);
        assertEquals("+50.00", rowText(receipts, R.id.tv_left));
        assertEquals("收款-会员小明", rowText(receipts, R.id.tv_center));
    }

    @Test
    public void collectionsListWhatWasCollectedAndUncollect() {
        // One goods collection and one shop collection are seeded for member 1, one for each
        // fragment of the collect screen.
        TestSupport.state().add("collections", Reply.obj("id", "1", "user_id", "1", "goods_id", "3", "type", "goods"));
        TestSupport.state().add("collections", Reply.obj("id", "2", "user_id", "1", "shop_id", "2", "type", "shop"));
        click(me(), R.id.btn_collect);
        FragmentActivity collect = next(CollectActivity.class);
        RecyclerView goods = fragment(collect, ProductCollectFragment.class).findViewById(R.id.list_content);
        ListView shops = fragment(collect, StoreCollectFragment.class).findViewById(R.id.list_content);
        waitFor(() -> goods.getAdapter().getItemCount() == 1 && count(shops) == 1);
        // RecyclerView creates child views only during layout, so it is laid out at 480 by 800
        // before getChildAt(0) is read.
        lay(goods, 480, 800);
        assertEquals("手冲咖啡", text(goods.getChildAt(0), R.id.tv_goods_name));
        goods.getChildAt(0).findViewById(R.id.btn_uncollect).performClick();
        // Uncollecting removes the row from the adapter. Once the shop is also uncollected, the
        // collections list in state is empty.
        waitFor(() -> goods.getAdapter().getItemCount() == 0);
        assertEquals("胡同咖啡馆", rowText(shops, R.id.tv_store_name));
        row(shops, 0).findViewById(R.id.btn_uncollect).performClick();
        waitFor(() -> count(shops) == 0);
        assertEquals(0, TestSupport.state().list("collections").size());
    }

    @Test
    public void addsEditsSetsDefaultAndDeletesAddresses() {
        // MallTest.address("1") seeds one address for member 1; it is address_id 1 and the
        // default.
        MallTest.address("1");
        click(me(), R.id.btn_address);
        ActivityController<AddressActivity> listC = nextC(AddressActivity.class).windowFocusChanged(true);
        ListView list = listC.get().findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        // Several focus changes and a layout pass, with time to settle, must still leave one row,
        // so reloading on focus does not append duplicates.
        listC.windowFocusChanged(false).windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
        layoutPass(list);
        TestSupport.idleFor(800);
        assertEquals(1, count(list));
        listC.get().findViewById(R.id.cv_title_btn).performClick();
        Activity add = next(AddAddressActivity.class);
        fillAddress(add, "李四", "济宁市", "太白路1号");
        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        // Regaining focus reloads the list, which then holds the seeded address in the first row
        // and the new one in the second.
        listC.windowFocusChanged(false).windowFocusChanged(true);
        waitFor(() -> count(list) == 2);
        assertEquals("张三", rowText(list, R.id.tv_name));

        row(list, 1).findViewById(R.id.ibtn_edit).performClick();
        Activity edit = next(EditAddressActivity.class);
        assertEquals("李四", text(edit, R.id.et_consignee));
        type(edit, R.id.et_address, "太白路2号");
        // Saving the second address with cb_default checked moves it to the first row and clears
        // is_default on address 1 from 1 to 0.
        click(edit, R.id.cb_default);
        click(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        listC.windowFocusChanged(false).windowFocusChanged(true);
        waitFor(() -> count(list) == 2 && "李四".equals(rowText(list, R.id.tv_name)));
        // The row address joins the province, city and district ahead of the edited street.
        assertEquals("山东省济宁市任城区太白路2号", rowText(list, R.id.tv_address));
        assertEquals("0", Reply.str(TestSupport.state().find("addresses", "address_id", "1"), "is_default"));

        // Deleting the current default, now in row 0, leaves the seeded address alone, and it
        // becomes the default again with is_default 1.
        row(list, 0).findViewById(R.id.ibtn_edit).performClick();
        Activity del = next(EditAddressActivity.class);
        click(del, R.id.btn_delete);
        waitFor(del::isFinishing);
        listC.windowFocusChanged(false).windowFocusChanged(true);
        waitFor(() -> count(list) == 1);
        assertEquals("张三", rowText(list, R.id.tv_name));
        assertEquals("1", Reply.str(TestSupport.state().find("addresses", "address_id", "1"), "is_default"));
    }

    @Test
    public void addressWithAnEmptyFieldIsRefused() {
        click(me(), R.id.btn_address);
        ActivityController<AddressActivity> listC = nextC(AddressActivity.class).windowFocusChanged(true);
        listC.get().findViewById(R.id.cv_title_btn).performClick();
        Activity add = next(AddAddressActivity.class);
        // The empty region field is rejected before any request: the toast asks for the region,
        // the screen stays open, and no address is stored.
        fillAddress(add, "李四", "", "太白路1号");
        click(add, R.id.btn_save);
        TestSupport.idleFor(300);
        assertEquals("请输入所在地区", toast());
        assertFalse(add.isFinishing());
        assertEquals(0, TestSupport.state().list("addresses").size());
    }

    @Test
    public void sendsFeedback() {
        click(me(), R.id.btn_jainyi);
        Activity fk = next(FanKuiActivity.class);
        type(fk, R.id.et_content, "希望增加更多商家");
        // Content without a phone number is refused locally with the incomplete-information toast.
        click(fk, R.id.btn_submit);
        assertEquals("请填写完整信息", toast());
        type(fk, R.id.et_phone, "13800000001");
        click(fk, R.id.btn_submit);
        waitFor(fk::isFinishing);
        assertEquals("感谢您的反馈", toast());
        // The submitted feedback is stored under member 1 with the typed content.
        assertEquals("希望增加更多商家", Reply.str(TestSupport.state().find("feedbacks", "user_id", "1"), "content"));
    }

    // ------------------------------------------------------------ steps

    /** member 1 logged in, on the "me" tab (name and level loaded): the MeFragment's view */
    private static View me() {
        // login() leaves member 1 on the main screen; switching to the "me" tab gives MeFragment
        // its view.
        Activity main = login();
        click(main, R.id.rbtn_me);
        View me = fragment(main, MeFragment.class);
        waitFor(() -> "普通会员".equals(text(me, R.id.tv_vip_type)));
        assertEquals("会员小明", text(me, R.id.tv_userName));
        return me;
    }

    /** the dialog that shows a view with this id, once it is shown */
    private static Dialog dialog(int id) {
        // The latest dialog can be null, hidden, or an older dialog, so all three checks must hold
        // before it is returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** a request to the stand-in API as the app sends it (form POST); it must succeed */
    private static void post(String action, String form) throws Exception {
        // The action path is joined onto the app's API base, so requests reach the same handler
        // that serves the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/index.php/Api/" + action).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the form as a POST body, as the app does.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response with the \A delimiter takes the whole body as one token, and the
        // post counts as done only if it contains status 1.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":1"));
    }
}
