package com.sollelia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.Statics;
import com.sollelia.server.BackEndServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the app's tests share: the server stand-in, the registered state, and waiting on the main looper. */
public final class AppTestSupport {

    /** The phone number the tests register. */
    public static final String PHONE = "09121234567";

    private AppTestSupport() {
    }

    /**
     * Starts the server stand-in and points the app at it, once requests an earlier test left on
     * their way have come back (so none ends in this test).
     */
    public static BackEndServer startServer() throws Exception {
        waitForRequests();
        BackEndServer server = BackEndServer.start();
        Statics.setServerAddress(server.getAddress());
        return server;
    }

    /**
     * Lets requests still on their way come back, then stops the server: a request failing later
     * would move the next test's app to the alternative server address.
     */
    public static void stopServer(BackEndServer server) {
        waitForRequests();
        server.stop();
    }

    /** Puts the app in the state registration leaves it: the number and the app id the server gave. */
    public static void registered() {
        Statics.setMobileNumber(PHONE);
        Statics.setApplicationId(1001);
    }

    /** The server's account of this device. */
    public static BackEndServer.Account account(BackEndServer server) {
        return server.account(KarenApplication.getDeviceIdentifier());
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper over the next 600 ms (the screens' short delays). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Idles the main looper until the condition holds, for requests coming back from the server (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like {@link #waitFor}, for a value: waits until it is not null and returns it. */
    public static <T> T await(Supplier<T> value) {
        Object[] result = new Object[1];
        waitFor(() -> (result[0] = value.get()) != null);
        @SuppressWarnings("unchecked")
        T found = (T) result[0];
        assertNotNull(found);
        return found;
    }

    /**
     * Waits until no request is on its way and their results have been handed to the screens,
     * including requests that a result starts (a reserve's approve): the pool must stay idle for
     * several polls in a row.
     */
    public static void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> {
            quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 10;
        });
    }

    /** The next started activity with this action or class name, waiting for it (earlier others are passed over). */
    public static Intent waitForStarted(ContextWrapper context, String actionOrClass) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(context).getNextStartedActivity()) != null) {
                if (actionOrClass.equals(next.getAction())
                        || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Touches the view at the middle of what it shows, through its window, as a finger does (down, then
     * up), after scrolling it on screen: the touch reaches its listener only if the view has a size
     * and nothing else catches the touch there.
     */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The row a list shows at this position, as its window lays it out. */
    public static View shownRow(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Holds a finger on the middle of the view past the long-press time, then lifts it. */
    public static void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
