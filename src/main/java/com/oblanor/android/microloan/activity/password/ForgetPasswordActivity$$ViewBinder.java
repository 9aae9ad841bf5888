/*
 * Wires ForgetPasswordActivity's views to its fields and click handler through ButterKnife. bind
 * looks up each id in source, casts the found view to the field's type, and sends clicks on the
 * three clickable views to the single target.onClick, which tells them apart by id. unbind clears
 * the six view fields so the activity stops holding its views, but it leaves the click listeners
 * on the views.
 */
package com.oblanor.android.microloan.activity.password;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class ForgetPasswordActivity$$ViewBinder<T extends ForgetPasswordActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.mPhoneInput = finder.castView(finder.findRequiredView(source, R.id.et_phone, "field 'mPhoneInput'"), R.id.et_phone, "field 'mPhoneInput'");
    target.mPhoneContainer = finder.findRequiredView(source, R.id.ll_phone, "field 'mPhoneContainer'");
    target.mSmsCodeContainer = finder.findRequiredView(source, R.id.ll_sms_code, "field 'mSmsCodeContainer'");
    target.mSmsCodeInput = finder.castView(finder.findRequiredView(source, R.id.et_sms_code, "field 'mSmsCodeInput'"), R.id.et_sms_code, "field 'mSmsCodeInput'");
    // One lookup serves both the field and the listener, so the description names both. This text
    // appears in the error raised when the view is missing from the layout.
    View view = finder.findRequiredView(source, R.id.btn_sms_code, "field 'mSendBtn' and method 'onClick'");
    target.mSendBtn = finder.castView(view, R.id.btn_sms_code, "field 'mSendBtn'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap on Send runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    // view is reused for the Next button, which is bound to a field and to onClick in the same way
    // as Send.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'onClick'");
    target.mNextBtn = finder.castView(view, R.id.btn_next, "field 'mNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    ((View)finder.findRequiredView(source, R.id.tv_sms_code_issue, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
  }

  /**
   * Only fields are cleared. The help link had no field, so nothing is nulled for it.
   */
  public void unbind(T target)
  {
    target.mPhoneInput = null;
    target.mPhoneContainer = null;
    target.mSmsCodeContainer = null;
    target.mSmsCodeInput = null;
    target.mSendBtn = null;
    target.mNextBtn = null;
  }
}
