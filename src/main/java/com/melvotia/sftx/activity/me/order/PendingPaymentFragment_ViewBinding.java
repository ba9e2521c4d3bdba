/*
 * Wires and clears PendingPaymentFragment's list field. The constructor finds the required list
 * view under the given root and assigns it, and unbind nulls both that field and the held
 * fragment.
 */
package com.melvotia.sftx.activity.me.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class PendingPaymentFragment_ViewBinding implements Unbinder {
  private PendingPaymentFragment target;

  @UiThread
  public PendingPaymentFragment_ViewBinding(PendingPaymentFragment target, View source) {
    this.target = target;

    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingPaymentFragment target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContent = null;
  }
}
