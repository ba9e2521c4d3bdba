/*
 * Shows and edits the signed-in user's profile: avatar, mobile, region, real name, ID number and,
 * only when utype is "1", the level row. When the screen is created, and every time its window
 * regains focus, it draws the avatar from the stored "head_pic" path and posts to user_details to
 * refill the fields. Tapping the avatar or the change button opens a bottom dialog that starts a
 * gallery pick or camera capture through TakePhotoActivity with a square crop. takeSuccess uploads
 * the cropped file, shows it and stores the returned path. Save checks that name and ID are
 * filled, posts them with headPicUrl, and closes the screen on status 1.
 */
package com.melvotia.sftx.activity.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.CircleImageView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.enumtype.UserVipType;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeInfoActivity extends TakePhotoActivity implements View.OnClickListener {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.rl_dj)
    RelativeLayout rlDj;
    @BindView(R.id.civ_photo)
    CircleImageView civPhoto;
    @BindView(R.id.btn_change_photo)
    Button btnChangePhoto;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_identify)
    EditText etIdentify;
    @BindView(R.id.tv_user_type)
    TextView tvUserType;

    private int REQUEST_CODE = 288;

    /**
     * Server-relative avatar path returned by a successful upload in this screen; it stays empty
     * until then and is sent as user_head_pic on save.
     */
    private String headPicUrl = "";
    /**
     * Last values received from user_details; real_name and idcode also serve as the baseline that
     * tells loadInfo whether the user has edited a field.
     */
    private String mobile = "", level = "", zc_regoin = "", idcode = "", real_name = "";
    /**
     * Built on first use by setDialog and reused on later taps.
     */
    private Dialog mCameraDialog = null;
    /**
     * Target file for the next capture or crop; every dialog button, cancel included, replaces it,
     * and takeSuccess reads its path.
     */
    private Uri photoUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        titleView.setTitleText("个人信息");
        // An empty stored path shows the bundled default head; otherwise the relative path is
        // appended to the server base URL.
        if (TextUtils.isEmpty(SPUtils.share().getString("head_pic"))) {
            civPhoto.setImageResource(R.drawable.bg_head_pic_man);
        } else {
            XUtilsImageUtils.displayHeadPic(civPhoto,
                    "http://www.shop-server.example/" + SPUtils.share().getString("head_pic"));
        }
        if (!SPUtils.share().getString("utype").equals("1")) {
            rlDj.setVisibility(View.GONE);
        }
        loadInfo();
    }

    /**
     * Repeats init's avatar draw and reload each time focus returns, for example after the picker
     * or dialog closes; loadInfo's keep flags stop this from wiping unsaved edits.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (TextUtils.isEmpty(SPUtils.share().getString("head_pic"))) {
                civPhoto.setImageResource(R.drawable.bg_head_pic_man);
            } else {
                XUtilsImageUtils.displayHeadPic(civPhoto,
                        "http://www.shop-server.example/" + SPUtils.share().getString("head_pic"));
            }
            loadInfo();
        }
    }

    @OnClick({R.id.btn_save, R.id.civ_photo, R.id.btn_change_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                updataInfo();
                break;
            case R.id.civ_photo:
            case R.id.btn_change_photo:
                changeHeadPic();
                break;
        }
    }

    /**
     * The window is pinned to the bottom at full screen width, with its height taken from the
     * inflated layout.
     */
    private void setDialog() {
        if (mCameraDialog == null) {
            mCameraDialog = new Dialog(this, R.style.BottomDialog);
            LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.view_dialog_select, null);
            // 初始化视图
            root.findViewById(R.id.btn_photo).setOnClickListener(this);
            root.findViewById(R.id.btn_take_photo).setOnClickListener(this);
            root.findViewById(R.id.btn_cancel).setOnClickListener(this);
            mCameraDialog.setContentView(root);
            Window dialogWindow = mCameraDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = getResources().getDisplayMetrics().widthPixels;
            // Zero specs are MeasureSpec.UNSPECIFIED, so the root reports its natural content
            // height, which then becomes the dialog height.
            root.measure(0, 0);
            lp.height = root.getMeasuredHeight();
            lp.alpha = 9f;
            dialogWindow.setAttributes(lp);
        }

        mCameraDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Each click builds a fresh millisecond-timestamp .jpg path under <package>/temp on
        // external storage and creates the folder if needed; this runs before the switch, so
        // cancel also replaces photoUri.
        File file = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        photoUri = Uri.fromFile(file);

        switch (view.getId()) {
            case R.id.btn_cancel:
                mCameraDialog.dismiss();
                break;
            case R.id.btn_photo:
                pickerPhoto(false);
                mCameraDialog.dismiss();
                break;
            case R.id.btn_take_photo:
                pickerPhoto(true);
                mCameraDialog.dismiss();
                break;
        }
    }

    /**
     * @param isCapture 是否拍照
     */
    private void pickerPhoto(boolean isCapture) {
        // Forces a 1:1 crop scaled to 300x300 output, written to photoUri, for both the camera and
        // the gallery path.
        CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1)
                .setOutputX(300).setOutputY(300).create();
        if (isCapture)
            getTakePhoto().onPickFromCaptureWithCrop(photoUri, cropOptions);
        else
            getTakePhoto().onPickFromGalleryWithCrop(photoUri, cropOptions);
    }

    private void changeHeadPic() {
        setDialog();
    }

    /**
     * The cropped image is read from photoUri rather than from the result, because the crop was
     * written there.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        updataHeadPic(photoUri.getPath());
    }

    /**
     * Sends user_id, utype and the file as the multipart part "attach". On status 1 the returned
     * relative path goes into headPicUrl, is loaded into the avatar with Glide and is saved as
     * "head_pic", so later screens and reloads see it. The method returns false on every path, and
     * the caller ignores it.
     */
    private boolean updataHeadPic(String imgPath) {
        final ProgressDialog dia = new ProgressDialog(this);
        dia.setMessage("头像上传中....");
        dia.show();

        RequestParams requestParams = new RequestParams("http://www.shop-server.example/index.php/Api/User1/upload_head");

        requestParams.setMultipart(true);
        requestParams.addBodyParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addBodyParameter("utype", SPUtils.share().getString("utype"));

        File file = new File(imgPath);

        requestParams.addBodyParameter("attach", file, null);

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        headPicUrl = result.getString("result");
                        Glide.with(MeInfoActivity.this)
                                .load("http://www.shop-server.example/" + headPicUrl)
                                .into(civPhoto);
                        SPUtils.share().put("head_pic", result.getString("result"));
                        ToastUtils.showShortSafe(result.getString("msg"));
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog always closes.
                dia.dismiss();
            }
        });


        return false;
    }

    /**
     * Posts user_id and utype; on status 1 it fills the labels and the two edit fields, and a
     * non-1 status shows the server message.
     */
    private void loadInfo() {
        RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/user_details");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        JSONObject detail = result.getJSONObject("result");
                        // a field the user has edited since the last load keeps the edit
                        boolean keepName = !real_name.equals(etName.getText().toString());
                        // On the first load both baselines and both fields start empty, so both
                        // fields are filled. If the server sent "Wang" and the user has typed
                        // "Wangx", the next load compares "Wang" with "Wangx", keeps the typed
                        // text and moves the baseline to the new server value.
                        boolean keepId = !idcode.equals(etIdentify.getText().toString());
                        // A missing key makes getString throw JSONException, which skips the rest
                        // of these updates and lands in the catch below.
                        mobile = detail.getString("mobile");
                        zc_regoin = detail.getString("zc_regoin");
                        real_name = detail.getString("real_name");
                        idcode = detail.getString("idcode");

                        tvUserName.setText(mobile);
                        tvAddress.setText(zc_regoin);
                        if (!keepId) etIdentify.setText(idcode);
                        if (!keepName) etName.setText(real_name);
                        // Level is optional: a JSON null leaves the previous level and label
                        // untouched.
                        if (!detail.isNull("level")) {
                            level = detail.getString("level");
                            tvUserType.setText(UserVipType.getVipNameById(level));
                        }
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Only the first empty field is reported: name is checked before ID. A network error shows a
     * retry toast; success shows the message for longer and closes the screen.
     */
    private void updataInfo() {
        if (TextUtils.isEmpty(etName.getText())) {
            ToastUtils.showShortSafe("请输入姓名");
        } else if (TextUtils.isEmpty(etIdentify.getText())) {
            ToastUtils.showShortSafe("请输入身份证");
        } else {
            RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/user_details_upd");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("utype", SPUtils.share().getString("utype"));
            // Empty unless an avatar upload succeeded during this visit.
            requestParams.addParameter("user_head_pic", headPicUrl);
            requestParams.addParameter("real_name", etName.getText().toString());
            requestParams.addParameter("idcode", etIdentify.getText().toString());

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("status") == 1) {
                            ToastUtils.showLongSafe(result.getString("msg"));
                            finish();
                        } else {
                            ToastUtils.showShortSafe(result.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShortSafe("网络请求失败，请稍后重试");

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }
}
