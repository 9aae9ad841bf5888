/*
 * Shows the applicant's name as the card holder, takes a card number formatted by
 * CardNumberTextWatcher and a province and city from ProvinceCityCountyView, and binds the card
 * through bindLendCard. Next is enabled only by FieldValidator's callback on the card field. A
 * lend card already in appState prefills the number and the region; otherwise the region view
 * requests its data itself. The card the server returns replaces appState's lend card before
 * onStepFinished.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblanor.android.microloan.CardNumberTextWatcher;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.api.BankCardParams;
import com.oblanor.android.microloan.model.ApplicationDetail;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;
import com.oblanor.android.microloan.ui.LabelEditTextView;
import com.oblanor.android.microloan.ui.LabelValueView;
import com.oblanor.android.microloan.ui.ProvinceCityCountyView;

/**
 * Payout (lend) card step: the holder's card number and the bank's province and city. The bound
 * card is kept in appState, where ConfirmPhoneActivity reads it.
 */
public class LendCardActivity extends UserBaseActivity implements View.OnClickListener {

    private LabelEditTextView cardView;
    private ProvinceCityCountyView addressView;
    private Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lend_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LabelValueView nameView = (LabelValueView) findViewById(R.id.et_name);
        cardView = (LabelEditTextView) findViewById(R.id.et_card_no);
        addressView = (ProvinceCityCountyView) findViewById(R.id.province_city_county);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // The card must be the applicant's own, so the holder is the name from the basic info.
        ApplicationDetail detail = appState.getApplicationDetail();
        nameView.setValue(detail == null ? "" : detail.getName());

        EditText cardEdit = cardView.getEditText();
        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardEdit.addTextChangedListener(new CardNumberTextWatcher(cardEdit));
        // The limit counts the displayed text, including the spaces that onClick strips before
        // sending.
        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        FieldValidator.watch(new FillCheckListener() {
            @Override
            public void onCheckResult(boolean result) {
                nextButton.setEnabled(result);
            }
        }, cardEdit, "string");
        // Starts disabled; only the validator's callback turns it on.
        nextButton.setEnabled(false);

        PageRequest card = appState.getLendCard();
        if (card != null && !TextUtils.isEmpty(card.getCardNo())) {
            cardView.setValue(card.getCardNo());
            // County is passed as -1, since the stored card holds only a province and a city.
            addressView.setAddressId(card.getProvinceId(), card.getCityId(), -1);
        } else {
            // With no saved card, the region view fetches its own data and sets up its display.
            addressView.requestDataAndSetView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the region view without a requestCode check here.
        addressView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_next) return;
        EventTracker.onEvent(this, tag, "下一步");
        // Spaces from the formatted display are removed, so "6222 0000 1234" is sent as
        // 622200001234.
        String cardNo = cardView.getValue().replace(" ", "");
        // Relies on the region view already having a province and a city selected, since their
        // region ids are read directly.
        BankCardParams params = new BankCardParams(cardNo, addressView.getProvince().getRegionId(),
                addressView.getCity().getRegionId());
        showLoading(true);
        api.bindLendCard(params, new ToastCallback<PageRequest>() {
            @Override
            public void onSuccess(PageRequest result) {
                showLoading(false);
                // The card the server returns is stored, not the params, so appState holds what
                // was actually bound.
                appState.setLendCard(result);
                if (from == 0) {
                    Toast.makeText(LendCardActivity.this, "放款银行卡填写完成!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LendCardActivity.this, "放款银行卡修改成功!", Toast.LENGTH_SHORT).show();
                }
                onStepFinished();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The region view's own teardown runs after the activity's.
        addressView.onDestroy();
    }
}
