/*
 * Callback interface that hands the implementer the int position of a clicked item.
 */
package com.smile.zqdialog;

public interface OnItemClickListener {
    void onItemClick(int position);
}
