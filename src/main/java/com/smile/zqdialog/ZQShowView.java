// Stand-in for ZQDialog's ZQShowView (com.smile.zqdialog), not the real one.
package com.smile.zqdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one OK button, which calls the ok listener.
 */
public class ZQShowView {

    private final Context context;
    /**
     * Starts empty, so show() without a setText call does not pass null as the message.
     */
    private String text = "";
    /**
     * Optional, and read when OK is clicked, so it may be set or replaced after show().
     */
    private OnOkListener okListener;

    public ZQShowView(Context context) {
        this.context = context;
    }

    public ZQShowView setText(String text) {
        this.text = text;
        return this;
    }

    public ZQShowView setOkListener(OnOkListener okListener) {
        this.okListener = okListener;
        return this;
    }

    /**
     * Each call shows a new dialog that cannot be cancelled, so the OK button is the user's only
     * way out. Calling show twice stacks two dialogs.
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
                .show();
    }
}
