/*
 * Connects RegisterActivity's password, SMS-code, send-button and SMS-container fields to their
 * views, and forwards text edits and clicks to its handlers. The phone and SMS-code inputs get
 * text watchers that pass the new text to onPhoneChange and onSmsCodeChange on every change. The
 * send and register buttons get debounced click listeners. unbind clears only the four fields.
 */
package com.oblanor.android.microloan.activity.loginregist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class RegisterActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.loginregist.RegisterActivity> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {


    View view;
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPasswordInput'");
    target.mPasswordInput = finder.castView(view, R.id.et_password, "field 'mPasswordInput'");

    // This view is both stored in a field and watched. Only onTextChanged forwards anything, so
    // the handler receives the full current text on each edit.
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'mSmsCodeInput' and method 'onSmsCodeChange'");
    target.mSmsCodeInput = finder.castView(view, R.id.et_sms_code, "field 'mSmsCodeInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
            target.onSmsCodeChange(p0);
        }

        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable p0) {
        }
    });

    view = finder.findRequiredView(source, R.id.btn_sms_code, "field 'mSendBtn' and method 'onRequestSmsCode'");
    target.mSendBtn = finder.castView(view, R.id.btn_sms_code, "field 'mSendBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.onRequestSmsCode();
        }
    });

    // The container is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.ll_sms_code, "field 'mSmsCodeContainer'");
    target.mSmsCodeContainer = view;

    view = finder.findRequiredView(source, R.id.btn_register, "method 'onRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.onRegister();
        }
    });

    // The phone input has no field. The activity learns the number only through this watcher,
    // which updates its phone value on every keystroke.
    view = finder.findRequiredView(source, R.id.et_phone, "method 'onPhoneChange'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
            target.onPhoneChange(p0);
        }

        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable p0) {
        }
    });

  }

  /**
   * The text watchers and click listeners stay attached to their views after unbind.
   */
  @Override public void unbind(T target) {


    target.mPasswordInput = null;

    target.mSmsCodeInput = null;

    target.mSendBtn = null;

    target.mSmsCodeContainer = null;

  }
}
