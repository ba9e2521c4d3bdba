package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.AddressData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑收货地址 (from AddressActivity with extra "address_data"): save the changes, set it as the default, or delete
 * it. AddressActivity reloads its list when it gets the focus back.
 */
public class EditAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleView titleView;
    private EditText etConsignee;
    private EditText etMobile;
    private EditText etProvince;
    private EditText etCity;
    private EditText etDistrict;
    private EditText etAddress;
    private CheckBox cbDefault;
    private Button btnSave;
    private Button btnDelete;

    private AddressData addressData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        titleView = (TitleView) findViewById(R.id.titleView);
        etConsignee = (EditText) findViewById(R.id.et_consignee);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etProvince = (EditText) findViewById(R.id.et_province);
        etCity = (EditText) findViewById(R.id.et_city);
        etDistrict = (EditText) findViewById(R.id.et_district);
        etAddress = (EditText) findViewById(R.id.et_address);
        cbDefault = (CheckBox) findViewById(R.id.cb_default);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnDelete = (Button) findViewById(R.id.btn_delete);

        titleView.setTitleText("编辑收货地址");
        addressData = (AddressData) getIntent().getSerializableExtra("address_data");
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
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接");
        } else if (v.getId() == R.id.btn_delete) {
            delete();
        } else if (TextUtils.isEmpty(etConsignee.getText())) {
            ToastUtils.showShortSafe("请输入收货人");
        } else if (!RegexUtils.isMobileExact(etMobile.getText())) {
            ToastUtils.showShortSafe("请输入正确的手机号");
        } else if (TextUtils.isEmpty(etProvince.getText()) || TextUtils.isEmpty(etCity.getText())
                || TextUtils.isEmpty(etDistrict.getText())) {
            ToastUtils.showShortSafe("请输入所在地区");
        } else if (TextUtils.isEmpty(etAddress.getText())) {
            ToastUtils.showShortSafe("请输入详细地址");
        } else {
            save();
        }
    }

    private void save() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/edit_address");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("address_id", addressData.getAddress_id());
        requestParams.addParameter("consignee", etConsignee.getText().toString());
        requestParams.addParameter("mobile", etMobile.getText().toString());
        requestParams.addParameter("province", etProvince.getText().toString());
        requestParams.addParameter("city", etCity.getText().toString());
        requestParams.addParameter("district", etDistrict.getText().toString());
        requestParams.addParameter("address", etAddress.getText().toString());
        requestParams.addParameter("is_default", cbDefault.isChecked() ? "1" : "0");
        x.http().post(requestParams, new FinishOnSuccess());
    }

    private void delete() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/del_address");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("address_id", addressData.getAddress_id());
        x.http().post(requestParams, new FinishOnSuccess());
    }

    /** shows the answer's msg and closes the screen when it succeeded */
    private class FinishOnSuccess implements Callback.CommonCallback<JSONObject> {
        @Override
        public void onSuccess(JSONObject result) {
            ToastUtils.showShortSafe(result.optString("msg"));
            if (result.optInt("status") == 1) {
                finish();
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
    }
}
