/*
 * Button that keeps its text on one line and cuts overflow with an ellipsis at the end. The
 * two-argument constructor passes the platform button style, so XML attributes apply as they do
 * for a normal Button.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 定位/选城市用的按钮: 单行显示文字, 过长时末尾省略
 */
public class DHButton extends Button {

    public DHButton(Context context) {
        this(context, null);
    }

    public DHButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public DHButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
