/*
 * Sends debounced clicks on the pwdsuccess_confirm view to the package-private gotoNext, which the
 * binder can reach because it sits in the same package. No fields are bound, so unbind has nothing
 * to clear.
 */
package com.oblanor.android.microloan.activity.password;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class ResetPasswordSuccessActivity$$ViewBinder<T extends ResetPasswordSuccessActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    ((View)finder.findRequiredView(source, R.id.pwdsuccess_confirm, "method 'gotoNext'")).setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.gotoNext();
      }
    });
  }

  public void unbind(T target)
  {
  }
}
