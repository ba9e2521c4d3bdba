/*
 * Connects LJJLActivity's four annotated fields to views in its layout by id and clears them again
 * in unbind. Lookups fail when a required view is missing or has the wrong type.
 */
package com.melvotia.sftx.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.customeviews.xlistview.XListView;

public class LJJLActivity_ViewBinding implements Unbinder {
  private LJJLActivity target;

  @UiThread
  public LJJLActivity_ViewBinding(LJJLActivity target) {
    // The decor view is the lookup root, so binding must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LJJLActivity_ViewBinding(LJJLActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.tvLjjl = Utils.findRequiredViewAsType(source, R.id.tv_ljjl, "field 'tvLjjl'", TextView.class);
    target.ivDivide = Utils.findRequiredViewAsType(source, R.id.iv_divide, "field 'ivDivide'", ImageView.class);
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", XListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LJJLActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tvLjjl = null;
    target.ivDivide = null;
    target.listContent = null;
  }
}
