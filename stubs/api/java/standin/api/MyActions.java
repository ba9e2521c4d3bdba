package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in actions of the member's "me" screens: daily sign-in, customer service, profile and head photo, invite
 * link, fans, deal records, collections, address edit/delete, feedback.
 * sign_ins {id, user_id, date yyyy-MM-dd, time}; feedbacks {id, user_id, utype, content, phone, time}.
 */
public final class MyActions {

    /** points a daily sign-in gives (added to kyjf) */
    static final int SIGN_POINTS = 5;

    private MyActions() {
    }

    public static void register(ApiServer s) {
        s.route("User2", "qdym", MyActions::signInfo);
        s.route("User2", "mrqd", MyActions::signIn);
        s.route("User2", "lxkf", AccountActions::kefu);
        s.route("User1", "user_details", MyActions::details);
        s.route("User1", "user_details_upd", MyActions::updateDetails);
        s.route("User1", "upload_head", MyActions::uploadHead);
        s.route("User1", "x_tui", MyActions::inviteLink);
        s.route("User1", "user_fans_fens", MyActions::fans);
        s.route("User1", "deal_info", MyActions::deals);
        s.route("User1", "collect_goods", MyActions::collectedGoods);
        s.route("User1", "collect_shops", MyActions::collectedShops);
        s.route("User1", "edit_address", MyActions::editAddress);
        s.route("User1", "del_address", MyActions::deleteAddress);
        s.route("User2", "addfk", MyActions::feedback);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static boolean signedToday(State st, String userId) {
        for (JsonObject s : st.where("sign_ins", "user_id", userId))
            if (today().equals(Reply.str(s, "date"))) return true;
        return false;
    }

    /** user_id -> sfqd (1 signed in today), qdjf (points a sign-in gives), qdcs (days signed in) */
    static Object signInfo(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String id = Reply.str(u, "user_id");
        JsonObject o = Reply.ok();
        o.addProperty("sfqd", signedToday(st, id) ? 1 : 0);
        o.addProperty("qdjf", SIGN_POINTS);
        o.addProperty("qdcs", String.valueOf(st.where("sign_ins", "user_id", id).size()));
        return o;
    }

    /** user_id -> signs in for today once: kyjf + SIGN_POINTS */
    static Object signIn(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String id = Reply.str(u, "user_id");
        if (signedToday(st, id)) return Reply.fail("今天已经签到过了");
        st.add("sign_ins", Reply.obj("id", String.valueOf(st.nextId("sign_ins", "id")), "user_id", id,
                "date", today(), "time", MoneyActions.now()));
        u.addProperty("kyjf", MallActions.points(Reply.num(u, "kyjf", 0) + SIGN_POINTS));
        return Reply.status(1, "签到成功，获得" + SIGN_POINTS + "积分");
    }

    /** user_id -> result {mobile, zc_regoin, real_name, idcode, level (null unless a member)} */
    static Object details(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject d = Reply.obj("mobile", Reply.str(u, "phone"),
                "zc_regoin", Reply.str(u, "province") + Reply.str(u, "city") + Reply.str(u, "district"),
                "real_name", Reply.str(u, "real_name"), "idcode", Reply.str(u, "idcode"));
        if ("1".equals(Reply.str(u, "utype"))) d.addProperty("level", Reply.str(u, "level"));
        else d.add("level", JsonNull.INSTANCE);
        return Reply.okWith("result", d);
    }

    /** user_id, real_name, idcode [, user_head_pic] */
    static Object updateDetails(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String name = r.param("real_name", "").trim(), idcode = r.param("idcode", "").trim();
        if (name.isEmpty() || idcode.isEmpty()) return Reply.fail("请填写姓名和身份证号");
        u.addProperty("real_name", name);
        u.addProperty("idcode", idcode);
        String head = r.param("user_head_pic", "");
        if (!head.isEmpty()) u.addProperty("head_pic", head);
        return Reply.status(1, "保存成功");
    }

    /** multipart user_id, attach (image) -> result: the new head_pic path */
    static Object uploadHead(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        Req.Upload f = r.file("attach");
        if (f == null || f.bytes == null || f.bytes.length == 0) return Reply.fail("上传失败，请重新选择图片");
        String path = f.storedPath;
        u.addProperty("head_pic", path);
        JsonObject o = Reply.okWith("result", path);
        o.addProperty("msg", "头像上传成功");
        return o;
    }

    /** user_id -> result: the sign-up link carrying the user's phone as referrer (tuijian) */
    static Object inviteLink(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        return Reply.okWith("result", "http://www.share.example/reg?tuijian=" + Reply.str(u, "phone"));
    }

    /** user_id, fen (1 my referrals, 2 theirs) -> result [{nickname, head_pic, level (= utype), reg_time (unix s)}] */
    static Object fans(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        List<JsonObject> fans = st.where("users", "pid", Reply.str(u, "user_id"));
        if ("2".equals(r.param("fen", "1"))) {
            Set<String> ids = new HashSet<>();
            for (JsonObject f : fans) ids.add(Reply.str(f, "user_id"));
            fans = new ArrayList<>();
            for (JsonObject f : st.all("users")) if (ids.contains(Reply.str(f, "pid"))) fans.add(f);
        }
        JsonArray a = new JsonArray();
        for (JsonObject f : fans)
            a.add(Reply.obj("nickname", Reply.str(f, "nickname"), "head_pic", Reply.str(f, "head_pic"),
                    "level", Reply.str(f, "utype"), "reg_time", seconds(Reply.str(f, "reg_time"))));
        return Reply.okWith("result", a);
    }

    static String seconds(String time) {
        if (time.matches("\\d+")) return time;
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return "0";
        }
    }

