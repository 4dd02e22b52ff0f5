package com.sollelia.app.account;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.await;
import static com.sollelia.app.AppTestSupport.open;
import static com.sollelia.app.account.StartAndPasscodeTest.idle;
import static com.sollelia.app.account.StartAndPasscodeTest.keys;
import static com.sollelia.app.account.StartAndPasscodeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.google.gson.Gson;
import com.sollelia.app.R;
import com.sollelia.app.activities.AboutUsActivity;
import com.sollelia.app.activities.AnnounceActivity;
import com.sollelia.app.activities.BillPaymentActivity;
import com.sollelia.app.activities.DetailReceiptActivity;
import com.sollelia.app.activities.EditInputDataActivity;
import com.sollelia.app.activities.InputDataListActivity;
import com.sollelia.app.activities.MainActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.ManageInputDataActivity;
import com.sollelia.app.activities.MessageListActivity;
import com.sollelia.app.activities.ProfileActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.activities.PurchaseSimcardInitiate2Activity;
import com.sollelia.app.activities.ReceiptActivity;
import com.sollelia.app.activities.SettingsActivity;
import com.sollelia.app.activities.SupportActivity;
import com.sollelia.app.activities.TransactionListActivity;
import com.sollelia.app.activities.password.ChangePasswordActivity2;
import com.sollelia.app.activities.password.CurrentPasswordActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Profile;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.demoui.WelcomeActivity;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.BillHandlers;
import com.sollelia.server.MapHandlers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account screens after registration: main menu, services, settings, profile, messages, receipts, saved input. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Application context, used to build the intents that open screens and to read string
     * resources for comparison.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned anew in registered() before each test and stopped in stopServer() after it, so no
     * test sees another's accounts, shops or transactions.
     */
    private BackEndServer server;

    /**
     * startServer first waits for requests still in flight from an earlier test, then points
     * Statics at the new server. registered() sets the phone number and app id 1001; the merchant
     * test relies on that id when it gives a shop an owner.
     */
    @Before
    public void registered() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.registered();
    }

    /**
     * stopServer lets in-flight requests return before shutting the server down, so a late failure
     * cannot move the next test's app onto the alternative server address.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void mainMenuTilesAndNavigationStartTheirScreens() throws Exception {
        // Tile positions follow the menu's adapter order. Each started() call consumes one intent
        // from the activity's started-activity queue, so every assertion sees only the screen its
        // own tap started.
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        RecyclerView tiles = menu.findViewById(R.id.frg_main_recycler);
        assertEquals(PurchaseChargeActivity.class.getName(), started(menu, tile(tiles, 0)).getComponent().getClassName());
        assertEquals(Purchase3GPackageInitiateActivity.class.getName(), started(menu, tile(tiles, 1)).getComponent().getClassName());
        // For this tile only the "list" extra is checked ("bill"); tile 3 is told apart by its
        // class and the extra "car".
        assertEquals("bill", started(menu, tile(tiles, 2)).getStringExtra("list"));
        Intent car = started(menu, tile(tiles, 3));
        assertEquals(BillInqueryActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("car", car.getStringExtra("list"));
        // Position 4 is skipped here: that tile asks the server before it starts anything and is
        // tested separately.
        assertEquals(PurchaseSimcardInitiate2Activity.class.getName(), started(menu, tile(tiles, 5)).getComponent().getClassName());

        assertEquals(MapsActivity.class.getName(), started(menu, menu.findViewById(R.id.bottom_map)).getComponent().getClassName());
        // The more-menu rows below are tapped through the window only after bottom_more has been
        // clicked. tap() reaches a view only if it has a size and lies on screen.
        menu.findViewById(R.id.bottom_more).performClick();
        assertEquals(ProfileActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlProfile)).getComponent().getClassName());
        assertEquals(TransactionListActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlSaleReport)).getComponent().getClassName());
        assertEquals(MessageListActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlMessage)).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlsettingpass)).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlabout)).getComponent().getClassName());
        assertEquals(ManageInputDataActivity.class.getName(), started(menu, menu.findViewById(R.id.lnlsetting)).getComponent().getClassName());
    }

    @Test
    public void merchantTileAsksTheServerAndOpensTheShopListOnlyForAMerchant() throws Exception {
        // The merchant tile is tapped twice. The first tap comes while the server knows no shop
        // for this device, the second after a shop owned by app id 1001 is added.
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        RecyclerView tiles = menu.findViewById(R.id.frg_main_recycler);
        AppTestSupport.tap(tile(tiles, 4));
        // The reply arrives asynchronously, so await polls until a dialog exists; only the start
        // of its body text is compared.
        Dialog incomplete = await(ShadowDialog::getLatestDialog);
        assertTrue(((TextView) incomplete.findViewById(R.id.body_txt)).getText().toString().startsWith("اطلاعات شما کامل نمیباشد"));

        // The device owns a shop, as a scanned merchant-panel token leaves it.
        MapHandlers.of(server).addShop("نان سحر", 100101, 35.7, 51.4, true).ownerAppId = 1001;
        // Same tile, same device. The only change is the shop whose ownerAppId equals the id
        // registered() stored, and now the tap starts the shop list instead of showing the dialog.
        AppTestSupport.tap(tile(tiles, 4));
        Intent shops = await(() -> shadowOf(menu).getNextStartedActivity());
        assertEquals(ShopListActivity2.class.getName(), shops.getComponent().getClassName());
    }

    @Test
    public void servicesGridTakesTheDailyPointAndStartsServices() throws Exception {
        // Opening the services grid claims the daily point from the server.
        Activity services = open(new Intent(app, MainActivity.class));
        // await waits for a non-null value, so each condition here and below maps false to null
        // and true to Boolean.TRUE.
        await(() -> Statics.getRemainedTimeToKook() > 0 ? true : null);
        assertEquals(1, account(server).score);
        // 23 * 60 * 60 * 1000 = 82,800,000 ms, so the next claim must lie almost a full day ahead
        // once the point was taken.
        assertTrue(Statics.getRemainedTimeToKook() > 23 * 60 * 60 * 1000L);

        // Rlt_01 opens the operator sub-grid whose first cell starts the charge purchase. The back
        // press returns to the main grid, and idle() lets that settle before Rlt_03 is tapped.
        AppTestSupport.tap(services.findViewById(R.id.main_menu_Rlt_01));
        assertEquals(PurchaseChargeActivity.class.getName(), started(services, services.findViewById(R.id.main_menu_operator_Rlt_01)).getComponent().getClassName());
        services.onBackPressed();
        AppTestSupport.idle();
        AppTestSupport.tap(services.findViewById(R.id.main_menu_Rlt_03));
        assertEquals(TransactionListActivity.class.getName(), started(services, services.findViewById(R.id.main_menu_reports_Rlt_03)).getComponent().getClassName());
    }

    @Test
    public void settingsKeepTheAlarmAndTheLockTimeAndResetTheHintsAndThePassword() throws Exception {
        Activity settings = open(new Intent(app, SettingsActivity.class));
        // The test expects the alarm switch to end up on after one tap from its starting state.
        AppTestSupport.tap(settings.findViewById(R.id.switch_alarm));
        assertTrue(Statics.getAlarm());

        AppTestSupport.tap(settings.findViewById(R.id.rlt_lock));
        // Tapping the lock row opens a sheet dialog. Its radio button and save are clicked
        // directly, and choosing the one-minute option stores 1 as the lock time.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.rdbtn_1min).performClick();
        sheet.findViewById(R.id.btn_save).performClick();
        assertEquals(1, Statics.getLockScreenTime());

        // Each reset button says what it resets.
        TextView hints = settings.findViewById(R.id.act_mangae_datatype_btn_reset_showCase2);
        assertTrue(hints.getText().toString().contains("راهنما"));
        AppTestSupport.tap(hints);
        // The same toast text is checked in savedNumbersAreListedRenamedAndDeleted, where the
        // input-data screen's own reset-hints button is tapped.
        assertEquals("راهنما فعالسازی شد.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        TextView password = settings.findViewById(R.id.act_mangae_datatype_btn_reset_pass);
        assertTrue(password.getText().toString().contains("رمز"));
        assertEquals(ChangePasswordActivity2.class.getName(), started(settings, password).getComponent().getClassName());
    }

    @Test
    public void profileComesFromTheServerAndIsSavedBack() throws Exception {
        // The profile is placed on the server's account record before the screen opens, so the
        // screen can only show it by fetching it.
        JSONObject stored = new JSONObject();
        stored.put("f_name", "مریم");
        stored.put("l_name", "احمدی");
        stored.put("email", "maryam@example.com");
        stored.put("gn", 1);
        account(server).profile = stored;

        Activity profile = open(new Intent(app, ProfileActivity.class));
        TextView firstName = profile.findViewById(R.id.first_name_field);
        // The first-name field fills only when the fetch returns. The fetched profile is also
        // written to the local LitePal Profile table, which the next assertion reads.
        await(() -> firstName.getText().length() > 0 ? true : null);
        assertEquals("مریم", firstName.getText().toString());
        assertEquals("maryam@example.com", LitePal.findFirst(Profile.class).getEmailAddress());

        // Storing a new first name must update both copies: the server's f_name and the LitePal
        // Profile row.
        type(profile, R.id.first_name_field, "سارا");
        profile.findViewById(R.id.btn_store).performClick();
        Dialog done = await(ShadowDialog::getLatestDialog);
        assertEquals(profile.getString(R.string.your_profile_updated_successfuly), ((TextView) done.findViewById(R.id.body_txt)).getText().toString());
        assertEquals("سارا", account(server).profile.getString("f_name"));
        assertEquals("سارا", LitePal.findFirst(Profile.class).getFirstName());
    }

    @Test
    public void supportAboutAnnouncementAndWelcomeScreens() throws Exception {
        Activity support = open(new Intent(app, SupportActivity.class));
        support.findViewById(R.id.contact_number).performClick();
        // getNextStartedActivity returns the dial intent itself, while the email tap starts a
        // chooser. The mail intent is therefore read from the chooser's EXTRA_INTENT, and the
        // mailto address is its scheme-specific part.
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + support.getString(R.string.support_phone_number), dial.getDataString());
        support.findViewById(R.id.iv_email_support).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(support.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());

        Activity about = open(new Intent(app, AboutUsActivity.class));
        // The version is read from the package manager, so the about screen is checked against
        // whatever versionName the build carries.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.about_us_tv_version)).getText().toString().contains(version));

        // The announcement body arrives only as the "body" extra. The confirm button finishing the
        // activity is the observable effect of closing it.
        Activity announce = open(new Intent(app, AnnounceActivity.class).putExtra("body", "جشنواره پاییزه آغاز شد"));
        assertEquals("جشنواره پاییزه آغاز شد", ((TextView) announce.findViewById(R.id.announce_tv_body)).getText().toString());
        announce.findViewById(R.id.announce_btn_confirm).performClick();
        assertTrue(announce.isFinishing());

        Activity welcome = open(new Intent(app, WelcomeActivity.class));
        welcome.findViewById(R.id.welcome_btn_start).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void notificationMessagesAreSavedListedReadAndDeleted() throws Exception {
        // Each call starts the splash screen as a tapped push notification does, and the splash
        // screen stores one message per launch. Three launches give three stored rows, and a title
        // "2" turns into Tools.getTitleOpration(2).
        launchWithNotification("2", "بسته اینترنت ۲۰ گیگ با تخفیف");
        launchWithNotification("3", "شارژ شگفت‌انگیز");
        launchWithNotification("3", "جشنواره پاییزه");
        assertEquals(3, LitePal.findAll(NewMassageModel.class).size());
        assertEquals(Tools.getTitleOpration(2), message("بسته اینترنت ۲۰ گیگ با تخفیف").getTitle());

        Activity list = open(new Intent(app, MessageListActivity.class));
        ListView rows = list.findViewById(R.id.act_shop_report_recyclerview);
        // The list adapter is set once the messages are loaded, so the row count is read only
        // after it exists.
        await(() -> rows.getAdapter() != null ? true : null);
        assertEquals(3, rows.getAdapter().getCount());

        View first = AppTestSupport.shownRow(rows, 0);
        String firstBody = ((TextView) first.findViewById(R.id.massage_description_txt)).getText().toString();
        AppTestSupport.tap(first);
        // Tapping a row sets that message's stored read field to 0. The message is found again by
        // the body its row showed, because the row order is set by the screen.
        assertEquals(Integer.valueOf(0), message(firstBody).getReaded());

        // The second row shows whole on arrival, its trash icon clear of the delete-all button; it deletes that message only.
        View second = rows.getChildAt(1);
        String secondBody = ((TextView) second.findViewById(R.id.massage_description_txt)).getText().toString();
        // The trash icon is tapped through the window, so the touch proves the icon is not covered
        // by the delete-all button. Only the second row's message disappears, leaving two.
        AppTestSupport.tap(second.findViewById(R.id.imgDeleteMassage));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button));
        idle();
        assertEquals(2, LitePal.findAll(NewMassageModel.class).size());
        assertEquals(null, message(secondBody));

        // The screen is recreated with the two messages left.
        Activity again = await(() -> Statics.getRunningActivity() != list ? Statics.getRunningActivity() : null);
        View deleteAll = again.findViewById(R.id.ac_delete_fab_refresh);
        AppTestSupport.waitFor(deleteAll::isShown);
        AppTestSupport.tap(deleteAll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals(0, LitePal.findAll(NewMassageModel.class).size());

        // With none stored, the screen says so and shows no spinner.
        Activity empty = open(new Intent(app, MessageListActivity.class));
        TextView none = empty.findViewById(R.id.act_msg_nomore);
        AppTestSupport.waitFor(none::isShown);
        assertEquals(app.getString(R.string.messages_none), none.getText().toString());
        assertFalse(empty.findViewById(R.id.loading_progressbar).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void messagesSelectedByALongPressAreDeleted() throws Exception {
        // Twelve messages, "پیام 1" to "پیام 12", are stored in launch order. The assertion below
        // ties the row order to that: the newest message is row 0, so row 10 holds message 2.
        for (int i = 1; i <= 12; i++) {
            launchWithNotification("3", "پیام " + i);
        }
        Activity list = open(new Intent(app, MessageListActivity.class));
        ListView rows = list.findViewById(R.id.act_shop_report_recyclerview);
        await(() -> rows.getAdapter() != null ? true : null);
        View delete = list.findViewById(R.id.delete_transactions_button);
        assertFalse(delete.isShown());

        // Cancelling shows the list again with nothing selected.
        AppTestSupport.press(AppTestSupport.shownRow(rows, 0));
        assertTrue(delete.isShown());
        Object selecting = rows.getAdapter();
        AppTestSupport.tap(list.findViewById(R.id.ignore_delete_button));
        // Cancel is finished only when the list shows a new adapter again. The delete button being
        // hidden then confirms that no selection survived.
        AppTestSupport.waitFor(() -> rows.getAdapter() != selecting && rows.isShown());
        assertFalse(delete.isShown());

        // The newest row is message 12; message 2, selected and unselected again, stays, as does message 1.
        assertEquals(Integer.valueOf(12), message("پیام 12").getId());
        // Row 0 (message 12) is selected by the long press. Row 10 (message 2) is tapped twice,
        // once to select it and once to unselect it. Delete then removes only message 12, leaving
        // 11 messages, and message 1 (row 11) was never touched.
        AppTestSupport.press(AppTestSupport.shownRow(rows, 0));
        assertTrue(delete.isShown());
        AppTestSupport.tap(AppTestSupport.shownRow(rows, 10));
        AppTestSupport.tap(AppTestSupport.shownRow(rows, 10));
        AppTestSupport.tap(delete);
        assertNull(message("پیام 12"));
        assertEquals(Integer.valueOf(2), message("پیام 2").getId());
        assertNotNull(message("پیام 1"));
        assertEquals(11, LitePal.findAll(NewMassageModel.class).size());
        assertFalse(delete.isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void transactionsFromTheServerOpenTheirReceiptAndShareIt() throws Exception {
        // The server returns both transactions. The receipt opened from row 0 shows RRN 829304, so
        // the list puts transaction 42, the last one added, first.
        account(server).transactions.add(transaction(41, "09121112233", 50000, "718293"));
        account(server).transactions.add(transaction(42, "09124445566", 20000, "829304"));

        Activity list = open(new Intent(app, TransactionListActivity.class));
        ListView rows = list.findViewById(R.id.act_shop_report_recyclerview);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 ? true : null);

        AppTestSupport.tap(AppTestSupport.shownRow(rows, 0).findViewById(R.id.ll_tran_container));
        Intent toReceipt = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), toReceipt.getComponent().getClassName());

        Activity receipt = open(toReceipt);
        assertEquals("829304", ((TextView) receipt.findViewById(R.id.tv_rrn)).getText().toString());
        // The bill id line is hidden for a charge purchase; the bill payment test shows it filled.
        assertFalse(receipt.findViewById(R.id.tv_bill_id).isShown());
        AppTestSupport.tap(receipt.findViewById(R.id.receipt_share_menu));
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_share_text).performClick();
        Intent share = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the RRN in Persian digits, so the expected value goes through
        // Tools.changeEnNumToFaNum. The detail receipt test below finds its RRN in Latin digits.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Tools.changeEnNumToFaNum("829304")));

        AppTestSupport.tap(receipt.findViewById(R.id.liner_support));
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_support).performClick();
        Intent mail = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void aBillPaidFromTheWalletIsListedWithItsReceiptAndItsPasswordOpensTheNextStart() throws Exception {
        // The balance must cover the bill. The pay id encodes 12500, and the receipt later shows
        // 12,500,000 rial, a thousand times that.
        account(server).balance = 20000000;
        Activity pay = open(new Intent(app, BillPaymentActivity.class));
        String billId = BillHandlers.billId("1234567123", '1');
        type(pay, R.id.bill_id_field, billId);
        type(pay, R.id.payment_id_field, BillHandlers.payId(billId, 12500));
        pay.findViewById(R.id.send_card_data_button).performClick();
        // No password yet: the wallet asks to set one, with its repeat, then for it.
        Dialog register = walletPasswordDialog();
        ((TextView) register.findViewById(R.id.dlg_inputdata_et_password)).setText("1357");
        ((TextView) register.findViewById(R.id.act_inputdata_et_repassword)).setText("1357");
        register.findViewById(R.id.dialog_confirm_button).performClick();
        Dialog password = walletPasswordDialog();
        ((TextView) password.findViewById(R.id.dlg_inputdata_et_password)).setText("1357");
        password.findViewById(R.id.dialog_confirm_button).performClick();
        // The payment screen finishes only after the server has accepted the payment, so waiting
        // on isFinishing also waits for the request.
        AppTestSupport.waitFor(pay::isFinishing);

        Activity list = open(new Intent(app, TransactionListActivity.class));
        ListView rows = list.findViewById(R.id.act_shop_report_recyclerview);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 ? true : null);
        // row() lays the list out by hand to read the title, while shownRow() is used for the tap
        // because the tap needs the row placed in the window.
        assertEquals("پرداخت قبض آب", ((TextView) row(rows, 0).findViewById(R.id.transaction_title_txt)).getText().toString());
        AppTestSupport.tap(AppTestSupport.shownRow(rows, 0).findViewById(R.id.ll_tran_container));
        Activity receipt = open(shadowOf(list).getNextStartedActivity());
        assertTrue(((TextView) receipt.findViewById(R.id.tv_bill_id)).getText().toString().endsWith(billId));
        assertFalse(receipt.findViewById(R.id.tv_type_title).isShown());
        assertEquals(Tools.formatPriceToFarsi("12500000") + " ریال", ((TextView) receipt.findViewById(R.id.tv_pay_id)).getText().toString());

        // The next start asks for that same password on the passcode keypad.
        Intent toPasscode = StartAndPasscodeTest.splashTarget();
        assertEquals(CurrentPasswordActivity.class.getName(), toPasscode.getComponent().getClassName());
        Activity enter = open(toPasscode);
        keys(enter, "۱۳۵۷");
        AppTestSupport.waitForStarted(enter, MainMenuActivity.class.getName());
    }

    @Test
    public void receiptDetailIsSavedSharedAndSentToSupport() throws Exception {
        // The receipt model is built by passing the same JSON the server sends through Gson, so
        // the detail screen gets the fields a list tap would give it.
        TransactionNewItemModel model = new Gson().fromJson(transaction(43, "09121112233", 50000, "930415").toString(), TransactionNewItemModel.class);
        Activity detail = open(new Intent(app, DetailReceiptActivity.class).putExtra("transactionModel", model).putExtra("from", "main"));
        assertEquals("930415", ((TextView) detail.findViewById(R.id.tv_rrn)).getText().toString());
        assertFalse(detail.findViewById(R.id.tv_bill_id).isShown());

        // The user allowed the app to write pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tap(detail.findViewById(R.id.liner_save));
        Intent view = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's path must name a file that was really written and is not empty.
        assertTrue(new java.io.File(view.getData().getPath()).length() > 0);

        AppTestSupport.tap(detail.findViewById(R.id.liner_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_share_text).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("930415"));

        AppTestSupport.tap(detail.findViewById(R.id.liner_support));
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_support).performClick();
        // Support from the detail receipt starts the app's own SupportActivity with the
        // transaction as a string extra, instead of the mail chooser the list receipt opens.
        Intent support = shadowOf(detail).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertTrue(support.getStringExtra("transactionModel").contains("930415"));
    }

    @Test
    public void savedNumbersAreListedRenamedAndDeleted() throws Exception {
        // As a purchase screen keeps the number it was used with.
        Statics.activateDataStoring(true, Statics.MY_MOBILE_NUMBERS);
        Statics.addToMyDataSet(app, "09127778899", Statics.MY_MOBILE_NUMBERS, "");

        Activity manage = open(new Intent(app, ManageInputDataActivity.class));
        TextView hints = manage.findViewById(R.id.act_manage_datatype_btn_reset_showCase);
        assertEquals(app.getString(R.string.settings_reset_showcase), hints.getText().toString());
        AppTestSupport.tap(hints);
        assertEquals("راهنما فعالسازی شد.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ListView types = manage.findViewById(R.id.datatype_list);
        // Row 0 of the type list is the mobile-numbers type, and it opens the input list for that
        // data type.
        row(types, 0).performClick();
        Intent toList = shadowOf(manage).getNextStartedActivity();
        assertEquals(InputDataListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(Statics.MY_MOBILE_NUMBERS, toList.getStringExtra("data_type"));

        Activity list = open(toList);
        ListView numbers = list.findViewById(R.id.data_list);
        assertEquals(1, numbers.getAdapter().getCount());
        shadowOf(numbers).performItemClick(0);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditInputDataActivity.class.getName(), toEdit.getComponent().getClassName());

        Activity edit = open(toEdit);
        type(edit, R.id.alias_name_field, "موبایل مادر");
        edit.findViewById(R.id.store_alias_name_button).performClick();
        assertEquals("موبایل مادر", Statics.getAliasName("09127778899"));

        // The long-click listener is called directly with the laid-out row. Confirming the dialog
        // empties the stored set, so the list's single number is gone.
        numbers.getOnItemLongClickListener().onItemLongClick(numbers, row(numbers, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals(0, Statics.getMyData(Statics.MY_MOBILE_NUMBERS).length);
    }

    // ---- helpers ----

    /** A launch from a tapped push notification, as the push service's intent carries it. */
    private void launchWithNotification(String operation, String body) throws Exception {
        // The title extra carries the operation code and the body the message text. open() runs
        // the splash screen, which stores the message as it starts.
        Intent intent = new Intent(app, com.sollelia.app.activities.SplashScreen.class);
        intent.putExtra("title", operation);
        intent.putExtra("body", body);
        open(intent);
    }

    /** The stored message with this body (its columns are kept encrypted, so found by reading them all). */
    private static NewMassageModel message(String body) {
        // The stored columns are encrypted, so no query can match on the body. Every row is read,
        // compared after decryption, and the first match is returned, or null. The deletion checks
        // assert on that null.
        for (NewMassageModel m : LitePal.findAll(NewMassageModel.class)) {
            if (body.equals(m.getBody())) {
                return m;
            }
        }
        return null;
    }

    /**
     * A transaction record in the server's JSON form: the id doubles as LocalTrace, the original
     * and affective amounts are equal, and RRN is what the receipts display.
     */
    private static JSONObject transaction(int id, String cellNo, long amount, String rrn) throws Exception {
        JSONObject t = new JSONObject();
        t.put("Id", id);
        t.put("PrCode", 300000);
        t.put("Status", 1);
        t.put("CellNumber", cellNo);
        t.put("OriginalAmount", amount);
        t.put("AffectiveAmount", amount);
        t.put("RRN", rrn);
        t.put("LocalTrace", id);
        t.put("OperatorId", 1);
        t.put("RequestType", 1);
        t.put("TitleFa", "خرید شارژ");
        t.put("Occurrence", "2026-12-17T10:00:00");
        return t;
    }

    /** The wallet password dialog showing on top. */
    private static Dialog walletPasswordDialog() {
        // The latest dialog may still be an earlier one, or closed. This waits until the dialog on
        // top is showing and has the wallet password field.
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_inputdata_et_password) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** The clickable part of a main menu tile. */
    private static View tile(RecyclerView tiles, int position) {
        // The recycler only builds holders for positions it has laid out. Scrolling and idling
        // first keeps findViewHolderForAdapterPosition from returning null for positions below the
        // fold.
        tiles.scrollToPosition(position);
        idle();
        return tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.liner_item);
    }

    /** The row a list shows at this position. */
    private static View row(ListView list, int position) {
        // Measuring and laying the list out at a fixed 480 by 4000 pixels makes it create child
        // rows without a window. The position is turned into a child index by subtracting the
        // first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the view and returns the screen it started. */
    private static Intent started(Activity activity, View view) {
        // The tap goes through the window like a finger, and the assertion fails if it started
        // nothing. The returned intent is taken off the activity's started queue.
        AppTestSupport.tap(view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
