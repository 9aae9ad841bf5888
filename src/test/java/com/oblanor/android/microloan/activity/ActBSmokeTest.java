package com.oblanor.android.microloan.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.receipt.*;
import com.oblanor.android.microloan.activity.repay.*;
import com.oblanor.android.microloan.activity.user.*;
import com.oblanor.android.microloan.api.*;
import com.oblanor.android.microloan.api.CaptchaParams.CaptchaService;
import com.oblanor.android.microloan.model.*;
import com.oblanor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Temporary smoke check (actB): every user/receipt/repay screen starts and takes its server replies. */
@RunWith(RobolectricTestRunner.class)
public class ActBSmokeTest {
    StubServer server;
    ApiClient api;
    String phone = "13912345678";

    Class<?>[] screens = {ApplyProgressActivity.class, BasicInfoActivity.class, ProfessionInfoActivity.class,
            IdentifyActivity.class, ContactActivity.class, IspInfoActivity.class, LendCardActivity.class,
            ScoredItemsActivity.class, GeneralListActivity.class, InviteCodeActivity.class, TaoBaoActivity.class,
            UserInfoActivity.class, NewUserInfoActivity.class, UserSettingActivity.class,
            ConfirmPhoneActivity.class, AuthCardActivity.class, RepaymentTypeActivity.class,
            PartialConfirmActivity.class, RolloverConfirmActivity.class, RepayBindCardActivity.class,
            RepayCardInfoActivity.class, RepayActivity.class, RepayResultActivity.class, RepayDetailActivity.class};

    @Test
    public void everyScreenStarts() throws Exception {
        server = TestServer.start();
        api = ApiClient.requireInstance();
        AppState state = AppState.getInstance();
        lentLoan();
        state.setLoggedIn(true);
        state.setAccount(ok(api::getUserInfo));
        state.setLoan(ok(api::getCurrentApply));
        state.setPageRequest(ok(cb -> api.bindLendCard(new BankCardParams("6222020000000000000", 1, 1), cb)));
        state.setOrderRecord(ok(cb -> api.bindRepayCard("6222020000000000000", "13700000000", cb)));
        state.setRepayAmount(30000);
        state.setRepayType(RepayType.PARTIAL);
        Loan loan = state.getCurrentLoan();
        state.setLoan(null);
        state.setDefaultAmount(100000);
        state.setDefaultLoanDay(14);
        jobs();
        state.setLoan(loan);
        for (int from = 0; from < 2; from++) {
            for (Class<?> screen : screens) {
                Intent intent = new Intent().putExtra("EXTRA_FROM", from).putExtra("GeneralListActivity", 1)
                        .putExtra("from", from).putExtra("repay", 30000).putExtra("phone", phone)
                        .putExtra("EXTRA_PAGE", "personal");
                Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                long end = System.currentTimeMillis() + 700;
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("started " + screen.getSimpleName() + " from=" + from + " finishing="
                        + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null) System.out.println("  -> " + next.getComponent());
            }
        }
    }

