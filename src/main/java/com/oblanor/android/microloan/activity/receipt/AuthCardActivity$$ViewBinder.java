/*
 * Connects the card-authentication screen's views to its activity through ButterKnife. bind looks
 * up each view by id in source, casts it into the matching target field, and attaches listeners
 * that forward text changes and clicks to target methods. unbind clears the four view fields, so
 * bind must run before the activity touches them.
 */
package com.oblanor.android.microloan.activity.receipt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class AuthCardActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.receipt.AuthCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the layout lacks the id,
    // so a renamed layout id breaks binding at startup rather than later.
    view = finder.findRequiredView(source, R.id.lv_phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.lv_phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'mSmsCodeEt' and method 'onSmsCodeChange'");
    target.mSmsCodeEt = finder.castView(view, R.id.et_sms_code, "field 'mSmsCodeEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSmsCodeChange(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sms_code, "field 'mSmsCodeBtn' and method 'onSendSmsCode'");
    target.mSmsCodeBtn = finder.castView(view, R.id.btn_sms_code, "field 'mSmsCodeBtn'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not open two captcha
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendSmsCode();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_auth, "field 'mBtnValidate' and method 'onValidate'");
    target.mBtnValidate = finder.castView(view, R.id.btn_auth, "field 'mBtnValidate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidate();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mPhoneView = null;
    target.mSmsCodeEt = null;
    target.mSmsCodeBtn = null;
    target.mBtnValidate = null;
  }
}
