// Stand-in for the addapp pickers library (cn.addapp.pickers), not the real one.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnSingleWheelListener;

/**
 * Picks one of a list of items. show() opens a dialog listing them (instead of a wheel); a tap
 * selects an item (onWheeled), the submit button reports the selected one (onItemPicked), cancel
 * closes without a pick.
 */
public class SinglePicker<T> {

    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> onItemPickListener;
    private OnSingleWheelListener onSingleWheelListener;

    private boolean lineVisible = true;
    private int itemWidth;
    private int textSize = 16;
    private int selectedTextColor = 0xFF0288CE;
    private int unSelectedTextColor = 0xFFBBBBBB;
    private int backgroundColor = Color.WHITE;
    private int topBackgroundColor = Color.WHITE;
    private int topHeight = 40;
    private CharSequence titleText = "";
    private int titleTextColor = Color.BLACK;
    private int titleTextSize;
    private int cancelTextColor = Color.BLACK;
    private int cancelTextSize;
    private int submitTextColor = Color.BLACK;
    private int submitTextSize;
    private LineConfig lineConfig;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<T>();
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.onItemPickListener = listener;
    }

    public void setOnSingleWheelListener(OnSingleWheelListener listener) {
        this.onSingleWheelListener = listener;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            this.selectedIndex = index;
        }
    }

    /** Wheel looks (loop, shadow, weights, top line): a list dialog has none of them. */
    public void setCanLoop(boolean canLoop) {
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setShadowVisible(boolean shadowVisible) {
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setWeightWidth(float weightWidth) {
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        this.unSelectedTextColor = color;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTopBackgroundColor(int color) {
        this.topBackgroundColor = color;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setTopLineHeight(int topLineHeight) {
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setCancelTextSize(int size) {
        this.cancelTextSize = size;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setSubmitTextSize(int size) {
        this.submitTextSize = size;
    }

    public void setLineConfig(LineConfig config) {
        this.lineConfig = config;
    }

    public void show() {
        final ListView listView = new ListView(activity);
        listView.setBackgroundColor(backgroundColor);
        if (lineVisible && lineConfig != null) {
            // Only the LineConfig's colour and alpha are read here, never its ratio, so the
            // divider spans the full width of each row, whereas the library's wheel leaves that
            // share of the width free.
            int color = (lineConfig.getColor() & 0x00FFFFFF) | (lineConfig.getAlpha() << 24);
            listView.setDivider(new ColorDrawable(color));
            listView.setDividerHeight(1);
        } else if (!lineVisible) {
            listView.setDivider(null);
        }
        final ItemsAdapter adapter = new ItemsAdapter();
        listView.setAdapter(adapter);
        listView.setSelection(selectedIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                if (onSingleWheelListener != null) {
                    onSingleWheelListener.onWheeled(position, String.valueOf(items.get(position)));
                }
            }
        });

        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(titleTextColor);
        if (titleTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(topBackgroundColor);
        title.setMinHeight(dp(topHeight));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(listView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onItemPickListener != null && selectedIndex < items.size()) {
                            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
                        }
                    }
                })
                .create();
        dialog.show();
        TextView cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        TextView submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (cancel != null) {
            cancel.setTextColor(cancelTextColor);
            if (cancelTextSize > 0) {
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize);
            }
        }
        if (submit != null) {
            submit.setTextColor(submitTextColor);
            if (submitTextSize > 0) {
                submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, submitTextSize);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            tv.setText(String.valueOf(items.get(position)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setTextColor(position == selectedIndex ? selectedTextColor : unSelectedTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, dp(10), 0, dp(10));
            if (itemWidth > 0) {
                tv.setMinWidth(dp(itemWidth));
            }
            return tv;
        }
    }
}
