// Stand-in for hongyangAndroid's flowlayout (com.zhy.view.flowlayout), not the real library.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of the adapter's tags. A tap toggles a tag's selection; with a maximum of one the
 * tap moves the selection, with a higher maximum taps beyond it are ignored (-1: no maximum, the
 * default; the layout attribute max_select sets it). Every change goes to the select listener.
 */
public class TagFlowLayout extends FlowLayout {

    /**
     * This stub sets the maximum only from the max_select attribute, while the library also offers
     * setMaxSelectCount.
     */
    private int maxSelectCount = -1;
    /**
     * This stub keeps the selection only in memory, unlike the library, which saves and restores
     * the selected positions with the view's instance state.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("max_select".equals(attrs.getAttributeName(i))) {
                    maxSelectCount = attrs.getAttributeIntValue(i, -1);
                }
            }
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    /**
     * This stub reports only selection changes, while the library also has a separate listener for
     * tag clicks.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            TagView tagView = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            if (tag.getLayoutParams() != null) {
                tagView.setLayoutParams(generateLayoutParams(tag.getLayoutParams()));
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = (int) (5 * getResources().getDisplayMetrics().density);
                lp.setMargins(margin, margin, margin, margin);
                tagView.setLayoutParams(lp);
            }
            tag.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tagView.addView(tag);
            addView(tagView);
            if (adapter.setSelected(i, adapter.getItem(i))) {
                selected.add(i);
                tagView.setChecked(true);
            }
            final int position = i;
            tag.setClickable(false);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect((TagView) v, position);
                }
            });
        }
    }

    private void doSelect(TagView tagView, int position) {
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            selected.remove(position);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            Integer old = selected.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            selected.clear();
            tagView.setChecked(true);
            selected.add(position);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            return;
        } else {
            tagView.setChecked(true);
            selected.add(position);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<>(selected));
        }
    }
}
