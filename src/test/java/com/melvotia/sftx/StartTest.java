/*
 * Checks where the app start lands and what the first screen shows. Each test seeds the API state
 * or the app's preferences, starts the app with StartApp.launch, and then inspects the returned
 * activity or the next started one. setUp resets the API and grants Constant.PERMISSIONS on the
 * application before any launch. The last test logs in instead and destroys or recreates screens
 * while their API replies may still be on the way. It then idles so those replies arrive after the
 * screens are gone.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity.near.StoreInfoActivity;
import com.melvotia.sftx.activity3.Main3Activity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.appupdata.UpdataDialogActivity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.api.TestSupport;
import standin.host.StartApp;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, from WelcomeActivity to each main screen, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetApi();
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before each launch, so the start does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Constant.PERMISSIONS);
    }

    @Test
    public void guestSeesNearbyShopsOfTheLocatedCity() throws Exception {
        // A GPS fix fed to the shadow LocationManager before launch. From it the start is expected
        // to set Constant.CITY and list three nearby shops.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.41);
        here.setLongitude(116.58);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity shown = StartApp.launch(app);
        assertEquals(MainActivity.class, shown.getClass());
        // Constant.CITY is a static field, so the located city stays set for the rest of the JVM
        // unless something resets it.
        assertEquals("济宁市", Constant.CITY);
        ListView shops = shown.findViewById(R.id.list_near_store);
        assertEquals(3, shops.getAdapter().getCount());
        assertTrue(texts(shops.getAdapter().getView(0, null, shops)).contains("运河烧烤"));
    }

    @Test
    public void eachUserTypeStartsItsMainScreen() throws Exception {
        Class<?>[] screens = {MainActivity.class, Main2Activity.class, Main3Activity.class};
        // Logs in as each user type in turn with user_id equal to utype. Type 1 should open
        // MainActivity, 2 Main2Activity and 3 Main3Activity (screens[utype - 1]).
        for (int utype = 1; utype <= 3; utype++) {
            SPUtils.share().put("isLogin", true);
            SPUtils.share().put("utype", String.valueOf(utype));
            SPUtils.share().put("user_id", String.valueOf(utype));
            Activity shown = StartApp.launch(app);
            assertEquals(screens[utype - 1], shown.getClass());
            // The balance is read from the same user record the preferences name. It only has to
            // appear somewhere in the window's text, wherever the layout puts it.
            String balance = TestSupport.state().user(String.valueOf(utype)).get("kyye").getAsString();
            assertTrue(texts(shown.getWindow().getDecorView()).contains(balance));
        }
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // Raising the served app version to "2" should make the start open UpdataDialogActivity,
        // which is checked as the next started activity.
        TestSupport.state().obj("app_version").addProperty("version", "2");
        StartApp.launch(app);
        assertEquals(UpdataDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensRecreatedOrLeftBeforeTheirRepliesStackNoTabsAndCrashNothing() {
        logIn(MEMBER, "123456", R.id.rb_member);
        ActivityController<MainActivity> main = nextC(MainActivity.class);
        // Visits every tab once before recreate(), so each of their fragments has been added at
        // least once.
        for (int tab : new int[]{R.id.rbtn_near, R.id.rbtn_store, R.id.rbtn_me}) click(main.get(), tab);
        main.recreate();
        // After recreation exactly one fragment of the app's own is expected, so restoring the
        // activity must not add a second set on top.
        assertEquals(1, appFragments(main.get()));
        click(main.get(), R.id.rbtn_near);
        ListView near = main.get().findViewById(R.id.list_near_store);
        waitFor(() -> count(near) > 0);
        near.performItemClick(null, 0, 0);
        ActivityController<StoreInfoActivity> shop = nextC(StoreInfoActivity.class);
        click(shop.get(), R.id.rbtn_pingjia);
        // Requests page 2 of the shop's reviews and destroys the shop screen at once, while that
        // reply may still be pending.
        page(shop.get(), 2);
        shop.pause().stop().destroy();
        main.pause().stop().destroy();
        logIn(MERCHANT, "123456", R.id.rb_merchant);
        ActivityController<Main2Activity> main2 = nextC(Main2Activity.class);
        click(main2.get(), R.id.rbtn_me);
        main2.recreate();
        assertEquals(1, appFragments(main2.get()));
        main2.pause().stop().destroy();
        // Gives replies started by the destroyed screens time to arrive. The test passes only if
        // handling them throws nothing.
        TestSupport.idleFor(1500);
    }

    /**
     * Gathers the text of a view and every descendant, depth first, one line per TextView (buttons
     * included, as subclasses). Callers only check containment, so order and duplicates do not
     * matter.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
