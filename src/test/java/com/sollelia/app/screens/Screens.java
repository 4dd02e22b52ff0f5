package com.sollelia.app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import com.sollelia.app.AppTestSupport;
import com.sollelia.server.BackEndServer;
import com.sollelia.app.data.Statics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Opens screens one after another and notes, by name, each that crashes or doesn't show its main
 * view, so one run lists every broken screen.
 */
class Screens {

    final List<String> failures = new ArrayList<>();
    final BackEndServer server;

    /** Starts the server stand-in and sets up the app as registration and the start-info reply leave it. */
    Screens(int userType) throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.registered();
        Statics.setUserType(userType);
    }

    static Intent intent(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) value);
            else if (value instanceof int[]) intent.putExtra(key, (int[]) value);
            else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
            else intent.putExtra(key, (Serializable) value);
        }
        return intent;
    }

    /** Opens the intent's screen, lets its requests come back, and checks that the view is shown. */
    @SuppressWarnings("unchecked")
    Activity open(Intent intent, int viewId) {
        String name = intent.getComponent().getShortClassName();
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            check(name, activity.findViewById(viewId), viewId);
            return activity;
        } catch (Throwable t) {
            t.printStackTrace();
            failures.add(name + ": " + t + " at " + t.getStackTrace()[0]);
            return null;
        }
    }

    /** Shows a dialog over a screen and checks that its view is shown. */
    void show(String name, Dialog dialog, int viewId) {
        try {
            dialog.show();
            settle();
            check(name, dialog.findViewById(viewId), viewId);
        } catch (Throwable t) {
            t.printStackTrace();
            failures.add(name + ": " + t + " at " + t.getStackTrace()[0]);
        }
    }

    private void check(String name, View view, int viewId) {
        if (view == null || !view.isShown()) {
            failures.add(name + ": " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(viewId)
                    + (view == null ? " missing" : " not shown"));
        }
    }

    /** Runs the main looper until the requests the screen sent have come back and been handled. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long until = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < until);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
