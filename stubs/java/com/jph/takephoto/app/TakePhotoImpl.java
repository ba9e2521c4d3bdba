// Stand-in for TakePhoto (com.jph.takephoto), not the real library.
package com.jph.takephoto.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The stand-in camera and gallery: the "photo" is the image file named by the system property
 * standin.photo (set by a test or the start command). It is cropped as asked into outPutUri,
 * compressed into the cache dir when compression is on, and handed to takeSuccess on the main
 * thread. Without such a file the listener gets takeFail.
 */
public class TakePhotoImpl implements TakePhoto {

    public static final String PHOTO_PROPERTY = "standin.photo";

    private final Activity activity;
    private final TakeResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        // Capture and gallery both read the same file here; no camera or gallery activity is
        // started.
        take(outPutUri, options);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        take(outPutUri, options);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored here, so no progress dialog appears while compressing,
        // unlike the library, which can show one.
        this.compressConfig = config;
    }

    private void take(Uri outPutUri, CropOptions options) {
        String source = System.getProperty(PHOTO_PROPERTY);
        if (source == null || source.isEmpty() || !new File(source).isFile()) {
            fail("no photo: the stand-in camera has no image file (" + PHOTO_PROPERTY + ")");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            fail("not an image: " + source);
            return;
        }
        try {
            File original = new File(outPutUri.getPath());
            writeJpeg(crop(bitmap, options), original, 90);
            String compressPath = null;
            if (compressConfig != null) {
                compressPath = compress(original).getAbsolutePath();
            }
            final TResult result = new TResult(new TImage(original.getAbsolutePath(), compressPath));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.takeSuccess(result);
                }
            });
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }

    private void fail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.takeFail(new TResult(null), msg);
            }
        });
    }

    private static Bitmap crop(Bitmap bitmap, CropOptions options) {
        Bitmap out = bitmap;
        if (options == null) {
            return out;
        }
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            int w = out.getWidth();
            int h = out.getHeight();
            int cw = w;
            int ch = w * options.getAspectY() / options.getAspectX();
            if (ch > h) {
                ch = h;
                cw = h * options.getAspectX() / options.getAspectY();
            }
            // Crops the largest centred area of the asked aspect without any user step, where the
            // library lets the user pick the area; e.g. 400x300 at aspect 1:1 gives cw = ch = 300
            // and keeps 300x300 from x = 50, y = 0.
            out = Bitmap.createBitmap(out, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        }
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            out = Bitmap.createScaledBitmap(out, options.getOutputX(), options.getOutputY(), true);
        }
        return out;
    }

    private File compress(File original) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot read " + original);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int maxPixel = compressConfig.getMaxPixel();
        if (maxPixel > 0 && longest > maxPixel) {
            float f = (float) maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                    Math.max(1, Math.round(bitmap.getHeight() * f)), true);
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File dir = new File(activity.getCacheDir(), "takephoto_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File out = new File(dir, original.getName());
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bytes.writeTo(stream);
        } finally {
            stream.close();
        }
        return out;
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } finally {
            stream.close();
        }
    }
}
