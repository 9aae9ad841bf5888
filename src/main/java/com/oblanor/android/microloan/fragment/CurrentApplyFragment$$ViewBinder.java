/*
 * Wires the fragment's layout to its fields. bind looks up each view by id in the given source,
 * casts it to the field's declared type where that type is narrower than View, and stores it on
 * the target. Seven clickable views get a debouncing listener that forwards to the target's single
 * handleClick, which tells them apart by view id; three of these get only the listener and no
 * field. unbind clears the same 24 fields that bind sets, so it is meant to follow a bind on the
 * same target.
 */
package com.oblanor.android.microloan.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblanor.android.microloan.R;

/**
 * The bound type may be the fragment or a subclass of it. The fields it writes must be visible
 * from this package, which is why the fragment declares them without private.
 */
public class CurrentApplyFragment$$ViewBinder<T extends CurrentApplyFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails, with the quoted description in its message, when the id is
        // absent from the source. castView fails the same way when the found view is not of the
        // field's type. A layout change that drops or retypes a view therefore surfaces here, at
        // bind time.
        target.tvAmount = finder.castView(finder.findRequiredView(source, R.id.tv_apply_amount, "field 'tvAmount'"), R.id.tv_apply_amount, "field 'tvAmount'");
        target.statusIcon = finder.castView(finder.findRequiredView(source, R.id.iv_status, "field 'statusIcon'"), R.id.iv_status, "field 'statusIcon'");
        target.tvStatusName = finder.castView(finder.findRequiredView(source, R.id.tv_status_name, "field 'tvStatusName'"), R.id.tv_status_name, "field 'tvStatusName'");
        target.tvStatusInfo = finder.castView(finder.findRequiredView(source, R.id.tv_status_info, "field 'tvStatusInfo'"), R.id.tv_status_info, "field 'tvStatusInfo'");
        target.tvDateValue = finder.castView(finder.findRequiredView(source, R.id.tv_date_value, "field 'tvDateValue'"), R.id.tv_date_value, "field 'tvDateValue'");
        target.tvDateTitle = finder.castView(finder.findRequiredView(source, R.id.tv_date_title, "field 'tvDateTitle'"), R.id.tv_date_title, "field 'tvDateTitle'");
        // One lookup serves both a field and a click handler, hence the combined description.
        // btnModifyCard is declared as View, so the result is stored without a cast.
        View view = finder.findRequiredView(source, R.id.btn_modify_card, "field 'btnModifyCard' and method 'handleClick'");
        target.btnModifyCard = view;
        // The debouncing listener ignores clicks that arrive before its re-enable step has run on
        // the main thread, so a quick double tap reaches handleClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_dest_amount_title, "field 'tvDestAmountTitle' and method 'handleClick'");
        // tvDestAmountTitle is both a text field and a click source. Its clicks reach handleClick
        // like the others, and that method decides by id whether anything follows.
        target.tvDestAmountTitle = finder.castView(view, R.id.tv_dest_amount_title, "field 'tvDestAmountTitle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        target.tvExpectedRepayAmount = finder.castView(finder.findRequiredView(source, R.id.tv_dest_amount_value, "field 'tvExpectedRepayAmount'"), R.id.tv_dest_amount_value, "field 'tvExpectedRepayAmount'");
        target.tvDueDayCounterTitle = finder.castView(finder.findRequiredView(source, R.id.tv_due_day_counter_title, "field 'tvDueDayCounterTitle'"), R.id.tv_due_day_counter_title, "field 'tvDueDayCounterTitle'");
        target.tvDueDayCounterValue = finder.castView(finder.findRequiredView(source, R.id.tv_due_day_counter_value, "field 'tvDueDayCounterValue'"), R.id.tv_due_day_counter_value, "field 'tvDueDayCounterValue'");
        target.tvPenaltyAmount = finder.castView(finder.findRequiredView(source, R.id.tv_penalty_amount, "field 'tvPenaltyAmount'"), R.id.tv_penalty_amount, "field 'tvPenaltyAmount'");
        target.tvPaidAmount = finder.castView(finder.findRequiredView(source, R.id.tv_paid_amount, "field 'tvPaidAmount'"), R.id.tv_paid_amount, "field 'tvPaidAmount'");
        view = finder.findRequiredView(source, R.id.btn_apply_operation, "field 'btnOperation' and method 'handleClick'");
        target.btnOperation = finder.castView(view, R.id.btn_apply_operation, "field 'btnOperation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        // These six row containers are held as plain View fields, so the found view is assigned
        // without castView; the fragment only toggles their visibility.
        target.lendCardView = finder.findRequiredView(source, R.id.ll_lend_card, "field 'lendCardView'");
        target.paidAmountView = finder.findRequiredView(source, R.id.ll_paid_amount, "field 'paidAmountView'");
        target.penaltyAmountView = finder.findRequiredView(source, R.id.ll_penalty_amount, "field 'penaltyAmountView'");
        target.dueDateCounterView = finder.findRequiredView(source, R.id.ll_due_date_counter, "field 'dueDateCounterView'");
        target.dateView = finder.findRequiredView(source, R.id.ll_date, "field 'dateView'");
        target.expectedRepayAmountView = finder.findRequiredView(source, R.id.ll_expected_repay_amount, "field 'expectedRepayAmountView'");
        view = finder.findRequiredView(source, R.id.btn_cancel_apply, "field 'btnCancel' and method 'handleClick'");
        target.btnCancel = finder.castView(view, R.id.btn_cancel_apply, "field 'btnCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        target.tvBankName = finder.castView(finder.findRequiredView(source, R.id.tv_bank_name, "field 'tvBankName'"), R.id.tv_bank_name, "field 'tvBankName'");
        target.tvCardNo = finder.castView(finder.findRequiredView(source, R.id.tv_card_no, "field 'tvCardNo'"), R.id.tv_card_no, "field 'tvCardNo'");
        // After the pull-to-refresh container, the remaining three ids are looked up only to
        // attach listeners and are not kept on the target, so unbind has nothing to clear for
        // them.
        target.mPtrLayout = finder.castView(finder.findRequiredView(source, R.id.ptr_layout, "field 'mPtrLayout'"), R.id.ptr_layout, "field 'mPtrLayout'");
        ((View) finder.findRequiredView(source, R.id.btn_paid_amount, "method 'handleClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.btn_dest_amount_detail, "method 'handleClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.ll_hotline, "method 'handleClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleClick(v);
            }
        });
    }

    /**
     * Only the field references are dropped; the click listeners set in bind stay on the views.
     * Code that reads these fields, such as a render, must not run again before the next bind.
     */
    @Override
    public void unbind(T target) {
        target.tvAmount = null;
        target.statusIcon = null;
        target.tvStatusName = null;
        target.tvStatusInfo = null;
        target.tvDateValue = null;
        target.tvDateTitle = null;
        target.btnModifyCard = null;
        target.tvDestAmountTitle = null;
        target.tvExpectedRepayAmount = null;
        target.tvDueDayCounterTitle = null;
        target.tvDueDayCounterValue = null;
        target.tvPenaltyAmount = null;
        target.tvPaidAmount = null;
        target.btnOperation = null;
        target.lendCardView = null;
        target.paidAmountView = null;
        target.penaltyAmountView = null;
        target.dueDateCounterView = null;
        target.dateView = null;
        target.expectedRepayAmountView = null;
        target.btnCancel = null;
        target.tvBankName = null;
        target.tvCardNo = null;
        target.mPtrLayout = null;
    }
}
