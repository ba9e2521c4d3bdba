package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Stand-in actions of the store (mall) tab: StoreFragment's banner, goods rows and "guess you like" pages. */
public final class StoreActions {

    /** goods per row list (three pages of three in StoreFragment) */
    static final int ROW_SIZE = 9;

    private StoreActions() {
    }

    public static void register(ApiServer s) {
        s.route("Index", "g_index_lbt", StoreActions::banner);
        s.route("Index", "g_index_jptj", r -> row(r, "is_recommend"));
        s.route("Index", "g_index_xpss", r -> row(r, "is_new"));
        s.route("Index", "g_index_rxsp", r -> row(r, "is_hot"));
        s.route("Index", "page", r -> MallActions.pagedGoods(r, "goods_id"));
    }

    /** store banner: result [{ad_id, ad_code (absolute URL), ad_link}] */
    static Object banner(Req r) {
        JsonArray result = new JsonArray();
        for (JsonObject a : ApiServer.data().where("ads", "position", "store")) {
            JsonObject o = Reply.pick(a, "ad_id", "ad_link");
            o.addProperty("ad_code", Reply.abs(r, Reply.str(a, "ad_code")));
            result.add(o);
        }
        return Reply.okWith("result", result);
    }

    /** goods whose flag is "1" (best sellers first): result [goods items], at most ROW_SIZE */
    static Object row(Req r, String flag) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : onSale())
            if ("1".equals(Reply.str(g, flag))) list.add(g);
        list.sort(Comparator.comparingDouble((JsonObject g) -> -Reply.num(g, "sales_sum", 0)));
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(ROW_SIZE, list.size()); i++)
            result.add(goodsItem(r, list.get(i)));
        return Reply.okWith("result", result);
    }

    // ------------------------------------------------------------ shared helpers (other modules may use them)

    /** goods on sale (is_on_sale not "0") */
    public static List<JsonObject> onSale() {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : ApiServer.data().all("goods"))
            if (!"0".equals(Reply.str(g, "is_on_sale"))) r.add(g);
        return r;
    }

    /**
     * goods as the lists read them (Goods): goods_id, goods_name, shop_id, shop_price, market_price, store_count,
     * sales_sum, goods_remark, original_img (absolute URL)
     */
    public static JsonObject goodsItem(Req r, JsonObject g) {
        JsonObject o = Reply.pick(g, "goods_id", "goods_name", "shop_id", "cat_id", "shop_price", "market_price",
                "store_count", "sales_sum", "goods_remark");
        o.addProperty("original_img", Reply.abs(r, Reply.str(g, "original_img")));
        return o;
    }
}
