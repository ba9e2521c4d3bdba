/*
 * Connects LJFXActivity's annotated fields to views in its layout by id and routes the calculate
 * button's clicks to onViewClicked. The constructor resolves each view from the source view and
 * fails when a required view is absent or of the wrong type. unbind later nulls every field and
 * detaches the click listener, so it must follow a completed binding.
 */
package com.melvotia.sftx.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.ProgressBarView;
import com.melvotia.sftx.customeviews.TitleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class LJFXActivity_ViewBinding implements Unbinder {
  private LJFXActivity target;

  /**
   * Kept so that unbind can remove the click listener installed on the button.
   */
  private View btnCalculateView;

  @UiThread
  public LJFXActivity_ViewBinding(LJFXActivity target) {
    // Uses the activity window's decor view as the root for the id lookups, so binding must happen
    // after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LJFXActivity_ViewBinding(final LJFXActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.ivDivide = Utils.findRequiredViewAsType(source, R.id.iv_divide, "field 'ivDivide'", ImageView.class);
    target.tvYizhuan = Utils.findRequiredViewAsType(source, R.id.tv_yizhuan, "field 'tvYizhuan'", TextView.class);
    target.tvWeizhuan = Utils.findRequiredViewAsType(source, R.id.tv_weizhuan, "field 'tvWeizhuan'", TextView.class);
    target.ivProgressView = Utils.findRequiredViewAsType(source, R.id.iv_progress_view, "field 'ivProgressView'", ImageView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.pbv = Utils.findRequiredViewAsType(source, R.id.pbv, "field 'pbv'", ProgressBarView.class);
    target.etCalculateBefore = Utils.findRequiredViewAsType(source, R.id.et_calculate_before, "field 'etCalculateBefore'", EditText.class);
    View view;
    // Looked up as a plain View first so that one reference serves both the field cast and the
    // listener registration.
    view = Utils.findRequiredView(source, R.id.btn_calculate, "field 'btnCalculate' and method 'onViewClicked'");
    target.btnCalculate = Utils.castView(view, R.id.btn_calculate, "field 'btnCalculate'", Button.class);
    btnCalculateView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single onViewClicked call,
    // which limits duplicate transfer requests from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etCalculateAfter = Utils.findRequiredViewAsType(source, R.id.et_calculate_after, "field 'etCalculateAfter'", TextView.class);
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
    target.tvJrfhxs = Utils.findRequiredViewAsType(source, R.id.tv_jrfhxs, "field 'tvJrfhxs'", TextView.class);
    target.refrensh = Utils.findRequiredViewAsType(source, R.id.refrensh, "field 'refrensh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LJFXActivity target = this.target;
    // The first call clears target, so a second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tvAmount = null;
    target.ivDivide = null;
    target.tvYizhuan = null;
    target.tvWeizhuan = null;
    target.ivProgressView = null;
    target.tvPercent = null;
    target.pbv = null;
    target.etCalculateBefore = null;
    target.btnCalculate = null;
    target.etCalculateAfter = null;
    target.listContent = null;
    target.tvJrfhxs = null;
    target.refrensh = null;

    // Detaching the listener drops the button's reference to the anonymous listener, which holds
    // the activity.
    btnCalculateView.setOnClickListener(null);
    btnCalculateView = null;
  }
}
