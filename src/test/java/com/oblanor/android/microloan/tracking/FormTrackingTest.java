/*
 * Follows a logged-in user from Main's credit tab through the scored-items list into
 * InviteCodeActivity. It checks that the tap on the way is logged by EventTracker and that the
 * invite-code field's events are uploaded. A typed value unique to the run is used to find this
 * run's batch among all tracking/form posts on the shared server. Only events whose trackingId is
 * invite_codes:code are kept from that batch.
 */
package com.oblanor.android.microloan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.user.InviteCodeActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.model.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The invite-code field's focus, typing and blur are recorded and uploaded to tracking/form when
 * the screen stops; the taps on the way are analytics events in the log.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTrackingTest {

    @Test
    public void inviteCodeFieldIsRecordedAndUploadedWhenTheScreenStops() throws JSONException {
        Fixtures f = new Fixtures();
        f.register();
        AppState.getInstance().setLoggedIn(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the money-saving items are priced for the amount and term that the loan tab has loaded
        TextView repayment = (TextView) main.findViewById(R.id.text_repayment_num_low_first);
        // Waits until the loan tab's repayment text shows its loaded prefix before the other tab
        // is used.
        TestServer.waitFor(() -> repayment.getText().toString().startsWith("最低"));
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        main.findViewById(R.id.ll_discount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap is logged under the EventTracker tag as a single event line carrying page and
        // label.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("event page=信用 label=我要省钱")));

        ScoredItemsActivity items = TestServer.follow(ScoredItemsActivity.class);
        ListView list = (ListView) items.findViewById(R.id.list_scored_items);
        // The list fills asynchronously, so the test waits for at least one item.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicks each item whose source is invite_code. The started intent is read once
        // afterwards.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Task) list.getAdapter().getItem(i)).getSource() == Task.TaskSource.invite_code) {
                list.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(items).getNextStartedActivity();
        assertEquals(InviteCodeActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from the captured intent, so any extras it carries are kept.
        ActivityController<InviteCodeActivity> invite = Robolectric.buildActivity(InviteCodeActivity.class, opened).setup();
        EditText code = (EditText) invite.get().findViewById(R.id.invite_code_text);
        // The nanoTime suffix makes the value unique, so upload() matches only this run's batch.
        String typed = "1380013" + System.nanoTime() % 10000;
        code.requestFocus();
        code.setText(typed);
        // Moving focus to the submit button blurs the field, which produces the blur event.
        invite.get().findViewById(R.id.btn_submit).requestFocus();
        // Pause, then stop, in lifecycle order.
        invite.pause().stop();

        TestServer.waitFor(() -> upload(f, typed) != null);
        List<String> kinds = new ArrayList<>();
        for (JSONObject event : upload(f, typed)) kinds.add(event.getString("event") + " " + event.optString("value"));
        // Only the last three field events are compared, so earlier ones in the batch are ignored.
        // Focus has no value, and optString gives "", which is why the first entry is "focus "
        // with a trailing space.
        assertEquals("[focus , change " + typed + ", blur " + typed + "]", kinds.subList(kinds.size() - 3, kinds.size()).toString());
    }

    /** The field's events in the upload that holds the typed value, or null. */
    private static List<JSONObject> upload(Fixtures f, String typed) {
        // The raw data is matched by substring before parsing, and the first upload that matches
        // is used.
        for (Map<String, String> upload : f.server.received("POST tracking/form")) {
            if (!upload.get("data").contains(typed)) continue;
            List<JSONObject> events = new ArrayList<>();
            try {
                JSONArray batch = new JSONArray(upload.get("data"));
                for (int i = 0; i < batch.length(); i++) {
                    if (batch.getJSONObject(i).getString("trackingId").equals("invite_codes:code")) events.add(batch.getJSONObject(i));
                }
            } catch (JSONException e) {
                // The checked JSONException is wrapped, so this helper can be called inside the
                // waitFor lambda.
                throw new IllegalStateException(e);
            }
            return events;
        }
        return null;
    }
}
