package com.oblanor.android.microloan;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.oblanor.android.microloan.Util.AppContext;
import com.oblanor.android.microloan.log.LogType;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.ApplicantInfo;
import com.oblanor.android.microloan.model.ApplicationDetail;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.RepaymentCalculator;

import java.util.List;

/**
 * Session and cache state of the app. Settings and the login flag live in SharedPreferences; the
 * account, the current loan, the forms and the repayment in progress are kept in memory and are
 * fetched again after a restart.
 */
public class AppState {
    public static final String DEFAULT_API_URL = "https://api.lender.example/v1/";

    private static final String PREFS = "app_state";
    private static final String LOGGED_IN = "logged_in";
    private static final String API_URL = "api_url";
    private static final String API_HOST = "api_host";
    private static final String APP_KEY = "app_key";
    private static final String RSA_KEY = "ras_key";
    private static final String PUSH_CHANNEL_ID = "push_channel_id";
    private static final String FIRST_BOOT = "first_boot";
    private static final String APP_VERSION = "app_version";
    private static final String LAST_UPGRADE_CHECK = "last_upgrade_check";
    private static final String LAST_SMS_TIME = "last_sms_time";
    private static final String PHOTO_PATH = "photo_path";
    private static final String PHONE = "phone";
    private static final String DEFAULT_AMOUNT = "default_amount";
    private static final String DEFAULT_LOAN_DAY = "default_loan_day";
    private static final String LOG_UPLOADED = "log_uploaded_";
    private static final long LOG_UPLOAD_INTERVAL = 24 * 60 * 60 * 1000L;

    private static AppState instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Account account;
    private Loan currentLoan;
    private boolean loanStale;
    private ApplicationDetail applicationDetail;
    private ApplicantInfo applicantInfo;
    private OrderRecord repayCard;
    private PageRequest lendCard;
    private int repayAmount;
    private RepayType repayType;
    private boolean resetAll;

    private List<RepaymentCalculator> loanPlans;
    private boolean plansLoggedIn;
    private boolean plansStale;
    private RepaymentCalculator selectedPlan;
    private int defaultAmount;
    private int defaultLoanDay;

    /**
     * Bound to the application Context in AppContext; a new Application (as in each Robolectric
     * test) gets a fresh instance.
     */
    public static synchronized AppState getInstance() {
        Context context = AppContext.getContext();
        if (instance == null || instance.context != context) {
            instance = new AppState(context);
        }
        return instance;
    }

    private AppState(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        defaultAmount = prefs.getInt(DEFAULT_AMOUNT, 0);
        defaultLoanDay = prefs.getInt(DEFAULT_LOAN_DAY, 0);
    }

    // ---- login and account

