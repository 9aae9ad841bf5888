/*
 * Collects a card number and the bank's reserved phone number for a repayment card, sends them to
 * the server, and then moves on to the card info screen. setupViews fills the holder name from the
 * stored application detail and gives the card and phone fields digit-only input, formatting
 * watchers and length limits. FieldValidator reports through onCheckResult, and that result alone
 * enables the next button. bindRepayCard strips spaces, calls the API, and stores the returned
 * record in appState for RepayCardInfoActivity to read. It then closes this screen. The two icon
 * handlers only show explanatory dialogs.
 */
package com.oblanor.android.microloan.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.CardNumberTextWatcher;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.ValidationUtils;
import com.oblanor.android.microloan.dialog.ConfirmDialog;
import com.oblanor.android.microloan.model.ApplicationDetail;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.ui.ClickableLinkSpan;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;
import com.oblanor.android.microloan.ui.LabelEditTextView;
import com.oblanor.android.microloan.ui.LabelValueView;
import com.oblanor.android.microloan.ui.PhoneFormatWatcher;

public class RepayBindCardActivity extends RepayBaseActivity implements FillCheckListener {
  @Bind(R.id.et_name)  LabelValueView mEtName;
  @Bind(R.id.et_card_no)  LabelEditTextView mEtCard;
  @Bind(R.id.et_phone)  LabelEditTextView mEtPhone;
  @Bind(R.id.btn_next) Button mBtnNext;
  @Bind(R.id.tv_message)  TextView mErrorTipTv;
  @Override protected int getLayoutId() {
    return R.layout.activity_bind_repay_card;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupViews();
  }

