/*
 * ButterKnife view binding that connects ProductCollectFragment.listContent to the RecyclerView
 * with id list_content and clears it again on unbind.
 */
package com.melvotia.sftx.activity.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class ProductCollectFragment_ViewBinding implements Unbinder {
  private ProductCollectFragment target;

  @UiThread
  public ProductCollectFragment_ViewBinding(ProductCollectFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView, naming the field in the message.
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductCollectFragment target = this.target;
    // A second unbind fails loudly because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContent = null;
  }
}
