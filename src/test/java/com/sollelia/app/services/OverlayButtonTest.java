/*
 * Robolectric tests for OverlayButtonActivity's switches and the overlay services they start. Each
 * test builds the activity, clicks a switch, then runs the service the activity queued with that
 * same intent. It finds the views the service added through the shadow window manager and clicks
 * them. Started activities are then read from the application's shadow. The last test leaves the
 * overlay permission off and follows the dialog to the system settings screen.
 */
package com.sollelia.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.sollelia.app.R;
import com.sollelia.app.activities.BillPaymentActivity;
import com.sollelia.app.activities.OverlayButtonActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.data.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating buttons that OverlayButtonActivity switches on: each service puts its button on
 * the window, and taps on it open the purchase screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayButtonTest {

    /**
     * Activities started from the overlay buttons are read from this application's shadow, not the
     * activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void floatingColumnOpensTheScreenOfEachShortcut() {
        // The user has allowed the app to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted, setup shows no dialog, which the next line checks.
        OverlayButtonActivity activity = Robolectric.buildActivity(OverlayButtonActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // Switching this on stores a flag in Statics and queues the vertical service's start
        // intent, which start() takes.
        activity.findViewById(R.id.act_overlay_ch_on_off_service3).performClick();
        assertTrue(Statics.getVerticalOverlayShowingService());
        View column = windowWith(R.id.main_fab, start(activity, MosiVerticalOverlayShowingService.class));
        View charge = column.findViewById(R.id.fab_1);
        // The shortcut buttons begin invisible; the click on main_fab below reveals them before
        // fab_3 is tapped.
        assertEquals(View.INVISIBLE, charge.getVisibility());

        column.findViewById(R.id.main_fab).performClick();
        assertEquals(View.VISIBLE, charge.getVisibility());
        column.findViewById(R.id.fab_3).performClick();
        assertEquals(BillPaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rectangleButtonOpensTheChargePurchase() {
        ShadowSettings.setCanDrawOverlays(true);
        OverlayButtonActivity activity = Robolectric.buildActivity(OverlayButtonActivity.class).setup().get();

        activity.findViewById(R.id.act_overlay_ch_on_off_service2).performClick();
        assertTrue(Statics.getOverlayService2());
        Service service = start(activity, OverlayShowingService2.class);
        // The loop keeps the last Button among all added views; the service's text is checked
        // next.
        Button button = null;
        for (View view : windowViews(service)) {
            if (view instanceof Button) button = (Button) view;
        }
        assertEquals(app.getString(R.string.overlay_button_charge), button.getText().toString());

        button.performClick();
        assertEquals(PurchaseChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Stopped, the service takes every view it added off the window.
        service.onDestroy();
        // Views still on the window after onDestroy must have a context other than the service.
        for (View view : windowViews(service)) {
            assertNotSame(service, view.getContext());
        }
    }

    @Test
    public void withoutThePermissionTheUserIsSentToGrantIt() {
        // setCanDrawOverlays is not called here, so the activity shows its permission dialog
        // during setup.
        OverlayButtonActivity activity = Robolectric.buildActivity(OverlayButtonActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_button).performClick();

        // The confirm button is expected to open the system overlay-permission screen for this
        // package, as a "package:" URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Switched on without the permission, the service draws nothing.
        Statics.setVerticalOverlayShowingService(true);
        // Only create() runs here, with no start intent, and the column must still be absent.
        Service service = Robolectric.buildService(MosiVerticalOverlayShowingService.class).create().get();
        for (View view : windowViews(service)) {
            assertNull(view.findViewById(R.id.main_fab));
        }
    }

    /** Runs the service that the activity has just started, with the intent it started it with. */
    private static Service start(OverlayButtonActivity activity, Class<? extends Service> type) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // getNextStartedService removes the intent from Robolectric's queue, so each call takes
        // the next one; startCommand passes flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    private static Iterable<View> windowViews(Service service) {
        WindowManager manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists the views added with addView and not yet
        // removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /** The view added to the window that holds the given id. */
    private static View windowWith(int id, Service service) {
        for (View view : windowViews(service)) {
            if (view.findViewById(id) != null) return view;
        }
        // Fails the test with the id's resource name when no added view contains it.
        throw new AssertionError("no window holds " + service.getResources().getResourceEntryName(id));
    }
}
