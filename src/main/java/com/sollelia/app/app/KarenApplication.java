package com.sollelia.app.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;

import org.litepal.LitePal;

import java.util.Locale;

import timber.log.Timber;

/**
 * The application class named in the manifest. onCreate prepares, before any screen runs, what the
 * rest of the code takes for granted: the settings, the device identity, both databases, logging
 * and Firebase.
 */
public class KarenApplication extends Application {

    private static KarenApplication instance;
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Statics.init(this);
        Statics.configureMyDevice(this);
        DatabaseManager.init(this);
        LitePal.initialize(this);
        Timber.plant(new Timber.DebugTree());
        // Reads its options from the string resources google_app_id, google_api_key, project_id
        // and gcm_defaultSenderId; an already initialised default app is kept.
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static KarenApplication getInstance() {
        return instance;
    }

    /**
     * The identifier this device is known by on the server (sent as dev_id).
     */
    public static String getDeviceIdentifier() {
        return Statics.getDeviceIdentifier();
    }

    /**
     * Applies the language chosen in the settings ("fa" unless changed) to the resources of the
     * given context, so its texts and layout direction follow it.
     */
    public static void checkLanguage(Context context) {
        Locale locale = new Locale(Statics.getLanguage());
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
