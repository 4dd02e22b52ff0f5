/*
 * Runs the map features from the screens that start them, against a BackEndServer whose map
 * handlers are seeded and read through the MapHandlers registry. Each test registers the app,
 * resets MapsActivity's first-launch flag, adds shops or messages, then opens screens, mostly
 * through MainMenuActivity, and drives them with taps, touch events and activity results handed
 * back by the test. Assertions read views, started intents, the LitePal database and the
 * registry's stored shops, comments, payments and links. Background work is awaited by polling
 * with waitFor, idle and settle, and frames advances the main looper while drawing so that scrolls
 * finish.
 */
package com.sollelia.app.map;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.idle;
import static com.sollelia.app.AppTestSupport.registered;
import static com.sollelia.app.AppTestSupport.startServer;
import static com.sollelia.app.AppTestSupport.text;
import static com.sollelia.app.AppTestSupport.waitFor;
import static com.sollelia.app.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollelia.app.AppTestSupport;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.CommentDialog;
import com.sollelia.app.data.Profile;
import com.sollelia.app.karenActivity.MapFavoriteActivity;
import com.sollelia.app.karenActivity.MapFilterActivity;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.karenActivity.ShopRegisterActivity2;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.karenActivity.TelePaymentActivity;
import com.sollelia.app.karenActivity.shopInfo.ShopInformationActivity;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.MapHandlers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The map jobs, each from the screen that starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.PointGeocoder.class)
public class MapJobsTest {

    /** A geocoder that names a point by its coordinates, so that a test sees which point was looked up. */
    @Implements(Geocoder.class)
    public static class PointGeocoder {
        /**
         * Returns a single address whose first line is the two doubles as Java prints them, joined
         * by a comma: (35.75, 51.45) gives "35.75,51.45", the text the registration tests then
         * look for in the pin sheet, the form and the stored shop. maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    private BackEndServer server;
    private BackEndServer.Account account;
    /**
     * Seeds the shops, messages and panel tokens the server's map handlers serve, and holds the
     * shops, comments, payments and links the app sends, for the assertions.
     */
    private MapHandlers registry;

    @Before
    public void activatedApp() throws Exception {
        // The server must be up before its account and registry are taken from it; registered()
        // then puts the app in the registered state every map screen here needs.
        server = startServer();
        account = account(server);
        registry = MapHandlers.of(server);
        registered();
        newProcess();
    }

    /** MapsActivity keeps "first launch" in a static field for the life of the process; each test starts as a new process would. */
    private static void newProcess() throws Exception {
        // The field is private, hence setAccessible, and static, hence the null target. Without
        // this reset, every test after the first would open MapsActivity as an already-launched
        // app.
        java.lang.reflect.Field firstLaunch = MapsActivity.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.setBoolean(null, true);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
        // Camera infos added by the main-menu scanner test are static Robolectric state; clearing
        // them keeps that camera out of later tests.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
    }

    @Test
    public void firstMapReadySyncsShopsAndMessagesAndMarksActiveShops() throws Exception {
        // The last argument marks the shop active; the second shop is added inactive, so only the
        // bakery should get a marker.
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        registry.addShop("پوشاک مهر", 300202, 35.8, 51.5, false);
        // The id the registry gives the message is the key used to find the synced row in LitePal.
        int messageId = registry.addMessage(account, "خبر تازه", "متن خبر").getInt("Msgid");

        MapsActivity map = openMap();
        // The shop count is asserted without its own wait, so it relies on both shops being stored
        // by the time the message row exists.
        waitFor(() -> LitePal.where("msgid = ?", String.valueOf(messageId)).findFirst(NewMassageModel.class) != null);
        assertEquals(2, LitePal.findAll(ShopModel.class).size());
        // Once synced, the new message's title must appear in a dialog.
        waitFor(() -> shownDialogTexts().contains("خبر تازه"));

        tapShop(map, 35.7, 51.4, "نان سحر");
        assertEquals(String.valueOf(bakery.id), text(map, R.id.map_shop_sheet_tv_merchant_code));
        // The inactive shop has no marker: a tap there opens nothing.
        closeShopSheet(map);
        // The point of the inactive shop; the settle below lets any posted work run before the
        // sheet is checked.
        tapMap(map, 35.8, 51.5);
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, shopSheet(map).getState());
        // The sheet still holds the bakery's name, so no other shop was loaded into it by the tap.
        assertEquals("نان سحر", text(map, R.id.map_shop_sheet_tv_shop_name));
        // The first tap on the traffic button shows the traffic.
        AppTestSupport.tap(map.findViewById(R.id.act_map_fab_traffic));
        // Read from the GoogleMap itself, so it shows the button really changed the map and not
        // only its own look.
        assertTrue(mapOf(map).isTrafficEnabled());
    }

