package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in actions of the buyer's orders: lists by status, pay, cancel, confirm receipt, logistics, returns and
 * goods reviews. Each order moves only along the allowed steps (see ALLOWED); a move its state does not allow is
 * refused with a message.
 */
public final class OrderActions {

    static final String[][] ALLOWED = {
            {"1", "2", "0"},
            {"2", "3"},
            {"3", "4", "5"},
            {"4", "5"},
            {"5", "6"},
    };

    static final String NOTIFY_URL = "http://www.shop.example/index.php/Api/User2/alipay_notify";

    private OrderActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "order", OrderActions::orderList);
        s.route("User2", "pay_order", OrderActions::payOrder);
        s.route("User2", "alipay_notify", OrderActions::alipayNotify);
        s.route("User1", "qxdd", OrderActions::cancel);
        s.route("User1", "que_huo", OrderActions::confirmReceipt);
        s.route("User1", "return_goods", OrderActions::returnInfo);
        s.route("User1", "r_goods", OrderActions::applyReturn);
        s.route("User1", "wuliu", OrderActions::logistics);
        s.route("User1", "pingjia_goods", OrderActions::reviewGoods);
    }


    /**
     * Moves an order to status {@code to} and logs {@code what}; null when done, else the refusal message (nothing
     * changed). Cancelling gives back stock, balance and points.
     */
    public static String move(JsonObject order, String to, String what) {
        String from = Reply.str(order, "status");
        boolean ok = false;
        for (String[] row : ALLOWED)
            if (row[0].equals(from))
                for (int i = 1; i < row.length; i++)
                    if (row[i].equals(to)) ok = true;
        if (!ok) return "订单当前状态（" + statusName(from) + "）不能" + actionName(to);
        order.addProperty("status", to);
        String time = MoneyActions.now();
        if ("2".equals(to)) order.addProperty("pay_time", time);
        if ("3".equals(to)) order.addProperty("shipping_time", time);
        if ("4".equals(to)) order.addProperty("confirm_time", time);
        if ("0".equals(to)) {
            for (JsonElement e : order.getAsJsonArray("goods")) changeStock(e.getAsJsonObject(), 1);
            JsonObject u = ApiServer.data().user(Reply.str(order, "user_id"));
            if (u != null) {
                double balance = Reply.num(order, "use_balance", 0);
                if (balance > 0) changeBalance(u, balance, "取消订单退回");
                double points = Reply.num(order, "use_points", 0);
                if (points > 0) u.addProperty("kyjf", MallActions.points(Reply.num(u, "kyjf", 0) + points));
            }
        }
        log(order, what);
        return null;
    }

    static String statusName(String status) {
        switch (status) {
            case "1": return "待付款";
            case "2": return "待发货";
            case "3": return "待收货";
            case "4": return "已完成";
            case "5": return "退货中";
            case "6": return "已退货";
            case "0": return "已取消";
            default: return status;
        }
    }

    static String actionName(String to) {
        switch (to) {
            case "2": return "付款";
            case "3": return "发货";
            case "4": return "确认收货";
            case "5": return "申请退货";
            case "6": return "完成退货";
            case "0": return "取消";
            default: return "变更";
        }
    }

    static void log(JsonObject order, String what) {
        if (!order.has("log")) order.add("log", new JsonArray());
        order.getAsJsonArray("log").add(Reply.obj("time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()), "content", what));
    }

    static void changeStock(JsonObject line, int sign) {
        JsonObject g = MallActions.goods(Reply.str(line, "goods_id"));
        if (g == null) return;
        int num = (int) Reply.num(line, "goods_num", 0) * sign;
        g.addProperty("store_count", String.valueOf((int) Reply.num(g, "store_count", 0) + num));
        JsonObject spec = MallActions.specRow(g, Reply.str(line, "spec_key"));
        if (spec != null) spec.addProperty("store_count", String.valueOf((int) Reply.num(spec, "store_count", 0) + num));
        if (sign < 0) g.addProperty("sales_sum", String.valueOf((int) (Reply.num(g, "sales_sum", 0) - num)));
        else g.addProperty("sales_sum", String.valueOf((int) Math.max(0, Reply.num(g, "sales_sum", 0) - num)));
    }

    static boolean changeBalance(JsonObject u, double amount, String remark) {
        State st = ApiServer.data();
        if (amount < 0) return MoneyActions.spend(st, u, -amount, remark);
        MoneyActions.credit(st, u, amount, remark, "退款");
        return true;
    }

    static JsonObject order(Req r, boolean merchantToo) {
        State st = ApiServer.data();
        JsonObject order = st.find("orders", "order_id", r.param("order_id", ""));
        String userId = r.param("user_id", "");
        if (order == null || userId.isEmpty()) return null;
        if (userId.equals(Reply.str(order, "user_id"))) return order;
        if (merchantToo) {
            JsonObject shop = st.find("shops", "id", Reply.str(order, "shop_id"));
            if (shop != null && userId.equals(Reply.str(shop, "user_id"))) return order;
        }
        return null;
    }

    static JsonObject orderItem(JsonObject o) {
        JsonObject item = Reply.pick(o, "order_id", "order_sn", "status", "total_amount", "order_amount",
                "use_balance", "use_points", "add_time", "consignee", "mobile", "province", "city", "district",
                "address", "shipping_name", "invoice_no");
        JsonArray goods = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods"))
            goods.add(Reply.pick(e.getAsJsonObject(), "goods_id", "goods_name", "goods_num", "goods_price",
                    "original_img", "spec_key_name", "is_comment"));
        item.add("goods", goods);
        return item;
    }


    static Object orderList(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String type = r.param("type", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : st.where("orders", "user_id", Reply.str(u, "user_id"))) {
            String status = Reply.str(o, "status");
            if (type.isEmpty() || "0".equals(type) ? !"0".equals(status) : type.equals(status)) list.add(o);
        }
        list.sort(Comparator.comparingDouble((JsonObject o) -> -Reply.num(o, "order_id", 0)));
        JsonArray result = new JsonArray();
        for (JsonObject o : list) result.add(orderItem(o));
        JsonObject reply = Reply.okWith("result", result);
        reply.add("data", result);
        return reply;
    }

    /**
     * user_id, order_id, pay_code: 3 = from the balance (password = the pay password), 1 = Alipay (answers the
     * Alipay order; the order is paid when alipay_notify reports TRADE_SUCCESS)
     */
    static Object payOrder(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject order = order(r, false);
        if (order == null) return Reply.fail("订单不存在");
        if (!"1".equals(Reply.str(order, "status"))) return Reply.fail(move(order, "2", ""));
        double amount = Reply.num(order, "order_amount", 0);
        String payCode = r.param("pay_code", "3");
        if ("1".equals(payCode)) {
            JsonObject result = Reply.obj("out_trade_no", Reply.str(order, "order_sn"),
                    "subject", "订单" + Reply.str(order, "order_sn"),
                    "body", Reply.str(order.getAsJsonArray("goods").get(0).getAsJsonObject(), "goods_name"),
                    "total_fee", MoneyActions.fmt(amount), "notify_url", NOTIFY_URL);
            return Reply.okWith("result", result);
        }
        if (!"3".equals(payCode)) return Reply.fail("暂不支持该支付方式");
        if (Reply.num(u, "pay_pwd_set", 0) != 1 || Reply.str(u, "pay_password").isEmpty())
            return Reply.fail("请先设置支付密码");
        if (!Reply.str(u, "pay_password").equals(r.param("password", ""))) return Reply.fail("支付密码错误");
        if (amount > Reply.num(u, "kyye", 0) + 0.001) return Reply.fail("余额不足");
        if (amount > 0) changeBalance(u, -amount, "订单支付 " + Reply.str(order, "order_sn"));
        order.addProperty("pay_code", "balance");
        move(order, "2", "订单已支付（余额），等待商家发货");
        return Reply.status(1, "支付成功");
    }

    static Object alipayNotify(Req r) {
        JsonObject order = ApiServer.data().find("orders", "order_sn", r.param("out_trade_no", ""));
        String tradeStatus = r.param("trade_status", "");
        if (order == null || !(tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED")))
            return "fail";
        if ("1".equals(Reply.str(order, "status"))) {
            order.addProperty("pay_code", "alipay");
            move(order, "2", "订单已支付（支付宝），等待商家发货");
        }
        return "success";
    }

    static Object cancel(Req r) {
        JsonObject order = order(r, true);
        if (order == null) return Reply.fail("订单不存在");
        String why = move(order, "0", "订单已取消");
        return why == null ? Reply.status(1, "订单已取消") : Reply.fail(why);
    }

    static Object confirmReceipt(Req r) {
        JsonObject order = order(r, true);
        if (order == null) return Reply.fail("订单不存在");
        String why = move(order, "4", "买家已确认收货");
        return why == null ? Reply.status(1, "确认收货成功") : Reply.fail(why);
    }

    static Object returnInfo(Req r) {
        JsonObject order = order(r, false);
        if (order == null) return Reply.fail("订单不存在");
        JsonObject item = orderItem(order);
        JsonObject o = Reply.okWith("result", item.get("goods"));
        o.add("order", Reply.pick(order, "order_id", "order_sn", "order_amount", "total_amount", "status"));
        return o;
    }

    static Object applyReturn(Req r) {
        JsonObject order = order(r, false);
        if (order == null) return Reply.fail("订单不存在");
        String reason = r.param("reason", "").trim();
        if (reason.isEmpty()) return Reply.fail("请输入原因");
        String type = r.param("type", "2");
        String why = move(order, "5", ("1".equals(type) ? "买家申请换货：" : "买家申请退货：") + reason);
        if (why != null) return Reply.fail(why);
        order.addProperty("return_type", type);
        order.addProperty("return_reason", reason);
        return Reply.status(1, "申请成功");
    }

    static Object logistics(Req r) {
        JsonObject order = order(r, true);
        if (order == null) return Reply.fail("订单不存在");
        String status = Reply.str(order, "status");
        if (!(status.equals("3") || status.equals("4") || status.equals("5") || status.equals("6")))
            return Reply.fail("订单尚未发货");
        JsonObject o = Reply.okWith("result", Reply.pick(order, "order_id", "order_sn", "shipping_name", "invoice_no",
                "shipping_time", "status"));
        JsonArray steps = new JsonArray();
        JsonArray log = order.getAsJsonArray("log");
        for (int i = log.size() - 1; i >= 0; i--) steps.add(log.get(i).deepCopy());
        o.add("list", steps);
        return o;
    }

    static Object reviewGoods(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject order = order(r, false);
        if (order == null) return Reply.fail("订单不存在");
        if (!"4".equals(Reply.str(order, "status"))) return Reply.fail("订单完成后才能评价");
        JsonObject line = null;
        for (JsonElement e : order.getAsJsonArray("goods"))
            if (Reply.str(e.getAsJsonObject(), "goods_id").equals(r.param("goods_id", ""))) line = e.getAsJsonObject();
        if (line == null) return Reply.fail("订单中没有该商品");
        if ("1".equals(Reply.str(line, "is_comment"))) return Reply.fail("该商品已评价");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return Reply.fail("请输入评价内容");
        int level = r.intParam("level", 1);
        if (level < 1 || level > 3) level = 1;
        st.add("goods_reviews", Reply.obj("id", String.valueOf(st.nextId("goods_reviews", "id")),
                "goods_id", Reply.str(line, "goods_id"), "order_id", Reply.str(order, "order_id"),
                "user_id", Reply.str(u, "user_id"), "username", Reply.str(u, "nickname"),
                "head_pic", Reply.str(u, "head_pic"), "content", content, "level", String.valueOf(level),
                "add_time", MoneyActions.now(), "img1", "", "img2", "", "img3", ""));
        line.addProperty("is_comment", "1");
        return Reply.status(1, "评价成功");
    }
}
