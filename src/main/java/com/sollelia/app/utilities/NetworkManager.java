package com.sollelia.app.utilities;

import android.content.Context;

/**
 * Tells whether the device is on a network before a request is sent.
 */
public class NetworkManager {

    /**
     * The same check as Tools.hasInternetConnection: Wi-Fi, mobile data or any other active
     * network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Tools.hasInternetConnection(context);
    }
}
