/*
 * Sends the current Firebase token to the app's server each time the service runs. onHandleIntent
 * runs on the IntentService worker thread; it reads the token and continues only if the token is
 * non-blank and Statics reports the app as activated. sendRegistrationToServer puts the token in a
 * JSON body under gcm_reg_id and launches a MasoudService request. The token is stored through
 * Statics.setGcmRegisterId only on success, so a failed send leaves the stored id unchanged.
 */
package com.sollelia.app.push;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Statics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private MasoudService sendPushRegisteringIdService;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GCM Demo";

    @SuppressLint("StaticFieldLeak")
    private void sendRegistrationToServer(final String registrationId) throws Exception {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("gcm_reg_id", registrationId);
        } catch (JSONException e1) {

            e1.printStackTrace();
        }

        // The other three callbacks are empty, so a failed or null response is dropped and nothing
        // is retried here.
        sendPushRegisteringIdService = new MasoudService(this,
                Statics.NETWORK_TRANSACTION_MTI, Statics.PUSH_NOTIFICATION_PR_CODE, jsonRequest, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                Statics.setGcmRegisterId(registrationId);

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

            }

            @Override
            public void jobsWhenResultIsNull(String error) {

            }
        });
        sendPushRegisteringIdService.launch();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Null when no token exists yet, in which case the method does nothing.
        String token = FirebaseInstanceId.getInstance().getToken();
        try {
            if (token != null) {

                if (token.trim().length() > 0 && Statics.isAppActivated())
                    sendRegistrationToServer(token);

            }
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
