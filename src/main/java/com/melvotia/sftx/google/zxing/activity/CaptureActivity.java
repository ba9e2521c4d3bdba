/*
 * Scans a payment QR code from one still image. onResume loads the frame from the file named by a
 * system property, shows it, and decodes it with a reader limited to QR codes. On success it
 * parses the text as JSON and opens FuKuanActivity with shop_id, id and money extras. Each failing
 * step stops early and writes its reason into the hint text. The reader is configured once in
 * onCreate and reset after every decode attempt, so the hints persist while per-scan state does
 * not.
 */
package com.melvotia.sftx.google.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.home.FuKuanActivity;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: 从相机取一帧, 用 zxing 识别商家收款码(ScanCodeActivity 生成的 JSON: shop_id, id, money), 打开付款页面。
 * 相机是本机的替身设备: 取到的帧是系统属性 standin.photo 指向的图片文件。
 */
public class CaptureActivity extends AppCompatActivity {

    /** 替身相机: 当前帧所在的图片文件 */
    public static final String FRAME_PROPERTY = "standin.photo";

    private ImageView ivPreview;
    private TextView tvScanHint;
    /**
     * Shared across resumes; decodeWithState reuses the hints set in onCreate, so setHints must
     * run before the first decode.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        tvScanHint = (TextView) findViewById(R.id.tv_scan_hint);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricts decoding to QR codes and reads the payload bytes as UTF-8; TRY_HARDER spends
        // more time per frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen grabs and decodes the frame again.
        Bitmap frame = grabFrame();
        if (frame == null) {
            tvScanHint.setText("无法打开相机");
            return;
        }
        ivPreview.setImageBitmap(frame);
        Result result = decode(frame);
        if (result == null) {
            tvScanHint.setText("未识别到二维码");
            return;
        }
        handleDecode(result);
    }

    /** 从替身相机取一帧 */
    private Bitmap grabFrame() {
        // A null or empty property yields null, which onResume reports as the camera being
        // unavailable; decodeFile also returns null for a file it cannot read or decode.
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty())
            return null;
        return BitmapFactory.decodeFile(path);
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Copies the ARGB pixels row by row with stride equal to width so zxing can compute
        // luminance; a 640x480 frame needs an array of 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // NotFoundException means no QR code was found in the frame and is turned into null
            // for onResume.
            return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs in finally, so the next decode starts fresh even after a failed attempt.
            multiFormatReader.reset();
        }
    }

    /** 收款码内容: {"shop_id":..,"id":..,"money":..} */
    private void handleDecode(Result result) {
        String text = result.getText();
        try {
            // The payload must be a JSON object with shop_id, id and money; getString throws
            // JSONException when a key is missing, which sends control to the catch block.
            JSONObject code = new JSONObject(text);
            Intent intent = new Intent(this, FuKuanActivity.class);
            intent.putExtra("shop_id", code.getString("shop_id"));
            intent.putExtra("id", code.getString("id"));
            intent.putExtra("money", code.getString("money"));
            startActivity(intent);
            // Closes the scanner, so going back from the payment page skips it.
            finish();
        } catch (JSONException e) {
            // Shows the raw decoded text in place of the hint.
            tvScanHint.setText(text);
            ToastUtils.showShortSafe("不是有效的收款码");
        }
    }
}
