/* Plain stand-in for AdTrace's AdTraceEvent (io.adtrace.sdk, not served by any registry here; an
 * ad-tracking service): holds the event token the app passes. */
package io.adtrace.sdk;

public class AdTraceEvent {

    final String eventToken;

    public AdTraceEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
