/*
 * Binds ResetPasswordActivity's new-password and confirmation fields by id and sends debounced
 * clicks on the confirm button to its no-argument onClick. unbind nulls the two fields and leaves
 * the button listener in place.
 */
package com.oblanor.android.microloan.activity.password;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.mPwd1Et = finder.castView(finder.findRequiredView(source, R.id.et_new_password, "field 'mPwd1Et'"), R.id.et_new_password, "field 'mPwd1Et'");
    target.mPwd2Et = finder.castView(finder.findRequiredView(source, R.id.et_new_password_confirm, "field 'mPwd2Et'"), R.id.et_new_password_confirm, "field 'mPwd2Et'");
    ((View)finder.findRequiredView(source, R.id.btn_confirm, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        // The debounce keeps a quick double tap from sending two reset requests.
        target.onClick();
      }
    });
  }

  public void unbind(T target)
  {
    target.mPwd1Et = null;
    target.mPwd2Et = null;
  }
}
