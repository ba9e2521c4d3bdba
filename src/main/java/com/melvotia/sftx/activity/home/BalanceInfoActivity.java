/*
 * Shows a paged balance history in a pull-to-refresh XListView. autoRefresh triggers onRefresh,
 * which clears the list and requests page 1, and onLoadMore requests the page after currentPage.
 * Each successful response appends its records to yuEsData and sets currentPage from the server's
 * page field. The inner adapter draws the amount, remark and formatted time of each record.
 * onFinished stops both the refresh and load-more indicators whatever the outcome.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.customeviews.xlistview.XListView;
import com.melvotia.sftx.entity.YuE;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 余额明细
 */
public class BalanceInfoActivity extends AppCompatActivity implements XListView.IXListViewListener{
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    XListView listContent;

    private InnderAdapter adapter;

    private ArrayList<YuE> yuEsData;

    /**
     * The last page the server reported; it starts at 1 and changes only on a successful response.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_info);

        ButterKnife.bind(this);

        initView();
        initData();
    }

    private void initView() {
        titleView.setTitleText("余额明细");

        listContent.setXListViewListener(this);
    }

    private void initData() {
        yuEsData = new ArrayList<>();
        adapter = new InnderAdapter();
        listContent.setAdapter(adapter);

        listContent.autoRefresh();
        listContent.setAutoLoadEnable(true);
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the request, so it stays empty if page 1 fails.
        yuEsData.clear();
        adapter.notifyDataSetChanged();

        listContent.setRefreshTime(getTime());
        currentPage = 1;

        loadListData(1);
    }

    @Override
    public void onLoadMore() {
        // When a load fails, currentPage is unchanged, so the next load-more asks for the same
        // page again.
        loadListData(currentPage + 1);
    }

    private void loadListData(int page){
        RequestParams requestParams = new RequestParams("http://www.api-server.example/index.php/Api/User1/yemx");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1){
                        JSONArray data = result.getJSONArray("result");

                        // The page comes from the response rather than a local increment; for
                        // example, after a response reporting page 2, the next load-more asks for
                        // page 3.
                        currentPage = result.getInt("page");

                        for (int i = 0;i<data.length();i++){
                            YuE jlRecord = new YuE(data.getJSONObject(i));
                            yuEsData.add(jlRecord);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }

                } catch (JSONException e) {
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
                listContent.stopLoadMore();
                listContent.stopRefresh();
            }
        });
    }

    /**
     * Treats time as seconds since the epoch, with date and time on two lines. Multiplying by
     * 1000L keeps a value like 1500000000 from overflowing int before it becomes milliseconds.
     */
    public  String timet(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        int i = Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }

    private String getTime() {
        // The current wall-clock time, passed to setRefreshTime on each refresh.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    private class InnderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yuEsData.size();
        }

        @Override
        public Object getItem(int i) {
            // Nothing in this screen calls getItem; rows read yuEsData directly by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Only new rows are inflated; recycled rows keep their layout and just get new text.
            if (view == null){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_jianglijilu, viewGroup, false);
            }

            TextView tvLeft = (TextView) ViewHolder.get(view, R.id.tv_left);
            TextView tvCenter = (TextView) ViewHolder.get(view, R.id.tv_center);
            TextView tvRight = (TextView) ViewHolder.get(view, R.id.tv_right);

            tvLeft.setText(yuEsData.get(i).getMoney());
            tvCenter.setText(yuEsData.get(i).getRemark());
            // getTime must return a numeric seconds string, or timet throws NumberFormatException.
            tvRight.setText(timet(yuEsData.get(i).getTime()));
            return view;
        }
    }
}
