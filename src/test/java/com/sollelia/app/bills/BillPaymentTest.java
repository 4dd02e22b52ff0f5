/*
 * Robolectric tests that drive the bill screens end to end: typing or scanning a bill id and
 * payment id, paying from the wallet after the password dialogs, and checking the account balance
 * held by the in-process BackEndServer, the started intents, dialogs and the stored transaction
 * record. Each test starts from the same activated app with a 500000 balance and camera
 * permission, and stops the server afterwards. The helpers at the end find the next started
 * intent, tap grid tiles, wait for dialogs and read their text. The last tests call the bill id,
 * payment id and Jalali date helpers of Tools directly.
 */
package com.sollelia.app.bills;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.await;
import static com.sollelia.app.AppTestSupport.registered;
import static com.sollelia.app.AppTestSupport.startServer;
import static com.sollelia.app.AppTestSupport.tap;
import static com.sollelia.app.AppTestSupport.text;
import static com.sollelia.app.AppTestSupport.waitFor;
import static com.sollelia.app.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.activities.BillPaymentActivity;
import com.sollelia.app.activities.CarPenaltyBillPaymentActivity;
import com.sollelia.app.activities.MainActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.MobileBillPaymentActivity;
import com.sollelia.app.activities.MobileBillPaymentInitiateActivity;
import com.sollelia.app.activities.TransactionResultActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionRecordItem;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.utilities.Tools;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.BillHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Paying a bill by its bill id and payment id, a car fine, and a mobile bill, from the wallet,
 * against the server stand-in; and the bill id rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    /**
     * Wallet password that the tests set, either through the register dialog or through
     * Statics.setPassword, and then type into every password dialog.
     */
    private static final String PASSWORD = "2468";
    private BackEndServer server;
    private BackEndServer.Account account;

    @Before
    public void activatedApp() throws Exception {
        // The server must be running before registered() and account(server), which set up the
        // app's user and read that user's account from this server.
        server = startServer();
        registered();
        account = account(server);
        // Server-side balance that payments are taken from; the assertions compare against it, for
        // example 500000 - 125000 = 375000.
        account.balance = 500000;
        // The app's cached balance string is kept equal to the server balance, so the screens
        // start from the same 500000.
        Statics.myBalance = "500000";
        // the user let the app use the camera for bill barcodes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        // Each test gets its own server, so it is stopped after every test to keep state from one
        // test out of the next.
        AppTestSupport.stopServer(server);
    }

    @Test
    public void billFromTheInquiryMenuIsPaidFromTheWalletAndRecorded() throws Exception {
        // The "list" extra set to "bill" makes the inquiry screen show the bill tiles, and the
        // tile at position 4 is the one that opens BillPaymentActivity.
        Intent menu = new Intent().putExtra("list", "bill");
        BillInqueryActivity inquiries = Robolectric.buildActivity(BillInqueryActivity.class, menu).setup().get();
        tapTile(inquiries, 4);
        Intent started = shadowOf(inquiries).getNextStartedActivity();
        assertEquals(BillPaymentActivity.class.getName(), started.getComponent().getClassName());
        BillPaymentActivity screen = Robolectric.buildActivity(BillPaymentActivity.class, started).setup().get();

        // Builds a valid bill id for the type '1' bill and a payment id for 125, which the screen
        // shows as 125000 rials.
        String billId = BillHandlers.billId("1234567123", '1');
        String payId = BillHandlers.payId(billId, 125);
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(payId);
        // The amount label is filled from the two ids as they are typed, before anything is sent.
        assertTrue(text(screen, R.id.tv_bill_amount).contains(Tools.formatPriceToFarsi("125000")));
        screen.findViewById(R.id.send_card_data_button).performClick();

        // no wallet password yet: the app asks to set one, then for it
        Dialog register = awaitDialog(R.id.act_inputdata_et_repassword);
        ((EditText) register.findViewById(R.id.dlg_inputdata_et_password)).setText(PASSWORD);
        ((EditText) register.findViewById(R.id.act_inputdata_et_repassword)).setText(PASSWORD);
        register.findViewById(R.id.dialog_confirm_button).performClick();
        enterWalletPassword();

        // the result screen opens once the server has approved the payment
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        // The "resp" extra is 0 for an approved payment here and 1 for a refused one, as in the
        // failing wallet test.
        assertEquals(0, result.getIntExtra("resp", -1));
        waitFor(screen::isFinishing);
        assertEquals(375000, account.balance);
        // Index 0 is taken to be the record of this payment, since the database has no earlier
        // transactions in a fresh test.
        TransactionRecordItem receipt = DatabaseManager.dbh.getEntireTransactions().get(0);
        assertEquals(0, receipt.getStatusType());
        assertEquals("قبض آب", receipt.getTitle());
        assertTrue(receipt.getTransactionDetails().contains(billId));
        // The message carries 500000, the balance cached in Statics at setup, and not the 375000
        // now left on the server account.
        assertTrue(receipt.getMessage().contains(Tools.formatPriceToFarsi("500000")));
    }

    @Test
    public void billBeyondTheWalletOpensTheGateway() throws Exception {
        // 1000 rials is below the 40000 of this bill, so the app sends the user to the web gateway
        // instead of asking for the wallet password.
        account.balance = 1000;
        BillPaymentActivity screen = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        String billId = BillHandlers.billId("55501234", '2');
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(BillHandlers.payId(billId, 40));
        screen.findViewById(R.id.send_card_data_button).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway intent is a VIEW of a URL under the test server's /pay/ path.
        assertTrue(gateway.getData().toString().startsWith(server.getAddress() + "/pay/"));

        // back in the app, the main menu finds the bill's ref: unpaid, as the gateway here takes no payment
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The status text fills in once the main menu's check of the pending bill has come back
        // from the server.
        waitFor(() -> !text(menu, R.id.tv_check_status).isEmpty());
        assertEquals("پرداخت قبض ناموفق بود...", text(menu, R.id.tv_check_status));
    }

    @Test
    public void walletPaymentThatTheServerRefusesIsShownAndRecordedAsFailed() throws Exception {
        // With a password already set, only the plain password dialog is shown and the register
        // dialog is skipped.
        Statics.setPassword(PASSWORD);
        BillPaymentActivity screen = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        String billId = BillHandlers.billId("1234567123", '1');
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(BillHandlers.payId(billId, 125));
        screen.findViewById(R.id.send_card_data_button).performClick();
        awaitDialog(R.id.dlg_inputdata_et_password);
        // the wallet was spent elsewhere while the password was asked
        account.balance = 1000;
        enterWalletPassword();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        // resp 1 marks the refusal, the balance stays at 1000, and the record is stored with
        // status 1.
        assertEquals(1, result.getIntExtra("resp", -1));
        waitFor(screen::isFinishing);
        assertEquals(1000, account.balance);
        assertEquals(1, DatabaseManager.dbh.getEntireTransactions().get(0).getStatusType());
    }

    @Test
    public void paidBillScannedIsRefused() throws Exception {
        Statics.setPassword(PASSWORD);
        String billId = BillHandlers.billId("1234567123", '1');
        String payId = BillHandlers.payId(billId, 125);
        BillPaymentActivity typed = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        ((EditText) typed.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) typed.findViewById(R.id.payment_id_field)).setText(payId);
        typed.findViewById(R.id.send_card_data_button).performClick();
        // The first payment goes through and leaves 375000, so the same ids scanned next are
        // already paid.
        enterWalletPassword();
        waitFor(typed::isFinishing);

        BillPaymentActivity scanned = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        // Builds barcode text like the camera's: a "0" before the bill id, then the payment id
        // left-padded with zeros to 13 characters, for example "1230721" becomes "0000001230721".
        scanned.handleResult(new Result("0" + billId + String.format("%13s", payId).replace(' ', '0'), null, null, BarcodeFormat.CODE_128));
        scanned.findViewById(R.id.send_card_data_button).performClick();
        // The refusal comes from the server, so the test waits for outstanding requests before
        // reading the dialog.
        waitForRequests();
        assertEquals("این قبض قبلا پرداخت شده است", dialogText(ShadowDialog.getLatestDialog()));
        // The balance is unchanged from after the first payment, so the second attempt took
        // nothing.
        assertEquals(375000, account.balance);
    }

    @Test
    public void billIdFailingItsCheckDigitIsRefused() {
        BillPaymentActivity screen = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        String billId = BillHandlers.billId("1234567123", '1');
        String payId = BillHandlers.payId(billId, 125);
        // Replaces only the last digit d with (d + 1) % 10, for example 7 becomes 8 and 9 becomes
        // 0, so the id always fails its check digit.
        String wrongCheckDigit = billId.substring(0, billId.length() - 1) + ((billId.charAt(billId.length() - 1) - '0' + 1) % 10);
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(wrongCheckDigit);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(payId);
        screen.findViewById(R.id.send_card_data_button).performClick();
        // Runs queued main-thread work so the error dialog is showing before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.invalid_billid_paymentid_error), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void carFineIsPaidFromTheWallet() throws Exception {
        Statics.setPassword(PASSWORD);
        // The intent comes from tapping the car fine tile on the services screen, so the screen
        // starts as the app would start it.
        CarPenaltyBillPaymentActivity screen = Robolectric.buildActivity(CarPenaltyBillPaymentActivity.class, fromServices(R.id.main_menu_bill_Rlt_03)).setup().get();
        // Type '9' is the bill type this screen accepts, and 300 gives 300000 rials, leaving
        // 500000 - 300000 = 200000.
        String billId = BillHandlers.billId("12345678001", '9');
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(BillHandlers.payId(billId, 300));
        screen.findViewById(R.id.send_card_data_button).performClick();
        enterWalletPassword();

        waitFor(screen::isFinishing);
        assertEquals(200000, account.balance);
    }

    @Test
    public void waterBillIsNoCarFine() {
        CarPenaltyBillPaymentActivity screen = Robolectric.buildActivity(CarPenaltyBillPaymentActivity.class).setup().get();
        // A valid bill id of type '1' is still refused by the car fine screen, which gives its own
        // unknown bill error.
        String billId = BillHandlers.billId("12345678001", '1');
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(billId);
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(BillHandlers.payId(billId, 300));
        screen.findViewById(R.id.send_card_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.unknown_police_bill_barcode_error), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void carFineIdsMissingOrShortGiveTheScreensMessages() {
        CarPenaltyBillPaymentActivity screen = Robolectric.buildActivity(CarPenaltyBillPaymentActivity.class).setup().get();
        String waterBill = BillHandlers.billId("1234567", '1');
        ((EditText) screen.findViewById(R.id.payment_id_field)).setText(BillHandlers.payId(waterBill, 300));
        screen.findViewById(R.id.send_card_data_button).performClick();
        // With the bill id field empty, the error is set on the field itself as soon as the button
        // is clicked, without a dialog.
        assertEquals("شناسه قبض نباید خالی باشد.", ((EditText) screen.findViewById(R.id.bill_id_field)).getError().toString());

        // a valid bill id of 9 digits
        ((EditText) screen.findViewById(R.id.bill_id_field)).setText(waterBill);
        screen.findViewById(R.id.send_card_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.unknown_police_bill_barcode_error), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void mobileBillOfTheOwnNumberIsPaidFromTheWallet() throws Exception {
        Statics.setPassword(PASSWORD);
        MobileBillPaymentInitiateActivity initiate = Robolectric.buildActivity(MobileBillPaymentInitiateActivity.class, fromServices(R.id.main_menu_bill_Rlt_02)).setup().get();
        // Tapping the mobile icon fills in the registered user's own number, which the started
        // intent then carries as "mobile number".
        tap(initiate.findViewById(R.id.mobile_icon));
        initiate.findViewById(R.id.send_charge_data_button).performClick();
        Intent started = shadowOf(initiate).getNextStartedActivity();
        assertEquals("09121234567", started.getStringExtra("mobile number"));

        MobileBillPaymentActivity screen = Robolectric.buildActivity(MobileBillPaymentActivity.class, started).setup().get();
        // The end-term amount arrives from the server, so the test waits for the field to be
        // filled before reading it.
        waitFor(() -> !text(screen, R.id.end_term_amount_field).isEmpty());
        String endTerm = text(screen, R.id.end_term_amount_field);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.end_term_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.middle_term_container).getVisibility());
        screen.findViewById(R.id.next_step_button).performClick();
        enterWalletPassword();

        waitFor(screen::isFinishing);
        // The shown amount is in Farsi digits with separators, so it is turned into English digits
        // and every non-digit is removed before parsing.
        long paid = Long.parseLong(Tools.changeFaNumToEnNum(endTerm).replaceAll("\\D", ""));
        assertEquals(500000 - paid, account.balance);
        // After paying, the app's cached balance string follows the server balance.
        assertEquals(String.valueOf(account.balance), Statics.myBalance);
        assertEquals("قبض تلفن همراه", DatabaseManager.dbh.getEntireTransactions().get(0).getTitle());

        // its bills paid, the number takes the amount typed
        MobileBillPaymentActivity again = Robolectric.buildActivity(MobileBillPaymentActivity.class, started).setup().get();
        // With the number's bills already paid, the screen shows a free amount field instead, and
        // the test waits for it to become visible.
        waitFor(() -> again.findViewById(R.id.payment_price_container).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.payment_price_field)).setText("30000");
        again.findViewById(R.id.next_step_button).performClick();
        enterWalletPassword();
        waitFor(again::isFinishing);
        // The second payment takes the 30000 typed on top of the end-term amount paid before.
        assertEquals(500000 - paid - 30000, account.balance);
    }

    @Test
    public void tooShortMobileNumberGivesItsError() {
        MobileBillPaymentInitiateActivity initiate = Robolectric.buildActivity(MobileBillPaymentInitiateActivity.class).setup().get();
        ((EditText) initiate.findViewById(R.id.mobile_number_field)).setText("0912123");
        initiate.findViewById(R.id.send_charge_data_button).performClick();

        assertEquals(initiate.getString(R.string.short_field_error_fa), ((EditText) initiate.findViewById(R.id.mobile_number_field)).getError().toString());
        // A number that is too short stops the screen from starting the next one.
        assertEquals(null, shadowOf(initiate).getNextStartedActivity());
    }

    @Test
    public void billIdAndPaymentIdChecks() {
        // a water bill (type 1, check digit 7) of 12,000 rials: 12, year 3, period 07, check digits 2 and 1
        assertTrue(Tools.checkBillID("123456712317"));
        assertTrue(Tools.checkPaymentID("1230721"));
        assertTrue(Tools.checkBillIDAndPaymentID("123456712317", "1230721"));
        // Only the final check digit differs from the valid id, and the check fails.
        assertFalse(Tools.checkBillID("123456712318"));
        // Changing one digit of the period breaks the payment id's own check digit.
        assertFalse(Tools.checkPaymentID("1230731"));
        // The payment id keeps its first check digit, and only the final digit, which the pair
        // check covers, is changed.
        assertFalse(Tools.checkBillIDAndPaymentID("123456712317", "1230722"));
    }

    @Test
    public void scannedBarcodeGivesBothIdsAndTheAmount() {
        BillPaymentActivity screen = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        tap(screen.findViewById(R.id.lnl_show_barcode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_container).getVisibility());
        // as the camera would: the bill id and the payment id, each padded to 13 digits
        screen.handleResult(new Result("0123456712317" + "0000001230721", null, null, BarcodeFormat.CODE_128));

        // The bill id keeps the leading zero of its 13-digit block, while the payment id loses the
        // padding zeros.
        assertEquals("0123456712317", text(screen, R.id.bill_id_field));
        assertEquals("1230721", text(screen, R.id.payment_id_field));
        assertEquals(screen.getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi("12000") + " " + screen.getString(R.string.amount_unit_irr_fa),
                text(screen, R.id.tv_bill_amount));
    }

    @Test
    public void jalaliDateOfAReading() {
        Calendar nowruz = Calendar.getInstance();
        nowruz.set(2024, Calendar.MARCH, 20, 12, 0);
        // March 20, 2024 is the first day of the Jalali year 1403, so the date given for true
        // starts with 1403/ written in Farsi digits.
        assertTrue(Tools.calcTime(nowruz.getTime(), true).startsWith(Tools.changeEnNumToFaNum("1403/")));
    }

    // ---- driving the screens ----

    /** Taps a bill tile of the services screen (MainActivity) and gives the intent it starts. */
    static Intent fromServices(int tile) {
        // Each call builds a fresh MainActivity, so the intent returned is only the one started by
        // this tile.
        MainActivity services = Robolectric.buildActivity(MainActivity.class).setup().get();
        services.findViewById(tile).performClick();
        return shadowOf(services).getNextStartedActivity();
    }

    static void tapTile(Activity activity, int index) {
        RecyclerView grid = activity.findViewById(R.id.recycler_inquiery_bill);
        // The grid creates holders only for positions on screen, so it is scrolled first and the
        // test waits until the holder at that position exists.
        grid.scrollToPosition(index);
        tap(await(() -> grid.findViewHolderForAdapterPosition(index)).itemView.findViewById(R.id.card_main_dashboard));
    }

    static void enterWalletPassword() throws InterruptedException {
        // The password field is shown both in the register dialog and in the plain password
        // dialog, so waiting on it alone waits for whichever dialog is showing.
        Dialog dialog = awaitDialog(R.id.dlg_inputdata_et_password);
        ((EditText) dialog.findViewById(R.id.dlg_inputdata_et_password)).setText(PASSWORD);
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
    }

    /** Waits for a showing dialog that has this visible view. */
    static Dialog awaitDialog(int viewId) throws InterruptedException {
        // Requiring isShown, and not only that the view exists, tells the register dialog, waited
        // for by its repeat field, from a password dialog that has the same field.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null && d.findViewById(viewId).isShown();
        });
        // The latest dialog is read again after the wait, which is the one that met the condition
        // unless a newer dialog was opened in between.
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog dialog) {
        // Fails the test here if no dialog was opened, instead of failing on a null dialog below.
        assertNotNull(dialog);
        // Error dialogs in these screens put their message in body_txt, so that is the text
        // compared.
        return ((TextView) dialog.findViewById(R.id.body_txt)).getText().toString();
    }}
