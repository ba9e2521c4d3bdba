/*
 * Shows a shop's reviews in a paged list, filtered by one of four radio tabs. The shop id arrives
 * through the fragment arguments set by newInstance. Once the views are bound, a simulated click
 * on the first tab calls loadData for page 1 with that tab's filter code. loadData posts the page,
 * shop id and filter code. On success it relabels the four tabs with counts from the reply,
 * appends the returned rows to pingJiaDatas and tells InnerAdapter to redraw. Load-more asks for
 * the page after currentPage with the current filter.
 */
package com.melvotia.sftx.activity.near;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.entity.PingJiaData;
import com.melvotia.sftx.utils.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PingjiaShopFragment extends Fragment {

    @BindView(R.id.rbtn1)
    RadioButton rbtn1;
    @BindView(R.id.rbtn2)
    RadioButton rbtn2;
    @BindView(R.id.rbtn3)
    RadioButton rbtn3;
    @BindView(R.id.rbtn4)
    RadioButton rbtn4;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    Unbinder unbinder;

    /**
     * Argument key under which newInstance stores the shop id for onCreate to read back.
     */
    private static final String SHOP_ID = "param2";

    private String shop_id;
    private InnerAdapter adapter = null;
    private ArrayList<PingJiaData> pingJiaDatas = null;

    /**
     * Review totals per tab from the last successful reply; they are used only to build the tab
     * labels.
     */
    private int count1 = 0;
    private int count2 = 0;
    private int count3 = 0;
    private int count4 = 0;

    /**
     * Filter code of the selected tab, 0 to 3 for rbtn1 to rbtn4; load-more sends it, and replies
     * are compared against it so that results for a tab no longer shown are dropped.
     */
    private int lblx = 0;
    /**
     * Page number the server reported in its last successful reply; it stays zero until a reply
     * arrives, so a load-more before then asks for page 1.
     */
    private int currentPage = 0;


    public PingjiaShopFragment() {
        // Required empty public constructor
    }


    /**
     * The shop id goes into the arguments bundle so that it is still there when the system
     * recreates the fragment through the empty constructor.
     */
    public static PingjiaShopFragment newInstance(String param2) {
        PingjiaShopFragment fragment = new PingjiaShopFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shop_id = getArguments().getString(SHOP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pingjia, container, false);
        // init must run after binding because it uses the bound list and radio button.
        unbinder = ButterKnife.bind(this, view);
        init();
        setListener();
        return view;
    }

    private void init() {
        pingJiaDatas = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        // The simulated click goes through onViewClicked, so the first tab's reviews (filter 0)
        // load as soon as the view is built.
        rbtn1.performClick();
    }

    private void setListener() {
        // Only load-more is enabled; a fresh first page comes from choosing a tab again.
        refrensh.setEnableRefresh(false);
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests the page after the last one the server confirmed, e.g. after a reply
                // with page 2 this asks for page 3.
                loadData(currentPage + 1,lblx);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Each tab sets the filter code and restarts from page 1, which empties the list before the
     * request goes out.
     */
    @OnClick({R.id.rbtn1, R.id.rbtn2, R.id.rbtn3, R.id.rbtn4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rbtn1:
                lblx = 0;
                loadData(1, lblx);
                break;
            case R.id.rbtn2:
                lblx = 1;
                loadData(1, lblx);
                break;
            case R.id.rbtn3:
                lblx = 2;
                loadData(1, lblx);
                break;
            case R.id.rbtn4:
                lblx = 3;
                loadData(1, lblx);
                break;
        }
    }

    private void loadData(final int page, int lblx) {
        // Emptying the list at once means rows from the old filter are not shown under the newly
        // chosen tab while the request runs.
        if (page == 1) {
            pingJiaDatas.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams("http://www.store-api.example/index.php/Api/User2/sjpjlb");
        params.addParameter("page", page);
        params.addParameter("shop_id", shop_id);
        params.addParameter("lblx", lblx);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // the view is gone, or another tab was chosen since this request
                if (getView() == null || lblx != PingjiaShopFragment.this.lblx) return;
                try {
                    if (result.getInt("status") == 1) {
                        // Clears again when the reply arrives, so if two page-1 requests for the
                        // same tab overlap, the later reply does not append to rows the earlier
                        // one added.
                        if (page == 1) pingJiaDatas.clear();
                        // The counts and page are read before the array; a missing key throws
                        // JSONException, and the rest of the reply, rows included, is skipped.
                        count1 = result.getInt("count1");
                        count2 = result.getInt("count2");
                        count3 = result.getInt("count3");
                        count4 = result.getInt("count4");
                        // currentPage comes from the server's reply, not from the page that was
                        // requested.
                        currentPage = result.getInt("page");

                        rbtn1.setText("全部(" + count1 + ")");
                        rbtn2.setText("好评(" + count2 + ")");
                        rbtn3.setText("中评(" + count3 + ")");
                        rbtn4.setText("差评(" + count4 + ")");

                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            PingJiaData pingJiaData = new PingJiaData(data.getJSONObject(i));
                            pingJiaDatas.add(pingJiaData);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancels change nothing in the list; onFinished still runs and ends the
            // load-more spinner.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Skipped once the view is destroyed, because unbinding clears the bound refresh
                // layout field.
                if (getView() != null) refrensh.finishLoadmore();
            }
        });
    }

    /**
     * Reads straight from pingJiaDatas, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pingJiaDatas.size();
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
            // Inflates a row only when no recycled one is offered; otherwise the old row is filled
            // with new values.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pingjia, parent, false);
            }
            CircleImageView ivPic = ViewHolder.get(convertView, R.id.iv_pic);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
            TextView tvDate = ViewHolder.get(convertView, R.id.tv_date);
            TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
            ImageView img1 = ViewHolder.get(convertView, R.id.iv_img_1);
            ImageView img2 = ViewHolder.get(convertView, R.id.iv_img_2);
            ImageView img3 = ViewHolder.get(convertView, R.id.iv_img_3);

            PingJiaData pingJiaData = pingJiaDatas.get(position);
            // Image paths in the reply are relative and are joined to the site root.
            Glide.with(parent.getContext()).load("http://www.store-api.example/"+pingJiaData.getHead_pic()).into(ivPic);
            tvName.setText(pingJiaData.getUsername());
            tvDate.setText(timet(pingJiaData.getAdd_time()));
            tvContent.setText(pingJiaData.getContent());

            // Each photo slot is hidden when its path is null or empty and shown otherwise. Both
            // branches are needed because a recycled row still carries the previous review's
            // visibility.
            if (!TextUtils.isEmpty(pingJiaData.getImg1())) {
                Glide.with(parent.getContext()).load("http://www.store-api.example/"+pingJiaData.getImg1()).into(img1);
                img1.setVisibility(View.VISIBLE);
            } else {
                img1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(pingJiaData.getImg2())) {
                Glide.with(parent.getContext()).load("http://www.store-api.example/"+pingJiaData.getImg2()).into(img2);
                img2.setVisibility(View.VISIBLE);
            } else {
                img2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(pingJiaData.getImg3())) {
                Glide.with(parent.getContext()).load("http://www.store-api.example/"+pingJiaData.getImg3()).into(img3);
                img3.setVisibility(View.VISIBLE);
            } else {
                img3.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Turns a Unix time in seconds, given as a decimal string, into a yyyy.MM.dd date in the
     * device's default time zone. Integer.parseInt throws NumberFormatException on null, empty or
     * non-digit input, and on values outside int range.
     */
    public String timet(String time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy.MM.dd");
        int i = Integer.parseInt(time);
        // The 1000L makes the multiplication long; in int, 2,000,000,000 seconds times 1000 would
        // overflow.
        String times = sdr.format(new Date(i * 1000L));
        return times;

    }
}
