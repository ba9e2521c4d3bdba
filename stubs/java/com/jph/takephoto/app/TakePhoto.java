// Stand-in for TakePhoto (com.jph.takephoto), not the real library.
package com.jph.takephoto.app;

import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/**
 * Takes a photo (camera or gallery), crops it into outPutUri and, if enabled, compresses it; the
 * result goes to the TakeResultListener.
 */
public interface TakePhoto {

    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
