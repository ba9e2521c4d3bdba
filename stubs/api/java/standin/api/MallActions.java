/*
 * Answers the mall requests that register routes, working on the shared store returned by
 * ApiServer.data(). Goods lists are sorted or filtered and then paged six per page, and unit
 * prices come from the goods' spec_price row matching the spec key, or from shop_price when no row
 * matches. Checkout takes two calls. First checkoutCart or buyNow validates the goods through
 * checkBuy and saves a checkout record for the user, replacing any earlier one. Then
 * submitCartOrder, which needs that record to be of type cart, or submitBuyNowOrder, which reads
 * the goods, spec and num from its own parameters, validates again and calls makeOrder. makeOrder
 * lowers stock, balance and points before it appends a pending order, and the cart rows and
 * checkout record are removed only when it returns status 1.
 */
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in actions of the mall: hot goods lists, categories, the product page (info, specs, reviews, collect),
 * the cart, checkout (from the cart and "buy now") and the buyer's addresses. Orders are in OrderActions.
 */
public final class MallActions {

    static final int PAGE_SIZE = 6;
    static final int REVIEW_PAGE_SIZE = 10;
    static final double POINTS_PER_YUAN = 1;

    private MallActions() {
    }

    public static void register(ApiServer s) {
        s.route("Index", "g_index_rqsp", r -> pagedGoods(r, "click_count"));
        s.route("Index", "g_index_zptm", r -> pagedGoods(r, "sales_sum"));
        s.route("Index", "goods_category", MallActions::goodsCategory);
        s.route("Index", "goods_list", MallActions::goodsList);
        s.route("User2", "goodsinfo", MallActions::goodsInfo);
        s.route("User2", "goodsgg", MallActions::goodsSpecs);
        s.route("User2", "sppjlb", MallActions::goodsReviews);
        s.route("User1", "sc_goods", MallActions::collect);
        s.route("User2", "qxspsc", MallActions::uncollect);
        s.route("User2", "add_cart", r -> addCart(r, r.param("num"), r.param("spec_key", "")));
        s.route("User2", "add_cart1", r -> addCart(r, r.param("goods_num"), r.param("spec_key", "")));
        s.route("User2", "cart_list", MallActions::cartList);
        s.route("User2", "cart_del", MallActions::cartDel);
        s.route("User2", "order1", MallActions::checkoutCart);
        s.route("User3", "now_pay", MallActions::buyNow);
        s.route("User2", "order2", MallActions::submitCartOrder);
        s.route("User3", "order2", MallActions::submitBuyNowOrder);
        s.route("User1", "address", MallActions::addressList);
        s.route("User1", "add_address", MallActions::addAddress);
    }


    static Object pagedGoods(Req r, String field) {
        List<JsonObject> list = StoreActions.onSale();
        list.sort(Comparator.comparingDouble((JsonObject g) -> -Reply.num(g, field, 0)));
        return page(r, list);
    }

