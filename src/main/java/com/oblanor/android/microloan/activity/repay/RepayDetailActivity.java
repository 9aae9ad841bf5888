/*
 * Shows a breakdown of a repayment, either for the amount being paid now (partial) or for
 * everything still owed (remaining), chosen by the "from" extra. onCreate reads the extras, finds
 * the views and sets the title. Each onResume calls repay/calculate with the amount, fills the
 * five component rows and hides any that are zero. Partial mode stops there. Remaining mode keeps
 * the calculated parts in fields, and loadRepaySchedule subtracts them, together with what is
 * already paid, from the schedule totals. Every amount is an integer that is divided by 100.0 for
 * display.
 */
package com.oblanor.android.microloan.activity.repay;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.http.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RepayDetailActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Read from the "repay" extra and sent as the "amount" parameter of repay/calculate. It stays
     * 0 when the intent has no extras.
     */
    int mRepayAmount;
    /**
     * This field and the next four hold the parts returned by repay/calculate. loadRepaySchedule
     * subtracts them from the schedule totals, so it must run after they are set, which the call
     * chain in loadRepayDetail ensures.
     */
    int mPenaltyInterest;
    int mPenaltyService;
    int mService;
    int mInterest;
    int mPrincipal;
    /**
     * These five "Left" fields hold what remains of each part once this repayment and earlier
     * payments are taken off. Only remaining mode fills them.
     */
    int mPenaltyInterestLeft;
    int mPenaltyServiceLeft;
    int mServiceLeft;
    int mInterestLeft;
    int mPrincipalLeft;
    float mTotalAmount;

    /**
     * Partial is the default when the intent carries no extras.
     */
    int mFromType = TYPE_PARTIAL;
    public static int TYPE_PARTIAL = 0;
    public static int TYPE_REMAINING = 1;

    TextView tvBorrowAmount;
    TextView tvRepayInterest;
    TextView tvChargeLocal;
    TextView tvChargeInter;
    TextView tvRepayAmount;//还款金额
    TextView tvPenaltyService;
    TextView tvPenaltyInterest;
    TextView tvAmountName;//本期还款额、剩余还款额

    /**
     * Each layout wraps one amount TextView and is hidden when its part is zero.
     */
    RelativeLayout layoutPenaltyService;
    RelativeLayout layoutPenaltyInterest;
    RelativeLayout layoutChargeInter;
    RelativeLayout layoutChargeLocal;
    RelativeLayout layoutRepayInterest;
    RelativeLayout layoutBorrowAmount;

    /**
     * Assigned by loadRepayDetail on every load and dismissed by whichever callback ends that
     * load.
     */
    Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_detail);

        Bundle extra = getIntent().getExtras();
        if (null != extra) {
            // Both extras are read as Object, cast to Integer and then unboxed to int.
            mFromType = (int) extra.get("from");
            mRepayAmount = (int) extra.get("repay");//获取外面传进来的还款金额

        }
        Log.d("RepayDetailActivity", "from = " + mFromType + " mRepayAmount = " + mRepayAmount);

        tvPenaltyInterest = (TextView) findViewById(R.id.repay_detail_charge_overdue_2);
        tvPenaltyService = (TextView) findViewById(R.id.repay_detail_charge_overdue_1);
        tvChargeInter = (TextView) findViewById(R.id.repay_detail_charge_inter);
        tvChargeLocal = (TextView) findViewById(R.id.repay_detail_charge_local);//服务费
        tvRepayInterest = (TextView) findViewById(R.id.repay_detail_repay_interest);//还息
        tvBorrowAmount = (TextView) findViewById(R.id.repay_detail_borrow_amount);//还本
        tvAmountName = (TextView) findViewById(R.id.repay_detail_amount_name);
        tvRepayAmount = (TextView) findViewById(R.id.repay_detail_repay_amount);//还款金额
        layoutPenaltyInterest = (RelativeLayout) findViewById(R.id.repay_detail_overdue_2_layout);//逾期费
        layoutPenaltyService = (RelativeLayout) findViewById(R.id.repay_detail_overdue_1_layout);
        layoutChargeInter = (RelativeLayout) findViewById(R.id.repay_detail_charge_inter_layout);
        // The charge_inter row is hidden from the start, and nothing in this class shows it again
        // or writes to tvChargeInter.
        layoutChargeInter.setVisibility(View.GONE);
        layoutChargeLocal = (RelativeLayout) findViewById(R.id.repay_detail_charge_local_layout);
        layoutRepayInterest = (RelativeLayout) findViewById(R.id.repay_detail_repay_interest_layout);
        layoutBorrowAmount = (RelativeLayout) findViewById(R.id.repay_detail_amount_layout);

        // Runs before any data arrives. Partial mode shows the passed-in amount right away, while
        // remaining mode leaves the amount for loadRepaySchedule to fill.
        updateTitleAndAmount();
    }

    private void updateTitleAndAmount() {
        if (mFromType == TYPE_PARTIAL) {
            setTitle("部分还款明细");
            tvAmountName.setText("本期还款额：");
            // Dividing by 100.0 gives a double, so 12345 shows as "123.45元" and a round 5000 shows
            // as "50.0元".
            tvRepayAmount.setText(mRepayAmount / 100.0 + "元");
        } else {
            setTitle("剩余还款明细");
            tvAmountName.setText("剩余还款额：");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the figures each time the screen comes
        // back to the front, and shows a new loading dialog each time.
        loadRepayDetail();
    }

    private void loadRepayDetail() {
        RequestParams params = new RequestParams();
        // Both modes send the same amount, so in remaining mode the calculated breakdown is the
        // part of this repayment that is later subtracted.
        params.put("amount", mRepayAmount);

        Log.d("RepayDetailActivity", "amount = " + mRepayAmount);
        loadingDialog = DialogUtils.showLoadingDialog(this);
        ApiClient.getInstance(this).get("repay/calculate", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("RepayDetailActivity", "getRepayDetail = " + response.toString());
                // optString returns an empty string for a missing status, which fails the "ok"
                // test and leads to showLoadError.
                String status = response.optString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject detailObj = response.optJSONObject("data");
                    if (null != detailObj) {
                        // optInt returns 0 for a missing key, so a part the server leaves out
                        // counts as zero and its row is hidden.
                        mPenaltyInterest = detailObj.optInt("penaltyInterest");
                        mPenaltyService = detailObj.optInt("penaltyService");
                        mService = detailObj.optInt("service");
                        mInterest = detailObj.optInt("interest");
                        mPrincipal = detailObj.optInt("principal");
                        // These checks only ever hide rows. loadRepaySchedule sets VISIBLE
                        // explicitly because it may need to undo them.
                        if (mPenaltyInterest == 0) {
                            layoutPenaltyInterest.setVisibility(View.GONE);
                        } else {
                            tvPenaltyInterest.setText("￥" + mPenaltyInterest / 100.0);
                        }
                        if (mPenaltyService == 0) {
                            layoutPenaltyService.setVisibility(View.GONE);
                        } else {
                            tvPenaltyService.setText("￥" + mPenaltyService / 100.0);
                        }
                        if (mService == 0) {
                            layoutChargeLocal.setVisibility(View.GONE);
                        } else {
                            tvChargeLocal.setText("￥" + mService / 100.0);
                        }
                        if (mInterest == 0) {
                            layoutRepayInterest.setVisibility(View.GONE);
                        } else {
                            tvRepayInterest.setText("￥" + mInterest / 100.0);
                        }
                        if (mPrincipal == 0) {
                            layoutBorrowAmount.setVisibility(View.GONE);
                        } else {
                            tvBorrowAmount.setText("￥" + mPrincipal / 100.0);
                        }
                        // Partial mode is done once the breakdown is shown. Remaining mode leaves
                        // the dialog open and chains to the schedule request, which dismisses it.
                        if (mFromType == TYPE_PARTIAL) {
                            if (!isFinishing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } else {
                            loadRepaySchedule();
                        }
                    }
                } else {
                    // A status other than ok shows the server's "msg" text.
                    showLoadError(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both onFailure overloads are overridden because the library calls one when the
                // error body is JSON and the other when it is plain text.
                showLoadError("服务器错误，请稍后再试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoadError("服务器错误，请稍后再试");
            }
        });
    }

    private void loadRepaySchedule() {
        // Sent without any query parameters.
        ApiClient.getInstance(this).get("repay/schedule", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("RepayDetailActivity", "getRepayDetail = " + response.toString());
                String status = response.optString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject detailObj = response.optJSONObject("data");
                    if (null != detailObj) {
                        JSONObject totalObj = detailObj.optJSONObject("total");
                        Log.d("RepayDetailActivity", "getRepayDetail total = " + totalObj);
                        if (null != totalObj) {
                            // Remaining per part is the schedule total, minus this repayment,
                            // minus what is already paid. For example, a principal total of
                            // 100000, a repayment of 30000 and 20000 paid leaves 20000 after the
                            // next step, shown as ￥200.0.
                            mPenaltyInterestLeft = totalObj.optInt("penaltyInterest") - mPenaltyInterest;
                            mPenaltyServiceLeft = totalObj.optInt("penaltyService") - mPenaltyService;
                            mServiceLeft = totalObj.optInt("service") - mService;
                            mInterestLeft = totalObj.optInt("interest") - mInterest;
                            mPrincipalLeft = totalObj.optInt("principal") - mPrincipal;
                            Log.d("RepayDetailActivity", "getRepayDetail principalLeft = " + mPrincipalLeft);
                            // A missing "paid" object means nothing is subtracted for earlier
                            // payments.
                            JSONObject paidObj = detailObj.optJSONObject("paid");
                            if (null != paidObj) {
                                mPenaltyInterestLeft -= paidObj.optInt("penaltyInterest");
                                mPenaltyServiceLeft -= paidObj.optInt("penaltyService");
                                mServiceLeft -= paidObj.optInt("service");
                                mInterestLeft -= paidObj.optInt("interest");
                                mPrincipalLeft -= paidObj.optInt("principal");
                                Log.d("RepayDetailActivity", "getRepayDetail principalLeft = " + mPrincipalLeft);
                            }
                            // What is left after this repayment is the sum of the parts left.
                            tvRepayAmount.setText((mPenaltyInterestLeft + mPenaltyServiceLeft
                                    + mServiceLeft + mInterestLeft + mPrincipalLeft) / 100.0 + "元");
                        }
                        // These checks run even when "total" is missing. The Left fields then keep
                        // their earlier values, which are 0 on the first load, so every row is
                        // hidden.
                        if (mPenaltyInterestLeft == 0) {
                            layoutPenaltyInterest.setVisibility(View.GONE);
                        } else {
                            tvPenaltyInterest.setText("￥" + mPenaltyInterestLeft / 100.0);
                            // VISIBLE is set explicitly because loadRepayDetail may have hidden
                            // this row when this repayment's part was zero.
                            layoutPenaltyInterest.setVisibility(View.VISIBLE);
                        }
                        if (mPenaltyServiceLeft == 0) {
                            layoutPenaltyService.setVisibility(View.GONE);
                        } else {
                            tvPenaltyService.setText("￥" + mPenaltyServiceLeft / 100.0);
                            layoutPenaltyService.setVisibility(View.VISIBLE);
                        }
                        if (mServiceLeft == 0) {
                            layoutChargeLocal.setVisibility(View.GONE);
                        } else {
                            tvChargeLocal.setText("￥" + mServiceLeft / 100.0);
                            layoutChargeLocal.setVisibility(View.VISIBLE);
                        }
                        if (mInterestLeft == 0) {
                            layoutRepayInterest.setVisibility(View.GONE);
                        } else {
                            tvRepayInterest.setText("￥" + mInterestLeft / 100.0);
                            layoutRepayInterest.setVisibility(View.VISIBLE);
                        }
                        if (mPrincipalLeft == 0) {
                            layoutBorrowAmount.setVisibility(View.GONE);
                        } else {
                            tvBorrowAmount.setText("￥" + mPrincipalLeft / 100.0);
                            layoutBorrowAmount.setVisibility(View.VISIBLE);
                        }

                        // In remaining mode this is the only dismiss on the success path, so the
                        // dialog stays up until both requests have returned.
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } else {
                    showLoadError(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showLoadError("服务器错误，请稍后再试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoadError("服务器错误，请稍后再试");
            }
        });
    }

    /**
     * A request that failed closes the loading dialog and says why, as the app's other screens do.
     */
    private void showLoadError(String msg) {
        // Only the dismiss depends on the activity state; the toast is shown either way.
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
