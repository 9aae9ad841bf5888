/*
 * Connects the change-password, retrieve-password and logout views of a UserSettingActivity to its
 * onClick method. Each view is looked up with findRequiredView and given a
 * DebouncingOnClickListener, so a burst of taps leads to one onClick call.
 */
package com.oblanor.android.microloan.activity.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class UserSettingActivity$$ViewBinder<T extends UserSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the string names the bound
    // method in that error.
    view = finder.findRequiredView(source, R.id.setting_change_pw, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_getback_pw, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_logout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nothing to release: the binder keeps no references, and the listeners stay on the views.
   */
  @Override public void unbind(T target) {
  }
}
