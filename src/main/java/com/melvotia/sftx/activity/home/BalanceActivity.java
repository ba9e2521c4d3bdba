/*
 * Shows the account balance breakdown fetched from the server and reloads it whenever the window
 * regains focus, such as on returning from the withdrawal or recharge screens. init loads once
 * with a progress dialog, and later focus changes reload silently. The response fills the amount
 * fields and passes the jfzye and zye totals to BalancePercentView. The buttons open
 * ApplyRefundActivity and XFCZActivity, and the title button opens BalanceInfoActivity.
 */
package com.melvotia.sftx.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.BalancePercentView;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BalanceActivity extends AppCompatActivity {


    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_cz)
    TextView tvCz;
    @BindView(R.id.tv_zz)
    TextView tvZz;
    @BindView(R.id.tv_ktx)
    TextView tvKtx;
    @BindView(R.id.tv_kxf)
    TextView tvKxf;
    @BindView(R.id.bpv_precent)
    BalancePercentView bpvPrecent;
    @BindView(R.id.ly_center)
    LinearLayout lyCenter;

    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        ButterKnife.bind(this);
        init();
    }

    private void init() {
        titleView.setTitleText("账户余额");
        titleView.setBtnOnClickListener("余额明细", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(BalanceActivity.this, BalanceInfoActivity.class);
                startActivity(intent);
            }
        });

        // Users of type "2" do not see the centre row.
        if (SPUtils.share().getString("utype").equals("2")){
            lyCenter.setVisibility(View.GONE);
        }
        loadingDialog = new LoadingDialog(this);
        // Only this first load shows the dialog; reloads triggered by focus stay silent.
        initData(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloads each time focus returns, for example on coming back from another activity.
        if (hasFocus)
            initData(false);
    }

    private void initData(boolean showProgress) {
        // Must hold an integer string, because Integer.parseInt below runs outside any try block.
        String user_id = new SPUtils("sanfentianxia").getString("user_id");

        if (showProgress)
            loadingDialog.show();

        RequestParams requestParams = new RequestParams("http://www.api-server.example/index.php/Api/User1/zye");
        requestParams.addParameter("user_id", Integer.parseInt(user_id));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    if (result.getInt("status") == 1){
                        String kyye = result.optString("kyye");
                        String czye = result.optString("czye");
                        String jfzye = result.optString("jfzye");
                        String zye = result.optString("zye");
                        String kytxye = result.optString("kytxye");
                        String kyxfye = result.optString("kyxfye");

                        tvAmount.setText("" + kyye);
                        tvCz.setText("" + czye);
                        tvZz.setText("" + jfzye);

                        // optString gives "null" for a JSON null, and "0" is shown instead.
                        if (kytxye.equals("null")){
                            kytxye = "0";
                        }
                        if (kyxfye.equals("null")){
                            kyxfye = "0";
                        }
                        tvKtx.setText(kytxye);
                        tvKxf.setText(kyxfye);

                        // Both values must parse as doubles. A "null" or empty value throws
                        // NumberFormatException, which is caught below after the text fields are
                        // already set.
                        bpvPrecent.setPercent(Double.parseDouble(jfzye), Double.parseDouble(zye));
                    }else {
                        ToastUtils.showShortSafe(result.getString("msg"));
                    }

                } catch (JSONException | NumberFormatException e) {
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
                // Dismiss is also called for silent reloads, where the dialog was never shown.
                loadingDialog.dismiss();
            }
        });
    }

    @OnClick({R.id.btn_tui_e, R.id.btn_cz})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tui_e:
                toApplyRefundvity();
                break;
            case R.id.btn_cz:
                toXFCZActivity();
                break;
        }
    }

    private void toXFCZActivity() {
        Intent intent = new Intent(this, XFCZActivity.class);
        startActivity(intent);
    }

    private void toApplyRefundvity() {
        Intent intent = new Intent(this, ApplyRefundActivity.class);
        startActivity(intent);
    }
}
