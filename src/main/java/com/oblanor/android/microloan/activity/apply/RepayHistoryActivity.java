/*
 * Shows the repayments of one loan in a ListView. onCreate asks loadCurrentLoan for the loan, and
 * on success stores its repayment list in repayments. Only after that does it attach the anonymous
 * adapter to mList. The adapter reuses row views through a ViewHolder kept in each view's tag, and
 * fills each row with the formatted amount, date, type label and channel label.
 */
package com.oblanor.android.microloan.activity.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.PayChannel;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.Repayment;

import java.util.List;

import static com.oblanor.android.microloan.Util.DateUtils.formatDateTime;
import static com.oblanor.android.microloan.Util.MoneyFormatter.formatCents;

/**
 * Lists the repayments of the loan returned by loadCurrentLoan. The screen closes itself when there is
 * nothing to list.
 */
public class RepayHistoryActivity extends BaseActivity {
    /**
     * Stays null until loadCurrentLoan succeeds. The adapter reads it, so it must be set before the
     * adapter is attached.
     */
    List<Repayment> repayments;

    /**
     * Assigned by RepayHistoryActivity$$ViewBinder.bind and set back to null by its unbind.
     */
    @Bind(R.id.list_repayments)
    ListView mList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repay_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCurrentLoan(new ToastCallback<Loan>() {
            @Override
            public void onSuccess(Loan response) {
                // The null check comes first, so getRepayments is never called on a missing loan.
                // An empty list also closes the screen rather than showing an empty list.
                if (response == null || response.getRepayments().isEmpty())
                    finish();
                else {
                    repayments = response.getRepayments();
                    mList.setAdapter(adapter);
                }
            }
        });
    }

    BaseAdapter adapter = new BaseAdapter() {
        public Repayment getRepayment(int i) {
            return repayments.get(i);
        }

        @Override
        public int getCount() {
            return repayments.size();
        }

        @Override
        public Object getItem(int i) {
            return getRepayment(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids stay stable only while the list is unchanged.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder v;
            // A null view means there is no row to reuse. A new row is inflated, its four
            // TextViews are looked up once and cached in a ViewHolder set as the tag. A reused
            // view takes its holder from the tag and skips findViewById.
            if (view == null) {
                view = LayoutInflater.from(RepayHistoryActivity.this).inflate(R.layout.layout_repay_list_item, null);
                v = new ViewHolder();
                v.amountView = (TextView) view.findViewById(R.id.tv_repay_amount);
                v.dateView = (TextView) view.findViewById(R.id.tv_repay_date);
                v.wayView = (TextView) view.findViewById(R.id.tv_repay_way);
                v.typeView = (TextView) view.findViewById(R.id.tv_repay_type);
                view.setTag(v);
            } else v = (ViewHolder) view.getTag();

            // Every text is rewritten on each call, because a reused row still shows the previous
            // item's values.
            Repayment repayment = getRepayment(i);
            v.amountView.setText(formatCents(repayment.getAmount()));
            v.dateView.setText(formatDateTime(repayment.getRepayDate()));
            v.typeView.setText(RepayType.labelOf(repayment.getRepayType()));
            v.wayView.setText(PayChannel.labelOf(repayment.getPayChannel()));
            return view;
        }

        class ViewHolder {
            TextView amountView, dateView, typeView, wayView;
        }
    };
}