    public static class Contacts extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            c.addRow(new Object[]{"赵六", "136-0000 0003"});
            return c;
        }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void jobs() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "test.contacts");
        // contact from 0: pick into row 1, submit
        ContactActivity c = Robolectric.buildActivity(ContactActivity.class, new Intent().putExtra("EXTRA_FROM", 0)).setup().get();
        idle(300);
        System.out.println("records " + AppState.getInstance().getAccount().getRecords());
        System.out.println("contact next enabled=" + c.findViewById(com.oblanor.android.microloan.R.id.btn_next).isEnabled());
        android.widget.LinearLayout ll = (android.widget.LinearLayout) c.findViewById(com.oblanor.android.microloan.R.id.ll_contacts);
        for (int r = 0; r < 2; r++) {
        ((com.oblanor.android.microloan.ui.ContactView) ll.getChildAt(r)).findViewById(com.oblanor.android.microloan.R.id.btn_contact_select).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        System.out.println("pick intent " + pick);
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://test.contacts/1")));
        System.out.println("contact next enabled=" + c.findViewById(com.oblanor.android.microloan.R.id.btn_next).isEnabled());
        }
        System.out.println("row1 " + ((com.oblanor.android.microloan.ui.ContactView) ll.getChildAt(1)).getContact().getName() + " " + ((com.oblanor.android.microloan.ui.ContactView) ll.getChildAt(1)).getContact().getPhone() + " rel=" + ((com.oblanor.android.microloan.ui.ContactView) ll.getChildAt(1)).getContact().getRelation());
        c.findViewById(com.oblanor.android.microloan.R.id.btn_next).performClick();
        idle(1000);
        System.out.println("contact toast=" + ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(c).getNextStartedActivity() + " finishing=" + c.isFinishing());
        System.out.println("records " + AppState.getInstance().getAccount().getRecords().get(1).getName());
        // lend card from 1
        LendCardActivity l = Robolectric.buildActivity(LendCardActivity.class, new Intent().putExtra("EXTRA_FROM", 1)).setup().get();
        idle(500);
        com.oblanor.android.microloan.ui.LabelEditTextView card = (com.oblanor.android.microloan.ui.LabelEditTextView) l.findViewById(com.oblanor.android.microloan.R.id.et_card_no);
        System.out.println("lend card prefilled=" + card.getValue() + " enabled=" + l.findViewById(com.oblanor.android.microloan.R.id.btn_next).isEnabled());
        card.getEditText().setText("6222 0300 0000 0000 001");
        l.findViewById(com.oblanor.android.microloan.R.id.btn_next).performClick();
        idle(1000);
        System.out.println("lend toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + l.isFinishing() + " card=" + AppState.getInstance().getPageRequest().getSortOrder());
        // scored items from 1
        ScoredItemsActivity s = Robolectric.buildActivity(ScoredItemsActivity.class, new Intent().putExtra("EXTRA_FROM", 1)).setup().get();
        idle(1000);
        android.widget.ListView lv = (android.widget.ListView) s.findViewById(com.oblanor.android.microloan.R.id.list_scored_items);
        System.out.println("items=" + lv.getAdapter().getCount() + " next visible=" + s.findViewById(com.oblanor.android.microloan.R.id.btn_next).getVisibility()
                + " info=" + ((android.widget.TextView) s.findViewById(com.oblanor.android.microloan.R.id.tv_current_product_info)).getText());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            System.out.println("  " + ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText() + " | " + ((android.widget.TextView) row.findViewById(android.R.id.text2)).getText());
            lv.performItemClick(row, i, i);
            Intent n = shadowOf(s).getNextStartedActivity();
            System.out.println("   -> " + (n == null ? ShadowToast.getTextOfLatestToast() : n.getComponent().getShortClassName() + " amount=" + n.getIntExtra("amount", -1)));
        }
    }

    private String captcha() throws Exception {
        try (InputStream image = new URL(server.baseUrl() + "captcha?mobile=" + phone).openStream()) {
            image.read();
        }
        return server.captchaText(phone);
    }

    private void lentLoan() throws Exception {
        String c = captcha();
        done(cb -> api.requestSmsCode(new CaptchaParams(c, phone, CaptchaService.register), cb));
        done(cb -> api.register(new RegisterParams(phone, "secret1", server.lastSmsCode(phone), 0, 0), cb));
        PersonalInfoParams personal = new PersonalInfoParams();
        personal.setName("张三");
        personal.setIdentityId("110101199003070011");
        personal.setProvinceId(1);
        personal.setCityId(1);
        personal.setCountyId(2802);
        personal.setAddress("东长安街1号");
        done(cb -> api.updatePersonal(personal, cb));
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
        File f = File.createTempFile("idphoto", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        String url = ok(cb -> { try { api.uploadIdPhoto(f, cb); } catch (Exception e) { throw new IllegalStateException(e); } });
        PageRequest card = ok(cb -> api.bindLendCard(new BankCardParams("6222020000000000000", 1, 1), cb));
        java.util.List<Task> items = ok(cb -> api.getScoredItems(new LoanAmountParams(100000, 14), cb));
        String c2 = captcha();
        done(cb -> api.requestSmsCode(new CaptchaParams(c2, phone, CaptchaService.apply_loan), cb));
        done(cb -> api.submitApply(new LoanRepayParams(14, 100000, 109000, 0, 0, 0, server.lastSmsCode(phone)), cb));
        String c3 = captcha();
        TimedResult sms = ok(cb -> api.verifyReceiptSms(phone, c3, cb));
        RepayStatus auth = ok(cb -> api.authorizeReceipt(sms.getTimestamp(), server.lastSmsCode(phone), cb));
    }

    private static void done(Consumer<ApiClient.ResultCallback<Void>> call) {
        ok(call);
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Consumer<ApiClient.ResultCallback<T>> call) {
        final Object[] r = new Object[3];
        call.accept(new ApiClient.ResultCallback<T>() {
            public void onError(String msg, String code, String field) { r[1] = msg + " " + code; r[2] = true; }
            public void onSuccess(T v) { r[0] = v; r[2] = true; }
        });
        TestServer.waitFor(() -> r[2] != null);
        assertNull((String) r[1]);
        return (T) r[0];
    }
}
