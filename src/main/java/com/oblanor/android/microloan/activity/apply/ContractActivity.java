package com.oblanor.android.microloan.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;

/**
 * Shows one of the two contracts by index: 0 the loan and repayment agreement, 1 the debit
 * authorisation. The texts ship with the app as res/raw/contract_0.html and contract_1.html.
 */
public class ContractActivity extends BaseActivity {
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, ContractActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0) == 1 ? 1 : 0;
        setTitle(index == 0 ? "示例快贷借款还款协议" : "委托划扣授权书");
        ((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_res/raw/contract_" + index + ".html");
    }
}
