package com.oblanor.android.microloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.BankCardParams;
import com.oblanor.android.microloan.api.CaptchaParams;
import com.oblanor.android.microloan.api.CaptchaParams.CaptchaService;
import com.oblanor.android.microloan.api.LoanAmountParams;
import com.oblanor.android.microloan.api.LoanRepayParams;
import com.oblanor.android.microloan.api.PersonalInfoParams;
import com.oblanor.android.microloan.api.RegisterParams;
import com.oblanor.android.microloan.api.WorkInfoParams;
import com.oblanor.android.microloan.model.ContactInfo2;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.PageRequest;
import com.oblanor.android.microloan.model.RepayStatus;
import com.oblanor.android.microloan.model.Task;
import com.oblanor.android.microloan.model.TimedResult;
import com.oblanor.stubserver.StubServer;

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
 * Test fixtures: a user of the stand-in server brought to a given point through api.ApiClient
 * (registered, steps filled, loan submitted or lent), and waiting for the API's answers.
 */
public class Fixtures {
    /**
     * Static, so phone numbers stay distinct across all Fixtures instances in the process, not
     * just within one.
     */
    private static int users;
    public final StubServer server;
    public final ApiClient api;
    /** A fresh phone number for each fixture; the password is "secret1". */
    public final String phone;

    public Fixtures() {
        server = TestServer.start();
        api = ApiClient.requireInstance();
        // Builds "139", then four digits from the clock and four from the counter: nanoTime %
        // 10000 = 42 and the first user give 13900420001.
        phone = String.format("139%04d%04d", System.nanoTime() % 10000, ++users);
    }

    /** Loads the image captcha for the phone, as the app's image-code dialog does, and reads it. */
    public String captcha() {
        // The request makes the server issue a captcha for this phone. One byte read suffices,
        // since the answer comes from server.captchaText, not from the picture.
        try (InputStream image = new URL(server.baseUrl() + "captcha?mobile=" + phone).openStream()) {
            image.read();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server.captchaText(phone);
    }

    public void requestSms(CaptchaService service) {
        String captcha = captcha();
        done(cb -> api.requestSmsCode(new CaptchaParams(captcha, phone, service), cb));
    }

    public void register() {
        requestSms(CaptchaService.register);
        // Reads the code the server sent for the request just made, so requestSms must run first.
        done(cb -> api.register(new RegisterParams(phone, "secret1", server.lastSmsCode(phone), 0, 0), cb));
    }

    public void fillPersonal() {
        PersonalInfoParams personal = new PersonalInfoParams();
        personal.setName("张三");
        personal.setIdentityId("110101199003070011");
        personal.setProvinceId(1);
        personal.setCityId(1);
        personal.setCountyId(2802);
        personal.setAddress("东长安街1号");
        done(cb -> api.updatePersonal(personal, cb));
    }

    /** A registered user with every step filled, whose 1000-yuan 14-day loan awaits card authorisation. */
    public Loan submittedLoan() {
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
        // The explicit type argument fixes the callback type; the result is discarded, so nothing
        // else lets T be inferred as String.
        Fixtures.<String>ok(cb -> {
            try {
                api.uploadIdPhoto(jpeg(), cb);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        Fixtures.<PageRequest>ok(cb -> api.bindLendCard(new BankCardParams("6222020000000000000", 1, 1), cb));
        // 100000 is the 1000-yuan amount in cents, for the 14-day term.
        Fixtures.<List<Task>>ok(cb -> api.getScoredItems(new LoanAmountParams(100000, 14), cb));
        // A fresh user must have no application yet.
        assertNull(ok(api::getNextApply));
        requestSms(CaptchaService.apply_loan);
        // Needs a new SMS code for the loan-application service; the registration code is for
        // another service.
        done(cb -> api.submitApply(new LoanRepayParams(14, 100000, 109000, 0, 0, 0, server.lastSmsCode(phone)), cb));
        Loan loan = ok(api::getCurrentApply);
        // A freshly submitted loan waits on card authorisation, which lentLoan performs next.
        assertEquals(LoanState.AUTH_CARD, loan.getState());
        return loan;
    }

    /** A registered user with every step filled, whose 1000-yuan 14-day loan was paid out. */
    public Loan lentLoan() {
        submittedLoan();
        String captcha = captcha();
        // The session id from this SMS request pairs with the code the server last sent.
        TimedResult sms = ok(cb -> api.verifyReceiptSms(phone, captcha, cb));
        RepayStatus auth = ok(cb -> api.authorizeReceipt(sms.getSessionId(), server.lastSmsCode(phone), cb));
        assertEquals(RepayStatus.SUCCESS, auth);
        return ok(api::getCurrentApply);
    }

    public static File jpeg() {
        try {
            File file = File.createTempFile("id_photo", ".jpg");
            // An 8×8 black image is enough for a valid JPEG upload; the temporary file is not
            // deleted here.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T ok(Consumer<ApiClient.ResultCallback<T>> call) {
        Reply<T> reply = send(call);
        // Fails, showing the server's message, when an error code was reported; after onSuccess
        // the code stays null.
        assertNull(reply.msg, reply.code);
        return reply.value;
    }

    public static void done(Consumer<ApiClient.ResultCallback<Void>> call) {
        // Used for calls whose success carries no value.
        ok(call);
    }

    public static <T> Reply<T> send(Consumer<ApiClient.ResultCallback<T>> call) {
        Reply<T> reply = new Reply<T>();
        call.accept(reply);
        // Returns only once onSuccess or onError has set done.
        TestServer.waitFor(() -> reply.done);
        return reply;
    }

    /**
     * Records whichever callback arrived: after an error the value stays null, and after a success
     * the three error fields stay null.
     */
    public static class Reply<T> implements ApiClient.ResultCallback<T> {
        public boolean done;
        public T value;
        public String msg;
        public String code;
        public String field;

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