    /** user_id, page -> page, result [{money, type, time}] newest first: the paid payments the user's shop received */
    static Object deals(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject myShop = MoneyActions.shopOfMerchant(st, Reply.str(u, "user_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.where("pay_orders", "status", "1"))
            if (myShop != null && "shop".equals(Reply.str(p, "kind")) && Reply.str(myShop, "id").equals(Reply.str(p, "shop_id")))
                rows.add(Reply.obj("id", Reply.str(p, "id"), "money", "+" + Reply.str(p, "money"), "time", Reply.str(p, "time"),
                        "type", "收款-" + Reply.str(st.user(Reply.str(p, "user_id")), "nickname")));
        return MoneyActions.paged(r, MoneyActions.newestFirst(rows), "money", "type", "time");
    }

    /** user_id -> result [goods items] the user collected (collections type goods) */
    static Object collectedGoods(Req r) {
        State st = ApiServer.data();
        JsonArray a = new JsonArray();
        for (JsonObject c : collections(st, r.param("user_id"), "goods")) {
            JsonObject g = st.find("goods", "goods_id", Reply.str(c, "goods_id"));
            if (g != null) a.add(StoreActions.goodsItem(r, g));
        }
        return Reply.okWith("result", a);
    }

    /** user_id -> result [shop items] the user collected (collections type shop) */
    static Object collectedShops(Req r) {
        State st = ApiServer.data();
        JsonArray a = new JsonArray();
        for (JsonObject c : collections(st, r.param("user_id"), "shop")) {
            JsonObject s = st.find("shops", "id", Reply.str(c, "shop_id"));
            if (s != null) a.add(NearActions.storeItem(r, s, Double.NaN, Double.NaN));
        }
        return Reply.okWith("result", a);
    }

    private static List<JsonObject> collections(State st, String userId, String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.where("collections", "user_id", userId == null ? "" : userId))
            if (type.equals(Reply.str(c, "type"))) l.add(c);
        l.sort(Comparator.comparingDouble((JsonObject c) -> -Reply.num(c, "id", 0)));
        return l;
    }

    private static JsonObject ownAddress(State st, Req r) {
        JsonObject a = st.find("addresses", "address_id", r.param("address_id", ""));
        return a != null && Reply.str(a, "user_id").equals(r.param("user_id")) ? a : null;
    }

    /** user_id, address_id, consignee, mobile, province, city, district, address, is_default */
    static Object editAddress(Req r) {
        State st = ApiServer.data();
        JsonObject a = ownAddress(st, r);
        if (a == null) return Reply.fail("地址不存在");
        for (String f : new String[]{"consignee", "mobile", "province", "city", "district", "address"})
            if (r.param(f, "").trim().isEmpty()) return Reply.fail("请填写完整的收货地址");
        if (!r.param("mobile").matches("1\\d{10}")) return Reply.fail("手机号码格式不正确");
        for (String f : new String[]{"consignee", "mobile", "province", "city", "district", "address"})
            a.addProperty(f, r.param(f).trim());
        if ("1".equals(r.param("is_default")))
            for (JsonObject o : st.where("addresses", "user_id", r.param("user_id"))) o.addProperty("is_default", "0");
        a.addProperty("is_default", "1".equals(r.param("is_default")) ? "1" : "0");
        return Reply.status(1, "保存成功");
    }

    /** user_id, address_id; when the default goes, the next address becomes the default */
    static Object deleteAddress(Req r) {
        State st = ApiServer.data();
        JsonObject a = ownAddress(st, r);
        if (a == null) return Reply.fail("地址不存在");
        st.remove("addresses", "address_id", Reply.str(a, "address_id"));
        List<JsonObject> left = st.where("addresses", "user_id", r.param("user_id"));
        if ("1".equals(Reply.str(a, "is_default")) && !left.isEmpty()) left.get(0).addProperty("is_default", "1");
        return Reply.status(1, "删除成功");
    }

    /** user_id, utype, content, phone */
    static Object feedback(Req r) {
        State st = ApiServer.data();
        if (st.user(r.param("user_id")) == null) return Reply.fail("请先登录");
        String content = r.param("content", "").trim(), phone = r.param("phone", "").trim();
        if (content.isEmpty() || phone.isEmpty()) return Reply.fail("请填写完整信息");
        st.add("feedbacks", Reply.obj("id", String.valueOf(st.nextId("feedbacks", "id")), "user_id", r.param("user_id"),
                "utype", r.param("utype", ""), "content", content, "phone", phone, "time", MoneyActions.now()));
        return Reply.status(1, "感谢您的反馈");
    }
}
