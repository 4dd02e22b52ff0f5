/*
 * Hands an open HttpsURLConnection to a listener through one callback method.
 */
package com.sollelia.app.bizlayer;

import javax.net.ssl.HttpsURLConnection;

public interface ConnectionCallBack {
    public void onDataInserted(HttpsURLConnection connection);
}
