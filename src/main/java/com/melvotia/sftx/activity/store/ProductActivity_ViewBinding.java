/*
 * Connects ProductActivity's views and its four click handlers to the inflated layout, and undoes
 * that in unbind. The constructor looks up each view by id, failing if a required one is missing.
 * It stores the references the activity needs and sets debouncing click listeners that call the
 * activity's tab and cart methods. It keeps its own references to the clicked views so that unbind
 * can remove their listeners after clearing the activity's fields.
 */
package com.melvotia.sftx.activity.store;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class ProductActivity_ViewBinding implements Unbinder {
  private ProductActivity target;

  private View btnProductView;

  private View btnInfoView;

  private View btnPingjiaView;

  private View ibtnGouwucheView;

  @UiThread
  public ProductActivity_ViewBinding(ProductActivity target) {
    // When only the activity is given, the search starts from the window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductActivity_ViewBinding(final ProductActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.fyContent = Utils.findRequiredViewAsType(source, R.id.fy_content, "field 'fyContent'", FrameLayout.class);
    // btn_product is both a field and a click target, so one lookup serves both; the other three
    // buttons are only click targets and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_product, "field 'btnProduct' and method 'showProduct'");
    target.btnProduct = Utils.castView(view, R.id.btn_product, "field 'btnProduct'", Button.class);
    btnProductView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showProduct(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info, "method 'showProductInfo'");
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showProductInfo(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pingjia, "method 'showPingjia'");
    btnPingjiaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showPingjia(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_gouwuche, "method 'showShopCart'");
    ibtnGouwucheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showShopCart(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductActivity target = this.target;
    // A second unbind call fails here instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.fyContent = null;
    target.btnProduct = null;

    // Removing the listeners drops the references to the activity that the views held through
    // them.
    btnProductView.setOnClickListener(null);
    btnProductView = null;
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
    btnPingjiaView.setOnClickListener(null);
    btnPingjiaView = null;
    ibtnGouwucheView.setOnClickListener(null);
    ibtnGouwucheView = null;
  }
}
