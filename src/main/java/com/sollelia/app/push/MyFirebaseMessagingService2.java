/*
 * Turns Firebase data messages into custom-layout notifications. onMessageReceived hands a
 * non-empty data map to dataMessageReceived, which posts sendNotification to a handler together
 * with an image callback. sendNotification parses the map into static fields and records the
 * message through DbManager, and also through LitePal for type 2. It then picks a tap target from
 * the numeric type and builds the notification. A notification without images is posted at once;
 * otherwise Picasso loads the icon and big image and the callback posts it once both slots are
 * accounted for.
 */
package com.sollelia.app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollelia.app.R;
import com.sollelia.app.activities.AnnounceActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.MessageListActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.activities.PurchaseSimcardInitiate2Activity;
import com.sollelia.app.activities.SplashScreen;
import com.sollelia.app.activities.TransactionListActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Notification;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.utilities.Tools;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Message fields are static; each message clears them first, so a key missing from a payload is
 * empty rather than the previous message's value.
 */
public class MyFirebaseMessagingService2 extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * flag1[0] gates updateNotif, and both entries are cleared when it fires.
     */
    private static boolean[] flag1 = {false,false};
    private static NotificationManager mNotificationManager;
    public static int NOTIFICATION_ID = 0;
    private static Uri alarmSound = null;
    private static String typeNotif = "";
    private static String title = "";
    private static String linkTitle = "";
    private static String message = "";
    private static String icone = "";
    private static String bigImage = "";
    private static String ButtonLabel = "";
    private static String link = "";
    private static boolean isShowButton = false ;
    private static int intent = 0 ;
    private static boolean expandable = false ;
    private static boolean cancelable = false ;
    private static String sondNotif = "";
    private static Handler handler = new Handler();
    /**
     * Picasso holds its targets only weakly, so each pending Target is kept here from
     * onPrepareLoad until its bitmap loads or fails. Without this it could be collected before its
     * callback runs.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();
    private DbManager dbManager;
    private String[] newMessage;
    private static String type = "";
    private static String body = "0";
    private static String msgid = "";
    private static String shopid = "";
    private static String titleNotif = "" ;
    /**
     * Read only by updateNotif: mBuilder on Android O and later, mBuilder2 before.
     */
    private static NotificationCompat.Builder mBuilder = null;
    private static NotificationCompat.Builder mBuilder2 = null;

    /**
     * Observers get the numeric type of each processed message, or -1, posted at the end of
     * sendNotification.
     */
    public static MutableLiveData<Integer> notifyActivities = new MutableLiveData<>() ;

    /**
     * Id of the notification being built. It is random, so it may be negative, and it is reused as
     * the PendingIntent request code. It is shared by every message on this instance, so the image
     * callbacks restore it before posting.
     */
    private int rand;
    NotificationCompat.Builder notificationBuilder;
    NotificationManagerCompat notificationManagerCompat;


    /**
     * Sends the fields as extras under action FCM_ACTION_NEW_NOTIFICATION through
     * LocalBroadcastManager, so only receivers registered in this app's process get them.
     */
    private void broadcastTheMessage(String title,
                                     String body,
                                     String type,
                                     String shopId,
                                     String msgId,
                                     String linkUrl
    ) {
        Intent broadcast = new Intent();
        broadcast.setAction("FCM_ACTION_NEW_NOTIFICATION");
        broadcast.putExtra("title", title);
        broadcast.putExtra("body", body);
        broadcast.putExtra("type", type);
        broadcast.putExtra("shopid", shopId);
        broadcast.putExtra("msgid", msgId);
        broadcast.putExtra("url", linkUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
    private void dataMessageReceived(Map<String, String> data) {
            // The handler is static and was created with the Looper of the thread that first
            // loaded this class. The whole notification build runs on that thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The callback tracks two image slots, and onFinish posts only after both are
                    // marked, either by a load or because that URL is empty. It posts whatever
                    // notificationBuilder and rand hold when it is called, and the Picasso targets
                    // set these back to their own message's values just before calling it.
                    sendNotification(MyFirebaseMessagingService2.this, body, data, new PicassoCallBack() {
                        private boolean iconLoaded = false;
                        private boolean imgLoaded = false;

                        @Override
                        public void onFinish() {

                            //check if both images are loaded, then notify

                            if (iconLoaded && imgLoaded) {
                                notificationManagerCompat.notify(rand, notificationBuilder.build());
                            }
                        }

                        @Override
                        public void onLoadIcon(boolean status) {
                            if (status) {
                                iconLoaded = true;
                            }
                        }

                        @Override
                        public void onLoadImg(boolean status) {
                            if (status) {
                                imgLoaded = true;
                            }

                        }
                    });
                }});


    }



    /**
     * Type "2" gives MessageListActivity. Otherwise operId 0 to 6 gives TransactionListActivity.
     * For 7 it reads the static shopid from the current message: an empty shopid gives
     * MainMenuActivity and any other gives ShopReportListActivity. Any other operId keeps
     * AnnounceActivity. Example: type "1", operId 7, shopid "" gives MainMenuActivity.
     */
    private static Intent getIntentOperation(int operId, Context ctx,String type) {
        Intent intent2 = new Intent(ctx, AnnounceActivity.class);


        if (type.equals("2")) {
            intent2 = new Intent(ctx, MessageListActivity.class);

        } else {


            switch (operId) {

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    intent2 = new Intent(ctx, TransactionListActivity.class);
                    break;
                case 7:
                    if(TextUtils.isEmpty(shopid)) {
                        intent2 = new Intent(ctx, MainMenuActivity.class);
                    }
                    else{
                        intent2 = new Intent(ctx, ShopReportListActivity.class);


                    }
                    break;
                case 8:
                    break;
                default:
                    break;


            }
        }
        return intent2;
    }

    private void sendNotification(Context context, String msg, Map<String, String> data,PicassoCallBack callBack) {
        PendingIntent mainIntent = null;
        // The builder is tied to channel id "500", which is created further down on O and later.
        notificationBuilder = new NotificationCompat.Builder(context,"500");
        notificationManagerCompat = NotificationManagerCompat.from(context);

        /******** RemoteView ********/
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
        RemoteViews remoteView2 = new RemoteViews(context.getPackageName(), R.layout.notification_custom_expand);

        /********notification ********/
        rand = new Random().nextInt();
        titleNotif = type = linkTitle = title = message = icone = bigImage = ButtonLabel = link = sondNotif = shopid = "";
        isShowButton = expandable = cancelable = false;
        intent = 0;

        try {
            // A JSONObject built from the map holds every value as text. getBoolean accepts "true"
            // or "false" in any case and getInt converts numeric text; both throw JSONException
            // for anything else.
            JSONObject json = new JSONObject(data);

            if(json.has("titleNotif")){
                titleNotif = json.getString("titleNotif");
            }
            if(json.has("type")){
                type = json.getString("type");
            }
            if(json.has("linkTitle")){
                linkTitle = json.getString("linkTitle");
            }
            if(json.has("title")){
                title = json.getString("title");
            }
            if(json.has("message")){
                message = json.getString("message");
            }
            if(json.has("icon")){
                icone = json.getString("icon");
            }
            if(json.has("bigImage")){
                bigImage = json.getString("bigImage");
            }
            if(json.has("isShowButton")){
                isShowButton = json.getBoolean("isShowButton");
            }
            if(json.has("buttonLabel")){
                ButtonLabel = json.getString("buttonLabel");
            }

            if(json.has("intent")){
                intent = json.getInt("intent");
            }
            if(json.has("link")){
                link = json.getString("link");
            }
            if(json.has("expandable")){
                expandable = json.getBoolean("expandable");
            }
            if(json.has("cancelable")){
                cancelable = json.getBoolean("cancelable");
            }
            if(json.has("sondNotif")){
                sondNotif = json.getString("sondNotif");
            }
            if(json.has("shopid")){
                shopid = json.getString("shopid");
            }
            else{
                shopid = "";
            }

        } catch (JSONException e) {
            // A bad value ends parsing at that key. Keys read before it keep their new values, and
            // keys after it stay cleared.
            e.printStackTrace();

        }


        // Highest stored msgid; a type 2 message is saved with one more than it. Example: stored
        // msgids 3 and 7 give countm 7 and a new msgid 8.
        int countm = LitePal.max(NewMassageModel.class, " msgid ", Integer.class);



        // Every message is recorded with its notification id and type. The shop id is kept only
        // for type "0", whose tap target uses it.
        Notification notifyList = new Notification();
        notifyList.setId(rand);
        notifyList.setType(type);
        if(type.equalsIgnoreCase("0")){
            notifyList.setShopId(shopid);
        }
        dbManager.insertNotification(notifyList);
        /********* PendingIntent for onClick ********/

        // Empty or non-numeric type text is taken as -1, which opens the splash screen.
        int typeNumber = type.matches("\\d+") ? Integer.parseInt(type) : -1;
        if(type != null) {
            // Example: type "05" gives 5 and opens BillInqueryActivity with list "bill", while
            // "12" falls to default and opens SplashScreen. A digit string beyond int range passes
            // the regex but makes parseInt throw NumberFormatException.
            switch (typeNumber) {
                case 3:


                    // Each notification's targets take its id (rand) as request code, so intents
                    // that differ only in extras stay apart.
                    mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, PurchaseChargeActivity.class), 0);
                    break;
                case 4:
                    mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, Purchase3GPackageInitiateActivity.class), 0);

                    break;
                case 5:
                    Intent intentPay = new Intent(context,BillInqueryActivity.class);
                    intentPay.putExtra("list","bill");
                    mainIntent = PendingIntent.getActivity(context, rand, intentPay, 0);
                    break;

                case 6:
                    Intent intentCar = new Intent(context,BillInqueryActivity.class);
                    intentCar.putExtra("list","car");
                    mainIntent = PendingIntent.getActivity(context, rand, intentCar, 0);
                    break;
                case 7:
                    mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, PurchaseSimcardInitiate2Activity.class), 0);
                    break;
                case 2:
                    // Case 2 needs title to be an integer operation code. Integer.parseInt throws
                    // NumberFormatException on other text, which ends sendNotification before the
                    // model is saved or anything is posted.
                    getIntentOperation(Integer.parseInt(title), context, type);

                    // Saves the message for MessageListActivity with msgid one past the current
                    // maximum, readed set to 1 and type 0.
                    NewMassageModel model = new NewMassageModel();
                    model.setBody(message);
                    model.setTitle(Tools.getTitleOpration(Integer.parseInt(title)));
                    model.setExpDate(Tools.getTodayDate());
                    model.setMsgid(countm+1);
                    model.setUrl(link);
                    model.setNotifId(NOTIFICATION_ID);
                    model.setReaded(1);
                    model.setBigImage(bigImage);
                    model.setLinkTitle(linkTitle);
                    model.setType(0);
                    model.setIsShowUser(false);

                    model.save();

                    mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, MessageListActivity.class), 0);

                    break;

                case 1:
                    Intent intetSettle = new Intent(context, TransactionListActivity.class);
                    intetSettle.putExtra("fromNotif", "true");

                    mainIntent = PendingIntent.getActivity(context, rand, intetSettle, 0);

                    break;
                case 0:
                    // The shop report screen needs the shopid extra. Without a shop id the tap
                    // falls back to SplashScreen, as unknown types do.
                    if(!shopid.equalsIgnoreCase("")){
                        Intent intetAdvice = new Intent(context, ShopReportListActivity.class);

                        intetAdvice.putExtra("shopid",shopid);
                        mainIntent = PendingIntent.getActivity(context, rand, intetAdvice, 0);
                    }
                    else{
                        mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, SplashScreen.class), 0);

                    }

                    break;
                default:
                    mainIntent = PendingIntent.getActivity(context, rand, new Intent(context, SplashScreen.class), 0);

                    break;

            }
        }
        // A later message overwrites the instance fields notificationBuilder and rand before this
        // message's images finish loading. Their current values are captured here and written back
        // in each Target before onFinish reads them.
        final NotificationCompat.Builder builder = notificationBuilder;
        final int id = rand;
        final String iconUrl = icone;
        final String bigImageUrl = bigImage;
        // Marks in advance the slot whose URL is empty, so one successful load is enough for
        // onFinish. With both URLs empty neither slot is marked and the notification is posted
        // directly below; with both set, each load marks its own slot.
        if(icone.isEmpty() && !bigImage.isEmpty()) {
            callBack.onLoadIcon(true);
        }
        else if(!icone.isEmpty() && bigImage.isEmpty()){
            callBack.onLoadImg(true);
        }



        // On O and later, importance comes from channel "500", while earlier versions use the
        // builder priority and get explicit text colours on both layouts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "kap_app_notification_channel";
            NotificationChannel mChannel = new NotificationChannel("500", name, NotificationManager.IMPORTANCE_HIGH);

            notificationManagerCompat.createNotificationChannel(mChannel);
        }else{
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            remoteView.setTextColor(R.id.push_title, getResources().getColor(R.color.def_text_color));
            remoteView.setTextColor(R.id.push_text_one, getResources().getColor(R.color.def_text_color));

            remoteView2.setTextColor(R.id.push_title_expand, getResources().getColor(R.color.def_text_color));
            remoteView2.setTextColor(R.id.push_text_expand, getResources().getColor(R.color.def_text_color));

        }

        notificationBuilder.setSmallIcon(R.drawable.ic_kap_3)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteView).setContentTitle(titleNotif)
                    .setContentText(message)
                    .setContentIntent(mainIntent)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                    .setVibrate(new long[]{500,500})
                    .setWhen(0);
            // The expanded layout is attached only when the payload asks for it, so the link text
            // and big image set on remoteView2 below appear only then.
            if(expandable){
                notificationBuilder.setCustomBigContentView(remoteView2);
            }


       // The two texts are written only together, so if either is empty the custom layouts keep
       // their layout text. The standard content title and text still receive the values.
       if (!titleNotif.isEmpty() && !message.isEmpty()) {
            remoteView.setTextViewText(R.id.push_title, titleNotif);
            remoteView.setTextViewText(R.id.push_text_one, message);
            remoteView2.setTextViewText(R.id.push_title_expand, titleNotif);
            remoteView2.setTextViewText(R.id.push_text_expand, message);
        }

            // The link view opens link with ACTION_VIEW. It shares request code rand with
            // mainIntent but differs in action and data, so the two PendingIntents stay separate.
            if(!linkTitle.isEmpty() && !link.isEmpty() && linkTitle!= null && link != null){
            PendingIntent browseIntent = PendingIntent.getActivity(context, rand, new Intent(Intent.ACTION_VIEW,Uri.parse(link)), 0);

            remoteView2.setTextViewText(R.id.txt_link,linkTitle);
            remoteView2.setViewVisibility(R.id.txt_link,View.VISIBLE);
            remoteView2.setOnClickPendingIntent(R.id.txt_link,browseIntent);
        }


        // With no image to wait for, the notification is posted here and the callback is never
        // used.
        if(icone.isEmpty() && bigImage.isEmpty()){
            notificationManagerCompat.notify(rand,notificationBuilder.build());
        }

        if (!icone.isEmpty()) {
            // The icon fills both layouts' icon views, and the image slot is marked too if the big
            // image URL was empty. A failed load marks nothing, so a message whose icon or big
            // image fails to load is never posted.
            Picasso.get().load(icone).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);
                    remoteView.setImageViewBitmap(R.id.image, bitmap);
                    remoteView2.setImageViewBitmap(R.id.imgNotifIcon, bitmap);

                    callBack.onLoadIcon(true);

                    if(bigImageUrl.isEmpty() || bigImageUrl == null){
                        callBack.onLoadImg(true);
                    }
                    notificationBuilder = builder;
                    rand = id;
                    callBack.onFinish();

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    pendingTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    pendingTargets.add(this);
                }
            });
        }
        if(!bigImage.isEmpty()){
            // The big image appears only in the expanded layout, through imgBigNotif. This target
            // mirrors the icon target with the slots swapped.
            Picasso.get().load(bigImage).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);

                    remoteView2.setViewVisibility(R.id.imgBigNotif,View.VISIBLE);
                    remoteView2.setImageViewBitmap(R.id.imgBigNotif, bitmap);
                    callBack.onLoadImg(true);

                    if(iconUrl.isEmpty() || iconUrl == null){
                        callBack.onLoadIcon(true);
                    }
                    notificationBuilder = builder;
                    rand = id;
                    callBack.onFinish();

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    pendingTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    pendingTargets.add(this);

                }
            });
        }
        // postValue can be called off the main thread. Observers receive the numeric type of the
        // latest message, or -1 when it has none.
        notifyActivities.postValue(typeNumber);

    }


    /**
     * Clears both flags, then posts under the fixed NOTIFICATION_ID, using the builder for the
     * running Android version. mNotificationManager and that builder must be set before flag1[0]
     * is.
     */
    private static void updateNotif() {
        if (flag1[0]) {
            flag1[0] = false;
            flag1[1] = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            }
            else {
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder2.build());

            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onMessageReceived(RemoteMessage message){
        // A new DbManager is made for each message, before sendNotification writes the
        // notification record through it.
        dbManager = new DbManager(MyFirebaseMessagingService2.this);

        message.getFrom();


        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            dataMessageReceived(message.getData());
        }

    }

    @Override
    public void onNewToken(String s) {
        // Starts GcmIntentService; the new token s is not put in the intent.
        startService(new Intent(this, GcmIntentService.class));
    }

}
