package com.oblanor.android.microloan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.api.CaptchaParams.CaptchaService;
import com.oblanor.android.microloan.model.ApiResult;
import com.oblanor.android.microloan.model.AuthCategory;
import com.oblanor.android.microloan.model.ContactInfo2;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;
import com.oblanor.android.microloan.model.RepayStatus;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.model.SelectionGroup;
import com.oblanor.android.microloan.model.StatusResult;
import com.oblanor.android.microloan.model.Task;
import com.oblanor.android.microloan.model.TimedResult;
import com.oblanor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * The API groups through api.ApiClient as the app calls them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static int users;
    private StubServer server;
    private ApiClient api;
    private String phone;

    @Before
    public void setUp() {
        server = TestServer.start();
        api = ApiClient.requireInstance();
        phone = String.format("139%04d%04d", System.nanoTime() % 10000, ++users);
    }

    @Test
    public void registersThenLogsInWithTheSessionCookie() {
        register();
        assertEquals(phone, ok(api::getUserInfo).getMobile());
        ok(api::logout);
        done(cb -> api.login(new LoginParams(phone, "secret1", null), cb));
        assertFalse(ok(api::getUserInfo).getVerified());
    }

    @Test
    public void failEnvelopeCarriesErrorAndField() {
        register();
        Reply<Void> reply = send(cb -> api.login(new LoginParams(phone, "wrong-password", null), cb));
        assertEquals("手机号或密码错误", reply.msg);
        assertEquals("wrong_password", reply.code);
        assertEquals("password", reply.field);
    }

    @Test
    public void unauthorisedReplyLogsTheUserOut() {
        AppState.getInstance().setLoggedIn(true);
        assertEquals("invalid response", send(api::getUserInfo).code);
        assertFalse(AppState.getInstance().isLoggedIn());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        requestSms(CaptchaService.register);
        String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        Reply<Void> reply = send(cb -> api.register(new RegisterParams(phone, "secret1", wrong, 0, 0), cb));
        assertEquals("wrong_sms_code", reply.code);
        assertEquals("verifyCode", reply.field);
    }

    @Test
    public void filledStepLeavesTheNextOneForApplyNext() {
        register();
        assertEquals(AuthCategory.personal, ok(api::getNextApply).getCategory());
        fillPersonal();
        assertEquals(AuthCategory.isp, ok(api::getNextApply).getCategory());
        SelectionGroup progress = ok(api::getProgress);
        assertTrue(progress.getOptions().get(0).isSelected());
        assertFalse(progress.getOptions().get(1).isSelected());
    }

    @Test
    public void submittedLoanIsReviewedAndLentAfterCardAuthorisation() {
        Loan loan = lentLoan();
        assertEquals(LoanState.LENT, loan.getState());
        assertEquals(100000, loan.getPlanned().getInterest());
        assertEquals(109000, loan.getPlanned().getPrincipal());
        assertEquals(-14, loan.getPaidTerms());
        assertTrue(ok(api::getUserInfo).getVerified());
    }

    @Test
    public void partialRepaymentLowersWhatIsLeft() {
        lentLoan();
        OrderRecord card = ok(cb -> api.bindRepayCard("6222020000000000000", "13700000000", cb));
        long paymentId = ok(cb -> api.requestRepaySms(new RepaymentParams(card.getOrderId(), 30000, RepayType.PARTIAL), cb));
        StatusResult paid = ok(cb -> api.payRepayment(new RepaymentConfirmParams(
                paymentId, 30000, server.lastSmsCode("13700000000"), RepayType.PARTIAL), cb));
        assertEquals(ResultStatus.SUCC, paid.getStatus());
        Loan loan = ok(api::getCurrentApply);
        assertEquals(30000, loan.getActual().getPrincipal());
        assertEquals(1, loan.getRepayments().size());
    }

    @Test
    public void regionListsNestFromTheAppDefaults() {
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
        server.setLatestVersion(141, "1.4.1", false);
        try {
            ApiResult newer = ok(cb -> api.checkUpdate(ClientInfoParams.create(), cb));
            assertTrue(newer.hasUpdate());
        } finally {
            server.setLatestVersion(140, "1.4.0", false);
        }
    }

    // ---- helpers ----

    /** Loads the image captcha for the phone, as the app's image-code dialog does, and reads it. */
    private String captcha() {
        try (InputStream image = new URL(server.baseUrl() + "captcha?mobile=" + phone).openStream()) {
            image.read();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server.captchaText(phone);
    }

    private void requestSms(CaptchaService service) {
        String captcha = captcha();
        done(cb -> api.requestSmsCode(new CaptchaParams(captcha, phone, service), cb));
    }

    private void register() {
        requestSms(CaptchaService.register);
        done(cb -> api.register(new RegisterParams(phone, "secret1", server.lastSmsCode(phone), 0, 0), cb));
    }

    private void fillPersonal() {
        PersonalInfoParams personal = new PersonalInfoParams();
        personal.setName("张三");
        personal.setIdentityId("110101199003070011");
        personal.setProvinceId(1);
        personal.setCityId(1);
        personal.setCountyId(2802);
        personal.setAddress("东长安街1号");
        done(cb -> api.updatePersonal(personal, cb));
    }

    /** A registered user with every step filled, whose 1000-yuan 14-day loan was paid out. */
    private Loan lentLoan() {
        register();
        fillPersonal();
        done(api::submitIsp);
        WorkInfoParams work = new WorkInfoParams();
        work.setOccupation("工程师");
        work.setCompanyName("示例公司");
        work.setProvinceId(3);
        work.setCityId(3);
        work.setCountyId(2822);
        done(cb -> api.updateFinance(work, cb));
        done(cb -> api.updateContacts(Arrays.asList(new ContactInfo2("李四", "13600000001", 0),
                new ContactInfo2("王五", "13600000002", 1)), cb));
        ApiClientTest.<String>ok(cb -> {
            try {
                api.uploadIdPhoto(jpeg(), cb);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        ApiClientTest.<PageRequest>ok(cb -> api.bindLendCard(new BankCardParams("6222020000000000000", 1, 1), cb));
        ApiClientTest.<List<Task>>ok(cb -> api.getScoredItems(new LoanAmountParams(100000, 14), cb));
        assertNull(ok(api::getNextApply));
        requestSms(CaptchaService.apply_loan);
        done(cb -> api.submitApply(new LoanRepayParams(14, 100000, 109000, 0, 0, 0, server.lastSmsCode(phone)), cb));
        assertEquals(LoanState.AUTH_CARD, ok(api::getCurrentApply).getState());
        String captcha = captcha();
        TimedResult sms = ok(cb -> api.verifyReceiptSms(phone, captcha, cb));
        RepayStatus auth = ok(cb -> api.authorizeReceipt(sms.getTimestamp(), server.lastSmsCode(phone), cb));
        assertEquals(RepayStatus.SUCCESS, auth);
        return ok(api::getCurrentApply);
    }

    private static File jpeg() {
        try {
            File file = File.createTempFile("id_photo", ".jpg");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T ok(Consumer<ApiClient.ResultCallback<T>> call) {
        Reply<T> reply = send(call);
        assertNull(reply.msg, reply.code);
        return reply.value;
    }

    private static void done(Consumer<ApiClient.ResultCallback<Void>> call) {
        ok(call);
    }

    private static <T> Reply<T> send(Consumer<ApiClient.ResultCallback<T>> call) {
        Reply<T> reply = new Reply<T>();
        call.accept(reply);
        TestServer.waitFor(() -> reply.done);
        return reply;
    }

    private static class Reply<T> implements ApiClient.ResultCallback<T> {
        boolean done;
        T value;
        String msg;
        String code;
        String field;

        @Override
        public void onError(String msg, String errorCode, String errorField) {
            this.msg = msg;
            code = errorCode;
            field = errorField;
            done = true;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }
    }
}
