/*
 * Connects RepayCardInfoActivity to its layout. bind stores tv_bank_info in mTvBankInfo and sends
 * clicks on tv_change_card and bt_next, through debounced listeners, to the single onClick method.
 * That method tells the two apart by the clicked view's id. unbind clears mTvBankInfo, the only
 * field bound here.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RepayCardInfoActivity$$ViewBinder<T extends RepayCardInfoActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_bank_info, "field 'mTvBankInfo'");
    target.mTvBankInfo = finder.castView(view, R.id.tv_bank_info, "field 'mTvBankInfo'");
    // The clicked view is passed on as v so that onClick can switch on its id.
    view = finder.findRequiredView(source, R.id.tv_change_card, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_next, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvBankInfo = null;
  }
}