    public boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
        // the account carries the personal and work steps saved on the server
        if (account != null) {
            applicationDetail = account.getPersonalInfo();
            applicantInfo = account.getWorkInfo();
            // and the payout and repay cards
            lendCard = account.getLendCard();
            repayCard = account.getRepayCard();
        }
    }

    public boolean hasAccount() {
        return account != null;
    }

    public boolean isVerified() {
        return account != null && account.getVerified();
    }

    /**
     * The account's mobile, or the one saved by savePhone when no account is loaded.
     */
    public String getUserPhone() {
        if (account != null && !TextUtils.isEmpty(account.getMobile())) {
            return account.getMobile();
        }
        return prefs.getString(PHONE, "");
    }

    /**
     * Keeps the account's phone across restarts, for prefilling forms when logged out.
     */
    public void savePhone() {
        if (account != null && !TextUtils.isEmpty(account.getMobile())) {
            prefs.edit().putString(PHONE, account.getMobile()).apply();
        }
    }

    // ---- current loan

    public Loan getCurrentLoan() {
        return currentLoan;
    }

    public void setCurrentLoan(Loan loan) {
        this.currentLoan = loan;
        this.loanStale = false;
    }

    public boolean hasCurrentLoan() {
        return currentLoan != null;
    }

    public boolean needsRefresh() {
        return loanStale;
    }

    /**
     * The loan and the products are fetched again on next use (their figures may have changed).
     */
    public void invalidateLoanCache() {
        loanStale = true;
        plansStale = true;
    }

    /**
     * True while an application is under way (under review up to repayment); the user's info is
     * then locked.
     */
    public boolean isInfoLocked() {
        if (currentLoan == null || currentLoan.getState() == null) return false;
        switch (currentLoan.getState()) {
            case REVIEWING:
            case AUTH_CARD:
            case PASSED:
            case LENT:
            case OVERDUE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when there is no loan, or the current one is finished (completed, rejected or
     * cancelled).
     */
    public boolean canReapply() {
        if (currentLoan == null) return true;
        LoanState state = currentLoan.getState();
        return state == LoanState.COMPLETED || state == LoanState.REJECTED || state == LoanState.CANCELED;
    }

    public void setResetAll(boolean resetAll) {
        this.resetAll = resetAll;
    }

    // ---- application forms

    public ApplicationDetail getApplicationDetail() {
        return applicationDetail;
    }

    public void setApplicationDetail(ApplicationDetail applicationDetail) {
        this.applicationDetail = applicationDetail;
    }

    public ApplicantInfo getApplicantInfo() {
        return applicantInfo;
    }

    public void setApplicantInfo(ApplicantInfo applicantInfo) {
        this.applicantInfo = applicantInfo;
    }

    public String getPhotoPath() {
        return prefs.getString(PHOTO_PATH, "");
    }

    public void setPhotoPath(String photoPath) {
        prefs.edit().putString(PHOTO_PATH, photoPath).apply();
    }

    // ---- cards

    public PageRequest getLendCard() {
        return lendCard;
    }

    public void setLendCard(PageRequest lendCard) {
        this.lendCard = lendCard;
    }

    public OrderRecord getRepayCard() {
        return repayCard;
    }

    public void setRepayCard(OrderRecord repayCard) {
        this.repayCard = repayCard;
    }

    // ---- repayment in progress

    public int getRepayAmount() {
        return repayAmount;
    }

    public void setRepayAmount(int repayAmount) {
        this.repayAmount = repayAmount;
    }

    public RepayType getRepayType() {
        return repayType;
    }

    public void setRepayType(RepayType repayType) {
        this.repayType = repayType;
    }

    public long getLastSmsTime() {
        return prefs.getLong(LAST_SMS_TIME, 0);
    }

    public void setLastSmsTime(long time) {
        prefs.edit().putLong(LAST_SMS_TIME, time).apply();
    }

    public void clearSmsState() {
        prefs.edit().remove(LAST_SMS_TIME).apply();
    }

    // ---- products and the chosen amount and term

    /**
     * Also keeps the stored default amount and term valid: when the plans do not offer them, the
     * first plan's term and first amount are taken. A chosen plan is swapped for the new plans'
     * plan of the same term, so its rates are current; one they lack stays.
     */
    public void setLoanPlans(List<RepaymentCalculator> plans) {
        this.loanPlans = plans;
        this.plansLoggedIn = isLoggedIn();
        this.plansStale = false;
        if (plans == null || plans.isEmpty()) return;
        if (findPlan(defaultLoanDay) == null) {
            defaultLoanDay = plans.get(0).getLoanDays();
        }
        List<Integer> amounts = plans.get(0).getAmounts();
        if (!amounts.isEmpty() && !amounts.contains(defaultAmount)) {
            defaultAmount = amounts.get(0);
        }
        RepaymentCalculator chosen = selectedPlan == null ? null : findPlan(selectedPlan.getLoanDays());
        if (chosen != null) selectedPlan = chosen;
    }

    public List<RepaymentCalculator> getLoanPlans() {
        return loanPlans;
    }

    /**
     * Plans fetched while logged out differ from those for a logged-in user, so they go stale
     * when the login state changes.
     */
    public boolean isPlanStale() {
        return plansStale || plansLoggedIn != isLoggedIn();
    }

    public void setSelectedPlan(RepaymentCalculator plan) {
        this.selectedPlan = plan;
    }

    /**
     * The chosen plan; the plan of the stored term when none was chosen in this run.
     */
    public RepaymentCalculator getSelectedPlan() {
        return selectedPlan != null ? selectedPlan : findPlan(defaultLoanDay);
    }

    private RepaymentCalculator findPlan(int loanDays) {
        if (loanPlans == null) return null;
        for (RepaymentCalculator plan : loanPlans) {
            if (plan.getLoanDays() == loanDays) return plan;
        }
        return null;
    }

    /**
     * Chosen amount, in cents.
     */
    public int getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    /**
     * Chosen term, in days.
     */
    public int getDefaultLoanDay() {
        return defaultLoanDay;
    }

    public void setDefaultLoanDay(int defaultLoanDay) {
        this.defaultLoanDay = defaultLoanDay;
    }

    public int getTerm() {
        return selectedPlan != null ? selectedPlan.getLoanDays() : defaultLoanDay;
    }

    public void saveLoanDefaults() {
        prefs.edit().putInt(DEFAULT_AMOUNT, defaultAmount).putInt(DEFAULT_LOAN_DAY, defaultLoanDay).apply();
    }

    // ---- location (last known fix; 0 without one or without the permission)

    public double getLatitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location lastLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return null;
    }

    // ---- server and app settings

    public String getApiUrl() {
        return prefs.getString(API_URL, DEFAULT_API_URL);
    }

    public void setApiUrl(String apiUrl) {
        prefs.edit().putString(API_URL, apiUrl).apply();
        com.oblanor.android.microloan.http.ApiClient.baseUrl = apiUrl;
    }

    /**
     * Cookie domain of the API (such as ".lender.example"); empty means the API URL's host.
     */
    public String getApiHost() {
        return prefs.getString(API_HOST, "");
    }

    public void setApiHost(String apiHost) {
        prefs.edit().putString(API_HOST, apiHost).apply();
    }

    public void setAppKey(String appKey) {
        prefs.edit().putString(APP_KEY, appKey).apply();
    }

    public String getRsaKey() {
        return prefs.getString(RSA_KEY, null);
    }

    public void setRsaKey(String rsaKey) {
        prefs.edit().putString(RSA_KEY, rsaKey).apply();
    }

    /**
     * The push registration id; JPush hands it in as the registration id.
     */
    public String getPushChannelId() {
        return prefs.getString(PUSH_CHANNEL_ID, "");
    }

    public void setPushChannelId(String pushChannelId) {
        prefs.edit().putString(PUSH_CHANNEL_ID, pushChannelId).apply();
    }

    public boolean isFirstBoot() {
        return prefs.getBoolean(FIRST_BOOT, true);
    }

    public void setFirstBoot(boolean firstBoot) {
        prefs.edit().putBoolean(FIRST_BOOT, firstBoot).apply();
    }

    public String getAppVersion() {
        return prefs.getString(APP_VERSION, null);
    }

    public void setAppVersion(String appVersion) {
        prefs.edit().putString(APP_VERSION, appVersion).apply();
    }

    public long getLastUpgradeCheckTime() {
        return prefs.getLong(LAST_UPGRADE_CHECK, 0);
    }

    public void setLastUpgradeCheckTime(long time) {
        prefs.edit().putLong(LAST_UPGRADE_CHECK, time).apply();
    }

    /**
     * True when this kind of log was never uploaded, or not within the last day.
     */
    public boolean isLogStale(LogType type) {
        return System.currentTimeMillis() - prefs.getLong(LOG_UPLOADED + type.name(), 0) > LOG_UPLOAD_INTERVAL;
    }

    public void markLogUploaded(LogType type) {
        prefs.edit().putLong(LOG_UPLOADED + type.name(), System.currentTimeMillis()).apply();
    }

    // ---- clearing

    /**
     * Forgets the cached loan, profile, forms and cards; the login stays.
     */
    public void clearUserCache() {
        account = null;
        currentLoan = null;
        loanStale = false;
        applicationDetail = null;
        applicantInfo = null;
        repayCard = null;
        lendCard = null;
        plansStale = true;
    }

    /**
     * Logged out: the user's data is forgotten. Settings, the push id and the stored phone stay.
     */
    public void clearSession() {
        setLoggedIn(false);
        clearUserCache();
        selectedPlan = null;
        repayAmount = 0;
        repayType = null;
        prefs.edit().remove(PHOTO_PATH).remove(LAST_SMS_TIME).apply();
    }
}
