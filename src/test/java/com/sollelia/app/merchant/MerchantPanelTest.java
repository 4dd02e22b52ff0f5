/*
 * Robolectric tests that drive the merchant screens against the fake back end held in server,
 * which each test seeds with shops, sales, settlements, cashiers and comments through MapHandlers
 * and MerchantHandlers. Screens are reached the way a user reaches them: openMyShops signs in and
 * opens the shop list, openPanel taps a shop tile and follows into its panel, and openFromPanel
 * taps a panel menu tile and follows again, each step waiting on its loading container. Assertions
 * check the text on screen and also the fake server's own state or the request bodies it captured.
 */
package com.sollelia.app.merchant;

import static com.sollelia.app.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.activities.ActivationActivity;
import com.sollelia.app.activities.DetailReceiptActivity;
import com.sollelia.app.activities.RegistrationActivity;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.karenActivity.ShopListActivity;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.karenActivity.ShopPanelActivity2;
import com.sollelia.app.utilities.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import android.app.Dialog;
import android.widget.EditText;

import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.karenActivity.ShopCashierActivity;
import com.sollelia.app.karenActivity.ShopCommentsActivity;
import com.sollelia.app.karenActivity.ShopPanelActivity;
import com.sollelia.app.karenActivity.ShopRegisterActivity;
import com.sollelia.app.karenActivity.ShopSupportActivity;
import com.sollelia.app.karenActivity.ShopProfileActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.karenActivity.ShowSattelActivity;

import org.robolectric.shadows.ShadowDialog;

import com.sollelia.server.BackEndServer;
import com.sollelia.server.MapHandlers;
import com.sollelia.server.MerchantHandlers;

import org.json.JSONObject;

