/*
 * Passes one string to a listener; BuyCharging uses it for progress and dialog results.
 */
package com.sollelia.app.bizlayer;

public interface DataCallback {
    public void onDataInserted(String data);
}
