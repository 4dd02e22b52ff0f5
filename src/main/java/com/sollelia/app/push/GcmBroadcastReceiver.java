/*
 * Forwards each received broadcast intent, unchanged except for its target component, to
 * GcmIntentService in this package and reports RESULT_OK as the broadcast result.
 */
package com.sollelia.app.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Retargeting the incoming intent keeps its extras, so the service receives them.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the registration service.
        context.startService((intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        System.out.println("received push notification");
    }

}
