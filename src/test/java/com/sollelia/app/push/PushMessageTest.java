/*
 * Drives the app's push handling under Robolectric by building a data map, handing it to the
 * messaging service the manifest resolves for the MESSAGING_EVENT action, idling the main looper,
 * then reading the posted notification and firing its content intent to see which activity starts.
 * setUp starts a backend server and registers an account before each test, and tearDown stops it,
 * so each test gets its own server. Saved messages are checked through LitePal and the DbManager
 * counters. The token test seeds Firebase's token store by reflection before calling onNewToken,
 * then polls until Statics holds the token.
 */
package com.sollelia.app.push;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.registered;
import static com.sollelia.app.AppTestSupport.startServer;
import static com.sollelia.app.AppTestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.MessageListActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.activities.PurchaseSimcardInitiate2Activity;
import com.sollelia.app.activities.SplashScreen;
import com.sollelia.app.activities.TransactionListActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.server.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Push messages handed to the messaging service that the manifest registers, as the push service
 * delivers them, and the push token's way to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The Robolectric application, used for package-manager lookups, the notification manager, and
     * shadowOf(app) to read the activities and services it started.
     */
    private Application app;
    private BackEndServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before registered() and kept in a field so tearDown can stop it
        // and the token test can read the stored account from it.
        server = startServer();
        registered();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void messageIsSavedCountedAndShownOnTheOpenMainMenu() throws Exception {
        // An earlier message with msgid 41 is saved first, so the expected id of 42 for the new
        // message is one past the last saved id (41 + 1).
        NewMassageModel earlier = new NewMassageModel();
        earlier.setMsgid(41);
        earlier.save();
        // The main menu is already open before delivery, so its message counter must update on a
        // screen that is showing, not only when it is next created.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // Type 2 is a message; its title carries the operation it is about (3: a charge).
        Notification shown = deliver("type", "2", "title", "3", "titleNotif", "پیام تازه",
                "message", "شارژ هدیه برای شما فعال شد");

        // findLast returns the row the service just saved, since that row was written after the
        // one with msgid 41.
        NewMassageModel saved = LitePal.findLast(NewMassageModel.class);
        assertEquals(42, (int) saved.getMsgid());
        // The title "3" from the data is not stored as a digit; the saved row holds the
        // operation's name in its place.
        assertEquals("خرید شارژ", saved.getTitle());
        assertEquals("شارژ هدیه برای شما فعال شد", saved.getBody());
        // One type-2 delivery leaves exactly one counter row for type "2".
        assertEquals(1, new DbManager(app).selectNotificationType("2").size());
        assertEquals("1", ((TextView) menu.findViewById(R.id.txt_counter_message)).getText().toString());
        assertEquals("پیام تازه", shown.extras.getString(Notification.EXTRA_TITLE));
        // A message notification opens the message list, not the operation screen its title refers
        // to.
        assertEquals(MessageListActivity.class.getName(), tap(shown).getComponent().getClassName());
    }

    @Test
    public void eachTypeOpensItsScreenWhenTapped() throws Exception {
        // Type 0 with shopid 12 opens the shop report and passes the shop id on as a string extra.
        Intent shopReport = tap(deliver("type", "0", "titleNotif", "فروش", "message", "۲۰۰۰۰ ریال", "shopid", "12"));
        assertEquals(ShopReportListActivity.class.getName(), shopReport.getComponent().getClassName());
        assertEquals("12", shopReport.getStringExtra("shopid"));
        Intent transactions = tap(deliver("type", "1", "titleNotif", "تراکنش", "message", "موفق"));
        assertEquals(TransactionListActivity.class.getName(), transactions.getComponent().getClassName());
        // fromNotif is passed as the string "true", not a boolean, which is why getStringExtra
        // reads it.
        assertEquals("true", transactions.getStringExtra("fromNotif"));
        // Types 3, 4 and 7 need no keys other than the type to pick their screen.
        assertEquals(PurchaseChargeActivity.class.getName(), tap(deliver("type", "3")).getComponent().getClassName());
        assertEquals(Purchase3GPackageInitiateActivity.class.getName(), tap(deliver("type", "4")).getComponent().getClassName());
        Intent bills = tap(deliver("type", "5"));
        assertEquals(BillInqueryActivity.class.getName(), bills.getComponent().getClassName());
        // Types 5 and 6 both open BillInqueryActivity; the list extra tells them apart, here
        // "bill".
        assertEquals("bill", bills.getStringExtra("list"));
        assertEquals(BillInqueryActivity.class.getName(), tap(deliver("type", "6")).getComponent().getClassName());
        assertEquals(PurchaseSimcardInitiate2Activity.class.getName(), tap(deliver("type", "7")).getComponent().getClassName());

        // Every delivery above also leaves a counter row; type 5 was delivered once, so its count
        // is 1.
        DbManager counters = new DbManager(app);
        assertEquals(1, counters.selectNotificationType("5").size());
        // Only a shop message keeps its shop, for the shop screens to clear.
        assertEquals(1, counters.selectNotificationByShop("12").size());
    }

    @Test
    public void twoMessagesEachKeepTheirOwnScreenAndKeys() throws Exception {
        // A bill and a car notification differ only in extras; each opens its own list.
        Notification bills = deliver("type", "5");
        // Both notifications are tapped only after the second is posted. If they shared one
        // PendingIntent whose extras were replaced, tapping bills would also give "car".
        Notification cars = deliver("type", "6");
        assertEquals("bill", tap(bills).getStringExtra("list"));
        assertEquals("car", tap(cars).getStringExtra("list"));

        // A message without a link saves none, though the one before it had one.
        deliver("type", "2", "title", "3", "message", "شارژ هدیه", "link", "https://sollelia.example/gift");
        deliver("type", "2", "title", "4", "message", "بسته تازه");
        // The URL is the empty string rather than the previous message's link, so the field is not
        // carried over from one message to the next.
        assertEquals("", LitePal.findLast(NewMassageModel.class).getUrl());
    }

    @Test
    public void aValueOfTheWrongKindStillShowsTheMessage() throws Exception {
        // isShowButton must be true or false: the parse stops there and keeps what it read before.
        Notification shown = deliver("type", "3", "titleNotif", "شارژ ارزان", "message", "امروز", "isShowButton", "بله");

        // Title and text still arrive even though isShowButton fails to parse, because they are
        // read before it.
        assertEquals("شارژ ارزان", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("امروز", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PurchaseChargeActivity.class.getName(), tap(shown).getComponent().getClassName());
        // A message with no type shows too, and opens the splash.
        assertEquals(SplashScreen.class.getName(), tap(deliver("titleNotif", "خبر", "message", "امروز")).getComponent().getClassName());
    }

    @Test
    public void broadcastMessageOpensItsScreenFromTheSplash() {
        // The other messaging service (not the registered one) broadcasts type 0 in-app.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // MyFirebaseMessagingService is built directly, since the MESSAGING_EVENT action resolves
        // to another class.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("type", "0");
        data.put("title", "2");
        data.put("body", "بسته ماهانه ارزان شد");
        // The sender has the same "<sender id>@fcm.googleapis.com" form that deliver uses.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com").setData(data).build());
        // Idling runs the broadcast the service posted, so the open splash receives it before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // As with type 2, the title "2" is saved as an operation name rather than as the digit.
        assertEquals("بسته اینترنتی", LitePal.findLast(NewMassageModel.class).getTitle());
        // The open splash reacts to the in-app broadcast by starting the 3G package screen, using
        // the title sent under type 0.
        assertEquals(Purchase3GPackageInitiateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The toast text is a space, a newline, then the body.
        assertEquals(" \nبسته ماهانه ارزان شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTokenIsRegisteredWithTheServerAndStored() throws Exception {
        // The nanoTime suffix makes the token unique per run, so a value left in Statics from
        // earlier cannot satisfy the wait loop.
        String token = "fcm-" + System.nanoTime();
        // The store is seeded before onNewToken, so the registration started by the service can
        // read this token back.
        issueToken(token);

        FirebaseMessagingService service = messagingService();
        service.onNewToken(token);
        // onNewToken does not register the token itself; it starts GcmIntentService, which the
        // test then runs by hand.
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and startId 1, running the service with the intent
        // that onNewToken built.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Registration completes asynchronously, so the loop polls every 10 ms and idles the
        // looper to run posted callbacks. It gives up after 60 seconds and leaves the assertion
        // below to fail with whatever value is stored.
        long until = System.currentTimeMillis() + 60000;
        while (!token.equals(Statics.getGcmRegisterId()) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(token, Statics.getGcmRegisterId());
        // The start info hands this back as gcmid: equal to the current token, the map asks no more.
        assertEquals(token, account(server).gcmId);
    }

    @Test
    public void pushBroadcastIsHandedToTheTokenService() {
        // The C2DM receive action with a from extra, in the form the push service broadcasts it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000000");
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The from extra is copied onto the intent that starts the token service.
        assertEquals("100000000000", started.getStringExtra("from"));
    }

    /** The service that the manifest registers for the messaging event. */
    private FirebaseMessagingService messagingService() throws Exception {
        // The service is found by action and package rather than by class name, so the tests
        // follow whichever class the manifest registers.
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Each call builds and creates a fresh service instance.
        return (FirebaseMessagingService) Robolectric.buildService(type).create().get();
    }

    /** Hands a data message to the service as the push service would, and returns what it posts. */
    private Notification deliver(String... keysAndValues) throws Exception {
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first makes get(0) below the notification from this delivery alone.
        manager.cancelAll();
        messagingService().onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) throws IndexOutOfBoundsException if the service posted nothing.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification and returns the screen it opens. */
    private Intent tap(Notification notification) throws Exception {
        // Sending the content intent starts its activity through the application, where
        // shadowOf(app) records it.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the oldest unread start, so each tap needs exactly one
        // read to keep later taps aligned.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * What the push service does when it issues a token (Google Play services, absent here):
     * Firebase keeps the token in its own store, where FirebaseInstanceId.getToken() reads it.
     */
    private void issueToken(String token) throws Exception {
        // Obtaining the instance first sets up the static store field that is read next.
        FirebaseInstanceId.getInstance();
        // store is a static field, hence get(null) below.
        Field storeField = FirebaseInstanceId.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        // saveToken is looked up on the store's runtime class by its five String parameters.
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        String appVersion = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The entry carries the app's sender id from resources, the "*" scope, the token and the
        // installed version code.
        save.invoke(store, "", app.getString(R.string.gcm_defaultSenderId), "*", token, appVersion);
    }
}
