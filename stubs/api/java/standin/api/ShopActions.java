package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Stand-in actions of the shop lists, the shop page (banner, info, goods, reviews, collecting) and the messages. */
public final class ShopActions {

    static final int PAGE_SIZE = 10;

    private ShopActions() {
    }

    public static void register(ApiServer s) {
        s.route("User2", "search_shop1", ShopActions::searchByIndustry);
        s.route("User2", "search_shop", ShopActions::searchByName);
        s.route("User2", "shopinfo_lbt", ShopActions::shopBanner);
        s.route("User2", "shopinfo", ShopActions::shopInfo);
        s.route("User2", "shop_goods", ShopActions::shopGoods);
        s.route("User2", "sjpjlb", ShopActions::shopReviews);
        s.route("User1", "sc_shops", ShopActions::collect);
        s.route("User2", "qxdpsc", ShopActions::uncollect);
        s.route("User2", "message_list", ShopActions::messageList);
        s.route("User2", "message_info", ShopActions::messageInfo);
    }

    /** one page of items (1-based); null when a later page is empty */
    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size() && page > 1) return null;
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + PAGE_SIZE));
    }

    static JsonObject shopPage(Req r, List<JsonObject> shops, String key) {
        double lat = r.doubleParam("lat", Double.NaN), lng = r.doubleParam("log", Double.NaN);
        if (!Double.isNaN(lat) && !Double.isNaN(lng))
            shops.sort(Comparator.comparingDouble(s -> NearActions.distanceKm(lat, lng, s)));
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> p = page(shops, page);
        if (p == null) return Reply.fail("没有更多商家了");
        JsonArray a = new JsonArray();
        for (JsonObject s : p)
            a.add(NearActions.storeItem(r, s, lat, lng));
        JsonObject o = Reply.okWith(key, a);
        o.addProperty("page", page);
        return o;
    }

    /** industry_id (or industry name when the id is "0"), optional city/lat/log, page -> page, data [shops] */
    static Object searchByIndustry(Req r) {
        String id = r.param("industry_id", "0");
        if ("0".equals(id)) {
            JsonObject ind = ApiServer.data().find("industries", "name", r.param("industry", ""));
            id = ind == null ? "" : Reply.str(ind, "id");
        }
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject s : NearActions.shopsOfCity(r.param("city", "")))
            if (id.equals(Reply.str(s, "industry_id"))) shops.add(s);
        return shopPage(r, shops, "data");
    }

    /** shop_name (part of the name, any case), optional city/lat/log, page -> page, result [shops] */
    static Object searchByName(Req r) {
        String q = r.param("shop_name", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject s : NearActions.shopsOfCity(r.param("city", "")))
            if (!q.isEmpty() && Reply.str(s, "shop_name").toLowerCase(Locale.ROOT).contains(q)) shops.add(s);
        return shopPage(r, shops, "result");
    }

    static Object shopBanner(Req r) {
        JsonObject shop = ApiServer.data().find("shops", "id", r.param("shop_id", ""));
        if (shop == null) return Reply.fail("商家不存在");
        JsonArray a = new JsonArray();
        if (shop.has("images"))
            for (com.google.gson.JsonElement e : shop.getAsJsonArray("images"))
                a.add(Reply.obj("image_url", e.getAsString()));
        return Reply.okWith("result", a);
    }

    /** shop_id, user_id -> shop {phone, address, business, j_w_du, qq, ...}, sc (1 = the user collected it) */
    static Object shopInfo(Req r) {
        JsonObject shop = ApiServer.data().find("shops", "id", r.param("shop_id", ""));
        if (shop == null) return Reply.fail("商家不存在");
        JsonObject o = Reply.ok();
        o.add("shop", Reply.pick(shop, "id", "shop_name", "phone", "address", "business", "j_w_du", "qq", "intro"));
        o.addProperty("sc", collected(r.param("user_id", ""), Reply.str(shop, "id")) ? 1 : 0);
        return o;
    }

    /** shop_id, page -> page, result [goods on sale] */
    static Object shopGoods(Req r) {
        String shopId = r.param("shop_id", "");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : StoreActions.onSale())
            if (shopId.equals(Reply.str(g, "shop_id"))) goods.add(g);
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> p = page(goods, page);
        if (p == null) return Reply.fail("没有更多商品了");
        JsonArray a = new JsonArray();
        for (JsonObject g : p)
            a.add(StoreActions.goodsItem(r, g));
        JsonObject o = Reply.okWith("result", a);
        o.addProperty("page", page);
        return o;
    }

    /** shop_id, lblx (0 all, 1 good, 2 medium, 3 bad), page -> count1..count4, page, result [reviews, newest first] */
    static Object shopReviews(Req r) {
        List<JsonObject> all = ApiServer.data().where("reviews", "shop_id", r.param("shop_id", ""));
        all.sort(Comparator.comparingLong((JsonObject v) -> (long) Reply.num(v, "add_time", 0)).reversed());
        int[] count = new int[4];
        String lblx = String.valueOf(r.intParam("lblx", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : all) {
            int level = (int) Reply.num(v, "level", 1);
            count[0]++;
            if (level >= 1 && level <= 3) count[level]++;
            if ("0".equals(lblx) || lblx.equals(Reply.str(v, "level"))) list.add(v);
        }
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> p = page(list, page);
        if (p == null) return Reply.fail("没有更多评价了");
        JsonArray a = new JsonArray();
        for (JsonObject v : p)
            a.add(Reply.pick(v, "id", "username", "head_pic", "content", "level", "add_time", "img1", "img2", "img3"));
        JsonObject o = Reply.okWith("result", a);
        for (int i = 0; i < 4; i++)
            o.addProperty("count" + (i + 1), count[i]);
        o.addProperty("page", page);
        return o;
    }

    /** the shop collections rows: {id, user_id, shop_id, type "shop", add_time} in "collections" */
    static boolean collected(String userId, String shopId) {
        for (JsonObject c : ApiServer.data().where("collections", "user_id", userId))
            if ("shop".equals(Reply.str(c, "type")) && shopId.equals(Reply.str(c, "shop_id"))) return true;
        return false;
    }

    static Object collect(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject shop = st.find("shops", "id", r.param("shops_id", ""));
        if (shop == null) return Reply.fail("商家不存在");
        String userId = Reply.str(u, "user_id"), shopId = Reply.str(shop, "id");
        if (collected(userId, shopId)) return Reply.fail("已经收藏过了");
        st.add("collections", Reply.obj("id", String.valueOf(st.nextId("collections", "id")), "user_id", userId,
                "shop_id", shopId, "type", "shop", "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return Reply.status(1, "收藏成功");
    }

    static Object uncollect(Req r) {
        String userId = r.param("user_id", ""), shopId = r.param("shop_id", "");
        JsonArray a = ApiServer.data().list("collections");
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject c = a.get(i).getAsJsonObject();
            if (userId.equals(Reply.str(c, "user_id")) && "shop".equals(Reply.str(c, "type"))
                    && shopId.equals(Reply.str(c, "shop_id"))) {
                a.remove(i);
                return Reply.status(1, "已取消收藏");
            }
        }
        return Reply.fail("还没有收藏该商家");
    }

    /** page -> page, result [{article_id, title, add_time, author}] newest first */
    static Object messageList(Req r) {
        List<JsonObject> list = ApiServer.data().all("articles");
        list.sort(Comparator.comparing((JsonObject a) -> Reply.str(a, "add_time")).reversed());
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> p = page(list, page);
        if (p == null) return Reply.fail("没有更多消息了");
        JsonArray a = new JsonArray();
        for (JsonObject m : p)
            a.add(Reply.pick(m, "article_id", "title", "add_time", "author"));
        JsonObject o = Reply.okWith("result", a);
        o.addProperty("page", page);
        return o;
    }

    /** article_id -> result {article_id, title, content, add_time, author} */
    static Object messageInfo(Req r) {
        JsonObject m = ApiServer.data().find("articles", "article_id", r.param("article_id", ""));
        if (m == null) return Reply.fail("消息不存在");
        return Reply.okWith("result", Reply.pick(m, "article_id", "title", "content", "add_time", "author"));
    }
}
