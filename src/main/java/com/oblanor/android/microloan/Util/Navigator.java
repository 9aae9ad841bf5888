package com.oblanor.android.microloan.Util;

import android.app.Activity;
import android.content.Intent;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.activity.repay.RepayBindCardActivity;
import com.oblanor.android.microloan.activity.repay.RepayCardInfoActivity;

/**
 * The repay step after the amount and type are stored in AppState: the bound repay card's screen,
 * or binding one when there is none.
 */
public class Navigator {

    public static void navigateNext(Activity activity) {
        Class<?> next = AppState.getInstance().getRepayCard() != null
                ? RepayCardInfoActivity.class : RepayBindCardActivity.class;
        activity.startActivity(new Intent(activity, next));
    }
}
