/*
 * Lets the user check the lend card number and phone before SMS authentication. onCreate watches
 * the phone editor under the "verify_phone" rule and reports each check to onCheckResult, which
 * enables or disables confirm. onStart refills card and phone from the app state whenever the
 * screen becomes visible. Confirm passes the phone as currently edited to AuthCardActivity.
 */
package com.oblanor.android.microloan.activity.receipt;

import android.os.Bundle;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.ui.FillCheckListener;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.LabelEditTextView;
import com.oblanor.android.microloan.ui.LabelValueView;

/**
 * 校验手机
 */
public class ConfirmPhoneActivity extends BaseActivity implements FillCheckListener {

    @Bind(R.id.lv_card_number) LabelValueView mCardView;
    @Bind(R.id.le_phone) LabelEditTextView mPhoneView;
    @Bind(R.id.btn_confirm) Button mConfirmBtn;

    /**
     * Called from onStart, so a card changed in LendCardActivity shows on return; it also resets
     * the phone field to the stored number, discarding any edit.
     */
    private void showPhoneAndCard() {
        PageRequest lendCard = appState.getLendCard();
        mPhoneView.setValue(appState.getUserPhone());
        mCardView.setValue(lendCard.getCardNo());
    }

    @Override
    public void onCheckResult(boolean validate) {
        // Follows each validator result, so confirm is usable only while the phone passes the
        // "verify_phone" check.
        mConfirmBtn.setEnabled(validate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_phone;
    }

    @OnClick(R.id.tv_modify_lend_card)
    public void modifyLendCard() {
        EventTracker.onEvent(this, tag, "修改放款银行卡");
        LendCardActivity.start(this, 1, LendCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the bound phone view exists when its edit text is watched.
        FieldValidator.watch(this, mPhoneView.getEditText(), "verify_phone");
    }

    @OnClick(R.id.btn_confirm)
    public void onNext() {
        EventTracker.onEvent(this, tag, "确定");
        // Uses the edited phone text, not the stored user phone.
        AuthCardActivity.launch(this, mPhoneView.getValue());
    }

    @Override
    protected void onStart() {
        super.onStart();

        showPhoneAndCard();
    }
}
