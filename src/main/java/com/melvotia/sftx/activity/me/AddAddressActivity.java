/*
 * Collects a shipping address in a form and posts it to the server as a new address. Tapping save
 * runs the field checks in order and only then calls save. save takes its request from the
 * overridable saveParams, adds the logged-in user id and every form field, and posts it with
 * FinishOnSuccess. The view fields are protected, saveParams can be overridden and FinishOnSuccess
 * can be reused, so EditAddressActivity fills the same form, swaps the endpoint and reuses the
 * callback for deletion.
 */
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
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加收货地址 (from AddressActivity and ChooseAddressActivity, which reload their lists when they
 * get the focus back).
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Protected so that EditAddressActivity can fill them in after this onCreate has found them.
     */
    protected TitleView titleView;
    protected EditText etConsignee;
    protected EditText etMobile;
    protected EditText etProvince;
    protected EditText etCity;
    protected EditText etDistrict;
    protected EditText etAddress;
    protected CheckBox cbDefault;
    /**
     * Found here but given no listener or visibility change in this class; EditAddressActivity
     * makes it the delete button.
     */
    protected Button btnDelete;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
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

        titleView.setTitleText("添加收货地址");
        // Only the save button is wired here, so onClick treats every click as save; a subclass
        // that wires more buttons must branch on the view id first.
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks stop at the first failure with its own toast: consignee, mobile format, the
        // three region fields, the street address, then the network.
        if (TextUtils.isEmpty(etConsignee.getText())) {
            ToastUtils.showShortSafe("请输入收货人");
        } else if (!RegexUtils.isMobileExact(etMobile.getText())) {
            ToastUtils.showShortSafe("请输入正确的手机号");
        } else if (TextUtils.isEmpty(etProvince.getText()) || TextUtils.isEmpty(etCity.getText())
                || TextUtils.isEmpty(etDistrict.getText())) {
            ToastUtils.showShortSafe("请输入所在地区");
        } else if (TextUtils.isEmpty(etAddress.getText())) {
            ToastUtils.showShortSafe("请输入详细地址");
        } else if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接");
        } else {
            save();
        }
    }

    /** the request that saves the address: a new one here */
    protected RequestParams saveParams() {
        // A subclass overrides this to switch the endpoint and add its own parameters; save then
        // adds the form fields to whatever it returns.
        return new RequestParams("http://www.shop.example/index.php/Api/User1/add_address");
    }

    private void save() {
        // Order matters: saveParams creates the request, and for an edit adds address_id, before
        // the shared fields are added.
        RequestParams requestParams = saveParams();
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("consignee", etConsignee.getText().toString());
        requestParams.addParameter("mobile", etMobile.getText().toString());
        requestParams.addParameter("province", etProvince.getText().toString());
        requestParams.addParameter("city", etCity.getText().toString());
        requestParams.addParameter("district", etDistrict.getText().toString());
        requestParams.addParameter("address", etAddress.getText().toString());
        // The checkbox is sent as the string 1 or 0.
        requestParams.addParameter("is_default", cbDefault.isChecked() ? "1" : "0");
        x.http().post(requestParams, new FinishOnSuccess());
    }

    /** shows the answer's msg and closes the screen when it succeeded */
    protected class FinishOnSuccess implements Callback.CommonCallback<JSONObject> {
        @Override
        public void onSuccess(JSONObject result) {
            ToastUtils.showShortSafe(result.optString("msg"));
            // Any status other than 1 keeps the form open with the server's message, so the user
            // can correct it.
            if (result.optInt("status") == 1) {
                finish();
            }
        }

        /**
         * Network errors and cancellation give no feedback, and the form stays as it was.
         */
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
