/*
 * Binds CreditsFragment's layout for ButterKnife. bind looks up each view id in source through the
 * Finder and fills the fragment's seven view fields; five are cast to their declared widget types
 * and the two layout containers are stored as plain View. It also attaches a debounced click
 * listener to eleven views, and every one of them calls the fragment's single onItemClick with the
 * clicked view. unbind only nulls those seven fields, so the listeners stay on the views.
 */
package com.oblanor.android.microloan.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class CreditsFragment$$ViewBinder<T extends CreditsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the quoted field or method when an id is
   * missing from source, so every id here must exist in fragment_credits.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_not_login, "field 'userNotLoginLayout'");
    target.userNotLoginLayout = view;
    view = finder.findRequiredView(source, R.id.userLinearLayout, "field 'userLinearLayout'");
    target.userLinearLayout = view;
    // user_icon is both stored in a field and given a click listener, so its description string
    // names both uses.
    view = finder.findRequiredView(source, R.id.user_icon, "field 'mUserIcon' and method 'onItemClick'");
    // castView turns the found View into the field's declared type. Here that is ImageView, and
    // for the three name, identity and phone views below it is TextView.
    target.mUserIcon = finder.castView(view, R.id.user_icon, "field 'mUserIcon'");
    // The debouncing listener filters rapid repeat clicks before doClick passes the view on.
    // onItemClick can then tell which of the eleven views fired by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userNameTextView, "field 'userNameTextView'");
    target.userNameTextView = finder.castView(view, R.id.userNameTextView, "field 'userNameTextView'");
    view = finder.findRequiredView(source, R.id.userIdentityTextView, "field 'userIdentityTextView'");
    target.userIdentityTextView = finder.castView(view, R.id.userIdentityTextView, "field 'userIdentityTextView'");
    view = finder.findRequiredView(source, R.id.userCellphoneTextView, "field 'userCellphoneTextView'");
    target.userCellphoneTextView = finder.castView(view, R.id.userCellphoneTextView, "field 'userCellphoneTextView'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.tv_version, "field 'mVersion'");
    // From here on the views are only click sources and get no field, which is why unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.user_info, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_lend_card, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_contact, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_discount, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_history, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_personal, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_isp, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_finance, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_account, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  /**
   * Clears only the fields that bind assigned, so the fragment no longer holds references to the
   * views. Click listeners set during bind are not removed.
   */
  @Override public void unbind(T target) {
    target.userNotLoginLayout = null;
    target.userLinearLayout = null;
    target.mUserIcon = null;
    target.userNameTextView = null;
    target.userIdentityTextView = null;
    target.userCellphoneTextView = null;
    target.mVersion = null;
  }
}
