package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Stand-in actions of the "near" tab (NearFragment): banners, industries, featured and nearby shops, headlines. */
public final class NearActions {

    private NearActions() {
    }

    public static void register(ApiServer s) {
        s.route("User2", "near_shop", NearActions::nearShop);
        s.route("User2", "get_more", r -> ShopActions.shopPage(r, shopsOfCity(r.param("city", "")), "data"));
        s.route("User2", "jrkb", NearActions::jrkb);
    }

    /**
     * city -> ad [{ad_code (relative path)}], industry [{id, name, image}], user1 [featured shops of the city],
     * user2 [the city's other shops]; shops as {@link #storeItem}
     */
    static Object nearShop(Req r) {
        State st = ApiServer.data();
        String city = r.param("city", "");
        double lat = r.doubleParam("lat", Double.NaN), lng = r.doubleParam("log", Double.NaN);
        JsonArray ad = new JsonArray();
        for (JsonObject a : st.where("ads", "position", "near"))
            if (sameCity(Reply.str(a, "city"), city)) ad.add(Reply.pick(a, "ad_id", "ad_code", "ad_link"));
        JsonArray industry = new JsonArray();
        for (JsonObject i : st.all("industries"))
            industry.add(industryItem(r, i));
        JsonArray user1 = new JsonArray(), user2 = new JsonArray();
        for (JsonObject shop : shopsOfCity(city)) {
            if ("1".equals(Reply.str(shop, "tj"))) user1.add(storeItem(r, shop, lat, lng));
            else user2.add(storeItem(r, shop, lat, lng));
        }
        JsonObject o = Reply.ok();
        o.add("ad", ad);
        o.add("industry", industry);
        o.add("user1", user1);
        o.add("user2", user2);
        return o;
    }

    /** today's headlines: result [{article_id, title, add_time}], newest first */
    static Object jrkb(Req r) {
        List<JsonObject> list = new ArrayList<>(ApiServer.data().where("articles", "cat", "jrkb"));
        list.sort(Comparator.comparing((JsonObject a) -> Reply.str(a, "add_time")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject a : list)
            result.add(Reply.pick(a, "article_id", "title", "add_time", "author"));
        return Reply.okWith("result", result);
    }

    // ------------------------------------------------------------ shared helpers (other modules may use them)

    /** the open shops (status 1) of a city ("北京" matches "北京市"); all open shops when city is empty */
    public static List<JsonObject> shopsOfCity(String city) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject s : ApiServer.data().all("shops"))
            if (!"0".equals(Reply.str(s, "status")) && (city == null || city.isEmpty() || sameCity(Reply.str(s, "city"), city)))
                r.add(s);
        return r;
    }

    static boolean sameCity(String a, String b) {
        return norm(a).equals(norm(b));
    }

    private static String norm(String c) {
        c = c == null ? "" : c.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /**
     * a shop as the shop lists read it (StoreData): id, shop_name, address1, men_img (absolute URL), ju (distance
     * text, "" without coordinates), plus city, industry_id, lat, lng, phone, business, score
     */
    public static JsonObject storeItem(Req r, JsonObject shop, double lat, double lng) {
        JsonObject o = Reply.pick(shop, "id", "user_id", "shop_name", "address1", "address", "city", "district",
                "industry_id", "lat", "lng", "phone", "business", "score", "intro");
        o.addProperty("men_img", Reply.abs(r, Reply.str(shop, "men_img")));
        o.addProperty("ju", Double.isNaN(lat) || Double.isNaN(lng) ? "" : distanceText(distanceKm(lat, lng, shop)));
        return o;
    }

    /** an industry as Industry reads it: id, name, image (absolute URL) */
    public static JsonObject industryItem(Req r, JsonObject industry) {
        JsonObject o = Reply.pick(industry, "id", "name");
        o.addProperty("image", Reply.abs(r, Reply.str(industry, "image")));
        return o;
    }

    /** great-circle distance in km from (lat, lng) to the shop's lat/lng */
    public static double distanceKm(double lat, double lng, JsonObject shop) {
        double la2 = Reply.num(shop, "lat", 0), lo2 = Reply.num(shop, "lng", 0);
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(la2);
        double dp = p2 - p1, dl = Math.toRadians(lo2 - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "850m" below 1 km, else "3.2km" */
    public static String distanceText(double km) {
        if (km < 1) return Math.round(km * 1000) + "m";
        return String.format(Locale.ROOT, "%.1fkm", km);
    }
}
