// Stand-in for ZQDialog's ZQAlertView (com.smile.zqdialog), not the real one.
package com.smile.zqdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with OK and cancel buttons; OK calls the ok listener, cancel the cancel listener.
 */
public class ZQAlertView {

    private final Context context;
    /**
     * Starts empty, so show() without a setText call displays an empty message instead of passing
     * null.
     */
    private String text = "";
    /**
     * Both listeners are optional. Each button checks its listener field at click time, so a
     * listener set after show() but before the click still runs.
     */
    private OnOkListener okListener;
    private OnCancelBtnListener cancelListener;

    public ZQAlertView(Context context) {
        this.context = context;
    }

    /**
     * Each setter returns this, so calls chain: new
     * ZQAlertView(ctx).setText(...).setOkListener(...).show().
     */
    public ZQAlertView setText(String text) {
        this.text = text;
        return this;
    }

    public ZQAlertView setOkListener(OnOkListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public ZQAlertView setCancelListener(OnCancelBtnListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Each call builds and shows a new AlertDialog that cannot be cancelled, so back presses and
     * outside taps leave it open. The user leaves it only through the two buttons, and each calls
     * its listener if one is set.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.onOk();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();
    }
}
