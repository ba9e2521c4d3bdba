/*
 * Shows the final order summary for a set of goods, submits the order and then hands over to the
 * payment screen. The launching intent carries a JSON string: its result array fills the goods
 * list, and its kyye, kyjf, money, bl and address fields give the available balance, available
 * points, goods total, points per yuan and default address. The user can switch on balance and
 * points rows, type amounts and confirm them, and setMoneyData then recomputes the amount payable
 * into sfk. Submitting posts that amount with the chosen address and opens PayActivity with the
 * returned order id and amount. The address can be changed through ChooseAddressActivity for a
 * result.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.SwitchView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.entity.ShopCarData;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Intent extra key for the order JSON string that initData parses.
     */
    public static final String GOOSD_LIST = "goods_list";
    /**
     * Request code for ChooseAddressActivity; onActivityResult acts only when it comes back paired
     * with CHOOSE_RET.
     */
    private static final int REQ = 0x101;
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobie)
    TextView tvMobie;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_default)
    TextView tvDefault;
    @BindView(R.id.ibtn_choose)
    ImageButton ibtnChoose;
    @BindView(R.id.tv_tx_address_sel)
    TextView tvTxAddressSel;
    @BindView(R.id.ly_address)
    LinearLayout lyAddress;
    @BindView(R.id.list_content)
    NoScrollListView listContent;
    @BindView(R.id.tv_spje)
    TextView tvSpje;
    @BindView(R.id.tv_kyye)
    TextView tvKyye;
    @BindView(R.id.sv_syye)
    SwitchView svSyye;
    @BindView(R.id.tv_syye)
    TextView tvSyye;
    @BindView(R.id.btn_confirm_yu_e)
    Button btnConfirmYuE;
    @BindView(R.id.rl_syye)
    RelativeLayout rlSyye;
    @BindView(R.id.tv_jifen)
    TextView tvJifen;
    @BindView(R.id.sv_syjf)
    SwitchView svSyjf;
    @BindView(R.id.tv_syjf)
    TextView tvSyjf;
    @BindView(R.id.btn_confirm_jifen)
    Button btnConfirmJifen;
    @BindView(R.id.rl_syjf)
    RelativeLayout rlSyjf;
    @BindView(R.id.tv_yunfei)
    TextView tvYunfei;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ly_bottom)
    LinearLayout lyBottom;
    @BindView(R.id.et_yu_e)
    EditText etYuE;
    @BindView(R.id.et_jifen)
    EditText etJifen;
    private ArrayList<ShopCarData> shopCarDatas = null;
    private InnderAdapter adapter = null;
    /**
     * Starts as an empty AddressData so submit can check its id before any address is chosen. The
     * intent's default address or a picked address replaces it.
     */
    private AddressData currentAddress = new AddressData();
    private JSONObject currentBM = null;
    /**
     * kyjf and kyye are the available points and balance, money is the goods total and bl is the
     * number of points worth one yuan. initData fills all four once from the intent JSON.
     */
    private double kyjf = 0;
    private double kyye = 0;
    private double money = 0;
    private double bl = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ButterKnife.bind(this);

        initViews();
        setListener();
        initData();
    }

    private void initViews() {
        titleView.setTitleText("确认订单");
    }

    private void setListener() {
        svSyye.setOnClickListener(this);
        svSyjf.setOnClickListener(this);
        this.etJifen.addTextChangedListener(this);
        this.etYuE.addTextChangedListener(this);
    }

    private void initData() {
        shopCarDatas = new ArrayList<>();
        adapter = new InnderAdapter();
        listContent.setAdapter(adapter);
        try {
            // A JSON error such as a missing key jumps to the catch below, so values parsed before
            // it are kept and the rest stay at their defaults.
            currentBM = new JSONObject(getIntent().getStringExtra(GOOSD_LIST));

            JSONArray data = currentBM.getJSONArray("result");
            for (int i = 0; i < data.length(); i++) {
                JSONObject bm = data.getJSONObject(i);
                ShopCarData shopCarData = new ShopCarData(bm);
                shopCarDatas.add(shopCarData);
            }
            kyjf = Double.parseDouble(currentBM.getString("kyjf"));
            kyye = Double.parseDouble(currentBM.getString("kyye"));
            money = Double.parseDouble(currentBM.getString("money"));
            bl = Double.parseDouble(currentBM.getString("bl"));
            // With no balance or points applied, the amount payable equals the goods total, so
            // submitting at once sends sfk equal to money.
            sfk = money;
            tvKyye.setText("您的可用余额" + kyye + "元");
            tvJifen.setText("您的可用积分" + kyjf + "元");
            tvAmount.setText("实付款：￥" + money);
            tvSpje.setText("￥" + money);
            JSONObject addressBM = currentBM.getJSONObject("address");

            // The address object is always read, but it replaces the empty placeholder only when
            // it has a non-null address_id.
            if (!addressBM.isNull("address_id")) {
                currentAddress = new AddressData(addressBM);
                setAddress(currentAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }
    /**
     * syye is the balance applied in yuan and syjf is the points applied, kept in points and
     * divided by bl wherever money is needed. sfk is the resulting amount payable.
     */
    double syye = 0;
    double syjf = 0;
    double sfk = 0;
    /**
     * Applies the value for whichever confirm button was pressed, then recomputes the amount
     * payable from both applied values. Example: money 100, bl 10 and 200 points already applied.
     * Entering 30 as balance checks 100 - 200/10 - 30 = 50, which is not below zero, and 30 <=
     * kyye, so it stores syye 30 and sets sfk to 50. A switch id matches neither branch and only
     * triggers the recomputation.
     */
    private void setMoneyData(int viewid){
        // The empty and lone-dot checks keep parseDouble from throwing on text the field can hold
        // while the user is still typing.
        if (viewid == R.id.btn_confirm_yu_e && !TextUtils.isEmpty(this.etYuE.getText()) && !".".equals(this.etYuE.getText().toString())){
            // Rejects an amount that would push the payable total below zero or that exceeds the
            // available balance. The early return keeps the earlier syye and the totals unchanged.
            if (money - syjf/bl - Double.parseDouble(this.etYuE.getText().toString()) < 0 || Double.parseDouble(this.etYuE.getText().toString()) > kyye){
                ToastUtils.showShortSafe( "使用余额失败");
                return;
            }
            syye = Double.parseDouble(this.etYuE.getText().toString());
            tvSyye.setText("-￥"+syye);
        }
        if (viewid == R.id.btn_confirm_jifen && !TextUtils.isEmpty(this.etJifen.getText()) && !".".equals(this.etJifen.getText().toString())){
            // The same rule applies to points, converted to yuan by dividing by bl: with bl 10,
            // 150 points count as 15 yuan against the remaining total.
            if (money - syye - Double.parseDouble(this.etJifen.getText().toString())/bl < 0 || Double.parseDouble(this.etJifen.getText().toString()) > kyjf){
                ToastUtils.showShortSafe( "使用积分失败");
                return;
            }
            syjf = Double.parseDouble(this.etJifen.getText().toString());
            tvSyjf.setText("-￥"+syjf/bl);
        }
        // Both totals are formatted to two decimals here, unlike the unformatted values that
        // initData shows.
        tvSpje.setText(String.format("￥%.2f",money));
        sfk = money - syjf/bl - syye;
        tvAmount.setText(String.format("实付款：￥%.2f",sfk));
    }
    private void setAddress(AddressData address){
        // An empty id shows the pick-an-address prompt and leaves the previous details on screen.
        if (address.getAddress_id().length() == 0){
            tvTxAddressSel.setVisibility(View.VISIBLE);
        }else {
            tvTxAddressSel.setVisibility(View.INVISIBLE);

            if (address != null) {
                currentAddress = address;
                tvName.setText(address.getConsignee());
                tvMobie.setText(address.getMobile());
                tvAddress.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
                if (!address.is_default()) {
                    tvDefault.setVisibility(View.INVISIBLE);
                } else {
                    tvDefault.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends the same address and money fields as submit, plus the goods, quantity, price and spec
     * extras from the launching intent. On handleSuccess it opens PayActivity with the order id
     * and amount and closes this screen.
     */
    private void submit2(){
        // With no connection or no address id, a toast is shown and no request is sent.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe( "请检查网络链接");
        }else if (currentAddress.getAddress_id().length() <= 0){
            ToastUtils.showLongSafe( "请选择收货地址~");
        }else {

            String num = getIntent().getStringExtra("num");
            String price = getIntent().getStringExtra("price");
            String goods_id = getIntent().getStringExtra("goods_id");
            String spec_key = getIntent().getStringExtra("spec_key");
            String spec_key_name = getIntent().getStringExtra("spec_key_name");

            String url = "https://shop.example/index.php/Api/User3/order2";
            RequestParams requestParams = new RequestParams(url);
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("user_note", "");
            requestParams.addParameter("goods_id", goods_id);
            requestParams.addParameter("address_id", currentAddress.getAddress_id());
            // Amounts go as raw doubles: kyye is the balance used, kyjf the points used, zj the
            // goods total and sjj the payable sfk.
            requestParams.addParameter("kyye", syye);
            requestParams.addParameter("kyjf", syjf);
            requestParams.addParameter("zj", money);
            requestParams.addParameter("sjj", sfk);
            requestParams.addParameter("num", num);
            requestParams.addParameter("price", price);
            requestParams.addParameter("spec_key", spec_key);
            requestParams.addParameter("spec_key_name", spec_key_name);

            x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
                @Override
                public void handleSuccess(JSONObject result) {
                    JSONObject orderData = result.optJSONObject("order");
                    Intent intent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                    // optString with an empty default lets a missing field reach PayActivity as an
                    // empty string instead of throwing.
                    intent.putExtra("order_id", orderData.optString("order_id", ""));
                    intent.putExtra("order_amount", orderData.optString("order_amount", ""));
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
    /**
     * Posts the order for the goods list alone to a different endpoint from submit2; onViewClicked
     * decides which of the two runs.
     */
    private void submit() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe( "请检查网络链接");
        }else if (currentAddress.getAddress_id().length() <= 0){
            ToastUtils.showLongSafe( "请选择收货地址~");
        }else {
            String url = "https://shop.example/index.php/Api/User2/order2";
            RequestParams requestParams = new RequestParams(url);
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("user_note", "");
            requestParams.addParameter("address_id", currentAddress.getAddress_id());
            requestParams.addParameter("kyye", syye);
            requestParams.addParameter("kyjf", syjf);
            requestParams.addParameter("zj", money);
            requestParams.addParameter("sjj", sfk);

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        int status = result.getInt("status");
                        // Status 1 moves on to payment and finishes this screen; any other status
                        // keeps the user here.
                        if (status == 1) {

                            JSONObject orderData = result.optJSONObject("order");
                            Intent intent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                            intent.putExtra("order_id", orderData.optString("order_id", ""));
                            intent.putExtra("order_amount", orderData.optString("order_amount", ""));
                            startActivity(intent);
                            finish();
                        }
                        // The server's msg is shown whether or not the order went through.
                        ToastUtils.showShortSafe(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged; the user sees no toast.
                    Log.e("TGA", ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @OnClick({R.id.btn_submit, R.id.ly_address, R.id.ibtn_choose,R.id.btn_confirm_yu_e,R.id.btn_confirm_jifen})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                String num = getIntent().getStringExtra("num");
                // A num extra selects submit2, which sends the goods fields taken from the intent;
                // without it, submit is used.
                if(num == null){
                    submit();
                }else {
                    submit2();
                }
                break;
            case R.id.ly_address:
            // The address row and its arrow button both open the chooser, and onActivityResult
            // handles the result.
            case R.id.ibtn_choose:
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                startActivityForResult(intent, REQ);
                break;
            case R.id.btn_confirm_yu_e:
                setMoneyData(view.getId());
                break;
            case R.id.btn_confirm_jifen:
                setMoneyData(view.getId());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Switching a row on only shows its input, and nothing is applied until its confirm button
        // is pressed. Switching a row off hides it, zeroes its applied amount and recomputes sfk
        // through setMoneyData, because the switch id matches neither of that method's branches.
        switch (v.getId()) {
            case R.id.sv_syye:
                //余额
                if (svSyye.isOpened()) {
                    rlSyye.setVisibility(View.VISIBLE);
                } else {
                    rlSyye.setVisibility(View.GONE);
                    syye = 0;
                    setMoneyData(v.getId());
                }
                break;

            case R.id.sv_syjf:
                //积分
                if (svSyjf.isOpened()) {
                    rlSyjf.setVisibility(View.VISIBLE);
                } else {
                    rlSyjf.setVisibility(View.GONE);
                    syjf = 0;
                    setMoneyData(v.getId());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ && resultCode == ChooseAddressActivity.CHOOSE_RET) {
            // setAddress makes the returned AddressData the currentAddress only when its id is
            // non-empty.
            AddressData addressData = (AddressData) data.getSerializableExtra(ChooseAddressActivity.CHOOSED_ADDRESS);

            setAddress(addressData);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String temp = s.toString();
        // Keeps at most two digits after the decimal point. For 12.345 the dot is at index 2 and
        // three digits follow, so the character at index 5 is deleted, giving 12.34. The edit runs
        // this watcher again, so a longer paste is trimmed one character per call. Text with no
        // dot or with a leading dot is returned unchanged.
        int posDot = temp.indexOf(".");
        if (posDot <= 0) return;
        if (temp.length() - posDot - 1 > 2) {
            s.delete(posDot + 3, posDot + 4);
        }
    }

    private class InnderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows mirror shopCarDatas, which initData fills before its single
            // notifyDataSetChanged call.
            return shopCarDatas.size();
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
            ImageView ivPic;
            TextView tvGoodsName,tvDesc,tvPrice,tvNum;

            // A recycled row is reused and only rebound below; a new row is inflated only when
            // none is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_confirm_order, parent, false);
            }

            ivPic = ViewHolder.get(convertView, R.id.iv_pic);
            tvGoodsName = ViewHolder.get(convertView, R.id.tv_goods_name);
            tvDesc = ViewHolder.get(convertView, R.id.tv_desc);
            tvPrice = ViewHolder.get(convertView, R.id.tv_price);
            tvNum = ViewHolder.get(convertView, R.id.tv_num);

            ShopCarData shopCarData = shopCarDatas.get(position);
            XUtilsImageUtils.displayInList(ivPic, shopCarData.getImg());
            tvGoodsName.setText(shopCarData.getGoods_name());
            tvPrice.setText("￥" + shopCarData.getGoods_price());
            tvNum.setText("X"+shopCarData.getGoods_num());

            return convertView;
        }
    }
}
