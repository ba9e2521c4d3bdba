package standin.api;

import com.google.gson.JsonObject;

/** Stand-in actions of the home tab (HomeFragment, Main3Activity). */
public final class HomeActions {

    private HomeActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "app_index", HomeActions::appIndex);
        s.route("User3", "app_dbt", HomeActions::appDbt);
    }

    /** user_id, utype -> result {kyye (balance), zjf (total rewards), yfjf (total rebates), kyjf (points)} */
    static Object appIndex(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        return Reply.okWith("result", Reply.obj(
                "kyye", Reply.str(u, "kyye"),
                "zjf", Reply.str(u, "zjf"),
                "yfjf", Reply.str(u, "yfjf"),
                "kyjf", Reply.str(u, "kyjf"),
                "utype", Reply.str(u, "utype")));
    }

    /** the home screen's bottom picture: result = relative image path (the caller prefixes its host) */
    static Object appDbt(Req r) {
        return Reply.okWith("result", Reply.str(ApiServer.data().root(), "app_dbt"));
    }
}
