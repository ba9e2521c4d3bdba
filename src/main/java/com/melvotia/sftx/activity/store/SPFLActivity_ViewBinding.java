/*
 * Binds SPFLActivity's title view, left ListView and right ExpandableListView by id for
 * ButterKnife, and clears those fields again on unbind.
 */
package com.melvotia.sftx.activity.store;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class SPFLActivity_ViewBinding implements Unbinder {
  private SPFLActivity target;

  @UiThread
  public SPFLActivity_ViewBinding(SPFLActivity target) {
    // Without an explicit root view, the window's decor view is searched, which covers the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SPFLActivity_ViewBinding(SPFLActivity target, View source) {
    this.target = target;

    // The quoted field description is used in the error that ButterKnife raises when the id is
    // missing or the view has a different type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.listLeft = Utils.findRequiredViewAsType(source, R.id.list_left, "field 'listLeft'", ListView.class);
    target.listRight = Utils.findRequiredViewAsType(source, R.id.list_right, "field 'listRight'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SPFLActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listLeft = null;
    target.listRight = null;
  }
}
