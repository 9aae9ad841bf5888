/*
 * Shows the logged-in user's current loan application and turns taps on it into actions for a
 * listener. A Loan arrives two ways: onStart asks the host activity for it when the session is
 * verified and logged in, and a pull on the refresh container calls fetchApply. fetchApply fetches
 * the loan through loanApi, stores it in the session, renders it and then ends the refresh. Both
 * paths hand the loan to renderApply, which sets the bound views' text, icons and visibility from
 * the loan's state and amounts. handleClick maps the tapped view, and for the main button the
 * state of the loan kept in the session, to one ApplyAction for the delegate.
 */
package com.oblanor.android.microloan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DateUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.model.Breakdown;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanCompletion;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.PageRequest;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class CurrentApplyFragment extends BaseFragment<CurrentApplyFragment.ActionListener> {

    /**
     * handleClick produces each of these values. APPLY, REPAY and AUTH_CARD all come from the same
     * main button and depend on the stored loan's state.
     */
    public static enum ApplyAction { APPLY, REPAY, MODIFY_CARD, HOTLINE, CANCEL, EXPECTED_REPAY_DETAIL, REPAY_HISTORY, AUTH_CARD }

    /**
     * Implemented by the delegate the base fragment holds. It is called once per handled tap and
     * never with null.
     */
    public interface ActionListener {
        void onTargetClick(ApplyAction target);
    }


    /**
     * Fields are package-private and filled by the generated view binder in this package. Each id
     * here must match the one the binder looks up.
     */
    @Bind(R.id.tv_apply_amount)
    TextView tvAmount;
    @Bind(R.id.iv_status)
    ImageView statusIcon;
    @Bind(R.id.tv_status_name)
    TextView tvStatusName;
    @Bind(R.id.tv_status_info)
    TextView tvStatusInfo;
    @Bind(R.id.tv_date_value)
    TextView tvDateValue;
    @Bind(R.id.tv_date_title)
    TextView tvDateTitle;
    @Bind(R.id.btn_modify_card)
    View btnModifyCard;
    @Bind(R.id.tv_dest_amount_title)
    TextView tvDestAmountTitle;
    /**
     * Its title, tvDestAmountTitle, switches between two labels depending on whether anything has
     * been repaid.
     */
    @Bind(R.id.tv_dest_amount_value)
    TextView tvExpectedRepayAmount;

    @Bind(R.id.tv_due_day_counter_title)
    TextView tvDueDayCounterTitle;
    @Bind(R.id.tv_due_day_counter_value)
    TextView tvDueDayCounterValue;
    @Bind(R.id.tv_penalty_amount)
    TextView tvPenaltyAmount;
    @Bind(R.id.tv_paid_amount)
    TextView tvPaidAmount;
    /**
     * renderApply sets its label, visibility and enabled state per loan state. handleClick derives
     * the action from the stored loan rather than from this label.
     */
    @Bind(R.id.btn_apply_operation)
    Button btnOperation;

    @Bind(R.id.ll_lend_card)
    View lendCardView;
    @Bind(R.id.ll_paid_amount)
    View paidAmountView;
    @Bind(R.id.ll_penalty_amount)
    View penaltyAmountView;
    @Bind(R.id.ll_due_date_counter)
    View dueDateCounterView;
    @Bind(R.id.ll_date)
    View dateView;
    @Bind(R.id.ll_expected_repay_amount)
    View expectedRepayAmountView;
    @Bind(R.id.btn_cancel_apply)
    TextView btnCancel;
    @Bind(R.id.tv_bank_name)
    TextView tvBankName;
    @Bind(R.id.tv_card_no)
    TextView tvCardNo;
    /**
     * Pull-to-refresh container. onViewCreated installs its header and handler, and stopRefreshing
     * ends its spinner.
     */
    @Bind(R.id.ptr_layout)
    PtrFrameLayout mPtrLayout;

    /**
     * The guard lets both fetch callbacks call this unconditionally: refreshComplete runs only
     * while a refresh is in progress.
     */
    private void stopRefreshing() {
        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }
    }

    /**
     * Every section is its own switch on the same state, so a state added to LoanState falls into
     * each switch's default. The rows hidden for one state are shown again when a later render (a
     * pull to refresh) has a value for them, and only OVERDUE turns the status name red.
     */
    private void renderApply(Loan loan) {
        // Every section below switches on this one value, so a null state throws at the first
        // switch.
        LoanState state = loan.getState();
        // The lend-card row reflects the session, not the loan being rendered; a null card hides
        // the row.
        PageRequest card = session.getLendCard();
        // Overdue days are signed, and the LENT sections read negative values as days left before
        // the due date: -2 is two days before due.
        int days = loan.getOverdueDays();
        Breakdown planned = loan.getPlanned();
        Breakdown actual = loan.getActual();

        // 贷款金额
        tvAmount.setText(MoneyFormatter.formatCents(planned.getPrincipal()));

        // 应还款金额
        switch (state) {
            case COMPLETED:
                expectedRepayAmountView.setVisibility(View.GONE);
                break;
            default:
                expectedRepayAmountView.setVisibility(View.VISIBLE);
                // Remaining amount, for example planned total 1000 minus repaid 300 shows 700.
                tvExpectedRepayAmount.setText(MoneyFormatter.formatCents(planned.getTotal() - actual.getTotal()));
                // Any positive repaid total switches the title to dest_amount_left; with nothing
                // repaid it uses destine_repay_amount.
                if (actual.getTotal() > 0) {
                    tvDestAmountTitle.setText(R.string.dest_amount_left);
                } else {
                    tvDestAmountTitle.setText(R.string.destine_repay_amount);
                }
        }

        // 放款银行卡
        if (card != null) {
            lendCardView.setVisibility(View.VISIBLE);
            tvBankName.setText(card.getBankName());
            tvCardNo.setText(card.getCardNo());
        } else {
            lendCardView.setVisibility(View.GONE);
        }

        // 逾期罚金
        if (state == LoanState.OVERDUE) {
            // The penalty figure comes from the planned breakdown's fees, not from anything paid,
            // and is computed only in this OVERDUE branch.
            int penalty = loan.getPlanned().totalFees();
            penaltyAmountView.setVisibility(View.VISIBLE);
            tvPenaltyAmount.setText(MoneyFormatter.formatCents(penalty));
        } else {
            penaltyAmountView.setVisibility(View.GONE);
        }

        // 已还款金额
        switch (state) {
            case COMPLETED:
            case OVERDUE:
            case LENT:
                // Even in these three states, the paid row hides while the repaid total is zero.
                if (actual.getTotal() > 0) {
                    paidAmountView.setVisibility(View.VISIBLE);
                    tvPaidAmount.setText(MoneyFormatter.formatCents(actual.getTotal()));
                } else {
                    paidAmountView.setVisibility(View.GONE);
                }
                break;
            default:
                paidAmountView.setVisibility(View.GONE);
                break;
        }

        // 取消按钮
        switch (state) {
            case REVIEWING:
            case AUTH_CARD:
                btnCancel.setVisibility(View.VISIBLE);
                break;
            default:
                btnCancel.setVisibility(View.GONE);
                break;
        }

        // 日期
        dateView.setVisibility(View.VISIBLE);
        // The row is made visible just before this switch, so the default case is the only place
        // that hides it.
        switch (state) {
            case COMPLETED:
                tvDateValue.setText(DateUtils.formatDate(loan.getClosedAt()));
                tvDateTitle.setText(R.string.repay_date);
                break;
            case OVERDUE:
            case LENT:
                tvDateValue.setText(DateUtils.formatDate(loan.getDueAt()));
                tvDateTitle.setText(R.string.dueDate);
                break;
            case REVIEWING:
            case AUTH_CARD:
            case PASSED:
            case REJECTED:
            case CANCELED:
                // Loan length with the day unit appended: 14 renders as "14天".
                String dateText = loan.getLoanDays() + "天" ;
                tvDateValue.setText(dateText);
                tvDateTitle.setText(R.string.loan_days);
                break;
            default:
                dateView.setVisibility(View.GONE);
                break;
        }

        // 账户状态
        tvStatusName.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // The name's colour is reset to dark grey just before this switch, so a red name from an
        // earlier OVERDUE render does not carry into another state.
        switch (state) {
            case COMPLETED:
                if (loan.getCompletion() == LoanCompletion.ROLL_OVER) {
                    tvStatusName.setText(R.string.apply_status_name_rollover);
                    tvStatusInfo.setText(R.string.apply_status_info_rollover);
                } else {
                    tvStatusName.setText(R.string.apply_status_name_complete);
                    tvStatusInfo.setText(R.string.apply_status_info_complete);
                }
                break;
            case OVERDUE:
                tvStatusName.setTextColor(Color.RED);
                statusIcon.setImageResource(R.drawable.ic_error);
                // The checks run in order: any repayment wins, then 3 or more days, then 1 to 2
                // days, then the due day itself. For example, nothing paid with days 5 picks the
                // 2d_plus info, and days 2 picks the plain overdue info.
                if (loan.getActual().getTotal() > 0) {
                    tvStatusName.setText(R.string.apply_status_name_partial_paid);
                    tvStatusInfo.setText(R.string.apply_status_info_partial_paid);
                } else if (days >= 3) {
                    tvStatusName.setText(R.string.apply_status_name_overdue);
                    tvStatusInfo.setText(R.string.apply_status_info_overdue_2d_plus);
                } else if (days > 0) {
                    tvStatusName.setText(R.string.apply_status_name_overdue);
                    tvStatusInfo.setText(R.string.apply_status_info_overdue);
                } else if (days == 0) {
                    tvStatusName.setText(R.string.apply_status_name_due_day);
                    tvStatusInfo.setText(R.string.apply_status_info_due_day);
                }
                break;
            case LENT:
                tvStatusName.setText(R.string.apply_status_name_lent);
                // The clock icon marks days -3 to -1. Days -5 or days 0 fall to the ok icon.
                if (loan.getOverdueDays() >= -3 && loan.getOverdueDays() < 0) {
                    statusIcon.setImageResource(R.drawable.ic_clock);
                    tvStatusInfo.setText(R.string.apply_status_info_before_due);
                } else {
                    statusIcon.setImageResource(R.drawable.ic_ok);
                    tvStatusInfo.setText(R.string.apply_status_info_lent);
                }
                break;
            case REVIEWING:
                statusIcon.setImageResource(R.drawable.ic_waiting);
                tvStatusName.setText(R.string.apply_status_name_audit);
                tvStatusInfo.setText(R.string.apply_status_info_audit);
                break;
            case AUTH_CARD:
                tvStatusName.setText(R.string.apply_status_name_auth_card);
                tvStatusInfo.setText(R.string.apply_status_info_auth_card);
                break;
            case PASSED:
                tvStatusName.setText(R.string.apply_status_name_passed);
                tvStatusInfo.setText(R.string.apply_status_info_passed);
                break;
            case REJECTED:
                statusIcon.setImageResource(R.drawable.ic_error);
                tvStatusName.setText(R.string.apply_status_name_rejected);
                tvStatusInfo.setText(R.string.apply_status_info_rejected);
                break;
            // CANCELED has no break, so it also runs the default branch and gets the ok icon.
            case CANCELED:
                tvStatusName.setText(R.string.apply_status_name_canceled);
                tvStatusInfo.setText(R.string.apply_status_info_canceled);
            default:
                statusIcon.setImageResource(R.drawable.ic_ok);
                break;
        }

        // 逾期天数
        switch (state) {
            case OVERDUE:
                // Only positive overdue days get a counter, so an OVERDUE loan with days 0 hides
                // the row.
                if (days > 0) {
                    dueDateCounterView.setVisibility(View.VISIBLE);
                    tvDueDayCounterTitle.setText(R.string.overdue_days);
                    tvDueDayCounterValue.setText(days + "天");
                } else {
                    dueDateCounterView.setVisibility(View.GONE);
                }
                break;
            case LENT:
                tvDueDayCounterTitle.setText(R.string.repay_counter);
                dueDateCounterView.setVisibility(View.VISIBLE);
                // The counter shows from three days before due: days -3 shows "3天", days 0 shows
                // the due-today text, and days -5 hides the row again after the line above showed
                // it.
                if (days >= -3) {
                    dueDateCounterView.setVisibility(View.VISIBLE);
                    if (days == 0) {
                        tvDueDayCounterValue.setText("您的借款今天到期");
                    } else {
                        tvDueDayCounterValue.setText(-days + "天");
                    }
                } else {
                    dueDateCounterView.setVisibility(View.GONE);
                }
                break;
            default:
                dueDateCounterView.setVisibility(View.GONE);
                break;
        }

        // 清空不需要的下方数字、罚金
        switch (state) {
            // This switch runs after the paid and penalty sections, so for these three states both
            // rows end hidden whatever those sections set.
            case REVIEWING:
            case PASSED:
            case REJECTED:
                paidAmountView.setVisibility(View.GONE);
                penaltyAmountView.setVisibility(View.GONE);
                break;
        }

        // 操作按钮
        btnOperation.setEnabled(true);
        // The button is re-enabled just before this switch because the default case disables it;
        // without that reset, a later state would keep a disabled button.
        switch (state) {
            // For these three states the button appears only when the session allows a new
            // application.
            case REJECTED:
            case CANCELED:
            case COMPLETED:
                // 能重新申请时才显示
                btnOperation.setVisibility(session.canReapply()? View.VISIBLE : View.GONE);
                btnOperation.setText(R.string.apply_again);
                break;
            case OVERDUE:
            case LENT:
                btnOperation.setVisibility(View.VISIBLE);
                btnOperation.setText(R.string.btn_repay);
                break;
            case AUTH_CARD:
                btnOperation.setVisibility(View.VISIBLE);
                btnOperation.setText("验证放款银行卡");
                break;
            default:
                btnOperation.setEnabled(false);
                btnOperation.setVisibility(View.GONE);
                break;
        }

        // 修改按钮
        switch (state) {
            // NEED_REVISE appears only here; every other section handles it through its default
            // branch.
            case REJECTED:
            case CANCELED:
            case COMPLETED:
            case NEED_REVISE:
                btnModifyCard.setVisibility(View.VISIBLE);
                break;
            default:
                btnModifyCard.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Takes no arguments, because everything shown is read from the session and the loan
     * callbacks.
     */
    public static CurrentApplyFragment newInstance() {
        return new CurrentApplyFragment();
    }

    /**
     * Called only from the refresh handler. Without a logged-in session it sends no request.
     */
    private void fetchApply() {
        if (session.isLoggedIn()) {
            loanApi.getCurrentApply(new ApiClient.ResultCallback<Loan>() {
                @Override
                public void onSuccess(Loan loan) {
                    // The loan is stored before rendering so that handleClick, which reads the
                    // session's loan, picks the action that matches what the screen now shows.
                    session.setCurrentLoan(loan);
                    renderApply(loan);
                    stopRefreshing();
                }

                @Override
                public void onError(String msg, String errorCode, String errorField) {
                    // On failure the views keep their last render; only the refresh spinner is
                    // stopped.
                    stopRefreshing();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id the view binder requires, or binding fails.
        return R.layout.fragment_current_apply;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PtrFrameLayout ptrMaterial = mPtrLayout;
        // A header is built each time the view is created and registered as both the header view
        // and a UI handler, so it follows the pull and refresh progress.
        final MaterialHeader header = new MaterialHeader(activity);
        header.setColorSchemeColors(getResources().getIntArray(R.array.theme_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
                PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // The 15s are raw pixels.
        header.setPadding(0, 15, 0, 15);
        header.setPtrFrameLayout(ptrMaterial);
        ptrMaterial.setHeaderView(header);
        ptrMaterial.addPtrUIHandler(header);
        ptrMaterial.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull logs a tracking event before the fetch starts.
                EventTracker.onEvent(activity, className, "当前申请");
                fetchApply();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content is already at its top, so normal
                // scrolling is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // When any of these checks fails, nothing is loaded and the views keep whatever they
        // showed before.
        if (activity != null && session.isVerified() && session.isLoggedIn()) {
            activity.loadCurrentLoan(new ApiClient.ResultCallback<Loan>() {
                @Override
                public void onSuccess(Loan loan) {
                    // Renders directly. This callback neither stores the loan in the session nor
                    // touches the refresh state, and its error branch does nothing.
                    renderApply(loan);
                }

                @Override
                public void onError(String msg, String errorCode, String errorField) {

                }
            });
        }
    }

    @OnClick({R.id.btn_apply_operation, R.id.btn_modify_card, R.id.btn_cancel_apply, R.id.btn_dest_amount_detail,
            R.id.ll_hotline, R.id.btn_paid_amount, R.id.tv_dest_amount_title})
    public void handleClick(View view) {
        // Stays null for ids without a case, such as tv_dest_amount_title, and for main-button
        // taps whose state has no mapping; such taps do nothing.
        ApplyAction target = null;
        switch (view.getId()) {
            case R.id.ll_hotline:
                target = ApplyAction.HOTLINE;
                break;
            case R.id.btn_apply_operation:
                // The action follows the loan stored in the session, not the button label; with no
                // stored loan the tap is dropped.
                Loan loan = session.getCurrentLoan();
                if (loan != null) {
                    // REVIEWING, PASSED, NEED_REVISE and any other unlisted state leave target
                    // null.
                    switch (loan.getState()) {
                        case OVERDUE:
                        case LENT:
                            target = ApplyAction.REPAY;
                            break;
                        case COMPLETED:
                        case REJECTED:
                        case CANCELED:
                            target = ApplyAction.APPLY;
                            break;
                        case AUTH_CARD:
                            target = ApplyAction.AUTH_CARD;
                    }
                }
                break;
            case R.id.btn_modify_card:
                target = ApplyAction.MODIFY_CARD;
                break;
            case R.id.btn_cancel_apply:
                target = ApplyAction.CANCEL;
                break;
            case R.id.btn_dest_amount_detail:
                target = ApplyAction.EXPECTED_REPAY_DETAIL;
                break;
            case R.id.btn_paid_amount:
                target = ApplyAction.REPAY_HISTORY;
                break;
        }
        if (target != null) {
            delegate.onTargetClick(target);
        }
    }
}
