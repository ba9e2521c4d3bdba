/*
 * Connects Main2Activity's three tab buttons to its fields and click handlers. The constructor
 * finds each view by id in the given root and casts it into the activity's field. It then installs
 * a debouncing click listener that calls showHome, showMyStore or showMe. The views are also kept
 * here so that unbind can detach the listeners and clear the fields; unbind may run only once.
 */
package com.melvotia.sftx.activity2.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class Main2Activity_ViewBinding implements Unbinder {
  private Main2Activity target;

  private View homeView;
  private View storeView;
  private View meView;

  @UiThread
  public Main2Activity_ViewBinding(Main2Activity target) {
    // The one-argument form searches the activity's window decor view, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Main2Activity_ViewBinding(final Main2Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with a message naming this field and method, when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.rbtn_home, "field 'rbtnHome' and method 'showHome'");
    target.rbtnHome = Utils.castView(view, R.id.rbtn_home, "field 'rbtnHome'", ImageButton.class);
    homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHome(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_store, "field 'rbtnStore' and method 'showMyStore'");
    target.rbtnStore = Utils.castView(view, R.id.rbtn_store, "field 'rbtnStore'", Button.class);
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyStore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_me, "field 'rbtnMe' and method 'showMe'");
    target.rbtnMe = Utils.castView(view, R.id.rbtn_me, "field 'rbtnMe'", Button.class);
    meView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMe(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Main2Activity target = this.target;
    // A second call throws because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbtnHome = null;
    target.rbtnStore = null;
    target.rbtnMe = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    homeView.setOnClickListener(null);
    homeView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    meView.setOnClickListener(null);
    meView = null;
  }
}
