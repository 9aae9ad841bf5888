/*
 * Screen where the user picks a loan amount and a term and sees the resulting repayment figures.
 * onResume reuses the plans held in session, or fetches them through loadLoanData, which sorts
 * them by term and stores them back; renderLoanDays and renderLoanNums then rebuild the chip rows,
 * and refreshRepayment fills the figures from loanNum and selectedPlan. Chip clicks write the
 * choice to session and refresh the figures, onPause persists it, and the apply and reduce buttons
 * pass selectedPlan on through session before routing to login, scored items, apply confirm or
 * apply progress.
 */
package com.oblanor.android.microloan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DisplayUtil;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.activity.TestActivity;
import com.oblanor.android.microloan.activity.apply.ApplyConfirmActivity;
import com.oblanor.android.microloan.activity.loginregist.LoginActivity;
import com.oblanor.android.microloan.activity.user.ApplyProgressActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.model.AuthItem;
import com.oblanor.android.microloan.model.RepaymentCalculator;
import com.oblanor.android.microloan.api.ApiClient;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends BaseFragment without a type argument, so delegate is typed as Object, and this class
 * reaches it only through showProgress.
 */
public class LoanFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout loanNumLayout;
    private LinearLayout loanDaysLayout;
    private Button applyButton;
    private RelativeLayout reduceLayout;
    private LinearLayout continueReduceLayout;
    private TextView repaymentHighText;
    private TextView repaymentLowText;
    private TextView repaymentLowFirstText;
    private TextView reduceNumText;
    private TextView wantReduceText;
    private TextView loanNumText;

    /**
     * Amount in whole units, while session stores cents: a stored 50000 gives loanNum 500.
     */
    private int loanNum;
    /**
     * Term in the same units as getLoanDays, which renderLoanDays compares it with to choose
     * selectedPlan.
     */
    private int loanDays;
    /**
     * Set by renderLoanDays or a term click, read by refreshRepayment, and handed to session when
     * reduce or apply is tapped.
     */
    private RepaymentCalculator selectedPlan;
    private int titleClickCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_borrow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // BaseFragment has already inflated and bound the layout, and session was set in
        // BaseFragment.onCreate, so the defaults can be read here.
        bindViews(view);
        // Integer division drops any cents, e.g. 50050 becomes 500.
        loanNum = session.getDefaultAmount()/100;
        loanDays = session.getDefaultLoanDay();
        return view;
    }

    /**
     * The fragment itself listens to apply, reduce and the amount text, and onClick tells them
     * apart by view id.
     */
    private void bindViews(View view) {
        loanNumLayout = (LinearLayout) view.findViewById(R.id.layout_loan_num);
        loanDaysLayout = (LinearLayout) view.findViewById(R.id.layout_loan_days);

        applyButton = (Button) view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        reduceLayout = (RelativeLayout) view.findViewById(R.id.layout_reduce);
        reduceLayout.setOnClickListener(this);

        continueReduceLayout = (LinearLayout) view.findViewById(R.id.layout_continue_reduce);
        repaymentHighText = (TextView) view.findViewById(R.id.text_repayment_num_high);
        repaymentLowText = (TextView) view.findViewById(R.id.text_repayment_num_low);
        repaymentLowFirstText = (TextView) view.findViewById(R.id.text_repayment_num_low_first);
        reduceNumText = (TextView) view.findViewById(R.id.text_reduce_num);
        wantReduceText = (TextView) view.findViewById(R.id.text_want_reduce);
        loanNumText = (TextView) view.findViewById(R.id.text_loan_num);
        loanNumText.setOnClickListener(this);
    }

    /**
     * Amount chips come from the first plan's amount list only; after loadLoanData's sort that is
     * the shortest term. Each chip has weight 1 so the row splits its width evenly, with 20dp
     * outer margins on the end chips and 10dp between chips, and the chip whose amount equals
     * loanNum is drawn selected.
     */
    private void renderLoanNums(final List<RepaymentCalculator> plans) {

        // Cleared first because this runs on every onResume, and old chips would otherwise stay
        // beside the new ones.
        loanNumLayout.removeAllViews();
        // plans.get(0) needs a non-empty list; both callers skip rendering when the list is empty.
        for (int i = 0; i < plans.get(0).getAmounts().size(); i++) {
            final int amount = plans.get(0).getAmounts().get(i) / 100;
            final TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            textView.setPadding(0, DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPxLarge(getActivity(), 100));
            if (i == 0) {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 20), 0, DisplayUtil.dpToPx(getActivity(), 10), 0);
            } else if (i == plans.get(0).getAmounts().size() - 1) {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPx(getActivity(), 20), 0);
            } else {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPx(getActivity(), 10), 0);
            }
            textView.setGravity(Gravity.CENTER);
            // Chip values are cents divided by 100 to match loanNum: 100000 shows as 1000 and is
            // drawn selected when loanNum is 1000.
            if (loanNum == amount) {
                textView.setBackgroundResource(R.drawable.shape_loan_num_true);
                textView.setTextColor(getActivity().getResources().getColor(R.color.red));
            } else {
                textView.setBackgroundResource(R.drawable.shape_loan_num_false);
                textView.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            }
            textView.setText(String.valueOf(amount));
            loanNumText.setText(String.valueOf(loanNum));
            loanNumLayout.addView(textView);
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Session keeps the full cents value and loanNum is read back from it so both
                    // agree; refreshRepayment must come after loanNum is updated.
                    session.setDefaultAmount(plans.get(0).getAmounts().get(position));
                    loanNum = session.getDefaultAmount() / 100;
                    loanNumText.setText(String.valueOf(loanNum));
                    refreshRepayment();

                    // Repaints every chip: the tapped one red on the selected shape, all others
                    // grey on the plain shape.
                    for (int i = 0; i < loanNumLayout.getChildCount(); i++) {
                        if (i == position) {
                            loanNumLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_loan_num_true);
                            textView.setTextColor(getActivity().getResources().getColor(R.color.red));
                        } else {
                            loanNumLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_loan_num_false);
                            ((TextView) loanNumLayout.getChildAt(i)).setTextColor(Color.rgb(0x88, 0x88, 0x88));
                        }
                    }
                }
            });
        }
    }

    /**
     * A null next-apply result opens the confirm screen, and any other result opens the progress
     * screen. On error, the toast shows the server's message.
     */
    private void checkApplyStatus() {
        // Reached only from the apply button when the user is logged in.
        loanApi.getNextApply(new ApiClient.ResultCallback<AuthItem>() {
            @Override
            public void onSuccess(AuthItem data) {
                if (null == data) {
                    startActivity(ApplyConfirmActivity.class);
                } else {
                    startActivity(ApplyProgressActivity.class);
                }
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * One chip per plan. Each plan's getLoanDays value is the label and is matched against
     * loanDays. refreshRepayment needs selectedPlan to be non-null, so the stored term must match
     * a plan, or an earlier selection must exist.
     */
    private void renderLoanDays(final List<RepaymentCalculator> plans) {
        // Cleared first for the same reason as the amount row.
        loanDaysLayout.removeAllViews();
        for (int i = 0; i < plans.size(); i++) {
            final int day = plans.get(i).getLoanDays();
            final TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            textView.setPadding(0, DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPxLarge(getActivity(), 100));
            if (i == 0) {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 20), 0, DisplayUtil.dpToPx(getActivity(), 10), 0);
            } else if (i == plans.size() - 1) {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPx(getActivity(), 20), 0);
            } else {
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(DisplayUtil.dpToPx(getActivity(), 10), 0, DisplayUtil.dpToPx(getActivity(), 10), 0);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(String.valueOf(plans.get(i).getLoanDays()));
            // If several plans share one term, selectedPlan ends on the last of them because the
            // loop keeps going.
            if (loanDays == day) {
                textView.setBackgroundResource(R.drawable.shape_loan_num_true);
                textView.setTextColor(getActivity().getResources().getColor(R.color.red));
                selectedPlan = plans.get(i);
            } else {
                textView.setBackgroundResource(R.drawable.shape_loan_num_false);
                textView.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            }
            loanDaysLayout.addView(textView);
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedPlan is set before refreshRepayment, which reads its rates.
                    selectedPlan = plans.get(position);
                    session.setDefaultLoanDay(plans.get(position).getLoanDays());
                    loanDays = session.getDefaultLoanDay();
                    refreshRepayment();
                    for (int i = 0; i < loanDaysLayout.getChildCount(); i++) {
                        if (i == position) {
                            loanDaysLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_loan_num_true);
                            ((TextView) loanDaysLayout.getChildAt(i)).setTextColor(getActivity().getResources().getColor(R.color.red));
                        } else {
                            loanDaysLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_loan_num_false);
                            ((TextView) loanDaysLayout.getChildAt(i)).setTextColor(Color.rgb(0x88, 0x88, 0x88));
                        }
                    }
                }
            });
        }
    }

    /**
     * Figures come from loanNum in whole units times the plan's rates. For example, with loanNum
     * 500, a min repay rate of 1.02 gives 510.00, a max repay rate of 0.05 gives 25.00, a repay
     * rate of 0.02 gives 10.00, and the reduction is 25.00 - 10.00 = 15.00.
     * BigDecimal.valueOf(double) uses the double's shortest decimal form, so 0.05 stays exactly
     * 0.05.
     */
    private void refreshRepayment() {
        final BigDecimal loanNumD = BigDecimal.valueOf(loanNum);
        BigDecimal maxRepayment = loanNumD.multiply(BigDecimal.valueOf(selectedPlan.getMaxRepayRate()));
        BigDecimal amountLow = loanNumD.multiply(BigDecimal.valueOf(selectedPlan.getMinRepayRate()));
        BigDecimal repayment = loanNumD.multiply(BigDecimal.valueOf(selectedPlan.getRepayRate()));
        // Rounded half up to two places: loanNum 333 at a rate of 1.015 gives 337.995, shown as
        // 338.00.
        final double repaymentLow = amountLow.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // calculateRepayment takes cents, so loanNum is scaled back by 100. The result is printed
        // with formatCents.
        final int repaymentAmountHigh = selectedPlan.calculateRepayment(loanNum * 100);
        // Logged-in users see the reduce block and the high and low figures; others see only the
        // lowest figure.
        if (session.isLoggedIn()) {
            reduceLayout.setVisibility(View.VISIBLE);
            final double reduceAmount = maxRepayment.subtract(repayment).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Chooses the labels: a calculateRepayment result of 51000 cents against a
            // repaymentLow of 510.0 gives 510.0 <= 510.0, so the high figure carries the 元 unit
            // and a parenthesised notice, and the low figures drop their 最低 prefix.
            if (repaymentAmountHigh / 100.0 <= repaymentLow) {
                repaymentHighText.setText(String.format("%s元(您已获得最大减息)", MoneyFormatter.formatCents(repaymentAmountHigh)));
                // %s prints the double's own form, so 510.00 appears as 510.0 here, while the
                // other branch formats with %.2f.
                repaymentLowText.setText(String.format("%s", repaymentLow));
                repaymentLowFirstText.setText(String.format("%s", repaymentLow));
            } else {
                repaymentHighText.setText(String.format("%s", MoneyFormatter.formatCents(repaymentAmountHigh)));
                repaymentLowText.setText(String.format("最低%.2f", repaymentLow));
                repaymentLowFirstText.setText(String.format("最低%.2f", repaymentLow));
            }
            // A positive reduction shows it along with both figures; zero or less, e.g. when the
            // max rate does not exceed the repay rate, shows wantReduceText and only the first low
            // figure. INVISIBLE keeps each view's space, so the layout does not shift when this
            // flips.
            if (reduceAmount > 0) {
                continueReduceLayout.setVisibility(View.VISIBLE);
                wantReduceText.setVisibility(View.INVISIBLE);
                reduceNumText.setText(String.format("- %.2f元", reduceAmount));
                repaymentLowFirstText.setVisibility(View.INVISIBLE);
                repaymentHighText.setVisibility(View.VISIBLE);
                repaymentLowText.setVisibility(View.VISIBLE);
            } else {
                continueReduceLayout.setVisibility(View.INVISIBLE);
                wantReduceText.setVisibility(View.VISIBLE);
                repaymentLowFirstText.setVisibility(View.VISIBLE);
                repaymentHighText.setVisibility(View.INVISIBLE);
                repaymentLowText.setVisibility(View.INVISIBLE);
            }
        } else {
            // GONE removes the reduce block from the layout, unlike the INVISIBLE views above.
            reduceLayout.setVisibility(View.GONE);
            repaymentLowText.setVisibility(View.INVISIBLE);
            repaymentHighText.setVisibility(View.INVISIBLE);
            repaymentLowFirstText.setVisibility(View.VISIBLE);
            repaymentLowFirstText.setText(String.format("最低%.2f", repaymentLow));
        }
    }

    /**
     * Every path through the callback hides the progress indicator again: error, empty list and
     * success.
     */
    private void loadLoanData() {
        showProgress(true);
        ApiClient.ResultCallback<List<RepaymentCalculator>> callback =
                new ApiClient.ResultCallback<List<RepaymentCalculator>>() {
                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                        // On error nothing is redrawn, so any chips and figures already shown stay
                        // as they were.
                        showProgress(false);
                    }

                    @Override
                    public void onSuccess(List<RepaymentCalculator> data) {
                        // Ascending by term, so chips run shortest first and plans.get(0) in
                        // renderLoanNums is the shortest term: terms 14, 7 and 30 become 7, 14,
                        // 30.
                        Collections.sort(data, new Comparator<RepaymentCalculator>() {
                            @Override
                            public int compare(RepaymentCalculator c1, RepaymentCalculator c2) {
                                return c1.getLoanDays() - c2.getLoanDays();
                            }
                        });
                        // Stored before the empty check, so session can hold an empty list, and
                        // onResume then fetches again instead of rendering.
                        session.setLoanPlans(data);
                        // With no plan there is no chip or figure to show.
                        if (data.isEmpty()) {
                            showProgress(false);
                            return;
                        }
                        // setLoanPlans moves a stored amount or term that the plans lack to one
                        // they offer.
                        loanNum = session.getDefaultAmount() / 100;
                        loanDays = session.getDefaultLoanDay();
                        // renderLoanDays runs before refreshRepayment so selectedPlan is set from
                        // the current term.
                        renderLoanDays(data);
                        renderLoanNums(data);
                        refreshRepayment();
                        showProgress(false);
                    }
                };
        // Both requests share one callback; logged-in users get evaluateProducts, others
        // getProductRange.
        if (session.isLoggedIn()) {
            loanApi.evaluateProducts(callback);
        } else {
            loanApi.getProductRange(callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_loan_num:
                // every fifth tap on the amount opens the test screen
                titleClickCount++;
                // Taps 5, 10, 15 and so on open it; the count is never reset while this fragment
                // instance lives.
                if (titleClickCount % 5 == 0) {
                    startActivity(TestActivity.class);
                }
                break;
            case R.id.layout_reduce:
                // selectedPlan goes to session, not into the Intent, before either screen opens.
                session.setSelectedPlan(selectedPlan);
                EventTracker.onEvent(getActivity(), className, getString(R.string.discount));
                if (session.isLoggedIn()) {
                    ScoredItemsActivity.start(getActivity(), 1, ScoredItemsActivity.class);

                } else {

                    // Builds the Intent by hand, with the same effect as the startActivity(Class)
                    // helper used for apply.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.btn_apply:
                // Same hand-off as reduce; a logged-in user then goes through checkApplyStatus,
                // which opens confirm or progress depending on the server's next-apply result.
                session.setSelectedPlan(selectedPlan);
                EventTracker.onEvent(getActivity(), className, getString(R.string.apply_now));

                if (session.isLoggedIn()) {
                    checkApplyStatus();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        List<RepaymentCalculator> plans = session.getLoanPlans();

        // Cached plans are reused only when non-empty and not marked stale; otherwise they are
        // fetched. renderLoanDays runs before refreshRepayment here too, so selectedPlan matches
        // the stored term.
        if (null != plans && !plans.isEmpty() && !session.isPlanStale()) {
            renderLoanNums(plans);
            renderLoanDays(plans);
            refreshRepayment();
        } else {
            loadLoanData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the current amount and term every time onPause() runs.
        session.saveLoanDefaults();
    }

}
