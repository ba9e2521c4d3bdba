/*
 * A PopupWindow preset to wrap its content, take focus, and close on an outside touch or the back
 * key. Unlike BasePopupWindow, it leaves the window behind it at full brightness, and callers use
 * the inherited show methods directly.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉弹出菜单: 大小随内容, 点外面或返回键关闭, 不调暗背景
 */
public class BasePopupWindow2 extends PopupWindow {

    public BasePopupWindow2(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background lets outside touches and back dismiss it without drawing a
        // default frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
