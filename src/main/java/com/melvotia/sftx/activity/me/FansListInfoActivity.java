/*
 * Shows the current user's fans in a list. On creation it reads a fan type from the launching
 * Intent, attaches an empty list to an adapter, and posts one request with the stored user id,
 * user type and that fan type. When the reply's status is 1, each element of its "result" array
 * becomes a FansData appended to the shared list and the adapter redraws. Any other status, a JSON
 * error or a failed request leaves the list empty with no message. Each row shows avatar,
 * nickname, a registration date built from a seconds timestamp, and a role label taken from the
 * fan's level.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.FansData;
import com.melvotia.sftx.enumtype.UserVipType;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FansListInfoActivity extends AppCompatActivity {
    /**
     * Intent extra key for the fan type string, which is sent unchanged as the "fen" request
     * parameter.
     */
    public static final String FANS_TYPE = "Fans_type";

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;

    /**
     * The "1" default is overwritten in init even when the extra is absent, in which case
     * getStringExtra yields null.
     */
    private String fansType = "1";
    /**
     * Shared by the request callback, which appends to it, and the adapter, which reads it;
     * created in initData before the request is sent.
     */
    private ArrayList<FansData> fansDatas = null;
    private InnerAdapter adapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list_info);
        // Binding must happen before initData, which uses titleView and listContent.
        ButterKnife.bind(this);
        init();
        initData();
    }

    private void init() {
        fansType = getIntent().getStringExtra(FANS_TYPE);
    }

    private void initData() {
        titleView.setTitleText("粉丝列表");
        fansDatas = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        loadFansList();
    }

    private void loadFansList() {
        // When offline it shows a toast and returns without sending anything, so the list stays
        // empty for the life of this screen.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络连接");
            return;
        }
        RequestParams params = new RequestParams("http://www.mall.example/index.php/Api/User1/user_fans_fens");
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        params.addParameter("utype", SPUtils.share().getString("utype"));
        params.addParameter("fen", fansType);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    // Only status 1 fills the list; any other status is ignored without feedback.
                    if (status == 1) {
                        JSONArray data = result.getJSONArray("result");
                        // Rows are appended to whatever the list already holds, not swapped in.
                        for (int i = 0; i < data.length(); i++) {
                            FansData fansData = new FansData(data.getJSONObject(i));
                            fansDatas.add(fansData);
                        }
                        // A single refresh after the whole array is parsed; a JSONException
                        // part-way through skips this call.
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Level "1", "2" and "3" map to the three tiers, and any other string keeps the OrdinaryVip
     * default; a null level throws NullPointerException in the string switch.
     */
    private UserVipType getUserVipType(String level) {
        UserVipType userVipType = UserVipType.OrdinaryVip;
        switch (level) {
            case "1":
                userVipType = UserVipType.OrdinaryVip;
                break;
            case "2":
                userVipType = UserVipType.GoldenVip;
                break;
            case "3":
                userVipType = UserVipType.Diamond;
                break;
        }
        return userVipType;
    }

    /**
     * Same level codes mapped to a role label; an unknown code yields "", so the row shows an
     * empty label.
     */
    private String getUserType(String level) {
        String userType = "";
        switch (level) {
            case "1":
                userType = "消费者";
                break;
            case "2":
                userType = "商家";
                break;
            case "3":
                userType = "代理商";
                break;
        }
        return userType;
    }
    /**
     * time is seconds since the epoch as a decimal string; multiplying by 1000L works in long, so
     * 1500000000 becomes 1500000000000 ms instead of overflowing int. Text that is not numeric or
     * is too large for an int throws NumberFormatException.
     */
    public String timet(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("注册时间：yyyy-MM-dd");
        int i = Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }
    /**
     * Reads fansDatas directly, so getCount follows the list's current size.
     */
    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fansDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is passed in.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_fans, viewGroup, false);
            }
            ImageView ivFansPhoto = ViewHolder.get(view, R.id.iv_fans_photo);
            TextView tvFansName = ViewHolder.get(view, R.id.tv_fans_name);
            TextView tvVipType = ViewHolder.get(view, R.id.tv_vip_type);
            TextView tvDate = ViewHolder.get(view, R.id.tv_date);

            FansData fansData = fansDatas.get(i);
            // head_pic is treated as a path relative to the site root and appended to the base
            // URL.
            XUtilsImageUtils.displayHeadPic(ivFansPhoto, "http://www.mall.example/" + fansData.getHead_pic());
            tvFansName.setText("用户ID:"+fansData.getNickname());
            tvDate.setText(timet(fansData.getReg_time()));
            tvVipType.setText(getUserType(fansData.getLevel()));

            return view;
        }
    }
}
