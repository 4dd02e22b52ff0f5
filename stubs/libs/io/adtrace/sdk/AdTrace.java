/* Plain stand-in for AdTrace (io.adtrace.sdk, not served by any registry here; an ad-tracking
 * service): the app's events go nowhere, as there is no tracking server to send them to. */
package io.adtrace.sdk;

public class AdTrace {

    /** Records nothing beyond the call itself. */
    public static void trackEvent(AdTraceEvent event) {
    }
}
