/*
 * Builds a QR code from a JSON payload and shows it. The payload holds the stored user id plus an
 * id and a money value. The user can save the code to the gallery or choose new values for it.
 * init encodes the code with id and money set to "0". The WYMDActivity screen returns id and money
 * through onActivityResult, which rebuilds the code the same way and replaces codeBitmap. Saving
 * draws codeBitmap onto white, inserts it through MediaStore, stores its file path in url, then
 * connects msc, whose callback scans that path and disconnects.
 */
package com.melvotia.sftx.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.near.WYMDActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.google.zxing.encoding.EncodingHandler;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.iv_link_code)
    ImageView ivLinkCode;
    @BindView(R.id.btn_set_money)
    Button btnSetMoney;
    @BindView(R.id.btn_save_img)
    Button btnSaveImg;

    private Button btnCancel, btnOk;
    private EditText etMoney;
    /**
     * Created lazily by popSetMoneyView and reused on every later call, so the pop-up layout is
     * inflated once per activity.
     */
    private BasePopupWindow setMoneyPopWindow = null;
    private View setMoneyView = null;
    /**
     * Holds the last code built by init or onActivityResult. The save button acts only while it is
     * non-null. If encoding throws, it keeps its previous value, which is null on the first run.
     */
    private Bitmap codeBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        titleView.setTitleText("收款");
        // The payload keys are shop_id, id and money. Here id and money start as "0", and
        // onActivityResult later fills them with the values returned from WYMDActivity.
        JSONObject textJB = new JSONObject();
        try {
            textJB.put("shop_id", SPUtils.share().getString("user_id"));
            textJB.put("id", "0");
            textJB.put("money", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // If createQRCode throws WriterException, the exception is only logged and the image
            // view keeps whatever it showed before.
            codeBitmap = EncodingHandler.createQRCode(textJB.toString(), 500);
            if (codeBitmap != null) {
                ivLinkCode.setImageBitmap(codeBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_save_img, R.id.btn_set_money})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save_img:
                if (codeBitmap != null) {
                    // The code is first drawn over a white background, so the saved image is
                    // opaque wherever the code bitmap is transparent. insertImage returns the new
                    // content URI as a string, or null when the insert fails.
                    String tempurl = MediaStore.Images.Media.insertImage(getContentResolver(), drawBg4Bitmap(Color.WHITE, codeBitmap), "", "");
                    if (tempurl == null) {
                        ToastUtils.showLongSafe("保存到相册失败！");
                        break;
                    }
                    // url must be set before msc.connect(), because onMediaScannerConnected reads
                    // it to choose the file to scan.
                    url = Utils.getFilePathByContentResolver(this, Uri.parse(tempurl));
                    // The scan runs asynchronously through the connection callbacks, so the
                    // success toast reflects only the MediaStore insert, not the finished scan.
                    msc.connect();
                    ToastUtils.showLongSafe("保存到相册成功！");
                }
                break;
            case R.id.btn_set_money:
                Intent intent = new Intent(ScanCodeActivity.this, WYMDActivity.class);
                // The same request code, 291, is what onActivityResult checks to recognise this
                // result.
                startActivityForResult(intent, 291);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return that carries a non-null Intent rebuilds the
        // code. A missing extra reads as null.
        if (requestCode == 291) {
            if (data != null) {
                String id = data.getStringExtra("id");
                String money = data.getStringExtra("money");
                JSONObject textJB = new JSONObject();
                try {
                    textJB.put("shop_id", SPUtils.share().getString("user_id"));
                    textJB.put("id", id);
                    textJB.put("money", money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    codeBitmap = EncodingHandler.createQRCode(textJB.toString(), 500);
                    if (codeBitmap != null) {
                        ivLinkCode.setImageBitmap(codeBitmap);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 绘制带背景色的图片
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

    /**
     * Builds the pop-up only on its first call. That call inflates the layout, sizes it full width
     * and content height, and wires its cancel and ok buttons to this activity's onClick. Later
     * calls only show it again, centred, using btn_set_money as the anchor for the window token.
     */
    private void popSetMoneyView() {
        if (setMoneyPopWindow == null) {
            setMoneyPopWindow = new BasePopupWindow(this);
        }
        if (setMoneyView == null) {
            setMoneyView = LayoutInflater.from(this).inflate(R.layout.view_saoma_set_money, null);
            setMoneyPopWindow.setContentView(setMoneyView);
            setMoneyPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setMoneyPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            btnCancel = (Button) setMoneyView.findViewById(R.id.btn_cancel);
            btnOk = (Button) setMoneyView.findViewById(R.id.btn_ok);
            etMoney = (EditText) setMoneyView.findViewById(R.id.et_money);

            btnCancel.setOnClickListener(this);
            btnOk.setOnClickListener(this);
        }
        setMoneyPopWindow.showAtLocation(findViewById(R.id.btn_set_money), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                setMoneyPopWindow.dismiss();
                break;
            case R.id.btn_ok:
                try {
                    String str = etMoney.getText().toString().trim();
                    // Empty or whitespace-only input shows a toast and leaves the pop-up open.
                    if (str == null || "".equals(str.trim())) {
                        Toast.makeText(this, "文本信息不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Encodes the typed text itself rather than the JSON payload. The result goes
                    // only to the image view, not to codeBitmap, so the save button still writes
                    // the previous code. If encoding throws, the pop-up stays open.
                    Bitmap mBitmap = EncodingHandler.createQRCode(str, 500);
                    if (mBitmap != null) {
                        ivLinkCode.setImageBitmap(mBitmap);
                        setMoneyPopWindow.dismiss();
                    }

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                break;
        }

    }


    /**
     * File path of the most recently saved image, set by the save branch before connecting and
     * read by the scanner callback.
     */
    private String url = "";
    /**
     * Built during field initialisation with this activity as context. connect() leads to
     * onMediaScannerConnected, which scans url as image/png. onScanCompleted then disconnects, so
     * a later save can connect again.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            msc.scanFile(url, "image/png");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    });

}