  /**
   * 初始化视图
   */
  private void setupViews() {
    // The button starts disabled so bindRepayCard cannot run before the validator has reported success.
    mBtnNext.setEnabled(false);
    ApplicationDetail applicationInfo = appState.getApplicationDetail();

    // A null application detail gives an empty holder name instead of passing null to setValue.
    String name = applicationInfo == null ? "" : applicationInfo.getName();
    mEtName.setValue(name);

    EditText et_card = mEtCard.getEditText();
    et_card.setInputType(InputType.TYPE_CLASS_NUMBER);
    et_card.addTextChangedListener(new CardNumberTextWatcher(mEtCard.getEditText()));
    // LengthFilter counts every character as displayed, including any spaces in the text;
    // bindRepayCard strips those spaces before sending.
    et_card.setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});

    EditText et_phone = mEtPhone.getEditText();
    et_phone.addTextChangedListener(new PhoneFormatWatcher(mEtPhone.getEditText()));
    et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
    // The limit of 13 also counts displayed characters, so an 11-digit number that carries two
    // spaces still fits; PhoneNumberWatcher removes spaces before it counts.
    et_phone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13)});
    // This watcher is added after PhoneFormatWatcher, so on each change it runs second and sees
    // the formatted text.
    et_phone.addTextChangedListener(new PhoneNumberWatcher());

    // Fields and rule names pair by position: the card field uses "string" and the phone field
    // uses "verify_phone". Each result comes back through onCheckResult.
    FieldValidator.watchAll(this, new EditText[] { et_card, et_phone }, new String[] { "string", "verify_phone" });

    onCheckResult(false);
  }

  /**
   * Called only from the bind success callback. finish() takes this form off the back stack, so
   * pressing Back on the card info screen does not return here.
   */
  final void openCardInfo() {
    startActivity(new Intent(this, RepayCardInfoActivity.class));
    finish();
  }

  @Override public void onCheckResult(boolean succeed) {
    // FillCheckListener callback from FieldValidator. The next button is enabled exactly while the
    // latest check passed.
    mBtnNext.setEnabled(succeed);
  }

  /**
   * 绑定银行卡
   */
  @OnClick(R.id.btn_next)  public void bindRepayCard() {
    EventTracker.onEvent(this, tag, "下一步");
    // Spaces are removed so that only digits reach the API. The card uses replaceAll with a
    // one-space regex and the phone uses plain replace; for a single space both give the same
    // result.
    String card = mEtCard.getValue().trim().replaceAll(" ", "");
    String phone = mEtPhone.getValue().trim().replace(" ", "");

    // Loading is hidden again in onSuccess, before the next screen opens.
    showLoading(true);
    // Only onSuccess is overridden here, so failure handling is whatever ToastCallback provides,
    // and this screen stays open.
    api.bindRepayCard(card, phone, new ToastCallback<OrderRecord>() {
      @Override public void onSuccess(OrderRecord record) {
        // The record is stored before openCardInfo, because RepayCardInfoActivity reads it from
        // appState.getRepayCard when it is created.
        appState.setRepayCard(record);
        showLoading(false);
        openCardInfo();
      }
    });
  }

  /**
   * Shows a red error only when exactly 11 digits fail ValidationUtils.isValidPhoneNumber. Shorter or longer
   * input keeps the grey hint, so a half-typed number shows no error.
   */
  private class PhoneNumberWatcher implements TextWatcher {

    @Override public void afterTextChanged(Editable phoneNumber) {
      // Spaces are dropped first so that the length test counts digits only; for example, "123
      // 4567 8901" becomes 11 characters and is then validated.
      String phoneNum = phoneNumber.toString().replaceAll(" ", "");
      if (phoneNum.length() == 11 && !ValidationUtils.isValidPhoneNumber(phoneNum)) {
        mErrorTipTv.setText(getResources().getString(R.string.phone_format_error));
        mErrorTipTv.setTextColor(getResources().getColor(R.color.red));
      } else {
        mErrorTipTv.setText(getResources().getString(R.string.repay_phone_tip));
        mErrorTipTv.setTextColor(getResources().getColor(R.color.grey));
      }
    }

    /**
     * The other two TextWatcher callbacks are required by the interface and do nothing.
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
  }

  /**
   * 持卡人说明
   */
  @OnClick(R.id.ic_name_tip)  public void showNameDialog() {
    EventTracker.onEvent(this, tag, "持卡人说明");

    final ConfirmDialog dialog = new ConfirmDialog(this);
    dialog.setTitle("持卡人说明");
    String prefix = "为了你的账户资金安全，只能绑定持卡人本人的银行卡。\n获取更多帮助，请咨询示例金融还款客服:\n";
    final String hotLine = this.getString(R.string.repay_hotline);
    String hotLineMsg = prefix + hotLine;

    SpannableString hotLineMsgSpannableString = new SpannableString(hotLineMsg);
    // The hotline is appended last, so its index and the end of the string bound exactly the
    // hotline text that becomes the link.
    int start = hotLineMsg.indexOf(hotLine);
    int end = hotLineMsg.length();

    ClickableLinkSpan clickHotLine = new ClickableLinkSpan() {
      @Override public void onClick(View widget) {
        // The confirm dialog is dismissed only while the activity is not finishing. The hotline
        // dialog is then opened on this activity.
        if (!isFinishing()) {
          dialog.dismiss();
        }
        DialogUtils.showRepayHotLineDialog(RepayBindCardActivity.this);
      }
    };
    // Both spans cover the same range, which makes the hotline blue and clickable.
    // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, but not text added
    // at the end.
    hotLineMsgSpannableString.setSpan(clickHotLine, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    hotLineMsgSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    dialog.setMessage(hotLineMsgSpannableString);
    dialog.setConfirmText(R.string.bt_known);
    dialog.show();
  }

  /**
   * Logs an event the same way showNameDialog does, then shows a fixed explanation of the bank's
   * reserved phone number together with an image.
   */
  @OnClick(R.id.ic_phone_tip) public void showPhoneHintDialog() {
    EventTracker.onEvent(this, tag, "手机号说明");
    ConfirmDialog dialog = new ConfirmDialog(this);
    dialog.setTitle("手机号说明");
    dialog.setImage(R.drawable.card_cellphone);
    dialog.setMessage("银行预留手机号是你在办理该银行卡时所填写的手机号。\n没有预留、手机号码忘记或者已停用可联系银行客服更新处理。");
    dialog.setConfirmText("知道了");
    dialog.show();
  }
}
