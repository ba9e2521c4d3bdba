/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.smile.zqdialog;

public interface OnOkListener {
    void onOk();
}
