/*
 * Shows a pull-to-refresh, load-more list of message titles and opens the detail screen of the
 * tapped message. The first load and both gestures go through loadData. A successful page 1
 * replaces the list, any other page is appended, and the page number in the reply becomes
 * currentPage for the next load-more. onFinished stops the refresh layout's indicators after every
 * request, and a tap passes that row's article id to MessageInfoActivity.
 */
package com.melvotia.sftx.activity.me;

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
import com.melvotia.sftx.entity.MessageData;
import com.melvotia.sftx.utils.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息列表
 */
public class MessageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;

    /**
     * All loaded messages in display order; the adapter and onItemClick both index into it by
     * position.
     */
    private ArrayList<MessageData> mData = null;
    private InnerAdapter adapter = null;
    /**
     * The page of the last successful reply; load-more asks for currentPage + 1, so after a reply
     * with page 2 the next load-more asks for 3.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        titleView.setTitleText("消息");
        mData = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        // tvEmpty stays visible while mData is empty, which includes the time before the first
        // reply and after a failed first load.
        listContent.setEmptyView(tvEmpty);
        listContent.setOnItemClickListener(this);
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh asks for page 1, whose successful reply clears the old rows.
                loadData(1);
            }
        });
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadData(currentPage + 1);
            }
        });
        loadData(1);
    }

    private void loadData(final int page) {
        // The request carries only the page number.
        RequestParams requestParams = new RequestParams("http://www.shop-app.example/index.php/Api/User2/message_list");
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A status other than 1 is ignored silently: the rows, currentPage and the
                    // empty view stay as they were.
                    if (result.getInt("status") == 1) {
                        // Clearing waits for a good reply, so the old list stays visible during a
                        // refresh and after a failed one.
                        if (page == 1) {
                            mData.clear();
                        }
                        // Taken from the reply rather than from page, so the next load-more
                        // follows the server's numbering.
                        currentPage = result.getInt("page");
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            mData.add(new MessageData(data.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; rows parsed before the failure stay in
                    // mData, but notifyDataSetChanged is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both calls run after every request, because the callback doesn't know which
                // gesture started it; this stops whichever indicator is running.
                refrensh.finishRefresh();
                refrensh.finishLoadmore();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MessageInfoActivity.class);
        // The position indexes mData directly rather than going through the adapter.
        intent.putExtra(MessageInfoActivity.ARTICLE_ID, mData.get(position).getArticle_id());
        startActivity(intent);
    }

    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * getItem and getItemId return null and 0; this screen reads its rows from mData instead.
         */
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
            // A recycled row is reused when one is passed in, and only the title is bound.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_message, parent, false);
            }
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
            tvTitle.setText(mData.get(position).getTitle());
            return convertView;
        }
    }
}
