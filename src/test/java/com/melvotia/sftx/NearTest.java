/*
 * Checks the nearby shop list, shop search, the shop page, collecting a shop, the map and the
 * message screens, starting either from MainActivity or from a logged-in member. Each test resets
 * the API data and pins the static city and coordinates to Beijing, so the distances and shop
 * lists start out the same in every test. Lists fill asynchronously, so every check polls with
 * waitFor on row counts or view text. Paging is triggered by pullUp, which scrolls a list to its
 * end and sends an upward drag to its refresh layout, while bannerPages counts the pages in a
 * banner's pager.
 */
package com.melvotia.sftx;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity.me.MessageActivity;
import com.melvotia.sftx.activity.me.MessageInfoActivity;
import com.melvotia.sftx.activity.near.BDMapShowLocalActivity;
import com.melvotia.sftx.activity.near.ChooseCityActivity;
import com.melvotia.sftx.activity.near.StoreInfoActivity;
import com.melvotia.sftx.activity.near.StoreListActivity;
import com.melvotia.sftx.activity.near.StoreListByNameActivity;
import com.melvotia.sftx.activity.near.WYMDActivity;
import com.melvotia.sftx.activity.store.ProductActivity;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Goods;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.Reply;
import standin.api.TestSupport;

import static com.melvotia.sftx.AppSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Nearby shops, finding shops, the shop page, collecting, the map and messages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NearTest {

    @Before
    public void setUp() {
        TestSupport.resetApi();
        // The city and coordinates are static fields, so one test's change to another city would
        // otherwise carry over into the next test.
        Constant.CITY = "北京市";
        Constant.LATITUDE = 39.9042;
        Constant.LONGGITUDE = 116.4074;
    }

    @Test
    public void nearbyShowsTheCitysShopsNearestFirstUpToTheLastPage() {
        Activity main = openNear();
        ListView list = main.findViewById(R.id.list_near_store);
        waitFor(() -> count(list) == 4);
        assertEquals("老王家常菜", rowText(list, 0, R.id.tv_store_name));
        // Distance is measured from the fixed coordinates in setUp; the nearest shop is listed
        // first at 1.2km.
        assertEquals("距离：1.2km", rowText(list, 0, R.id.tv_ju));
        assertEquals("西单美发沙龙", rowText(list, 1, R.id.tv_store_name));
        assertEquals("国贸便捷酒店", rowText(list, 3, R.id.tv_store_name));
        RecyclerView industries = main.findViewById(R.id.recy_gride_view);
        waitFor(() -> industries.getAdapter() != null && industries.getAdapter().getItemCount() == 6);
        assertEquals(2, bannerPages(main.findViewById(R.id.banner)));
        ((ScrollView) main.findViewById(R.id.scrollView)).scrollTo(0, 100000);
        pullUp(main.findViewById(R.id.refrensh), null);
        // The first page already holds all four shops, so loading more only shows the "no more
        // merchants" toast and the row count stays at 4.
        waitFor(() -> "没有更多商家了".equals(toast()));
        assertEquals(4, count(list));
    }

    @Test
    public void choosingACityReloadsNearby() {
        Activity main = openNear();
        ListView list = main.findViewById(R.id.list_near_store);
        waitFor(() -> count(list) == 4);
        ImageView slot4 = main.findViewById(R.id.iv_store_4);
        // Waits for the fourth shop image so the later check that it is cleared means something.
        waitFor(() -> slot4.getDrawable() instanceof BitmapDrawable);
        click(main, R.id.btn_dingwei);
        Activity cities = forResult(main, ChooseCityActivity.class);
        pickCity(cities, "济宁市");
        assertTrue(cities.isFinishing());
        back(main, cities);
        // The other city has only three shops, so the list shrinks to three and the fourth image
        // slot is emptied.
        waitFor(() -> count(list) == 3 && "济宁鲜果超市".equals(rowText(list, 0, R.id.tv_store_name)));
        assertEquals("济宁市", text(main, R.id.btn_dingwei));
        waitFor(() -> slot4.getDrawable() == null);
    }

    @Test
    public void findsShopsByIndustryPageByPage() {
        JsonObject shop = TestSupport.state().find("shops", "id", "1");
        // Adds eleven copies of shop 1 with ids 100 to 110 so the industry's list spans more than
        // one page.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = Reply.copy(shop);
            copy.addProperty("id", String.valueOf(100 + i));
            copy.addProperty("shop_name", "分店" + i);
            TestSupport.state().add("shops", copy);
        }
        Activity main = openNear();
        RecyclerView industries = main.findViewById(R.id.recy_gride_view);
        waitFor(() -> industries.getAdapter() != null && industries.getAdapter().getItemCount() == 6);
        // The RecyclerView has no view holders until it is laid out, so finding position 0 would
        // return null without this step.
        lay(industries, 1000, 400);
        industries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shops = next(StoreListActivity.class);
        assertEquals("餐饮美食", text(shops, R.id.cv_title_text));
        ListView list = shops.findViewById(R.id.list_content);
        // 13 shops match this industry; the first page shows 10 of them and the next pull loads
        // the other 3.
        waitFor(() -> count(list) == 10);
        assertEquals("运河烧烤", rowText(list, 1, R.id.tv_store_name));
        pullUp(shops.findViewById(R.id.refrensh), list);
        waitFor(() -> count(list) == 13);
        assertEquals("分店10", rowText(list, 12, R.id.tv_store_name));
        pullUp(shops.findViewById(R.id.refrensh), list);
        TestSupport.idleFor(500);
        // A third pull finds nothing further and the count stays at 13.
        assertEquals(13, count(list));
    }

    @Test
    public void findsShopsByNameAndOpensOne() {
        Activity main = openNear();
        type(main, R.id.et_search, "家常");
        click(main, R.id.btn_search);
        Activity shops = next(StoreListByNameActivity.class);
        ListView list = shops.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 1);
        assertEquals("老王家常菜", rowText(list, 0, R.id.tv_store_name));
        // A null view is enough here because the click is handled by the list's item-click
        // listener.
        list.performItemClick(null, 0, 0);
        assertEquals("1", next(StoreInfoActivity.class).getIntent().getStringExtra(StoreInfoActivity.SHOP_ID));
    }

    @Test
    public void searchWithoutMatchShowsNoShops() {
        Activity main = openNear();
        type(main, R.id.et_search, "火星餐厅");
        click(main, R.id.btn_search);
        Activity shops = next(StoreListByNameActivity.class);
        SmartRefreshLayout refresh = shops.findViewById(R.id.refrensh);
        // Waits for the refresh to finish, so that a count of zero means the search found no shops
        // rather than that it is still loading.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(0, rows(shops));
    }

    @Test
    public void shopPageShowsBannerInfoGoodsAndReviews() {
        // Adds two reviews of shop 1, one at level 1 and one at level 2, the second with the later
        // time.
        TestSupport.state().add("reviews", Reply.obj("id", "1", "shop_id", "1", "user_id", "4", "username", "会员小红",
                "head_pic", "Public/upload/head/4.jpg", "content", "很好吃", "level", "1", "add_time", "1765000000", "img1", "", "img2", "", "img3", ""));
        TestSupport.state().add("reviews", Reply.obj("id", "2", "shop_id", "1", "user_id", "1", "username", "会员小明",
                "head_pic", "Public/upload/head/1.jpg", "content", "一般", "level", "2", "add_time", "1765100000", "img1", "", "img2", "", "img3", ""));
        Activity shop = openShopFromNearby();
        waitFor(() -> bannerPages(shop.findViewById(R.id.banner)) == 2);
        waitFor(() -> "电话：010-65000001".equals(text(shop, R.id.tv_phone)));
        assertEquals("地址：北京市东城区王府井大街88号", text(shop, R.id.tv_address));

        click(shop, R.id.rbtn_about_goods);
        ListView goods = page(shop, 1).findViewById(R.id.list_content);
        waitFor(() -> count(goods) == 4);
        goods.performItemClick(null, 0, 0);
        Goods picked = (Goods) started(ProductActivity.class).getSerializableExtra(ProductActivity.GOODS);
        assertEquals("1", picked.getGoods_id());

        click(shop, R.id.rbtn_pingjia);
        View reviews = page(shop, 2);
        ListView list = reviews.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 2);
        // The review with the later add_time is listed first.
        assertEquals("一般", rowText(list, 0, R.id.tv_content));
        // The first filter counts only level 1 reviews, so it shows 1.
        assertEquals("好评(1)", text(reviews, R.id.rbtn2));
        reviews.findViewById(R.id.rbtn3).performClick();
        waitFor(() -> count(list) == 1 && "一般".equals(rowText(list, 0, R.id.tv_content)));
        click(reviews, R.id.rbtn1);
        layoutPass(list);
        // Switching filters back and forth must not stack rows: after a full pass only the single
        // level 2 review remains.
        click(reviews, R.id.rbtn3);
        TestSupport.idleFor(800);
        assertEquals(1, count(list));
    }

    @Test
    public void refreshShowsNoClearedRowsAndOfflineStopsTheSpinners() {
        Activity main = openNear();
        ListView near = main.findViewById(R.id.list_near_store);
        RecyclerView industries = main.findViewById(R.id.recy_gride_view);
        waitFor(() -> count(near) == 4 && industries.getAdapter() != null && industries.getAdapter().getItemCount() == 6);
        lay(industries, 1000, 400);
        industries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity byIndustry = next(StoreListActivity.class);
        type(main, R.id.et_search, "家常");
        click(main, R.id.btn_search);
        Activity byName = next(StoreListByNameActivity.class);
        ListView[] lists = {near, byIndustry.findViewById(R.id.list_content), byName.findViewById(R.id.list_content)};
        SmartRefreshLayout[] spinners = {main.findViewById(R.id.refrensh), byIndustry.findViewById(R.id.refrensh),
                byName.findViewById(R.id.refrensh)};
        for (int i = 0; i < lists.length; i++) {
            ListView list = lists[i];
            SmartRefreshLayout spinner = spinners[i];
            // Each list must have loaded and stopped spinning before its row count is recorded.
            waitFor(() -> !spinner.isRefreshing() && count(list) > 0);
            int rows = count(list);
            spinner.autoRefresh();
            TestSupport.idle();
            layoutPass(list);
            // Refreshing replaces the rows rather than adding to them, so each list keeps the same
            // count it had before.
            waitFor(() -> !spinner.isRefreshing() && count(list) == rows);
        }
        // Without a connection, each refresh must end rather than leaving its spinner running.
        offline();
        for (SmartRefreshLayout spinner : spinners) {
            spinner.autoRefresh();
            TestSupport.idle();
            assertFalse(spinner.isRefreshing());
        }
        ((ScrollView) main.findViewById(R.id.scrollView)).scrollTo(0, 100000);
        pullUp(spinners[0], null);
        // Loading more without a connection must also end, not stay in the loading state.
        assertFalse(spinners[0].isLoading());
    }

    @Test
    public void memberCollectsAndUncollectsAShopAndOpensPay() {
        Activity main = login();
        click(main, R.id.rbtn_near);
        ListView list = main.findViewById(R.id.list_near_store);
        waitFor(() -> count(list) == 4);
        list.performItemClick(null, 0, 0);
        Activity shop = next(StoreInfoActivity.class);
        TextView collect = ((TitleView) shop.findViewById(R.id.titleView)).getBtnAdd();
        waitFor(() -> "电话：010-65000001".equals(text(shop, R.id.tv_phone)));
        assertEquals("收藏", text(collect));
        collect.performClick();
        waitFor(() -> "已收藏".equals(text(collect)));
        // Collecting stores a row of type shop for user 1; uncollecting deletes that row again.
        JsonObject row = TestSupport.state().find("collections", "shop_id", "1");
        assertEquals("1", Reply.str(row, "user_id"));
        assertEquals("shop", Reply.str(row, "type"));

        collect.performClick();
        waitFor(() -> "收藏".equals(text(collect)));
        assertNull(TestSupport.state().find("collections", "shop_id", "1"));

        click(shop, R.id.btn_pay);
        // The pay button opens the pay screen for shop 1.
        assertEquals("1", started(WYMDActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void shopAddressOpensTheMapAtTheShop() {
        Activity shop = openShopFromNearby();
        waitFor(() -> "电话：010-65000001".equals(text(shop, R.id.tv_phone)));
        click(shop, R.id.ly_wz);
        Activity map = next(BDMapShowLocalActivity.class);
        // The map receives the shop's own coordinates, which are not the user's coordinates set in
        // setUp.
        assertEquals(39.9149, map.getIntent().getDoubleExtra(BDMapShowLocalActivity.LATITUDE, 0), 1e-6);
        assertEquals(116.4109, map.getIntent().getDoubleExtra(BDMapShowLocalActivity.LONGITUDE, 0), 1e-6);
        assertEquals("位置", text(map, R.id.cv_title_text));
    }

    @Test
    public void headlinesOpenTheirMessageAndAllMessagesAreListed() {
        Activity main = openNear();
        TextView ticker = main.findViewById(R.id.tv_kuaibao);
        // The ticker text arrives asynchronously and is used to find its article.
        waitFor(() -> ticker.getText().length() > 0);
        String title = ticker.getText().toString();
        ticker.performClick();
        Activity info = next(MessageInfoActivity.class);
        waitFor(() -> title.equals(text(info, R.id.tv_title)));
        JsonObject article = TestSupport.state().find("articles", "title", title);
        assertEquals(Reply.str(article, "content"), text(info, R.id.tv_content));

        click(main, R.id.btn_more_kuaibao);
        Activity messages = next(MessageActivity.class);
        ListView list = messages.findViewById(R.id.list_content);
        waitFor(() -> count(list) == 4);
        assertEquals("关于年末系统维护的通知", rowText(list, 0, R.id.tv_title));
        // Row 3 is the last of the four messages and opens the message with that title.
        list.performItemClick(null, 3, 0);
        Activity first = next(MessageInfoActivity.class);
        waitFor(() -> "SFTX新版上线，扫码付款更便捷".equals(text(first, R.id.tv_title)));
    }

    // ---- helpers

    private Activity openNear() {
        // Builds and starts the main screen; the tests use its nearby tab from there.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Activity openShopFromNearby() {
        ListView list = openNear().findViewById(R.id.list_near_store);
        waitFor(() -> count(list) == 4);
        list.performItemClick(null, 0, 0);
        return next(StoreInfoActivity.class);
    }

    private static int bannerPages(View banner) {
        // Takes the banner's first child to be its ViewPager; a pager without an adapter counts as
        // 0 pages.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) banner).getChildAt(0);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** an upward drag on the refresh layout with the list (if any) scrolled to its end: loads the next page */
    static void pullUp(View refresh, ListView list) {
        if (list != null) {
            // Selects the last row and lays the list out so that it reports being at its end,
            // which the load-more gesture requires.
            list.setSelection(list.getCount() - 1);
            lay(list, 480, 800);
        }
        long t = SystemClock.uptimeMillis();
        // A press at y 600 followed 100 ms later by a release at y 0 forms a 600 pixel upward
        // drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
    }
}
