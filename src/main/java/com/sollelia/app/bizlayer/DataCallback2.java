/*
 * Passes a string to a listener, which returns a string from its handling.
 */
package com.sollelia.app.bizlayer;

public interface DataCallback2 {
    public String onDataInserted(String data);
}
