/*
 * Binds TXRecordFragment's views in the ButterKnife style. The constructor finds list_content in
 * the given root view and assigns it to the fragment's listContent, and unbind sets that field
 * back to null.
 */
package com.melvotia.sftx.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class TXRecordFragment_ViewBinding implements Unbinder {
  private TXRecordFragment target;

  @UiThread
  public TXRecordFragment_ViewBinding(TXRecordFragment target, View source) {
    this.target = target;

    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TXRecordFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContent = null;
  }
}
