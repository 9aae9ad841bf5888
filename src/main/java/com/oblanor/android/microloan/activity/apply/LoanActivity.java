package com.oblanor.android.microloan.activity.apply;

import android.os.Bundle;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.fragment.LoanFragment;

/**
 * The loan calculator on its own screen, for applying again while Main still shows the last loan.
 */
public class LoanActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoanFragment()).commit();
        }
    }
}
