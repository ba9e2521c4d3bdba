/*
 * Runs a shop sign-up screen that collects a phone number, an SMS code, a password entered twice,
 * a province/city/district from a picker, an optional referrer code and two photos, then posts
 * them to a registration endpoint. Each photo goes through TakePhotoActivity's pick-or-capture
 * with crop. takeSuccess uses the shared type field (1 or 2) to send the result to the matching
 * upload, whose returned path fills imgUrl1 or imgUrl2. rigisterNow refuses to post until both
 * paths are non-empty and every field check passes, so both uploads must succeed first.
 * getAuthCode starts TimeCount, which locks the code button for 120 seconds while it counts down.
 */
package com.melvotia.sftx.activity2.register;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.login.LoginActivity;
import com.melvotia.sftx.activity.register.XieyiActivity;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.RegexUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.Utils;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The OnClickListener side serves only the three buttons of the photo-source dialog built in
 * setDialog; the form buttons are routed through the ButterKnife onViewClicked method instead.
 */
public class Register2Activity extends TakePhotoActivity implements View.OnClickListener {


    @BindView(R.id.btn_city)
    Button btnCity;
    @BindView(R.id.btn_province)
    Button btnProvince;
    @BindView(R.id.btn_get_auth_code)
    Button btnGetAuthCode;
    @BindView(R.id.et_auth_code)
    ClearEditText etAuthCode;
    private CityPicker cityPicker;
    private int REQUEST_CODE = 547;
    private String phoneCode = "";
    /**
     * province, city and district stay empty until a picker selection, and rigisterNow blocks
     * registration while any of the three is empty.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private LoadingDialog loadingDialog;
    /**
     * Read from the "logintype" extra in init; rigisterNow calls getId on it, so the intent that
     * opens this screen must supply it.
     */
    private LoginActivity.UserType currentUserType = null;
    /**
     * imgUrl1 and imgUrl2 hold the server-returned paths of the licence and storefront images; an
     * empty string means that image has not been uploaded successfully yet.
     */
    private String imgUrl1 = "";
    private String imgUrl2 = "";
    @BindView(R.id.et_tuijianren_code)
    ClearEditText etTuijianrenCode;

    @BindView(R.id.et_phone)
    ClearEditText etPhone;

    @BindView(R.id.et_password)
    ClearEditText etPassword;

