/*
 * Connects SetPayQsActivity to its layout. The constructor finds the title, three question labels
 * and three answer fields by id and stores them in the activity's fields. It then wires the submit
 * button to the activity's onViewClicked. unbind reverses this by clearing every field and the
 * button listener, and it may run only once per binding.
 */
package com.melvotia.sftx.activity.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class SetPayQsActivity_ViewBinding implements Unbinder {
  private SetPayQsActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the activity has no field for this
   * button.
   */
  private View btnSubmitView;

  @UiThread
  public SetPayQsActivity_ViewBinding(SetPayQsActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPayQsActivity_ViewBinding(final SetPayQsActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.tvQuFirst = Utils.findRequiredViewAsType(source, R.id.tv_qu_first, "field 'tvQuFirst'", TextView.class);
    target.etAnsFirst = Utils.findRequiredViewAsType(source, R.id.et_ans_first, "field 'etAnsFirst'", EditText.class);
    target.tvQuSecond = Utils.findRequiredViewAsType(source, R.id.tv_qu_second, "field 'tvQuSecond'", TextView.class);
    target.etAnsSecond = Utils.findRequiredViewAsType(source, R.id.et_ans_second, "field 'etAnsSecond'", EditText.class);
    target.tvQuThird = Utils.findRequiredViewAsType(source, R.id.tv_qu_third, "field 'tvQuThird'", TextView.class);
    target.etAnsThird = Utils.findRequiredViewAsType(source, R.id.et_ans_third, "field 'etAnsThird'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    btnSubmitView = view;
    // The debouncing listener ignores taps that follow too closely, so a quick double tap submits
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPayQsActivity target = this.target;
    // A second unbind reaches this throw, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tvQuFirst = null;
    target.etAnsFirst = null;
    target.tvQuSecond = null;
    target.etAnsSecond = null;
    target.tvQuThird = null;
    target.etAnsThird = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
