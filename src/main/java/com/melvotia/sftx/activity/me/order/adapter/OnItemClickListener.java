/*
 * Callback for a tap on a list item, given the tapped view and its position.
 */
package com.melvotia.sftx.activity.me.order.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