    @BindView(R.id.et_password_again)
    ClearEditText etPasswordAgain;
    @BindView(R.id.btn_county)
    Button btnCounty;
    @BindView(R.id.btn_upload_1)
    ImageButton btnUpload1;
    @BindView(R.id.btn_upload_2)
    ImageButton btnUpload2;
    @BindView(R.id.btn_accepet)
    Button btnAccepet;
    @BindView(R.id.btn_rigister)
    Button btnRigister;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    /**
     * Created on the first setDialog call and reused for both upload buttons.
     */
    private Dialog mCameraDialog = null;
    /**
     * Target file for the next crop; onClick replaces it on every dialog button press.
     */
    private Uri photoUri = null;
    private TimeCount timeCount;
    /**
     * Tells takeSuccess which slot the next photo belongs to: 1 is the licence and 2 is the
     * storefront. selImage sets it before the dialog opens.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Binding must happen before init, because init already uses btnAccepet.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        currentUserType = (LoginActivity.UserType) getIntent().getSerializableExtra("logintype");
        Utils.init(Register2Activity.this);
        // 120000 ms total with 1000 ms ticks gives a 120 second lockout on the code button.
        timeCount = new TimeCount(120000, 1000);
        // The protocol box starts ticked, which matches the register button's default clickable
        // state; each tap then flips both through acceptProtocol.
        btnAccepet.setSelected(true);
        loadingDialog = new LoadingDialog(this);
    }




    @OnClick({R.id.btn_get_auth_code, R.id.btn_cancel, R.id.btn_province, R.id.btn_city,
            R.id.btn_accepet, R.id.btn_xieyi, R.id.btn_rigister, R.id.btn_upload_1, R.id.btn_upload_2,R.id.btn_county})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_auth_code://获取验证码
                getAuthCode();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_province:
            // All three address buttons open the same picker, which sets province, city and
            // district together in a single selection.
            case R.id.btn_city:
            case R.id.btn_county:
                popProvince();
                break;
            case R.id.btn_accepet:
                // The selection state is toggled first, so acceptProtocol receives the new value.
                btnAccepet.setSelected(!btnAccepet.isSelected());
                acceptProtocol(btnAccepet.isSelected());
                break;
            case R.id.btn_xieyi:
                Tools.toActivity(this, XieyiActivity.class);
                break;
            case R.id.btn_rigister://注册
                rigisterNow();
                break;
            case R.id.btn_upload_1://上传营业执照
                selImage(1);
                break;
            case R.id.btn_upload_2://上传门头照片
                selImage(2);
                break;
            default:
                break;
        }
    }

    private void acceptProtocol(boolean selected) {
        if (selected) {
            // With the box ticked the register button gets the white background and accepts clicks
            // again.
            btnRigister.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        } else {
            btnRigister.setBackgroundColor(Color.GRAY);
        }
        // Clickability is switched off as well as the colour, so an unticked protocol stops
        // rigisterNow from being reached.
        btnRigister.setClickable(selected);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // type was set by selImage before the picker opened, so the result is sent to the upload
        // and preview of the button that started it.
        if (type == 1) {
            // The compress path exists because pickerPhoto enabled compression before picking.
            uploadLicence(result.getImage().getCompressPath());
            Glide.with(this).load(result.getImage().getCompressPath()).into(btnUpload1);
        }

        if (type == 2) {
            uploadMen(result.getImage().getCompressPath());
            Glide.with(this).load(result.getImage().getCompressPath()).into(btnUpload2);
        }
    }




    private void selImage(int req) {
        type = req;
        // The dialog is shown after type is stored, so the later takeSuccess still knows which
        // slot to fill.
        setDialog();
    }

    private void setDialog() {
        // The dialog view and layout are built only once; later calls just show the existing
        // dialog.
        if (mCameraDialog == null) {

            mCameraDialog = new Dialog(Register2Activity.this, R.style.BottomDialog);
            LinearLayout root = (LinearLayout) LayoutInflater.from(Register2Activity.this).inflate(R.layout.view_dialog_select, null);
            // The activity itself handles these three buttons in onClick.
            root.findViewById(R.id.btn_photo).setOnClickListener(Register2Activity.this);
            root.findViewById(R.id.btn_take_photo).setOnClickListener(Register2Activity.this);
            root.findViewById(R.id.btn_cancel).setOnClickListener(Register2Activity.this);

            mCameraDialog.setContentView(root);
            Window dialogWindow = mCameraDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            // The dialog spans the full screen width and is pinned to the bottom by the gravity
            // set above.
            lp.width = getResources().getDisplayMetrics().widthPixels;
            // Measuring with unspecified specs gives the content's natural height, so the window
            // wraps exactly around the dialog rows.
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            lp.height = root.getMeasuredHeight();
            lp.alpha = 9f;
            dialogWindow.setAttributes(lp);
        }
        mCameraDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every press, cancel included, creates a new timestamped path under the package's temp
        // folder on external storage, and creates its parent directory if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        photoUri = Uri.fromFile(file);
        switch (v.getId()) {
            case R.id.btn_cancel:
                mCameraDialog.dismiss();
                break;
            case R.id.btn_photo:
                pickerPhoto(false);
                // Dismissal follows the picker call; the crop result arrives later through
                // takeSuccess.
                mCameraDialog.dismiss();
                break;
            case R.id.btn_take_photo:
                pickerPhoto(true);
                mCameraDialog.dismiss();
                break;
            default:
                break;
        }

    }

    private void pickerPhoto(boolean isCapture) {
        CropOptions cropOptions = new CropOptions.Builder()
                .create();
        // Compression limits are 60 * 1024 = 61440 for size and 1024 for the pixel bound.
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(60 * 1024)
                .setMaxPixel(1024)
                .create();
        // Compression is enabled before each pick so that TResult carries the compress path that
        // takeSuccess reads.
        getTakePhoto().onEnableCompress(compressConfig, true);
        if (isCapture) {
            // Camera capture and gallery pick both crop into the same photoUri.
            getTakePhoto().onPickFromCaptureWithCrop(photoUri, cropOptions);
        } else {
            getTakePhoto().onPickFromGalleryWithCrop(photoUri, cropOptions);
        }

    }

    /**
     * Compresses the licence image again, to at most 720 x 960 at JPEG quality 80, into the public
     * Pictures directory, then posts the compressed file as a multipart upload.
     */
    private void uploadLicence(String path) {
        //营业执照
        File newFile = new CompressHelper.Builder(this)
                .setMaxWidth(720f)
                .setMaxHeight(960f)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build()
                .compressToFile(new File(path));

        RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/upload_shop");
        params.setMultipart(true);
        // Both uploads post to the same endpoint and differ only in the "case" value and the
        // matching file field name.
        params.addParameter("case", "licence");
        params.addBodyParameter("licence", newFile);
        // Shown before the request; onFinished dismisses it whatever the outcome.
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only status 1 stores the returned path, which unlocks the licence check in
                    // rigisterNow; the server message is shown in either case.
                    if (result.getInt("status") == 1) {
                        imgUrl1 = result.getString("result");
                    }
                    ToastUtils.showShortSafe(result.getString("msg"));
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
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Follows the same flow as uploadLicence for the storefront image, but posts the file as it
     * came from the picker, without the extra CompressHelper pass.
     */
    private void uploadMen(String path) {
        //门头照片
        RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/upload_shop");
        params.setMultipart(true);
        params.addParameter("case", "men_img");
        params.addBodyParameter("men_img", new File(path));
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        // A stored path here satisfies the storefront check in rigisterNow.
                        imgUrl2 = result.getString("result");
                    }
                    ToastUtils.showShortSafe(result.getString("msg"));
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
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Runs the checks in order and toasts only the first that fails. For example, a valid phone
     * with the code "123" stops at the code-length check and nothing is sent. Only when every
     * check passes is the registration posted.
     */
    private void rigisterNow() {

        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("网络异常");
        } else if (!RegexUtils.isMobileExact(etPhone.getText().toString())) {
            ToastUtils.showShortSafe("请输入正确的手机号码");
        } else if (etAuthCode.getText().toString().length() != 4) {
            ToastUtils.showShortSafe("请检查验证码");
        } else if (EmptyUtils.isEmpty(province) || EmptyUtils.isEmpty(city) || EmptyUtils.isEmpty(district)) {
            ToastUtils.showShortSafe("请填写地址");
        } else if (EmptyUtils.isEmpty(etPassword)) {
            ToastUtils.showShortSafe("请输入密码");
        } else if (etPassword.getText().length() < 6) {
            ToastUtils.showShortSafe("密码长度不能小于6位");
        } else if (EmptyUtils.isEmpty(etPasswordAgain)) {
            ToastUtils.showShortSafe("请确认密码");
        } else if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
            ToastUtils.showShortSafe("两次输入的密码不一致");
        } else if (TextUtils.isEmpty(imgUrl1)) {
            ToastUtils.showShortSafe("请上传营业执照");
        } else if (TextUtils.isEmpty(imgUrl2)) {
            ToastUtils.showShortSafe("请上传门头图片审核");
        } else {
            loadingDialog.show();

            RequestParams registerParams = new RequestParams("https://www.shop.example/index.php/Api/User1/reg");
            // Phone and code are sent as numbers parsed from the text, while the passwords and
            // address are sent as strings.
            registerParams.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
            registerParams.addParameter("password1", etPassword.getText().toString());
            registerParams.addParameter("password2", etPasswordAgain.getText().toString());
            registerParams.addParameter("code", Long.parseLong(etAuthCode.getText().toString()));
            registerParams.addParameter("province", province);
            registerParams.addParameter("city", city);
            registerParams.addParameter("district", district);
            registerParams.addParameter("licence", imgUrl1);
            registerParams.addParameter("men_img", imgUrl2);
            // The account type comes from the intent extra read in init.
            registerParams.addParameter("utype",currentUserType.getId());
            // The referrer parameter is added only when the field is non-empty, so a blank
            // referrer is simply omitted.
            if (EmptyUtils.isNotEmpty(etTuijianrenCode.getText().toString()))
                registerParams.addParameter("tuijian", etTuijianrenCode.getText().toString());
            x.http().post(registerParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Status 1 closes the screen; any other status shows the server's message
                        // and keeps the form as it is.
                        if (result.getInt("status") == 1) {
                            ToastUtils.showLongSafe("注册成功");
                            finish();

                        } else {
                            String msg = result.getString("msg");
                            ToastUtils.showLongSafe(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport failure gets a generic toast, and onFinished still dismisses the
                    // loading dialog.
                    ToastUtils.showLongSafe("注册失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * The lockout timer starts before the request is sent, so the button stays locked for the full
     * 120 seconds even if the request fails.
     */
    private void getAuthCode() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("网络异常");
        } else if (!RegexUtils.isMobileExact(etPhone.getText().toString())) {
            ToastUtils.showShortSafe("请输入正确的手机号码");
        } else {
            // Starting the timer here triggers onTick, which disables the button and prevents
            // repeated requests during the countdown.
            timeCount.start();

            RequestParams getPhoneCodeParams = new RequestParams("https://www.shop.example/index.php/Api/User1/get_phone_code");
            getPhoneCodeParams.addParameter("phone", Long.parseLong(etPhone.getText().toString()));
            x.http().post(getPhoneCodeParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // This endpoint reports success in a "code" field compared as the string
                        // "1", while the other endpoints read an integer "status".
                        if (result.getString("code").equals("1")) {
                            phoneCode = result.getString("data");
                        } else {
                            ToastUtils.showShortSafe(result.getString("msg"));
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
    }

    /**
     * Builds a new picker on every call, preselected to the given province and city with only the
     * province wheel cycling, so earlier choices are not restored.
     */
    private void popProvince() {
        CityPicker cityPicker = new CityPicker.Builder(Register2Activity.this)
                .textSize(20)
                .title("地址选择")
                .backgroundPop(0xa0000000)
                .titleBackgroundColor("#eeeeee")
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .confirTextColor("#000000")
                .cancelTextColor("#000000")
                .province("山东省")
                .city("济宁市")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        cityPicker.show();
        // The listener is attached after show; the selection arrives later in onSelected.
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                // The picker passes the province, city and district at indexes 0 to 2, and each
                // value is also written onto its button.
                province = citySelected[0];
                city = citySelected[1];
                district = citySelected[2];
                String code = citySelected[3];
                btnProvince.setText(province);
                btnCity.setText(city);
                btnCounty.setText(district);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * An inner class, so its callbacks can reach btnGetAuthCode directly; a single instance is
     * created in init and reused on every request.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends the button shows the retry text, returns to white and
            // accepts clicks again.
            btnGetAuthCode.setText("重新获取");
            btnGetAuthCode.setBackgroundColor(Color.WHITE);
            btnGetAuthCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling on every tick keeps the button locked for the whole countdown.
            btnGetAuthCode.setClickable(false);
            // Integer division drops the fraction, so 119400 ms remaining shows as 119秒.
            btnGetAuthCode.setText(millisUntilFinished / 1000 + "秒");
            btnGetAuthCode.setBackgroundColor(Color.GRAY);
        }
    }
}
