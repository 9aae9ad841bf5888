/*
 * Lets the user pick a partial repayment amount on a slider. onCreate starts loadRepayRange, whose
 * callback stores the fetched RepayInfo and then calls initSlider. Only at that point are the
 * labels filled and the slider listener attached, because every amount calculation reads
 * repayInfo. Slider moves update selectedAmount and the three amount labels. The next button
 * writes that amount and the PARTIAL type into appState before navigating on.
 */
package com.oblanor.android.microloan.activity.repay;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.Util.Navigator;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.RepayInfo;
import com.oblanor.android.microloan.model.RepayType;

public class PartialConfirmActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    @Bind(R.id.tv_repay_partial_current_amount)
    TextView mCurrentAmount;
    @Bind(R.id.tv_repay_partial_min)
    TextView mMinAmount;
    @Bind(R.id.tv_repay_partial_max)
    TextView mMaxAmount;
    @Bind(R.id.tv_repay_partial_amount)
    TextView mRepayAmount;
    @Bind(R.id.tv_repay_partial_left_amount)
    TextView mLeftAmount;
    @Bind(R.id.repay_seekBar)
    SeekBar mAmountSlider;

    /**
     * Holds the absolute amount, which is the minimum plus the snapped slider offset, not the raw
     * progress value.
     */
    private int selectedAmount;
    RepayInfo repayInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partial_confirm;
    }

    public void loadRepayRange() {
        showLoading(true);
        api.getRepayRange(new ToastCallback<RepayInfo>() {
            @Override
            public void onSuccess(RepayInfo result) {
                repayInfo = result;
                initSlider();
                showLoading(false);
            }
        });
    }

    final void initSlider() {
        int maxAmount = repayInfo.getMaxAmount();
        int minAmount = repayInfo.getMinAmount();

        mMinAmount.setText(MoneyFormatter.formatYen(minAmount));
        mMaxAmount.setText(MoneyFormatter.formatYen(maxAmount));
        // The slider counts the offset above the minimum, so its range runs from 0 to max minus
        // min; with min 50000 and max 200000 it runs from 0 to 150000.
        mAmountSlider.setMax(maxAmount - minAmount);
        mAmountSlider.setProgress(0);
        // When only one amount is possible there is nothing to choose, so no listener is attached
        // and selectedAmount stays at the minimum.
        if (minAmount != maxAmount) {
            mAmountSlider.setOnSeekBarChangeListener(this);
        }
        selectedAmount = minAmount;

        showAmounts(selectedAmount);
    }

    @OnClick(R.id.repay_part_next)
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.repay_part_next:
                EventTracker.onEvent(this, tag, "下一步");
                appState.setRepayAmount(selectedAmount);
                appState.setRepayType(RepayType.PARTIAL);
                Navigator.navigateNext(this);
                break;
        }
    }

    private void showAmounts(int amount) {
        mCurrentAmount.setText(MoneyFormatter.formatYen(amount));
        mRepayAmount.setText(MoneyFormatter.formatYuan(amount));
        // The remaining amount is the maximum minus the chosen amount, e.g. 200000 - 80000 =
        // 120000.
        mLeftAmount.setText(MoneyFormatter.formatYuan(repayInfo.getMaxAmount() - amount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRepayRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int amount = repayInfo.getMinAmount();
        // 按10000步长取整
        selectedAmount = amount + progress / 10000 * 10000;
        showAmounts(selectedAmount);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
