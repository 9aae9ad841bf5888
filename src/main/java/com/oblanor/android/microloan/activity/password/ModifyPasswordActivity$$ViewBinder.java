/*
 * Binds ModifyPasswordActivity's old and new password fields by id and sends debounced clicks on
 * the confirm button to handleClick, which takes no view argument. unbind nulls both fields, while
 * the button's listener stays attached.
 */
package com.oblanor.android.microloan.activity.password;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // castView turns the found view into the field's EditText type and fails with the given
    // description if it cannot.
    target.passwordOld = finder.castView(finder.findRequiredView(source, R.id.et_old_password, "field 'passwordOld'"), R.id.et_old_password, "field 'passwordOld'");
    target.passwordNew = finder.castView(finder.findRequiredView(source, R.id.et_new_password, "field 'passwordNew'"), R.id.et_new_password, "field 'passwordNew'");
    ((View)finder.findRequiredView(source, R.id.btn_confirm, "method 'handleClick'")).setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.handleClick();
      }
    });
  }

  public void unbind(T target)
  {
    target.passwordOld = null;
    target.passwordNew = null;
  }
}
