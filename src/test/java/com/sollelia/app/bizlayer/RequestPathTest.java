/*
 * Sends requests through MasoudService to a BackEndServer that is started before each test and
 * stopped after it, and checks which LaunchServiceTask callback each outcome reaches. Each test
 * builds a Callbacks recorder, launches the service and then blocks in await, which idles the main
 * looper until a callback has fired. The cases are a start-info reply that is decoded and matched
 * by trace number, a reply with a non-zero response code, and a stopped server, for one request
 * and for two at once, which must end in the connection message with the alternative address set
 * in Statics.
 */
package com.sollelia.app.bizlayer;

import static com.sollelia.app.AppTestSupport.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.data.Statics;
import com.sollelia.server.BackEndServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request's way through MasoudService, LaunchServiceTask, CloudAgent and MySecurityManager to
 * the server stand-in and back to one of the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    private Application app;
    private BackEndServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void appStartReplyArrivesDecodedWithItsTraceNumber() throws Exception {
        // The balance set on the server's account must come back in the reply's extra data, read
        // there as the string "25000".
        account(server).balance = 25000;
        Callbacks callbacks = new Callbacks();
        MasoudService service = new MasoudService(app, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, new JSONObject(), callbacks);
        service.launch();
        callbacks.await();

        assertEquals("successful", callbacks.called);
        // A trace number above zero shows the request was numbered before it was sent, and the
        // reply must echo that same number.
        assertTrue(service.getReqObj().getTraceNo() > 0);
        assertEquals(service.getReqObj().getTraceNo(), callbacks.response.getTraceNo());
        assertEquals("25000", callbacks.response.getExtraData().getString("balance"));
        assertEquals(Statics.USER_TYPE_NORMAL, callbacks.response.getExtraData().getInt("usertype"));
    }

    @Test
    public void nonZeroRespGoesToFailed() throws Exception {
        Callbacks callbacks = new Callbacks();
        // 999999 serves as a processing code the server does not know; the assertions below expect
        // RESP_UNKNOWN_REQUEST delivered to jobsWhenResultIsFailed and not to the successful
        // callback.
        new MasoudService(app, Statics.NETWORK_TRANSACTION_MTI, 999999, new JSONObject(), callbacks).launch();
        callbacks.await();

        assertEquals("failed", callbacks.called);
        assertEquals(BackEndServer.RESP_UNKNOWN_REQUEST, callbacks.response.getRespCode());
    }

    @Test
    public void noServerGivesConnectionMessageAndSwitchesToAlternativeAddress() throws Exception {
        server.stop();
        // The address is static and an earlier test may have switched it, so it is set back to the
        // primary one first; the last assertion then shows that this request's failure made the
        // switch.
        Statics.setServerAddress(app.getString(R.string.server_address));
        Callbacks callbacks = new Callbacks();
        new MasoudService(app, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, new JSONObject(), callbacks).launch();
        callbacks.await();

        assertEquals("null", callbacks.called);
        assertEquals(app.getString(R.string.connection_error_fa), callbacks.message);
        assertEquals(app.getString(R.string.server_address_alternative), Statics.getServerAddress());
    }

    @Test
    public void twoRequestsFailingTogetherSwitchToTheAlternativeAddressOnce() throws Exception {
        server.stop();
        Statics.setServerAddress(app.getString(R.string.server_address));
        Callbacks first = new Callbacks();
        Callbacks second = new Callbacks();
        // Both requests are launched before either is awaited, so their failures overlap; the
        // address must still end on the alternative one and not be switched back to the primary.
        new MasoudService(app, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, new JSONObject(), first).launch();
        new MasoudService(app, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, new JSONObject(), second).launch();
        first.await();
        second.await();

        assertEquals("null", first.called);
        assertEquals("null", second.called);
        assertEquals(app.getString(R.string.server_address_alternative), Statics.getServerAddress());
    }

    /** Notes which callback the task ended in. */
    private static class Callbacks extends LaunchServiceTask {
        /**
         * Null until a callback fires, and await polls it; each of the three result overrides
         * below sets it to its own name.
         */
        String called;
        ResponseObject response;
        String message;

        @Override
        public void jobsWhenResultIsFailed(ResponseObject responseObject) {
            called = "failed";
            response = responseObject;
        }

        @Override
        public void jobsWhenResultIsNull(String result) {
            called = "null";
            message = result;
        }

        @Override
        public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
            called = "successful";
            response = responseObject;
        }

        @Override
        public void jobsWhenResultReceived(ResponseObject responseObject) {
        }

        /** Lets the background request finish and runs its result on the main looper. */
        void await() throws InterruptedException {
            long until = System.currentTimeMillis() + 60000;
            // Stops after sixty seconds with called still null, so a lost reply fails the
            // assertions instead of hanging the test.
            while (called == null && System.currentTimeMillis() < until) {
                Thread.sleep(10);
                // The callbacks reach the test through the main looper, so each pass runs whatever
                // the background request has posted there.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
