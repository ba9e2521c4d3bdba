/*
 * Loads a list of BDBLData ratio entries from the server, shows each one as a row, and hands the
 * tapped entry back to the screen that started this one. onCreate must run init before loadData,
 * because the network callback appends into bdblDatas and refreshes the adapter, and init creates
 * both. The same bdblDatas list backs the adapter rows and the click handler, so a row position is
 * also an index into it.
 */
package com.melvotia.sftx.activity2.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.BDBLData;
import com.melvotia.sftx.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BDBLListActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;

    private InnerAdapter adapter = null;
    private ArrayList<BDBLData> bdblDatas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdbllist);
        ButterKnife.bind(this);
        init();
        loadData();
        setClick();
    }

    private void setClick() {
        //ListView条目的点击事件，把当前点击的报单比例返回给调用方
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // BDBLData goes into the Intent as a Serializable, so this cast fails at runtime
                // unless that class implements Serializable; BaodanActivity reads it back with
                // getSerializableExtra under the same key.
                intent.putExtra("BDBLData", (Serializable) bdblDatas.get(position));
                intent.putExtra("id", position);
                // 291 is the result code BaodanActivity checks in onActivityResult, so it ignores
                // any other code; finish then returns control to it.
                setResult(291, intent);
                finish();
            }
        });
    }

    private void init() {
        titleView.setTitleText("报单比例");
        // The list and adapter are created here, before loadData runs, so the response callback
        // always has a list to add rows to and an adapter to refresh.
        bdblDatas = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://api.shop.example/index.php/Api/user1/subform");

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only status 1 fills the list; any other status, or a missing key that raises
                    // a JSONException, leaves the list as it was.
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");

                        // Rows are appended, not replaced; loadData runs once per onCreate, so
                        // each entry from the response appears once.
                        for (int i = 0; i < data.length(); i++) {
                            BDBLData bdblData = new BDBLData(data.getJSONObject(i));
                            bdblDatas.add(bdblData);
                        }

                        // One refresh after the loop redraws the ListView with all the new rows at
                        // once.
                        adapter.notifyDataSetChanged();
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

            }
        });
    }

    /**
     * 内部的ListView的Adapter
     */
    private class InnerAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // The row count follows bdblDatas directly, so it is 0 until the request succeeds.
            return bdblDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is; a new one is inflated only when none is
            // passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_baodan_bl, parent, false);
            }

            TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_content);

            BDBLData bdblData = bdblDatas.get(position);
            // Each row shows the bdbl value with a percent sign, followed by the flbl value in
            // brackets; for example, bdbl "10" and flbl "5" give "10% （可得返利积分5%）". BaodanActivity
            // builds the same text for its button.
            tvContent.setText(bdblData.getBdbl() + "% （可得返利积分" + bdblData.getFlbl() + "%）");

            return convertView;
        }
    }
}
