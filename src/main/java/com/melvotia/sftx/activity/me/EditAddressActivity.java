/*
 * Reuses the add-address form to change or remove one existing address. It fills the fields from
 * the AddressData extra, shows the delete button and sends each click to either the inherited save
 * path or a delete request. Saving goes through the parent's save, which gets its request from the
 * overridden saveParams, so the edit endpoint and address_id come before the form fields.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.view.View;

import com.melvotia.sftx.R;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑收货地址 (from AddressActivity with extra "address_data"): the add screen filled with the address, saving the
 * changes, or deleting it. AddressActivity reloads its list when it gets the focus back.
 */
public class EditAddressActivity extends AddAddressActivity {

    private AddressData addressData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent lays out the form, finds the views and sets the add title, which the next
        // line replaces.
        super.onCreate(savedInstanceState);
        titleView.setTitleText("编辑收货地址");
        addressData = (AddressData) getIntent().getSerializableExtra("address_data");
        // Without the extra there is nothing to edit, so the screen closes before any field is
        // filled or the delete button is wired.
        if (addressData == null) {
            finish();
            return;
        }
        etConsignee.setText(addressData.getConsignee());
        etMobile.setText(addressData.getMobile());
        etProvince.setText(addressData.getProvince());
        etCity.setText(addressData.getCity());
        etDistrict.setText(addressData.getDistrict());
        etAddress.setText(addressData.getAddress());
        cbDefault.setChecked(addressData.is_default());
        btnDelete.setVisibility(View.VISIBLE);
        // Shares the listener with save; onClick tells the two apart by view id.
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the delete button, that is save, goes through the parent's validation
        // and save path.
        if (v.getId() != R.id.btn_delete) {
            super.onClick(v);
        } else if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接");
        } else {
            RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/del_address");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            // Delete sends only the user id and address id and skips the form checks; on success
            // the shared FinishOnSuccess closes the screen.
            requestParams.addParameter("address_id", addressData.getAddress_id());
            x.http().post(requestParams, new FinishOnSuccess());
        }
    }

    @Override
    protected RequestParams saveParams() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/edit_address");
        requestParams.addParameter("address_id", addressData.getAddress_id());
        return requestParams;
    }
}
