package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in actions of the money screens. Balances: user fields kyye (available), czye (recharged part, not
 * withdrawable), jfzye (converted from points); points: zjf, yfjf, kyjf. Each balance change adds a balance_logs row.
 * Alipay orders stay unpaid until Alipay's notification (Pay/alipay_notify) arrives - only the paid stand-in sends it.
 */
public final class MoneyActions {

    static final int PAGE_SIZE = 10;
    /** points -> balance at 88%, the rate LJFXActivity shows */
    static final double TRANSFER_RATE = 0.88;
    static final String NOTIFY_URL = "http://www.shop.example/index.php/Api/Pay/alipay_notify";

    private MoneyActions() {
    }

    public static void register(ApiServer s) {
        s.route("User1", "dfjf", MoneyActions::dfjf);
        s.route("User1", "yfjf", MoneyActions::yfjf);
        s.route("User1", "yfjfpage", MoneyActions::yfjfpage);
        s.route("User1", "jfzye", MoneyActions::jfzye);
        s.route("User3", "mrfhxs", MoneyActions::mrfhxs);
        s.route("User1", "subform", MoneyActions::subform);
        s.route("User1", "subform_pwd", MoneyActions::subformPwd);
        s.route("User2", "smmd", MoneyActions::smmd);
        s.route("User2", "wymd", MoneyActions::wymd);
        s.route("User1", "zye", MoneyActions::zye);
        s.route("User1", "yemx", MoneyActions::yemx);
        s.route("User1", "alicz", MoneyActions::alicz);
        s.route("Pay", "alipay_notify", MoneyActions::alipayNotify);
        s.route("User1", "yetx", MoneyActions::yetx);
        s.route("User1", "tx", MoneyActions::tx);
        s.route("User1", "txmx", MoneyActions::txmx);
        s.route("Index", "bank", MoneyActions::bank);
        s.route("Index", "add_bank", MoneyActions::addBank);
        s.route("User2", "review_shop", MoneyActions::reviewShop);
    }


    /** user_id, page -> zjf (number), page, result [{jifen, remark, time}] (all points rows, newest first) */
    static Object dfjf(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject o = paged(r, newestFirst(st.where("jifen_logs", "user_id", id(u))), "jifen", "remark", "time");
        o.addProperty("zjf", Reply.num(u, "zjf", 0));
        return o;
    }

    /** user_id -> zjf (total), dfjf (still to return), yfjf (returned), kyjf (convertible) */
    static Object yfjf(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        double zjf = Reply.num(u, "zjf", 0), yfjf = Reply.num(u, "yfjf", 0);
        JsonObject o = Reply.ok();
        o.addProperty("zjf", fmt(zjf));
        o.addProperty("dfjf", fmt(Math.max(0, zjf - yfjf)));
        o.addProperty("yfjf", fmt(yfjf));
        o.addProperty("kyjf", fmt(Reply.num(u, "kyjf", 0)));
        return o;
    }

