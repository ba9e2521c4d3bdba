// Stand-in for TakePhoto (com.jph.takephoto), not the real library.
package com.jph.takephoto.app;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.jph.takephoto.model.TResult;

/**
 * An activity that takes photos through getTakePhoto() and gets the outcome in takeSuccess,
 * takeFail or takeCancel, which subclasses override.
 */
public class TakePhotoActivity extends AppCompatActivity implements TakePhoto.TakeResultListener {

    private static final String TAG = TakePhotoActivity.class.getName();
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i(TAG, "takeSuccess：" + result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i(TAG, "takeCancel");
    }
}
