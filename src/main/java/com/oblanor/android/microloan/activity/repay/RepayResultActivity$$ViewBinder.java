/*
 * Binds the repayment result screen's views to the activity's fields by resource id, and wires two
 * buttons to its methods through debouncing click listeners. bind looks up each required view in
 * source, casts it to the field's type and assigns it. unbind clears the same fields afterwards.
 * The hotline button is both stored in a field and given a listener. The done button only gets a
 * listener, so unbind has nothing to clear for it.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RepayResultActivity$$ViewBinder<T extends RepayResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in ButterKnife's error when the id is not found in source;
    // castView uses it again if the view's type does not match the field.
    view = finder.findRequiredView(source, R.id.tv_pay_status, "field 'mPayStatusView'");
    target.mPayStatusView = finder.castView(view, R.id.tv_pay_status, "field 'mPayStatusView'");
    view = finder.findRequiredView(source, R.id.tv_pay_message, "field 'mPayMessageView'");
    target.mPayMessageView = finder.castView(view, R.id.tv_pay_message, "field 'mPayMessageView'");
    view = finder.findRequiredView(source, R.id.lv_repay_amount, "field 'mRepayAmountView'");
    target.mRepayAmountView = finder.castView(view, R.id.lv_repay_amount, "field 'mRepayAmountView'");
    view = finder.findRequiredView(source, R.id.lv_left_amount, "field 'mLeftAmountView'");
    target.mLeftAmountView = finder.castView(view, R.id.lv_left_amount, "field 'mLeftAmountView'");
    view = finder.findRequiredView(source, R.id.lv_repay_card, "field 'mRepayCardView'");
    target.mRepayCardView = finder.castView(view, R.id.lv_repay_card, "field 'mRepayCardView'");
    view = finder.findRequiredView(source, R.id.lv_repay_date, "field 'mRepayDateView'");
    target.mRepayDateView = finder.castView(view, R.id.lv_repay_date, "field 'mRepayDateView'");
    // One lookup serves two purposes: the view is stored in mHotLineView, and it also gets the
    // listener that calls dialHotline.
    view = finder.findRequiredView(source, R.id.btn_hotline, "field 'mHotLineView' and method 'dialHotline'");
    target.mHotLineView = finder.castView(view, R.id.btn_hotline, "field 'mHotLineView'");
    // A DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts one call,
    // not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialHotline();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDone();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields assigned in bind are cleared; the click listeners stay on the views.
    target.mPayStatusView = null;
    target.mPayMessageView = null;
    target.mRepayAmountView = null;
    target.mLeftAmountView = null;
    target.mRepayCardView = null;
    target.mRepayDateView = null;
    target.mHotLineView = null;
  }
}
