/*
 * Binds StoreListActivity's three annotated fields to views from its layout and clears them again.
 * The one-argument constructor searches the activity's decor view, while the two-argument one
 * takes any root view. findRequiredViewAsType fails when an id is absent or has another type.
 * unbind nulls the fields and the stored target, so a second call throws IllegalStateException.
 */
package com.melvotia.sftx.activity.near;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class StoreListActivity_ViewBinding implements Unbinder {
  private StoreListActivity target;

  @UiThread
  public StoreListActivity_ViewBinding(StoreListActivity target) {
    // Uses the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreListActivity_ViewBinding(StoreListActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
    target.refrensh = Utils.findRequiredViewAsType(source, R.id.refrensh, "field 'refrensh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listContent = null;
    target.refrensh = null;
  }
}
