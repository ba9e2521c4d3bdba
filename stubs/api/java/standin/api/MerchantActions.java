package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in actions of the merchant's shop screens: open/update the shop and its photos, declarations (报单),
 * the shop's goods, the shop's orders and shipping.
 * A merchant's shop is created as a draft (status "0", not listed) by the first photo upload or by up_shops, which
 * opens it (status "1"). declarations {id, user_id (merchant), shop_id, phone, member_id, money, fee, bdbl, flbl,
 * pay_code, time}.
 */
public final class MerchantActions {

    static final int MAX_IMAGES = 6;
    private static final Pattern PLACE = Pattern.compile("^(.+?省)?(.+?市)(.+?[区县市])?");

    private MerchantActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "up_up_shops", MerchantActions::shopInfo);
        s.route("User1", "upload_shops", MerchantActions::addImage);
        s.route("User1", "upload_shops_update", MerchantActions::replaceImage);
        s.route("User1", "up_shops", MerchantActions::saveShop);
        s.route("User1", "subform_pay", MerchantActions::declare);
        s.route("User1", "goods_manage", MerchantActions::goods);
        s.route("User1", "goods_sale", MerchantActions::setOnSale);
        s.route("User2", "order_list", MerchantActions::orders);
        s.route("User2", "fahuo", MerchantActions::ship);
    }

    static JsonObject merchant(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        return u != null && "2".equals(Reply.str(u, "utype")) ? u : null;
    }

    /** the merchant's shop (opened or draft), or null */
    static JsonObject shopOf(JsonObject m) {
        State st = ApiServer.data();
        JsonObject shop = st.find("shops", "user_id", Reply.str(m, "user_id"));
        return shop != null ? shop : st.find("shops", "id", Reply.str(m, "shop_id"));
    }

    static JsonObject shopOrDraft(JsonObject m) {
        JsonObject shop = shopOf(m);
        if (shop != null) return shop;
        State st = ApiServer.data();
        shop = st.add("shops", Reply.obj("id", String.valueOf(st.nextId("shops", "id")), "user_id", Reply.str(m, "user_id"),
                "shop_name", "", "status", "0", "tj", "0", "men_img", "", "images", new JsonArray(), "score", "5.0",
                "sales", "0", "bl", "10", "intro", ""));
        m.addProperty("shop_id", Reply.str(shop, "id"));
        return shop;
    }

    static JsonArray images(JsonObject shop) {
        if (!shop.has("images") || !shop.get("images").isJsonArray()) shop.add("images", new JsonArray());
        return shop.getAsJsonArray("images");
    }

    /** user_id -> result {shop_name, people, phone, address, business, industry (name), qq, j_w_du}, industry [], images [{id, image_url}] */
    static Object shopInfo(Req r) {
        State st = ApiServer.data();
        JsonObject m = merchant(r);
        if (m == null) return Reply.fail("请以商家身份登录");
        JsonObject shop = shopOf(m);
        JsonObject info = Reply.pick(shop == null ? new JsonObject() : shop, "shop_name", "people", "phone", "address",
                "business", "qq", "j_w_du");
        info.addProperty("industry", Reply.str(shop == null ? null : st.find("industries", "id", Reply.str(shop, "industry_id")), "name"));
        JsonArray industries = new JsonArray(), imgs = new JsonArray();
        for (JsonObject i : st.all("industries")) industries.add(NearActions.industryItem(r, i));
        if (shop != null) {
            JsonArray a = images(shop);
            for (int i = 0; i < a.size(); i++)
                imgs.add(Reply.obj("id", String.valueOf(i + 1), "image_url", a.get(i).getAsString()));
        }
        JsonObject o = Reply.okWith("result", info);
        o.addProperty("msg", shop == null || "0".equals(Reply.str(shop, "status")) ? "请填写店铺资料" : "店铺资料");
        o.add("industry", industries);
        o.add("images", imgs);
        return o;
    }

    private static String stored(Req r) {
        Req.Upload f = r.file("images");
        if (f == null || f.bytes == null || f.bytes.length == 0) return null;
        return f.storedPath;
    }

    /** multipart user_id, images -> id (1-based place), result (path) */
    static Object addImage(Req r) {
        JsonObject m = merchant(r);
        if (m == null) return Reply.fail("请以商家身份登录");
        JsonArray a = images(shopOrDraft(m));
        if (a.size() >= MAX_IMAGES) return Reply.fail("最多上传" + MAX_IMAGES + "张图片");
        String path = stored(r);
        if (path == null) return Reply.fail("上传失败，请重新选择图片");
        a.add(path);
        JsonObject o = Reply.okWith("result", path);
        o.addProperty("id", String.valueOf(a.size()));
        o.addProperty("msg", "上传成功");
        return o;
    }

    /** multipart user_id, id, images -> result (path) */
    static Object replaceImage(Req r) {
        JsonObject m = merchant(r);
        JsonObject shop = m == null ? null : shopOf(m);
        if (shop == null) return Reply.fail("请先开店");
        JsonArray a = images(shop);
        int i = r.intParam("id", 0) - 1;
        if (i < 0 || i >= a.size()) return Reply.fail("图片不存在");
        String path = stored(r);
        if (path == null) return Reply.fail("上传失败，请重新选择图片");
        a.set(i, new com.google.gson.JsonPrimitive(path));
        if (i == 0) shop.addProperty("men_img", path);
        JsonObject o = Reply.okWith("result", path);
        o.addProperty("msg", "修改成功");
        return o;
    }

    /** user_id, shop_name, phone, people, address, business, industry (id), qq, jwd "lng,lat": opens or updates the shop */
    static Object saveShop(Req r) {
        State st = ApiServer.data();
        JsonObject m = merchant(r);
        if (m == null) return Reply.fail("请以商家身份登录");
        for (String f : new String[]{"shop_name", "phone", "people", "address", "business", "qq", "jwd"})
            if (r.param(f, "").trim().isEmpty()) return Reply.fail("请填写完整的店铺资料");
        String[] jw = r.param("jwd").split(",");
        double lng, lat;
        try {
            lng = Double.parseDouble(jw[0].trim());
            lat = Double.parseDouble(jw[1].trim());
        } catch (RuntimeException e) {
            return Reply.fail("经纬度不正确");
        }
        JsonObject industry = st.find("industries", "id", r.param("industry", ""));
        JsonObject shop = shopOf(m);
        boolean isNew = shop == null || "0".equals(Reply.str(shop, "status"));
        if (industry == null) return Reply.fail("请选择行业类别");
        shop = shopOrDraft(m);
        String address = r.param("address").trim();
        for (String f : new String[]{"shop_name", "phone", "people", "business", "qq"}) shop.addProperty(f, r.param(f).trim());
        shop.addProperty("address", address);
        shop.addProperty("address1", address);
        shop.addProperty("lat", lat);
        shop.addProperty("lng", lng);
        shop.addProperty("j_w_du", lng + "," + lat);
        shop.addProperty("industry_id", Reply.str(industry, "id"));
        place(shop, m, address, lat, lng);
        if (Reply.str(shop, "men_img").isEmpty() && images(shop).size() > 0)
            shop.addProperty("men_img", images(shop).get(0).getAsString());
        shop.addProperty("status", "1");
        return Reply.status(1, isNew ? "开店成功" : "店铺资料已更新");
    }

    /** province/city/district from the address text ("山东省济宁市任城区..."), else from the nearest shop, else the owner's */
    static void place(JsonObject shop, JsonObject owner, String address, double lat, double lng) {
        JsonObject near = null;
        double best = Double.MAX_VALUE;
        for (JsonObject s : ApiServer.data().all("shops")) {
            if (s == shop || Reply.str(s, "city").isEmpty()) continue;
            double d = NearActions.distanceKm(lat, lng, s);
            if (d < best) {
                best = d;
                near = s;
            }
        }
        JsonObject from = near != null && best < 100 ? near : owner;
        String province = Reply.str(from, "province"), city = Reply.str(from, "city"), district = Reply.str(from, "district");
        Matcher mt = PLACE.matcher(address);
        if (mt.find()) {
            if (!NearActions.sameCity(city, mt.group(2))) province = mt.group(1) != null ? mt.group(1)
                    : mt.group(2).matches("(北京|上海|天津|重庆)市") ? mt.group(2) : "";
            city = mt.group(2);
            district = mt.group(3) == null ? "" : mt.group(3);
        }
        shop.addProperty("province", province);
        shop.addProperty("city", city);
        shop.addProperty("district", district);
    }

    /**
     * a declaration: user_id (merchant), phone (the member who spent), money, bdbl/flbl (one of bdbl_rates), pay_code
     * (3 = the merchant's balance). The merchant pays fee = money * bdbl%, the member gets money * flbl% in points.
     */
    static Object declare(Req r) {
        State st = ApiServer.data();
        JsonObject m = merchant(r);
        if (m == null) return Reply.fail("请以商家身份登录");
        JsonObject shop = shopOf(m);
        if (shop == null || "0".equals(Reply.str(shop, "status"))) return Reply.fail("请先开店");
        JsonObject member = st.find("users", "phone", r.param("phone", "").trim());
        if (member == null) return Reply.fail("该手机号未注册");
        double money = MoneyActions.round(r.doubleParam("money", 0));
        if (money <= 0) return Reply.fail("请输入正确的金额");
        JsonObject rate = null;
        for (JsonObject x : st.all("bdbl_rates"))
            if (Reply.str(x, "bdbl").equals(r.param("bdbl")) && Reply.str(x, "flbl").equals(r.param("flbl"))) rate = x;
        if (rate == null) return Reply.fail("请选择报单比例");
        if (!"3".equals(r.param("pay_code", "1"))) return Reply.fail("报单费用暂只支持余额支付");
        double fee = MoneyActions.round(money * Reply.num(rate, "bdbl", 0) / 100);
        if (!MoneyActions.spend(st, m, fee, "报单费用-" + Reply.str(member, "phone"))) return Reply.fail("余额不足");
        double points = MoneyActions.round(money * Reply.num(rate, "flbl", 0) / 100);
        member.addProperty("zjf", MoneyActions.fmt(Reply.num(member, "zjf", 0) + points));
        st.add("jifen_logs", Reply.obj("id", String.valueOf(st.nextId("jifen_logs", "id")), "user_id",
                Reply.str(member, "user_id"), "jifen", "+" + MoneyActions.fmt(points), "remark",
                "消费奖励-" + Reply.str(shop, "shop_name"), "type", "jl", "time", MoneyActions.now()));
        st.add("declarations", Reply.obj("id", String.valueOf(st.nextId("declarations", "id")), "user_id",
                Reply.str(m, "user_id"), "shop_id", Reply.str(shop, "id"), "phone", Reply.str(member, "phone"),
                "member_id", Reply.str(member, "user_id"), "money", MoneyActions.fmt(money), "fee", MoneyActions.fmt(fee),
                "bdbl", Reply.str(rate, "bdbl"), "flbl", Reply.str(rate, "flbl"), "pay_code", "3", "time", MoneyActions.now()));
        return Reply.status(1, "报单成功");
    }

    /** user_id -> result [goods items + is_on_sale] of the merchant's shop */
    static Object goods(Req r) {
        JsonObject m = merchant(r);
        JsonObject shop = m == null ? null : shopOf(m);
        if (shop == null) return Reply.fail("请先开店");
        JsonArray a = new JsonArray();
        for (JsonObject g : ApiServer.data().where("goods", "shop_id", Reply.str(shop, "id"))) {
            JsonObject item = StoreActions.goodsItem(r, g);
            item.addProperty("is_on_sale", "0".equals(Reply.str(g, "is_on_sale")) ? "0" : "1");
            a.add(item);
        }
        return Reply.okWith("result", a);
    }

    /** user_id, goods_id, is_on_sale 1|0 */
    static Object setOnSale(Req r) {
        JsonObject m = merchant(r);
        JsonObject shop = m == null ? null : shopOf(m);
        JsonObject g = ApiServer.data().find("goods", "goods_id", r.param("goods_id", ""));
        if (shop == null || g == null || !Reply.str(g, "shop_id").equals(Reply.str(shop, "id"))) return Reply.fail("商品不存在");
        boolean on = "1".equals(r.param("is_on_sale"));
        g.addProperty("is_on_sale", on ? "1" : "0");
        return Reply.status(1, on ? "已上架" : "已下架");
    }

    /** user_id, type (0 all but cancelled, else the status) -> result [orders of the merchant's shop], newest first */
    static Object orders(Req r) {
        JsonObject m = merchant(r);
        JsonObject shop = m == null ? null : shopOf(m);
        if (shop == null) return Reply.fail("请先开店");
        String type = r.param("type", "0");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : ApiServer.data().where("orders", "shop_id", Reply.str(shop, "id"))) {
            String status = Reply.str(o, "status");
            if ("0".equals(type) ? !"0".equals(status) : type.equals(status)) list.add(o);
        }
        list.sort(Comparator.comparingDouble((JsonObject o) -> -Reply.num(o, "order_id", 0)));
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(OrderActions.orderItem(o));
        return Reply.okWith("result", a);
    }

    /** user_id (the shop's owner), order_id, shipping_name, invoice_no -> the order moves to 待收货 */
    static Object ship(Req r) {
        JsonObject m = merchant(r);
        JsonObject shop = m == null ? null : shopOf(m);
        JsonObject order = ApiServer.data().find("orders", "order_id", r.param("order_id", ""));
        if (shop == null || order == null || !Reply.str(order, "shop_id").equals(Reply.str(shop, "id")))
            return Reply.fail("订单不存在");
        String name = r.param("shipping_name", "").trim(), no = r.param("invoice_no", "").trim();
        if (name.isEmpty()) return Reply.fail("请选择物流公司");
        if (no.isEmpty()) return Reply.fail("请输入物流单号");
        if (!"2".equals(Reply.str(order, "status")))
            return Reply.fail("订单当前状态（" + OrderActions.statusName(Reply.str(order, "status")) + "）不能发货");
        order.addProperty("shipping_name", name);
        order.addProperty("invoice_no", no);
        OrderActions.move(order, "3", "商家已发货：" + name + " " + no);
        return Reply.status(1, "发货成功");
    }
}
