/*
 * Shows the user's referral QR code alongside avatar, nickname, phone and VIP label, all read from
 * SPUtils. initData posts to x_tui and renders the returned URL as a QR bitmap, which is kept in
 * codeBitmap. The title "分享" button shares that bitmap on a white background through Umeng to
 * WeChat and Moments. The save button writes the same composite into MediaStore and then runs the
 * media scanner on the resolved file path. Share and save do nothing until the QR bitmap exists.
 */
package com.melvotia.sftx.activity.me;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.enumtype.UserVipType;
import com.melvotia.sftx.google.zxing.encoding.EncodingHandler;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Utils;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyLinkCodeActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.ic_photo)
    ImageView icPhoto;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_vip_type)
    TextView tvVipType;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.iv_link_code)
    ImageView ivLinkCode;
    @BindView(R.id.btn_save_img)
    Button btnSaveImg;

    /**
     * Null until x_tui succeeds and encoding works; shareImage and onViewClicked both check it
     * before use.
     */
    private Bitmap codeBitmap = null;
    /**
     * Filesystem path of the saved image; it must be set before msc.connect, because
     * onMediaScannerConnected scans whatever it holds.
     */
    private String imageUrl = "";

    /**
     * Connect leads to a scan of imageUrl as image/png, and the finished scan disconnects, so each
     * save goes through one connect, scan and disconnect cycle.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            msc.scanFile(imageUrl, "image/png");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    });

    /**
     * Reports the share outcome to the user as a long toast; the error case appends the
     * throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyLinkCodeActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyLinkCodeActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyLinkCodeActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_link_code);
        ButterKnife.bind(this);

        titleView.setTitleText("我的二维码");

        // init fills fields synchronously from stored values, initData starts the asynchronous QR
        // request, and setListener wires the share button.
        init();
        initData();
        setListener();
    }

    private void setListener() {
        titleView.setBtnOnClickListener("分享", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                shareImage();
            }
        });
    }

    private void shareImage() {
        // QR code not loaded yet
        if (codeBitmap == null) {
            return;
        }
        // The QR bitmap is composited onto white before sharing so any transparent pixels become
        // white.
        UMImage umImage = new UMImage(this, drawBg4Bitmap(Color.WHITE, codeBitmap));

        new ShareAction(this)
                .withMedia(umImage)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).open();
    }

    private void init() {
        if (TextUtils.isEmpty(SPUtils.share().getString("head_pic"))) {
            icPhoto.setImageResource(R.drawable.bg_head_pic_man);
        } else {
            XUtilsImageUtils.displayHeadPic(icPhoto,
                    "http://www.shop-server.example/" + SPUtils.share().getString("head_pic"));
        }
        tvUserName.setText(SPUtils.share().getString("nickname"));
        tvPhone.setText("" + SPUtils.share().getString("phone"));
        // Members with utype "1" get the level name and logo background; others get INVISIBLE,
        // which hides the label but keeps its space in the layout.
        if (SPUtils.share().getString("utype").equals("1")) {
            tvVipType.setText("" + UserVipType.getVipNameById(SPUtils.share().getString("level")));
            tvVipType.setBackgroundResource(UserVipType.getVipLogoById(SPUtils.share().getString("level")));
        } else {
            tvVipType.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        RequestParams requestParams = new RequestParams("http://www.shop-server.example/index.php/Api/User1/x_tui");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype", SPUtils.share().getString("utype"));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        String url = result.getString("result");
                        // Encodes the returned URL with size argument 500. A non-1 status or an
                        // encoding failure leaves codeBitmap null and shows nothing.
                        codeBitmap = EncodingHandler.createQRCode(url, 500);
                        if (codeBitmap != null) {
                            ivLinkCode.setImageBitmap(codeBitmap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WriterException e) {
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
     * insertImage returns a content Uri string, or null on failure. The success toast appears
     * right after connect, before the scan has finished.
     */
    @OnClick(R.id.btn_save_img)
    public void onViewClicked() {
        if (codeBitmap != null) {
            String tempurl = MediaStore.Images.Media.insertImage(
                    this.getContentResolver(), drawBg4Bitmap(Color.WHITE, codeBitmap), "", "");
            if (tempurl == null) {
                ToastUtils.showLongSafe("保存到相册失败！");
                return;
            }
            imageUrl = Utils.getFilePathByContentResolver(this, Uri.parse(tempurl));
            msc.connect();
            ToastUtils.showLongSafe("保存到相册成功！");
        }
    }

    /**
     * The new bitmap has the source's size and config; it is filled with the colour, and the
     * source is drawn on top, so transparent areas take the colour.
     */
    public Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Paint paint = new Paint();
        paint.setColor(color);

        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), orginBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(), paint);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }
}
