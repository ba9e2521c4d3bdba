package standin.api;

import com.google.gson.JsonObject;

/** Stand-in actions of the "me" screens (MeFragment, Me2Fragment) and the app's version check. */
public final class MeActions {

    private MeActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "x_index", MeActions::xIndex);
        s.route("User3", "gywm", MeActions::gywm);
        s.route("User3", "up_app", MeActions::upApp);
    }

    /** user_id, utype -> result [ {user_id, nickname, head_pic, level, level_name, phone, utype, kyye, kyjf} ] */
    static Object xIndex(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        return Reply.okWith("result", Reply.arr(Reply.pick(u, "user_id", "nickname", "head_pic", "level", "level_name",
                "phone", "utype", "kyye", "kyjf", "real_name")));
    }

    /** about us: top-level zwmc (product name), bbh (version), syz (owner), wz (web site) */
    static Object gywm(Req r) {
        JsonObject about = ApiServer.data().obj("about");
        JsonObject o = Reply.ok();
        for (String k : about.keySet())
            o.add(k, about.get(k));
        return o;
    }

    /** latest app version: result {version (versionCode, as text), version_name, url (apk), content (what is new)} */
    static Object upApp(Req r) {
        return Reply.okWith("result", ApiServer.data().obj("app_version").deepCopy());
    }
}
