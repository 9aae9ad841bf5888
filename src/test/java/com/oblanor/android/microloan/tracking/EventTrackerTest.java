/*
 * Tests EventTracker's form-event batching and retry against a local HTTP endpoint. Each request
 * body to /tracking/form has its leading data= removed, is URL-decoded and stored. The reply is
 * always the same JSON body, with replyCode alone setting the status. The app's API URL points at
 * this endpoint, so the first upload fails with 500 and the second succeeds with 200.
 * received.get(1) is therefore the accepted batch.
 */
package com.oblanor.android.microloan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.oblanor.android.microloan.AppState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The form-field recorder against a local endpoint that keeps what tracking/form receives.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private HttpServer server;
    /**
     * The handler runs on the server's threads while the test reads this list, hence a concurrent
     * list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * volatile, so the handler thread sees the code switched between uploads.
     */
    private volatile int replyCode = 200;

    @Before
    public void startEndpoint() throws IOException {
        // Port 0 binds any free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tracking/form", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads byte by byte until end of stream.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                // Assumes the body is a single data field. The JSON batch is what remains after
                // the prefix is removed and the text is decoded.
                received.add(URLDecoder.decode(body.toString("UTF-8").replaceFirst("^data=", ""), "UTF-8"));
                byte[] reply = "{\"status\":\"ok\",\"msg\":\"\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The body says ok even with 500, so only the HTTP status can make the upload
                // fail.
                exchange.sendResponseHeaders(replyCode, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        // Trailing slash, so app paths such as tracking/form are appended to it.
        AppState.getInstance().setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopEndpoint() {
        server.stop(0);
    }

    @Test
    public void typingIsMergedAndTheQueueIsKeptUntilTheServerAcceptsIt() throws Exception {
        EventTracker tracker = new EventTracker(RuntimeEnvironment.getApplication());
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        new FieldTracker("phone", tracker).bind(phone);
        // The focus listener is called directly because the detached view never gains real focus.
        phone.getOnFocusChangeListener().onFocusChange(phone, true);
        phone.setText("1");
        phone.append("3");
        phone.append("8");
        // Trace: "1", then appending "3" and "8", merge into one change valued 138. Shortening to
        // "13" makes a second change. With focus, that gives three events.
        phone.setText("13");   // deleting after typing starts a new event

        AtomicInteger ok = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        replyCode = 500;
        tracker.upload(ok::incrementAndGet, failed::incrementAndGet);
        // The first upload gets 500 and reports failure. The batch must stay queued for the retry.
        waitFor(failed, 1);
        replyCode = 200;
        tracker.upload(ok::incrementAndGet, failed::incrementAndGet);
        waitFor(ok, 1);

        // Three events in the accepted request show that the failed batch was re-sent whole.
        JSONArray events = new JSONArray(received.get(1));
        assertEquals(3, events.length());
        assertEquals("focus", events.getJSONObject(0).getString("event"));
        assertEquals("138", events.getJSONObject(1).getString("value"));
        assertEquals("13", events.getJSONObject(2).getString("value"));

        tracker.upload(ok::incrementAndGet, failed::incrementAndGet);   // nothing left to send
        // Still two requests: the 500 and the 200.
        assertEquals(2, received.size());
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper so callbacks posted to it can run.
     * The test fails with "timed out" if the count never arrives.
     */
    private static void waitFor(AtomicInteger counter, int value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (counter.get() < value) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
