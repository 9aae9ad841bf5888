/*
 * Tests the two screens that host the server's H5 pages: the carrier page opened from the profile,
 * and the info page opened by intent extras. The tests play the page's part through helpers.
 * bridge calls a JsBridge method by reflection. photo and noPhoto drive the page's file chooser
 * through the camera intent and its result. post replays the page's form submission with the
 * cookie the WebView holds. MediaScanner is registered before each test so camera launches with a
 * file output can complete.
 */
package com.oblanor.android.microloan.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * The H5 info pages: the WebView loads the server's page with the app's login cookie, the page
 * (its form posts with that cookie) calls the app through "JsBridge", and its file chooser gets
 * the camera's photo. Robolectric's WebView runs no script, so the test does what the page does.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PagesTest {

    /** The device's media scanner, which Android asks about a file:// camera output (target SDK below 30). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Hands back the path in arg as a file URI under EXTRA_STREAM; the other provider
            // methods return nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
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

    @Before
    public void mediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Test
    public void carrierPageFromTheProfileSavesWithTheLoginCookieAndCloses() throws Exception {
        Fixtures f = loggedIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        main.findViewById(R.id.ll_isp).performClick();
        // Idling the main looper lets the click's startActivity run before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is built from the intent that Main started, so it gets the same extras as in
        // the app, then taken through create, start and resume.
        ActivityController<IspInfoActivity> isp = Robolectric.buildActivity(IspInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WebView web = (WebView) isp.get().findViewById(R.id.web_view);
        String page = f.server.baseUrl() + "register/h5#/isp";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("运营商信息", isp.get().getTitle().toString());

        // The carrier screen asks the camera with request code 1; the info screen in the other
        // test uses 0.
        photo(isp.get(), web, 1);
        noPhoto(isp.get(), web);
        // A bare POST with the WebView's cookie for the page succeeds, which shows the login
        // session was copied into the WebView's cookie store.
        assertTrue(post(f.server.baseUrl() + "m/user/isp", CookieManager.getInstance().getCookie(page))
                .contains("\"status\":\"ok\""));
        // onSubmitted shows a saved toast and finishes the screen.
        bridge(web, "onSubmitted");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(isp.get().isFinishing());
        // The full teardown runs the screen's destroy path before the login state is checked.
        isp.pause().stop().destroy();
        // the WebView's cookies are the API's again: still logged in
        assertTrue(AppState.getInstance().isLoggedIn());
        Fixtures.ok(f.api::getUserInfo);
    }

    @Test
    public void infoPageShowsThePagesToastAndHandsBackThePhoto() throws Exception {
        Fixtures f = loggedIn();
        // EXTRA_PAGE "personal" selects the #/personal route of the same H5 page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("EXTRA_PAGE", "personal").putExtra("EXTRA_FROM", 1);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        WebView web = (WebView) info.findViewById(R.id.web_view);
        String page = f.server.baseUrl() + "register/h5#/personal";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The login_sess cookie is set for the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("login_sess="));

        // showToast takes one String and shows exactly the text the page passes.
        bridge(web, "showToast", "请填写姓名");
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        photo(info, web, 0);

        // a chooser the user backs out of gets no file
        List<Uri[]> chosen = new ArrayList<>();
        // The callback is chosen::add, so each delivery to the page adds one element.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        // A cancelled chooser delivers null to the page, as a single null entry.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), chosen);
        noPhoto(info, web);

        // the page's own server gets the location, a page that it links to elsewhere does not
        List<Boolean> allowed = new ArrayList<>();
        // Location is granted for the server's base URL and refused for another origin. The
        // callbacks record allow in call order.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(f.server.baseUrl(), (o, allow, retain) -> allowed.add(allow));
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com/", (o, allow, retain) -> allowed.add(allow));
        assertEquals(Arrays.asList(true, false), allowed);
    }

    private static Fixtures loggedIn() {
        // Registers a new user through Fixtures and marks the app logged in, without opening any
        // screen.
        Fixtures f = new Fixtures();
        f.register();
        AppState.getInstance().setLoggedIn(true);
        return f;
    }

    /** The page's file input: the camera opens, and the photo it took goes back to the page. */
    private static void photo(Activity screen, WebView web, int requestCode) throws IOException {
        List<Uri[]> chosen = new ArrayList<>();
        // onShowFileChooser must return true, meaning the screen keeps the callback until the
        // camera returns.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent camera = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses the output file itself and passes it in EXTRA_OUTPUT. The test
        // creates that file, with its parent folders, as the camera would.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});   // the camera's photo
        // The result intent is empty, so the screen finds the photo only through the output file
        // it chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, chosen.size());
        // The page gets exactly one array, holding the URI of that file.
        assertArrayEquals(new Uri[]{Uri.fromFile(taken)}, chosen.get(0));
    }

    /** The camera comes back without a photo: the page's chooser gets no file, so it can choose again. */
    private static void noPhoto(Activity screen, WebView web) {
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Deleting the output file makes the OK result look like a camera that saved nothing, so
        // the page gets null.
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Collections.singletonList(null), chosen);
    }

    /** What the page's script does: window.JsBridge.name(args). */
    private static void bridge(WebView web, String name, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("JsBridge");
        // Bridge methods are looked up with either no parameter or one String, so any other
        // signature is not found and throws.
        Method method = bridge.getClass().getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[]{String.class});
        // This lets a bridge class or method without public access still be invoked.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        // Idling runs whatever the bridge method posted to the main thread, such as toasts or
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends an empty form POST with the given Cookie header and returns the whole reply body. The
     * \A delimiter makes next() read to the end, and an empty reply would throw.
     */
    private static String post(String url, String cookie) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream body = post.getOutputStream()) {
            body.write(new byte[0]);
        }
        try (Scanner reply = new Scanner(post.getInputStream(), "UTF-8")) {
            return reply.useDelimiter("\\A").next();
        }
    }
}
