/*
 * Binds MainActivity's pager and tab views by id: bind finds each required view in source and
 * casts it into the matching field, and unbind sets both fields back to null.
 */
package com.oblanor.android.microloan.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.R;

public class MainActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, naming the field in the message.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab, "field 'mTabLayout'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
