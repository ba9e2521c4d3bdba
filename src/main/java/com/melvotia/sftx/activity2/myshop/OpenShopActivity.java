/*
 * Lets a user create or edit their shop through a form of text fields, an industry choice, a
 * map-picked address and six image slots. On creation it prepares six empty image entries and
 * fetches the saved shop by user id, which fills the fields, the industry list and the slot
 * images. Each slot image is taken by camera or gallery through TakePhoto, then compressed and
 * uploaded at once, either as a new image or as a replacement for the slot's existing id.
 * Submitting validates every field and posts the text data, closing the screen on success.
 */
package com.melvotia.sftx.activity2.myshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Industry;
import com.melvotia.sftx.entity.OpenShopImageData;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 开店
 */

public class OpenShopActivity extends TakePhotoActivity implements View.OnClickListener {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_shop_name)
    EditText etShopName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_shop_ow)
    EditText etShopOw;
    @BindView(R.id.et_shop_address)
    Button etShopAddress;
    @BindView(R.id.btn_sel_hangye)
    Button btnSelHangye;
    @BindView(R.id.et_qq)
    EditText etQq;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.imageButton1)
    ImageButton imageButton1;
    @BindView(R.id.imageButton2)
    ImageButton imageButton2;
    @BindView(R.id.imageButton3)
    ImageButton imageButton3;
    @BindView(R.id.imageButton4)
    ImageButton imageButton4;
    @BindView(R.id.imageButton5)
    ImageButton imageButton5;
    @BindView(R.id.imageButton6)
    ImageButton imageButton6;

    /**
     * Request code that pairs the map address screen started in toSearchAddressActivity with its
     * answer in onActivityResult.
     */
    private static final int REQ_CODE = 291;
    /**
     * Number of image slots; imgData is filled to this size so imageButton1 to imageButton6 each
     * have an entry at index 0 to 5.
     */
    private static final int MAX_NUM_IMGS = 6;

    /**
     * Kept in the same order as industryName, so a picker index i names industries.get(i), which
     * is how a picked row is turned into an id.
     */
    private ArrayList<Industry> industries = null;
    private ArrayList<String> industryName = null;
    /**
     * Id sent as the industry parameter on submit; set by the picker, or while fetching when a
     * listed name equals the saved industry text. It stays null if neither happens.
     */
    private String industyID = null;
    /**
     * One entry per slot in slot order; an entry with an empty id has not been uploaded yet, and
     * one with an empty image url shows the upload placeholder.
     */
    private ArrayList<OpenShopImageData> imgData = null;
    /**
     * 1-based number of the slot being filled; set by selImage before the source dialog opens and
     * read when an upload answers, so the entry index is selImgPosition - 1.
     */
    private int selImgPosition = 1;

    /**
     * Coordinates as "longitude,latitude", from the map answer or the fetched shop; submit is
     * refused while this is empty.
     */
    private String jwd = null;
    /**
     * Last location returned by the map screen; used here only to build jwd.
     */
    private LatLng selLatLng = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);
        // Views must be bound before initData, because the fetch callback writes into them.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        titleView.setTitleText("开店");
        imgData = new ArrayList<>();

        industries = new ArrayList<>();
        industryName = new ArrayList<>();

        // Pre-filling six default entries lets later code get and replace by index, and lets
        // showImg read all six slots even when the server returns fewer images.
        for (int i = 0; i < MAX_NUM_IMGS; i++) {
            imgData.add(new OpenShopImageData());
        }

        // Called after the lists exist, since its callback appends to industries and industryName
        // and replaces entries in imgData.
        showShopInfo();

    }

    @OnClick({R.id.btn_submit, R.id.et_shop_address, R.id.btn_sel_hangye,
            R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
            R.id.imageButton4, R.id.imageButton5, R.id.imageButton6
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                //开店
                openShop();
                break;
            case R.id.et_shop_address:
                //选择店铺地址
                toSearchAddressActivity();
                break;
            case R.id.btn_sel_hangye:
                //选择行业
                selHangye();
                break;
            // Image buttons pass their 1-based slot number, so imageButton3 leads to selImage(3)
            // and later to imgData index 2.
            case R.id.imageButton1:
                selImage(1);
                break;
            case R.id.imageButton2:
                selImage(2);
                break;
            case R.id.imageButton3:
                selImage(3);
                break;
            case R.id.imageButton4:
                selImage(4);
                break;
            case R.id.imageButton5:
                selImage(5);
                break;
            case R.id.imageButton6:
                selImage(6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map screen's answer is handled here; super runs first so TakePhotoActivity can
        // handle its own camera and gallery results. A null Intent leaves the address and jwd
        // unchanged.
        if (requestCode == REQ_CODE && data != null) {
            String selAddress = data.getStringExtra("address");
            selLatLng = data.getParcelableExtra("latLng");
            etShopAddress.setText(selAddress);
            // Longitude comes first: latitude 23.1 and longitude 113.2 become "113.2,23.1".
            jwd = selLatLng.longitude + "," + selLatLng.latitude;
        }
    }

    /**
     * 拍照成功回调
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Takes the path of the file TakePhoto already compressed; updateImg then uploads it for
        // the slot held in selImgPosition.
        updateImg(result.getImage().getCompressPath());
    }

    private void toSearchAddressActivity() {
        Intent intent = new Intent(this, ChooseAddressByMapActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }


    /**
     * 选择行业
     */
    private void selHangye() {
        // With no fetched industries there is nothing to pick, so a toast is shown instead of an
        // empty picker; this holds until showShopInfo succeeds.
        if (industryName.size() <= 0) {
            ToastUtils.showShortSafe("行业类别为空");
            return;
        }
        // The picker lists industryName in the same order as industries, so the index given to
        // onItemPicked maps straight to an Industry.
        SinglePicker<String> picker = new SinglePicker<>(this, industryName);
        picker.setCanLoop(true);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineHeight(1);
        picker.setTitleText("请选择");
        picker.setTitleTextColor(0xff999999);
        picker.setTitleTextSize(14);
        picker.setCancelTextColor(getResources().getColor(R.color.ThemeColorRed));
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(getResources().getColor(R.color.ThemeColorRed));
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xffee0000);
        picker.setUnSelectedTextColor(0xff999999);
        LineConfig config = new LineConfig();
        config.setColor(0xffee0000);//线颜色
        config.setAlpha(140);//线透明度
        config.setRatio((float) (1.0 / 8.0));//线比率
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xffe1e1e1);
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // Both the button text and industyID are set: submit checks the text but sends the
                // id.
                btnSelHangye.setText(item);
                industyID = industries.get(index).getId();
            }
        });
        picker.show();
    }

    /**
     * 展示店铺信息
     */
    private void showShopInfo() {
        // The loading dialog covers the fetch and is dismissed in onFinished when the request
        // ends.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "");
        loadingDialog.show();
        RequestParams params = new RequestParams("https://www.shop-server.example/index.php/Api/User1/up_up_shops");
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Fields are filled only when status is 1, and the server's msg is toasted
                    // either way; a missing key throws JSONException, which is printed and stops
                    // the filling at that point.
                    if (result.getInt("status") == 1) {
                        JSONObject data = result.getJSONObject("result");
                        String shop_name = data.getString("shop_name");//店铺名称
                        String people = data.getString("people");//店铺所有人
                        String phone = data.getString("phone");
                        String address = data.getString("address");
                        String business = data.getString("business");
                        String ind = data.getString("industry");
                        String qq = data.getString("qq");
                        // This local jwd hides the field of the same name, so it is copied across
                        // below through OpenShopActivity.this.
                        String jwd = data.getString("j_w_du");
                        etShopName.setText(shop_name);
                        etShopOw.setText(people);
                        etPhone.setText(phone);
                        etShopAddress.setText(address);
                        etDesc.setText(business);
                        btnSelHangye.setText(ind);
                        etQq.setText(qq);
                        OpenShopActivity.this.jwd = jwd;

                        // The industry list is read from the top level of the response, not from
                        // result; an entry whose name equals the saved industry text sets
                        // industyID, so an existing shop can be resubmitted without picking again.
                        JSONArray industryData = result.getJSONArray("industry");
                        for (int i = 0; i < industryData.length(); i++) {
                            Industry industry = new Industry(industryData.getJSONObject(i));
                            industries.add(industry);
                            industryName.add(industry.getName());
                            if (industry.getName().equals(ind)) industyID = industry.getId();
                        }

                        // Server images replace the default entries slot by slot from index 0: two
                        // images fill slots 1 and 2, and slots 3 to 6 stay as placeholders with
                        // empty ids.
                        JSONArray images = result.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            OpenShopImageData openShopImageData = new OpenShopImageData(images.getJSONObject(i));
                            imgData.remove(i);
                            imgData.add(i, openShopImageData);
                        }
                        // Redraws all six buttons from imgData once the replacements are done.
                        showImg();
                    }
                    ToastUtils.showShortSafe(result.getString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation give no message; the only cleanup is the dialog dismissal in
            // onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
    /**
     * 提交开店信息
     */
    private void openShop() {
        // Checks run in this order and stop at the first empty value with one toast. The address
        // is checked by its button text, and jwd must be set as well even when that text is
        // filled.
        if (TextUtils.isEmpty(etShopName.getText())) {
            ToastUtils.showShortSafe("店铺名不能为空！");
        } else if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showShortSafe("联系电话不能为空！");
        } else if (TextUtils.isEmpty(etShopOw.getText())) {
            ToastUtils.showShortSafe("店铺所有人不能为空！");
        } else if (TextUtils.isEmpty(etShopAddress.getText())) {
            ToastUtils.showShortSafe("店铺地址不能为空！");
        } else if (TextUtils.isEmpty(btnSelHangye.getText())) {
            ToastUtils.showShortSafe("请选择行业类别！");
        } else if (TextUtils.isEmpty(etQq.getText())) {
            ToastUtils.showShortSafe("请输入QQ！");
        } else if (TextUtils.isEmpty(etDesc.getText())) {
            ToastUtils.showShortSafe("店铺描述不能为空！");
        } else if (TextUtils.isEmpty(jwd)) {
            ToastUtils.showShortSafe("经纬度不能为空！");
        } else {
            // Only the text fields, industyID and jwd are posted; images are not sent here because
            // each one is uploaded on its own when picked, in updateImg or changeimg.
            RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/up_shops");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("shop_name", etShopName.getText().toString());
            requestParams.addParameter("phone", etPhone.getText().toString());
            requestParams.addParameter("people", etShopOw.getText().toString());
            requestParams.addParameter("address", etShopAddress.getText().toString());
            requestParams.addParameter("business", etDesc.getText().toString());
            requestParams.addParameter("industry", industyID);
            requestParams.addParameter("qq", etQq.getText().toString());
            requestParams.addParameter("jwd", jwd);
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("status") == 1) {
                            // The screen closes only on status 1, and the msg toast is shown in
                            // both cases.
                            OpenShopActivity.this.finish();
                        }
                        ToastUtils.showLongSafe(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // This request has no progress dialog, and failures or cancellation give no
                // message.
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
    }

    /**
     * 更改图片
     */
    private void changeimg(String id, String path) {
        // Replaces the image of a slot that already has a server id: the photo is compressed again
        // and posted with that id, and on success only the slot's image url changes.
        final ProgressDialog dia = new ProgressDialog(this);
        dia.setMessage("上传中....");
        dia.show();

        // Compressed to at most 720 by 960 pixels as JPEG at quality 80 into the public Pictures
        // directory, on top of the compression TakePhoto already applied.
        File newFile = new CompressHelper.Builder(this)
                .setMaxWidth(720)  // 最大宽度720
                .setMaxHeight(960) // 最大高度960
                .setQuality(80)    // 压缩质量80
                .setCompressFormat(Bitmap.CompressFormat.JPEG) // 压缩为jpg格式
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build()
                .compressToFile(new File(path));
        RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/upload_shops_update");
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addBodyParameter("id", id);
        // The file goes as the images part of the multipart body; user_id and id name the shop
        // owner and the image being replaced.
        requestParams.addBodyParameter("images", newFile, null);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        String imgUrl = result.getString("result");
                        // selImgPosition is read when the response arrives, so the url goes to the
                        // slot that is selected at that moment.
                        imgData.get(selImgPosition - 1).setImage_url(imgUrl);
                        showImg();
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dia.dismiss();
            }
        });
    }

    private void updateImg(String imgPath) {
        // A slot with a non-empty id already exists on the server and goes through changeimg; an
        // empty id means a new upload, whose answer supplies both the id and the image url.
        if (!imgData.get(selImgPosition - 1).getId().equals("")) {
            changeimg(imgData.get(selImgPosition - 1).getId(), imgPath);
        } else {
            final ProgressDialog dia = new ProgressDialog(this);
            dia.setMessage("上传中....");
            dia.show();

            File newFile = new CompressHelper.Builder(this)
                    .setMaxWidth(720)  // 最大宽度720
                    .setMaxHeight(960) // 最大高度960
                    .setQuality(80)    // 压缩质量80
                    .setCompressFormat(Bitmap.CompressFormat.JPEG) // 压缩为jpg格式
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .build()
                    .compressToFile(new File(imgPath));

            // A new upload carries no id; the server returns one in its answer.
            RequestParams requestParams = new RequestParams("https://www.shop-server.example/index.php/Api/User1/upload_shops");
            requestParams.setMultipart(true);
            requestParams.addBodyParameter("user_id", SPUtils.share().getString("user_id"));

            requestParams.addBodyParameter("images", newFile, null);
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("status") == 1) {
                            String id = result.getString("id");
                            String imgUrl = result.getString("result");
                            // Once the returned id is stored, the next pick for this slot takes
                            // the replace path in changeimg.
                            imgData.get(selImgPosition - 1).setId(id);
                            imgData.get(selImgPosition - 1).setImage_url(imgUrl);
                            showImg();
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The dialog is closed in onFinished when the request ends.
                    dia.dismiss();
                }
            });
        }
    }

    private void showImg() {
        // Each button is drawn from the entry at the same index, so entry 2 feeds imageButton3. An
        // empty image url shows the upload placeholder; otherwise the relative url is appended to
        // the server base address and loaded with Glide.
        if (imgData.get(0).getImage_url().length() <= 0) {
            imageButton1.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(0).getImage_url()).into(imageButton1);
        }
        if (imgData.get(1).getImage_url().length() <= 0) {
            imageButton2.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(1).getImage_url()).into(imageButton2);
        }
        if (imgData.get(2).getImage_url().length() <= 0) {
            imageButton3.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(2).getImage_url()).into(imageButton3);
        }
        if (imgData.get(3).getImage_url().length() <= 0) {
            imageButton4.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(3).getImage_url()).into(imageButton4);
        }
        if (imgData.get(4).getImage_url().length() <= 0) {
            imageButton5.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(4).getImage_url()).into(imageButton5);
        }
        if (imgData.get(5).getImage_url().length() <= 0) {
            imageButton6.setImageResource(R.drawable.ic_upload_img_2);
        } else {
            Glide.with(this).load("http://www.shop-server.example/" + imgData.get(5).getImage_url()).into(imageButton6);
        }
    }

    private void selImage(int req) {
        // The slot is recorded before the source dialog opens so the later upload callbacks know
        // which entry to update.
        selImgPosition = req;
        setDialog();
    }


    /**
     * Created on first use and reused for every later pick.
     */
    private Dialog mCameraDialog = null;
    /**
     * Target file uri for the capture or gallery crop; rebuilt with a new file name on each dialog
     * click.
     */
    private Uri photoUri = null;

    /**
     * 弹出选择图片来源的dialog
     */
    private void setDialog() {
        // The dialog is built only once, so its three buttons are wired once, each to this
        // activity's onClick.
        if (mCameraDialog == null) {
            mCameraDialog = new Dialog(this, R.style.BottomDialog);
            LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_dialog_select, null);
            //初始化视图
            root.findViewById(R.id.btn_photo).setOnClickListener(this);
            root.findViewById(R.id.btn_take_photo).setOnClickListener(this);
            root.findViewById(R.id.btn_cancel).setOnClickListener(this);

            mCameraDialog.setContentView(root);
            Window dialogWindow = mCameraDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            // The bottom sheet spans the full screen width, and its height is the content's
            // measured height; measure(0, 0) passes unspecified specs so the content reports its
            // natural size.
            lp.width = getResources().getDisplayMetrics().widthPixels;
            root.measure(0, 0);
            lp.height = root.getMeasuredHeight();
            lp.alpha = 9f;
            dialogWindow.setAttributes(lp);
        }
        mCameraDialog.show();
    }

    @Override
    public void onClick(View view) {
        // A new file named by the current time is prepared under the app's folder in external
        // storage on every click, cancel included, and its parent directory is created if missing
        // so the crop output has somewhere to go.
        File file = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        photoUri = Uri.fromFile(file);
        // Each pick button starts TakePhoto first and then closes the dialog; cancel only closes
        // it.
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
     * @param isCapture true=相机拍照选取 false=相册选取
     */
    private void pickerPhoto(boolean isCapture) {
        CropOptions cropOptions = new CropOptions.Builder().create();
        // TakePhoto is asked to compress the result to at most 60 * 1024 = 61440 bytes with a
        // pixel limit of 1024 before takeSuccess receives the path.
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(60 * 1024)
                .setMaxPixel(1024)
                .create();
        getTakePhoto().onEnableCompress(compressConfig, true);
        // Both branches crop into photoUri, which onClick set just before this call.
        if (isCapture) {
            getTakePhoto().onPickFromCaptureWithCrop(photoUri, cropOptions);
        } else {
            getTakePhoto().onPickFromGalleryWithCrop(photoUri, cropOptions);
        }
    }
}
