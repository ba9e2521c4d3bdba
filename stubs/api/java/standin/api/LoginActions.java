package standin.api;

import com.google.gson.JsonObject;

/** Stand-in of the login action (LoginActivity): phone + password (+ utype) -> the user. */
public final class LoginActions {

    private LoginActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "login", LoginActions::login);
    }

    /** phone, password, utype -> result {user_id, utype, phone, nickname, head_pic, level, level_name, pay_pwd_set, ...} */
    static Object login(Req r) {
        State st = ApiServer.data();
        String phone = r.param("phone", "");
        JsonObject u = st.find("users", "phone", phone);
        if (u == null) return Reply.fail("该手机号未注册");
        if (!Reply.str(u, "password").equals(r.param("password", ""))) return Reply.fail("密码错误");
        String utype = r.param("utype", "");
        if (!utype.isEmpty() && !utype.equals(Reply.str(u, "utype"))) return Reply.fail("账号类型不正确");
        return withUser(u);
    }

    static JsonObject withUser(JsonObject u) {
        JsonObject user = u.deepCopy();
        user.remove("password");
        user.remove("pay_password");
        JsonObject o = Reply.okWith("result", user);
        o.addProperty("msg", "登录成功");
        return o;
    }
}
