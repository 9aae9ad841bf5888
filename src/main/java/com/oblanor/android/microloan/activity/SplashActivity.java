/*
 * Launch screen that routes to the welcome pages on first boot and to MainActivity otherwise.
 * onCreate first starts an RSA key request when AppState holds none, then either opens
 * WelcomeActivity or, for a logged-in user, loads the account and, for a verified one, the current
 * loan into AppState before opening MainActivity. Every failure along that chain still opens
 * MainActivity, and each route finishes the splash screen. checkVersionAndReport runs at the end
 * of onCreate whichever route was taken.
 */
package com.oblanor.android.microloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.log.LogTaskRunner;
import com.oblanor.android.microloan.log.LogType;

public class SplashActivity extends BaseActivity {

    private void navigateTo(Class targetActivity) {
        // Finishing right after the launch keeps the splash screen off the back stack.
        startActivity(new Intent(this, targetActivity));
        finish();
    }

    private void gotoWelcome() {
        // Clearing the first-boot flag before leaving means later launches skip the welcome pages.
        appState.setFirstBoot(false);
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void fetchRsaKey() {
        // The key is requested only when none is stored, and a failure is just logged, so launch
        // goes on without it.
        if (TextUtils.isEmpty(appState.getRsaKey())) {
            api.getRsaKey(new ApiClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    appState.setRsaKey(result);
                }

                @Override
                public void onError(String msg, String errorCode, String errorField) {
                    Log.i(tag, "failed to get rsa key");
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Requests run one after another, user info and then, only for a verified account, the current
     * loan; MainActivity opens exactly once in each branch, after whatever data succeeded has been
     * stored.
     */
    public void loadAccountAndOpenMain() {
        if (appState.isLoggedIn()) {
            api.getUserInfo(new ApiClient.ResultCallback<Account>() {
                @Override
                public void onSuccess(Account result) {
                    appState.setAccount(result);
                    if (result.getVerified()) {
                        api.getCurrentApply(new ApiClient.ResultCallback<Loan>() {
                            @Override
                            public void onSuccess(Loan result) {
                                appState.setCurrentLoan(result);
                                navigateTo(MainActivity.class);
                            }

                            @Override
                            public void onError(String msg, String errorCode, String errorField) {
                                navigateTo(MainActivity.class);
                            }
                        });
                    } else {
                        navigateTo(MainActivity.class);
                    }
                }

                @Override
                public void onError(String msg, String errorCode, String errorField) {
                    navigateTo(MainActivity.class);
                }
            });
        } else {
            navigateTo(MainActivity.class);
        }
    }

    protected void checkVersionAndReport() {
        // Writes the version string when the stored one is missing or differs; an equal stored
        // value is left as is.
        if (appState.getAppVersion() == null || !appState.getAppVersion().equals("1.4.0")) {
            appState.setAppVersion("1.4.0");
        }
        // Runs whether or not the stored version was changed above.
        LogTaskRunner.uploadIfStale(this, LogType.DeviceInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before routing and not awaited, so navigation never waits for the key.
        fetchRsaKey();

        if (appState.isFirstBoot()) {
            gotoWelcome();
        } else {
            loadAccountAndOpenMain();
        }

        checkVersionAndReport();
    }
}