    static JsonObject page(Req r, List<JsonObject> list) {
        int page = Math.max(1, r.intParam("page", 1));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size() && page > 1) return Reply.fail("没有更多商品了");
        JsonArray result = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++)
            result.add(StoreActions.goodsItem(r, list.get(i)));
        JsonObject o = Reply.okWith("result", result);
        o.addProperty("page", page);
        return o;
    }

    static Object goodsCategory(Req r) {
        State st = ApiServer.data();
        JsonArray result = new JsonArray();
        for (JsonObject top : st.where("goods_categories", "parent_id", "0")) {
            JsonObject t = Reply.pick(top, "id", "name");
            JsonArray children = new JsonArray();
            for (JsonObject sub : st.where("goods_categories", "parent_id", Reply.str(top, "id"))) {
                JsonObject c = Reply.pick(sub, "id", "name");
                JsonArray goods = new JsonArray();
                for (JsonObject g : StoreActions.onSale())
                    if (Reply.str(g, "cat_id").equals(Reply.str(sub, "id"))) goods.add(StoreActions.goodsItem(r, g));
                c.add("goods", goods);
                children.add(c);
            }
            t.add("children", children);
            result.add(t);
        }
        return Reply.okWith("result", result);
    }

    static Object goodsList(Req r) {
        State st = ApiServer.data();
        String catId = r.param("cat_id", "");
        String keyword = r.param("keyword", "");
        List<String> cats = new ArrayList<>();
        if (!catId.isEmpty()) {
            cats.add(catId);
            for (JsonObject sub : st.where("goods_categories", "parent_id", catId)) cats.add(Reply.str(sub, "id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : StoreActions.onSale()) {
            if (!catId.isEmpty() && !cats.contains(Reply.str(g, "cat_id"))) continue;
            if (!keyword.isEmpty() && !Reply.str(g, "goods_name").contains(keyword)) continue;
            list.add(g);
        }
        return page(r, list);
    }


    static JsonObject goods(String goodsId) {
        return goodsId == null ? null : ApiServer.data().find("goods", "goods_id", goodsId);
    }

    static JsonObject specRow(JsonObject g, String specKey) {
        if (specKey == null || specKey.isEmpty() || !g.has("spec_price")) return null;
        for (JsonElement e : g.getAsJsonArray("spec_price"))
            if (specKey.equals(Reply.str(e.getAsJsonObject(), "key"))) return e.getAsJsonObject();
        return null;
    }

    static boolean hasSpecs(JsonObject g) {
        return g.has("spec_price") && g.getAsJsonArray("spec_price").size() > 0;
    }

    static double unitPrice(JsonObject g, String specKey) {
        JsonObject row = specRow(g, specKey);
        return row != null ? Reply.num(row, "price", 0) : Reply.num(g, "shop_price", 0);
    }

    static int stock(JsonObject g, String specKey) {
        JsonObject row = specRow(g, specKey);
        return (int) (row != null ? Reply.num(row, "store_count", 0) : Reply.num(g, "store_count", 0));
    }

    static String checkBuy(JsonObject g, String specKey, int num) {
        if (g == null || "0".equals(Reply.str(g, "is_on_sale"))) return "商品不存在或已下架";
        if (hasSpecs(g) && specRow(g, specKey) == null) return "请选择商品规格";
        if (num < 1) return "购买数量有误";
        if (num > stock(g, specKey)) return "库存不足";
        return null;
    }

    static boolean collected(String userId, String goodsId) {
        for (JsonObject c : ApiServer.data().where("collections", "user_id", userId))
            if ("goods".equals(Reply.str(c, "type")) && goodsId.equals(Reply.str(c, "goods_id"))) return true;
        return false;
    }

    static Object goodsInfo(Req r) {
        JsonObject g = goods(r.param("goods_id"));
        if (g == null) return Reply.fail("商品不存在");
        JsonObject item = Reply.pick(g, "goods_id", "goods_name", "shop_id", "cat_id", "shop_price", "market_price",
                "store_count", "sales_sum", "goods_remark", "goods_content");
        item.addProperty("original_img", Reply.abs(r, Reply.str(g, "original_img")));
        JsonObject o = Reply.okWith("result", Reply.arr(item));
        JsonArray imgs = new JsonArray();
        if (g.has("goods_img"))
            for (JsonElement e : g.getAsJsonArray("goods_img"))
                imgs.add(Reply.obj("image_url", Reply.abs(r, e.getAsString())));
        if (imgs.size() == 0) imgs.add(Reply.obj("image_url", Reply.abs(r, Reply.str(g, "original_img"))));
        o.add("goods_img", imgs);
        o.addProperty("sc", collected(r.param("user_id", ""), Reply.str(g, "goods_id")) ? 1 : 0);
        o.addProperty("shop_id", Reply.str(g, "shop_id"));
        o.addProperty("hdfh", g.has("hdfh") ? Reply.str(g, "hdfh") : "0");
        return o;
    }

    static Object goodsSpecs(Req r) {
        JsonObject g = goods(r.param("goods_id"));
        if (g == null) return Reply.fail("商品不存在");
        JsonObject filter = new JsonObject();
        if (g.has("spec"))
            for (JsonElement e : g.getAsJsonArray("spec")) {
                JsonObject spec = e.getAsJsonObject();
                filter.add(Reply.str(spec, "name"), spec.has("items") ? spec.get("items").deepCopy() : new JsonArray());
            }
        JsonObject prices = new JsonObject();
        if (g.has("spec_price"))
            for (JsonElement e : g.getAsJsonArray("spec_price")) {
                JsonObject row = e.getAsJsonObject();
                prices.add(Reply.str(row, "key"), Reply.pick(row, "key", "key_name", "price", "store_count"));
            }
        JsonObject o = Reply.ok();
        o.add("filter_spec", filter);
        o.add("spec_goods_price", prices);
        return o;
    }

    static Object goodsReviews(Req r) {
        String goodsId = r.param("goods_id", "");
        int lblx = r.intParam("lblx", 0);
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> all = ApiServer.data().where("goods_reviews", "goods_id", goodsId);
        all.sort(Comparator.comparingDouble((JsonObject v) -> -Reply.num(v, "add_time", 0)));
        int[] counts = new int[4];
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject v : all) {
            int level = (int) Reply.num(v, "level", 1);
            counts[0]++;
            if (level >= 1 && level <= 3) counts[level]++;
            if (lblx == 0 || lblx == level) chosen.add(v);
        }
        JsonArray result = new JsonArray();
        int from = (page - 1) * REVIEW_PAGE_SIZE;
        for (int i = from; i < Math.min(chosen.size(), from + REVIEW_PAGE_SIZE); i++)
            result.add(Reply.pick(chosen.get(i), "id", "username", "head_pic", "content", "level", "add_time",
                    "img1", "img2", "img3"));
        JsonObject o = Reply.okWith("result", result);
        for (int i = 0; i < 4; i++) o.addProperty("count" + (i + 1), counts[i]);
        o.addProperty("page", page);
        return o;
    }

    static Object collect(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject g = goods(r.param("goods_id"));
        if (g == null) return Reply.fail("商品不存在");
        if (collected(Reply.str(u, "user_id"), Reply.str(g, "goods_id"))) return Reply.fail("已经收藏过了");
        st.add("collections", Reply.obj("id", String.valueOf(st.nextId("collections", "id")),
                "user_id", Reply.str(u, "user_id"), "goods_id", Reply.str(g, "goods_id"), "type", "goods",
                "add_time", MoneyActions.now()));
        return Reply.status(1, "收藏成功");
    }

    static Object uncollect(Req r) {
        State st = ApiServer.data();
        String userId = r.param("user_id", "");
        String goodsId = r.param("goods_id", "");
        JsonArray a = st.list("collections");
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject c = a.get(i).getAsJsonObject();
            if (userId.equals(Reply.str(c, "user_id")) && "goods".equals(Reply.str(c, "type"))
                    && goodsId.equals(Reply.str(c, "goods_id"))) {
                a.remove(i);
                return Reply.status(1, "已取消收藏");
            }
        }
        return Reply.fail("还没有收藏该商品");
    }


    static Object addCart(Req r, String numParam, String specKey) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject g = goods(r.param("goods_id"));
        int num;
        try {
            num = Integer.parseInt(numParam == null ? "1" : numParam.trim());
        } catch (NumberFormatException e) {
            return Reply.fail("购买数量有误");
        }
        JsonObject row = null;
        for (JsonObject c : st.where("carts", "user_id", Reply.str(u, "user_id")))
            if (Reply.str(c, "goods_id").equals(r.param("goods_id")) && specKey.equals(Reply.str(c, "spec_key"))) row = c;
        int total = num + (row == null ? 0 : (int) Reply.num(row, "goods_num", 0));
        String why = checkBuy(g, specKey, total);
        if (why != null) return Reply.fail(why);
        if (row == null) {
            JsonObject spec = specRow(g, specKey);
            row = Reply.obj("id", String.valueOf(st.nextId("carts", "id")), "user_id", Reply.str(u, "user_id"),
                    "goods_id", Reply.str(g, "goods_id"), "goods_name", Reply.str(g, "goods_name"),
                    "market_price", Reply.str(g, "market_price"), "spec_key", specKey,
                    "spec_key_name", spec == null ? "" : Reply.str(spec, "key_name"), "shop_id", Reply.str(g, "shop_id"),
                    "original_img", Reply.str(g, "original_img"));
            st.add("carts", row);
        }
        row.addProperty("goods_num", String.valueOf(total));
        row.addProperty("goods_price", MoneyActions.fmt(unitPrice(g, specKey)));
        return Reply.status(1, "加入购物车成功");
    }

    static JsonObject cartItem(Req r, JsonObject c) {
        JsonObject o = Reply.pick(c, "id", "goods_id", "goods_name", "goods_num", "goods_price", "market_price",
                "spec_key", "spec_key_name");
        JsonObject g = goods(Reply.str(c, "goods_id"));
        if (g != null) o.addProperty("goods_price", MoneyActions.fmt(unitPrice(g, Reply.str(c, "spec_key"))));
        o.addProperty("img", Reply.abs(r, Reply.str(c, "original_img")));
        return o;
    }

    static Object cartList(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonArray result = new JsonArray();
        for (JsonObject c : st.where("carts", "user_id", Reply.str(u, "user_id")))
            result.add(cartItem(r, c));
        return Reply.okWith("result", result);
    }

    static Object cartDel(Req r) {
        if (ApiServer.data().remove("carts", "id", r.param("cart_id", "")) == 0) return Reply.fail("购物车中没有该商品");
        return Reply.status(1, "删除成功");
    }


    static JsonObject defaultAddress(String userId) {
        List<JsonObject> list = ApiServer.data().where("addresses", "user_id", userId);
        for (JsonObject a : list)
            if ("1".equals(Reply.str(a, "is_default"))) return a;
        return list.isEmpty() ? null : list.get(0);
    }

    static JsonObject confirmReply(JsonObject u, JsonArray result, double money) {
        JsonObject o = Reply.ok("请确认订单", result);
        o.remove("data");
        o.add("result", result);
        o.addProperty("kyjf", Reply.str(u, "kyjf").isEmpty() ? "0" : Reply.str(u, "kyjf"));
        o.addProperty("kyye", Reply.str(u, "kyye").isEmpty() ? "0.00" : Reply.str(u, "kyye"));
        o.addProperty("money", MoneyActions.fmt(money));
        o.addProperty("bl", String.valueOf((int) POINTS_PER_YUAN));
        JsonObject a = defaultAddress(Reply.str(u, "user_id"));
        JsonObject address = new JsonObject();
        if (a == null) {
            address.add("address_id", JsonNull.INSTANCE);
        } else {
            address = Reply.pick(a, "address_id", "consignee", "mobile", "province", "city", "district", "address",
                    "is_default");
        }
        o.add("address", address);
        return o;
    }

    static void keepCheckout(JsonObject u, JsonObject checkout) {
        State st = ApiServer.data();
        st.remove("checkouts", "user_id", Reply.str(u, "user_id"));
        checkout.addProperty("user_id", Reply.str(u, "user_id"));
        st.add("checkouts", checkout);
    }

    static Object checkoutCart(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonArray pairs;
        try {
            pairs = JsonParser.parseString(r.param("c_josn", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail("请选择商品");
        }
        if (pairs.size() == 0 || pairs.size() % 2 != 0) return Reply.fail("请选择商品");
        JsonArray result = new JsonArray();
        JsonArray ids = new JsonArray();
        double total = 0;
        for (int i = 0; i < pairs.size(); i += 2) {
            JsonObject c = st.find("carts", "id", pairs.get(i).getAsString());
            if (c == null || !Reply.str(c, "user_id").equals(Reply.str(u, "user_id"))) return Reply.fail("购物车中没有该商品");
            int num;
            try {
                num = Integer.parseInt(pairs.get(i + 1).getAsString());
            } catch (NumberFormatException e) {
                return Reply.fail("购买数量有误");
            }
            JsonObject g = goods(Reply.str(c, "goods_id"));
            String why = checkBuy(g, Reply.str(c, "spec_key"), num);
            if (why != null) return Reply.fail(Reply.str(c, "goods_name") + why);
            c.addProperty("goods_num", String.valueOf(num));
            JsonObject item = cartItem(r, c);
            total += Reply.num(item, "goods_price", 0) * num;
            result.add(item);
            ids.add(Reply.str(c, "id"));
        }
        JsonObject checkout = Reply.obj("type", "cart");
        checkout.add("cart_ids", ids);
        keepCheckout(u, checkout);
        return confirmReply(u, result, total);
    }

    static Object buyNow(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject g = goods(r.param("goods_id"));
        String specKey = r.param("spec_key", "");
        int num = r.intParam("num", 1);
        String why = checkBuy(g, specKey, num);
        if (why != null) return Reply.fail(why);
        JsonObject item = Reply.pick(g, "goods_id", "goods_name", "market_price");
        JsonObject spec = specRow(g, specKey);
        item.addProperty("goods_num", String.valueOf(num));
        item.addProperty("goods_price", MoneyActions.fmt(unitPrice(g, specKey)));
        item.addProperty("spec_key", specKey);
        item.addProperty("spec_key_name", spec == null ? "" : Reply.str(spec, "key_name"));
        item.addProperty("img", Reply.abs(r, Reply.str(g, "original_img")));
        keepCheckout(u, Reply.obj("type", "now", "goods_id", Reply.str(g, "goods_id"), "spec_key", specKey,
                "goods_num", String.valueOf(num)));
        return confirmReply(u, Reply.arr(item), unitPrice(g, specKey) * num);
    }

    static JsonObject orderLine(JsonObject g, String specKey, int num) {
        JsonObject spec = specRow(g, specKey);
        return Reply.obj("goods_id", Reply.str(g, "goods_id"), "goods_name", Reply.str(g, "goods_name"),
                "goods_num", String.valueOf(num), "goods_price", MoneyActions.fmt(unitPrice(g, specKey)),
                "original_img", Reply.str(g, "original_img"), "spec_key", specKey,
                "spec_key_name", spec == null ? "" : Reply.str(spec, "key_name"), "shop_id", Reply.str(g, "shop_id"),
                "is_comment", "0");
    }

    static Object submitCartOrder(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject checkout = st.find("checkouts", "user_id", Reply.str(u, "user_id"));
        if (checkout == null || !"cart".equals(Reply.str(checkout, "type"))) return Reply.fail("请先选择要结算的商品");
        List<JsonObject> lines = new ArrayList<>();
        List<String> cartIds = new ArrayList<>();
        for (JsonElement e : checkout.getAsJsonArray("cart_ids")) {
            JsonObject c = st.find("carts", "id", e.getAsString());
            if (c == null) return Reply.fail("购物车已变化，请重新结算");
            int num = (int) Reply.num(c, "goods_num", 0);
            JsonObject g = goods(Reply.str(c, "goods_id"));
            String why = checkBuy(g, Reply.str(c, "spec_key"), num);
            if (why != null) return Reply.fail(Reply.str(c, "goods_name") + why);
            lines.add(orderLine(g, Reply.str(c, "spec_key"), num));
            cartIds.add(Reply.str(c, "id"));
        }
        JsonObject o = makeOrder(r, u, lines);
        if (Reply.num(o, "status", 0) == 1) {
            for (String id : cartIds) st.remove("carts", "id", id);
            st.remove("checkouts", "user_id", Reply.str(u, "user_id"));
        }
        return o;
    }

    static Object submitBuyNowOrder(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject g = goods(r.param("goods_id"));
        String specKey = r.param("spec_key", "");
        int num = r.intParam("num", 0);
        String why = checkBuy(g, specKey, num);
        if (why != null) return Reply.fail(why);
        List<JsonObject> lines = new ArrayList<>();
        lines.add(orderLine(g, specKey, num));
        JsonObject o = makeOrder(r, u, lines);
        if (Reply.num(o, "status", 0) == 1) st.remove("checkouts", "user_id", Reply.str(u, "user_id"));
        return o;
    }

    /**
     * Makes a pending order of the lines at their own prices: address_id must be the user's, kyye (balance) and kyjf
     * (points) used must be held and not pay more than the goods cost. Balance, points and stock drop now.
     * Reply: order {order_id, order_sn, order_amount}.
     */
    static JsonObject makeOrder(Req r, JsonObject u, List<JsonObject> lines) {
        State st = ApiServer.data();
        String userId = Reply.str(u, "user_id");
        JsonObject a = st.find("addresses", "address_id", r.param("address_id", ""));
        if (a == null || !userId.equals(Reply.str(a, "user_id"))) return Reply.fail("请选择收货地址~");
        double useBalance = r.doubleParam("kyye", 0);
        double usePoints = r.doubleParam("kyjf", 0);
        if (useBalance < 0 || usePoints < 0) return Reply.fail("金额有误");
        if (useBalance > Reply.num(u, "kyye", 0) + 0.001) return Reply.fail("可用余额不足");
        if (usePoints > Reply.num(u, "kyjf", 0) + 0.001) return Reply.fail("可用积分不足");
        double total = 0;
        for (JsonObject line : lines)
            total += Reply.num(line, "goods_price", 0) * Reply.num(line, "goods_num", 0);
        double toPay = MoneyActions.round(total - useBalance - usePoints / POINTS_PER_YUAN);
        if (toPay < 0) return Reply.fail("使用的余额和积分超过了订单金额");

        for (JsonObject line : lines) OrderActions.changeStock(line, -1);
        if (useBalance > 0) OrderActions.changeBalance(u, -useBalance, "购物抵扣");
        if (usePoints > 0) u.addProperty("kyjf", points(Reply.num(u, "kyjf", 0) - usePoints));

        int id = st.nextId("orders", "order_id");
        String time = MoneyActions.now();
        JsonObject order = Reply.obj("order_id", String.valueOf(id),
                "order_sn", String.format(Locale.ROOT, "%s%05d", new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                        .format(new java.util.Date()), id),
                "user_id", userId, "shop_id", Reply.str(lines.get(0), "shop_id"), "status", "1",
                "total_amount", MoneyActions.fmt(total), "use_balance", MoneyActions.fmt(useBalance), "use_points", points(usePoints),
                "order_amount", MoneyActions.fmt(toPay), "address_id", Reply.str(a, "address_id"),
                "consignee", Reply.str(a, "consignee"), "mobile", Reply.str(a, "mobile"),
                "province", Reply.str(a, "province"), "city", Reply.str(a, "city"),
                "district", Reply.str(a, "district"), "address", Reply.str(a, "address"),
                "user_note", r.param("user_note", ""), "add_time", time, "pay_time", "", "shipping_time", "",
                "confirm_time", "", "pay_code", "", "shipping_name", "", "invoice_no", "", "return_type", "",
                "return_reason", "");
        JsonArray goods = new JsonArray();
        for (JsonObject line : lines) goods.add(line);
        order.add("goods", goods);
        order.add("log", new JsonArray());
        OrderActions.log(order, "订单已提交，等待付款");
        st.add("orders", order);
        return Reply.okWith("order", Reply.pick(order, "order_id", "order_sn", "order_amount"));
    }


    static Object addressList(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        List<JsonObject> list = st.where("addresses", "user_id", Reply.str(u, "user_id"));
        list.sort(Comparator.comparingInt((JsonObject a) -> "1".equals(Reply.str(a, "is_default")) ? 0 : 1));
        JsonArray result = new JsonArray();
        for (JsonObject a : list) result.add(Reply.copy(a));
        return Reply.okWith("result", result);
    }

    static Object addAddress(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        for (String f : new String[]{"consignee", "mobile", "province", "city", "district", "address"})
            if (r.param(f, "").trim().isEmpty()) return Reply.fail("请填写完整的收货地址");
        if (!r.param("mobile").matches("1\\d{10}")) return Reply.fail("手机号码格式不正确");
        String userId = Reply.str(u, "user_id");
        boolean isDefault = "1".equals(r.param("is_default", "0")) || st.where("addresses", "user_id", userId).isEmpty();
        if (isDefault)
            for (JsonObject a : st.where("addresses", "user_id", userId)) a.addProperty("is_default", "0");
        st.add("addresses", Reply.obj("address_id", String.valueOf(st.nextId("addresses", "address_id")),
                "user_id", userId, "consignee", r.param("consignee").trim(), "mobile", r.param("mobile"),
                "province", r.param("province"), "city", r.param("city"), "district", r.param("district"),
                "address", r.param("address").trim(), "is_default", isDefault ? "1" : "0"));
        return Reply.status(1, "添加成功");
    }


    static String points(double v) {
        double p = MoneyActions.round(v);
        return p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p);
    }
}
