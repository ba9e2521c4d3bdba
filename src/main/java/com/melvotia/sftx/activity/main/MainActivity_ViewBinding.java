/*
 * Connects MainActivity's annotated fields and click methods to views. The constructor looks up
 * each id in the source view and casts it into the activity field. For the five buttons it also
 * attaches a debouncing listener that calls the matching activity method, and keeps the view in a
 * field here. unbind clears the activity fields, detaches those listeners, and can run only once.
 */
package com.melvotia.sftx.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131689752;

  private View view2131689751;

  private View view2131689750;

  private View view2131689754;

  private View view2131689753;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, lookups run against the window's decor view, so setContentView must
    // already have run, as it does in MainActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, using the quoted text in its
    // message; castView likewise fails if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.rbtn_home, "field 'rbtnHome' and method 'showHome'");
    target.rbtnHome = Utils.castView(view, R.id.rbtn_home, "field 'rbtnHome'", ImageButton.class);
    view2131689752 = view;
    // DebouncingOnClickListener drops further clicks until the main thread has processed the
    // previous one, so a quick double tap does not run showHome twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHome(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_near, "field 'rbtnNear' and method 'showNear'");
    target.rbtnNear = Utils.castView(view, R.id.rbtn_near, "field 'rbtnNear'", Button.class);
    view2131689751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNear(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_store, "field 'rbtnStore' and method 'showMyStore'");
    target.rbtnStore = Utils.castView(view, R.id.rbtn_store, "field 'rbtnStore'", Button.class);
    view2131689750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyStore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_me, "field 'rbtnMe' and method 'showMe'");
    target.rbtnMe = Utils.castView(view, R.id.rbtn_me, "field 'rbtnMe'", Button.class);
    view2131689754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMe(p0);
      }
    });
    // fyContent has no click method, so it is looked up and cast in one step and not kept for
    // unbind.
    target.fyContent = Utils.findRequiredViewAsType(source, R.id.fy_content, "field 'fyContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_order, "field 'btnOrder' and method 'showOrder'");
    target.btnOrder = Utils.castView(view, R.id.btn_order, "field 'btnOrder'", Button.class);
    view2131689753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOrder(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is cleared before anything else, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbtnHome = null;
    target.rbtnNear = null;
    target.rbtnStore = null;
    target.rbtnMe = null;
    target.fyContent = null;
    target.btnOrder = null;

    // Listeners are removed from the kept views so those views no longer refer back to the
    // activity.
    view2131689752.setOnClickListener(null);
    view2131689752 = null;
    view2131689751.setOnClickListener(null);
    view2131689751 = null;
    view2131689750.setOnClickListener(null);
    view2131689750 = null;
    view2131689754.setOnClickListener(null);
    view2131689754 = null;
    view2131689753.setOnClickListener(null);
    view2131689753 = null;
  }
}
