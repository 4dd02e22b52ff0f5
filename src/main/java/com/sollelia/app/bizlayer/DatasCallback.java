/*
 * Passes any number of strings to a listener in a single call.
 */
package com.sollelia.app.bizlayer;

public interface DatasCallback {
    public void onDataInserted(String... data);
}
