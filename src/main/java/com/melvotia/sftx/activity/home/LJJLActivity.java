/*
 * Shows a running reward total and a paged list of reward records fetched from the server, with
 * pull-to-refresh and load-more on an XListView. init shows an initial total from the intent,
 * attaches the adapter and starts an automatic refresh under a loading dialog. onRefresh and
 * onLoadMore both go through loadData. Each response with status 1 overwrites the total, sets
 * currentPage and appends records to jlRecords, which InnderAdapter renders. onFinished stops both
 * list indicators and dismisses the dialog after every request.
 */
package com.melvotia.sftx.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.customeviews.xlistview.XListView;
import com.melvotia.sftx.entity.JLRecord;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;

import java.text.DecimalFormat;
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

public class LJJLActivity extends AppCompatActivity implements XListView.IXListViewListener {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_ljjl)
    TextView tvLjjl;
    @BindView(R.id.iv_divide)
    ImageView ivDivide;
    @BindView(R.id.list_content)
    XListView listContent;
    private LoadingDialog loadingDialog = null;



    /**
     * Backing list shared with InnderAdapter. Records are appended per page and cleared on
     * refresh.
     */
    private ArrayList<JLRecord> jlRecords;


    private InnderAdapter adapter;

    private int currentPage = 1;  // 当前加载完成至第几页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljjl);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        titleView.setTitleText("累计奖励");
        // Interim total from the launching intent until the first response replaces it. A missing
        // extra displays the text "null".
        String ljjl = getIntent().getStringExtra("ljjl");
        tvLjjl.setText(ljjl + "");
        jlRecords = new ArrayList<>();

        listContent.setXListViewListener(this);
        loadingDialog = new LoadingDialog(this);

        adapter = new InnderAdapter();
        listContent.setAdapter(adapter);
        // Triggers onRefresh, which loads page 1. The dialog shown next is dismissed in
        // onFinished.
        listContent.autoRefresh();
        loadingDialog.show();
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified before the request, so the old rows
        // disappear even if the load fails.
        jlRecords.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        loadData(1);
        listContent.setRefreshTime(getTime());
    }

    @Override
    public void onLoadMore() {
        // currentPage only changes when a response arrives, so repeating a failed load-more
        // requests the same page.
        loadData(currentPage + 1);
    }

    private void loadData(int page) {
        RequestParams requestParams = new RequestParams("http://www.app-server.example/index.php/Api/User1/dfjf");
        requestParams.addParameter("user_id", Integer.parseInt(SPUtils.share().getString("user_id")));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1){
                        // For example, a zjf of 1234.5 is shown as "1234.50".
                        DecimalFormat df = new DecimalFormat("#.00");
                        double d = result.getDouble("zjf");
                        String s = df.format(d);
                        tvLjjl.setText(s);
                        currentPage = result.getInt("page");
                        JSONArray data = result.getJSONArray("result");
                        // Each element becomes a JLRecord appended after the rows already loaded.
                        for (int i = 0; i < data.length(); i++) {
                            JLRecord jlRecord = new JLRecord(data.getJSONObject(i));
                            jlRecords.add(jlRecord);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showShortSafe( result.getString("msg"));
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
                // Runs after success, error or cancellation alike, so both indicators stop and the
                // dialog closes whatever the outcome.
                listContent.stopLoadMore();
                listContent.stopRefresh();
                loadingDialog.dismiss();
            }
        });
    }
    // 将时间戳转为字符串
    public String timet(String time) {
        // The pattern puts the date and the time on separate lines within one row cell.
        SimpleDateFormat sdr = new SimpleDateFormat( "yyyy-MM-dd\nHH:mm:ss");
        int i = Integer.parseInt(time);
        // Seconds are multiplied by 1000L so the millisecond value is computed in long. Int
        // arithmetic would overflow for present-day timestamps.
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }
    // 获取时间
    private String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Local wall-clock time of the refresh, which XListView displays as the last refresh time.
        return sdf.format(new Date());
    }
    /**
     * Renders one row per entry in jlRecords: the amount, the remark and the formatted time.
     */
    private class InnderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jlRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed in, and inflates a new one only otherwise.
            if (view == null){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_jianglijilu, viewGroup, false);
            }
            TextView tvLeft = (TextView) ViewHolder.get(view, R.id.tv_left);
            TextView tvCenter = (TextView) ViewHolder.get(view, R.id.tv_center);
            TextView tvRight = (TextView) ViewHolder.get(view, R.id.tv_right);
            String jifen = jlRecords.get(i).getJifen();
            tvLeft.setText(jifen);
            // Amounts containing a minus sign are coloured green, and all others use the theme
            // red.
            if (jifen.contains( "-")){
                tvLeft.setTextColor( Color.GREEN);
            }else {
                tvLeft.setTextColor(getResources().getColor( R.color.ThemeColorRed));
            }
            tvCenter.setText(jlRecords.get(i).getRemark());
            tvRight.setText(timet(jlRecords.get(i).getTime()));

            return view;
        }
    }


}
