/*
 * Connects the phone-confirmation screen to its activity through ButterKnife: card and phone views
 * and the confirm button are stored in fields. Confirm clicks go to onNext and clicks on the
 * modify-card text go to modifyLendCard. unbind clears the three stored fields.
 */
package com.oblanor.android.microloan.activity.receipt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class ConfirmPhoneActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.receipt.ConfirmPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_card_number, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.lv_card_number, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.le_phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.le_phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn' and method 'onNext'");
    target.mConfirmBtn = finder.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'");
    // The debouncing listener drops rapid repeat clicks, so one tap launches a single
    // authentication screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    // This view is looked up only to attach a click listener and is stored in no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_modify_lend_card, "method 'modifyLendCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyLendCard();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mPhoneView = null;
    target.mConfirmBtn = null;
  }
}
