/*
 * Connects RepayBindCardActivity to its layout. bind looks up five views by id, casts each into
 * the matching activity field, and attaches debounced click listeners that call bindRepayCard,
 * showPhoneHintDialog and showNameDialog on the activity. Every lookup is required, so a layout
 * without one of these ids fails as soon as binding runs instead of later. unbind sets the five
 * view fields back to null; it does not remove the listeners from the views.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RepayBindCardActivity$$ViewBinder<T extends RepayBindCardActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName'");
    target.mEtName = finder.castView(view, R.id.et_name, "field 'mEtName'");
    view = finder.findRequiredView(source, R.id.et_card_no, "field 'mEtCard'");
    target.mEtCard = finder.castView(view, R.id.et_card_no, "field 'mEtCard'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'bindRepayCard'");
    // The same view object then gets the click listener below, so the mBtnNext field and the
    // bindRepayCard handler always refer to one button.
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    // The debouncing listener drops repeat taps that arrive before the next frame, so a double tap
    // does not send two bindRepayCard requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.bindRepayCard();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_message, "field 'mErrorTipTv'");
    target.mErrorTipTv = finder.castView(view, R.id.tv_message, "field 'mErrorTipTv'");
    // ic_phone_tip and ic_name_tip only get a click handler and no field, which is why unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.ic_phone_tip, "method 'showPhoneHintDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.showPhoneHintDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_name_tip, "method 'showNameDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.showNameDialog();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEtName = null;
    target.mEtCard = null;
    target.mEtPhone = null;
    target.mBtnNext = null;
    target.mErrorTipTv = null;
  }
}
