/*
 * Shows ImageCodeDialog over a bare host activity and waits for the captcha image from a started
 * StubServer, reading the expected text from the server. Typing checks when the confirm button
 * becomes enabled, and a tap checks what reaches the host's listener.
 */
package com.oblanor.android.microloan.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The image captcha step before an SMS code: the server's image shows, and the code typed from it
 * reaches the host once it has four characters.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCodeDialogTest {

    /**
     * Minimal FragmentActivity host: the dialog reports a confirmed code through
     * OnCodeConfirmListener, and the host only keeps the last code for the assertion.
     */
    public static class Host extends FragmentActivity implements ImageCodeDialog.OnCodeConfirmListener {
        String code;

        @Override
        public void onConfirm(String code) {
            this.code = code;
        }
    }

    @Test
    public void confirmEnablesAtFourCharactersAndHandsOnTheCode() {
        StubServer server = TestServer.start();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ImageCodeDialog dialog = new ImageCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone", "13800138000");
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "capcha");
        // Runs the show transaction now, so dialog.getView() below is not null.
        host.getSupportFragmentManager().executePendingTransactions();

        final ImageView image = (ImageView) dialog.getView().findViewById(R.id.iv_image_code);
        TestServer.waitFor(() -> image.getDrawable() != null);
        String text = server.captchaText("13800138000");
        EditText input = (EditText) dialog.getView().findViewById(R.id.et_image_code);
        View confirm = dialog.getView().findViewById(R.id.btn_confirm);

        input.setText(text.substring(0, 3).toLowerCase());
        assertFalse(confirm.isEnabled());
        // The full text plus an extra X enables confirm; the host then receives
        // text.toUpperCase(), so the letters arrive upper-cased and the extra X is not part of the
        // code.
        input.setText(text.toLowerCase() + "X");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(text.toUpperCase(), host.code);
    }
}
