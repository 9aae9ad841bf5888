/*
 * Connects PartialConfirmActivity to its layout: bind looks up five text views and the seek bar by
 * id, casts each one to its field type and stores it on the target, then routes the next button's
 * clicks to handleClick. unbind nulls the same six fields so the activity stops holding those
 * views; the click listener stays attached to the button view itself.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class PartialConfirmActivity$$ViewBinder<T extends PartialConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing one of these ids fails at bind time instead of
    // leaving a null field; the quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.tv_repay_partial_current_amount, "field 'mCurrentAmount'");
    target.mCurrentAmount = finder.castView(view, R.id.tv_repay_partial_current_amount, "field 'mCurrentAmount'");
    view = finder.findRequiredView(source, R.id.tv_repay_partial_min, "field 'mMinAmount'");
    target.mMinAmount = finder.castView(view, R.id.tv_repay_partial_min, "field 'mMinAmount'");
    view = finder.findRequiredView(source, R.id.tv_repay_partial_max, "field 'mMaxAmount'");
    target.mMaxAmount = finder.castView(view, R.id.tv_repay_partial_max, "field 'mMaxAmount'");
    view = finder.findRequiredView(source, R.id.tv_repay_partial_amount, "field 'mRepayAmount'");
    target.mRepayAmount = finder.castView(view, R.id.tv_repay_partial_amount, "field 'mRepayAmount'");
    view = finder.findRequiredView(source, R.id.tv_repay_partial_left_amount, "field 'mLeftAmount'");
    target.mLeftAmount = finder.castView(view, R.id.tv_repay_partial_left_amount, "field 'mLeftAmount'");
    view = finder.findRequiredView(source, R.id.repay_seekBar, "field 'mAmountSlider'");
    target.mAmountSlider = finder.castView(view, R.id.repay_seekBar, "field 'mAmountSlider'");
    view = finder.findRequiredView(source, R.id.repay_part_next, "method 'handleClick'");
    // The debouncing wrapper drops taps that arrive before the first one has been handled, so a
    // quick double tap runs handleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCurrentAmount = null;
    target.mMinAmount = null;
    target.mMaxAmount = null;
    target.mRepayAmount = null;
    target.mLeftAmount = null;
    target.mAmountSlider = null;
  }
}
