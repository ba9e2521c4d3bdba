/*
 * Connects StoreCollectFragment to its layout by finding the required list_content ListView under
 * the given root and storing it in the fragment's listContent field. unbind clears that field and
 * throws if it is called a second time.
 */
package com.melvotia.sftx.activity.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class StoreCollectFragment_ViewBinding implements Unbinder {
  private StoreCollectFragment target;

  @UiThread
  public StoreCollectFragment_ViewBinding(StoreCollectFragment target, View source) {
    this.target = target;

    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreCollectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContent = null;
  }
}
