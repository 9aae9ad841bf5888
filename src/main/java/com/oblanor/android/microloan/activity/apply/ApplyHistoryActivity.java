/*
 * Fetches the application history once in onCreate and shows each loan as a single text row in a
 * plain ArrayAdapter list; with no loans, setEmptyView shows the tv_empty note instead.
 */
package com.oblanor.android.microloan.activity.apply;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.Loan;

import java.util.ArrayList;
import java.util.List;

import static com.oblanor.android.microloan.Util.DateUtils.formatDate;
import static com.oblanor.android.microloan.Util.MoneyFormatter.formatYuan;

/**
 * Lists the user's past loans, one line each: date, amount, days and status, or a note when there
 * are none.
 */
public class ApplyHistoryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading(true);
        api.getApplyHistory(new ToastCallback<List<Loan>>() {
            @Override
            public void onSuccess(List<Loan> loans) {
                showLoading(false);
                // Each row holds the created date, the planned principal in yuan, the days and the
                // status text; for example, 51000 cents over 30 days reads "…  510.00元  30天
                // status".
                List<String> rows = new ArrayList<>();
                for (Loan loan : loans) {
                    rows.add(formatDate(loan.getCreatedAt()) + "  " + formatYuan(loan.getPlanned().getPrincipal())
                            + "  " + loan.getLoanDays() + "天  " + loan.getStatusDesc());
                }
                ListView list = (ListView) findViewById(R.id.list_applies);
                // With zero rows the ListView hides itself and tv_empty is shown in its place.
                list.setEmptyView(findViewById(R.id.tv_empty));
                list.setAdapter(new ArrayAdapter<>(ApplyHistoryActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
