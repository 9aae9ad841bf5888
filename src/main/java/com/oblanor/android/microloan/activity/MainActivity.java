/*
 * Main screen with two tabs in a ViewPager. Page 0 shows the current loan when the user is logged
 * in and has one, otherwise the loan form; page 1 shows the credit items. The fragments report
 * clicks through the listener interfaces, and each click becomes a tracked event plus a new
 * screen, a dialog, a hotline call or a loan cancel. onCreate loads a missing account, asks for
 * phone-state permission to report device info, and sets up the upgrade checker that each onResume
 * uses. A public static MainHandler shows and dismisses a downloading dialog by message code.
 */
package com.oblanor.android.microloan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.ChannelReader;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.apply.ApplyHistoryActivity;
import com.oblanor.android.microloan.activity.apply.LoanActivity;
import com.oblanor.android.microloan.activity.apply.RepayHistoryActivity;
import com.oblanor.android.microloan.activity.apply.RepayScheduleActivity;
import com.oblanor.android.microloan.activity.loginregist.LoginActivity;
import com.oblanor.android.microloan.activity.receipt.ConfirmPhoneActivity;
import com.oblanor.android.microloan.activity.repay.RepaymentTypeActivity;
import com.oblanor.android.microloan.activity.user.BasicInfoActivity;
import com.oblanor.android.microloan.activity.user.ContactActivity;
import com.oblanor.android.microloan.activity.user.IdentifyActivity;
import com.oblanor.android.microloan.activity.user.IspInfoActivity;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.activity.user.ProfessionInfoActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.activity.user.UserSettingActivity;
import com.oblanor.android.microloan.api.ClientInfoParams;
import com.oblanor.android.microloan.dialog.ConfirmDialog;
import com.oblanor.android.microloan.dialog.CustomAlertDialog;
import com.oblanor.android.microloan.fragment.ConfirmDialogFragment;
import com.oblanor.android.microloan.fragment.CreditsFragment;
import com.oblanor.android.microloan.fragment.CurrentApplyFragment;
import com.oblanor.android.microloan.fragment.LoanFragment;
import com.oblanor.android.microloan.log.LogTaskRunner;
import com.oblanor.android.microloan.log.LogType;
import com.oblanor.android.microloan.model.ApiResult;
import com.oblanor.android.microloan.model.Account;
import com.solvefen.client.UpdateCallback;
import com.solvefen.client.UpgradeChecker;

import java.util.Locale;

/**
 * App主界面，包含两个选项卡：借款，信用
 */
