/*
 * Runs itself as a JUnit test under Robolectric from main, printing each failure's trace and
 * exiting 0 on success, 1 otherwise. start() logs in first when asked, then calls launch, which
 * idles up to 10 s for the activity WelcomeActivity starts, builds that activity from the captured
 * Intent, idles 3 s more for its requests and runs any services started meanwhile. The shown
 * activity's decor view then feeds the text dump and the optional screenshot.
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.WelcomeActivity;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.api.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (host: Robolectric). Starts the API stand-in on loopback and the app the way the launcher does:
 * WelcomeActivity, its timer, the services it starts, then the screen it opens. Prints that activity and the texts on screen and writes a PNG
 * of the screen to -Dshot. With -Dlogin=phone:password it first logs that account in through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.startApi();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Constant.PERMISSIONS);
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Activity shown = launch(app);
        System.out.println("Activity: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView());
        String shot = System.getProperty("shot", "");
        if (!shot.isEmpty()) {
            screenshot(shown.getWindow().getDecorView(), shot);
            System.out.println("Screen: " + shot);
        }
    }

    /** WelcomeActivity, its timer, then the activity it starts, with the requests of that screen answered */
    public static Activity launch(Application app) throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        runStartedServices(app);
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(type, next).setup().get();
        TestSupport.idleFor(3000);
        runStartedServices(app);
        return shown;
    }

    /** runs the services the app has started (the location service, the update service), as a device does */
    @SuppressWarnings("unchecked")
    private static void runStartedServices(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** fills LoginActivity with the account, picks its user type and logs in */
    private static void logIn(String phone, String password) {
        JsonObject user = TestSupport.state().find("users", "phone", phone);
        String utype = user == null ? "1" : user.get("utype").getAsString();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        int typeButton = "2".equals(utype) ? R.id.rb_merchant : "3".equals(utype) ? R.id.rb_agent : R.id.rb_member;
        ((RadioButton) login.findViewById(typeButton)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        if (!TestSupport.idleUntil(() -> SPUtils.share().getBoolean("isLogin", false), 10000)) {
            throw new IllegalStateException("login refused for " + phone);
        }
        System.out.println("Logged in: " + phone + " (utype " + SPUtils.share().getString("utype") + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
