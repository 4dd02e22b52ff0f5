/*
 * Single-method callback; onSnack takes no arguments and returns nothing.
 */
package com.sollelia.app.adapters;

public interface SnackBarCallBack {
    void onSnack();
}