public class MainActivity extends BaseActivity implements
        CreditsFragment.ItemClickListener,
        CurrentApplyFragment.ActionListener,
        ConfirmDialogFragment.DialogListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * Filled by MainActivity$$ViewBinder, which assigns these fields directly, so they cannot be
     * private.
     */
    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.tab)
    TabLayout mTabLayout;

    /**
     * Starts far behind the current clock, so the first back press always measures more than 2000
     * ms and shows the exit toast.
     */
    private long lastBackPressTime = 10000;

    /**
     * Static and replaced by each onCreate, so it always points at the handler of the most
     * recently created instance.
     */
    public static MainHandler handler;
    /**
     * Built in onCreate by initUpdateManager; onResume relies on it being set already.
     */
    UpgradeChecker updateManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Confirm callback of the hotline ConfirmDialogFragment opened by onTargetClick for HOTLINE.
     */
    @Override
    public void onOk() {
        // Dashes are stripped before dialing, e.g. "123-456" becomes "123456". Without CALL_PHONE
        // the permission is asked for first, and the call starts once it is granted.
        String phone = getString(R.string.service_phone).replace("-", "");
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // ACTION_CALL needs CALL_PHONE at run time; request code 2 routes the answer back to
        // onRequestPermissionsResult.
        int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            startActivity(call);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // new Handler() binds to the looper of the thread that creates it, here the main thread,
        // so messages from any thread are handled on the UI thread.
        handler = new MainHandler();

        // Set up the action bar.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // A logged-in user without a cached account gets it fetched in the background; the pages
        // below may be created before it arrives.
        if (appState.isLoggedIn() && !appState.hasAccount()) {
            loadUserInfo();
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(pagerAdapter);

        // The tab labels come from SectionsPagerAdapter.getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // Must stay in onCreate, because onResume calls updateManager.checkForUpdate on the object
        // created here.
        initUpdateManager();

        requestPhonePermission();
    }

    /**
     * If READ_PHONE_STATE is already granted, no request is made and the info is reported
     * (when stale) right away; otherwise it is reported once the permission is granted.
     */
    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            reportDeviceInfo();
        }
    }

    /**
     * Distinct request codes are what let onRequestPermissionsResult tell the phone-state answer
     * from the call answer.
     */
    final static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    reportDeviceInfo();

                }
                // A denial does nothing, so device info is not reported until a later onCreate
                // finds the permission granted.
                return;
            }
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-enters onOk, which now finds the permission granted and starts the call.
                    onOk();
                }
                return;
        }
    }

    private void reportDeviceInfo() {
        LogTaskRunner.uploadIfStale(this, LogType.DeviceInfo);
        LogTaskRunner.uploadIfStale(this, LogType.App);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs at most once per 10 minutes (600 * 1000 ms): a check 5 minutes after the last recorded
     * one measures 300000 and returns, while one after 11 minutes proceeds. The time is recorded
     * only when no update is found, so while an update exists the dialog comes back on every
     * resume.
     */
    private void checkUpgrade() {
        long lastCheckTime = appState.getLastUpgradeCheckTime();
        long timeSinceUpgrade = System.currentTimeMillis() - lastCheckTime;
        if (timeSinceUpgrade < 600 * 1000) {
            Log.d(tag, "no need to check upgrade");
            return;
        }
        Log.d(tag, "checkUpgrade");
        api.checkUpdate(ClientInfoParams.create(), new SilentCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                if (result.hasUpdate()) {
                    DialogUtils.showUpdateDialog(MainActivity.this, result);
                } else {
                    appState.setLastUpgradeCheckTime(System.currentTimeMillis());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key-down of back is handled here; any other key or action falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Trace: a second press 1500 ms after the first gives 1500, not more than 2000, so it
            // goes to super's default back handling; one 2500 ms later shows the toast again and
            // resets the timer.
            long time = System.currentTimeMillis() - lastBackPressTime;
            if (time > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();

                handled = true;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 1 shows the downloading dialog, 2 dismisses it, and 3 dismisses it and shows a toast by
     * arg1: 0 for a network message, 1 or 2 for resource not found. Codes 2 and 3 need an earlier
     * 1 to have set downloadingDialog.
     */
    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    showDownloadingDialog();
                    break;
                case 2:
                    downloadingDialog.dismiss();
                    break;
                case 3:
                    downloadingDialog.dismiss();
                    // An arg1 other than 0, 1 or 2 only dismisses the dialog, with no toast.
                    if (msg.arg1 == 0) {
                        Toast.makeText(MainActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1 || msg.arg1 == 2) {
                        Toast.makeText(MainActivity.this, "未找到资源", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Assigned only by showDownloadingDialog.
     */
    Dialog downloadingDialog;

    private void showDownloadingDialog() {
        // Each code 1 replaces the field with a new dialog, so a later code 2 or 3 dismisses only
        // the newest one.
        downloadingDialog = DialogUtils.createDownloadingDialog(this);
        downloadingDialog.show();
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        FragmentManager manager;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            manager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Called to instantiate the fragment for the given page.
            if (position == 1) {
                return CreditsFragment.newInstance();
            } else {
                if (appState.isLoggedIn() && appState.hasCurrentLoan()) {
                    return CurrentApplyFragment.newInstance();
                } else {
                    return new LoanFragment();
                }
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
            }
            // Unreachable while getCount returns 2.
            return null;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so getItem runs
         * again and page 0 can switch between CurrentApplyFragment and LoanFragment.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

    }

    /**
     * Runs only with an account. On success it forgets the cancelled loan, then sets the adapter
     * again so page 0 is rebuilt, now as LoanFragment.
     */
    private void cancelLoan() {
        if (appState.getAccount() != null) {
            api.cancelApply(new ToastCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    appState.setCurrentLoan(null);

                    showCancelledTip();
                    pagerAdapter.notifyDataSetChanged();
                    mViewPager.setAdapter(pagerAdapter);
                }
            });
        }
    }

    /**
     * Cancel on the hotline confirm dialog needs no action.
     */
    @Override
    public void onCancel() {

    }

    private void loadUserInfo() {
        // The account is stored only on success; on failure it stays unset, and the next onCreate
        // of a logged-in user asks again.
        api.getUserInfo(new SilentCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                appState.setAccount(account);
            }
        });
    }

    private void initUpdateManager() {
        // The channel read by ChannelReader is prefixed with "jiuji_" before it goes to the
        // checker.
        String channel = "jiuji_" + ChannelReader.readChannel(this);
        // The version endpoint is appState's API URL followed by appconfig/version.
        updateManager = new UpgradeChecker(this, channel, "1.4.0", 60L, appState.getApiUrl() + "appconfig/version");
        updateManager.setListener(new UpdateCallback() {
            @Override
            public void showUpdateDialog(String title, String message, DialogInterface.OnClickListener listener) {
                Log.d(tag, "showForceUpgradeDialog" + title + message);
                ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setConfirmButton(R.string.upgrade_now, listener);
                dialog.show();
            }

            @Override
            public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
                Log.d(tag, "showUpgradeDialog" + title + message);
                CustomAlertDialog dialog = new CustomAlertDialog(MainActivity.this);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.upgrade_now, okListener);
                dialog.setNegativeButton(R.string.upgrade_later, cancelListener);
                dialog.show();
            }

            @Override
            public void onNetworkError(String msg, boolean quietCheck) {
                Log.d(tag, "onNetworkError");
            }

            @Override
            public void onNoUpdate(String msg, boolean quietCheck) {
                Log.d(tag, "onNoUpdate");
            }

            @Override
            public void showMessage(String msg) {
                // Besides the toast, it marks DeviceInfo as uploaded in appState and shows a new
                // downloading dialog that is not stored in downloadingDialog, so MainHandler codes
                // 2 and 3 cannot dismiss it.
                Log.d(tag, "onStartDownload " + msg);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                appState.markLogUploaded(LogType.DeviceInfo);
                DialogUtils.createDownloadingDialog(MainActivity.this).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks run on every resume: checkUpgrade keeps its own 10-minute limit, and
        // checkForUpdate is left to UpgradeChecker.
        checkUpgrade();

        updateManager.checkForUpdate();
    }

    /**
     * context is used only to build the dialog and to track events; the confirm button always
     * cancels the loan of this activity.
     */
    public void confirmCancelLoan(final Context context) {

        final CustomAlertDialog dialog = new CustomAlertDialog(context);

        dialog.setMessage("您确定要取消申请吗?");
        dialog.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EventTracker.onEvent(context, "取消申请对话框", "取消");
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("取消申请", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EventTracker.onEvent(context, "取消申请对话框", "确定");
                // cancelLoan is asynchronous, so the dialog closes before the server answers; the
                // cancelled tip appears later, on success only.
                cancelLoan();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showCancelledTip() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("您的借款已经取消");
        dialog.show();
    }

    @Override
    public void onTargetClick(CreditsFragment.ClickTarget target) {
        // While logged out, every credit item leads to login and is tracked as a login click.
        if (!appState.isLoggedIn()) {
            EventTracker.onEvent(this, "信用", "登录");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            switch (target) {
                case PERSONAL_INFO:
                    EventTracker.onEvent(this, "信用", "基本信息");
                    BasicInfoActivity.start(this, 1, BasicInfoActivity.class);
                    break;
                case ISP_INFO:
                    EventTracker.onEvent(this, "信用", "运营商信息");
                    IspInfoActivity.start(this, 1, IspInfoActivity.class);
                    break;
                case FINANCE_INFO:
                    EventTracker.onEvent(this, "信用", "职业信息");
                    ProfessionInfoActivity.start(this, 1, ProfessionInfoActivity.class);
                    break;
                case PHOTO:
                    EventTracker.onEvent(this, "信用", "身份证照片");
                    IdentifyActivity.start(this, 1, IdentifyActivity.class);
                    break;
                case CONTACT:
                    EventTracker.onEvent(this, "信用", "联系人");
                    ContactActivity.start(this, 1, ContactActivity.class);
                    break;
                case LEND_CARD:
                    EventTracker.onEvent(this, "信用", "放款银行卡");
                    LendCardActivity.start(this, 1, LendCardActivity.class);
                    break;
                case DISCOUNT:
                    EventTracker.onEvent(this, "信用", "我要省钱");
                    ScoredItemsActivity.start(this, 1, ScoredItemsActivity.class);
                    break;
                case HISTORY:
                    EventTracker.onEvent(this, "信用", "借款历史");
                    startActivity(new Intent(this, ApplyHistoryActivity.class));
                    break;
                case ACCOUNT:
                    EventTracker.onEvent(this, "信用", "账号与安全");
                    startActivity(new Intent(this, UserSettingActivity.class));
                    break;
                case LOGIN:
                    EventTracker.onEvent(this, "信用", "登录");
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTargetClick(CurrentApplyFragment.ApplyAction action) {
        // Unlike credit clicks, these actions are not checked for login here.
        switch (action) {
            case APPLY:
                EventTracker.onEvent(this, "借款", "借款");
                startActivity(new Intent(this, LoanActivity.class));
                break;
            case REPAY:
                EventTracker.onEvent(this, "借款", "还款");
                startActivity(new Intent(this, RepaymentTypeActivity.class));
                break;
            case MODIFY_CARD:
                EventTracker.onEvent(this, "借款", "修改放款卡");
                LendCardActivity.start(this, 1, LendCardActivity.class);
                break;
            case HOTLINE:
                EventTracker.onEvent(this, "借款", "客服电话");
                ConfirmDialogFragment dialog = ConfirmDialogFragment.newConfirmDialog(getResources().getString(R.string.dialog_call_confirm),
                        getResources().getString(R.string.dialog_verify_ok), getResources().getString(R.string.dialog_verify_cancel));
                // Confirming this dialog reaches onOk, which dials the service phone.
                dialog.show(getSupportFragmentManager(), "");
                break;
            case CANCEL:
                // The only case not tracked here; its events are tracked by the two dialog buttons
                // in confirmCancelLoan.
                confirmCancelLoan(this);
                break;
            case EXPECTED_REPAY_DETAIL:
                EventTracker.onEvent(this, "借款", "还款计划表");
                RepayScheduleActivity.start(this, 0);
                break;
            case REPAY_HISTORY:
                EventTracker.onEvent(this, "借款", "还款历史");
                startActivity(new Intent(this, RepayHistoryActivity.class));
                break;
            case AUTH_CARD:
                EventTracker.onEvent(this, "借款", "银行卡鉴权");
                startActivity(new Intent(this, ConfirmPhoneActivity.class));
                break;
            default:
                break;
        }
    }
}
