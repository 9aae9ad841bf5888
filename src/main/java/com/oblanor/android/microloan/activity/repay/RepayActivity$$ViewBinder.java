/*
 * Connects RepayActivity to its layout: bind looks up the amount and SMS hint texts, the code
 * input, and the send and pay buttons by id, and stores each cast view in its field. Clicks from
 * the send button, the pay button and the not-received link all go to the one onClick method,
 * which tells them apart by view id. unbind nulls the five fields.
 */
package com.oblanor.android.microloan.activity.repay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RepayActivity$$ViewBinder<T extends RepayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_repay_amount, "field 'tv_repay_amount'");
    target.tv_repay_amount = finder.castView(view, R.id.tv_repay_amount, "field 'tv_repay_amount'");
    view = finder.findRequiredView(source, R.id.tv_repay_sms, "field 'tv_repay_sms'");
    target.tv_repay_sms = finder.castView(view, R.id.tv_repay_sms, "field 'tv_repay_sms'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'mEtSmsCode'");
    target.mEtSmsCode = finder.castView(view, R.id.et_sms_code, "field 'mEtSmsCode'");
    view = finder.findRequiredView(source, R.id.btn_sms_code, "field 'mBtnSend' and method 'onClick'");
    target.mBtnSend = finder.castView(view, R.id.btn_sms_code, "field 'mBtnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_repay_full, "field 'mBtnPay' and method 'onClick'");
    // The pay view is cast to a Button here, so the layout must declare it as a Button or the cast
    // fails at bind time.
    target.mBtnPay = finder.castView(view, R.id.ll_repay_full, "field 'mBtnPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This link has no field; it is looked up only so its click listener can be attached.
    view = finder.findRequiredView(source, R.id.tv_not_receive_code, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_repay_amount = null;
    target.tv_repay_sms = null;
    target.mEtSmsCode = null;
    target.mBtnSend = null;
    target.mBtnPay = null;
  }
}
