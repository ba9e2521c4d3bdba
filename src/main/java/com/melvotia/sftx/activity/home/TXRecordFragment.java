/*
 * Shows one tab of a two-tab money history as an endless list. The fragment's tag decides whether
 * it requests collection records or withdrawal records, and each reply is appended to yuEsData and
 * rendered by InnerAdapter. Loading starts with page 1 when the view is created and asks for the
 * next page each time the list comes to rest with its last row visible. A loading flag keeps one
 * request in flight at a time, and the page number the server returns becomes the base for the
 * next request.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.YuE;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收款记录（TXMXActivity 第一页）、提现记录（第二页）
 */
public class TXRecordFragment extends Fragment {

    // 由 TXRecordFragment_ViewBinding 绑定
    ListView listContent;
    private Unbinder unbinder;

    /**
     * Rows from every page fetched so far, in arrival order. InnerAdapter reads this list
     * directly, and init clears it.
     */
    private ArrayList<YuE> yuEsData = new ArrayList<>();
    private InnerAdapter adapter;
    /**
     * The last page the server reported; the next scroll to the bottom asks for currentPage + 1,
     * so after a reply with page 3 the next request is for page 4.
     */
    private int currentPage = 0;
    /**
     * True while a request is out. loadData sets it and onFinished clears it.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        // The fragment object keeps its fields when only its view is recreated, so without this
        // reset page 1 would be appended after the old rows.
        yuEsData.clear();
        currentPage = 0;
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    // Fires only when scrolling stops with the adapter's final row visible; while
                    // a request is out, loadData returns at once, so repeated stops don't stack
                    // requests.
                    loadData(currentPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first page; currentPage stays 0 until the reply sets it.
        loadData(1);
    }

    private void loadData(final int page) {
        // A call made while loading is dropped, not queued; the user has to scroll to the bottom
        // again to retry.
        if (loading)
            return;
        loading = true;
        // FragmentPagerAdapter 的 tag 为 "android:switcher:<viewPagerId>:<位置>"
        String action = getTag() != null && getTag().endsWith(":0") ? "deal_info" : "txmx";
        // Tab position 0 gets deal_info, and any other position or a null tag gets txmx; for
        // example, a tag ending in :1 loads txmx.
        RequestParams requestParams = new RequestParams("http://www.app.example/index.php/Api/User1/" + action);
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // ButterKnife's unbind in onDestroyView nulls listContent, so a reply that arrives
                // after the view is gone is dropped instead of touching the adapter.
                if (listContent == null)
                    return;
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        // The server's page value replaces currentPage, so paging follows the
                        // server's numbering rather than the page that was asked for.
                        currentPage = result.getInt("page");
                        for (int i = 0; i < data.length(); i++) {
                            yuEsData.add(new YuE(data.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A status other than 1 shows the server's message and leaves the rows and
                        // currentPage unchanged.
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type aborts parsing; rows added before the failure
                    // stay in yuEsData, but notifyDataSetChanged is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The flag is cleared here rather than in onSuccess, so a failed or cancelled
                // request also lets the next scroll load again.
                loading = false;
            }
        });
    }

    /**
     * Turns Unix seconds into a date and a time on two lines. The value is multiplied by 1000
     * because Date takes milliseconds, and a non-numeric string makes parseLong throw
     * NumberFormatException.
     */
    private String timet(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        return sdr.format(new Date(Long.parseLong(time) * 1000L));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings; afterwards listContent is null, which onSuccess checks for.
        unbinder.unbind();
    }

    /**
     * Adapter over yuEsData that uses the three-column jianglijilu row for amount, type and
     * formatted time.
     */
    private class InnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yuEsData.size();
        }

        @Override
        public Object getItem(int position) {
            return yuEsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in; ViewHolder.get then
            // fetches that row's three text views.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_jianglijilu, viewGroup, false);
            }
            TextView tvLeft = ViewHolder.get(view, R.id.tv_left);
            TextView tvCenter = ViewHolder.get(view, R.id.tv_center);
            TextView tvRight = ViewHolder.get(view, R.id.tv_right);

            YuE yuE = yuEsData.get(position);
            tvLeft.setText(yuE.getMoney());
            tvCenter.setText(yuE.getType());
            tvRight.setText(timet(yuE.getTime()));
            return view;
        }
    }
}
