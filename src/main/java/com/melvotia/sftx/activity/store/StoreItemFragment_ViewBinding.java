/*
 * Binds a StoreItemFragment's three product slots to views found inside a source view, and later
 * detaches them. Each slot has an image view, two text views and a clickable LinearLayout
 * container. The constructor fills the fragment's fields by id through ButterKnife's Utils
 * lookups. It also routes clicks on all three containers to the fragment's single onViewClicked
 * method. unbind reverses this by nulling the fields and removing the click listeners, and it may
 * run only once per binding.
 */
package com.melvotia.sftx.activity.store;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;

public class StoreItemFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and checks it to detect a
   * second call.
   */
  private StoreItemFragment target;

  /**
   * The container views are kept here as well as in the fragment, so unbind can still reach them
   * to remove their listeners after it has nulled the fragment's ly1 to ly3 fields.
   */
  private View ly1View;
  private View ly2View;
  private View ly3View;

  @UiThread
  public StoreItemFragment_ViewBinding(final StoreItemFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type; the quoted text names the field in that error message.
    target.ivPic1 = Utils.findRequiredViewAsType(source, R.id.iv_pic_1, "field 'ivPic1'", ImageView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title_1, "field 'tvTitle1'", TextView.class);
    target.tvPrive1 = Utils.findRequiredViewAsType(source, R.id.tv_prive_1, "field 'tvPrive1'", TextView.class);
    target.ivPic2 = Utils.findRequiredViewAsType(source, R.id.iv_pic_2, "field 'ivPic2'", ImageView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title_2, "field 'tvTitle2'", TextView.class);
    target.tvPrive2 = Utils.findRequiredViewAsType(source, R.id.tv_prive_2, "field 'tvPrive2'", TextView.class);
    target.ivPic3 = Utils.findRequiredViewAsType(source, R.id.iv_pic_3, "field 'ivPic3'", ImageView.class);
    target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title_3, "field 'tvTitle3'", TextView.class);
    target.tvPrive3 = Utils.findRequiredViewAsType(source, R.id.tv_prive_3, "field 'tvPrive3'", TextView.class);
    // The container is looked up once as a plain View so that the same reference serves the field
    // cast, the saved copy and the listener.
    view = Utils.findRequiredView(source, R.id.ly_1, "field 'ly1' and method 'onViewClicked'");
    target.ly1 = Utils.castView(view, R.id.ly_1, "field 'ly1'", LinearLayout.class);
    ly1View = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // reach onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three containers call the same handler with the clicked view, so the fragment must
        // tell the slots apart from that view, for example by its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_2, "field 'ly2' and method 'onViewClicked'");
    target.ly2 = Utils.castView(view, R.id.ly_2, "field 'ly2'", LinearLayout.class);
    ly2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_3, "field 'ly3' and method 'onViewClicked'");
    target.ly3 = Utils.castView(view, R.id.ly_3, "field 'ly3'", LinearLayout.class);
    ly3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreItemFragment target = this.target;
    // A second unbind fails loudly instead of trying to clear the listeners of views it no longer
    // tracks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPic1 = null;
    target.tvTitle1 = null;
    target.tvPrive1 = null;
    target.ivPic2 = null;
    target.tvTitle2 = null;
    target.tvPrive2 = null;
    target.ivPic3 = null;
    target.tvTitle3 = null;
    target.tvPrive3 = null;
    target.ly1 = null;
    target.ly2 = null;
    target.ly3 = null;

    // Removing the listeners drops the anonymous listeners, which capture target, from the
    // container views.
    ly1View.setOnClickListener(null);
    ly1View = null;
    ly2View.setOnClickListener(null);
    ly2View = null;
    ly3View.setOnClickListener(null);
    ly3View = null;
  }
}
