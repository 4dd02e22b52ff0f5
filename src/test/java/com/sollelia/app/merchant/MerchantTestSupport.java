package com.sollelia.app.merchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.Statics;
import com.sollelia.app.karenActivity.ShopListActivity;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.MapHandlers;
import com.sollelia.server.MerchantHandlers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for each test, leaves the app activated as registration does, and
 * gives the device a merchant account with one shop on the server.
 */
abstract class MerchantTestSupport {

    static final long APP_ID = 77001;
    static final String MOBILE = "09121234567";

    Application app;
    BackEndServer server;
    BackEndServer.Account account;
    MapHandlers.Shop shop;
    MerchantHandlers.Till till;
    int shopId;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        // What activation and registration leave behind, in the app and on the server.
        Statics.setMobileNumber(MOBILE);
        Statics.setApplicationId(APP_ID);
        account = server.account(KarenApplication.getDeviceIdentifier());
        account.mobileNumber = MOBILE;
        account.appId = APP_ID;
        // The device owns a shop of the registry (as its panel token left it) and is a merchant.
        account.userType = Statics.USER_TYPE_MERCHANT;
        shop = MapHandlers.of(server).addShop("نانوایی سنگک", 100101, 35.7, 51.4, true);
        shop.ownerAppId = APP_ID;
        shopId = shop.id;
        till = MerchantHandlers.of(server).till(shopId);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        AppTestSupport.stopServer(server);
    }

    /**
     * The merchant's way in after registration: ShopListActivity, whose start-info request
     * (800/100000) stores the user type the server gives.
     */
    ShopListActivity signInThroughShopList() {
        ShopListActivity list = start(new Intent(app, ShopListActivity.class));
        waitUntil(() -> Statics.getUserType() == Statics.USER_TYPE_MERCHANT);
        return list;
    }

    <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Brings a screen back to the front, as when the one it started is closed. */
    void resume(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        idle();
    }

    /** Starts the activity that the given one started last, with its intent. */
    <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return start(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' short postDelayed steps (4 to 400 ms) run. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Lets background requests come back until the condition holds (or 30 s pass). */
    static void waitUntil(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a loading view to show and go again. */
    static void waitForLoading(Activity activity, int loadingId) {
        View loading = activity.findViewById(loadingId);
        waitUntil(() -> loading.getVisibility() != View.VISIBLE);
    }

    /** The body of the latest AnnounceDialog / InputDialog shown, once one is showing. */
    static String dialogText() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.body_txt)).getText().toString();
    }

    static void clickDialogConfirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        idle();
    }

    /**
     * Lays a list out as the screen would and hands back its row at a position, once the list is
     * set up (layout manager and adapter) and has that row: some screens draw their list a turn
     * after the loading view goes, and my shops may hold an adapter without a list until then.
     */
    static View row(RecyclerView list, int position) {
        waitUntil(() -> list.getLayoutManager() != null && list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /**
     * Taps the view with the id in a list's row as a finger does: the list, which row lays out
     * larger than the screen, is laid out in its window again and scrolled to the row first.
     */
    static void tapInRow(RecyclerView list, int position, int id) {
        row(list, position);
        list.requestLayout();
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        AppTestSupport.tap(holder.itemView.findViewById(id));
    }

    /** Opens a date field's picker and confirms the day it offers (today). */
    static void pickToday(android.app.Activity activity, int field) {
        activity.findViewById(field).performClick();
        idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
