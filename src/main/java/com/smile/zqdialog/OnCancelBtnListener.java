/*
 * Callback interface whose single no-argument method reports a cancel action to the implementer.
 */
package com.smile.zqdialog;

public  interface OnCancelBtnListener {
     void onCancel();
}
