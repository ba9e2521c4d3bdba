/*
 * Inflates its layout and binds a title bar and a list view; nothing here sets the title text or
 * gives the list an adapter, so both show only what the layout defines.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class PingjiaTuihuoSelActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia_tuihuo_sel);
        ButterKnife.bind(this);

    }
}
