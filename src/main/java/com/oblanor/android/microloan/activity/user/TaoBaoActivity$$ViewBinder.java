/*
 * Wires the Taobao binding screen to its layout: bind looks up each view by id, casts it to the
 * matching field's type and stores it on the activity, and unbind clears those fields again. The
 * submit button also gets a click listener that forwards to the activity's onSubmit, so the
 * activity can use these views and its submit handler only after bind has run.
 */
package com.oblanor.android.microloan.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

public class TaoBaoActivity$$ViewBinder<T extends com.oblanor.android.microloan.activity.user.TaoBaoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout, so every field set here is non-null once bind returns.
    view = finder.findRequiredView(source, R.id.et_tb_account, "field 'mAccount'");
    target.mAccount = finder.castView(view, R.id.et_tb_account, "field 'mAccount'");
    view = finder.findRequiredView(source, R.id.et_tb_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.et_tb_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.et_tb_smscode, "field 'mSmsCode'");
    target.mSmsCode = finder.castView(view, R.id.et_tb_smscode, "field 'mSmsCode'");
    view = finder.findRequiredView(source, R.id.et_image_code, "field 'mCapcha'");
    target.mCapcha = finder.castView(view, R.id.et_image_code, "field 'mCapcha'");
    view = finder.findRequiredView(source, R.id.iv_image_code, "field 'mCapchaImage'");
    target.mCapchaImage = finder.castView(view, R.id.iv_image_code, "field 'mCapchaImage'");
    view = finder.findRequiredView(source, R.id.ll_capcha, "field 'mCapchaContainer'");
    // The captcha container field is a plain View, so no cast is needed.
    target.mCapchaContainer = view;
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'mSubmitBtn' and method 'onSubmit'");
    target.mSubmitBtn = finder.castView(view, R.id.btn_submit, "field 'mSubmitBtn'");
    // The debouncing listener drops clicks that arrive right after one it accepted, so one tap
    // does not send two submit requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_current_product_info, "field 'mInfoText'");
    target.mInfoText = finder.castView(view, R.id.tv_current_product_info, "field 'mInfoText'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.mAccount = null;
    target.mPassword = null;
    target.mSmsCode = null;
    target.mCapcha = null;
    target.mCapchaImage = null;
    target.mCapchaContainer = null;
    target.mSubmitBtn = null;
    target.mInfoText = null;
  }
}
