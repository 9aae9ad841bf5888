/*
 * Attaches the user info screen's WebView and progress bar to their fields by view id in bind, and
 * clears both fields in unbind; the activity needs bind to have run before initWebView touches the
 * WebView.
 */
package com.oblanor.android.microloan.activity.user;

import android.view.View;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.R;

public class UserInfoActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.user.UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.progressBar = null;
  }
}