    @Test
    public void nextStartSyncsOnlyNewAndChangedShops() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        openSyncedMap(1);
        // The cursor is a timestamp string with whole seconds, the same format the wait below
        // builds from the clock.
        String firstCursor = Statics.getLastUpdateLocation();
        // Later (the times count in seconds) the bakery changes its name and a new shop joins.
        waitFor(() -> new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH)
                .format(new java.util.Date()).compareTo(firstCursor) > 0);
        // Renamed only once the clock's second sorts after the first cursor, so touch gives the
        // bakery a time newer than the cursor and the next sync, which asks for changes after it,
        // picks the bakery up.
        bakery.titleFa = "نانوایی سحر";
        registry.touch(bakery);
        registry.addShop("پوشاک مهر", 300202, 35.8, 51.5, true);

        // Reset again so the reopened map syncs as a restarted app would.
        newProcess();
        openMap();
        waitFor(() -> LitePal.findAll(ShopModel.class).size() == 2
                && "نانوایی سحر".equals(LitePal.where("shopid = ?", String.valueOf(bakery.id)).findFirst(ShopModel.class).getTitleFa()));
        // One row for the bakery's id shows the changed shop replaced its stored row rather than
        // adding a second one.
        assertEquals(1, LitePal.where("shopid = ?", String.valueOf(bakery.id)).find(ShopModel.class).size());
        // The cursor is written on the saving thread after the last save: wait for it too.
        waitFor(() -> Statics.getLastUpdateLocation().compareTo(firstCursor) > 0);
    }

    /**
     * The tall w411dp-h891dp screen leaves room for the comments list and its add button, which
     * the overlap check below needs.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void shopSheetAndPageShowVotesHoursAndTakeACommentWithVotes() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        bakery.cellNumber = "09120000000";
        // Day 0, open from 08:00 to 22:00; the page shows the times without seconds.
        bakery.timeSheet.add(new JSONObject().put("DayNumber", 0).put("IsActive", true)
                .put("StartTime", "08:00:00").put("EndTime", "22:00:00"));
        // One voter's four category votes, keyed 1 to 4: the mean (4 + 5 + 3 + 4) / 4 = 4.0 is the
        // rate the sheet must show.
        Map<Integer, Double> votes = new HashMap<>();
        votes.put(1, 4.0);
        votes.put(2, 5.0);
        votes.put(3, 3.0);
        votes.put(4, 4.0);
        bakery.votes.put(2002L, votes);
        // Two comments by other users; the ids come from the list size, so 900 and 901.
        for (String name : new String[] {"علی", "مریم"}) {
            bakery.comments.add(new JSONObject().put("Id", 900 + bakery.comments.size()).put("ShopId", bakery.id).put("BId", 2002)
                    .put("Comment_Text", "نان خوبی دارد").put("CreatedOn", "2026-12-16T10:00:00").put("FName", name).put("LName", ""));
        }
        // The server-side profile whose first name the new comment's row must show.
        account.profile = new JSONObject().put("f_name", "سارا").put("l_name", "رضایی");
        MapsActivity map = openSyncedMap(1);

        // The first tap asks for the votes and stores their mean; the sheet shows it when the shop
        // is opened again.
        tapShop(map, 35.7, 51.4, "نان سحر");
        // The rate is stored as the string "4.0" in the shop's LitePal row; the second tap then
        // reads it from there.
        waitFor(() -> "4.0".equals(LitePal.where("shopid = ?", String.valueOf(bakery.id)).findFirst(ShopModel.class).getRate()));
        tapShop(map, 35.7, 51.4, "نان سحر");
        assertEquals("4.0", text(map, R.id.map_shop_sheet_rate));

        // A tap on the sheet opens the shop page; the page is then built from the started intent,
        // as the system would.
        map.findViewById(R.id.map_shop_sheet_container).performClick();
        Intent pageIntent = waitForStarted(map, ShopInformationActivity.class.getName());
        ShopInformationActivity page = Robolectric.buildActivity(ShopInformationActivity.class, pageIntent).setup().get();
        // The hours arrive by a request after the page is built, so the text is waited for before
        // its exact form is checked.
        waitFor(() -> text(page, R.id.frg_shop_detail_tv_sa).contains("08:00"));
        assertEquals("از: 08:00     تا: 22:00", text(page, R.id.frg_shop_detail_tv_sa));
        assertEquals("نان سحر", text(page, R.id.frg_shop_detail_tv_name));
        page.findViewById(R.id.map_shop_sheet_img_call).performClick();
        // The call button dials the shop's cell number given above.
        assertEquals("tel:09120000000", waitForStarted(page, Intent.ACTION_DIAL).getDataString());
        page.findViewById(R.id.map_shop_sheet_liner_share).performClick();
        Intent share = waitForStarted(page, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the shop's coordinates as a directions link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("saddr=35.7,51.4"));

        // The comments tab, then a comment with its four votes.
        TabLayout tabs = page.findViewById(R.id.act_shop_info_tablayout);
        // Tab 0 is the comments tab; frames lets its switch-over scroll finish.
        AppTestSupport.tap(tabs.getTabAt(0).view);
        frames(page);
        // The tab asks for the votes, then for the comments: let them come back.
        AppTestSupport.waitForRequests();
        // The counter must count both seeded comments before the list is checked.
        waitFor(() -> text(page, R.id.frg_shop_comment_tv_comment_counter).equals("2 نظر"));
        // Scrolled on below the votes, both comments show, and the "+" lies on neither.
        swipeUp(page, page.findViewById(R.id.swipeToRefresh));
        // Every row that is visible on screen must lie clear of the add button's visible area, and
        // exactly two rows must be visible.
        RecyclerView list = page.findViewById(R.id.frg_shop_comment_recycler);
        Rect add = new Rect();
        assertTrue(page.findViewById(R.id.frg_shop_comment_fab_add).getGlobalVisibleRect(add));
        Rect row = new Rect();
        int shownRows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getGlobalVisibleRect(row)) {
                shownRows++;
                assertTrue(!Rect.intersects(add, row));
            }
        }
        assertEquals(2, shownRows);
        // The add button opens a CommentDialog; idle lets it show before it is fetched.
        AppTestSupport.tap(page.findViewById(R.id.frg_shop_comment_fab_add));
        idle();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_field)).setText("نان تازه و خوب");
        ((RatingBar) dialog.findViewById(R.id.shop_rate_service)).setRating(2);
        ((RatingBar) dialog.findViewById(R.id.shop_rate_location)).setRating(3);
        ((RatingBar) dialog.findViewById(R.id.shop_rate_respect)).setRating(1);
        ((RatingBar) dialog.findViewById(R.id.shop_rate_cost)).setRating(2);
        // Sent with votes 2, 3, 1 and 2 for service, location, respect and cost.
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        // The counter going from 2 to 3 shows the list was reloaded after the send.
        waitFor(() -> text(page, R.id.frg_shop_comment_tv_comment_counter).equals("3 نظر"));
        assertTrue(texts(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)).contains("نظر شما با موفقیت ثبت شد."));
        // The server appends the new comment after the two seeded ones, at index 2.
        assertEquals("نان تازه و خوب", bakery.comments.get(2).getString("Comment_Text"));
        // The comment shows the name the writer's profile holds on the server.
        rowWithText(list, "سارا", 3);
        // Service now averages 4 and 2.
        assertEquals(3.0, ((RatingBar) page.findViewById(R.id.shop_rate_service)).getRating(), 0.001);
        // The service bar must also be on screen, not only hold the new mean.
        assertTrue(page.findViewById(R.id.shop_rate_service).isShown());
    }

    /** After the user edits their own comment, the add button writes a new comment, not the edit again. */
    @Test
    public void aCommentAddedAfterAnEditIsANewComment() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        // BId equal to this app's id makes the comment the user's own, so its row offers the edit
        // button.
        bakery.comments.add(new JSONObject().put("Id", 900).put("ShopId", bakery.id).put("BId", Statics.getApplicationId())
                .put("Comment_Text", "2نان خوبی دارد").put("CreatedOn", "2026-12-16T10:00:00").put("FName", "سارا").put("LName", ""));
        openSyncedMap(1);
        ShopInformationActivity page = Robolectric.buildActivity(ShopInformationActivity.class,
                ShopInformationActivity.getIntent(RuntimeEnvironment.getApplication(), bakery.id)).setup().get();
        TabLayout tabs = page.findViewById(R.id.act_shop_info_tablayout);
        AppTestSupport.tap(tabs.getTabAt(0).view);
        frames(page);
        AppTestSupport.waitForRequests();
        RecyclerView list = page.findViewById(R.id.frg_shop_comment_recycler);

        // The only row, the user's own comment, is edited through its edit button.
        rowWithText(list, "سارا", 1).findViewById(R.id.frg_shop_comment_tv_user_edit).performClick();
        idle();
        CommentDialog edit = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input_field)).setText("2نان خیلی خوبی دارد");
        edit.findViewById(R.id.dialog_confirm_button).performClick();
        // The edit changes the stored comment at index 0 in place.
        waitFor(() -> "2نان خیلی خوبی دارد".equals(bakery.comments.get(0).optString("Comment_Text")));
        // Lets the list reload after the edit finish before the add button is used.
        AppTestSupport.waitForRequests();

        // The add button after an edit must start a fresh comment.
        AppTestSupport.tap(page.findViewById(R.id.frg_shop_comment_fab_add));
        idle();
        CommentDialog add = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_input_field)).setText("1نان تازه و خوب");
        add.findViewById(R.id.dialog_confirm_button).performClick();
        idle();
        AppTestSupport.waitForRequests();
        // Two comments, the edited one unchanged at index 0 and the new one appended, show the add
        // was not sent as a second edit.
        assertEquals(2, bakery.comments.size());
        assertEquals("2نان خیلی خوبی دارد", bakery.comments.get(0).getString("Comment_Text"));
        assertEquals("1نان تازه و خوب", bakery.comments.get(1).getString("Comment_Text"));
    }

    /** The shop page shares the shop's point with every digit of both coordinates. */
    @Test
    public void sharedShopPointKeepsEveryDigit() throws Exception {
        // Six decimals on each coordinate; the share text must keep all of them with nothing
        // rounded.
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.712345, 51.456789, true);
        openSyncedMap(1);
        ShopInformationActivity page = Robolectric.buildActivity(ShopInformationActivity.class,
                ShopInformationActivity.getIntent(RuntimeEnvironment.getApplication(), bakery.id)).setup().get();
        page.findViewById(R.id.map_shop_sheet_liner_share).performClick();
        Intent share = waitForStarted(page, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("saddr=35.712345,51.456789"));
    }

    @Test
    public void payingAShopReservesTheAmountAtItsTerminalAndOpensTheLink() throws Exception {
        // Pays from the shop sheet of the synced map.
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        MapsActivity map = openSyncedMap(1);
        tapShop(map, 35.7, 51.4, "نان سحر");
        AppTestSupport.tap(map.findViewById(R.id.map_shop_sheet_liner_pay));
        Intent payIntent = waitForStarted(map, TelePaymentActivity.class.getName());

        TelePaymentActivity pay = Robolectric.buildActivity(TelePaymentActivity.class, payIntent).setup().get();
        Spinner cashiers = pay.findViewById(R.id.act_reg_store_info_spn_cashier);
        // The payment screen loads the shop's cashier list by request; one entry is expected for
        // this shop.
        waitFor(() -> cashiers.getAdapter() != null && cashiers.getAdapter().getCount() == 1);
        assertEquals("نان سحر", text(pay, R.id.merchant_identity_txt));
        ((EditText) pay.findViewById(R.id.amount_field)).setText("50000");
        // The amount 50000 is sent with the inquiry; the gateway link is then opened in a VIEW
        // intent.
        pay.findViewById(R.id.inquiry_button).performClick();

        Intent gateway = waitForStarted(pay, Intent.ACTION_VIEW);
        // The only payment recorded carries the shop's id and the amount as typed.
        JSONObject payment = registry.payments.values().iterator().next();
        assertEquals(bakery.id, payment.getInt("shopid"));
        assertEquals(50000, payment.getLong("amnt"));
        JSONObject link = registry.links.values().iterator().next();
        // The link is made for the shop's terminal id, not its shop id, and the opened URL is that
        // link.
        assertEquals(bakery.terminalId, link.getString("shopid"));
        assertEquals(link.getString("payment_link"), gateway.getDataString());
        // The stored transaction details end with the amount grouped by thousands, 50000 shown as
        // 50,000.
        assertTrue(Statics.getLastTransactionDetails().endsWith("\nمبلغ : 50,000 ریال"));
    }

    @Test
    public void scannedShopCodeOpensTheShopAndRouteOffersNavigation() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        // The first open syncs and stores the shop; the second open below works from the database.
        openSyncedMap(1);
        // Opened again, the map reads the stored shops; a tap elsewhere keeps the shop sheet closed.
        MapsActivity map = openMap();
        // The tap waits for the marker drawn from the stored shop, then the sheet is closed again.
        tapShop(map, 35.7, 51.4, "نان سحر");
        closeShopSheet(map);

        // A QR code whose text is the shop id opens that shop's sheet.
        map.handleResult(new Result(String.valueOf(bakery.id), null, null, BarcodeFormat.QR_CODE));
        // The sheet opens after its lookup completes, so the expanded state is awaited.
        waitFor(() -> shopSheet(map).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(String.valueOf(bakery.id), text(map, R.id.map_shop_sheet_tv_merchant_code));

        // The direction button offers navigation to the shop's point through a chooser.
        AppTestSupport.tap(map.findViewById(R.id.map_shop_sheet_liner_direction));
        Intent chooser = waitForStarted(map, Intent.ACTION_CHOOSER);
        Intent navigation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=35.7,51.4", navigation.getDataString());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void shopCodeTypedInTheScannerSheetRightAfterTheFirstSyncOpensTheShop() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        // With the camera allowed, the scan button opens the camera at once instead of asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MapsActivity map = openSyncedMap(1);
        // The scanner button expands the code sheet with its typed-code field.
        AppTestSupport.tap(map.findViewById(R.id.act_map_liner_scanner));
        waitFor(() -> BottomSheetBehavior.from(map.findViewById(R.id.act_map_nested_bottom)).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertTrue(map.findViewById(R.id.recepient_code_field).isShown());
        // The first tap on "اسکن" opens the camera.
        AppTestSupport.tap(map.findViewById(R.id.btn_pay_btn_barcode));
        // The camera opens alongside the field; typing a code still works.
        assertEquals(View.VISIBLE, map.findViewById(R.id.camera_container).getVisibility());

        ((EditText) map.findViewById(R.id.recepient_code_field)).setText(String.valueOf(bakery.id));
        // The inquiry with the typed shop id must open the shop sheet, even this soon after the
        // first sync.
        AppTestSupport.tap(map.findViewById(R.id.scanner_sheet_btn_inquiry));
        waitFor(() -> shopSheet(map).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("نان سحر", text(map, R.id.map_shop_sheet_tv_shop_name));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void scannedMerchantPanelTokenMakesTheUserAMerchant() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        // A token the registry ties to the bakery, so a scan of it should make the app's user its
        // owner.
        String token = registry.issuePanelToken(bakery.id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MapsActivity map = openSyncedMap(1);
        // The add-shop button opens the camera for the code of the merchant panel.
        AppTestSupport.tap(map.findViewById(R.id.act_map_fab_add_shop));
        // The add-shop button shows the camera for the panel code.
        waitFor(() -> map.findViewById(R.id.camera_container).getVisibility() == View.VISIBLE);
        // The scanned text is the token, "#", then its length; the app accepts it only when the
        // suffix matches the length.
        map.handleResult(new Result(token + "#" + token.length(), null, null, BarcodeFormat.QR_CODE));
        // Once accepted, the app moves on to the merchant's shop list.
        waitForStarted(map, ShopListActivity2.class.getName());
        // The app now holds the merchant user type, and the server gives the bakery owner id 1001,
        // the same owner id the registration tests expect for this app.
        assertEquals(Statics.USER_TYPE_MERCHANT, Statics.getUserType());
        assertEquals(1001, bakery.ownerAppId);
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void theMainMenuScannerReadsACodeAndHoldsTheCameraOnlyWhileItShows() throws Exception {
        // The scanner opens its camera only with the permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The phone's back camera, turned as most are.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        // Orientation 90 is added at camera index 0, the camera the scanner view opens.
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // The controller is kept so the test can pause and resume the menu.
        org.robolectric.android.controller.ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        // The scanner view is the first child of the camera container.
        me.dm7.barcodescanner.zxing.ZXingScannerView scanner = (me.dm7.barcodescanner.zxing.ZXingScannerView) ((android.view.ViewGroup) menu.findViewById(R.id.camera_container)).getChildAt(0);
        // The tap that shows the scanner starts its camera; a pause releases it and the resume takes it again.
        menu.findViewById(R.id.lnl_show_barcode).performClick();
        // The camera is opened asynchronously; each poll runs posted work with idle before
        // checking.
        waitFor(() -> { idle(); return cameraOf(scanner) != null; });
        // Pausing the menu must release the camera straight away, without waiting.
        controller.pause();
        assertEquals(null, cameraOf(scanner));
        // Resuming must open it again, checked the same way as the first opening.
        controller.resume();
        waitFor(() -> { idle(); return cameraOf(scanner) != null; });

        android.hardware.Camera camera = cameraOf(scanner);
        // The frame must match the preview size the camera reports, or the decoder would read it
        // wrongly.
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame as the camera hands it to the view (the preview surface is not drawn here).
        scanner.onPreviewFrame(frameWith("not a shop", size.width, size.height), camera);
        // The decoded text is not a merchant code, so the menu must show its refusal dialog.
        waitFor(() -> { idle(); return ShadowDialog.getLatestDialog() != null; });
        // The refusal text the main-menu scanner shows for a code that is not a merchant code.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("بارکد اسکن شده کد پذیرنده نیست."));
    }

    /** The camera a scanner view holds, or null when it holds none. */
    private static android.hardware.Camera cameraOf(me.dm7.barcodescanner.core.BarcodeScannerView scanner) {
        try {
            // mCameraWrapper is private in the library's BarcodeScannerView, so it is read by
            // reflection.
            java.lang.reflect.Field field = me.dm7.barcodescanner.core.BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            field.setAccessible(true);
            Object wrapper = field.get(scanner);
            // A null wrapper means the view holds no camera, the state after a pause.
            return wrapper == null ? null : ((me.dm7.barcodescanner.core.CameraWrapper) wrapper).mCamera;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an AssertionError instead of passing
            // silently.
            throw new AssertionError(e);
        }
    }

    /** A camera preview frame (NV21) showing the text as a QR code in its middle. */
    private static byte[] frameWith(String text, int width, int height) throws Exception {
        // The code takes a third of the shorter side: a 640x480 preview gives a 160-pixel square.
        int side = Math.min(width, height) / 3;
        // The writer returns a side-by-side matrix of dark modules that the loop below copies.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 keeps a full luma plane of width*height bytes followed by interleaved chroma at
        // half that size, hence width*height*3/2.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so only the luma plane written below carries the image.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Offsets centre the code: for 640x480 with side 160 the square starts at x 240, y
                // 160.
                int cx = x - (width - side) / 2, cy = y - (height - side) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // Dark modules get luma 0, everything else 255; only the first width*height bytes
                // are written.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void panelTokenWithAWrongLengthAndATooShortTypedCodeAreRefused() throws Exception {
        MapsActivity map = openSyncedMap(0);
        // The token "a1b2c3" has six characters but the suffix says 7, so the code must be
        // refused.
        map.handleResult(new Result("a1b2c3#7", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("بارکد اسکن شده معتبر نمی باشد."));
        // The user type stays 1, unchanged by the refused token.
        assertEquals(1, Statics.getUserType());

        AppTestSupport.tap(map.findViewById(R.id.act_map_liner_scanner));
        ((EditText) map.findViewById(R.id.recepient_code_field)).setText("۱۲۳");
        // The typed code "۱۲۳" is three digits, too short for a shop code, so no lookup opens a
        // sheet.
        map.findViewById(R.id.scanner_sheet_btn_inquiry).performClick();
        idle();
        // The refusal text for a typed code that is not a shop code.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("بارکد اسکن شده کد فروشگاه نیست."));
    }

    @Test
    public void searchByNameListsTheMatchesAndOpensThePickedShop() throws Exception {
        registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        // Both bakeries share guild 100101 and both names contain the search word; the clothes
        // shop's does not.
        MapHandlers.Shop barbari = registry.addShop("نان بربری", 100101, 35.8, 51.5, true);
        registry.addShop("پوشاک مهر", 300202, 35.9, 51.6, true);
        // Syncs the three shops; the map opened next reads them from the database.
        openSyncedMap(3);
        MapsActivity map = openMap();
        tapShop(map, 35.7, 51.4, "نان سحر");
        closeShopSheet(map);

        ((EditText) map.findViewById(R.id.act_airport_et_search)).setText("نان");
        // The search button opens the list screen with the matches, expected as two rows below.
        map.findViewById(R.id.toolbar_img_search).performClick();
        Intent listIntent = waitForStarted(map, MapFavoriteActivity.class.getName());
        MapFavoriteActivity list = Robolectric.buildActivity(MapFavoriteActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.frag_map_filter_rec_favorite);
        View row = rowWithText(rows, "نان بربری", 2);
        row.findViewById(R.id.item_location).performClick();

        // The list screen is built apart from the map, so its result is handed to the map by hand,
        // as the system would on return.
        shadowOf(map).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> text(map, R.id.map_shop_sheet_tv_shop_name).equals("نان بربری"));
        assertEquals(String.valueOf(barbari.id), text(map, R.id.map_shop_sheet_tv_merchant_code));
        // The camera is moved to the picked shop's latitude, 35.8, within a ten-thousandth.
        assertEquals(35.8, mapOf(map).getCameraPosition().target.latitude, 0.0001);
    }

    @Test
    public void likedShopIsListedInFavouritesAndOpensFromThere() throws Exception {
        MapHandlers.Shop bakery = registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        registry.addShop("پوشاک مهر", 300202, 35.8, 51.5, true);
        openSyncedMap(2);
        ShopInformationActivity page = Robolectric.buildActivity(ShopInformationActivity.class,
                ShopInformationActivity.getIntent(RuntimeEnvironment.getApplication(), bakery.id)).setup().get();
        // The like button marks the bakery's stored row as liked straight away, with no request
        // awaited.
        AppTestSupport.tap(page.findViewById(R.id.map_shop_sheet_liner_liked));
        assertTrue(LitePal.where("shopid = ?", String.valueOf(bakery.id)).findFirst(ShopModel.class).getLiked());

        MapsActivity map = openMap();
        // A tap on the other shop waits for the markers, then the sheet is closed so the favourite
        // button is free.
        tapShop(map, 35.8, 51.5, "پوشاک مهر");
        closeShopSheet(map);
        // The favourites list must hold only the liked bakery, one row.
        map.findViewById(R.id.act_map_fab_favorite).performClick();
        Intent listIntent = waitForStarted(map, MapFavoriteActivity.class.getName());
        MapFavoriteActivity list = Robolectric.buildActivity(MapFavoriteActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.frag_map_filter_rec_favorite);
        rowWithText(rows, "نان سحر", 1).findViewById(R.id.item_location).performClick();

        // The picked favourite comes back as the list's result and opens the bakery on the map.
        shadowOf(map).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> text(map, R.id.map_shop_sheet_tv_shop_name).equals("نان سحر"));
    }

    @Test
    public void filterByGuildRedrawsTheMapWithThatGuildOnly() throws Exception {
        registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        registry.addShop("پوشاک مهر", 300202, 35.8, 51.5, true);
        // Two shops in different guilds, 100101 and 300202.
        openSyncedMap(2);
        // Opened again, the map filters the shops it read from the database.
        MapsActivity map = openMap();
        tapShop(map, 35.7, 51.4, "نان سحر");
        closeShopSheet(map);
        // The filter button opens the guild list; its result carries the picked guild.
        map.findViewById(R.id.act_map_fab_filter).performClick();
        Intent filterIntent = waitForStarted(map, MapFilterActivity.class.getName());
        MapFilterActivity filter = Robolectric.buildActivity(MapFilterActivity.class, filterIntent).setup().get();
        RecyclerView rows = filter.findViewById(R.id.frag_map_filter_rec_food);
        // The guild list has six rows; the clothes row is the one picked.
        rowWithText(rows, "پوشاک", 6).findViewById(R.id.item_map_filter_tv).performClick();
        // The result's filterName is the guild id as a string.
        assertEquals("300202", shadowOf(filter).getResultIntent().getStringExtra("filterName"));

        // The filter result is handed back to the map by hand, as with the list screens.
        shadowOf(map).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The filtered map offers the refresh button to bring every shop back.
        waitFor(() -> map.findViewById(R.id.act_map_fab_refresh).getVisibility() == View.VISIBLE);
        tapShop(map, 35.8, 51.5, "پوشاک مهر");
        closeShopSheet(map);
        // The bakery's marker is gone: a tap on its point opens nothing.
        tapMap(map, 35.7, 51.4);
        // Lets posted work run before checking that the bakery's point opened nothing.
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, shopSheet(map).getState());
        assertEquals("پوشاک مهر", text(map, R.id.map_shop_sheet_tv_shop_name));
    }

    @Test
    public void registeringAShopFromTheMapCentreSendsItForReview() throws Exception {
        // A stored local profile for the shop owner; the next test runs without one.
        new Profile("سارا", "رضایی", 0, "", 8, 1370, 1, 1).save();
        // The form is filled with a clothes shop and stored, as described in fillAndStore.
        fillAndStore(openRegisterForm());

        // Success is shown in a dialog once the server has answered.
        waitFor(() -> shownDialogTexts().contains("اطلاعات با موفقیت ثبت گردید"));
        // The registry holds only the shop this test registered.
        MapHandlers.Shop shop = registry.shops.values().iterator().next();
        assertEquals("پوشاک ستاره", shop.titleFa);
        assertEquals(300202, shop.guildId);
        assertEquals(802, shop.cityId);
        assertEquals(1001, shop.ownerAppId);
        // A newly registered shop is stored inactive, waiting for review.
        assertEquals(false, shop.active);
        assertEquals(35.75, shop.latitude, 0.0001);
        // The address is the geocoder text for the centre the map was moved to, 35.75,51.45.
        assertEquals("35.75,51.45", shop.address);
    }

    @Test
    public void newUserWithoutAProfileRegistersAShopAtTheMapCentre() throws Exception {
        // Same path with no saved profile; the shop must still be sent at the map centre.
        fillAndStore(openRegisterForm());
        waitFor(() -> shownDialogTexts().contains("اطلاعات با موفقیت ثبت گردید"));
        MapHandlers.Shop shop = registry.shops.values().iterator().next();
        // Both coordinates of the second camera move, 35.75 and 51.45, reach the server.
        assertEquals(35.75, shop.latitude, 0.0001);
        assertEquals(51.45, shop.longitude, 0.0001);
    }

    @Test
    public void shopWithoutANameIsNotSent() throws Exception {
        new Profile("سارا", "رضایی", 0, "", 8, 1370, 1, 1).save();
        ShopRegisterActivity2 form = openRegisterForm();
        // Stored with every field empty, so the form must refuse it.
        form.findViewById(R.id.act_panel_btn_store).performClick();
        // The name field carries the error, so the form checks it before sending anything.
        assertEquals("مقادیر صحیح وارد نمایید.", ((EditText) form.findViewById(R.id.act_panel_info_et_fa_name)).getError().toString());
        // Nothing reached the server.
        assertTrue(registry.shops.isEmpty());
    }

    @Test
    public void theFormOpenedForAShopIdAloneAsksForThePointInsteadOfSending() throws Exception {
        // The form is opened with shop id "5" alone, without a map point.
        ShopRegisterActivity2 form = Robolectric.buildActivity(ShopRegisterActivity2.class,
                ShopRegisterActivity2.getIntent(RuntimeEnvironment.getApplication(), "5")).setup().get();
        // The form's first list is loaded by request; the fields are filled only once it has
        // arrived.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.edt_shop)).getAdapter() != null);
        ((EditText) form.findViewById(R.id.act_panel_info_et_address)).setText("تهران، بازار");
        // Filled and stored with a typed address but no map point.
        fillAndStore(form);
        // The form must ask for a point on the map and send nothing.
        assertTrue(shownDialogTexts().contains("مکان روی نقشه ثبت نشده است"));
        assertTrue(registry.shops.isEmpty());
    }

    @Test
    public void profilePictureFromTheGalleryIsCompressedAndKept() throws Exception {
        // A 400x300 JPEG written to the cache folder stands as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MapsActivity map = openSyncedMap(0);
        // The profile picture opens a dialog of choices; idle lets it show.
        map.findViewById(R.id.img_profile).performClick();
        idle();
        // The dialog option that starts the cropping screen.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_payway_liner_mcampg));
        Intent cropIntent = waitForStarted(map, CropImageActivity.class.getName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropping screen starts the picker itself; the test answers it with the file's Uri.
        Intent galleryIntent = shadowOf(crop).getNextStartedActivity();
        shadowOf(crop).receiveResult(galleryIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop result is handed back to the map, which compresses the picture and saves its
        // path.
        shadowOf(map).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The path is written after the work finishes, so it is awaited before the file is
        // checked.
        waitFor(() -> !Statics.getProfilePath().equals(""));
        assertTrue(new File(Statics.getProfilePath()).isFile());
    }

    @Test
    public void scannedPayLinkOpensOnlyOnTheKarenPayDomain() throws Exception {
        // Scanning means the camera is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The synced map is opened with no shops.
        MapsActivity map = openSyncedMap(0);
        // A link on the pay domain is opened straight away in a VIEW intent.
        map.handleResult(new Result("https://pay.karenpay.ir/l/42", null, null, BarcodeFormat.QR_CODE));
        assertEquals("https://pay.karenpay.ir/l/42", waitForStarted(map, Intent.ACTION_VIEW).getDataString());
        // A host that only contains that name and lies under another domain must be refused with
        // the non-merchant text.
        map.handleResult(new Result("https://karenpay.example.com/l/42", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("بارکد اسکن شده کد پذیرنده نیست."));
        Intent next;
        // The remaining started activities must hold no VIEW intent, so the refused link opened
        // nothing.
        while ((next = shadowOf(map).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    // ---- screens ----

    /** The add-shop map as the main menu's sheet opens it, its pin, then the form its register button opens. */
    private ShopRegisterActivity2 openRegisterForm() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The main menu's add-shop item starts the map, whose intent is taken next.
        menu.findViewById(R.id.lnl_store_shope).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        MapsActivity map = setUp(Robolectric.buildActivity(MapsActivity.class, intent).setup().get());
        // The first sync starts only once the start-info call has answered, and shows the loading screen while it runs.
        AppTestSupport.waitForRequests();
        // The loading screen must be gone before the pin can be used.
        waitFor(() -> map.findViewById(R.id.act_map_loading_container).getVisibility() == View.GONE);
        // The pin takes the address of the point the map was moved to, and "ثبت" that of the centre the map was moved on to.
        mapOf(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.7, 51.4)));
        // The pin takes the point the camera was moved to, shown as "35.7,51.4" by the geocoder
        // shadow.
        AppTestSupport.tap(map.findViewById(R.id.map_footer_add_shop_sheet_img_btn_add));
        // Using the pin must not bring the loading screen back.
        assertEquals(View.GONE, map.findViewById(R.id.act_map_loading_container).getVisibility());
        assertEquals("35.7,51.4", text(map, R.id.map_footer_add_shop_sheet_tv_address));
        // The camera moves again; the register button takes the new centre, not the pin's point.
        mapOf(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.75, 51.45)));
        AppTestSupport.tap(map.findViewById(R.id.map_footer_add_shop_sheet_btn_register));
        Intent formIntent = waitForStarted(map, ShopRegisterActivity2.class.getName());
        // The form is started with the new centre as its address, which it shows in its field.
        assertEquals("35.75,51.45", formIntent.getStringExtra("shopAddress"));
        ShopRegisterActivity2 form = Robolectric.buildActivity(ShopRegisterActivity2.class, formIntent).setup().get();
        // The guild list arrives by request; picking waits for its adapter.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.edt_shop)).getAdapter() != null);
        assertEquals("35.75,51.45", text(form, R.id.act_panel_info_et_address));
        return form;
    }

    /** Fills the form with a clothes shop in Shemiranat at the pin's address and stores it. */
    private static void fillAndStore(ShopRegisterActivity2 form) {
        // Picks come in order: each list is loaded once the one before is picked.
        pick(form, R.id.edt_shop, "خرید");
        // The type list loads only after the category pick.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.edt_shoptype)).getAdapter() != null);
        pick(form, R.id.edt_shoptype, "پوشاک");
        // The province list comes six seconds after the guilds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Advancing the main looper's clock six seconds lets the delayed province request run.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.edt_province_field)).getAdapter() != null);
        pick(form, R.id.edt_province_field, "تهران");
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.edt_city_field)).getAdapter() != null);
        // The city list loads only after the province pick.
        pick(form, R.id.edt_city_field, "شمیرانات");
        ((EditText) form.findViewById(R.id.act_panel_info_et_fa_name)).setText("پوشاک ستاره");
        ((EditText) form.findViewById(R.id.et_mobile_phone)).setText("09123334444");
        ((EditText) form.findViewById(R.id.act_panel_et_phone)).setText("02122223333");
        // Stored with the fields above; callers check the dialog and the registry.
        form.findViewById(R.id.act_panel_btn_store).performClick();
    }

    /** Picks an item of a drop-down field by its title, as a tap on it in the list does. */
    private static void pick(Activity activity, int id, String title) {
        AutoCompleteTextView field = activity.findViewById(id);
        // The typed title filters the list, so the entry at position 0 is the one that matches it.
        field.setText(title);
        // The listener is called directly with position 0 and null views, as a tap on the first
        // item would.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Runs the loading the pick starts.
        idle();
    }

    /** The row of a list that shows the text, once the list holds the given number of rows. */
    private static View rowWithText(RecyclerView list, String text, int rows) {
        // Waits for the expected row count, so an early search does not miss a row still loading.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        // A 1000 by 4000 layout lets the list bind views for its rows, which getChildAt then
        // reaches.
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(list.getChildAt(i), texts);
            if (texts.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // No visible row shows the text, so the test fails here.
        throw new AssertionError("no row with " + text);
    }

    /** The map as the main menu's bottom bar opens it. */
    private MapsActivity openMap() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        BottomNavigationView bottomBar = menu.findViewById(R.id.bottom_nav_main);
        // Selecting the map item starts MapsActivity; its intent is taken and checked before the
        // activity is built.
        bottomBar.setSelectedItemId(R.id.bottom_map);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        return setUp(Robolectric.buildActivity(MapsActivity.class, intent).setup().get());
    }

    /**
     * The map once its own set-up thread has joined its views and set their listeners: the last work
     * that thread hands to the main thread gives the drawer's list its adapter.
     */
    private static MapsActivity setUp(MapsActivity map) {
        // The drawer's adapter is set last, so its presence means every listener is in place.
        waitFor(() -> ((ListView) map.findViewById(R.id.drawer)).getAdapter() != null);
        return map;
    }

    /** The map once its first sync has stored the given number of shops and drawn them. */
    private MapsActivity openSyncedMap(int shops) {
        MapsActivity map = openMap();
        // Waits for the first-launch sync's requests, then for the expected count and a hidden
        // loading screen.
        AppTestSupport.waitForRequests();
        waitFor(() -> LitePal.findAll(ShopModel.class).size() == shops
                && map.findViewById(R.id.act_map_loading_container).getVisibility() == View.GONE);
        // Runs the marker drawing that the sync posts to the main looper.
        idle();
        return map;
    }

    private static GoogleMap mapOf(MapsActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-slot array receives the map from the callback, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // The map arrives in a callback that idle runs; null would mean it was not ready.
        idle();
        return map[0];
    }

    /** A finger on the map at a point: the camera goes there first, the tap lands just above it, on a marker's foot. */
    private static void tapMap(MapsActivity activity, double latitude, double longitude) {
        // The camera is centred on the point first, so the tap at the view's centre lands on it.
        mapOf(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        View canvas = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        float x = canvas.getWidth() / 2f;
        // One pixel above the centre, on a marker's foot where the marker's area starts.
        float y = canvas.getHeight() / 2f - 1;
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same spot make a tap, not a drag.
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the marker or map click work the tap posts.
        idle();
    }

    private static BottomSheetBehavior<View> shopSheet(MapsActivity activity) {
        return BottomSheetBehavior.from(activity.findViewById(R.id.act_map_nested_bottom_shop));
    }

    /** Closes the shop sheet with a tap on the map away from the shops. */
    private static void closeShopSheet(MapsActivity activity) {
        waitFor(() -> {
            if (shopSheet(activity).getState() == BottomSheetBehavior.STATE_EXPANDED) {
                // 37.0, 53.0 is far from every shop used here, so the tap hits no marker and only
                // closes the sheet.
                tapMap(activity, 37.0, 53.0);
            }
            // Each poll taps again while the sheet stays open, until it has collapsed.
            return shopSheet(activity).getState() == BottomSheetBehavior.STATE_COLLAPSED;
        });
    }

    /** Taps a shop's point, once its marker is there, until the sheet is open on the shop. */
    private static void tapShop(MapsActivity activity, double latitude, double longitude, String title) {
        // Closed first, so the expanded state awaited below must come from this tap.
        closeShopSheet(activity);
        waitFor(() -> {
            if (shopSheet(activity).getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                // Tapped again on each poll while collapsed, since the marker may not be drawn
                // yet.
                tapMap(activity, latitude, longitude);
            }
            // Done only when the sheet is open on the named shop, not on whichever one the tap
            // hit.
            return shopSheet(activity).getState() == BottomSheetBehavior.STATE_EXPANDED
                    && title.equals(text(activity, R.id.map_shop_sheet_tv_shop_name));
        });
    }

    /** All texts of the dialogs shown so far. */
    private static String shownDialogTexts() {
        StringBuilder all = new StringBuilder();
        // Every dialog shown so far, including dismissed ones, so a text can be found after its
        // dialog closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            all.append(texts(dialog));
        }
        return all.toString();
    }

    /** All texts a dialog shows. */
    private static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Walks the dialog's whole window, title and buttons included.
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // EditText and Button extend TextView, so their texts are collected as well, each followed
        // by a newline.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            // Depth first, in child order; views that are neither text nor groups add nothing.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Drags a finger up the view, from near its foot to near its head, as a user scrolls a page on. */
    private static void swipeUp(Activity activity, View view) {
        int[] at = new int[2];
        // Window coordinates, since the events are sent to the root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events: down, nine moves and up, each 20 ms after the last.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // From 90% of the height at i=0 to 10% at i=10: 0.9 - 0.08 * 10 = 0.1.
            float y = at[1] + view.getHeight() * (0.9f - 0.08f * i);
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, x, y, 0));
        }
        // Lets the fling the swipe starts settle.
        frames(activity);
    }

    // ---- driving the looper ----

    /** Draws the window's frames for a second, as the screen does, so that scrolls that a tap or a swipe started end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An offscreen bitmap the size of the window, the target of each draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms advance the clock about 0.96 s, and each draw runs the scroll
            // step for that frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Lets the threads the map starts post their work, and runs it. */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                // Real sleep, since the map's threads run on their own clock; five rounds of 20 ms
                // give them time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what those threads posted to the main looper.
            idle();
        }
    }
}
