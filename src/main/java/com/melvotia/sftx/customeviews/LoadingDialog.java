/*
 * Dialog built in code: a centred, rounded, semi-transparent dark box holding an indeterminate
 * spinner and, when the message is non-empty, a white 14sp caption below it. It uses dialog_theme
 * and ignores outside touches. Cancellation by the back key is left at the Dialog default.
 */
package com.melvotia.sftx.customeviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvotia.sftx.R;

/**
 * 加载中对话框: 转圈的进度条和一行提示文字(可为空)
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // With no message given, the default caption "加载中..." is shown.
        this(context, "加载中...");
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialog_theme);
        int padding = dp(context, 20);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xcc makes the black box about 80% opaque.
        bg.setColor(0xcc000000);
        bg.setCornerRadius(dp(context, 8));
        content.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);

        // A null or empty message leaves only the spinner, with no empty text row.
        if (!TextUtils.isEmpty(message)) {
            TextView tvMessage = new TextView(context);
            tvMessage.setText(message);
            tvMessage.setTextColor(Color.WHITE);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Top padding spaces the caption 10dp below the spinner.
            tvMessage.setPadding(0, dp(context, 10), 0, 0);
            content.addView(tvMessage);
        }

        setContentView(content);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Converts dp to pixels, truncating; 20dp at density 1.5 gives 30px.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
