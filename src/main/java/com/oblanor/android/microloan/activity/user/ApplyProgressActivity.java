/*
 * Shows the loan application steps as rows and opens each step's form screen when its row is
 * tapped. Rows are marked complete from the server's progress report. The rows are bound once in
 * onCreate, but progress is fetched on every onResume, so coming back from a step screen refreshes
 * the marks. Server options are tied to rows only by exact label text, so a label the switch does
 * not list marks nothing.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.SelectionGroup;
import com.oblanor.android.microloan.ui.LayoutItemView;

import java.util.List;

public class ApplyProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These row fields are set only by bindStepRows. The progress callback writes to them, so they
     * must be bound before the first fetch.
     */
    LayoutItemView basicInfoItem;
    LayoutItemView ispInfoItem;
    LayoutItemView professionInfoItem;
    LayoutItemView contactItem;
    LayoutItemView identifyItem;
    LayoutItemView lendCardItem;
    LayoutItemView scoredItem;

    //打开页面
    private void openPage(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Looks up each row and registers this activity as its click listener. onClick then tells the
     * rows apart by view id.
     */
    private void bindStepRows() {

        basicInfoItem = (LayoutItemView) findViewById(R.id.basic_info);
        basicInfoItem.setOnClickListener(this);
        ispInfoItem = (LayoutItemView) findViewById(R.id.isp_info);
        ispInfoItem.setOnClickListener(this);
        professionInfoItem = (LayoutItemView) findViewById(R.id.profession_info);
        professionInfoItem.setOnClickListener(this);
        contactItem = (LayoutItemView) findViewById(R.id.contact);
        contactItem.setOnClickListener(this);
        identifyItem = (LayoutItemView) findViewById(R.id.identify);
        identifyItem.setOnClickListener(this);
        lendCardItem = (LayoutItemView) findViewById(R.id.lend_card);
        lendCardItem.setOnClickListener(this);
        scoredItem = (LayoutItemView) findViewById(R.id.scored);
        scoredItem.setOnClickListener(this);
    }

    private void refreshProgress() {

        // Only sets "已完成" on filled options. Unfilled options leave the row's text as it was,
        // so a row is never cleared here.
        api.getProgress(new ToastCallback<SelectionGroup>() {

            @Override
            public void onSuccess(SelectionGroup group) {

                // A null group, a null option list or an empty list changes nothing, and the rows
                // keep whatever text they had.
                if (group != null) {
                    List<SelectionGroup.Option> options = group.getOptions();
                    if (options != null && options.size() != 0) {
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).isFilled()) {
                                // Labels are compared as exact strings. An option whose label
                                // matches none of the seven cases is skipped because the switch
                                // has no default. A repeated label simply sets the same row again.
                                // For example, a filled option labelled as the contact step sets
                                // contactItem's text to the completed text, and an unfilled one is
                                // never reached here.
                                switch (options.get(i).getLabel()) {
                                    case "基本信息":
                                        basicInfoItem.setTextDescribe("已完成");
                                        break;
                                    case "运营商信息":
                                        ispInfoItem.setTextDescribe("已完成");
                                        break;
                                    case "职业信息":
                                        professionInfoItem.setTextDescribe("已完成");
                                        break;
                                    case "联系人":
                                        contactItem.setTextDescribe("已完成");
                                        break;
                                    case "本人与身份证合影":
                                        identifyItem.setTextDescribe("已完成");
                                        break;
                                    case "放款银行卡":
                                        lendCardItem.setTextDescribe("已完成");
                                        break;
                                    case "省钱项":
                                        scoredItem.setTextDescribe("已完成");
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_progress;
    }

    @Override
    public void onClick(View v) {
        // A view id without a case does nothing.
        switch (v.getId()) {
            case R.id.basic_info:
                openPage(BasicInfoActivity.class);
                break;
            case R.id.isp_info:
                openPage(IspInfoActivity.class);
                break;
            case R.id.profession_info:
                openPage(ProfessionInfoActivity.class);
                break;
            case R.id.contact:
                openPage(ContactActivity.class);
                break;
            case R.id.identify:
                openPage(IdentifyActivity.class);
                break;
            case R.id.lend_card:
                openPage(LendCardActivity.class);
                break;
            case R.id.scored:
                openPage(ScoredItemsActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here, before the first onResume, because refreshProgress writes to these rows.
        bindStepRows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so a step saved in a child screen shows as
        // completed when the user returns.
        refreshProgress();
    }
}
