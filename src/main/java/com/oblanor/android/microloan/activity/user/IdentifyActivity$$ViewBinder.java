/*
 * Binds IdentifyActivity's photo image view and submit button from the layout source, and routes
 * clicks on both through a debouncing listener into the activity's single handleClick; unbind
 * clears the two fields again.
 */
package com.oblanor.android.microloan.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class IdentifyActivity$$ViewBinder<T extends IdentifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.identify_icon, "field 'identityImageView' and method 'handleClick'");
    target.identityImageView = finder.<ImageView>castView(view, R.id.identify_icon, "field 'identityImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.identify_confirm_btn, "field 'mSubmitBtn' and method 'handleClick'");
    target.mSubmitBtn = finder.<Button>castView(view, R.id.identify_confirm_btn, "field 'mSubmitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.identityImageView = null;
    target.mSubmitBtn = null;
  }
}
