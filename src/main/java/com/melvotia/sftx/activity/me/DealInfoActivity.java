package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 交易明细：会员向商家的付款，商家收到的付款（我的页面和我的店铺页面都会打开）
 */
public class DealInfoActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private ArrayList<JSONObject> deals = null;
    private InnerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_info);
        ButterKnife.bind(this);
        titleView.setTitleText("交易明细");
        deals = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        listContent.setEmptyView(tvEmpty);
        loadData();
    }

    private void loadData() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络连接");
            return;
        }
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/deal_info");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                deals.clear();
                JSONArray data = result.optJSONArray("result");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        deals.add(data.optJSONObject(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String time(String seconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000L));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deals.size();
        }

        @Override
        public Object getItem(int position) {
            return deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_deal, parent, false);
            }
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_deal_title);
            TextView tvMoney = ViewHolder.get(convertView, R.id.tv_deal_money);
            TextView tvRate = ViewHolder.get(convertView, R.id.tv_deal_rate);
            TextView tvTime = ViewHolder.get(convertView, R.id.tv_deal_time);

            JSONObject deal = deals.get(position);
            tvTitle.setText(deal.optString("title"));
            tvMoney.setText(deal.optString("money"));
            tvRate.setText("报单比例" + deal.optString("bdbl") + "%  返利积分" + deal.optString("flbl") + "%");
            tvTime.setText(time(deal.optString("time")));
            return convertView;
        }
    }
}
