/*
 * Exercises UploadService and RetryUploader against the StandInServer under Robolectric. Requests
 * answer through a callback on the main looper, so each result is caught in an AtomicReference and
 * collected with await. await spins the shadow main looper through idleUntil until the reference
 * is set or ten seconds pass. The retry test first lets a purchase upload fail for an unknown
 * order. It then creates that order through payOrder with a new visitor's token and moves the
 * looper clock forward, so the scheduled retry runs and succeeds.
 */
package com.talvavia.dysdk.business;

import android.app.Application;
import android.os.Looper;

import com.talvavia.dysdk.business.api.response.InitResponse;
import com.talvavia.dysdk.business.api.response.LoginResponse;
import com.talvavia.dysdk.business.api.result.RegisterResult;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.model.RetryUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business layer against the stand-in server: answers, error answers, an unreachable server, and a
 * purchase upload that RetryUploader retries.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
    private Application app;
    /**
     * Service for the default server address, built again in setUp for each test from the
     * application context.
     */
    private UploadService service;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any request; its handle is not needed in this class.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        service = BusinessProvider.getUploadService(app);
    }

    /** Runs the main looper until the condition holds (results arrive there from the HTTP thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline is 10000 ms of wall time. Each round idles, checks, then tests the deadline, so
        // a condition that turns true in the last idle still passes; past the deadline fail throws
        // an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main-thread tasks queued so far, where answers are posted; without this
            // step posted callbacks never run on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            // Short pause so the HTTP thread can finish and post before the next round.
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the callback has filled ref and returns the value; a callback that stores null
     * never ends the wait, and the test fails after ten seconds.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        idleUntil(() -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void initAnswersTheServerSettingsOnTheMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("cpid", "9");
        params.put("cpgameid", "77");
        AtomicReference<InitResponse> answer = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        // The callback records whether it ran on the main looper, so the test checks the thread
        // handoff as well as the answer.
        service.init(params, r -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            answer.set(r);
        });
        InitResponse init = await(answer);
        // The server message is the failure text, so a rejected init shows why.
        assertTrue(init.getMessage(), init.isSuccess());
        assertTrue(onMain.get());
        // Each expected value carries the cpgameid 77 sent above, for example ch-77 and line-77.
        assertEquals(3, init.getRetryCount());
        assertEquals("ch-77", init.getChannelId());
        assertTrue(init.getFloatViewShow());
        assertEquals("line-77", init.getLineChannelId());
        assertEquals("twitter-secret-77", init.getTwitterSecret());
    }

    @Test
    public void errorAnswersAndAnUnreachableServerGiveFailedResponses() throws Exception {
        AtomicReference<InitResponse> answer = new AtomicReference<>();
        // Empty params: the server answers with an error, expected as code 1001 and a non-empty
        // message.
        service.init(new HashMap<>(), answer::set);
        InitResponse init = await(answer);
        assertFalse(init.isSuccess());
        assertEquals("1001", init.getCode());
        assertFalse(init.getMessage().isEmpty());

        AtomicReference<InitResponse> down = new AtomicReference<>();
        // A service pointed at port 1 on the loopback address gets no answer; the failure still
        // arrives as a response with a message and non-null data, not as an exception.
        new UploadService("http://127.0.0.1:1/sdk/").init(new HashMap<>(), down::set);
        InitResponse unreachable = await(down);
        assertFalse(unreachable.isSuccess());
        assertFalse(unreachable.getMessage().isEmpty());
        assertNotNull(unreachable.getData());
    }

    @Test
    public void purchaseUploadIsRetriedUntilItsOrderExists() throws Exception {
        // nanoTime makes the developer payload unique per run, so no order with it can exist on
        // the server yet.
        String cpOrder = "cp-" + System.nanoTime();
        Map<String, String> purchase = new HashMap<>();
        // The purchase JSON carries cpOrder as developerPayload, which ties it to the order
        // created further down.
        purchase.put("inapp_purchase_data", "{\"orderId\":\"GPA.1\",\"developerPayload\":\"" + cpOrder + "\"}");
        purchase.put("inapp_data_signature", "sig");

        AtomicBoolean finished = new AtomicBoolean();
        // RetryUploader takes the purchase map; the callback marks finished when the upload
        // completes.
        RetryUploader uploader = new RetryUploader(app, purchase);
        uploader.setCallback(u -> finished.set(true));
        uploader.run();
        // the server knows no such order yet: the upload fails and a retry is scheduled
        idleUntil(() -> uploader.hasCallbacks(uploader));
        assertFalse(finished.get());
        // The purchase enters the record store only after a successful upload, which the last line
        // checks.
        assertFalse(DataProvider.getRecordStore(app).getRecords().contains(purchase));

        Map<String, String> order = new HashMap<>();
        // payOrder needs a valid token, so a visitor is registered and logged in first.
        order.put("token", login());
        order.put("cporder", cpOrder);
        AtomicReference<PayOrderResponse> ordered = new AtomicReference<>();
        service.payOrder(order, ordered::set);
        assertTrue(await(ordered).isSuccess());

        // Moves the main looper clock five seconds ahead so the delayed retry falls due; idleUntil
        // alone waits in wall time and would not advance it. The test relies on the retry delay
        // being within those five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(finished::get);
        assertTrue(DataProvider.getRecordStore(app).getRecords().contains(purchase));
    }

    /**
     * Registers a visitor, logs in with the generated username and password and returns the token;
     * each call creates a new account.
     */
    private String login() throws Exception {
        AtomicReference<RegisterResult> registered = new AtomicReference<>();
        service.visitorRegister(new HashMap<>(), registered::set);
        Map<String, String> params = new HashMap<>();
        params.put("username", await(registered).getUsername());
        params.put("password", registered.get().getPassword());
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        service.login(params, login::set);
        return await(login).getToken();
    }
}
