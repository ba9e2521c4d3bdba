/*
 * Lists the user's shipping addresses from the server and lets each one be opened for editing. The
 * list reloads whenever the window gains focus: on first display, and again after returning from
 * another screen or closing a dialog. Each reload clears the shared addressDatas list, then fills
 * it from the response, and the inner adapter reads that list directly for its count and rows. The
 * title button opens AddAddressActivity, and each row's edit button passes its AddressData to
 * EditAddressActivity.
 */
package com.melvotia.sftx.activity.me;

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
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  收货地址
 */
public class AddressActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;

    /**
     * Shared by the request callback, which fills it, and the adapter, which reads it. It is
     * created in initData, so it is non-null by the time the window first gains focus.
     */
    private ArrayList<AddressData> addressDatas; // 地址列表

    private AddressAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    private void initViews() {
        titleView.setTitleText("收货地址");
        // After AddAddressActivity closes, this window regains focus and the list reloads.
        titleView.setBtnOnClickListener("添加", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                Tools.toActivity(AddressActivity.this , AddAddressActivity.class);
            }
        });
    }

    private void initData() {

        addressDatas = new ArrayList<>();
        adapter = new AddressAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnItemLongClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clearing and notifying first empties the visible list at once, so old rows don't show
        // while the request runs; losing focus (hasFocus false) does nothing.
        if(hasFocus){
            addressDatas.clear();
            adapter.notifyDataSetChanged();
            loadAddressList();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        ToastUtils.showLongSafe("sssss");
        return false;
    }

    /**
     * 加载地址列表
     */
    private void loadAddressList() {

        // 判断网络
        if (!NetworkUtils.isConnected()){

            ToastUtils.showLongSafe("请检查网络链接");
        }


        // Only user_id is sent; the addresses are read from the response's result array.
        RequestParams requestParams = new RequestParams("https://www.mall-server.example/index.php/Api/User1/address");
        requestParams.addParameter("user_id",SPUtils.share().getString("user_id"));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray data;
                    // Only status 1 fills the list; with any other status it stays as
                    // onWindowFocusChanged left it, which is empty.
                    if(1 == result.getInt("status")){
                        // 成功
                        // 解析json数据
                        data = result.getJSONArray("result");
                        // Cleared again because several focus gains can each start a request. The
                        // callbacks run one after another, so the last response to arrive decides
                        // the list instead of responses being appended together.
                        addressDatas.clear();

                        for (int i=0;i<data.length();i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // Each array element is parsed by the AddressData constructor; a
                            // JSONException stops the rest of the parse and is printed.
                            AddressData addressData = new AddressData(obj);
                            addressDatas.add(addressData);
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


    /**
     * 适配器
     */
    private class AddressAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count comes straight from addressDatas, so each change to that list has to be
            // followed by notifyDataSetChanged, as both places that change it do.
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
        public View getView(final int position,  View convertView,  final ViewGroup parent) {

            // A recycled row is reused as it is, so every view in it is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_address, parent, false);
            }

            TextView tvName,tvPhone,tvAddress,tvDefault;
            ImageButton ibtnEdit;
            ImageView ivSelected;


            tvName = ViewHolder.get(convertView,R.id.tv_name);
            tvPhone = ViewHolder.get(convertView,R.id.tv_phone);
            tvAddress = ViewHolder.get(convertView,R.id.tv_address);
            ibtnEdit = ViewHolder.get(convertView,R.id.ibtn_edit);
            ivSelected = ViewHolder.get(convertView,R.id.iv_selected);
            tvDefault = ViewHolder.get(convertView,R.id.tv_default);


            AddressData addressData = addressDatas.get(position);

            tvName.setText(addressData.getConsignee());
            tvPhone.setText(addressData.getMobile());
            tvName.setText(addressData.getConsignee());
            // Province, city, district and street are joined with no separator between them.
            tvAddress.setText(addressData.getProvince() + addressData.getCity() + addressData.getDistrict() + addressData.getAddress());

            // Default addresses show the selected mark and the default label, with name and phone
            // in the theme red; others hide both and use gray #494a4a. Both branches set every
            // property because a recycled row may still carry the other style.
            if(addressData.is_default()){
                // 默认
                ivSelected.setVisibility(View.VISIBLE);
                tvDefault.setVisibility(View.VISIBLE);

                tvName.setTextColor(getResources().getColor(R.color.ThemeColorRed));
                tvPhone.setTextColor(getResources().getColor(R.color.ThemeColorRed));
            }else{
                ivSelected.setVisibility(View.GONE);
                tvDefault.setVisibility(View.GONE);

                tvName.setTextColor(Color.parseColor("#494a4a"));
                tvPhone.setTextColor(Color.parseColor("#494a4a"));
            }


           // A new listener is set on each bind, so a recycled row's button uses the position it
           // shows now. The extra is cast to Serializable, so AddressData must implement it or the
           // cast fails when the button is tapped.
           ibtnEdit.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // 编辑收货地址
                   Intent intent = new Intent(parent.getContext() , EditAddressActivity.class);
                   intent.putExtra("address_data" , (Serializable) addressDatas.get(position));
                   startActivity(intent);

               }
           });

            return convertView;
        }
    }
}
