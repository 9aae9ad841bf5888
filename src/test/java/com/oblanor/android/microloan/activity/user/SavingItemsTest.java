/*
 * Tests two rows of the money-saving list: binding a Taobao account through password, captcha and
 * SMS, and entering an invite code. items waits for the app to start the list, builds it and waits
 * for its five rows. row taps one row and builds the screen that the tap started. rowText reads a
 * row's summary. After each flow the list is paused and resumed, and the test waits for the row to
 * show the reduction.
 */
package com.oblanor.android.microloan.activity.user;

import static com.oblanor.android.microloan.activity.user.Screens.click;
import static com.oblanor.android.microloan.activity.user.Screens.loggedIn;
import static com.oblanor.android.microloan.activity.user.Screens.main;
import static com.oblanor.android.microloan.activity.user.Screens.text;
import static com.oblanor.android.microloan.activity.user.Screens.toast;
import static com.oblanor.android.microloan.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The money-saving items (我要省钱): binding a Taobao account through the crawler's states, and
 * entering an invite code; each one's reduction shows on the list when it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingItemsTest {
    /**
     * Positions of the invite-code and Taobao rows among the list's five rows.
     */
    private static final int INVITE_CODE = 3, TAOBAO = 4;

    @Test
    public void taobaoIsBoundThroughPasswordCaptchaAndSmsAndTheReductionShows() {
        Fixtures f = loggedIn(0);
        MainActivity main = main();
        // The reduce block on Main appears only after its data has loaded, so it is tapped only
        // then.
        TestServer.waitFor(() -> main.findViewById(R.id.layout_reduce).getVisibility() == View.VISIBLE);
        click(main, R.id.layout_reduce);
        ActivityController<ScoredItemsActivity> saving = items();
        TaoBaoActivity taobao = row(saving.get(), TAOBAO, TaoBaoActivity.class).get();
        // The screen states the current loan and how much binding would take off the interest.
        assertEquals("当前借款500元/7天，绑定后可减息3元", text(taobao, R.id.tv_current_product_info));
        View submit = taobao.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());
        type(taobao, R.id.et_tb_account, "tb_buyer");
        type(taobao, R.id.et_tb_password, "12345");
        // A wrong password is refused with a toast, and the screen stays in the password state.
        click(submit);
        toast("绑定失败，请确认账号密码正确");

        type(taobao, R.id.et_tb_password, "tbpass1");
        click(submit);
        ImageView captcha = (ImageView) taobao.findViewById(R.id.iv_image_code);
        // With the right password the server asks for a captcha, and its image loads
        // asynchronously.
        TestServer.waitFor(() -> captcha.getDrawable() != null);
        type(taobao, R.id.et_image_code, "0000");
        click(submit);
        toast("验证码错误，请重新输入");
        // The captcha text is looked up under "task:" plus this screen's task id, so the code
        // matches this binding attempt.
        type(taobao, R.id.et_image_code, f.server.captchaText("task:" + taobao.taskId));
        click(submit);
        // After the captcha the SMS field appears and the captcha block is hidden.
        TestServer.waitFor(() -> taobao.findViewById(R.id.et_tb_smscode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, taobao.findViewById(R.id.ll_capcha).getVisibility());
        // The code is the last SMS the server sent to this user's phone.
        type(taobao, R.id.et_tb_smscode, f.server.lastSmsCode(f.phone));
        click(submit);
        toast("绑定成功，减息结果将在稍后更新");
        // The screen finishes asynchronously after the success toast.
        TestServer.waitFor(taobao::isFinishing);

        saving.pause().resume();
        // Reopening the list shows the Taobao row's reduction of 3.00.
        TestServer.waitFor(() -> rowText(saving.get(), TAOBAO).equals("最高可减3.00元，已减3.00元"));
    }

    @Test
    public void anInviteCodeIsAnotherUsersPhoneAndOnceBoundItIsShown() {
        // A second registered user acts as the inviter, and that user's phone number is the valid
        // code.
        Fixtures inviter = new Fixtures();
        inviter.register();
        Fixtures f = loggedIn(0);
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        click(main, R.id.ll_discount);
        ActivityController<ScoredItemsActivity> saving = items();
        // Opened from the profile, the list shows no next button.
        assertEquals(View.GONE, saving.get().findViewById(R.id.btn_next).getVisibility());
        ActivityController<InviteCodeActivity> screen = row(saving.get(), INVITE_CODE, InviteCodeActivity.class);
        InviteCodeActivity invite = screen.get();
        // The "added" block is hidden while no code is bound.
        TestServer.waitFor(() -> invite.findViewById(R.id.add_invite_code_added).getVisibility() == View.GONE);
        // The user's own phone number is refused as an invite code.
        type(invite, R.id.invite_code_text, f.phone);
        click(invite, R.id.btn_submit);
        toast("邀请码无效");
        // The inviter's phone, with a space after the first three digits, is accepted and shown
        // without the space.
        type(invite, R.id.invite_code_text, inviter.phone.substring(0, 3) + " " + inviter.phone.substring(3));
        click(invite, R.id.btn_submit);
        TestServer.waitFor(() -> invite.findViewById(R.id.add_invite_code_added).getVisibility() == View.VISIBLE);
        assertEquals(inviter.phone, text(invite, R.id.add_invite_code_num));
        assertEquals(View.GONE, invite.findViewById(R.id.invite_code_edit_layout).getVisibility());
        // leaving the screen uploads what was typed, with the server's refusal
        screen.pause().stop();
        // The tracking upload carries the invalid_code refusal from the earlier attempt.
        TestServer.waitFor(() -> f.server.received("POST tracking/form").toString().contains("\"error\":\"invalid_code\""));

        saving.pause().resume();
        TestServer.waitFor(() -> rowText(saving.get(), INVITE_CODE).endsWith("已减3.00元"));
    }

    /** The money-saving list that the app opened, loaded. */
    private static ActivityController<ScoredItemsActivity> items() {
        // The list is started by the app, so the test waits until an intent is queued before
        // building the screen.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<ScoredItemsActivity> saving = open(ScoredItemsActivity.class);
        ListView list = (ListView) saving.get().findViewById(R.id.list_scored_items);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        return saving;
    }

    /** Taps a row of the list: the screen that it opens, started as Android would, with its lifecycle. */
    private static <T extends Activity> ActivityController<T> row(ScoredItemsActivity saving, int position, Class<T> screen) {
        ListView list = (ListView) saving.findViewById(R.id.list_scored_items);
        // performItemClick needs a view, so a newly built row view is passed, with the position
        // used as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(screen);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // Takes the next started intent, checks it targets the expected screen, then builds that
        // screen from it with setup().
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String rowText(ScoredItemsActivity saving, int position) {
        ListView list = (ListView) saving.findViewById(R.id.list_scored_items);
        // The row view is built fresh from the adapter, so it reflects the adapter's current data.
        return text(list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2));
    }
}
