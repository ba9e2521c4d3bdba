/*
 * Shows an update prompt built entirely from the launching Intent: VERSION_NAME goes into the
 * title, CONTENT into the body, and URL is opened with ACTION_VIEW when the update button is
 * pressed. Either button finishes the activity, and a touch outside does not. UpdataService fills
 * the three extras.
 */
package com.melvotia.sftx.appupdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvotia.sftx.R;

/**
 * 新版本提示：显示新版本的说明，"立即更新" 打开下载地址，"以后再说" 关闭
 */
public class UpdataDialogActivity extends Activity {

    /**
     * Extra keys shared with UpdataService, which writes them when it opens this prompt.
     */
    public static final String VERSION_NAME = "version_name";
    public static final String CONTENT = "content";
    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_dialog);
        // Outside touches do nothing, so the prompt closes only through one of its buttons or the
        // back key.
        setFinishOnTouchOutside(false);

        final Intent data = getIntent();
        String versionName = data.getStringExtra(VERSION_NAME);
        TextView tvTitle = (TextView) findViewById(R.id.tv_updata_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_updata_content);
        Button btnUpdata = (Button) findViewById(R.id.btn_updata);
        Button btnCancel = (Button) findViewById(R.id.btn_updata_cancel);

        // A null or empty version name leaves the bare title; "1.1" gives "发现新版本 1.1".
        tvTitle.setText(TextUtils.isEmpty(versionName) ? "发现新版本" : "发现新版本 " + versionName);
        tvContent.setText(data.getStringExtra(CONTENT));

        btnUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time from the same Intent. When it is empty, the button
                // only closes the prompt.
                String url = data.getStringExtra(URL);
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // finish runs after startActivity, so the prompt closes both when a viewer was
                // opened and when the URL was empty.
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
