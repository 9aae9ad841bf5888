/*
 * Binds the repayment type screen. Five text views and two option rows become fields on the
 * activity. Four clickable views all forward to the single handleClick method, which tells them
 * apart by view id. The full and rollover rows are stored because the activity shows or hides
 * them; the partial row and the help view only get listeners. unbind clears exactly the seven
 * stored fields.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RepaymentTypeActivity$$ViewBinder<T extends RepaymentTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_repay_amount_full, "field 'mAmountFull'");
    target.mAmountFull = finder.castView(view, R.id.tv_repay_amount_full, "field 'mAmountFull'");
    view = finder.findRequiredView(source, R.id.tv_repay_amount_rollover, "field 'mAmountRollover'");
    target.mAmountRollover = finder.castView(view, R.id.tv_repay_amount_rollover, "field 'mAmountRollover'");
    view = finder.findRequiredView(source, R.id.tv_repay_amount_partial, "field 'mAmountPartial'");
    target.mAmountPartial = finder.castView(view, R.id.tv_repay_amount_partial, "field 'mAmountPartial'");
    view = finder.findRequiredView(source, R.id.tv_repay_info_partial, "field 'mPartialInfo'");
    target.mPartialInfo = finder.castView(view, R.id.tv_repay_info_partial, "field 'mPartialInfo'");
    view = finder.findRequiredView(source, R.id.tv_repay_info_rollover, "field 'mRolloverInfo'");
    target.mRolloverInfo = finder.castView(view, R.id.tv_repay_info_rollover, "field 'mRolloverInfo'");
    // The field is a plain View, so the found view is assigned without castView.
    view = finder.findRequiredView(source, R.id.ll_repay_full, "field 'mFullView' and method 'handleClick'");
    target.mFullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view itself is passed on so handleClick can switch on its id.
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_repay_rollover, "field 'mRolloverView' and method 'handleClick'");
    target.mRolloverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    // The partial row has no field; it is looked up only to attach the click listener.
    view = finder.findRequiredView(source, R.id.ll_repay_partial, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    // The help view also routes through handleClick, which shows the hotline dialog for this id.
    view = finder.findRequiredView(source, R.id.repay_type_help, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mAmountFull = null;
    target.mAmountRollover = null;
    target.mAmountPartial = null;
    target.mPartialInfo = null;
    target.mRolloverInfo = null;
    target.mFullView = null;
    target.mRolloverView = null;
  }
}
