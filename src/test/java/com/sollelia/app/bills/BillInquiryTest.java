/*
 * Robolectric tests of bill and car-service inquiries: the inquiry menu opens an inquiry screen
 * for a tile, the screen sends its ids to a BackEndServer, shows the result, and hands payment to
 * the gateway as an ACTION_VIEW intent. Each test opens the menu with a list extra, taps a tile
 * and builds the inquiry activity from the intent the menu started, then types ids or a plate and
 * waits for the adapters and fields to fill. Several tests fix the screen size with qualifiers, so
 * the checks on whether views are visible, clipped or on top hold for a phone-sized window. The
 * shownOnTop and touched helpers decide which view a finger at a point would reach.
 */
package com.sollelia.app.bills;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.await;
import static com.sollelia.app.AppTestSupport.idle;
import static com.sollelia.app.AppTestSupport.registered;
import static com.sollelia.app.AppTestSupport.startServer;
import static com.sollelia.app.AppTestSupport.tap;
import static com.sollelia.app.AppTestSupport.text;
import static com.sollelia.app.AppTestSupport.waitFor;
import static com.sollelia.app.bills.BillPaymentTest.dialogText;
import static com.sollelia.app.bills.BillPaymentTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.activities.BillInqueryByIdActivity;
import com.sollelia.app.adapters.TrafficAdapter;
import com.sollelia.app.adapters.ViolationAdapter;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.utilities.Tools;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.BillHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The inquiry menu and inquiry by id with its payment, per service, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillInquiryTest {

    /**
     * Started anew before every test, and its account is the one registered() activates.
     */
    private BackEndServer server;

    @Before
    public void activatedApp() throws Exception {
        server = startServer();
        // Every test starts from an activated app whose account has a zero balance.
        registered();
        account(server).balance = 0;
        // Granting the camera permission lets the barcode tap open the camera area without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void carMenuTileOpensItsInquiryWithItsBounds() {
        BillInqueryActivity menu = Robolectric.buildActivity(BillInqueryActivity.class, new Intent().putExtra("list", "car")).setup().get();
        assertEquals("خدمات خودرو", text(menu, R.id.txt_title));
        // The car list has four tiles; the first starts the inquiry with position "9", its title,
        // and min and max int extras of 8 and 9.
        assertEquals(4, ((RecyclerView) menu.findViewById(R.id.recycler_inquiery_bill)).getAdapter().getItemCount());
        tapTile(menu, 0);

        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(BillInqueryByIdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9", started.getStringExtra("position"));
        assertEquals("استعلام خلافی خودرو", started.getStringExtra("title"));
        assertEquals(8, started.getIntExtra("min", 0));
        assertEquals(9, started.getIntExtra("max", 0));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void waterBillIsInquiredShownAndPaidAtTheGateway() throws Exception {
        BillInqueryByIdActivity screen = openFromMenu("bill", 0);
        tap(screen.findViewById(R.id.lnl_show_barcode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_container).getVisibility());
        // The bill id comes from BillHandlers.billId, so it matches what the server answers for.
        String billId = BillHandlers.billId("98765432101", '1');
        ((EditText) screen.findViewById(R.id.edit_bill)).setText(billId);
        screen.findViewById(R.id.btn_inquery).performClick();

        waitFor(() -> !text(screen, R.id.tv_amount).isEmpty());
        assertEquals(billId, text(screen, R.id.tv_bill_id));
        String payId = text(screen, R.id.tv_pay_id);
        assertTrue(Tools.checkBillIDAndPaymentID(billId, payId));
        // The amount is the pay id without its last five digits, times 1000: a pay id of "4512345"
        // gives 45 × 1000 = 45000 rials, shown with Farsi digits and the rial suffix.
        long amount = Long.parseLong(payId.substring(0, payId.length() - 5)) * 1000;
        assertEquals(Tools.formatPriceToFarsi(String.valueOf(amount)) + " ریال", text(screen, R.id.tv_amount));
        // the reading date in the Jalali calendar
        assertTrue(text(screen, R.id.tv_currentCheck).startsWith(Tools.changeEnNumToFaNum("14")));
        // water asks for no plate and no phone bill's term
        for (int other : new int[] {R.id.et_first_pelak, R.id.txt_plate, R.id.et_second_pelak, R.id.et_city_pelak, R.id.choose_end_term_label}) {
            assertFalse(screen.findViewById(other).isShown());
        }
        assertTrue(screen.findViewById(R.id.tv_bill_title).isShown());
        // on a phone's height the result shows whole, down to its last reading
        idle();
        View last = screen.findViewById(R.id.tv_previousCheck);
        Rect shown = new Rect();
        // The visible height equals the full height only if the last reading is not clipped by the
        // scroll area or the window.
        assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());

        tap(screen.findViewById(R.id.btn_pay_bill));
        Intent gateway = awaitStarted(screen);
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway URL points to the server's /pay/ path, and the last saved
        // InquirySuccessPayModel records the "bill" type.
        assertTrue(gateway.getData().toString().startsWith(server.getAddress() + "/pay/"));
        assertEquals("bill", LitePal.findLast(InquirySuccessPayModel.class).getType());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void savedBillIdIsListedRenamedAndDeleted() throws Exception {
        // The first inquiry is what saves the id; the second opening of the same tile lists it.
        BillInqueryByIdActivity first = openFromMenu("bill", 2);
        ((EditText) first.findViewById(R.id.edit_bill)).setText("4455667788");
        first.findViewById(R.id.btn_inquery).performClick();
        waitFor(() -> !text(first, R.id.tv_amount).isEmpty());

        BillInqueryByIdActivity screen = openFromMenu("bill", 2);
        RecyclerView saved = screen.findViewById(R.id.recycler_show_bill_id);
        // The saved list may fill after the screen opens, so the test waits until its adapter
        // exists and holds the one saved id.
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1);
        View row = row(saved, 0);
        assertEquals("4455667788", rowText(row, R.id.txt_inquiry_id));
        // shown on a phone's screen; a tap puts it in the field
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        tap(row);
        assertEquals("4455667788", text(screen, R.id.edit_bill));

        tap(row.findViewById(R.id.img_edit_bill));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_field)).setText("قبض خانه");
        input.findViewById(R.id.dialog_confirm_button).performClick();
        // The row is looked up again after the rename, because the rename comes back through a new
        // bind, so the old view is not read.
        waitFor(() -> rowText(row(saved, 0), R.id.title_bill_txt).equals("قبض خانه"));

        tap(row(saved, 0).findViewById(R.id.item_delete_img));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        // Deleting needs the dialog's confirm; the list then shows no items.
        waitFor(() -> saved.getAdapter().getItemCount() == 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void carFineOfAPlateIsChosenAndPaidAtTheGateway() throws Exception {
        BillInqueryByIdActivity screen = openFromMenu("car", 0);
        typePlate(screen, "345");
        ((EditText) screen.findViewById(R.id.edit_bill)).setText("87654321");
        screen.findViewById(R.id.btn_inquery).performClick();

        RecyclerView fines = screen.findViewById(R.id.recycler_Car);
        // The fines share recycler_Car with the plate-letter picker, so the wait checks for a
        // ViolationAdapter, not just for any items.
        waitFor(() -> fines.getAdapter() instanceof ViolationAdapter && fines.getAdapter().getItemCount() > 0);
        // the date of the fine in the Jalali calendar
        assertTrue(rowText(row(fines, 0), R.id.txt_date_item_violation).startsWith(Tools.changeEnNumToFaNum("14")));
        // paying with no fine ticked says so over the open sheet, for its time
        tap(screen.findViewById(R.id.btn_pay_bill));
        TextView message = await(() -> screen.findViewById(R.id.snackbar_text));
        assertEquals("هیچ موردی انتخاب نشده است", message.getText().toString());
        // The message must be shown whole within the open bottom sheet and be the view a touch at
        // its middle reaches, so nothing draws over it.
        waitFor(() -> shownOnTop(message, screen.findViewById(R.id.recipt_bottom_sheet)));
        // The test waits for the message to hide before ticking a fine, so the tap is not made
        // while it covers the list.
        waitFor(() -> !message.isShown());
        tap(row(fines, 0).findViewById(R.id.violation_check_item));
        // Ticking one fine updates the count label to one item.
        assertEquals("1 عدد", text(screen, R.id.txt_NumViolation));

        tap(screen.findViewById(R.id.btn_pay_bill));
        assertEquals(Intent.ACTION_VIEW, awaitStarted(screen).getAction());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void trafficZoneChargesAreAllChosenAndPaidAtTheGateway() throws Exception {
        BillInqueryByIdActivity screen = openFromMenu("car", 1);
        // a plate is all it asks for: no bill id field
        assertFalse(screen.findViewById(R.id.edit_bill).isShown());
        RecyclerView charges = inquireTrafficZone(screen, "345");
        // the sheet holds the charges, and no bill's logo, title or phone bill's ids
        for (int none : new int[] {R.id.img_logo, R.id.tv_bill_title, R.id.txt_billId_end_term, R.id.txt_billid, R.id.txt_payid, R.id.txt_payId_end_term}) {
            assertFalse(screen.findViewById(none).isShown());
        }
        String total = text(screen, R.id.txt_SumViolation);
        tap(screen.findViewById(R.id.checkbox_select_all));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_select_all)).isChecked());
        // After select-all the total equals the total shown before it, so every charge was already
        // counted.
        assertEquals(total, text(screen, R.id.txt_SumViolation));

        screen.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(Intent.ACTION_VIEW, awaitStarted(screen).getAction());
    }

    @Test
    public void trafficZoneChargesOfTwoPlatesDiffer() throws Exception {
        View first = row(inquireTrafficZone(openFromMenu("car", 1), "345"), 0);
        View second = row(inquireTrafficZone(openFromMenu("car", 1), "346"), 0);
        // Price and date of the first row together must differ between plates 345 and 346, so the
        // server's answer depends on the plate.
        assertNotEquals(rowText(first, R.id.txt_price_item_traffic) + rowText(first, R.id.txt_date_item_traffic),
                rowText(second, R.id.txt_price_item_traffic) + rowText(second, R.id.txt_date_item_traffic));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void fixedLineEndTermBillIsPaidAtTheGateway() throws Exception {
        BillInqueryByIdActivity screen = openFromMenu("bill", 5);
        ((EditText) screen.findViewById(R.id.edit_bill)).setText("02188776655");
        screen.findViewById(R.id.btn_inquery).performClick();
        waitFor(() -> !text(screen, R.id.end_term_amount_field).isEmpty());
        // A fixed-line result hides the single bill id and shows both terms' bill and pay ids,
        // each with text.
        assertFalse(screen.findViewById(R.id.tv_bill_id).isShown());
        // its title and both terms' bill and pay ids show
        for (int shown : new int[] {R.id.tv_bill_title, R.id.txt_billId_end_term, R.id.txt_billid, R.id.txt_payid, R.id.txt_payId_end_term}) {
            assertTrue(screen.findViewById(shown).isShown() && !text(screen, shown).isEmpty());
        }

        screen.findViewById(R.id.btn_pay_bill).performClick();
        // Paying before a term is chosen brings up a dialog instead of starting the gateway.
        assertEquals("ابتدا قبض میان دوره یا پایان دوره را انتخاب کنید.", dialogText(ShadowDialog.getLatestDialog()));
        tap(screen.findViewById(R.id.choose_end_term_label));
        screen.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(Intent.ACTION_VIEW, awaitStarted(screen).getAction());
    }

    @Test
    public void tooShortBillIdGivesItsMessage() {
        BillInqueryByIdActivity screen = openFromMenu("bill", 0);
        ((EditText) screen.findViewById(R.id.edit_bill)).setText("12345");
        screen.findViewById(R.id.btn_inquery).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("لطفا شناسه قبض را بصورت صحیح وارد نمایید", dialogText(ShadowDialog.getLatestDialog()));
    }

    // ---- driving the screens ----

    /** Opens the inquiry menu with list, taps a tile and opens the inquiry it starts. */
    private static BillInqueryByIdActivity openFromMenu(String list, int tile) {
        // The inquiry activity is built from the intent the menu started, so it gets the same
        // extras a real tap would pass.
        BillInqueryActivity menu = Robolectric.buildActivity(BillInqueryActivity.class, new Intent().putExtra("list", list)).setup().get();
        tapTile(menu, tile);
        return Robolectric.buildActivity(BillInqueryByIdActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Types plate 12 (fifth letter) middle - 67, choosing the letter in the picker the screen opens. */
    private static void typePlate(BillInqueryByIdActivity screen, String middle) throws InterruptedException {
        // Tapping the first plate field opens the letter picker in recycler_Car, the list that
        // later shows results; row 4 is the fifth letter, checked against plaque_h2[4].
        tap(screen.findViewById(R.id.et_first_pelak));
        ((EditText) screen.findViewById(R.id.et_first_pelak)).setText("12");
        idle();
        RecyclerView letters = screen.findViewById(R.id.recycler_Car);
        tap(row(letters, 4).findViewById(R.id.layout));
        tap(screen.findViewById(R.id.et_second_pelak));
        ((EditText) screen.findViewById(R.id.et_second_pelak)).setText(middle);
        tap(screen.findViewById(R.id.et_city_pelak));
        ((EditText) screen.findViewById(R.id.et_city_pelak)).setText("67");
        String[] letterNames = screen.getResources().getStringArray(R.array.plaque_h2);
        assertEquals(letterNames[4], text(screen, R.id.txt_plate));
    }

    /** Inquires the traffic-zone charges of the plate with this middle; gives their list once shown. */
    private static RecyclerView inquireTrafficZone(BillInqueryByIdActivity screen, String middle) throws InterruptedException {
        typePlate(screen, middle);
        screen.findViewById(R.id.btn_inquery).performClick();
        RecyclerView charges = screen.findViewById(R.id.recycler_Car);
        // Because recycler_Car first holds the letter picker, the wait is for a TrafficAdapter
        // with items, not merely for a filled list.
        waitFor(() -> charges.getAdapter() instanceof TrafficAdapter && charges.getAdapter().getItemCount() > 0);
        return charges;
    }

    private static Intent awaitStarted(BillInqueryByIdActivity screen) throws InterruptedException {
        // Peeking leaves the intent in the queue while waiting; it is taken only once it is there.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int index) {
        // A row's holder exists only after layout has bound it, so its lookup is awaited.
        return await(() -> list.findViewHolderForAdapterPosition(index)).itemView;
    }

    /** The view is shown whole, inside the area of over, and a finger at its middle touches it first. */
    private static boolean shownOnTop(View view, View over) {
        Rect shown = new Rect();
        Rect area = new Rect();
        // All three must hold: the view is fully visible, lies inside over's visible area, and is
        // the view a touch at its centre reaches.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()
                && over.getGlobalVisibleRect(area) && area.contains(shown)
                && touched(view.getRootView(), shown.centerX(), shown.centerY()) == view;
    }

    /** The deepest shown view at (x, y) of the window that comes first in a touch's way: the highest, then the last drawn. */
    private static View touched(View view, int x, int y) {
        Rect bounds = new Rect();
        // A hidden view, or one whose visible area misses the point, cannot be touched, so the
        // search below it stops there.
        if (!view.isShown() || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            // Children are gathered from the last drawn to the first; the stable sort by Z,
            // highest first, then keeps that order among children of equal Z.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            children.sort(Comparator.comparing(View::getZ).reversed());
            for (View child : children) {
                View hit = touched(child, x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // No child takes the point, so the view itself is the deepest hit.
        return view;
    }

    private static String rowText(View row, int id) {
        // Reads a text field inside a list row, which the activity-level text helper would not
        // search.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
