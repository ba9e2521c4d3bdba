/*
 * Shows a user's accumulated amount summary, the split between returned and pending amounts with a
 * progress bar, a daily coefficient, a paged detail list and a transfer calculator that posts a
 * transfer request. onCreate binds the views, creates the adapter, wires the refresh, load-more
 * and text listeners, and then fires two independent summary requests. It also starts an automatic
 * refresh that loads detail page one. The load-more listener and the page responses share
 * currentPage. The calculator field feeds both the live preview in afterTextChanged and
 * doCalculate, and a successful transfer reloads the summary and sets a needrefresh flag through
 * SPUtils.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.home.adapter.ZHMXAdapter;
import com.melvotia.sftx.customeviews.ProgressBarView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.httpdata.LJFXData;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.GsonUtil;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LJFXActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.iv_divide)
    ImageView ivDivide;
    @BindView(R.id.tv_yizhuan)
    TextView tvYizhuan;
    @BindView(R.id.tv_weizhuan)
    TextView tvWeizhuan;
    @BindView(R.id.iv_progress_view)
    ImageView ivProgressView;
    @BindView(R.id.tv_percent)
    TextView tvPercent;
    @BindView(R.id.pbv)
    ProgressBarView pbv;
    @BindView(R.id.et_calculate_before)
    EditText etCalculateBefore;
    @BindView(R.id.btn_calculate)
    Button btnCalculate;
    @BindView(R.id.et_calculate_after)
    TextView etCalculateAfter;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_jrfhxs)
    TextView tvJrfhxs;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    /**
     * Returned amount from the last summary response, assigned in initData and used there for the
     * progress percentage.
     */
    private double yfjf;
    /**
     * Last detail page the server confirmed. Load-more asks for the page after it, and a pull
     * refresh resets it to 1.
     */
    private int currentPage = 1;

    private ZHMXAdapter adapter;//账户明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljfx);
        ButterKnife.bind(this);

        // init must run before initEvet and autoRefresh, because the refresh listener clears
        // adapter.datas and the adapter is only created in init.
        init();
        initEvet();
        initData();
        initData2();
        // Triggers the refresh listener, so detail page one is loaded through the same path as a
        // manual pull.
        refrensh.autoRefresh();
    }

    @OnClick({R.id.btn_calculate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_calculate:
                doCalculate();
                break;
        }
    }

    private void init() {
        titleView.setTitleText("最高分红权益");
        adapter = new ZHMXAdapter();
        listContent.setAdapter(adapter);
    }

    private void initEvet() {
        //设置下拉刷新和上拉加载的监听
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page and list are reset before the request so that page-one results replace the
                // shown rows instead of being appended to them.
                currentPage = 1;
                adapter.datas.clear();
                loadListData(currentPage);
            }
        });
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // currentPage is not advanced here. It changes only when a response reports its
                // page, so a failed load leaves the next attempt asking for the same page.
                loadListData(currentPage + 1);
            }
        });

        //设置输入框输入监听
        etCalculateBefore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                // Keeps at most two decimal places by deleting the character right after the
                // second decimal. For "12.345" the dot is at 2 and 6-2-1=3 digits follow it, so
                // delete(5,6) leaves "12.34". The delete re-fires this watcher, which then
                // previews the trimmed text. A dot in the first position (posDot 0) is not
                // trimmed.
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
                //转出金额文本框始终先设为空
                etCalculateAfter.setText("");
                //输入框如果为空 则直接返回, 不进行计算
                if (EmptyUtils.isEmpty(etCalculateBefore.getText().toString()) || ".".equals(etCalculateBefore.getText().toString()))
                    return;

                // At this point the text is non-empty and not a lone dot, e.g. "50" parses to
                // 50.0.
                double numBefore = Double.parseDouble(etCalculateBefore.getText().toString());
                //如果是小于10的数字,不进行计算 直接返回
                if (numBefore < 10)
                    return;
                //转出金额 = 输入金额 * （1-0.12）
                double numAfter = numBefore * 0.88;
                //布置转出金额
                etCalculateAfter.setText(numAfter + "");
            }
        });
    }

    /**
     * 获取今日分红系数
     */
    private void initData2() {
        RequestParams requestParams = new RequestParams("https://www.app-server.example/index.php/Api/User3/mrfhxs");
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // A missing result falls back to "0", so the label then reads with a 0%.
                tvJrfhxs.setText("今日分红系数:" + result.optString("result", "0") + "%");
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        RequestParams requestParams = new RequestParams("https://www.app-server.example/index.php/Api/User1/yfjf");
        // Here user_id is sent as an int parsed from the stored string, while loadListData and
        // doCalculate send the stored string as is.
        requestParams.addParameter("user_id", Integer.parseInt(SPUtils.share().getString("user_id")));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("page", 1);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                double zjf = Double.parseDouble(result.optString("zjf"));//累计金额
                double dfjf = Double.parseDouble(result.optString("dfjf"));//待返金额
                yfjf = Double.parseDouble(result.optString("yfjf"));//已返金额
                // kyjf, defaulting to "0", is only displayed as the input hint.
                String kyjf = result.optString("kyjf", "0");//最高可转金额
                // 设置金额
                tvAmount.setText(zjf + "");
                tvYizhuan.setText("已返" + yfjf);
                tvWeizhuan.setText("待返" + dfjf);
                etCalculateBefore.setHint("最高可转金额" + kyjf);

                //设置进度条
                int p = (int) ((yfjf / (dfjf + yfjf)) * 100);
                tvPercent.setText(p + "%");
                pbv.setProgress(p);
            }
        });
    }

    /**
     * 加载刷新ListData
     */
    private void loadListData(int page) {
        RequestParams requestParams = new RequestParams("https://www.app-server.example/index.php/Api/User1/yfjfpage");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        requestParams.addParameter("page", page);
        // The refresh layout is handed to HttpResultImpl together with the callback.
        x.http().post(requestParams, new HttpResultImpl<JSONObject>(refrensh) {
            @Override
            public void handleSuccess(JSONObject result) {
                // Stores the page the server reports, which the next load-more increments.
                currentPage = Integer.parseInt(result.optString("page"));
                // Parsed records are appended through adapter.addAll. Only the refresh listener
                // clears the list beforehand.
                adapter.addAll(GsonUtil.<LJFXData>parseJsonArrayWithGson(result.optString("result"), LJFXData.class));
            }
        });

    }

    /**
     * 执行转出操作
     */
    private void doCalculate() {
        /**
         * 转出按钮点击: 输入金额为空则提示 "请输入数额",
         * 输入的金额小于10则提示 "余额不足",
         * 否则通过post传入参数 dzjf=输入金额&zhye=转出金额 调用转出接口
         */

        if (EmptyUtils.isEmpty(etCalculateBefore.getText().toString()) || ".".equals(etCalculateBefore.getText().toString())) {
            ToastUtils.showShortSafe( "请输入数额");
        } else {
            double numBefore = Double.parseDouble(etCalculateBefore.getText().toString());
            //如果是小于10的数字,提示余额不足
            if (numBefore < 10) {
                ToastUtils.showShortSafe( "余额不足");
            } else {
                //转出金额 = 输入金额 * （1-0.12）
                double numAfter = numBefore * 0.88;

                //开始传参
                RequestParams requestParams = new RequestParams("https://www.app-server.example/index.php/Api/User1/jfzye");
                requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
                requestParams.addParameter("utype", SPUtils.share().getString("utype"));
                // "#.00" always prints two decimals, e.g. 100 becomes "100.00" and the computed
                // 88.0 becomes "88.00". Values here are at least 10, so an integer part is always
                // present.
                requestParams.addParameter("dzjf", new DecimalFormat( "#.00").format(numBefore));
                requestParams.addParameter("zhye", new DecimalFormat( "#.00").format(numAfter));
                x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
                    @Override
                    public void handleSuccess(JSONObject result) {
                        ToastUtils.showShortSafe( result.optString("msg"));
                        // Reloads the summary so the totals, hint and progress reflect the
                        // transfer.
                        initData();
                        //标识需要刷新数据
                        SPUtils.share().put("needrefresh", true);
                    }
                });

            }
        }

    }


}
