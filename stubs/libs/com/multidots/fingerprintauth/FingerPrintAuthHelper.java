/* Plain stand-in for multidots fingerprintauth's FingerPrintAuthHelper (not served by any registry
 * here; a device service): this host has no fingerprint sensor, so starting an authentication
 * reports that no fingerprint hardware was found, through the app's own callback. */
package com.multidots.fingerprintauth;

import android.content.Context;

public class FingerPrintAuthHelper {

    private final FingerPrintAuthCallback callback;

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    /** Reports onNoFingerPrintHardwareFound; returns false since no scan is started. */
    public boolean startAuth() {
        callback.onNoFingerPrintHardwareFound();
        return false;
    }

    /** Nothing was started, so nothing to stop. */
    public void stopAuth() {
    }
}
