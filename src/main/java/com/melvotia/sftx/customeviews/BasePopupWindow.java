/*
 * Wraps a PopupWindow that sizes to its content, takes focus so it can receive input and close on
 * the back key, and closes on an outside touch. showAtLocation shows it and dims the host
 * Activity's window to half alpha. The dismiss listener restores full alpha however the popup
 * closes: dismiss, back key or outside touch. Dimming happens only when the context is an
 * Activity.
 */
package com.melvotia.sftx.customeviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口: 可获得焦点(可输入), 点外面或返回键关闭; 显示时把所在Activity调暗, 关闭后恢复
 */
public class BasePopupWindow {

    /**
     * Used only to reach the host Activity's window for dimming.
     */
    private final Context context;
    private final PopupWindow window;

    public BasePopupWindow(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions. Being transparent, it adds no visible frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Restoring alpha here, rather than in dismiss, also covers the back key and outside-touch
        // routes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void setContentView(View view) {
        window.setContentView(view);
    }

    public void setWidth(int width) {
        window.setWidth(width);
    }

    public void setHeight(int height) {
        window.setHeight(height);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
        // Dims only after showAtLocation returns, so a failed show leaves the Activity at full
        // brightness.
        setBackgroundAlpha(0.5f);
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * Alpha applies to the whole Activity window's attributes, behind the popup. For a
     * non-Activity context nothing changes.
     */
    private void setBackgroundAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
