package com.oblanor.android.microloan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblanor.android.microloan.activity.BaseActivity;

public abstract class UserBaseActivity extends BaseActivity {

	protected static final String EXTRA_FROM = "EXTRA_FROM";
	protected int from;

	/**
	 * The from value reaches the started activity only if that activity reads EXTRA_FROM, as
	 * subclasses of this class do.
	 */
	public static void start(Context context, int from, Class activity) {
		Intent intent = new Intent(context, activity);
		intent.putExtra(EXTRA_FROM, from);
		context.startActivity(intent);
	}

	protected void readFromIntent() {
		// A missing extra reads as 0, so a caller passing 0 cannot be told apart from one passing
		// nothing.
		from = getIntent().getIntExtra(EXTRA_FROM, 0);
	}

	/**
	 * Ends a step screen: opened as an application step (from 0) it moves on to the next step,
	 * otherwise it closes.
	 */
	protected void onStepFinished() {
		if (from == 0) {
			refreshApplyStep();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readFromIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
