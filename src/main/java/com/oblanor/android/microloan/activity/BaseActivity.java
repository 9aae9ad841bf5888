/*
 * Shared base for the app's screens. onCreate sets the layout from getLayoutId, warns when
 * offline, assigns the ApiClient and AppState, sets up the toolbar and binds views with
 * ButterKnife, so subclasses may use api and appState only after super.onCreate returns. Each
 * activity keeps one loading dialog, which showLoading opens and closes and which ToastCallback
 * and SilentCallback hide when a request fails. refreshApplyStep asks the server for the next
 * application step and hands it to routeToApplyStep, which opens that step's screen and finishes
 * this one. loadCurrentLoan serves the current loan from AppState or reloads it through the API,
 * and the lifecycle methods log each transition.
 */
package com.oblanor.android.microloan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.ConnectivityUtils;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.apply.ApplyConfirmActivity;
import com.oblanor.android.microloan.activity.user.BasicInfoActivity;
import com.oblanor.android.microloan.activity.user.ContactActivity;
import com.oblanor.android.microloan.activity.user.IdentifyActivity;
import com.oblanor.android.microloan.activity.user.IspInfoActivity;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.activity.user.ProfessionInfoActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.dialog.LoadingDialog;
import com.oblanor.android.microloan.model.AuthCategory;
import com.oblanor.android.microloan.model.AuthItem;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.api.ApiClient;

/**
 * 基础Activity，完成数据共享和一些预支
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the concrete subclass, so a SplashActivity logs under "SplashActivity".
     */
    protected final String tag = this.getClass().getSimpleName();
    /**
     * api and appState are assigned in onCreate, so both are null until super.onCreate has run.
     */
    public ApiClient api;
    public AppState appState;
    protected Toolbar toolbar;

    /**
     * The dialog currently shown by showLoading, or null once it has been dismissed.
     */
    private LoadingDialog loadingDialog;

    private void initToolbar() {
        // findViewById finds the toolbar only after setContentView, which onCreate calls first;
        // layouts without tb_toolbar simply get no action bar, and the up arrow added here is
        // handled in onOptionsItemSelected.
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * A null item means no step remains, so the confirm screen opens. Otherwise the item's
     * category picks the screen, and a category not listed opens nothing. When finishAfter is true,
     * this activity finishes after the launch.
     */
    protected void routeToApplyStep(AuthItem nextApply, boolean finishAfter) {
        if (nextApply == null) {
            startActivity(new Intent(this, ApplyConfirmActivity.class));
        } else {
            AuthCategory category = nextApply.getCategory();
            switch (category) {
                case personal:
                    BasicInfoActivity.start(this, 0, BasicInfoActivity.class);
                    break;
                case photo:
                    IdentifyActivity.start(this, 0, IdentifyActivity.class);
                    break;
                case contact:
                    ContactActivity.start(this, 0, ContactActivity.class);
                    break;
                case isp:
                    IspInfoActivity.start(this, 0, IspInfoActivity.class);
                    break;
                case finance:
                    ProfessionInfoActivity.start(this, 0, ProfessionInfoActivity.class);
                    break;
                case card:
                    LendCardActivity.start(this, 0, LendCardActivity.class);
                    break;
                case scored_items:
                    startActivity(new Intent(this, ScoredItemsActivity.class));
                    break;
            }
        }
        // finishAfter applies in every branch, including a category that matched no case and
        // started nothing.
        if (finishAfter) this.finish();
    }

    /**
     * Returns false without calling the callback when there is no account; otherwise returns true,
     * and the callback gets the loan either at once from AppState or later when the request
     * completes.
     */
    public boolean loadCurrentLoan(ApiClient.ResultCallback<Loan> callback) {
        boolean isLoggedIn = true;
        if (appState.hasAccount()) {
            Loan loan = appState.getCurrentLoan();
            // With needsRefresh false and a stored loan, the callback runs before this method
            // returns; otherwise a request is made and the loading dialog is shown for it.
            if (appState.needsRefresh() || loan == null) {
                showLoading(true);
                api.getCurrentApply(new ApiClient.ResultCallback<Loan>() {
                    @Override
                    public void onSuccess(Loan result) {
                        // Stored before the callback runs, so callback code that reads appState
                        // sees the new loan.
                        appState.setCurrentLoan(result);
                        showLoading(false);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                        callback.onError(msg, errorCode, errorField);
                    }
                });
            } else {
                callback.onSuccess(loan);
            }
        } else {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    protected boolean hasPermission(String permission) {
        // True only when the permission is granted right now; a denied or never-requested
        // permission gives false.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A true call while a dialog is already visible opens no second one; a false call dismisses it
     * and drops the reference, and does nothing when none is showing.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogUtils.showLoadingDialog(this);
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Layout resource that onCreate passes to setContentView before any other setup.
     */
    protected abstract int getLayoutId();

    /**
     * Inner, not static, because onError needs the enclosing activity for the toast and the
     * dialog; subclasses supply only onSuccess.
     */
    public abstract class ToastCallback<T> implements ApiClient.ResultCallback<T> {
        @Override
        public void onError(String msg, String errorCode, String errorField) {
            Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            showLoading(false);
        }
    }

    /**
     * Like ToastCallback, but a failure only hides the loading dialog, with no message for the
     * user.
     */
    public abstract class SilentCallback<T> implements ApiClient.ResultCallback<T> {
        @Override
        public void onError(String msg, String errorCode, String errorField) {
            showLoading(false);
        }
    }

    /**
     * On success the dialog is hidden and the result is routed with finishAfter true, so this
     * screen closes; on failure ToastCallback shows the message and this screen stays open.
     */
    public void refreshApplyStep() {
        showLoading(true);
        api.getNextApply(new ToastCallback<AuthItem>() {
            @Override
            public void onSuccess(AuthItem result) {
                showLoading(false);
                routeToApplyStep(result, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that the toolbar lookup and ButterKnife binding below can find views in
        // the layout.
        setContentView(getLayoutId());

        // The offline dialog does not stop creation; the rest of onCreate still runs.
        if (!ConnectivityUtils.isConnected()) {
            DialogUtils.showNetworkErrorDialog(this);
        }

        // initialize
        api = ApiClient.requireInstance();
        appState = AppState.getInstance();

        // Toolbar
        initToolbar();

        // ButterKnife
        ButterKnife.bind(this);

        Log.i(tag, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");

        // Dismisses a loading dialog still open when the activity is destroyed, so it does not
        // outlive the screen.
        showLoading(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The toolbar's up arrow just finishes this activity and returns to whatever screen is
            // below it.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume report to EventTracker as a pair for each screen.
        EventTracker.trackPause(this);
        Log.i(tag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackResume(this);
        Log.i(tag, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(tag, "onStop");
    }
}
