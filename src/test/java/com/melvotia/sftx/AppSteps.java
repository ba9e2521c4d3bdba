/*
 * Steps shared by the Robolectric screen tests: building activities from the Intents the app
 * started, clicking, typing and reading views, waiting on background work through TestSupport, and
 * seeding or reading records in TestSupport.state(). Screens never open one another directly. A
 * click records an Intent, and started/next build the target activity from it, extras included.
 * click and confirmDialog idle the main looper afterwards. waitFor gives its condition and a limit
 * of 8000 to TestSupport.idleUntil, and on failure it reports the latest toast.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.api.Reply;
import standin.api.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: log in, open the next screen, click/type/read views, wait for the stand-in API. */
final class AppSteps {

    /**
     * Phone numbers of the member, merchant and agent accounts. The tests log in with these using
     * 123456 through the three-argument loginAs.
     */
    static final String MEMBER = "13800000001", MERCHANT = "13800000002", AGENT = "13800000003";

    private AppSteps() {
    }

    /** fills the log-in screen (after clearing started screens) and presses log in; returns the log-in screen */
    static Activity logIn(String phone, String password, int typeButton) {
        // Clearing earlier started Intents makes the next started() call find the screen this
        // log-in opens, not one left over from an earlier step.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, typeButton);
        click(login, R.id.btn_login);
        return login;
    }

    static <T extends Activity> T loginAs(String phone, String password, int typeButton, Class<T> main) {
        logIn(phone, password, typeButton);
        T screen = next(main);
        // A successful log-in must also set isLogin in SPUtils, not just open the screen.
        assertTrue(SPUtils.share().getBoolean("isLogin"));
        return screen;
    }

    static <T extends Activity> T loginAs(String phone, int typeButton, Class<T> main) {
        return loginAs(phone, "123456", typeButton, main);
    }

    /** member 1 logged in: MainActivity */
    static Activity login() {
        return loginAs(MEMBER, R.id.rb_member, MainActivity.class);
    }

    static Activity merchant(String phone) {
        return loginAs(phone, R.id.rb_merchant, Main2Activity.class);
    }

    /** waits for the next started activity and checks its class */
    static Intent started(Class<? extends Activity> expected) {
        Intent[] i = new Intent[1];
        // The assignment inside the lambda keeps the Intent that met the condition. An Intent with
        // no component is taken off the queue, and the wait moves on to the next one.
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && i[0].getComponent() != null);
        // Compares class names because the Intent holds a ComponentName, not a Class.
        assertEquals(expected.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    static <T extends Activity> ActivityController<T> nextC(Class<T> expected) {
        // Passing the started Intent gives the new screen the extras the app put in it. setup()
        // takes the activity through to resume.
        return Robolectric.buildActivity(expected, started(expected)).setup();
    }

    static <T extends Activity> T next(Class<T> expected) {
        return nextC(expected).get();
    }

    /** builds the screen the caller started for a result */
    static <T extends Activity> T forResult(Activity caller, Class<T> expected) {
        // Reads the caller's own shadow, because startActivityForResult is recorded on that
        // activity rather than on the application.
        Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** hands the finished screen's result back to the screen that started it */
    static void back(Activity caller, Activity done) {
        // Hands the finished screen's result code and data to the caller's onActivityResult, as
        // the framework does after finish.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void waitFor(BooleanSupplier cond) {
        // The failure message includes the latest toast text, which shows what the app last
        // reported.
        assertTrue("timed out; last toast: " + toast(), TestSupport.idleUntil(cond, 8000));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View popup() {
        // getLatestPopupWindow is null if no popup has been shown, and this line then throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** presses the latest dialog's positive button */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler, and any work it posts, run before the next
        // step.
        TestSupport.idle();
    }

    /** clicks, then idles so ButterKnife takes the next click too */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Same as the Activity form, for a root view such as a row, a dialog view or a fragment
        // view.
        TestSupport.idle();
    }

    /**
     * Sets the text directly. Text watchers run, but no key or editor action is sent.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // A list with header or footer views wraps its adapter. Unwrapping it gives item counts
        // without those extra rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        // A list with no adapter yet counts 0, so waiting on a count just keeps waiting.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** rows of the screen's list_content */
    static int rows(Activity a) {
        return count(a.findViewById(R.id.list_content));
    }

    static View row(ListView list, int row) {
        // Asks the adapter for a fresh row view with no convertView, so a row can be read or
        // clicked even if the list has never laid it out.
        return adapter(list).getView(row, null, list);
    }

    static String rowText(ListView list, int row, int id) {
        return text(row(list, row), id);
    }

    static String rowText(ListView list, int id) {
        // Reads from the first row.
        return rowText(list, 0, id);
    }

    /** the view of the activity's fragment of this class */
    static View fragment(Activity a, Class<?> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.getClass() == type) return f.getView();
        // Matches the exact class only, not subclasses. If nothing matches, the test fails.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** the list of the activity's fragment of this class */
    static ListView list(Activity a, Class<?> fragment) {
        return fragment(a, fragment).findViewById(R.id.list_content);
    }

    /** switches the viewPager to a page and returns the list of its fragment */
    static ListView tab(Activity a, int position, Class<?> fragment) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(position);
        TestSupport.idle();
        // After the page switch has idled, the page's fragment is looked up by its class.
        return list(a, fragment);
    }

    /** the view of a page of the screen's viewPager (FragmentPagerAdapter tags its pages) */
    static View page(Activity a, int index) {
        // Gives the pager a fixed 480x800 size so it measures and creates its pages.
        lay(a.findViewById(R.id.viewPager), 480, 800);
        TestSupport.idle();
        // The tag for page 1, for example, is android:switcher:, then the viewPager id, then :1.
        return ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    /** the app's own fragments that the screen's fragment manager holds */
    static int appFragments(Activity a) {
        // Counts only fragments whose class names start with com.melvotia., so fragments from
        // libraries are left out.
        int n = 0;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.getClass().getName().startsWith("com.melvotia.")) n++;
        return n;
    }

    /** asserts that these actions ("module/action", lower case) reached the stand-in over https only */
    static void sealed(String... actions) {
        // cleartext holds the actions the API received over http, and every listed action must be
        // missing from it.
        for (String action : actions)
            assertFalse(action + " went over plain http", TestSupport.state().cleartext.contains(action));
    }

    /** the device has no network from now on (until the next test) */
    static void offline() {
        // Setting no active network makes the app's connectivity checks report offline. The shadow
        // starts fresh in the next test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** a gallery file that cannot be written: the next picture saved to the gallery fails */
    static void galleryFull(Activity a) {
        ShadowContentResolver gallery = shadowOf(a.getContentResolver());
        // The next insert gets id 99. The stream registered for that Uri accepts writes but throws
        // on close, so saving fails only at the end.
        gallery.setNextDatabaseIdForInserts(99);
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"), new OutputStream() {
            @Override public void write(int b) {
            }

            @Override public void close() throws IOException {
                throw new IOException("no room");
            }
        });
    }

