/*
 * Binds the rollover confirmation screen. Four label-value rows, the agreement check box and the
 * next button become fields on the activity. Five clickable views, the next button among them,
 * forward their clicks to handleClick. Only the next button is both stored in a field and given a
 * listener. The two detail buttons and the two contract links get listeners without fields. unbind
 * clears the six stored fields and leaves the listeners on the views.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RolloverConfirmActivity$$ViewBinder<T extends RolloverConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_current_repay_amount, "field 'mRepayAmount'");
    target.mRepayAmount = finder.castView(view, R.id.lv_current_repay_amount, "field 'mRepayAmount'");
    view = finder.findRequiredView(source, R.id.lv_rollover_principal, "field 'mPrincipal'");
    target.mPrincipal = finder.castView(view, R.id.lv_rollover_principal, "field 'mPrincipal'");
    view = finder.findRequiredView(source, R.id.lv_next_repay_amount, "field 'mNextRepayAmount'");
    target.mNextRepayAmount = finder.castView(view, R.id.lv_next_repay_amount, "field 'mNextRepayAmount'");
    view = finder.findRequiredView(source, R.id.lv_next_repay_date, "field 'mNextRepayDate'");
    target.mNextRepayDate = finder.castView(view, R.id.lv_next_repay_date, "field 'mNextRepayDate'");
    // castView reports an error if the view with this id is not a CheckBox, because that is the
    // field's type.
    view = finder.findRequiredView(source, R.id.cb_agree_contract, "field 'mAgreeContract'");
    target.mAgreeContract = finder.castView(view, R.id.cb_agree_contract, "field 'mAgreeContract'");
    // The same lookup stores the button in mBtnNext and then attaches the listener to it.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'handleClick'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    // The two detail buttons and the two contract links are looked up only to attach listeners;
    // the activity keeps no reference to them.
    view = finder.findRequiredView(source, R.id.btn_rollover_repay_amount, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_rollover_next_repay_amount, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_apply_contract, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_receipt_contract, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRepayAmount = null;
    target.mPrincipal = null;
    target.mNextRepayAmount = null;
    target.mNextRepayDate = null;
    target.mAgreeContract = null;
    target.mBtnNext = null;
  }
}
