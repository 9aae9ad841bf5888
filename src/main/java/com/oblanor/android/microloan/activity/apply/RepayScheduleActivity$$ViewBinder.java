/*
 * Binds the views of RepayScheduleActivity's layout to its fields through ButterKnife. bind
 * resolves each id against source with findRequiredView and assigns the result to the matching
 * field. The TextView fields pass through castView, while the three row containers
 * penaltyInterestView, penaltyServiceView and paidAmountView are stored as plain View. unbind sets
 * all fifteen fields that bind assigned back to null.
 */
package com.oblanor.android.microloan.activity.apply;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.R;

public class RepayScheduleActivity$$ViewBinder<T extends RepayScheduleActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView makes binding fail when an id is absent from source, rather than
        // leaving the field null. The quoted text names the field in that failure's message.
        view = finder.findRequiredView(source, R.id.tv_principal, "field 'tvPrincipal'");
        // castView converts the found View to the field's declared type, TextView here, and
        // reports a bad cast using the same id and field text.
        target.tvPrincipal = finder.castView(view, R.id.tv_principal, "field 'tvPrincipal'");
        view = finder.findRequiredView(source, R.id.tv_interest, "field 'tvInterest'");
        target.tvInterest = finder.castView(view, R.id.tv_interest, "field 'tvInterest'");
        view = finder.findRequiredView(source, R.id.tv_service, "field 'tvService'");
        target.tvService = finder.castView(view, R.id.tv_service, "field 'tvService'");
        view = finder.findRequiredView(source, R.id.tv_penalty_interest, "field 'tvPenaltyInterest'");
        target.tvPenaltyInterest = finder.castView(view, R.id.tv_penalty_interest, "field 'tvPenaltyInterest'");
        view = finder.findRequiredView(source, R.id.tv_penalty_service, "field 'tvPenaltyService'");
        target.tvPenaltyService = finder.castView(view, R.id.tv_penalty_service, "field 'tvPenaltyService'");
        // There is no castView step here because the field is declared as View, so the found view
        // is stored as it is.
        view = finder.findRequiredView(source, R.id.ll_penalty_interest, "field 'penaltyInterestView'");
        target.penaltyInterestView = view;
        view = finder.findRequiredView(source, R.id.ll_penalty_service, "field 'penaltyServiceView'");
        target.penaltyServiceView = view;
        view = finder.findRequiredView(source, R.id.ll_paid_amount, "field 'paidAmountView'");
        target.paidAmountView = view;
        view = finder.findRequiredView(source, R.id.tv_dest_amount_title, "field 'tvDestAmountTitle'");
        target.tvDestAmountTitle = finder.castView(view, R.id.tv_dest_amount_title, "field 'tvDestAmountTitle'");
        view = finder.findRequiredView(source, R.id.tv_total_dest_amount, "field 'tvTotalDestAmount'");
        target.tvTotalDestAmount = finder.castView(view, R.id.tv_total_dest_amount, "field 'tvTotalDestAmount'");
        view = finder.findRequiredView(source, R.id.tv_weibo_discount, "field 'tvWeiboDiscount'");
        target.tvWeiboDiscount = finder.castView(view, R.id.tv_weibo_discount, "field 'tvWeiboDiscount'");
        view = finder.findRequiredView(source, R.id.tv_code_discount, "field 'tvCodeDiscount'");
        target.tvCodeDiscount = finder.castView(view, R.id.tv_code_discount, "field 'tvCodeDiscount'");
        view = finder.findRequiredView(source, R.id.tv_baidu_discount, "field 'tvBaiduDiscount'");
        target.tvBaiduDiscount = finder.castView(view, R.id.tv_baidu_discount, "field 'tvBaiduDiscount'");
        view = finder.findRequiredView(source, R.id.tv_card_discount, "field 'tvCardDiscount'");
        target.tvCardDiscount = finder.castView(view, R.id.tv_card_discount, "field 'tvCardDiscount'");
        view = finder.findRequiredView(source, R.id.tv_paid_amount, "field 'tvPaidAmount'");
        target.tvPaidAmount = finder.castView(view, R.id.tv_paid_amount, "field 'tvPaidAmount'");
    }

    @Override
    public void unbind(final T target) {
        // Clearing the same fields that bind set leaves the target holding no references to the
        // views it was bound to.
        target.tvPrincipal = null;
        target.tvInterest = null;
        target.tvService = null;
        target.tvPenaltyInterest = null;
        target.tvPenaltyService = null;
        target.penaltyInterestView = null;
        target.penaltyServiceView = null;
        target.paidAmountView = null;
        target.tvDestAmountTitle = null;
        target.tvTotalDestAmount = null;
        target.tvWeiboDiscount = null;
        target.tvCodeDiscount = null;
        target.tvBaiduDiscount = null;
        target.tvCardDiscount = null;
        target.tvPaidAmount = null;
    }
}
