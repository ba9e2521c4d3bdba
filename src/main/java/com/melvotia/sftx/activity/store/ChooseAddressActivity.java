/*
 * Shows the user's shipping addresses in a list and returns the tapped one to the caller. The list
 * is fetched again from the server each time the window regains focus, so an address added through
 * the title bar button appears on return. The inner adapter builds rows straight from the shared
 * addressDatas list, which the network callback refills before notifying the adapter. Tapping a
 * row sets result code CHOOSE_RET, puts the chosen AddressData under CHOOSED_ADDRESS and closes
 * the screen.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.AddAddressActivity;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseAddressActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Used as the result code instead of RESULT_OK, so a caller must compare against this value,
     * as ConfirmOrderActivity does in onActivityResult.
     */
    public static final int CHOOSE_RET = 0x10001;
    public static final String CHOOSED_ADDRESS = "choosed_address";
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    /**
     * Shared by the adapter, the item click handler and the network callback; ListView positions
     * index directly into it.
     */
    private ArrayList<AddressData> addressDatas;
    private AddressAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Binding must come before initViews and initData, since both use the injected titleView
        // and listContent.
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    private void initViews() {
        titleView.setTitleText("选择收货地址");
        titleView.setBtnOnClickListener("添加", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                // Nothing waits for a result here, because onWindowFocusChanged reloads the list
                // once this screen has focus again.
                Tools.toActivity(ChooseAddressActivity.this, AddAddressActivity.class);
            }
        });
    }

    private void initData() {
        // The list and adapter start empty and stay that way until onWindowFocusChanged triggers
        // the first load.
        addressDatas = new ArrayList<>();
        adapter = new AddressAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position comes from the ListView, whose count is addressDatas.size(), so it indexes the
        // same list the row was drawn from.
        intent.putExtra(CHOOSED_ADDRESS, addressDatas.get(position));
        setResult(CHOOSE_RET, intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including the first one after onCreate and each return from
        // another screen. Clearing and notifying first empties the visible list until the new
        // reply arrives.
        if (hasFocus) {
            addressDatas.clear();
            adapter.notifyDataSetChanged();
            loadAddressList();
        }
    }

    private void loadAddressList() {
        if (!NetworkUtils.isConnected()) {
           ToastUtils.showLongSafe("请检查网络链接");
        }
        String url = "https://shop.example/index.php/Api/User1/address";
        RequestParams requestParams = new RequestParams(url);
        // The user id kept in shared preferences decides whose addresses the server returns.
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    // Only status 1 refills the list; any other status, a JSON error or a network
                    // failure leaves it empty from the earlier clear.
                    if (status == 1) {
                        JSONArray data = result.getJSONArray("result");
                        // Cleared again so the reply replaces, rather than adds to, whatever the
                        // list holds when it arrives.
                        addressDatas.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject bm = data.getJSONObject(i);
                            AddressData address = new AddressData(bm);
                            addressDatas.add(address);
                        }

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

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count reads addressDatas directly, so every change to that list must be
            // followed by notifyDataSetChanged.
            return addressDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            TextView tvName,tvPhone,tvAddress,tvDefault;
            ImageButton ibtnEdit;
            ImageView ivSelected;


            // A recycled row is reused when the ListView supplies one; a new row is inflated only
            // otherwise.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_address, parent, false);
            }

            tvName = ViewHolder.get(contentView, R.id.tv_name);
            tvPhone = ViewHolder.get(contentView, R.id.tv_phone);
            tvAddress = ViewHolder.get(contentView, R.id.tv_address);
            ibtnEdit = ViewHolder.get(contentView, R.id.ibtn_edit);
            ivSelected = ViewHolder.get(contentView, R.id.iv_selected);
            tvDefault = ViewHolder.get(contentView, R.id.tv_default);

            AddressData addressData = addressDatas.get(position);
            tvName.setText(addressData.getConsignee());
            tvPhone.setText(addressData.getMobile());
            tvName.setText(addressData.getConsignee());
            // Province, city, district and street are joined with no separator into one line.
            tvAddress.setText(addressData.getProvince() + addressData.getCity() + addressData.getDistrict() + addressData.getAddress());

            // The default address gets the theme red and its marker views. The else branch
            // restores grey and hides the markers, which matters because a recycled row may still
            // carry the default styling.
            if (addressData.is_default()) {
                ivSelected.setVisibility(View.VISIBLE);
                tvDefault.setVisibility(View.VISIBLE);
                tvName.setTextColor(getResources().getColor(R.color.ThemeColorRed));
                tvPhone.setTextColor(getResources().getColor(R.color.ThemeColorRed));
            } else {
                ivSelected.setVisibility(View.GONE);
                tvDefault.setVisibility(View.GONE);
                tvName.setTextColor(Color.parseColor("#494a4a"));
                tvPhone.setTextColor(Color.parseColor("#494a4a"));
            }

            // The edit button from the shared row layout is hidden on this screen.
            ibtnEdit.setVisibility(View.INVISIBLE);

            return contentView;
        }
    }
}
