/*
 * Receives Firebase Cloud Messaging events. A new token restarts registration through
 * GcmIntentService, and each incoming message is saved as a NewMassageModel row through LitePal. A
 * notification payload is stored with its title and body. A data payload is read key by key and
 * stored with a title from Tools.getTitleOpration, then either sent as a local broadcast (type 0)
 * or posted as a system notification (type 1). Every stored row gets the next message id, one
 * above the current maximum in the table.
 */
package com.sollelia.app.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.sollelia.app.R;
import com.sollelia.app.activities.AnnounceActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.utilities.Tools;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;

public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "MyGcmListenerService";
    /**
     * Static, and assigned on every sendNotification2 call before it is used.
     */
    private static NotificationManager mNotificationManager;

    @Override
    public void onNewToken(String s) {
        // GcmIntentService reads the token itself, so the new token string is not passed along.
        startService(new Intent(this, GcmIntentService.class));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        JsonParser parser = new JsonParser();
        try {
            // Any exception here is printed and processing continues, including the one raised
            // when the message has no notification payload.
            parser.parse(remoteMessage.getNotification().getBody());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            remoteMessage.getNotification().getIcon();
            // The next id is the current maximum msgid plus one, e.g. rows with ids 4 and 9 give
            // 10.
            int msgloc = LitePal.max(NewMassageModel.class, " msgid ", Integer.class);
            NewMassageModel newMassageModel = new NewMassageModel();
            newMassageModel.setBody(body);
            newMassageModel.setTitle(title);
            Date date = new Date();
            // Stored as Date.toString text, while the data path uses Tools.getTodayDate.
            newMassageModel.setExpDate(String.valueOf(date));
            newMassageModel.setMsgid(msgloc + 1);
            newMassageModel.setUrl("");
            newMassageModel.setReaded(1);
            newMassageModel.setType(0);
            newMassageModel.save();
        }
        // This also runs when a notification payload was present, so a message carrying both
        // payloads is stored twice.
        if (remoteMessage.getData().size() > 0) dataMessageReceived(remoteMessage.getData());

    }

    private void dataMessageReceived(Map<String, String> map) {
        // Every value from the data map is a string, and an absent key keeps its empty default.
        JSONObject jsonObject = new JSONObject(map);
        String title = "", body = "", type = "", shopid = "", msgid = "", url = "";
        try {

// type 0: broadcast, 1: push notification
// read the received message keys
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");
            if (jsonObject.has("body"))
                body = jsonObject.getString("body");
            if (jsonObject.has("type"))
                type = jsonObject.getString("type");
            if (jsonObject.has("shopid"))
                shopid = jsonObject.getString("shopid");
            if (jsonObject.has("msgid"))
                msgid = jsonObject.getString("msgid");
            if (jsonObject.has("url"))
                url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same next-id rule as in onMessageReceived: current maximum plus one.
        int msgloc = LitePal.max(NewMassageModel.class, " msgid ", Integer.class);
        NewMassageModel newMassageModel = new NewMassageModel();
        newMassageModel.setBody(body);
        // title must be an integer string. An empty or non-numeric title is logged and stops this
        // method before the save, the broadcast or the notification.
        try {
            newMassageModel.setTitle(Tools.getTitleOpration(Integer.parseInt(title)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        newMassageModel.setExpDate(Tools.getTodayDate());
        newMassageModel.setMsgid(msgloc + 1);
        newMassageModel.setUrl(url);
        newMassageModel.setReaded(1);
        newMassageModel.setType(0);
        newMassageModel.save();

        try {
            // type is parsed again here. A non-numeric type, or any value other than 0 or 1,
            // leaves the row saved but sends nothing, and any exception is printed.
            if (Integer.parseInt(type) == 0)
                broadcastTheMessage(title, body, type, shopid, msgid, url);
            else if (Integer.parseInt(type) == 1)
                sendNotification2(MyFirebaseMessagingService.this, Tools.getTitleOpration(Integer.parseInt(title)), body);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void broadcastTheMessage(String title, String body, String type, String shopid, String msgid, String url) {
        Intent intent = new Intent();
        // Only receivers registered with LocalBroadcastManager for this action get the message,
        // and it stays within this app's process.
        intent.setAction("FCM_ACTION_NEW_NOTIFICATION");
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("type", type);
        intent.putExtra("shopid", shopid);
        intent.putExtra("msgid", msgid);
        intent.putExtra("url", url);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Builds a notification with a custom layout that, when tapped, opens AnnounceActivity with
     * the body as an extra. It is static so any Context can call it.
     */
    public static void sendNotification2(Context context, String title, String body) {
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, AnnounceActivity.class);
        intent.putExtra("body", body);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the earlier pending intent. FLAG_IMMUTABLE is added only from API 23, where it
        // first exists.
        @SuppressLint("WrongConstant") PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
        contentView.setTextViewText(R.id.push_title, title);
        contentView.setTextViewText(R.id.push_text_one, body);
        // From API 26 a notification needs a channel. The channel is created on every call, and
        // creating one with an existing id does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ChannelId = "500";
            Notification.Builder builder = new Notification.Builder(context, ChannelId)
                    .setSmallIcon(R.drawable.logo_karen_latin)
                    .setContentTitle(title)
                    .setContentText(body);

            builder.setContent(contentView);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(false);
            builder.setLights(context.getResources().getColor(R.color.colorPrimaryDark),500,500);
            builder.setStyle(new Notification.InboxStyle());
            // On API 26 and above the channel's sound, light and vibration settings take over from
            // these builder values.
            Uri sounds = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(sounds);
            String description = body;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(ChannelId, "kap_app_notification_channel", importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The values alternate between waiting and vibrating, each in milliseconds.
            mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500, 500, 500});
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
            Log.e("mNotificationManager", "oreo");
            // The same id is used on every call, so this replaces any earlier notification posted
            // by this method.
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());

        } else {
            // A builder without a channel id is used only below API 26, where channels do not
            // exist.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.logo_karen_latin)
                            .setContentTitle(title)
                            .setContentText(body);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContent(contentView);
            mBuilder.setAutoCancel(false);
            mBuilder.setLights(context.getResources().getColor(R.color.colorPrimaryDark),500,500);
            // Same wait and vibrate timing in milliseconds as the channel pattern, with one extra
            // entry.
            mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});
            mBuilder.setStyle(new NotificationCompat.InboxStyle());
            Uri sounds = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(sounds);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            Log.e("mNotificationManager", "under oreo ");
        }
    }
}
