/*
 * Lists reduction tasks fetched for a loan amount and term, and reloads them on every onResume.
 * The amount and days come from the current loan when appState has one cached, and otherwise from
 * the default amount and the chosen term. TaskAdapter shows each task's label with its maximum and
 * its earned reduction, and disables rows whose task is not enabled. Tapping a taobao row opens
 * TaoBaoActivity with its maximum reduction, an invite_code row opens InviteCodeActivity, and any
 * other source only shows a toast.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.api.LoanAmountParams;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Money-saving (省钱项) items for the current loan, or for the chosen plan when there is none.
 * Each row opens the screen that earns its reduction. Opened as an application step (from 0),
 * Next moves on to the following step.
 */
public class ScoredItemsActivity extends UserBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty so the adapter can report zero rows before the first fetch; each result
     * replaces it whole.
     */
    private List<Task> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    private TextView infoText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scored_items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoText = (TextView) findViewById(R.id.tv_current_product_info);
        ListView listView = (ListView) findViewById(R.id.list_scored_items);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setVisibility(from == 0 ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(ScoredItemsActivity.this, tag, "下一步");
                onStepFinished();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since the Taobao and invite-code screens change the reductions.
        Loan loan = appState.getCurrentLoan();
        int amount, days;
        // The current loan's figures are used only when appState says one exists and it is cached;
        // otherwise the default amount and term are used.
        if (appState.hasCurrentLoan() && loan != null) {
            amount = loan.getPlanned().getPrincipal();
            days = loan.getLoanDays();
        } else {
            amount = appState.getDefaultAmount();
            days = appState.getTerm();
        }
        // Integer division drops the cents, so 51050 shows as 510元.
        infoText.setText("当前借款" + amount / 100 + "元/" + days + "天");
        showLoading(true);
        api.getScoredItems(new LoanAmountParams(amount, days), new ToastCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> result) {
                showLoading(false);
                // The list is replaced, not merged, and notifyDataSetChanged redraws the rows from
                // the new one.
                tasks = result;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes tasks directly, matching getItemId.
        Task task = tasks.get(position);
        EventTracker.onEvent(this, tag, task.getSource().label());
        switch (task.getSource()) {
            case taobao:
                Intent intent = new Intent(this, TaoBaoActivity.class);
                // Passes the maximum reduction, in cents, under the extra amount.
                intent.putExtra("amount", task.getMaxReduction());
                startActivity(intent);
                break;
            case invite_code:
                startActivity(new Intent(this, InviteCodeActivity.class));
                break;
            default:
                Toast.makeText(this, "暂不支持该项", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Task getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose task is not enabled are drawn but cannot be clicked, so onItemClick never
            // receives them.
            return tasks.get(position).getEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only new ones are inflated from simple_list_item_2.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The second line shows the maximum and the earned reduction; for example, 2000 and
            // 500 cents give 最高可减20.00元，已减5.00元.
            Task task = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(task.getSource().label());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText("最高可减"
                    + MoneyFormatter.formatYuan(task.getMaxReduction()) + "，已减"
                    + MoneyFormatter.formatYuan(task.getActualReduction()));
            return convertView;
        }
    }
}