    /** user_id, page -> page, result [{jifen, remark, time}] (the rebate account's rows: returned and converted points) */
    static Object yfjfpage(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : st.where("jifen_logs", "user_id", id(u)))
            if ("fx".equals(Reply.str(l, "type"))) rows.add(l);
        return paged(r, newestFirst(rows), "jifen", "remark", "time");
    }

    /** user_id, dzjf (points), zhye (balance asked for) -> converts points into balance at TRANSFER_RATE */
    static Object jfzye(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        double dzjf = round(r.doubleParam("dzjf", 0));
        if (dzjf < 10) return Reply.fail("最低转出10");
        double kyjf = Reply.num(u, "kyjf", 0);
        if (dzjf > kyjf + 0.001) return Reply.fail("可转积分不足");
        double zhye = round(dzjf * TRANSFER_RATE);
        u.addProperty("kyjf", fmt(kyjf - dzjf));
        addJifen(st, u, -dzjf, "转出到余额", "fx");
        credit(st, u, zhye, "积分转入余额", "转入");
        u.addProperty("jfzye", fmt(Reply.num(u, "jfzye", 0) + zhye));
        return Reply.status(1, "转出成功, 余额增加" + fmt(zhye) + "元");
    }

    /** today's dividend coefficient (percent): result */
    static Object mrfhxs(Req r) {
        String v = Reply.str(ApiServer.data().obj("money_settings"), "mrfhxs");
        return Reply.okWith("result", v.isEmpty() ? "0" : v);
    }


    /** the rates a payment can use: result [{id, bdbl, flbl, sjflbl}] (the app picks one by its index) */
    static Object subform(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject rate : ApiServer.data().all("bdbl_rates"))
            a.add(Reply.pick(rate, "id", "bdbl", "flbl", "sjflbl"));
        return Reply.okWith("result", a);
    }

    /** user_id, password -> checks the pay password */
    static Object subformPwd(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String pwd = Reply.str(u, "pay_password");
        if (pwd.isEmpty() || "0".equals(Reply.str(u, "pay_pwd_set"))) return Reply.fail("请先设置支付密码");
        if (!pwd.equals(r.param("password", ""))) return Reply.fail("支付密码错误");
        return Reply.status(1, "验证成功");
    }

    /**
     * pay a shop by its pay code: user_id (payer), shop_id (the merchant's user_id, from the code), bdbl, flbl, sjflbl,
     * money, pay_code (1 Alipay, 2 WeChat, 3 balance)
     */
    static Object smmd(Req r) {
        State st = ApiServer.data();
        JsonObject shop = shopOfMerchant(st, r.param("shop_id"));
        if (shop == null) shop = st.find("shops", "id", r.param("shop_id", ""));
        return pay(r, st, shop);
    }

    /** pay a shop from its page: user_id, shop_id (shops.id), bdbl, flbl, money, pay_code */
    static Object wymd(Req r) {
        State st = ApiServer.data();
        JsonObject shop = st.find("shops", "id", r.param("shop_id", ""));
        if (shop == null) shop = shopOfMerchant(st, r.param("shop_id"));
        return pay(r, st, shop);
    }

    private static Object pay(Req r, State st, JsonObject shop) {
        JsonObject payer = st.user(r.param("user_id"));
        if (payer == null) return Reply.fail("请先登录");
        if (shop == null) return Reply.fail("商家不存在");
        JsonObject merchant = st.user(Reply.str(shop, "user_id"));
        if (merchant == null) return Reply.fail("该商家暂不能收款");
        if (id(merchant).equals(id(payer))) return Reply.fail("不能向自己付款");
        double money = round(r.doubleParam("money", 0));
        if (money <= 0) return Reply.fail("请输入正确的金额");
        JsonObject order = Reply.obj(
                "out_trade_no", "SM" + System.currentTimeMillis() + st.nextId("pay_orders", "id"),
                "id", String.valueOf(st.nextId("pay_orders", "id")),
                "kind", "shop",
                "user_id", id(payer),
                "shop_id", Reply.str(shop, "id"),
                "money", fmt(money),
                "bdbl", r.param("bdbl", "0"),
                "flbl", r.param("flbl", "0"),
                "sjflbl", r.param("sjflbl", "0"),
                "pay_code", r.param("pay_code", "1"),
                "status", "0",
                "time", now());
        switch (r.param("pay_code", "1")) {
            case "3":
                if (!spend(st, payer, money, "付款给" + Reply.str(shop, "shop_name")))
                    return Reply.fail("余额不足");
                st.add("pay_orders", order);
                settleShopPayment(st, order);
                return Reply.status(1, "付款成功");
            case "1":
                st.add("pay_orders", order);
                JsonObject o = Reply.status(1, "正在调起支付宝");
                o.add("result", alipayOrder(order, "付款给" + Reply.str(shop, "shop_name")));
                return o;
            default:
                return Reply.fail("暂不支持该支付方式");
        }
    }

    /** a paid shop payment: the merchant gets the money less the bdbl share, the payer flbl% and the merchant sjflbl% in points */
    private static void settleShopPayment(State st, JsonObject order) {
        order.addProperty("status", "1");
        double money = Reply.num(order, "money", 0);
        JsonObject shop = st.find("shops", "id", Reply.str(order, "shop_id"));
        JsonObject payer = st.user(Reply.str(order, "user_id"));
        JsonObject merchant = st.user(Reply.str(shop, "user_id"));
        String shopName = Reply.str(shop, "shop_name");
        double net = round(money * (1 - Reply.num(order, "bdbl", 0) / 100));
        credit(st, merchant, net, "收款-" + Reply.str(payer, "nickname"), "收款");
        rewardPoints(st, payer, round(money * Reply.num(order, "flbl", 0) / 100), "消费奖励-" + shopName);
        rewardPoints(st, merchant, round(money * Reply.num(order, "sjflbl", 0) / 100), "收款奖励");
    }

    private static void rewardPoints(State st, JsonObject u, double points, String remark) {
        if (u == null || points <= 0) return;
        u.addProperty("zjf", fmt(Reply.num(u, "zjf", 0) + points));
        addJifen(st, u, points, remark, "jl");
    }


    /** user_id -> kyye, czye, jfzye, zye, kytxye (withdrawable), kyxfye (spendable) */
    static Object zye(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        double kyye = Reply.num(u, "kyye", 0);
        JsonObject o = Reply.ok();
        o.addProperty("kyye", fmt(kyye));
        o.addProperty("czye", fmt(Reply.num(u, "czye", 0)));
        o.addProperty("jfzye", fmt(Reply.num(u, "jfzye", 0)));
        o.addProperty("zye", fmt(kyye));
        o.addProperty("kytxye", fmt(withdrawable(u)));
        o.addProperty("kyxfye", fmt(kyye));
        return o;
    }

    /** user_id, page -> page, result [{money, remark, type, time}] (balance_logs, newest first) */
    static Object yemx(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        return paged(r, newestFirst(st.where("balance_logs", "user_id", id(u))), "money", "remark", "type", "time");
    }

    /** user_id, chongzmoney, cztype (1 Alipay) -> result: the Alipay order of a recharge (unpaid until notified) */
    static Object alicz(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        if (!"1".equals(r.param("cztype", "1"))) return Reply.fail("暂不支持该支付方式");
        double money = round(r.doubleParam("chongzmoney", 0));
        if (money <= 0) return Reply.fail("请输入正确的金额");
        JsonObject order = st.add("pay_orders", Reply.obj(
                "out_trade_no", "CZ" + System.currentTimeMillis() + st.nextId("pay_orders", "id"),
                "id", String.valueOf(st.nextId("pay_orders", "id")),
                "kind", "recharge",
                "user_id", id(u),
                "money", fmt(money),
                "pay_code", "1",
                "status", "0",
                "time", now()));
        return Reply.okWith("result", alipayOrder(order, "余额充值"));
    }

    /**
     * Alipay's server notification for an order (the notify_url): out_trade_no, trade_status (TRADE_SUCCESS or
     * TRADE_FINISHED) -> settles the order once; answers "success" as Alipay expects. Only test code sends it.
     */
    static Object alipayNotify(Req r) {
        State st = ApiServer.data();
        JsonObject order = st.find("pay_orders", "out_trade_no", r.param("out_trade_no", ""));
        String tradeStatus = r.param("trade_status", "");
        if (order == null || !(tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED")))
            return "fail";
        if (!"1".equals(Reply.str(order, "status"))) {
            if ("recharge".equals(Reply.str(order, "kind"))) {
                order.addProperty("status", "1");
                JsonObject u = st.user(Reply.str(order, "user_id"));
                double money = Reply.num(order, "money", 0);
                credit(st, u, money, "支付宝充值", "充值");
                u.addProperty("czye", fmt(Reply.num(u, "czye", 0) + money));
            } else {
                settleShopPayment(st, order);
            }
        }
        return "success";
    }

    private static JsonObject alipayOrder(JsonObject order, String subject) {
        return Reply.obj(
                "out_trade_no", Reply.str(order, "out_trade_no"),
                "subject", subject,
                "body", subject + " " + Reply.str(order, "money") + "元",
                "total_fee", Reply.str(order, "money"),
                "notify_url", NOTIFY_URL);
    }


    /** user_id -> txed (what may be withdrawn now) */
    static Object yetx(Req r) {
        JsonObject u = ApiServer.data().user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject o = Reply.ok();
        o.addProperty("txed", fmt(withdrawable(u)));
        return o;
    }

    /** user_id, bank_id, tx_money -> withdraws to one of the user's bank cards; refused beyond the withdrawable balance */
    static Object tx(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject card = st.find("bank_cards", "id", r.param("bank_id", ""));
        if (card == null || !id(u).equals(Reply.str(card, "user_id"))) return Reply.fail("请选择银行卡");
        double money = round(r.doubleParam("tx_money", 0));
        if (money < 1) return Reply.fail("单次提现最低1元");
        if (money > withdrawable(u) + 0.001) return Reply.fail("可提现余额不足");
        String bank = Reply.str(card, "bank_name") + "(尾号" + last4(Reply.str(card, "cart_no")) + ")";
        spend(st, u, money, "提现到" + bank, "提现");
        st.add("withdrawals", Reply.obj(
                "id", String.valueOf(st.nextId("withdrawals", "id")),
                "user_id", id(u),
                "bank_id", Reply.str(card, "id"),
                "money", fmt(money),
                "type", "提现到" + bank + " 审核中",
                "status", "0",
                "time", now()));
        return Reply.status(1, "提现申请已提交");
    }

    /** user_id, page -> page, result [{money, type, time}] (the user's withdrawals, newest first) */
    static Object txmx(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        return paged(r, newestFirst(st.where("withdrawals", "user_id", id(u))), "money", "type", "remark", "time");
    }

    /** recharged money is spendable, not withdrawable */
    private static double withdrawable(JsonObject u) {
        return Math.max(0, round(Reply.num(u, "kyye", 0) - Reply.num(u, "czye", 0)));
    }


    /** user_id -> result [{id, bank_name, cart_no1 (masked), cart_no2 (last four digits), name}] */
    static Object bank(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonArray a = new JsonArray();
        for (JsonObject c : st.where("bank_cards", "user_id", id(u))) {
            String no = Reply.str(c, "cart_no");
            a.add(Reply.obj("id", Reply.str(c, "id"), "bank_name", Reply.str(c, "bank_name"),
                    "cart_no1", "**** **** ****", "cart_no2", last4(no), "name", Reply.str(c, "name")));
        }
        return Reply.okWith("result", a);
    }

    /** user_id, name, phone, cart_no, bank_name -> adds a card after checking the number (Luhn) and the phone */
    static Object addBank(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String name = r.param("name", "").trim(), phone = r.param("phone", "").trim();
        String no = r.param("cart_no", "").replace(" ", ""), bankName = r.param("bank_name", "").trim();
        if (name.isEmpty() || bankName.isEmpty()) return Reply.fail("请填写完整信息");
        if (!phone.matches("1\\d{10}")) return Reply.fail("手机号格式不正确");
        if (!luhn(no)) return Reply.fail("银行卡号不正确");
        for (JsonObject c : st.where("bank_cards", "user_id", id(u)))
            if (no.equals(Reply.str(c, "cart_no"))) return Reply.fail("该银行卡已添加");
        st.add("bank_cards", Reply.obj(
                "id", String.valueOf(st.nextId("bank_cards", "id")),
                "user_id", id(u),
                "name", name,
                "phone", phone,
                "cart_no", no,
                "bank_name", bankName));
        return Reply.status(1, "添加成功");
    }

    static boolean luhn(String no) {
        if (!no.matches("\\d{15,19}")) return false;
        int sum = 0;
        boolean twice = false;
        for (int i = no.length() - 1; i >= 0; i--) {
            int d = no.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String last4(String no) {
        return no.length() <= 4 ? no : no.substring(no.length() - 4);
    }


    /** user_id, shop_id (merchant's user_id from the pay code, or shops.id), level (1 good, 2 medium, 3 bad), content */
    static Object reviewShop(Req r) {
        State st = ApiServer.data();
        JsonObject u = st.user(r.param("user_id"));
        if (u == null) return Reply.fail("请先登录");
        JsonObject shop = shopOfMerchant(st, r.param("shop_id"));
        if (shop == null) shop = st.find("shops", "id", r.param("shop_id", ""));
        if (shop == null) return Reply.fail("商家不存在");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return Reply.fail("请输入评价内容");
        int level = r.intParam("level", 1);
        if (level < 1 || level > 3) level = 1;
        st.add("reviews", Reply.obj(
                "id", String.valueOf(st.nextId("reviews", "id")),
                "shop_id", Reply.str(shop, "id"),
                "user_id", id(u),
                "username", Reply.str(u, "nickname"),
                "head_pic", Reply.str(u, "head_pic"),
                "content", content,
                "level", String.valueOf(level),
                "add_time", now(),
                "img1", "", "img2", "", "img3", ""));
        return Reply.status(1, "评价成功");
    }


    /** takes amount from the user's balance (recharged part first); false (nothing changed) when the balance is short */
    public static boolean spend(State st, JsonObject u, double amount, String remark) {
        return spend(st, u, amount, remark, "消费");
    }

    static boolean spend(State st, JsonObject u, double amount, String remark, String type) {
        double kyye = Reply.num(u, "kyye", 0);
        if (amount > kyye + 0.001) return false;
        u.addProperty("kyye", fmt(kyye - amount));
        double czye = Reply.num(u, "czye", 0);
        if (czye > 0 && !"提现".equals(type)) u.addProperty("czye", fmt(Math.max(0, czye - amount)));
        log(st, u, -amount, remark, type);
        return true;
    }

    /** adds amount to the user's balance */
    public static void credit(State st, JsonObject u, double amount, String remark, String type) {
        if (u == null || amount <= 0) return;
        u.addProperty("kyye", fmt(Reply.num(u, "kyye", 0) + amount));
        log(st, u, amount, remark, type);
    }

    private static void log(State st, JsonObject u, double amount, String remark, String type) {
        st.add("balance_logs", Reply.obj(
                "id", String.valueOf(st.nextId("balance_logs", "id")),
                "user_id", id(u),
                "money", signed(amount),
                "remark", remark,
                "type", type,
                "time", now()));
    }

    private static void addJifen(State st, JsonObject u, double points, String remark, String type) {
        st.add("jifen_logs", Reply.obj(
                "id", String.valueOf(st.nextId("jifen_logs", "id")),
                "user_id", id(u),
                "jifen", signed(points),
                "remark", remark,
                "type", type,
                "time", now()));
    }

    /** the shop of a merchant given by user_id (the pay code carries the merchant's user_id as shop_id), or null */
    static JsonObject shopOfMerchant(State st, String userId) {
        JsonObject m = st.user(userId);
        if (m == null || !"2".equals(Reply.str(m, "utype"))) return null;
        JsonObject shop = st.find("shops", "user_id", userId);
        if (shop == null && !Reply.str(m, "shop_id").isEmpty()) shop = st.find("shops", "id", Reply.str(m, "shop_id"));
        return shop;
    }

    /** one page (PAGE_SIZE rows, only the named fields) as {status 1, page, result}; past the end page stays at the last one */
    static JsonObject paged(Req r, List<JsonObject> rows, String... fields) {
        int page = Math.max(1, r.intParam("page", 1));
        int from = (page - 1) * PAGE_SIZE;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++)
            a.add(Reply.pick(rows.get(i), fields));
        JsonObject o = Reply.okWith("result", a);
        o.addProperty("page", a.size() == 0 && page > 1 ? page - 1 : page);
        return o;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> l = new ArrayList<>(rows);
        l.sort(Comparator.comparingLong((JsonObject o) -> (long) Reply.num(o, "time", 0))
                .thenComparingLong(o -> (long) Reply.num(o, "id", 0)).reversed());
        return l;
    }

    private static String id(JsonObject u) {
        return Reply.str(u, "user_id");
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", round(v));
    }

    private static String signed(double v) {
        return (v < 0 ? "-" : "+") + fmt(Math.abs(v));
    }
}
