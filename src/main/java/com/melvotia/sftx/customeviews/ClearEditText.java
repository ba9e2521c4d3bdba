/*
 * EditText that shows a clear icon in its right drawable slot only while it has focus and holds
 * text. Lifting a touch over that icon empties the field. The icon is the right drawable set in
 * the layout, or else a platform clear icon, sized to 1.4 times the text size. updateClearIcon
 * alone adds or removes the icon, and both text and focus changes call it, leaving the other three
 * drawables as they are.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 输入框: 有内容且获得焦点时右边显示清除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText {

    /**
     * Kept apart from the compound drawables so the icon can be removed and put back without
     * losing it.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable in left, top, right, bottom order.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // A square icon; a text size of 40px gives 56x56.
        int size = (int) (getTextSize() * 1.4f);
        clearDrawable.setBounds(0, 0, size, size);
        // Sets the starting state, which hides the icon, including a layout-set right drawable,
        // until the field is focused and non-empty.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the right drawable currently shown, so taps clear the field only while the icon is
        // visible.
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone runs from where the right drawable area starts (icon plus drawable
            // padding) to the inner edge of the right padding, at any height.
            int iconLeft = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing fires afterTextChanged, which hides the icon again. Returning true
                // consumes the touch.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            // called by the super constructor before the icon is set up
            return;
        }
        // length counts every character, so text of only spaces still shows the icon.
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }
}
