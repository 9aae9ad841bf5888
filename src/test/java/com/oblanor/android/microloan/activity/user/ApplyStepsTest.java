/*
 * Drives the loan application's step screens under Robolectric against the test server, logging in
 * at a given point and filling one step per test. A step is reached through Main's apply button
 * and the progress screen (step), and saving it there opens the next step's screen. The same
 * screen reopened from the profile tab (fromProfile) shows the saved values, and saving there
 * finishes it instead. describe reads a picker row's chosen text. PhoneBook answers contact
 * queries so the contacts step can be filled from picked URIs.
 */
package com.oblanor.android.microloan.activity.user;

import static com.oblanor.android.microloan.activity.user.Screens.click;
import static com.oblanor.android.microloan.activity.user.Screens.loggedIn;
import static com.oblanor.android.microloan.activity.user.Screens.main;
import static com.oblanor.android.microloan.activity.user.Screens.next;
import static com.oblanor.android.microloan.activity.user.Screens.pick;
import static com.oblanor.android.microloan.activity.user.Screens.text;
import static com.oblanor.android.microloan.activity.user.Screens.toast;
import static com.oblanor.android.microloan.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.apply.ApplyConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * The application's steps, opened from Main's "apply" through the progress screen: each one
 * saved as a step opens the next missing step; reopened from the profile it shows what was saved,
 * saves and closes. They run under the start command's graphics, where photos are decoded for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyStepsTest {

    @Test
    public void progressMarksTheFinishedSteps() {
        // With loggedIn(2) the progress screen marks the basic and carrier steps finished but not
        // the profession step, as the assertions below require.
        loggedIn(2);
        apply(main());
        ApplyProgressActivity progress = next(ApplyProgressActivity.class);
        // The rows' states arrive from the server after the screen opens, so the test waits on one
        // row before reading the others directly.
        TestServer.waitFor(() -> describe(progress, R.id.isp_info).equals("已完成"));
        assertEquals("已完成", describe(progress, R.id.basic_info));
        assertFalse(describe(progress, R.id.profession_info).equals("已完成"));
        // The scored row leads straight to the money-saving list, skipping the remaining steps.
        click(progress, R.id.scored);
        next(ScoredItemsActivity.class);
    }

    @Test
    public void basicInfoWithListAndRegionPickersThenTheCarrierStepOpensAndTheProfileShowsIt() {
        loggedIn(0);
        BasicInfoActivity basic = step(R.id.basic_info, BasicInfoActivity.class);
        // The region pickers load from the server, so the test waits for the default county before
        // touching the form.
        TestServer.waitFor(() -> describe(basic, R.id.county).equals("东城区"));
        type(basic, R.id.et_name, "张三");
        type(basic, R.id.et_value, "110101199003070011");
        type(basic, R.id.et_detailed_address, "天河路100号");
        View nextButton = basic.findViewById(R.id.btn_next);
        // Next stays disabled until all four list pickers have a choice: it is checked before each
        // pick, and enabled only after the fourth.
        for (int picker : new int[]{R.id.education_info, R.id.marital_status, R.id.housing, R.id.city_num_year}) {
            assertFalse(nextButton.isEnabled());
            pick(basic, basic.findViewById(picker), 1);
        }
        assertTrue(nextButton.isEnabled());
        // Picking another province reloads its cities and counties, and the wait below sees 越秀区
        // only once that chain has finished.
        pick(basic, basic.findViewById(R.id.province), 2);
        TestServer.waitFor(() -> describe(basic, R.id.county).equals("越秀区"));
        // As a new step, saving shows the "filled in" toast and opens the carrier step rather than
        // closing.
        click(nextButton);
        toast("基本信息填写完成!");
        next(IspInfoActivity.class);

        // Opened from the profile, the screen reads back the saved name, the education pick (index
        // 1 shows 初中) and the city chosen by the province change.
        BasicInfoActivity again = fromProfile(R.id.ll_personal, BasicInfoActivity.class);
        assertEquals("张三", text(again, R.id.et_name));
        assertEquals("初中", describe(again, R.id.education_info));
        assertEquals("广州市", describe(again, R.id.city));
        type(again, R.id.et_email, "zhang@example.com");
        click(again, R.id.btn_next);
        // From the profile the toast says "modified", and the screen finishes instead of opening
        // another step.
        toast("基本信息修改成功!");
        assertTrue(again.isFinishing());
    }

    @Test
    public void carrierStepSavedByItsPageOpensTheProfessionStep() {
        Fixtures f = loggedIn(1);
        IspInfoActivity isp = step(R.id.isp_info, IspInfoActivity.class);
        WebView web = (WebView) isp.findViewById(R.id.web_view);
        // This step is the server's H5 carrier page in a WebView, not native fields.
        assertEquals(f.server.baseUrl() + "register/h5#/isp", shadowOf(web).getLastLoadedUrl());
        // what the page does: it posts the form, then calls the app
        Fixtures.done(f.api::submitIsp);
        ((NewUserInfoActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).onSubmitted();
        // The app moves on to the profession step only after the bridge's onSubmitted call.
        next(ProfessionInfoActivity.class);
    }

    @Test
    public void professionWithTheCompanyBlockThenContactsOpenAndTheProfileKeepsTheTicks() {
        Fixtures f = loggedIn(2);
        ProfessionInfoActivity work = step(R.id.profession_info, ProfessionInfoActivity.class);
        View nextButton = work.findViewById(R.id.btn_next);
        View company = work.findViewById(R.id.corporation);
        pick(work, work.findViewById(R.id.profession_type), 0);
        // Profession type 0 shows the company block, and its fields then join the rule for
        // enabling next.
        assertEquals(View.VISIBLE, company.getVisibility());
        pick(work, work.findViewById(R.id.month_income), 2);
        pick(work, work.findViewById(R.id.work_year), 2);
        // With the company block shown, the three pickers alone do not enable next.
        assertFalse(nextButton.isEnabled());
        type(work, R.id.et_corporation_name, "示例科技公司");
        type(work, R.id.et_corporation_phone, "0208888");
        type(work, R.id.et_address, "天河路200号");
        // A seven-digit company phone ("0208888") still leaves next disabled, while the
        // eleven-digit one below enables it.
        assertFalse(nextButton.isEnabled());
        type(work, R.id.et_corporation_phone, "02088886666");
        assertTrue(nextButton.isEnabled());
        // The company block has its own region pickers, so they are looked up inside it. Province
        // index 3 leads to 上城区 and is sent as provinceId "4", as checked at the end.
        pick(work, company.findViewById(R.id.province), 3);
        TestServer.waitFor(() -> describe(company, R.id.county).equals("上城区"));
        // Ticking social security "yes" is sent as socialSecurity "true".
        click(work, R.id.text_social_security_true);
        click(nextButton);
        toast("职业信息填写完成!");
        next(ContactActivity.class);

        ProfessionInfoActivity again = fromProfile(R.id.ll_finance, ProfessionInfoActivity.class);
        assertEquals("示例科技公司", text(again, R.id.et_corporation_name));
        click(again, R.id.btn_next);
        toast("职业信息修改成功!");
        assertTrue(again.isFinishing());
        List<Map<String, String>> posts = f.server.received("POST m/user/finance");
        // The last POST to m/user/finance is the profile save. The assertions show that the
        // company province and the tick survived the reopen and were sent again.
        Map<String, String> saved = posts.get(posts.size() - 1);
        assertEquals("true", saved.get("socialSecurity"));
        assertEquals("4", saved.get("provinceId"));
    }

    @Test
    public void professionWithoutTheCompanyBlockEditedFromTheProfileClosesAndReopens() {
        loggedIn(2);
        ProfessionInfoActivity work = fromProfile(R.id.ll_finance, ProfessionInfoActivity.class);
        // Before any choice, next is disabled, even though the company block's province already
        // shows 北京市.
        TestServer.waitFor(() -> describe(work.findViewById(R.id.corporation), R.id.province).equals("北京市"));
        assertFalse(work.findViewById(R.id.btn_next).isEnabled());
        // Type 5 hides the company block, so the three pickers alone are enough to save.
        pick(work, work.findViewById(R.id.profession_type), 5);
        pick(work, work.findViewById(R.id.month_income), 0);
        pick(work, work.findViewById(R.id.work_year), 0);
        assertEquals(View.GONE, work.findViewById(R.id.corporation).getVisibility());
        click(work, R.id.btn_next);
        toast("职业信息修改成功!");
        assertTrue(work.isFinishing());
        // A fresh profile open shows the saved type as 学生, so the edit reached the server.
        assertEquals("学生", describe(fromProfile(R.id.ll_finance, ProfessionInfoActivity.class), R.id.profession_type));
    }

    @Test
    public void contactsPickedFromThePhoneBookThenTheIdPhotoStepOpens() {
        // Registering PhoneBook under the contacts authority lets the Phone URIs returned below
        // resolve to PEOPLE rows.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Fixtures f = loggedIn(3);
        ContactActivity contacts = step(R.id.contact, ContactActivity.class);
        ViewGroup rows = (ViewGroup) contacts.findViewById(R.id.ll_contacts);
        View nextButton = contacts.findViewById(R.id.btn_next);
        // Both contact rows must be filled, so next stays disabled until after the second pick.
        for (int row = 0; row < 2; row++) {
            assertFalse(nextButton.isEnabled());
            click(rows.getChildAt(row).findViewById(R.id.btn_contact_select));
            // Each select starts an ACTION_PICK, answered with a Phone URI whose id is the row
            // index, so row 0 gets PEOPLE[0] and row 1 gets PEOPLE[1].
            Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row)));
        }
        // PEOPLE[0]'s "136 0000 0001" is shown without its spaces.
        assertEquals("13600000001", text(rows.getChildAt(0).findViewById(R.id.tv_contact_phone)));
        click(nextButton);
        toast("联系人填写完成!");
        next(IdentifyActivity.class);

        ContactActivity again = fromProfile(R.id.ll_contact, ContactActivity.class);
        rows = (ViewGroup) again.findViewById(R.id.ll_contacts);
        assertEquals("王五", text(rows.getChildAt(1).findViewById(R.id.tv_contact_name)));
        // another relation chosen, then another person picked: the row's first relation is shown and sent
        Spinner relation = (Spinner) rows.getChildAt(0).findViewById(R.id.sp_contact_relation);
        // Index 1 of the relation spinner is 父母, the value asserted below.
        relation.setSelection(1);
        // Tapping the info area also starts a pick, and this time person 1 comes back into row 0.
        click(rows.getChildAt(0).findViewById(R.id.ll_contact_info));
        shadowOf(again).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 1)));
        assertEquals("父母", relation.getSelectedItem());
        click(again, R.id.btn_next);
        toast("联系人修改成功!");
        assertTrue(again.isFinishing());
        // The server's copy of row 0 carries relation code 1, the same index that the spinner
        // kept.
        assertEquals(1, Fixtures.ok(f.api::getUserInfo).getContacts().get(0).getRelationCode());
    }

    @Test
    public void idPhotoFromTheCameraIsUploadedThenTheLendCardStepOpensAndTheProfileShowsIt() {
        loggedIn(4);
        IdentifyActivity identify = step(R.id.identify, IdentifyActivity.class);
        View upload = identify.findViewById(R.id.identify_confirm_btn);
        // The upload button stays disabled until a photo has been taken.
        assertFalse(upload.isEnabled());
        click(identify, R.id.identify_icon);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 640×480 bitmap as its "data" extra, and native graphics lets
        // the screen process it for real.
        shadowOf(identify).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        // The button is enabled asynchronously once the photo has been handled, hence the wait.
        TestServer.waitFor(upload::isEnabled);
        click(upload);
        toast("上传成功");
        next(LendCardActivity.class);

        // The profile tab then loads the uploaded photo as the avatar.
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        ImageView avatar = (ImageView) main.findViewById(R.id.user_icon);
        TestServer.waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void lendCardNeedsAValidNumberThenTheMoneySavingStepLeadsToTheConfirmScreen() {
        loggedIn(5);
        LendCardActivity card = step(R.id.lend_card, LendCardActivity.class);
        // The card holder's name comes from the basic step and sits in the row's nested value
        // view.
        assertEquals("张三", text(card.findViewById(R.id.et_name).findViewById(R.id.tv_value)));
        View nextButton = card.findViewById(R.id.btn_next);
        assertFalse(nextButton.isEnabled());
        TestServer.waitFor(() -> describe(card, R.id.city).equals("北京市"));
        // Eight digits are refused with a toast and the step stays. The nineteen digits typed next
        // are accepted.
        type(card, R.id.et_value, "6222 0200");
        click(nextButton);
        toast("银行卡号不正确");
        type(card, R.id.et_value, "6222 0200 0000 0000 000");
        click(nextButton);
        toast("放款银行卡填写完成!");

        // Saving the card opens the money-saving list, whose five rows must load before its next
        // button leads to the confirm screen.
        ScoredItemsActivity saving = next(ScoredItemsActivity.class);
        ListView items = (ListView) saving.findViewById(R.id.list_scored_items);
        TestServer.waitFor(() -> items.getAdapter().getCount() == 5);
        click(saving, R.id.btn_next);
        next(ApplyConfirmActivity.class);
        LendCardActivity again = fromProfile(R.id.ll_lend_card, LendCardActivity.class);
        // Any grouping spaces the field shows are stripped before comparing with the nineteen
        // digits typed.
        assertEquals("6222020000000000000", text(again, R.id.et_value).replace(" ", ""));
    }

    /** The phone book stand-in: row n of the Phone table is the n-th person. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Row 0 and row 1 of the Phone table: a name and a number holding spaces or a dash.
         */
        private static final String[][] PEOPLE = {{"李四", "136 0000 0001"}, {"王五", "136-0000-0002"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and each row has two values, so the
            // projection must name exactly two columns, name first, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The URI's trailing id picks the person. Any id other than 0 or 1 throws an index
            // error.
            cursor.addRow(PEOPLE[(int) ContentUris.parseId(uri)]);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void apply(MainActivity main) {
        // Waits until Main's loan-days list has children before tapping apply.
        TestServer.waitFor(() -> ((ViewGroup) main.findViewById(R.id.layout_loan_days)).getChildCount() > 0);
        click(main, R.id.btn_apply);
    }

    /** Main, "apply", then the step's row on the progress screen. */
    private static <T extends Activity> T step(int row, Class<T> screen) {
        // Any step is reached the way a user would, through apply and the progress screen, so each
        // call opens fresh screens.
        apply(main());
        click(next(ApplyProgressActivity.class), row);
        return next(screen);
    }

    private static <T extends Activity> T fromProfile(int row, Class<T> screen) {
        // Tab 1 is the profile, whose rows open step screens where saving finishes instead of
        // moving on.
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        click(main, row);
        return next(screen);
    }

    /** The text beside a picker row's name. */
    private static String describe(Activity screen, int row) {
        // Searching from the content view finds picker rows anywhere on the screen.
        return describe(screen.findViewById(android.R.id.content), row);
    }

    private static String describe(View parent, int row) {
        // Each picker row shows its chosen value in a text_describe child.
        return text(parent.findViewById(row).findViewById(R.id.text_describe));
    }
}
