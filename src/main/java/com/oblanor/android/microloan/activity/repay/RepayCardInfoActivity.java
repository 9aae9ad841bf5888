package com.oblanor.android.microloan.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.OrderRecord;

public class RepayCardInfoActivity extends BaseActivity {
  @Bind(R.id.tv_bank_info)  TextView mTvBankInfo;

  @Override protected int getLayoutId() {
    return R.layout.activity_repay_card_info;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showBankInfo();
  }

  /**
   * Reads the record that RepayBindCardActivity stored. With no record, the text stays as the
   * layout set it.
   */
  private void showBankInfo() {
    OrderRecord record = appState.getRepayCard();
    if (record != null) {
      String cardNo = record.getCardNo();
      // The text is the bank name, then the card type, then the last four digits of the card
      // number. For example, a number ending in "6789" gives "... (***6789)".
      String number = record.getBankName() + record.getCardType() + " (***" +
          cardNo.substring(cardNo.length() - 4) + ")";
      mTvBankInfo.setText(number);
    }
  }

  @OnClick({R.id.tv_change_card, R.id.bt_next}) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_change_card:

        EventTracker.onEvent(this, tag, "更改银行卡");
        // The bind screen opens a fresh card info screen, so this one with the old card closes.
        startActivity(new Intent(this, RepayBindCardActivity.class));
        finish();
        break;

      case R.id.bt_next:

        EventTracker.onEvent(this, tag, "下一步");
        startActivity(new Intent(this, RepayActivity.class));
        break;

      default:
        break;
    }
  }
}