/** My shops, the shop panel, settlements, profile and hours, cashiers and comment replies. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPanelTest extends MerchantTestSupport {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. The leading 24L keeps the
     * multiplication in long, and the panel test uses it to backdate sales and settlements by 10
     * and 12 days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Opens my shops as the main menu does and waits for the list and its totals. */
    private ShopListActivity2 openMyShops() {
        // Sign-in happens before the list starts, and the method waits on the loading container,
        // so callers get a list whose rows are already bound.
        signInThroughShopList();
        ShopListActivity2 list = start(new Intent(app, ShopListActivity2.class));
        waitForLoading(list, R.id.loading_container);
        return list;
    }

    @Test
    public void shopListStoresTheShopsAndTakesTheUserTypeFromStartInfo() {
        // Signing in through the old list is enough to save the user's shop locally. The LitePal
        // lookup compares shopid as a string, so the id is passed through String.valueOf.
        ShopListActivity list = signInThroughShopList();

        assertNotNull(LitePal.where("shopid = ?", String.valueOf(shopId)).findFirst(ShopModel.class));
        assertEquals(View.GONE, list.findViewById(R.id.act_shop_list_shop_no_comment).getVisibility());
    }

    @Test
    public void myShopsShowsEachShopAndTheSalesTotals() throws Exception {
        // The flag seems to mark a sale as succeeded: the header below counts three sales with two
        // succeeded and one failed. The succeeded amount is 150000 + 50000 = 200000, and the 20000
        // sale is left out.
        till.sell(150000, true, new Date());
        till.sell(20000, false, new Date());
        // a second shop of the user's: the header is the totals over both
        MapHandlers.Shop books = MapHandlers.of(server).addShop("کتاب فروشی", 300202, 35.7, 51.4, true);
        // The shop counts among the user's shops only once its owner is set to this app's id.
        // Without this line the list would show one shop and the totals would differ.
        books.ownerAppId = APP_ID;
        MerchantHandlers.of(server).till(books.id).sell(50000, true, new Date());

        ShopListActivity2 list = openMyShops();
        // The header totals are only asserted after every outstanding request has finished, not
        // just after the list's loading view hides.
        AppTestSupport.waitForRequests();
        assertEquals("3", text(list, R.id.txt_total_full));
        assertEquals("2", text(list, R.id.txt_success_total));
        assertEquals("1", text(list, R.id.txt_feilde_total));
        assertEquals(Tools.formatPriceToFarsi("200000") + " " + app.getString(R.string.rial), text(list, R.id.txt_success_total_amount));
        // the profile link opens the profile
        assertFalse(list.findViewById(R.id.tv_user_name).isShown());
        AppTestSupport.tap(list.findViewById(R.id.tv_show_profile));
        assertTrue(list.findViewById(R.id.tv_user_name).isShown());
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);
        // Two shop tiles plus the add-shop tile, which is last.
        assertEquals(3, shops.getAdapter().getItemCount());
        assertTiles(shops);

        // drawn again, as the list does when it binds its tiles anew: each keeps its shop
        shops.getAdapter().notifyDataSetChanged();
        assertTiles(shops);
    }

    /** The two shops' tiles, then the add tile. */
    private void assertTiles(RecyclerView shops) {
        // The expected order is the owner's first shop, then the second shop, then the add tile.
        String[] names = {"نانوایی سنگک", "کتاب فروشی", "افزودن فروشگاه جدید"};
        // Rows are looked up by index, so the check depends on the adapter's order.
        for (int i = 0; i < names.length; i++) {
            TextView name = row(shops, i).findViewById(R.id.tv_title_item_shop_title_fa);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void addShopTileOpensTheScannerForAPanelCode() {
        // The camera permission is granted up front, so tapping the add tile opens the scanner and
        // not a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShopListActivity2 list = openMyShops();
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);

        // With only one shop, position 1 is the add tile.
        tapInRow(shops, 1, R.id.rl_container_item_shop);
        idle();

        assertEquals(View.VISIBLE, list.findViewById(R.id.camera_container).getVisibility());
        assertEquals("بارکد موجود در پنل پذیرندگی را اسکن نمایید.", text(list, R.id.insert_recepient_code_label));

        // opened from the main menu for merchant type "1", the tile leads to the merchant site
        ShopListActivity2 fromMenu = start(ShopListActivity2.getIntent(app, "1", null));
        waitForLoading(fromMenu, R.id.loading_container);
        tapInRow(fromMenu.findViewById(R.id.act_shop_list_shop_recycler), 1, R.id.rl_container_item_shop);
        Intent site = shadowOf(fromMenu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());

        // a new shop's panel code shows my shops again, with the new shop
        MapHandlers.Shop books = MapHandlers.of(server).addShop("کتاب فروشی", 300202, 35.7, 51.4, true);
        String token = MapHandlers.of(server).issuePanelToken(books.id);
        // A panel code reads token, then "#", then the token's length; a 12-character token is
        // scanned as "token#12". A code whose length matches is accepted, and the screen then
        // starts the shop list again.
        list.handleResult(new com.google.zxing.Result(token + "#" + token.length(), null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        assertListsShops(AppTestSupport.waitForStarted(list, ShopListActivity2.class.getName()), "نانوایی سنگک", "کتاب فروشی");
    }

    /** Opens the shop list a screen sent the user to and checks the shops it shows. */
    private void assertListsShops(Intent next, String... names) {
        // The intent captured from the previous screen is started here as a fresh activity. Only
        // the first names.length rows are compared, so the trailing add tile is not checked.
        ShopListActivity2 list = start(next);
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);
        for (int i = 0; i < names.length; i++) {
            TextView name = row(shops, i).findViewById(R.id.tv_title_item_shop_title_fa);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void aCashierLandsOnTheirShopsAfterActivationAndFromAReceipt() throws Exception {
        // The device's own number is listed as a cashier of the main shop, so the account counts
        // as that shop's cashier.
        shop.cashiers.add(new JSONObject().put("id", 9001).put("title", MOBILE));
        // The user type is set before activation, so the sign-in flow ends on the shop list and
        // not on the main screen.
        Statics.setUserType(Statics.USER_TYPE_CASHIER);
        ActivationActivity activation = start(new Intent(app, ActivationActivity.class));
        ((EditText) activation.findViewById(R.id.mobile_num_field)).setText(MOBILE);
        // Activation sends the number and then starts registration, which takes the code the fake
        // account issued.
        activation.findViewById(R.id.next_page).performClick();
        RegistrationActivity registration = start(AppTestSupport.waitForStarted(activation, RegistrationActivity.class.getName()));
        ((EditText) registration.findViewById(R.id.mobile_num_field)).setText(account.activationCode);
        registration.findViewById(R.id.next_page).performClick();
        assertListsShops(AppTestSupport.waitForStarted(registration, ShopListActivity2.class.getName()), "نانوایی سنگک");

        // a top-up of the history, as the server lists it
        JSONObject topUp = new JSONObject().put("Id", 7).put("PrCode", 300000).put("Status", 1).put("CellNumber", MOBILE)
                .put("OriginalAmount", 50000).put("AffectiveAmount", 50000).put("RRN", "829304").put("LocalTrace", 7)
                .put("OperatorId", 1).put("RequestType", 1).put("TitleFa", "خرید شارژ").put("Occurrence", "2026-12-17T10:00:00");
        // Gson maps the server-style keys of the JSON onto the model, giving the receipt a
        // transaction exactly as the history would list it.
        TransactionNewItemModel sale = new com.google.gson.Gson().fromJson(topUp.toString(), TransactionNewItemModel.class);
        // With "from" set to "main", the return button takes a cashier to their shops; the last
        // assertion checks that target.
        DetailReceiptActivity receipt = start(new Intent(app, DetailReceiptActivity.class).putExtra("transactionModel", sale).putExtra("from", "main"));
        receipt.findViewById(R.id.btn_return_home).performClick();
        assertListsShops(AppTestSupport.waitForStarted(receipt, ShopListActivity2.class.getName()), "نانوایی سنگک");
    }

    /** From my shops, the shop's tile opens its panel. */
    private ShopPanelActivity2 openPanel() {
        // Position 0 is the first shop of the list.
        return openPanel(0);
    }

    private ShopPanelActivity2 openPanel(int position) {
        ShopListActivity2 list = openMyShops();
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);
        // Tapping the tile starts the panel, and follow picks up that started activity.
        tapInRow(shops, position, R.id.rl_container_item_shop);
        ShopPanelActivity2 panel = follow(list);
        waitForLoading(panel, R.id.loading_container);
        // The extra later() lets requests that start after the loading view hides finish before
        // the caller asserts.
        later();
        return panel;
    }

    /** Taps a tile of the panel's menu and follows the screen it opens. */
    private <T extends android.app.Activity> T openFromPanel(ShopPanelActivity2 panel, int tile) {
        // Tile indices refer to the panel menu's adapter positions, and the set of tiles depends
        // on ownership.
        RecyclerView menu = panel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        tapInRow(menu, tile, R.id.rl_container_item_shop);
        later();
        return follow(panel);
    }

    @Test
    public void panelShowsSettlementsAndTheirListFiltersByDate() throws Exception {
        // The first sale and its settlement fall 12 and 10 days back, inside the 30-day window of
        // the settled total. The last 70000 sale is never settled, so it is the in-queue amount.
        till.sell(400000, true, new Date(System.currentTimeMillis() - 12 * DAY));
        till.settle(new Date(System.currentTimeMillis() - 10 * DAY));
        till.sell(100000, true, new Date());
        till.settle(new Date());
        till.sell(70000, true, new Date());

        ShopPanelActivity2 panel = openPanel();

        assertEquals(Tools.formatPriceToFarsi("70000") + "ریال", text(panel, R.id.txt_feilde_inqueue));
        // The expected amounts are 1% below the gross figures: 400000 becomes 396000 and 100000
        // becomes 99000, which add up to 495000.
        assertEquals(Tools.formatPriceToFarsi("495000") + "ریال", text(panel, R.id.txt_success_sattle));
        assertEquals("تسویه شده در 30 روز گذشته", text(panel, R.id.txt_title_success_sattle));

        AppTestSupport.tap(panel.findViewById(R.id.lnl_sattle));
        ShowSattelActivity settlements = follow(panel);
        RecyclerView rows = settlements.findViewById(R.id.recycler_view);
        // Both settlements lie within the window, so the list has two rows.
        assertEquals(2, rows.getAdapter().getItemCount());

        settlements.findViewById(R.id.ac_shop_report_fab_filter).performClick();
        // With today as both the start and the end date, only today's settlement remains, and its
        // row shows 99000.
        pickToday(settlements, R.id.report_filter_liner_from_date);
        pickToday(settlements, R.id.report_filter_liner_to_date);
        settlements.findViewById(R.id.report_filter_btn_filter).performClick();
        waitForLoading(settlements, R.id.act_report_loading_container);

        RecyclerView filtered = settlements.findViewById(R.id.recycler_view);
        assertEquals(1, filtered.getAdapter().getItemCount());
        TextView amount = row(filtered, 0).findViewById(R.id.tv_txn_amount);
        assertEquals(Tools.formatPriceToFarsi("99000") + " ریال ", amount.getText().toString());
    }

    @Test
    public void panelMenuDependsOnOwnership() throws Exception {
        // a shop where the device's number is one of the cashiers
        MapHandlers.Shop books = MapHandlers.of(server).addShop("کتاب فروشی", 300202, 35.7, 51.4, true);
        books.cashiers.add(new JSONObject().put("id", 9001).put("title", MOBILE));
        ShopPanelActivity2 panel = openPanel();
        RecyclerView menu = panel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        // The owner's panel has five tiles, and index 2 is the cashiers tile that openFromPanel
        // uses in the cashier test.
        assertEquals(5, menu.getAdapter().getItemCount());
        TextView third = row(menu, 2).findViewById(R.id.tv_title_item_shop_title_fa);
        assertEquals("فروشندگان", third.getText().toString());

        // the round map button over the menu opens the map
        AppTestSupport.tap(panel.findViewById(R.id.act_shop_panel_fab_map));
        later();
        assertEquals(MapsActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        // The cashier's shop is at position 1 of my shops. Its menu has three tiles, and tile 2
        // opens the report list.
        ShopPanelActivity2 cashierPanel = openPanel(1);
        RecyclerView cashierMenu = cashierPanel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        assertEquals(3, cashierMenu.getAdapter().getItemCount());
        tapInRow(cashierMenu, 2, R.id.rl_container_item_shop);
        later();
        assertEquals(ShopReportListActivity.class.getName(), shadowOf(cashierPanel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerAddsAndRemovesACashier() {
        // Tile 2 of the owner's menu opens the cashier screen.
        ShopCashierActivity cashiers = openFromPanel(openPanel(), 2);
        waitForLoading(cashiers, R.id.loading_container);

        // the number dialog can be left without adding anyone
        AppTestSupport.tap(cashiers.findViewById(R.id.act_shop_seller_fab_add));
        idle();
        Dialog left = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(left.findViewById(R.id.dialog_ignore_button));
        assertFalse(left.isShowing());

        AppTestSupport.tap(cashiers.findViewById(R.id.act_shop_seller_fab_add));
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        // only the field the dialog reads shows, without the mobile number's pickers
        assertFalse(input.findViewById(R.id.act_purchase_charge2_img_contact).isShown());
        AppTestSupport.tap(input.findViewById(R.id.et_input_field));
        ((EditText) input.findViewById(R.id.et_input_field)).setText("09351234567");
        // An 11-digit number is accepted and sent; the success dialog appears, and the list
        // reloads with two rows.
        input.findViewById(R.id.dialog_confirm_button).performClick();
        later();
        assertEquals("فروشنده مورد نظر با موفقیت ثبت شد.", dialogText());
        waitForLoading(cashiers, R.id.loading_container);

        RecyclerView list = cashiers.findViewById(R.id.act_shop_seller_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = row(list, 1).findViewById(R.id.location_title);
        assertEquals("09351234567", title.getText().toString());

        // The delete icon asks for confirmation first. After confirming, the test waits for the
        // success text, because the request finishes asynchronously.
        tapInRow(list, 1, R.id.iv_delete_icon);
        idle();
        assertEquals("آیا از حذف این فروشنده اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        waitUntil(() -> "فروشنده مورد نظر با موفقیت حذف گردید.".equals(dialogText()));
        waitForLoading(cashiers, R.id.loading_container);
        assertEquals(1, list.getAdapter().getItemCount());
        // The fake server's own cashier list is back to its single entry, which shows the deletion
        // reached the server.
        assertEquals(1, shop.cashiers.size());
    }

    @Test
    public void aBadCashierNumberIsRefusedBeforeSending() {
        ShopCashierActivity cashiers = start(ShopCashierActivity.getIntent(app, String.valueOf(shopId)));
        waitForLoading(cashiers, R.id.loading_container);

        AppTestSupport.tap(cashiers.findViewById(R.id.act_shop_seller_fab_add));
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_field)).setText("0935123");
        input.findViewById(R.id.dialog_confirm_button).performClick();
        later();

        assertEquals("شماره تلفن همراه وارد شده صحیح نمی باشد.", dialogText());
        // The server still has one cashier, so nothing was sent.
        assertEquals(1, shop.cashiers.size());
    }

    /** Sets a time field through its clock picker. */
    private static void pickTime(android.app.Activity activity, int field, int hour, int minute) {
        // Clicking the field opens a TimePickerDialog; each idle() lets the dialog show and then
        // lets the positive button's callback write the time into the field.
        activity.findViewById(field).performClick();
        idle();
        android.app.TimePickerDialog clock = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A phone-sized screen is used, so the check that the edit link is fully visible depends on a
     * realistic layout.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void ownerSavesHoursAndProfileFromThePanel() throws Exception {
        // screens reached by a finger are in touch mode, where no view takes the focus and scrolls its pane
        new android.app.Instrumentation().setInTouchMode(true);
        ShopPanelActivity2 panel = openPanel();
        // the edit-profile link shows whole on arrival
        View link = panel.findViewById(R.id.tv_edit_profile);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when nothing is visible, and a visible height smaller
        // than the view's height means it is clipped.
        assertTrue(link.getGlobalVisibleRect(shown) && shown.height() == link.getHeight());
        AppTestSupport.tap(link);
        later();
        ShopProfileActivity profile = follow(panel);
        waitForLoading(profile, R.id.loading_container);
        assertEquals("نانوایی سنگک", text(profile, R.id.act_panel_info_et_fa_name));

        // Day 0 runs from 7:30 to 21:00; after a reload the server's values come back zero-padded
        // as "07:30" and "21:00".
        pickTime(profile, R.id.act_panel_tv_start_0, 7, 30);
        pickTime(profile, R.id.act_panel_tv_stop_0, 21, 0);
        ((android.widget.CheckBox) profile.findViewById(R.id.act_panel_ch_0)).setChecked(true);
        ((EditText) profile.findViewById(R.id.act_panel_info_et_fa_name)).setText("نانوایی بربری");
        ((EditText) profile.findViewById(R.id.act_panel_info_et_address)).setText("خیابان آزادی");
        ((EditText) profile.findViewById(R.id.act_panel_info_et_en_name)).setText("Barbari Bakery");
        ((EditText) profile.findViewById(R.id.act_panel_et_desc)).setText("نان تازه");
        profile.findViewById(R.id.act_panel_btn_store).performClick();

        assertEquals("اطلاعات با موفقیت ثبت گردید، پس از بررسی و تایید اطلاعات بروز رسانی خواهند شد.", dialogText());
        // Confirming the success dialog sends the owner to my shops.
        clickDialogConfirm();
        assertEquals(ShopListActivity2.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // the hours come back from the server when the profile is opened again
        Intent again = ShopProfileActivity.getIntent(app, String.valueOf(shopId), true);
        // The reopened profile is given the shop model saved by LitePal in its "model" extra, as
        // the panel does.
        again.putExtra("model", LitePal.where("shopid = ?", String.valueOf(shopId)).findFirst(ShopModel.class));
        ShopProfileActivity reopened = start(again);
        waitForLoading(reopened, R.id.loading_container);
        assertEquals("07:30", text(reopened, R.id.act_panel_tv_start_0));
        assertEquals("21:00", text(reopened, R.id.act_panel_tv_stop_0));
        assertTrue(((android.widget.CheckBox) reopened.findViewById(R.id.act_panel_ch_0)).isChecked());
    }

    @Test
    public void anEmptyShopNameIsNotSent() {
        ShopPanelActivity2 panel = openPanel();
        AppTestSupport.tap(panel.findViewById(R.id.tv_edit_profile));
        later();
        ShopProfileActivity profile = follow(panel);
        waitForLoading(profile, R.id.loading_container);

        EditText name = profile.findViewById(R.id.act_panel_info_et_fa_name);
        // With an empty name, the save sets an error on the field and does not send the profile.
        name.setText("");
        profile.findViewById(R.id.act_panel_btn_store).performClick();
        waitForLoading(profile, R.id.loading_container);

        assertEquals("مقادیر صحیح وارد نمایید.", String.valueOf(name.getError()));
    }

    /** A comment of another user, as the server lists it. */
    private JSONObject comment(int id, String text, String name) throws Exception {
        // A comment in the server's format, with a fixed BId and creation time. The id, text and
        // author name are the only parts that vary.
        return new JSONObject().put("Id", id).put("ShopId", shopId).put("BId", 66001)
                .put("Comment_Text", text).put("CreatedOn", "2026-12-16T10:00:00").put("FName", name).put("LName", "");
    }

    /** Types into the reply dialog that a row's link opened and sends it. */
    private void sendReply(ShopCommentsActivity comments, String text) {
        idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_input_field)).setText(text);
        reply.findViewById(R.id.dialog_confirm_button).performClick();
        later();
        // the reply's request hides the loading view while the comments it fetches again are on their way
        AppTestSupport.waitForRequests();
        waitForLoading(comments, R.id.act_comments_map_loading_container);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void ownerRepliesToAComment() throws Exception {
        // Two comments are seeded, and the list is awaited until it has exactly two rows.
        shop.comments.add(comment(501, "2نان تازه", "علی"));
        shop.comments.add(comment(502, "1نان خیلی خوبی دارید", "مریم"));
        ShopCommentsActivity comments = openFromPanel(openPanel(), 4);
        RecyclerView list = comments.findViewById(R.id.frg_shop_comment_recycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The average rating stays hidden on this screen.
        assertFalse(comments.findViewById(R.id.shop_rate_average).isShown());

        // the lower comment, on the phone's screen
        tapInRow(list, 1, R.id.frg_shop_comment_tv_reply);
        sendReply(comments, "ممنون از لطف شما");
        TextView answer = row(list, 1).findViewById(R.id.frg_shop_comment_tv_response);
        assertEquals("ممنون از لطف شما", answer.getText().toString());

        // a comment written since shows after a refresh; the reply is edited with its icon
        shop.comments.add(comment(503, "0دیر باز کردید", "رضا"));
        AppTestSupport.tap(comments.findViewById(R.id.frg_shop_comment_fab_refresh));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        waitForLoading(comments, R.id.act_comments_map_loading_container);
        tapInRow(list, 1, R.id.frg_shop_comment_tv_merchant_edit);
        sendReply(comments, "ممنون، منتظر شما هستیم");
        answer = row(list, 1).findViewById(R.id.frg_shop_comment_tv_response);
        assertEquals("ممنون، منتظر شما هستیم", answer.getText().toString());
    }

    @Test
    public void oldShopPanelOpensItsScreensForTheShop() {
        signInThroughShopList();
        // The older panel is opened by intent with the shop id, and later() lets its shop name
        // load.
        ShopPanelActivity panel = start(ShopPanelActivity.getIntent(app, String.valueOf(shopId)));
        later();
        assertEquals("نانوایی سنگک", text(panel, R.id.act_main_tv_shop_name));

        AppTestSupport.tap(panel.findViewById(R.id.main_menu_Rlt_profile));
        later();
        ShopProfileActivity profile = follow(panel);
        waitForLoading(profile, R.id.loading_container);
        assertEquals("نانوایی سنگک", text(profile, R.id.act_panel_info_et_fa_name));

        AppTestSupport.tap(panel.findViewById(R.id.main_menu_Rlt_cashier));
        later();
        Intent cashiers = shadowOf(panel).getNextStartedActivity();
        assertEquals(ShopCashierActivity.class.getName(), cashiers.getComponent().getClassName());
        // The cashier screen receives the shop id as a string extra named "shopId".
        assertEquals(String.valueOf(shopId), cashiers.getStringExtra("shopId"));
    }

    @Test
    public void shopSupportMailsTheReport() {
        signInThroughShopList();
        // A shop id that is not among the user's shops makes the support screen finish at once.
        assertTrue(start(ShopSupportActivity.getIntent(app, "999")).isFinishing());
        ShopSupportActivity support = start(ShopSupportActivity.getIntent(app, String.valueOf(shopId)));
        ((EditText) support.findViewById(R.id.act_support_tv_subject)).setText("دستگاه کارتخوان");
        ((EditText) support.findViewById(R.id.act_support_tv_cellphone)).setText("0912123");
        ((EditText) support.findViewById(R.id.act_support_tv_desc)).setText("رسید چاپ نمی شود");
        support.findViewById(R.id.act_support_btn_send).performClick();
        // A 7-digit contact number is refused with an error on that field.
        assertEquals("شماره تماس صحیح وارد نمایید.", String.valueOf(((EditText) support.findViewById(R.id.act_support_tv_cellphone)).getError()));

        ((EditText) support.findViewById(R.id.act_support_tv_cellphone)).setText("09121234567");
        support.findViewById(R.id.act_support_btn_send).performClick();
        // The started activity wraps the mail intent in EXTRA_INTENT, which looks like a chooser.
        // The inner intent targets the support address, and its body includes "shopid = " followed
        // by the id.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.net.Uri.fromParts("mailto", app.getString(R.string.support_email), null), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("shopid = " + shopId));
    }

    @Test
    public void shopRegisterScreenSavesHours() throws Exception {
        signInThroughShopList();
        JSONObject[] profile = new JSONObject[1];
        // The save handler is wrapped so the test keeps the request's ex_data and still passes the
        // request to the original handler, which makes the reopened screen read back what was
        // saved.
        BackEndServer.Handler save = server.handler("100/120014");
        server.on("100/120014", (request, device, reply) -> {
            profile[0] = request.getJSONObject("ex_data");
            save.handle(request, device, reply);
        });
        ShopRegisterActivity register = start(ShopRegisterActivity.getIntent(app, String.valueOf(shopId)));
        waitForLoading(register, R.id.loading_container);

        // Day 3 is set to 9:00–17:45, and the reopened screen shows it as "09:00" and "17:45".
        pickTime(register, R.id.act_panel_tv_start_3, 9, 0);
        pickTime(register, R.id.act_panel_tv_stop_3, 17, 45);
        ((android.widget.CheckBox) register.findViewById(R.id.act_panel_ch_3)).setChecked(true);
        ((EditText) register.findViewById(R.id.act_panel_info_et_fa_name)).setText("عطاری");
        ((EditText) register.findViewById(R.id.act_panel_info_et_address)).setText("بازار");
        ((EditText) register.findViewById(R.id.act_panel_info_et_en_name)).setText("Herbs");
        ((EditText) register.findViewById(R.id.act_panel_et_desc)).setText("گیاهان دارویی");
        register.findViewById(R.id.act_panel_btn_store).performClick();

        assertEquals("اطلاعات با موفقیت ثبت گردید، پس از بررسی و تایید اطلاعات بروز رسانی خواهند شد.", dialogText());
        // The request carries the shop id and the typed fields under the keys shopid, titlefa,
        // address and titleen.
        assertEquals(String.valueOf(shopId), profile[0].getString("shopid"));
        assertEquals("عطاری", profile[0].getString("titlefa"));
        assertEquals("بازار", profile[0].getString("address"));
        assertEquals("Herbs", profile[0].getString("titleen"));
        ShopRegisterActivity reopened = start(ShopRegisterActivity.getIntent(app, String.valueOf(shopId)));
        waitForLoading(reopened, R.id.loading_container);
        assertEquals("09:00", text(reopened, R.id.act_panel_tv_start_3));
        assertEquals("17:45", text(reopened, R.id.act_panel_tv_stop_3));
    }

    @Test
    public void aScannedPanelCodeMustCarryItsOwnLength() {
        ShopListActivity2 list = openMyShops();

        // "48213" has 5 characters but its suffix says 4, so the code is rejected with an error
        // dialog.
        list.handleResult(new com.google.zxing.Result("48213#4", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        assertEquals("بارکد اسکن شده معتبر نمی باشد.", dialogText());

        // A value with no "#" is not treated as a panel code; it goes into the recipient code
        // field as typed.
        list.handleResult(new com.google.zxing.Result("7741", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        assertEquals("7741", text(list, R.id.recepient_code_field));
    }
    @Test
    public void simcardScreenTwoFindsNumbersOnItsWheelsAndReservesOneAtTheGateway() {
        // The extras its code reads: the fixed digits, the wheels (0 is "*"), type and grade, and
        // a first list to show.
        Intent intent = new Intent(app, com.sollelia.app.karenActivity.PurchaseSimcardActivity2.class)
                .putExtra("precode", "0919").putExtra("prefix", "123").putExtra("prePostPaid", 71)
                .putExtra("grade", 0).putExtra("op_code", 1)
                .putExtra("products", com.sollelia.app.data.SimcardProduct.getSimcardProduct("1|9121230001|71|500000"));
        // Pressing the inquiry button fetches the numbers that match the fixed digits, wheels,
        // type and grade from the extras.
        android.app.Activity sim = start(intent);
        sim.findViewById(R.id.btn_inquery_simcard).performClick();
        RecyclerView numbers = sim.findViewById(R.id.recycler_view);
        waitForLoading(sim, R.id.loading_container);
        // Prepaid, normal grade, 0919 123 and any last four digits: two in stock.
        assertEquals(2, numbers.getAdapter().getItemCount());
        // The number on row 1 is kept so the test can check that the selection sheet shows the
        // same number.
        String number = ((TextView) row(numbers, 1).findViewById(R.id.crd_charges_tv_type)).getText().toString().trim();

        ((EditText) sim.findViewById(R.id.tv_owner_name)).setText("مریم احمدی");
        // The owner name is entered before a row is chosen; choosing the row fills the sheet.
        row(numbers, 1).findViewById(R.id.rlt_charge_container).performClick();
        View sheet = sim.findViewById(R.id.simcard_item_selected);
        assertTrue(((TextView) sheet.findViewById(R.id.tv_package_desc)).getText().toString().contains(number));

        sheet.findViewById(R.id.btn_pay).performClick();
        Intent[] gateway = new Intent[1];
        // Each poll consumes the next started activity, so the first disjunct stops the loop once
        // one is stored instead of reading again and overwriting it with null.
        waitUntil(() -> gateway[0] != null || (gateway[0] = shadowOf(sim).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, gateway[0].getAction());
        // Payment opens the browser on the fake server's /pay/ path.
        assertTrue(gateway[0].getDataString().startsWith(server.getAddress() + "/pay/"));
    }
}
