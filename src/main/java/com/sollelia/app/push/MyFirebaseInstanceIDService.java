/*
 * Declares only a log tag constant and has no behaviour.
 */
package com.sollelia.app.push;

public class MyFirebaseInstanceIDService {

    private static final String TAG = "MyInstanceIDLS";

}
