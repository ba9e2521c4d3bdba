/*
 * Binds StoreListByNameActivity's title, list and refresh layout fields to views by id and clears
 * them again. The one-argument constructor searches the activity's decor view, so setContentView
 * must have run first; the other constructor accepts any root view. findRequiredViewAsType fails
 * on an absent or mistyped view. unbind nulls the fields and the target, and a second call throws
 * IllegalStateException.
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

public class StoreListByNameActivity_ViewBinding implements Unbinder {
  private StoreListByNameActivity target;

  @UiThread
  public StoreListByNameActivity_ViewBinding(StoreListByNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreListByNameActivity_ViewBinding(StoreListByNameActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
    target.refrensh = Utils.findRequiredViewAsType(source, R.id.refrensh, "field 'refrensh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreListByNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listContent = null;
    target.refrensh = null;
  }
}
