/*
 * Wires four views of InviteCodeActivity from the layout source by id and puts a debounced click
 * listener on the submit button that calls submitInviteCode. unbind clears the four fields.
 */
package com.oblanor.android.microloan.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class InviteCodeActivity$$ViewBinder<T extends InviteCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, naming the field in its
    // message.
    view = finder.findRequiredView(source, R.id.invite_code_text, "field 'inviteCode'");
    target.inviteCode = finder.<EditText>castView(view, R.id.invite_code_text, "field 'inviteCode'");
    view = finder.findRequiredView(source, R.id.invite_code_edit_layout, "field 'editLayout'");
    target.editLayout = finder.<LinearLayout>castView(view, R.id.invite_code_edit_layout, "field 'editLayout'");
    view = finder.findRequiredView(source, R.id.add_invite_code_added, "field 'added'");
    target.added = finder.<LinearLayout>castView(view, R.id.add_invite_code_added, "field 'added'");
    view = finder.findRequiredView(source, R.id.add_invite_code_num, "field 'usedCode'");
    target.usedCode = finder.<TextView>castView(view, R.id.add_invite_code_num, "field 'usedCode'");
    // The submit button is not kept in a field; only its click listener is attached.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'submitInviteCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitInviteCode();
      }
    });
  }

  /**
   * The submit button's listener is left in place; only the four view fields are nulled.
   */
  @Override public void unbind(T target) {
    target.inviteCode = null;
    target.editLayout = null;
    target.added = null;
    target.usedCode = null;
  }
}
