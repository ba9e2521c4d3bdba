/*
 * Shows a fixed list of nine courier company names and returns the one tapped to the screen that
 * opened it. init fills mData and attaches InnerAdapter; setClick makes a tap put the chosen name
 * in the "wuliu" extra, set result code 291 and finish. The caller must check for result code 291,
 * since RESULT_OK is never used.
 */
package com.melvotia.sftx.activity2.myshop.order;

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
import com.melvotia.sftx.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 物流公司列表
 */
public class WLLBActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;

    private InnerAdapter adapter = null;
    /**
     * Holds the courier names in display order, and a row's position indexes straight into it. The
     * list never changes after init.
     */
    private ArrayList<String> mData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdbllist);
        ButterKnife.bind(this);
        init();
        setClick();
    }

    private void setClick() {
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("wuliu",mData.get(position));
                // 291 is passed as the result code, not the request code, so a caller testing for
                // RESULT_OK would never match it.
                setResult(291,intent);
                finish();
            }
        });
    }

    private void init() {
        titleView.setTitleText("物流公司");
        mData = new ArrayList<String>();
        adapter = new InnerAdapter();
        // The nine names are added before the list is shown, so getCount is 9 from the first
        // layout pass.
        mData.add("圆通");
        mData.add("申通");
        mData.add("韵达");
        mData.add("中通");
        mData.add("EMS");
        mData.add("顺丰");
        mData.add("天天");
        mData.add("汇通");
        mData.add("其他");
        listContent.setAdapter(adapter);
    }

    private class InnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
            // Reused views keep their inflated layout; only the text is replaced on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_baodan_bl, parent, false);
            }
            TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
            String name = mData.get(position);
            tvContent.setText(name);
            return convertView;
        }
    }
}
