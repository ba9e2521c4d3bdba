/*
 * Robolectric tests that drive the account screens from LoginActivity. They cover sign-up for
 * member, merchant and agent, log-in and log-out, refused codes and passwords, a login-password
 * change, and setting or resetting the pay password. The API is reset before each test. The
 * helpers chain the sign-up: openRegister selects the account type and opens its register screen,
 * requestCode asks for the SMS code and reads back the code that was issued, and fillAndRegister
 * completes the form. The assertions check the UI (toasts, texts, started screens) as well as the
 * stored user records read through AppSteps.user and field.
 */
package com.melvotia.sftx;

import android.app.Activity;

import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity.me.ChangeLoginPwdActivity;
import com.melvotia.sftx.activity.me.ChangePayPwdActivity;
import com.melvotia.sftx.activity.me.SetPayPwdActivity;
import com.melvotia.sftx.activity.me.SetPayQsActivity;
import com.melvotia.sftx.activity.me.SettingActivity;
import com.melvotia.sftx.activity.register.RegisterActivity;
import com.melvotia.sftx.activity.register.XieyiActivity;
import com.melvotia.sftx.activity2.main.Main2Activity;
import com.melvotia.sftx.activity2.register.Register2Activity;
import com.melvotia.sftx.activity3.Main3Activity;
import com.melvotia.sftx.activity3.register.Register3Activity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.utils.SPUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.AccountActions;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, log in/out, passwords and pay password, each from the log-in screen against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        // Resetting the API before each test keeps users, codes and records made in one test out
        // of the next, such as a phone number registered earlier.
        TestSupport.resetApi();
    }

    @Test
    public void memberSignsUpWithSmsCodeAndLogsIn() {
        // The member type leads to RegisterActivity. The merchant and agent tests below reach
        // Register2Activity and Register3Activity.
        Activity reg = openRegister(R.id.rb_member, RegisterActivity.class);
        click(reg, R.id.btn_xieyi);
        assertTrue(text(next(XieyiActivity.class), R.id.tv_xieyi).contains("用户注册协议"));
        // The code is read from AccountActions.sentCode, so the test does not need to know it in
        // advance.
        String code = requestCode(reg, "13900000011");
        // After the request the button shows a countdown ending in 秒 instead of its label.
        assertTrue(text(reg, R.id.btn_get_auth_code).endsWith("秒"));
        click(reg, R.id.btn_province);
        // Accepting the picker's default choice sets the city button to 济宁市, and that value is
        // checked later in the stored user's city field.
        confirmDialog();
        assertEquals("济宁市", text(reg, R.id.btn_city));
        fillAndRegister(reg, code);
        // 654321 is the password fillAndRegister typed, so this log-in proves the account was
        // created with it.
        loginAs("13900000011", "654321", R.id.rb_member, MainActivity.class);
        assertEquals("济宁市", field("13900000011", "city"));
    }

    @Test
    public void merchantSignsUpWithShopPhotos() throws Exception {
        // The 80x60 picture must be prepared before the upload buttons are pressed, because each
        // upload takes the next prepared picture.
        photo(80, 60);
        Activity reg = openRegister(R.id.rb_merchant, Register2Activity.class);
        String code = requestCode(reg, "13900000012");
        click(reg, R.id.btn_province);
        confirmDialog();
        for (int button : new int[]{R.id.btn_upload_1, R.id.btn_upload_2}) {
            click(reg, button);
            // Each upload opens a chooser whose btn_photo takes the picture. ShadowToast.reset
            // clears the success toast; without it, the second wait would pass on the first
            // upload's toast.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
            waitFor(() -> "上传成功".equals(toast()));
            ShadowToast.reset();
        }
        fillAndRegister(reg, code);
        // An Uploads/ path in men_img shows the uploaded file reached the registration request.
        assertTrue(field("13900000012", "men_img").startsWith("Uploads/"));
        loginAs("13900000012", "654321", R.id.rb_merchant, Main2Activity.class);
        // Checks that none of these actions reached the API over plain http.
        sealed("user1/reg", "user1/get_phone_code", "user1/login");
    }

    @Test
    public void agentSignsUpWithPickedPlace() {
        Activity reg = openRegister(R.id.rb_agent, Register3Activity.class);
        click(reg, R.id.btn_xieyi);
        next(XieyiActivity.class);
        String code = requestCode(reg, "13900000013");
        // The picker runs in the order province, city, county, then province again. Picking the
        // province a second time resets the lower levels, which shows as 请选择 on the city button
        // and as empty stored city and district fields.
        for (int button : new int[]{R.id.btn_province, R.id.btn_city, R.id.btn_county, R.id.btn_province}) {
            click(reg, button);
            confirmDialog();
        }
        assertEquals("请选择", text(reg, R.id.btn_city));
        fillAndRegister(reg, code);
        // An agent registration stores utype 3.
        assertEquals("3", field("13900000013", "utype"));
        assertEquals("", field("13900000013", "city") + field("13900000013", "district"));
        sealed("user1/reg", "user1/get_phone_code");
        loginAs("13900000013", "654321", R.id.rb_agent, Main3Activity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Activity reg = openRegister(R.id.rb_member, RegisterActivity.class);
        String code = requestCode(reg, "13900000014");
        click(reg, R.id.btn_province);
        confirmDialog();
        // Chooses a code that is sure to differ from the issued one: 4321 if the issued code is
        // 1234, and 1234 otherwise.
        type(reg, R.id.et_auth_code, code.equals("1234") ? "4321" : "1234");
        type(reg, R.id.et_password, "654321");
        type(reg, R.id.et_password_again, "654321");
        click(reg, R.id.btn_rigister);
        waitFor(() -> "验证码错误".equals(toast()));
        // The screen stays open and no user exists for the phone, so a refused code creates
        // nothing.
        assertFalse(reg.isFinishing());
        assertNull(user("13900000014"));
    }

    @Test
    public void logsInAndOut() {
        Activity main3 = loginAs(AGENT, R.id.rb_agent, Main3Activity.class);
        // Log-in writes user_id and phone to the default SPUtils store. For the agent account the
        // stored user_id is 3.
        assertEquals("3", SPUtils.share().getString("user_id"));
        assertEquals(AGENT, SPUtils.share().getString("phone"));
        click(main3, R.id.btn_setting);
        Activity setting = next(SettingActivity.class);
        // Waits until the setting screen has fetched kefuphont, so that request has finished
        // before log-out.
        waitFor(() -> !SPUtils.share().getString("kefuphont").isEmpty());
        click(setting, R.id.btn_logout);
        next(LoginActivity.class);
        // Log-out clears isLogin, checked here in the store opened by its file name, and user_id
        // in the shared store.
        assertFalse(new SPUtils("sanfentianxia").getBoolean("isLogin"));
        assertEquals("", SPUtils.share().getString("user_id"));
    }

    @Test
    public void logsOutFromTheMemberAndMerchantMeScreens() {
        String[] phones = {MEMBER, MERCHANT};
        int[] types = {R.id.rb_member, R.id.rb_merchant};
        List<Class<? extends Activity>> mains = Arrays.asList(MainActivity.class, Main2Activity.class);
        for (int i = 0; i < 2; i++) {
            Activity main = loginAs(phones[i], types[i], mains.get(i));
            click(main, R.id.rbtn_me);
            // The me tab's logout button appears only once the tab's view has been built, so the
            // test waits for it before clicking.
            waitFor(() -> main.findViewById(R.id.btn_logout) != null);
            click(main, R.id.btn_logout);
            next(LoginActivity.class);
            assertFalse(SPUtils.share().getBoolean("isLogin"));
            assertEquals("", SPUtils.share().getString("user_id"));
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        // Uses logIn rather than loginAs because no main screen should open, only the 密码错误 toast.
        logIn(AGENT, "999999", R.id.rb_agent);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(SPUtils.share().getBoolean("isLogin"));
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAnyRequest() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, AGENT);
        click(login, R.id.btn_login);
        // The empty password is caught on click. After 300 of idling the same toast is still the
        // latest, and no screen has started, so no request went out.
        assertEquals("请输入密码", toast());
        TestSupport.idleFor(300);
        assertEquals("请输入密码", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changedLoginPasswordIsTheOneThatWorks() {
        Activity setting = openSettingAsAgent();
        click(setting, R.id.btn_change_login_pwd);
        Activity change = next(ChangeLoginPwdActivity.class);
        click(change, R.id.btn_submit);
        // Submitting with empty fields is refused on the screen itself with 原密码不能为空.
        assertEquals("原密码不能为空", toast());
        type(change, R.id.et_login_pwd_old, "123456");
        type(change, R.id.et_login_pwd_new, "abcdef");
        type(change, R.id.et_login_pwd_new_again, "abcdef");
        click(change, R.id.btn_submit);
        waitFor(change::isFinishing);
        // The stored password is now the new one, and logging in with it reaches Main3Activity.
        assertEquals("abcdef", field(AGENT, "password"));
        loginAs(AGENT, "abcdef", R.id.rb_agent, Main3Activity.class);
        sealed("user1/password_upd", "user1/login");
    }

    @Test
    public void setsPayPasswordAfterSecurityQuestions() {
        Activity setting = openSettingAsAgent();
        click(setting, R.id.btn_set_pay_pwd);
        // The security-question screen is submitted as shown and leads straight on to
        // SetPayPwdActivity.
        click(next(SetPayQsActivity.class), R.id.btn_submit);
        Activity pay = next(SetPayPwdActivity.class);
        type(pay, R.id.et_pay_pwd, "112233");
        type(pay, R.id.et_pay_pwd_again, "112233");
        click(pay, R.id.btn_submit);
        waitFor(pay::isFinishing);
        assertEquals("112233", field(AGENT, "pay_password"));
        // Besides the stored pay_password, the IS_SET_PAY_PWD flag must be true. Reading it with a
        // default of false makes a missing key fail the test.
        assertTrue(SPUtils.share().getBoolean(Constant.IS_SET_PAY_PWD, false));
        sealed("user1/pay_password");
    }

    @Test
    public void resetsPayPasswordWithSmsCode() {
        Activity setting = openSettingAsAgent();
        click(setting, R.id.btn_chang_pay_pwd);
        Activity change = next(ChangePayPwdActivity.class);
        click(change, R.id.btn_get_auth_code);
        // The reset needs the SMS code issued to the agent's phone, which is read back the same
        // way as in sign-up.
        waitFor(() -> AccountActions.sentCode(AGENT) != null);
        type(change, R.id.et_ver_code, AccountActions.sentCode(AGENT));
        type(change, R.id.et_pay_pwd, "445566");
        type(change, R.id.et_pay_pwd_again, "445566");
        click(change, R.id.btn_submit);
        waitFor(change::isFinishing);
        assertEquals("445566", field(AGENT, "pay_password"));
    }

    // ---- helpers

    private Activity openRegister(int typeButton, Class<? extends Activity> screen) {
        // Builds a new LoginActivity without logging in. Only the type button and the register
        // button are pressed.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, typeButton);
        click(login, R.id.btn_register);
        return next(screen);
    }

    /**
     * Logs in as the agent with the default password and opens the settings screen from
     * Main3Activity.
     */
    private Activity openSettingAsAgent() {
        click(loginAs(AGENT, R.id.rb_agent, Main3Activity.class), R.id.btn_setting);
        return next(SettingActivity.class);
    }

    /** asks for the SMS code and returns what the stand-in "sent" to the phone */
    private String requestCode(Activity reg, String phone) {
        // The phone is typed first because the code request reads it from et_phone.
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_get_auth_code);
        waitFor(() -> AccountActions.sentCode(phone) != null);
        return AccountActions.sentCode(phone);
    }

    private void fillAndRegister(Activity reg, String code) {
        type(reg, R.id.et_auth_code, code);
        type(reg, R.id.et_password, "654321");
        type(reg, R.id.et_password_again, "654321");
        click(reg, R.id.btn_rigister);
        // Waits for the register screen to finish, then checks the success toast. A refused
        // sign-up times out here, and the failure message carries the toast that explains it.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
    }
}
