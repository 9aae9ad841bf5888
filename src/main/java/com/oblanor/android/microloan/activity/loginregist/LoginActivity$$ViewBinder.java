/*
 * Connects LoginActivity's phone, password and debug fields to their views, and routes taps on the
 * login, register and forgot-password controls to the activity's handlers. bind must run before
 * the activity touches those fields. unbind clears only the three fields and leaves the click
 * listeners attached to their views.
 */
package com.oblanor.android.microloan.activity.loginregist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class LoginActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.loginregist.LoginActivity> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {


    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // and castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.et_phone, "field 'mPhone'");

    view = finder.findRequiredView(source, R.id.et_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.et_password, "field 'mPassword'");

    view = finder.findRequiredView(source, R.id.cb_debug, "field 'mDebug'");
    target.mDebug = finder.castView(view, R.id.cb_debug, "field 'mDebug'");

    view = finder.findRequiredView(source, R.id.btn_login, "method 'login'");
    // The debouncing listener ignores rapid repeat clicks. Only this handler forwards the clicked
    // view, because login takes a View argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.login(p0);
        }
    });

    view = finder.findRequiredView(source, R.id.btn_register, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.register();
        }
    });

    view = finder.findRequiredView(source, R.id.tv_forget_pwd, "method 'forgetPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.forgetPwd();
        }
    });

  }

  @Override public void unbind(T target) {


    target.mPhone = null;

    target.mPassword = null;

    target.mDebug = null;

  }
}
