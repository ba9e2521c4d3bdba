// Stand-in for nanchen's CompressHelper (com.nanchen.compresshelper), not the real library.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file to fit a maximum width and height and writes it again in the given format
 * and quality, into the destination directory (default: the cache dir).
 */
public class CompressHelper {

    private float maxWidth = 720f;
    private float maxHeight = 960f;
    private int quality = 80;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;

    private CompressHelper(Context context) {
        this.destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "CompressHelper";
    }

    /**
     * The compressed copy of file, or file itself when it cannot be read as an image or written.
     */
    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Unlike the library, this stub reads no EXIF orientation, so a photo stored rotated keeps
        // that rotation in the written copy.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        float ratio = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (ratio < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = compressFormat == Bitmap.CompressFormat.PNG ? ".png"
                : compressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = new File(dir, base + ext);
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(compressFormat, quality, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return file;
        }
        return out;
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            helper.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            helper.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            helper.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            helper.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return helper;
        }
    }
}
