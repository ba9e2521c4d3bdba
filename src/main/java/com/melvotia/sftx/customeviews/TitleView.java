package com.melvotia.sftx.customeviews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvotia.sftx.R;

/**
 * 标题栏: 左边返回(关闭当前Activity), 中间标题, 右边可选按钮.
 */
public class TitleView extends RelativeLayout {

    private TextView tvTitle;
    private Button btnAdd;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));

        Button btnBack = new Button(context);
        btnBack.setId(R.id.cv_title_back);
        btnBack.setText("返回");
        btnBack.setTextColor(0xff333333);
        btnBack.setBackgroundColor(Color.TRANSPARENT);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        LayoutParams lpBack = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpBack.addRule(ALIGN_PARENT_LEFT);
        lpBack.addRule(CENTER_VERTICAL);
        addView(btnBack, lpBack);

        tvTitle = new TextView(context);
        tvTitle.setId(R.id.cv_title_text);
        tvTitle.setTextColor(0xff333333);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lpTitle);

        btnAdd = new Button(context);
        btnAdd.setId(R.id.cv_title_btn);
        btnAdd.setTextColor(0xff333333);
        btnAdd.setBackgroundColor(Color.TRANSPARENT);
        btnAdd.setVisibility(GONE);
        LayoutParams lpAdd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpAdd.addRule(ALIGN_PARENT_RIGHT);
        lpAdd.addRule(CENTER_VERTICAL);
        addView(btnAdd, lpAdd);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * 显示右边按钮, 点击时回调listener
     */
    public void setBtnOnClickListener(String text, final OnBtnClickListener listener) {
        btnAdd.setText(text);
        btnAdd.setVisibility(VISIBLE);
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public Button getBtnAdd() {
        return btnAdd;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface OnBtnClickListener {
        void onClick();
    }
}
