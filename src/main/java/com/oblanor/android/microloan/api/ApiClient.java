/*
 * Turns the app's server calls into typed results. Each public method builds request parameters,
 * hands them with a path to the shared HTTP requester, and passes a handler that later reports
 * through a ResultCallback. Every handler extends ResponseHandler, which expects a JSON object
 * with status, msg and data: a status of "fail" goes to onError with the server's message, and any
 * other status sends data to the handler's parse method and its result to onSuccess. Transport
 * failures, non-object bodies and parse errors all end in handleFailure. The private parse helpers
 * are shared by several handlers, and getInstance must run once before requireInstance can be
 * used.
 */
package com.oblanor.android.microloan.api;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Util.DateUtils;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.ApiResult;
import com.oblanor.android.microloan.model.ApplicantInfo;
import com.oblanor.android.microloan.model.ApplicationDetail;
import com.oblanor.android.microloan.model.AuthCategory;
import com.oblanor.android.microloan.model.AuthItem;
import com.oblanor.android.microloan.model.Breakdown;
import com.oblanor.android.microloan.model.ContactInfo;
import com.oblanor.android.microloan.model.ContactInfo2;
import com.oblanor.android.microloan.model.CreditCard;
import com.oblanor.android.microloan.model.Identity;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanCompletion;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.model.PayChannel;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;
import com.oblanor.android.microloan.model.RepayInfo;
import com.oblanor.android.microloan.model.RepayStatus;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.Repayment;
import com.oblanor.android.microloan.model.RepaymentCalculator;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.model.SelectionGroup;
import com.oblanor.android.microloan.model.StatusResult;
import com.oblanor.android.microloan.model.Tally;
import com.oblanor.android.microloan.model.Task;
import com.oblanor.android.microloan.model.TimedResult;
import com.oblanor.android.microloan.model.ToggleState;
import com.oblanor.android.microloan.model.VerifyStatus;
import com.oblanor.android.microloan.model.WorkInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Log tag used by every error log in this class, including the logs written from the inner
     * handlers.
     */
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Shared instance. It is set only by getInstance; objects built directly with the public
     * constructor are never stored here.
     */
    private static ApiClient instance = null;

    /**
     * HTTP layer that every request in this class goes through. It is taken from that class's own
     * getInstance with the same context.
     */
    private com.oblanor.android.microloan.http.ApiClient requester;

    /**
     * Returns the shared instance without needing a Context. It throws a RuntimeException if
     * getInstance(Context) has not yet run, so callers must make sure that happens first.
     */
    public static ApiClient requireInstance()
    {
        if (instance == null)
        {
            throw new RuntimeException("ApiClient not initialized.");
        }
        return instance;
    }

    /**
     * Creates the shared instance on the first call and returns it unchanged afterwards. The
     * method is synchronized, so two threads calling at once still get a single instance. It
     * stores the application context rather than the given one, so an Activity passed in is not
     * kept alive by the singleton.
     */
    public static synchronized ApiClient getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ApiClient(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Builds a client on top of the shared HTTP requester. Calling this directly does not touch
     * the static instance.
     */
    public ApiClient(Context context)
    {
        this.requester = com.oblanor.android.microloan.http.ApiClient.getInstance(context);
    }

    /**
     * Receives the outcome of one request. Exactly one of its two methods is expected per
     * response, and it is called from the handler callbacks below.
     */
    public interface ResultCallback<T>
    {
        /**
         * On a server-side "fail", msg, errorCode and errorField are the server's msg, data.error
         * and data.field, with empty codes when data is absent. On a transport or parse failure
         * they are a fixed user message, "invalid response" and "".
         */
        public void onError(String msg, String errorCode, String errorField);

        // 成功获取结果后的回调，返回参数一律抉择为实际类型.
        public void onSuccess(T result);
    }


    // 负责进行请求响应的包装处理
    public abstract class ResponseHandler<T> extends JsonHttpResponseHandler {
        /**
         * Callback that receives either the parsed result or the error. It is fixed for the
         * handler's lifetime.
         */
        private ResultCallback<T> callback;
        /**
         * Path reported to RequestTimingLogger. It holds only what startRequest stored.
         */
        private String requestUrl;
        /**
         * Wall-clock start used to compute the response time. It stays 0 until startRequest runs.
         */
        private long requestStartTime;

        public ResponseHandler(ResultCallback<T> callback)
        {
            this.callback = callback;
        }

        /**
         * Common end point for every failure path. A 401 first marks the app as logged out in
         * AppState. The body is then cut for the timing report, and the callback gets the same
         * generic message whatever the real cause was.
         */
        protected void handleFailure(int statusCode, Throwable e, String rawResponse)
        {
            if (statusCode == 401) // 需要重新登录
            {
                AppState.getInstance().setLoggedIn(false);
            }

            Log.e(TAG, "catch exception while do http request:" + e.toString());
            e.printStackTrace();

            // 做截取处理
            if (rawResponse == null) {
                // A null body becomes "" so the timing report never receives null here.
                rawResponse = "";
            }else if (!TextUtils.isEmpty(rawResponse) && rawResponse.length() > 100) {
                // Keeps only the first 100 characters; a 250-character error page is reported as
                // its first 100 characters, while a 60-character body passes unchanged.
                rawResponse = rawResponse.substring(0, 100);
            }

            // Elapsed time is now minus the start stored by startRequest. The reported status is
            // the HTTP status given to this handler.
            RequestTimingLogger.report(requestUrl, System.currentTimeMillis() - requestStartTime,
                    statusCode, rawResponse);
            callback.onError("服务器错误，请稍后再试", "invalid response", "");
        }

        /**
         * Records which path is being timed and when it started. It must be called before the
         * response arrives for the timing report to be meaningful.
         */
        public void startRequest(String requestUrl)
        {
            this.requestUrl = requestUrl;
            this.requestStartTime = System.currentTimeMillis();
        }

        // 将响应中的data部分解析为实际类型
        abstract T parse(Object response) throws JSONException;

        /**
         * Failure with a plain-text body, such as an HTML error page. It is forwarded as-is.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable){
            handleFailure(statusCode, throwable, responseString);
        }

        /**
         * Failure whose body parsed as a JSON array. The array text is used as the raw response,
         * or "" when there is none.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              JSONArray errorResponse) {
            handleFailure(statusCode, throwable, errorResponse == null ? "" : errorResponse.toString());
        }

        /**
         * Failure whose body parsed as a JSON object. It is handled like the array case.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              JSONObject errorResponse) {
            handleFailure(statusCode, throwable, errorResponse == null ? "" : errorResponse.toString());
        }

        /**
         * A 2xx reply that was not JSON counts as a failure, because every endpoint here must
         * answer with a JSON object.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            handleFailure(statusCode, new ResponseFormatException(
                    responseString, "expect json object response but got string"), responseString);
        }

        /**
         * A top-level array is also rejected. Arrays are accepted only inside the data field of an
         * object envelope.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response)
        {
            handleFailure(statusCode, new ResponseFormatException(
                    response.toString(), "expect json object response but got json array"), response.toString());
        }

        /**
         * Handles the normal envelope. status and msg are required, so a missing key throws and
         * ends in handleFailure. Only the exact string "fail" is treated as a business error;
         * "ok", "success" or any other value takes the success path.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            long respTime = 0;
            try
            {
                respTime = System.currentTimeMillis() - requestStartTime;
                // Both status and msg are read with getString, so an envelope lacking either one
                // is treated as a malformed response.
                String status = response.getString("status");
                String msg = response.getString("msg");
                if (status.equals("fail")) {
                    // data is optional on failure. When it is present, however, both error and
                    // field are required: a fail body whose data lacks field throws and ends as a
                    // generic failure instead of the server's message.
                    JSONObject data = response.optJSONObject("data");
                    String errorType = "";
                    String errorField = "";
                    if (data != null)
                    {
                        errorType = data.getString("error");
                        errorField = data.getString("field");
                    }

                    // A business failure is still logged as HTTP 200, with the server message as
                    // the body.
                    RequestTimingLogger.report(requestUrl, respTime, 200, msg);
                    callback.onError(msg, errorType, errorField);
                    return;
                }

                // 最终的结果数据
                Object data = response.opt("data");
                try
                {
                    // Parse runs before onSuccess, so side effects inside parse, such as the
                    // AppState update in NextApplyHandler, happen before the caller sees the
                    // result.
                    T result = parse(data);
                    RequestTimingLogger.report(requestUrl, respTime, 200, null);
                    callback.onSuccess(result);
                }catch (JSONException e){
                    handleFailure(statusCode, e, response.toString());
                }

            }catch (Exception ex){
                ex.printStackTrace();
                handleFailure(statusCode, ex, response.toString());
            }
        }

    }

    // 不需要返回数据的请求使用
    private class VoidResponseHandler extends ResponseHandler<Void>{
        public VoidResponseHandler(ResultCallback<Void> callback) {
            super(callback);
        }

        /**
         * Always returns null, whatever data holds, so onSuccess receives null.
         */
        public Void parse(Object response)
        {
            return null;
        }
    }

    /**
     * Builds one loan product from JSON. maxRepayRate, loanDays, minLoanAmount, maxLoanAmount,
     * minRepayRate and the amount array are required, and a missing one throws JSONException.
     * repayRate is optional and falls back to the maximum: {"maxRepayRate":0.3} with no repayRate
     * gives a rate of 0.3.
     */
    private RepaymentCalculator parseProduct(JSONObject json) throws JSONException{
        // The null check guards direct callers; the handlers here pass the result of
        // getJSONObject, which throws rather than returning null.
        if (json == null) return null;
        RepaymentCalculator product = new RepaymentCalculator();
        double maxVal = json.getDouble("maxRepayRate");
        product.setRepayRate(json.optDouble("repayRate", maxVal));
        product.setLoanDays(json.getInt("loanDays"));
        product.setMinLoanAmount(json.getInt("minLoanAmount"));
        product.setMaxLoanAmount(json.getInt("maxLoanAmount"));
        product.setMinRepayRate(json.getDouble("minRepayRate"));
        product.setMaxRepayRate(maxVal);

        // 可选额度列表
        JSONArray amounts = json.getJSONArray("amount");
        // The amounts are added in server order, so the list of selectable amounts keeps the order
        // the server sent.
        for (int i = 0; i < amounts.length(); i++) {
            product.addAmount(amounts.getInt(i));
        }

        return product;
    }

    // 获取贷款试算结果
    public void evaluateProducts(ResultCallback<List<RepaymentCalculator>> callback)
    {
        // data must be a JSON array of product objects. If data is missing, the cast gives null
        // and length() throws, which routes to handleFailure.
        requester.get("apply/product/evaluate", null, new ResponseHandler<List<RepaymentCalculator>>(callback)
        {
            @Override
            public List<RepaymentCalculator> parse(Object response) throws JSONException
            {
                JSONArray result = (JSONArray) response;
                List<RepaymentCalculator> products = new ArrayList<RepaymentCalculator>();

                for (int i = 0; i < result.length(); i++)
                {
                    JSONObject p = result.getJSONObject(i);
                    RepaymentCalculator product = parseProduct(p);

                    products.add(product);
                }

                return products;
            }
        });
    }

    // 获取贷款产品区间
    public void getProductRange(ResultCallback<List<RepaymentCalculator>> callback)
    {
        // Same parsing as evaluateProducts, but against the range endpoint and through a named
        // handler class.
        requester.get("apply/product/range", null, new ProductRangeHandler(callback));
    }

    /**
     * Parses data as an array of products with parseProduct. One bad entry fails the whole
     * response.
     */
    private class ProductRangeHandler extends ResponseHandler<List<RepaymentCalculator>>{
        public ProductRangeHandler(ResultCallback<List<RepaymentCalculator>> callback){
            super(callback);
        }

        public List<RepaymentCalculator> parse(Object response) throws JSONException{
            JSONArray result = (JSONArray)response;
            List<RepaymentCalculator> products = new ArrayList<RepaymentCalculator>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject p = result.getJSONObject(i);
                RepaymentCalculator product = parseProduct(p);
                products.add(product);
            }
            return products;
        }
    }

    /**
     * Turns a contact array into ContactInfo2 objects. A null array gives an empty list. name,
     * phone and relation are required on each entry, and an element that is not an object fails
     * the cast.
     */
    private List<ContactInfo2> parseContacts(JSONArray contacts) throws JSONException{
        List<ContactInfo2> contactInfos = new ArrayList<ContactInfo2>();
        if (contacts != null) {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = (JSONObject) contacts.get(i);
                String name = contact.getString("name");
                String phone = contact.getString("phone");
                int relation = contact.getInt("relation");
                contactInfos.add(new ContactInfo2(name, phone, relation));
            }
        }
        return contactInfos;
    }

    /**
     * Maps one loan application. status must match a LoanState constant exactly, or valueOf throws
     * IllegalArgumentException, which the outer catch in onSuccess turns into a generic failure.
     * id, status, statusDesc, completeType and loanDays are required; the rest have defaults.
     */
    private Loan parseApply(JSONObject apply) throws JSONException {
        Loan loan = new Loan();

        loan.setId(apply.getLong("id"));
        loan.setState(LoanState.valueOf(apply.getString("status")));
        loan.setStatusDesc(apply.getString("statusDesc"));
        loan.setCompletion(LoanCompletion.fromCode(apply.getInt("completeType")));
        loan.setLoanDays(apply.getInt("loanDays"));
        // optInt gives 0 when overdueDays is absent, so a loan that is not overdue needs no such
        // key.
        loan.setOverdueDays(apply.optInt("overdueDays"));

        // Missing amount objects still produce a Breakdown, so loan.getPlanned() and getActual()
        // are never null after this.
        loan.setPlanned(parseAmount(apply.optJSONObject("scheduleAmount")));
        loan.setActual(parseAmount(apply.optJSONObject("paidAmount")));

        JSONArray repayments = apply.optJSONArray("repayHistory");
        List<Repayment> repaymentRecords = new ArrayList<Repayment>();

        // A missing repayHistory gives an empty list rather than null. The null check sits in the
        // loop condition so the loop body runs zero times.
        for (int i = 0; repayments != null && i < repayments.length(); i++)
        {
            JSONObject repayment = (JSONObject) repayments.get(i);
            if (repayment != null)
            {
                repaymentRecords.add(parseRepayment(repayment));
            }
        }
        loan.setRepayments(repaymentRecords);

        // Absent timestamps become 0 through optLong, so the Date is the epoch (1970-01-01 UTC),
        // not null. Callers that test for "no date" must compare against time 0.
        loan.setCreatedAt(new Date(apply.optLong("applyDate")));
        loan.setLentAt(new Date(apply.optLong("lentDate")));
        loan.setDueAt(new Date(apply.optLong("dueDate")));
        loan.setClosedAt(new Date(apply.optLong("repayDate")));

        loan.setAllowRollOver(apply.optInt("allowRollOver"));

        return loan;
    }

    /**
     * Maps one repayment record. Every key is required. The type and channel codes go through
     * fromCode, and the date string is parsed by DateUtils.parseDateTime.
     */
    private Repayment parseRepayment(JSONObject repayment) throws JSONException {
        Repayment detail = new Repayment();

        detail.setId(repayment.getLong("id"));
        detail.setApplyId(repayment.getLong("applyId"));
        detail.setAmount(repayment.getInt("amount"));
        detail.setRepayType(RepayType.fromCode(repayment.getInt("repaymentType")));
        detail.setPayChannel(PayChannel.fromCode(repayment.getInt("repaymentWay")));
        detail.setRepayDate(DateUtils.parseDateTime(repayment.getString("repayDate")));

        return detail;
    }

    /**
     * A null object gives a Breakdown with only its default values. When the object is present,
     * all six amount keys are required integers.
     */
    private Breakdown parseAmount(JSONObject amount) throws JSONException {
        Breakdown breakdown = new Breakdown();
        if (amount != null)
        {
            breakdown.setTotal(amount.getInt("total"));
            breakdown.setPrincipal(amount.getInt("principal"));
            breakdown.setService(amount.getInt("service"));
            breakdown.setInterest(amount.getInt("interest"));
            breakdown.setPenaltyService(amount.getInt("penaltyService"));
            breakdown.setPenaltyInterest(amount.getInt("penaltyInterest"));
        }

        return breakdown;
    }

    // 获取当前借款
    public void getCurrentApply(ResultCallback<Loan> callback)
    {
        // data must be a single JSON object describing the current loan.
        requester.get("m/apply/current", null, new CurrentApplyHandler(callback));
    }

    /**
     * Casts data to an object and delegates to parseApply, so the same rules apply as for history
     * entries.
     */
    private class CurrentApplyHandler extends ResponseHandler<Loan>{
        public CurrentApplyHandler(ResultCallback<Loan> callback){
            super(callback);
        }

        public Loan parse(Object response) throws JSONException{
            JSONObject result = (JSONObject)response;
            return parseApply(result);
        }
    }

    // 获取历史借款记录
    public void getApplyHistory(ResultCallback<List<Loan>> callback)
    {
        // data must be an array of loan objects.
        requester.get("m/apply/history", null, new ApplyHistoryHandler(callback));
    }

    private class ApplyHistoryHandler extends ResponseHandler<List<Loan>>{
        public ApplyHistoryHandler(ResultCallback<List<Loan>> callback){
            super(callback);
        }

        public List<Loan> parse(Object response) throws JSONException{
            JSONArray result = (JSONArray)response;
            List<Loan> loans = new ArrayList<Loan>();
            // getJSONObject throws for a non-object element, so the null check below never skips
            // anything returned by it.
            for (int i = 0; i < result.length(); i++) {
                JSONObject applyListItem = result.getJSONObject(i);
                if (null != applyListItem) {
                    loans.add(parseApply(applyListItem));
                }
            }

            return loans;
        }

    }

    // 获取还款区间
    public void getRepayRange(ResultCallback<RepayInfo> callback)
    {
        // Fetches the repayment range. It is parsed like a product, plus two repayment-specific
        // integers.
        requester.get("repay/range", null, new RepayRangeHandler(callback));
    }

    private class RepayRangeHandler extends ResponseHandler<RepayInfo>{
        public RepayRangeHandler(ResultCallback<RepayInfo> callback){
            super(callback);
        }

        /**
         * Uses the same defaulting rule as parseProduct: repayRate falls back to maxRepayRate.
         * allowRepayLate and rollOverDays are required here, and missing either one fails the
         * whole response.
         */
        public RepayInfo parse(Object response) throws JSONException {
            JSONObject result = (JSONObject) response;
            RepayInfo repayInfo = new RepayInfo();

            double maxVal = result.getDouble("maxRepayRate");
            repayInfo.setRepayRate(result.optDouble("repayRate", maxVal));
            repayInfo.setLoanDays(result.getInt("loanDays"));
            repayInfo.setMinLoanAmount(result.getInt("minLoanAmount"));
            repayInfo.setMaxLoanAmount(result.getInt("maxLoanAmount"));
            repayInfo.setMinRepayRate(result.getDouble("minRepayRate"));
            repayInfo.setMaxRepayRate(maxVal);
            repayInfo.setAllowRepayLate(result.getInt("allowRepayLate"));
            repayInfo.setRollOverDays(result.getInt("rollOverDays"));

            // Unlike parseProduct, which adds amounts one by one, this copies them into a list and
            // sets it once.
            JSONArray amounts = result.getJSONArray("amount");
            List<Integer> amountList = new ArrayList<Integer>();
            for (int i = 0; i < amounts.length(); i++) {
                amountList.add(amounts.getInt(i));
            }
            repayInfo.setAmount(amountList);

            return repayInfo;
        }
    }

    /**
     * repaymentConfirm supplies all request parameters, and the result is a status code with a
     * message.
     */
    public void payRepayment(RepaymentConfirmParams repaymentConfirm, ResultCallback<StatusResult> callback)
    {
        requester.post("m/repay/pay", repaymentConfirm.toRequestParams(), new RepayPayHandler(callback));
    }

    private class RepayPayHandler extends ResponseHandler<StatusResult>{
        public RepayPayHandler(ResultCallback<StatusResult> callback){
            super(callback);
        }

        public StatusResult parse(Object response) throws JSONException{
            JSONObject result = (JSONObject) response;
            // A missing resultCode or resultMsg does not fail the request: UNKNOWN and an empty
            // message.
            int code;
            try {
                // optString accepts a numeric or string resultCode, so 12 and "12" both give 12.
                // An absent or non-numeric value gives "" or text that parseInt rejects, and the
                // code falls back to 0.
                code = Integer.parseInt(result.optString("resultCode"));
            } catch (NumberFormatException e) {
                code = 0;
            }
            return new StatusResult(ResultStatus.fromCode(code), result.optString("resultMsg"));
        }
    }

    /**
     * Removes this device's push registration using the channel parameters. No data is expected
     * back.
     */
    public void unregisterPush(PushChannelParams params, ResultCallback<Void> callback)
    {
        requester.post("jpush/unregister", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    /**
     * Registers the device for push with the same parameter shape used by unregisterPush.
     */
    public void registerPush(PushChannelParams params, ResultCallback<Void> callback)
    {
        requester.post("jpush/register", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    // 忘记密码
    public void forgetPassword(IdentityVerifyParams params, ResultCallback<Void> callback)
    {
        // Starts the forgotten-password flow. Success means only that the server did not answer
        // "fail".
        requester.post("account/password/forget", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    //忘记密码验证身份
    public void forgetPasswordVerify(IdentityVerifyParams params, ResultCallback<ToggleState> callback){
        // Posts to the same path as forgetPassword, but reports success as a ToggleState instead
        // of Void.
        requester.post("account/password/forget", params.toRequestParams(), new ForgetVerifyHandler(callback));
    }

    private class ForgetVerifyHandler extends ResponseHandler<ToggleState>{
        public ForgetVerifyHandler(ResultCallback<ToggleState> callback){
            super(callback);
        }

        /**
         * The data is ignored; reaching parse already means the server accepted the request, so
         * the result is always true.
         */
        public ToggleState parse(Object response) throws JSONException{
            return new ToggleState(true);
        }
    }

    // 忘记密码重置
    public void confirmPasswordReset(String strPassword, ResultCallback<Void> callback)
    {
        // The same value is sent as both password and confirm, so the matching check is expected
        // to have happened on the screen before this call.
        RequestParams params = new RequestParams();
        params.put("password", strPassword);
        params.put("confirm", strPassword);

        requester.post("account/password/forget/confirm", params, new VoidResponseHandler(callback));
    }

    // 获取申请的下一步
    public void getNextApply(ResultCallback<AuthItem> callback)
    {
        // Asks the server which application step comes next. The result also updates the global
        // reset flag as a side effect.
        requester.get("apply/next", null, new NextApplyHandler(callback));
    }

    private class NextApplyHandler extends ResponseHandler<AuthItem>{
        public NextApplyHandler(ResultCallback<AuthItem> callback){
            super(callback);
        }

        public AuthItem parse(Object response) throws JSONException{
            JSONObject result = (JSONObject)response;
            // An absent data field yields null, and onSuccess is called with null rather than
            // treated as an error.
            if (result == null) return null;

            // stageType must name an AuthCategory constant. statusDesc and authUrl are required.
            AuthItem authItem = new AuthItem(AuthCategory.valueOf(result.getString("stageType")),
                    result.getString("statusDesc"));
            authItem.setAuthUrl(result.getString("authUrl"));

            try
            {
                // isReset is optional. When it is missing or not an integer, the flag is cleared
                // rather than left at its previous value, so every response to this request
                // rewrites it.
                AppState.getInstance().setResetAll(result.getInt("isReset") == 1);
            }catch (JSONException ex){
                AppState.getInstance().setResetAll(false);
            }

            return authItem;
        }
    }

    // 更新密码
    public void updatePassword(String oldPassword, String newPassword, ResultCallback<Void> callback)
    {
        // The old and new passwords travel as separate parameters; no local comparison is done
        // here.
        RequestParams params = new RequestParams();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        requester.post("account/password/update", params, new VoidResponseHandler(callback));
    }

    public void submitApply(LoanRepayParams loanRepayParams, ResultCallback<Void> callback) {
        // All loan parameters come from LoanRepayParams. Only the envelope status is checked.
        requester.post("m/apply/submit", loanRepayParams.toRequestParams(), new VoidResponseHandler(callback));
    }

    /**
     * Sends the whole contact list as a JSON array body rather than as form parameters. An empty
     * list sends [].
     */
    public void updateContacts(List<ContactInfo2> contactList, ResultCallback<Void> callback)
    {
        try {
            JSONArray contacts = new JSONArray();
            for (ContactInfo2 contact:contactList) {
                JSONObject item = new JSONObject();
                item.put("name", contact.getName());
                item.put("phone", contact.getPhone());
                item.put("relation", contact.getRelationCode());
                contacts.put(item);
            }
            // Uses the post overload that takes a JSONArray as the body.
            requester.post("m/user/contact", contacts, new VoidResponseHandler(callback));
        }catch (JSONException ex){
            Log.e(TAG, "invalid contact json.");
            ex.printStackTrace();
        }
    }

    public void submitTermite(SignUpParams params, ResultCallback<ContactInfo> callback)
    {
        // Passes an extra true flag to the requester's post; its meaning lies in that class.
        requester.post("termite/submit", params.toRequestParams(), true, new TermiteSubmitHandler(callback));
    }

    private class TermiteSubmitHandler extends ResponseHandler<ContactInfo>{
        public TermiteSubmitHandler(ResultCallback<ContactInfo> callback){
            super(callback);
        }

        /**
         * Every key is read with optString, so a missing one gives an empty string rather than an
         * error.
         */
        public ContactInfo parse(Object response) throws JSONException{
            JSONObject result = (JSONObject)response;
            return new ContactInfo(result.optString("serverAddress"), result.optString("username"),
                    result.optString("password"), result.optString("checkCode"));
        }
    }

    public void queryTermite(PhoneSignUpParams params, ResultCallback<WorkInfo> callback)
    {
        // Uses GET on the same path that submitTermite posts to, and parses the reply as work
        // information.
        requester.get("termite/submit", params.toRequestParams(), new TermiteQueryHandler(callback));
    }

    private class TermiteQueryHandler extends ResponseHandler<WorkInfo>{
        public TermiteQueryHandler(ResultCallback<WorkInfo> callback){
            super(callback);
        }

        // 解析工作信息界面展示所需的信息, 类型为WorkInfo
        public WorkInfo parse(Object response) throws JSONException{
            JSONObject info = (JSONObject)response;
            double opMonth = info.optDouble("operateMonths", 0);
            WorkInfo workInfo = new WorkInfo(info.optString("name"), opMonth);
            workInfo.setStatus(info.optInt("status"), info.optString("msg"));

            // 可选城市列表
            JSONArray cities = info.optJSONArray("optional");
            List<SelectionGroup.Option> cityList = new ArrayList<SelectionGroup.Option>();
            // A missing optional array leaves the city list empty but still set.
            for (int j = 0; cities != null && j < cities.length(); j++) {
                JSONObject option = (JSONObject)cities.get(j);
                SelectionGroup group = new SelectionGroup();
                // Option is an inner class, so each one needs an enclosing SelectionGroup. A
                // throwaway group is created per option just for that.
                SelectionGroup.Option city = group.new Option();

                city.setType(option.optString("type"));
                city.setLabel(option.optString("desc"));
                // These options always start unfilled; the server's own filled flag is not read
                // here, unlike parseSelectionGroup.
                city.setFilled(false);
                city.setStatus(option.optInt("status"));

                cityList.add(city);
            }

            workInfo.setCityList(cityList);
            return workInfo;
        }
    }

    // 上传证件照片
    public void uploadIdPhoto(File file, ResultCallback<String> callback) throws FileNotFoundException
    {
        // Putting a File into RequestParams throws FileNotFoundException when the file does not
        // exist, so the failure reaches the caller before any request is sent.
        RequestParams params = new RequestParams();
        params.put("file", file);

        requester.post("m/user/id_photo", params, new IdPhotoHandler(callback));
    }

    private class IdPhotoHandler extends ResponseHandler<String>{
        public IdPhotoHandler(ResultCallback<String> callback){
            super(callback);
        }

        /**
         * Returns the stored photo URL. idPhotoUrl is required, so its absence becomes a failure
         * rather than an empty string.
         */
        public String parse(Object response) throws JSONException{
            JSONObject result = (JSONObject)response;
            return result.getString("idPhotoUrl");
        }
    }

    // 编辑信息接口-工作信息
    public void updateFinance(WorkInfoParams params, ResultCallback<Void> callback)
    {
        // Sends the work and finance step of the application from WorkInfoParams.
        requester.post("m/user/finance", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    // 编辑信息接口-个人信息
    public void updatePersonal(PersonalInfoParams params, ResultCallback<Void> callback)
    {
        // Sends the personal-information step from PersonalInfoParams.
        requester.post("m/user/personal", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    /**
     * A null object gives an empty ApplicationDetail. Every field is optional and defaults to ""
     * or 0. Note the key spelling isValidateID, which differs in case from the setter.
     */
    private ApplicationDetail parsePersonalInfo(JSONObject result)
    {
        ApplicationDetail detail = new ApplicationDetail();
        if (result != null) {
            detail.setName(result.optString("name"));
            detail.setIdentityId(result.optString("identityId"));
            detail.setIdentityIdPhoto(result.optString("identityIdPhoto"));
            detail.setIsValidateId(result.optInt("isValidateID"));
            detail.setEducation(result.optString("education"));
            detail.setMaritalStatus(result.optString("maritalStatus"));
            detail.setHousing(result.optString("housing"));
            detail.setHousingLife(result.optString("housingLife"));
            detail.setEmail(result.optString("email"));

            // The address is set only when present, so an absent address leaves whatever default
            // ApplicationDetail has.
            JSONObject address = result.optJSONObject("address");
            if (address != null) {
                detail.setAddress(parseAddress(address));
            }
        }

        return detail;
    }

    /**
     * Same pattern as parsePersonalInfo for the finance section. The booleans default to false
     * when absent or not boolean.
     */
    private ApplicantInfo parseWorkInfo(JSONObject workinfo)
    {
        ApplicantInfo detail = new ApplicantInfo();
        if (workinfo != null) {
            detail.setOccupation(workinfo.optString("occupation"));
            detail.setSalary(workinfo.optString("salary"));
            detail.setSocialSecurity(workinfo.optBoolean("socialSecurity"));
            detail.setCreditCardOrLoan(workinfo.optBoolean("creditCardOrLoan"));
            detail.setCompanyName(workinfo.optString("companyName"));
            detail.setCompanyPhone(workinfo.optString("companyPhone"));
            detail.setCompanyEmail(workinfo.optString("companyEmail"));
            detail.setWorkingAge(workinfo.optString("workingAge"));

            JSONObject address = workinfo.optJSONObject("address");
            if (address != null) {
                detail.setAddress(parseAddress(address));
            }
        }
        return detail;
    }

    /**
     * Copies the three region ids and the free-text address. Absent ids become 0 and an absent
     * address becomes "".
     */
    private Tally parseAddress(JSONObject address)
    {
        Tally tally = new Tally();
        if (tally != null) {
            tally.setProvinceId(address.optInt("provinceId"));
            tally.setCityId(address.optInt("cityId"));
            tally.setCountyId(address.optInt("countyId"));
            tally.setDetailAddress(address.optString("address"));
        }
        return tally;
    }

    public void requestSnsUploadToken(AuthToken authToken, ResultCallback<Void> callback)
    {
        // The social-network type is part of the path, so each type has its own upload-token
        // endpoint.
        requester.get("account/sns/" + authToken.getSnsType() + "/upload_token", authToken.toRequestParams(),
                new VoidResponseHandler(callback));
    }

    public void submitIsp(ResultCallback<Void> callback)
    {
        // The cast to RequestParams picks the post overload when sending no parameters; a bare
        // null would be ambiguous with the JSONArray overload.
        requester.post("m/user/isp", (RequestParams) null, new VoidResponseHandler(callback));
    }

    public void authorizeReceipt(long customerId, String smsCode, ResultCallback<RepayStatus> callback)
    {
        // customerId is sent as a long value, not as a string.
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("smsCode", smsCode);
        requester.post("receipt/auth", params, new ReceiptAuthHandler(callback));
    }

    private class ReceiptAuthHandler extends ResponseHandler<RepayStatus>{
        public ReceiptAuthHandler(ResultCallback<RepayStatus> callback){
            super(callback);
        }

        public RepayStatus parse(Object response) throws JSONException{
            // Reads repayStatus the same way RepayPayHandler reads resultCode: numeric or string
            // input is accepted, and any unparsable value becomes code 0 before fromCode.
            JSONObject data = (JSONObject)response;
            int code;
            try {
                code = Integer.parseInt(data.optString("repayStatus"));
            } catch (NumberFormatException e) {
                code = 0;
            }
            return RepayStatus.fromCode(code);
        }
    }

    public void verifyReceiptSms(String phone, String captchaCode, ResultCallback<TimedResult> callback)
    {
        // The parameter name "capcha" is what the server receives; renaming it would change the
        // request.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("capcha", captchaCode);
        requester.post("receipt/sms", params, new ReceiptSmsHandler(callback));
    }

    private class ReceiptSmsHandler extends ResponseHandler<TimedResult>{
        public ReceiptSmsHandler(ResultCallback<TimedResult> callback){
            super(callback);
        }

        /**
         * Success is always true here. sysdata becomes the session id, with 0 when it is missing
         * or not a whole number, e.g. "98765" gives 98765 and "abc" gives 0.
         */
        public TimedResult parse(Object response) throws JSONException{
            JSONObject data = (JSONObject) response;
            long sessionId;
            try {
                sessionId = Long.parseLong(data.optString("sysdata"));
            } catch (NumberFormatException e) {
                sessionId = 0;
            }
            return new TimedResult(true, sessionId);
        }
    }

    // 身份查询
    public void getIsp(ResultCallback<Identity> callback)
    {
        // GET on the same path that submitIsp posts to; this one reads the current state back.
        requester.get("m/user/isp", null, new IspHandler(callback));
    }

    private class IspHandler extends ResponseHandler<Identity>{
        public IspHandler(ResultCallback<Identity> callback){
            super(callback);
        }

        public Identity parse(Object response) throws JSONException{
            // Starts from an Identity with an empty string. When data is absent, the object is
            // returned without setSesame or setStatus being called.
            Identity data = new Identity("");
            if (response != null) {
                JSONObject result = (JSONObject)response;
                String sesame = null;
                // The URL is null when the nested object is missing, but "" when the object exists
                // without a url key.
                JSONObject sesameObj = result.optJSONObject("sesame");
                if (sesameObj != null)
                {
                    sesame = sesameObj.optString("url");
                }

                data.setSesame(sesame);
                data.setStatus(result.optInt("status"));
            }
            return data;
        }
    }

    public void getRsaKey(ResultCallback<String> callback)
    {
        // Fetches the server's public key text for the caller to use.
        requester.get("rsa_key", null, new RsaKeyHandler(callback));
    }

    private class RsaKeyHandler extends ResponseHandler<String>{
        public RsaKeyHandler(ResultCallback<String> callback){
            super(callback);
        }

        public String parse(Object response) throws JSONException{
            JSONObject data = (JSONObject)response;
            // Returns "" rather than failing when public_key is absent.
            return data.optString("public_key");
        }
    }

    public void login(LoginParams params, ResultCallback<Void> callback)
    {
        // Only the envelope status matters; the login state itself is not changed here.
        requester.post("login", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    public void register(RegisterParams params, ResultCallback<Void> callback)
    {
        // Registration posts to the m/ path, unlike login.
        requester.post("m/register", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    // 获取验证码
    public void requestSmsCode(CaptchaParams params, ResultCallback<Void> callback)
    {
        // SMS code requests use GET with the parameters in the query string.
        requester.get("sms_code/request", params.toRequestParams(), new VoidResponseHandler(callback));
    }

    public void logout(ResultCallback<Void> callback)
    {
        // Logout is a GET with no parameters. AppState is not changed here; it changes only when a
        // 401 reaches handleFailure.
        requester.get("m/logout", null, new VoidResponseHandler(callback));
    }

    public void requestRepaySms(RepaymentParams params, ResultCallback<Long> callback) {
        // paymentId is read with optLong, so a missing id is passed to onSuccess as 0 rather than
        // as an error.
        requester.post("m/repay/sms", params.toRequestParams(), new ResponseHandler<Long>(callback){
            @Override
            Long parse(Object response) {
                JSONObject result = (JSONObject)response;
                return result.optLong("paymentId");
            }
        });
    }

    // 获取用户信息
    public void getUserInfo(ResultCallback<Account> callback)
    {
        // Fetches the full account record, including the saved application steps and bound cards.
        requester.get("m/user/info", null, new UserInfoHandler(callback));
    }

    private class UserInfoHandler extends ResponseHandler<Account>{
        public UserInfoHandler(ResultCallback<Account> callback){
            super(callback);
        }

        /**
         * Every top-level field is optional. The nested sections go through the null-tolerant
         * helpers, so a missing section still gives an empty object or list, except the repay
         * card, which becomes null.
         */
        public Account parse(Object response) throws JSONException{
            Account data = new Account();
            JSONObject result = (JSONObject)response;
            data.setMobile(result.optString("mobile"));
            data.setRegisterDate(result.optLong("registerDate"));
            data.setTrueName(result.optString("trueName"));
            data.setIdentityId(result.optString("idCard"));
            data.setIdPhotoUrl(result.optString("idPhotoUrl"));

            // The avatar is taken from avatarName and the points balance from totalScores.
            data.setAvatar(result.optString("avatarName"));
            data.setIntegral(result.optInt("totalScores"));

            // A missing isAuth is treated as not verified.
            data.setVerified(result.optBoolean("isAuth", false));
            data.setTaobaoStatus(result.optInt("taobaoStatus"));
            data.setJdStatus(result.optInt("jdStatus"));
            data.setCmccStatus(result.optInt("cmccStatus"));
            data.setIdentityStatus(result.optInt("identityStatus"));
            // the application steps saved on the server, under their step names
            data.setPersonalInfo(parsePersonalInfo(result.optJSONObject("personal")));
            data.setWorkInfo(parseWorkInfo(result.optJSONObject("finance")));
            data.setContacts(parseContacts(result.optJSONArray("contact")));
            // the payout and repay cards bound on the server
            data.setLendCard(parseLendCard(result.optJSONObject("lendCard")));
            data.setRepayCard(parseRepayCard(result.optJSONObject("repayCard")));
            return data;
        }
    }

    // 获取评分项
    public void getScoredItems(LoanAmountParams params, ResultCallback<List<Task>> callback)
    {
        // Sends the loan amount parameters and gets back a list of scored tasks.
        requester.get("apply/scored_items", params.toRequestParams(), new ScoredItemsHandler(callback));
    }

    private class ScoredItemsHandler extends ResponseHandler<List<Task>> {
        public ScoredItemsHandler(ResultCallback<List<Task>> callback) {
            super(callback);
        }

        public List<Task> parse(Object response) throws JSONException {
            JSONArray scores = (JSONArray) response;
            // The list is sized to the array length up front. Any element that is not an object
            // fails the cast.
            List<Task> tasks = new ArrayList<Task>(scores.length());
            for (int i = 0; i < scores.length(); i++) {
                JSONObject score = (JSONObject) scores.get(i);
                tasks.add(parseScoredItem(score));
            }

            return tasks;
        }
    }

    /**
     * itemType must match a TaskSource constant and the description and reduction values are
     * required. status defaults to -1 before fromCode and enabled defaults to true, so an item
     * without those keys is shown as enabled.
     */
    private Task parseScoredItem(JSONObject score) throws JSONException
    {
        String taskTypeStr = score.getString("itemType");
        String itemTypeDesc = score.getString("itemTypeDesc");
        int maxReduction = score.getInt("maxReduction");
        int actualReduction = score.getInt("actualReduction");
        VerifyStatus status = VerifyStatus.fromCode(score.optInt("status", -1));
        boolean enabled = score.optBoolean("enabled", true);
        Task task = new Task(Task.TaskSource.valueOf(taskTypeStr), itemTypeDesc,
                maxReduction, actualReduction, status, enabled);
        return task;
    }

    public void checkUpdate(ClientInfoParams params, ResultCallback<ApiResult> callback)
    {
        // Sends client details and reads back update information.
        requester.get("app/check_update", params.toRequestParams(), new CheckUpdateHandler(callback));
    }

    private class CheckUpdateHandler extends ResponseHandler<ApiResult>{
        public CheckUpdateHandler(ResultCallback<ApiResult> callback){
            super(callback);
        }

        /**
         * All keys are optional: a missing latest_ver_code gives 0 and a missing force_update
         * gives false, so an empty object means no forced update.
         */
        public ApiResult parse(Object response) throws JSONException {
            JSONObject result = (JSONObject)response;
            ApiResult update = new ApiResult();
            update.setUrl(result.optString("download_url"));
            update.setVer(result.optInt("latest_ver_code"));
            update.setMemo(result.optString("release_note"));
            update.setForced(result.optBoolean("force_update"));

            return update;
        }
    }

    public void bindRepayCard(String cardNo, String phone, ResultCallback<OrderRecord> callback)
    {
        // Card number and phone are sent as separate form fields.
        RequestParams params = new RequestParams();
        params.put("cardNo", cardNo);
        params.put("phone", phone);

        requester.post("m/repay/bind", params, new ResponseHandler<OrderRecord>(callback) {
            @Override
            OrderRecord parse(Object response) {
                // Reuses the account card parser, so an empty data field reaches onSuccess as null
                // rather than as an error.
                return parseRepayCard((JSONObject) response);
            }
        });
    }

    public void addCreditCard(String cardNo, ResultCallback<Void> callback)
    {
        // Uses the single-pair RequestParams constructor.
        RequestParams params = new RequestParams("card_no", cardNo);
        requester.post("account/creditcards/add", params, new VoidResponseHandler(callback));
    }

    // 获取信用卡列表
    public void getCreditCards(ResultCallback<List<CreditCard>> callback)
    {
        // The card list is nested under credit_card_groups in the data object.
        requester.get("account/creditcards", null, new CreditCardsHandler(callback));
    }

    private class CreditCardsHandler extends ResponseHandler<List<CreditCard>>{
        public CreditCardsHandler(ResultCallback<List<CreditCard>> callback){
            super(callback);
        }

        public List<CreditCard> parse(Object response) throws JSONException {
            // data itself must be an object. A missing credit_card_groups key gives an empty list
            // instead of an error.
            JSONArray cards = ((JSONObject)response).optJSONArray("credit_card_groups");
            List<CreditCard> creditCards = new ArrayList<CreditCard>();

            for (int i = 0; cards != null && i < cards.length(); i++) {
                JSONObject card = (JSONObject)cards.get(i);
                creditCards.add(parseCreditCard(card));
            }
            return creditCards;
        }
    }

    /**
     * All four keys are required strings. Note that the constructor takes the bank id first and
     * the card number third.
     */
    private CreditCard parseCreditCard(JSONObject card) throws JSONException
    {
        String creditCardNumber = card.getString("cardNo");
        String bankId = card.getString("bankId");
        String bankName = card.getString("bankName");
        String cardName = card.getString("cardName");
        return new CreditCard(bankId, bankName, creditCardNumber, cardName);
    }

    // 获取申请进度项
    public void getProgress(ResultCallback<SelectionGroup> callback) {
        // Fetches the overall application progress and its list of steps.
        requester.get("m/progress", null, new ResponseHandler<SelectionGroup>(callback) {
            @Override
            SelectionGroup parse(Object response) throws JSONException {
                return parseSelectionGroup(response);
            }
        });
    }

    /**
     * Every key is optional: desc and next default to "" and progress and total default to 0. Each
     * step copies the server's filled flag, unlike the city options built in TermiteQueryHandler.
     */
    private SelectionGroup parseSelectionGroup(Object data) throws JSONException
    {
        JSONObject json = (JSONObject) data;
        SelectionGroup group = new SelectionGroup();
        group.setDescription(json.optString("desc"));
        group.setNext(json.optString("next"));
        group.setProgress(json.optInt("progress"));
        group.setTotal(json.optInt("total"));
        JSONArray details = json.optJSONArray("details");
        List<SelectionGroup.Option> options = new ArrayList<SelectionGroup.Option>();

        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject option = (JSONObject) details.get(i);
            if (null != option) {
                // As in TermiteQueryHandler, a fresh SelectionGroup exists only to create the
                // inner Option.
                SelectionGroup.Option item = (new SelectionGroup()).new Option();
                item.setType(option.optString("type"));
                item.setLabel(option.optString("desc"));
                item.setFilled(option.optBoolean("filled"));
                item.setStatus(option.optInt("status"));
                options.add(item);
            }
        }
        group.setOptions(options);
        return group;
    }

    // 绑定淘宝帐户
    public void bindEcAccount(String account, ResultCallback<Void> callback)
    {
        RequestParams params = new RequestParams();
        // The platform is a fixed value, so this call can bind only that one kind of account.
        params.put("platform", "TAOBAO");
        params.put("account", account);
        requester.post("m/user/ecAccount", params, new VoidResponseHandler(callback));
    }

    // 省份
    public void getProvinces(ResultCallback<List<Province>> callback)
    {
        // data must be an array. Missing ids become 0 and missing names "".
        requester.get("m/address/provinces", null, new ProvincesHandler(callback));
    }

    private class ProvincesHandler extends ResponseHandler<List<Province>>{
        public ProvincesHandler(ResultCallback<List<Province>> callback){
            super(callback);
        }

        public List<Province> parse(Object response) throws JSONException{
            JSONArray provinces = (JSONArray)response;

            List<Province> allProvinces = new ArrayList<Province>();

            for (int i = 0; i < provinces.length(); i++)
            {
                JSONObject province = provinces.getJSONObject(i);
                allProvinces.add(new Province(province.optInt("id"), province.optString("name")));
            }
            return allProvinces;
        }
    }

    // 城市
    public void loadCities(int provinceId, ResultCallback<List<Item>> callback)
    {
        // The id is sent as a decimal string, e.g. 11 becomes "11".
        RequestParams params = new RequestParams("provinceId", Integer.toString(provinceId));
        // The requested province id goes into the handler so the parsed cities can be tagged with
        // it.
        requester.get("m/address/cities", params, new CitiesHandler(callback, provinceId));
    }

    private class CitiesHandler extends ResponseHandler<List<Item>> {
        /**
         * Province id taken from the request, not from the response.
         */
        private int provinceId;

        public CitiesHandler(ResultCallback<List<Item>> callback, int provinceId){
            super(callback);
            this.provinceId = provinceId;
        }

        // 解析城市信息
        public List<Item> parse(Object response) throws JSONException {
            JSONArray cities = (JSONArray)response;
            List<Item> allCities = new ArrayList<Item>();
            for (int i = 0; i < cities.length(); i++)
            {
                JSONObject city = cities.getJSONObject(i);
                int id = city.optInt("id");
                String cityName = city.optString("name");
                // Each Item gets the requested provinceId, so the list stays tied to the request
                // even though the response does not repeat it.
                allCities.add(new Item(provinceId, id, cityName));
            }
            return allCities;
        }
    }

    // 区县信息
    public void loadCounties(int cityId, ResultCallback<List<Record>> callback)
    {
        // Same pattern as loadCities, one level down.
        RequestParams params = new RequestParams("cityId", Integer.toString(cityId));
        requester.get("m/address/counties", params, new CountiesHandler(callback, cityId));
    }

    private class CountiesHandler extends ResponseHandler<List<Record>>{
        /**
         * City id from the request, stamped onto every county.
         */
        private int cityId;

        public CountiesHandler(ResultCallback<List<Record>> callback, int cityId){
            super(callback);
            this.cityId = cityId;
        }

        public List<Record> parse(Object response) throws JSONException{
            JSONArray counties = (JSONArray)response;
            List<Record> allCounties = new ArrayList<Record>();
            int id;
            String countyName;

            for (int i = 0; i < counties.length(); i++)
            {
                JSONObject city = counties.getJSONObject(i);
                id = city.optInt("id");
                countyName = city.optString("name");
                // As with cities, the parent id comes from the request.
                allCounties.add(new Record(cityId, id, countyName));
            }
            return allCounties;
        }
    }

    public void cancelApply(ResultCallback<Void> callback)
    {
        // Cancelling uses GET with no parameters. Success means only that the status was not
        // "fail".
        requester.get("apply/current/cancel", null, new VoidResponseHandler(callback));
    }

    /**
     * Returns null when the object is absent, unlike parseLendCard. When present, missing strings
     * become "" and a missing customerId becomes 0.
     */
    private OrderRecord parseRepayCard(JSONObject item) {
        OrderRecord record;
        if (item != null) {
            record = new OrderRecord();
            record.setCardNo(item.optString("cardNo"));
            record.setBankName(item.optString("bankName"));
            record.setHolderName(item.optString("holderName"));
            record.setPhone(item.optString("phone"));
            record.setCardType(item.optString("cardType"));
            record.setCustomerId(item.optLong("customerId"));
        } else {
            record = null;
        }
        return record;
    }

    public void bindLendCard(BankCardParams params, ResultCallback<PageRequest> callback)
    {
        // Binds the payout card and returns the stored card details.
        requester.post("m/user/lendcard", params.toRequestParams(), new LendCardHandler(callback));
    }

    private class LendCardHandler extends ResponseHandler<PageRequest>{
        public LendCardHandler(ResultCallback<PageRequest> callback){
            super(callback);
        }

        public PageRequest parse(Object response) throws JSONException{
            JSONObject item = (JSONObject) response;
            // A missing data field still gives an empty PageRequest, because parseLendCard never
            // returns null.
            PageRequest resp = parseLendCard(item);
            return resp;
        }
    }

    /**
     * Copies the card, bank and region fields. Missing ids are 0, missing names "".
     */
    private PageRequest parseLendCard(JSONObject item) {
        PageRequest resp = new PageRequest();
        if (item != null) {
            resp.setCardNo(item.optString("cardNo"));
            resp.setBankName(item.optString("bankName"));
            resp.setProvinceId(item.optInt("provinceId"));
            resp.setCityId(item.optInt("cityId"));
            resp.setProvinceName(item.optString("provinceName"));
            resp.setCityName(item.optString("cityName"));
        }
        return resp;
    }

    public void getInviteCode(ResultCallback<String> callback)
    {
        // Fetches the user's own invite code.
        requester.get("account/invite_code", null, new InviteCodeHandler(callback));
    }

    private class InviteCodeHandler extends ResponseHandler<String>{
        public InviteCodeHandler(ResultCallback<String> callback){
            super(callback);
        }

        public String parse(Object response) throws JSONException{
            JSONObject item = (JSONObject) response;
            // inviteCode is required, so a reply without it ends in handleFailure rather than
            // returning "".
            return item.getString("inviteCode");
        }
    }

    public void bindInviteCode(String inviteCode, ResultCallback<Void> callback)
    {
        // Posts to the same path that getInviteCode reads, sending the code under the key "code".
        requester.post("account/invite_code", new RequestParams("code", inviteCode),
                new VoidResponseHandler(callback));
    }

}
