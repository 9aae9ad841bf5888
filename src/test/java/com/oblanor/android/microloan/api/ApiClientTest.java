/*
 * Exercises ApiClient calls end to end against a StubServer, each async call turned into a plain
 * result by Fixtures helpers: ok hands back a reply's data, done is used where nothing is read
 * back, and send returns the whole Reply so a refusal's msg, code and field can be checked. Each
 * test starts from a new Fixtures, whose server, client and phone number the fields alias. Before
 * the call under test, each test builds up the state it needs, such as a registration, filled
 * steps or a lent loan.
 */
package com.oblanor.android.microloan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.oblanor.android.microloan.Fixtures.done;
import static com.oblanor.android.microloan.Fixtures.ok;
import static com.oblanor.android.microloan.Fixtures.send;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.api.CaptchaParams.CaptchaService;
import com.oblanor.android.microloan.model.ApiResult;
import com.oblanor.android.microloan.model.AuthCategory;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.model.SelectionGroup;
import com.oblanor.android.microloan.model.StatusResult;
import com.oblanor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The API groups through api.ApiClient as the app calls them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Fixtures fixtures;
    private StubServer server;
    private ApiClient api;
    private String phone;

    /**
     * Runs before every test, so each test gets its own Fixtures; the four fields are only
     * shortcuts to that object's server, client and phone.
     */
    @Before
    public void setUp() {
        fixtures = new Fixtures();
        server = fixtures.server;
        api = fixtures.api;
        phone = fixtures.phone;
    }

    @Test
    public void registersThenLogsInWithTheSessionCookie() {
        fixtures.register();
        assertEquals(phone, ok(api::getUserInfo).getMobile());
        // After logout the old session is gone, so the getUserInfo that follows login only
        // succeeds if login set a new session cookie.
        ok(api::logout);
        done(cb -> api.login(new LoginParams(phone, "secret1", null), cb));
        // Verified stays false for a user without a lent loan; the lent-loan test below sees it
        // turn true.
        assertFalse(ok(api::getUserInfo).getVerified());
    }

    @Test
    public void failEnvelopeCarriesErrorAndField() {
        fixtures.register();
        // A wrong password is refused with a readable message, a machine code and the name of the
        // offending field, all carried on the Reply.
        Fixtures.Reply<Void> reply = send(cb -> api.login(new LoginParams(phone, "wrong-password", null), cb));
        assertEquals("手机号或密码错误", reply.msg);
        assertEquals("wrong_password", reply.code);
        assertEquals("password", reply.field);
    }

    @Test
    public void unauthorisedReplyLogsTheUserOut() {
        // The flag is set but no user is registered or logged in, so getUserInfo is refused; the
        // client reports code "invalid response" and clears the flag.
        AppState.getInstance().setLoggedIn(true);
        assertEquals("invalid response", send(api::getUserInfo).code);
        assertFalse(AppState.getInstance().isLoggedIn());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        fixtures.requestSms(CaptchaService.register);
        // Picks a code sure to differ from the one the server sent: if the server sent 000000 the
        // test types 111111, otherwise 000000.
        String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        Fixtures.Reply<Void> reply = send(cb -> api.register(new RegisterParams(phone, "secret1", wrong, 0, 0), cb));
        assertEquals("wrong_sms_code", reply.code);
        assertEquals("verifyCode", reply.field);
    }

    @Test
    public void filledStepLeavesTheNextOneForApplyNext() {
        fixtures.register();
        // A new user's next step is personal; filling it moves the next step to isp, and progress
        // then marks option 0 filled and option 1 not.
        assertEquals(AuthCategory.personal, ok(api::getNextApply).getCategory());
        fixtures.fillPersonal();
        assertEquals(AuthCategory.isp, ok(api::getNextApply).getCategory());
        SelectionGroup progress = ok(api::getProgress);
        assertTrue(progress.getOptions().get(0).isFilled());
        assertFalse(progress.getOptions().get(1).isFilled());
    }

    @Test
    public void submittedLoanIsReviewedAndLentAfterCardAuthorisation() {
        // lentLoan leaves the loan lent with 100000 principal and 109000 due, 14 days before its
        // due date (overdue days -14); the other tests show these amounts as 1000.00 and 1090.00.
        Loan loan = fixtures.lentLoan();
        assertEquals(LoanState.LENT, loan.getState());
        assertEquals(100000, loan.getPlanned().getPrincipal());
        assertEquals(109000, loan.getPlanned().getTotal());
        assertEquals(-14, loan.getOverdueDays());
        assertTrue(ok(api::getUserInfo).getVerified());
    }

    @Test
    public void partialRepaymentLowersWhatIsLeft() {
        fixtures.lentLoan();
        OrderRecord card = ok(cb -> api.bindRepayCard("6222020000000000000", "13700000000", cb));
        // requestRepaySms returns the payment id that the confirmation must quote, and the SMS
        // code is read from what the server sent to the repayment card's phone, not the user's.
        long paymentId = ok(cb -> api.requestRepaySms(new RepaymentParams(card.getCustomerId(), 30000, RepayType.PARTIAL), cb));
        StatusResult paid = ok(cb -> api.payRepayment(new RepaymentConfirmParams(
                paymentId, 30000, server.lastSmsCode("13700000000"), RepayType.PARTIAL), cb));
        assertEquals(ResultStatus.SUCC, paid.getStatus());
        Loan loan = ok(api::getCurrentApply);
        // The actual total counts only what was paid, 30000 of the 109000 due, with one repayment
        // recorded.
        assertEquals(30000, loan.getActual().getTotal());
        assertEquals(1, loan.getRepayments().size());
    }

    @Test
    public void regionListsNestFromTheAppDefaults() {
        // Province 1 leads the province list, city 1 leads its cities and county 2802 leads city
        // 1's counties, the same ids the personal-info form in CurrentApplyFragmentTest sends.
        List<Province> provinces = ok(api::getProvinces);
        assertEquals(1, provinces.get(0).getRegionId());
        List<Item> cities = ok(cb -> api.loadCities(1, cb));
        assertEquals(1, cities.get(0).getRegionId());
        List<Record> counties = ok(cb -> api.loadCounties(1, cb));
        assertEquals(2802, counties.get(0).getRegionId());
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() {
        ApiResult current = ok(cb -> api.checkUpdate(ClientInfoParams.create(), cb));
        assertFalse(current.hasUpdate());
        // Raising the server's latest version to 141 makes the same client info report an update;
        // the finally block puts 140 / 1.4.0 back even when the assertion fails, so the change
        // does not outlive this test.
        server.setLatestVersion(141, "1.4.1", false);
        try {
            ApiResult newer = ok(cb -> api.checkUpdate(ClientInfoParams.create(), cb));
            assertTrue(newer.hasUpdate());
        } finally {
            server.setLatestVersion(140, "1.4.0", false);
        }
    }
}