    /** a layout pass with no new measure, as a scroll brings: a list whose adapter changed unnoticed throws here */
    static void layoutPass(View v) {
        // Lays the view out one pixel larger without measuring it again. A ListView whose adapter
        // count changed without a notification throws during this layout.
        v.layout(0, 0, v.getWidth() + 1, v.getHeight() + 1);
    }

    static void lay(View v, int w, int h) {
        // EXACTLY specs fix the size whatever the view asks for. layout then places the view at
        // 0,0.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    static void pickCity(Activity cities, String city) {
        ListView list = cities.findViewById(R.id.list_content);
        // Scans the items until one equals city. A city that is not in the list runs past the end,
        // and the adapter throws.
        int i = 0;
        while (!city.equals(list.getAdapter().getItem(i))) i++;
        // Fires the list's item listener for position i as a tap would. The null view and id 0 are
        // enough for listeners that read only the position.
        list.performItemClick(null, i, 0);
    }

    static void fillAddress(Activity a, String consignee, String city, String address) {
        type(a, R.id.et_consignee, consignee);
        // The mobile, province and district are fixed; only the consignee, city and street change
        // between callers.
        type(a, R.id.et_mobile, "13911112222");
        type(a, R.id.et_province, "山东省");
        type(a, R.id.et_city, city);
        type(a, R.id.et_district, "任城区");
        type(a, R.id.et_address, address);
    }

    /** the camera/gallery stand-in's next picture */
    static void photo(BufferedImage img) throws IOException {
        // Writes the image to a temporary PNG and puts its path in a system property, from which
        // the camera or gallery step takes its next picture.
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(img, "png", f);
        System.setProperty("standin.photo", f.getPath());
    }

    static void photo(int w, int h) throws IOException {
        // A new TYPE_INT_RGB BufferedImage is all black, so only its size sets it apart.
        photo(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
    }

    static JsonObject user(String phone) {
        // Returns the users record with this phone. wrongSmsCodeIsRefused relies on it being null
        // when no such user exists.
        return TestSupport.state().find("users", "phone", phone);
    }

    static String field(String phone, String name) {
        // Throws if the user or the field is missing.
        return user(phone).get(name).getAsString();
    }

    /** an order of member 1 in the given status for num of a goods (stock already taken) */
    static JsonObject order(String status, String goodsId, int num) {
        JsonObject g = TestSupport.state().find("goods", "goods_id", goodsId);
        // Takes num off store_count first, as placing the order would. For example, a store_count
        // of 200 and a num of 1 leave 199.
        g.addProperty("store_count", String.valueOf((int) Reply.num(g, "store_count", 0) - num));
        String id = String.valueOf(TestSupport.state().nextId("orders", "order_id"));
        // The amount is the price times num with two decimals, for example 11.00 x 2 = 22.00. It
        // fills both total_amount and order_amount, because no balance or points are used.
        String amount = String.format("%.2f", Reply.num(g, "shop_price", 0) * num);
        JsonObject order = Reply.obj("order_id", id, "order_sn", "SN000" + id, "user_id", "1",
                "shop_id", Reply.str(g, "shop_id"), "status", status, "total_amount", amount, "use_balance", "0.00",
                "use_points", "0", "order_amount", amount, "consignee", "张三", "mobile", "13912345678",
                "shipping_name", "顺丰", "invoice_no", "SF000" + id, "goods", Reply.arr(Reply.obj(
                        "goods_id", goodsId, "goods_name", Reply.str(g, "goods_name"), "goods_num", String.valueOf(num),
                        "goods_price", Reply.str(g, "shop_price"), "original_img", Reply.str(g, "original_img"),
                        "spec_key", "", "spec_key_name", "", "shop_id", Reply.str(g, "shop_id"), "is_comment", "0")));
        // Two log entries, submitted and shipped, the second carrying the order's invoice number.
        JsonArray log = Reply.arr(Reply.obj("time", "2026-12-01 10:00:00", "content", "订单已提交，等待付款"),
                Reply.obj("time", "2026-12-02 10:00:00", "content", "商家已发货：顺丰 SF000" + id));
        order.add("log", log);
        // Returns the stored record, so a caller can read or change the order later.
        return TestSupport.state().add("orders", order);
    }
}
