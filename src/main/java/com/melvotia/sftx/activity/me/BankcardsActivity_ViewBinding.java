/*
 * Connects BankcardsActivity to its layout. It finds the title view and list by id, checks their
 * types, and stores them in the activity's fields. It also attaches a debounced click listener on
 * the add button that calls addBankCards. unbind reverses all of this and may run only once.
 */
package com.melvotia.sftx.activity.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class BankcardsActivity_ViewBinding implements Unbinder {
  private BankcardsActivity target;

  private View view2131689660;

  @UiThread
  public BankcardsActivity_ViewBinding(BankcardsActivity target) {
    // With no source view given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BankcardsActivity_ViewBinding(final BankcardsActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.listContent = Utils.findRequiredViewAsType(source, R.id.list_content, "field 'listContent'", ListView.class);
    // The add button is kept in view2131689660 so that unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.ibtn_add, "method 'addBankCards'");
    view2131689660 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBankCards();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BankcardsActivity target = this.target;
    // A second unbind call fails here because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listContent = null;

    view2131689660.setOnClickListener(null);
    view2131689660 = null;
  }
}
