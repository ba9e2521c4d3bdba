package standin.api;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Accounts: SMS code, sign-up (three user types), shop photos of a merchant sign-up, login password change, pay
 * password set and reset, customer-service phone. The SMS gateway is outside: the code "sent" to a phone is kept in
 * the "sms_codes" collection ({phone, code}); sign-up and pay-password reset check it and use it up.
 * (The login action itself is in LoginActions.)
 */
public final class AccountActions {

    private static final Random RANDOM = new Random();

    private AccountActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "get_phone_code", AccountActions::getPhoneCode);
        s.route("User1", "reg", AccountActions::reg);
        s.route("User1", "upload_shop", AccountActions::uploadShop);
        s.route("User1", "password_upd", AccountActions::passwordUpd);
        s.route("User1", "find_password", AccountActions::findPassword);
        s.route("User1", "pay_password", AccountActions::payPassword);
        s.route("User1", "kefu", AccountActions::kefu);
    }

    /** the code last "sent" to this phone, or null (for tests: what the user would read in the SMS) */
    public static String sentCode(String phone) {
        JsonObject c = ApiServer.data().find("sms_codes", "phone", phone);
        return c == null ? null : Reply.str(c, "code");
    }

    /** phone -> {"code":"1","msg":...,"data":""}; the code itself goes to the phone only */
    static Object getPhoneCode(Req r) {
        State st = ApiServer.data();
        String phone = r.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            JsonObject o = Reply.fail("手机号码格式不正确");
            o.addProperty("code", "0");
            return o;
        }
        st.remove("sms_codes", "phone", phone);
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        st.add("sms_codes", Reply.obj("phone", phone, "code", code, "time", now()));
        JsonObject o = Reply.ok("验证码已发送", "");
        o.addProperty("code", "1");
        return o;
    }

    private static boolean codeMatches(State st, String phone, String code) {
        JsonObject c = st.find("sms_codes", "phone", phone);
        return c != null && !code.isEmpty() && Reply.str(c, "code").equals(code.trim());
    }

    /** phone, password1, password2, code, province, city, district, utype [, tuijian, licence, men_img] */
    static Object reg(Req r) {
        State st = ApiServer.data();
        String phone = r.param("phone", "");
        String utype = r.param("utype", "");
        String password = r.param("password1", "");
        if (!phone.matches("1\\d{10}")) return Reply.fail("手机号码格式不正确");
        if (!codeMatches(st, phone, r.param("code", ""))) return Reply.fail("验证码错误");
        if (!utype.matches("[123]")) return Reply.fail("用户类型不正确");
        if (password.length() < 6) return Reply.fail("密码长度不能小于6位");
        if (!password.equals(r.param("password2", ""))) return Reply.fail("两次输入的密码不一致");
        if (st.find("users", "phone", phone) != null) return Reply.fail("该手机号已注册");
        String licence = r.param("licence", "");
        String menImg = r.param("men_img", "");
        if (utype.equals("2") && licence.isEmpty()) return Reply.fail("请上传营业执照");
        if (utype.equals("2") && menImg.isEmpty()) return Reply.fail("请上传门头图片审核");
        String pid = "0";
        String tuijian = r.param("tuijian", "");
        if (!tuijian.isEmpty()) {
            JsonObject referrer = st.find("users", "phone", tuijian);
            if (referrer == null) return Reply.fail("推荐人不存在");
            pid = Reply.str(referrer, "user_id");
        }
        String levelName = utype.equals("1") ? "普通会员" : utype.equals("2") ? "商家" : "区域代理";
        JsonObject u = Reply.obj(
                "user_id", String.valueOf(st.nextId("users", "user_id")),
                "utype", utype,
                "phone", phone,
                "password", password,
                "pay_password", "",
                "pay_pwd_set", 0,
                "nickname", phone.substring(0, 3) + "****" + phone.substring(7),
                "real_name", "",
                "head_pic", "",
                "level", utype,
                "level_name", levelName,
                "kyye", "0.00",
                "zjf", "0.00",
                "yfjf", "0.00",
                "kyjf", "0",
                "pid", pid,
                "province", r.param("province", ""),
                "city", r.param("city", ""),
                "district", r.param("district", ""),
                "sex", "",
                "qq", "",
                "reg_time", now());
        if (utype.equals("2")) {
            u.addProperty("licence", licence);
            u.addProperty("men_img", menImg);
        }
        st.add("users", u);
        st.remove("sms_codes", "phone", phone);
        JsonObject o = Reply.ok();
        o.addProperty("msg", "注册成功");
        return o;
    }

    /** multipart: case = licence | men_img, the file in the field of that name -> {"status":1,"msg":...,"result":path} */
    static Object uploadShop(Req r) {
        String field = r.param("case", "");
        Req.Upload u = r.file(field);
        if (u == null || u.bytes == null || u.bytes.length == 0) return Reply.fail("上传失败，请重新选择图片");
        JsonObject o = Reply.okWith("result", u.storedPath);
        o.addProperty("msg", "上传成功");
        return o;
    }

    /** user_id, utype, password (old), password_new1, password_new2 */
    static Object passwordUpd(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String pwd = r.param("password_new1", "");
        if (!Reply.str(u, "password").equals(r.param("password", ""))) return Reply.fail("原密码错误");
        if (pwd.length() < 6) return Reply.fail("新密码长度不能小于6位");
        if (!pwd.equals(r.param("password_new2", ""))) return Reply.fail("两次输入的新密码不一致");
        u.addProperty("password", pwd);
        JsonObject o = Reply.ok();
        o.addProperty("msg", "登录密码修改成功");
        return o;
    }

    /** phone, utype, code, pay_password1, pay_password2: resets the pay password by SMS code */
    static Object findPassword(Req r) {
        State st = ApiServer.data();
        String phone = r.param("phone", "");
        JsonObject u = st.find("users", "phone", phone);
        if (u == null) return Reply.fail("该手机号未注册");
        if (!codeMatches(st, phone, r.param("code", ""))) return Reply.fail("验证码错误");
        String pwd = r.param("pay_password1", "");
        if (pwd.isEmpty()) return Reply.fail("请输入密码");
        if (!pwd.equals(r.param("pay_password2", ""))) return Reply.fail("两次输入的密码不一致");
        u.addProperty("pay_password", pwd);
        u.addProperty("pay_pwd_set", 1);
        st.remove("sms_codes", "phone", phone);
        JsonObject o = Reply.ok();
        o.addProperty("msg", "支付密码修改成功");
        return o;
    }

    /** user_id, utype, pay_password1, pay_password2 */
    static Object payPassword(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String pwd = r.param("pay_password1", "");
        if (pwd.isEmpty()) return Reply.fail("请输入密码");
        if (!pwd.equals(r.param("pay_password2", ""))) return Reply.fail("两次输入的密码不一致");
        u.addProperty("pay_password", pwd);
        u.addProperty("pay_pwd_set", 1);
        JsonObject o = Reply.ok();
        o.addProperty("msg", "支付密码设置成功");
        return o;
    }

    /** -> {"status":1,"result":"<customer-service phone>"} */
    static Object kefu(Req r) {
        return Reply.okWith("result", Reply.str(ApiServer.data().obj("about"), "kefu_phone"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
