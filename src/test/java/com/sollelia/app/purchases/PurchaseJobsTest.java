/*
 * Drives the app's purchase screens under Robolectric against a BackEndServer started for each
 * test, and checks what each flow stores through LitePal, changes on the server account and starts
 * next. Each test builds its screen, fills and taps views, and waits on the main looper until the
 * expected dialog, intent or row appears. Several tests take a handler with server.handler and
 * install a replacement with server.on that fails, holds a request on a CountDownLatch, or changes
 * the original's reply. The private helpers at the end hold the shared steps: opening the charge
 * and package sheets, tapping list rows, and filling the wallet password dialog.
 */
package com.sollelia.app.purchases;

import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.idle;
import static com.sollelia.app.AppTestSupport.registered;
import static com.sollelia.app.AppTestSupport.startServer;
import static com.sollelia.app.AppTestSupport.tap;
import static com.sollelia.app.AppTestSupport.waitFor;
import static com.sollelia.app.AppTestSupport.waitForRequests;
import static com.sollelia.app.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.activities.CharityActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.PinChargeListActivity;
import com.sollelia.app.activities.Purchase3GPackageActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.activities.PurchaseSimcardActivity;
import com.sollelia.app.activities.PurchaseSimcardInitiate2Activity;
import com.sollelia.app.activities.PurchaseSimcardInitiateActivity;
import com.sollelia.app.activities.SimcardListActivity;
import com.sollelia.app.activities.TransactionResultActivity;
import com.sollelia.app.activities.WalletActivity;
import com.sollelia.app.bizlayer.KarenBusiness;
import com.sollelia.app.data.ChargeTransaction;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.PackageTransaction;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.SimcardTransaction;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.server.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The purchase jobs, each from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * waitForStarted is given either an intent action or a class name; this class name is how
     * tests detect that TransactionResultActivity was started.
     */
    private static final String RESULT = TransactionResultActivity.class.getName();

    /**
     * Created anew before each test and shut down after it, so handler overrides made with
     * server.on last only for one test.
     */
    private BackEndServer server;
    /**
     * The server-side record for this device; tests set its balance before paying and read balance
     * and transactions afterwards.
     */
    private BackEndServer.Account account;

    @Before
    public void activatedApp() throws Exception {
        // Runs before every test: the server starts first, because account(server) and
        // registered() both depend on it, leaving each screen to open as it would for a registered
        // user.
        server = startServer();
        account = account(server);
        registered();
    }

    @After
    public void stopServer() {
        // Stops the server after each test, including after a failure, so a blocked or replaced
        // handler cannot carry over into the next test.
        AppTestSupport.stopServer(server);
    }

    @Test
    public void topUpChargeReservesTheChosenProductAndOpensTheGateway() {
        // setup() runs create, start and resume, so the screen is ready for input when get()
        // returns it.
        PurchaseChargeActivity activity = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        // Irancell: direct, special, PIN, custom; the first is the direct charge.
        tap(chargeGroups(activity, "09351234567", 4).getChildAt(0));
        // Takes the second amount (position 1) in the direct group's list; the assertion below
        // expects 21800, formatted with Tools.formatPriceToFarsi and joined to the currency word
        // with no space.
        tapAmount(activity, 1);
        TextView amount = activity.findViewById(R.id.charge_show_item_selected).findViewById(R.id.tv_charge_amount);
        assertEquals(Tools.formatPriceToFarsi("21800") + "ریال", amount.getText().toString());

        // The pay button lives inside the selected-item sheet, so the lookup goes through that
        // container first; waiting for an ACTION_VIEW intent confirms the app handed a URL to the
        // browser.
        activity.findViewById(R.id.charge_show_item_selected).findViewById(R.id.btn_pay).performClick();
        Intent gateway = waitForStarted(activity, Intent.ACTION_VIEW);
        // The reservation is stored as an InquirySuccessPayModel, and its refNo builds the
        // expected URL: server address, then "/pay/", then refNo.
        List<InquirySuccessPayModel> saved = LitePal.findAll(InquirySuccessPayModel.class);
        assertEquals(server.getAddress() + "/pay/" + saved.get(0).getRefNo(), gateway.getDataString());

        // The number is kept among the saved numbers: the next visit lists it, and it can be removed.
        PurchaseChargeActivity again = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        // A second instance of the screen reads the saved numbers back from storage; the waitFor
        // below expects exactly the one number just used.
        RecyclerView numbers = again.findViewById(R.id.recyclerNumbers);
        waitFor(() -> numbers.getAdapter() != null && numbers.getAdapter().getItemCount() == 1);
        // clickRow binds the row straight through the adapter, so the delete icon can be clicked
        // without laying the list out.
        clickRow(numbers, 0, R.id.imgDelete);
        // Confirms the delete prompt; the list is expected to drop to zero rows afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        waitFor(() -> numbers.getAdapter().getItemCount() == 0);
    }

    @Test
    public void pinChargePaidFromTheWalletIsSavedAndListed() {
        // The PIN costs 10000 by the final assertion, so this balance covers it and should end at
        // 990000.
        account.balance = 1000000;
        // With a password already stored, the dialog shows only the password field, which is why
        // enterPassword is called with repeat false.
        Statics.setPassword("1234");
        PurchaseChargeActivity charge = buyPinFromTheWallet();
        enterPassword("1234", false);
        // The result screen receives the PIN as a serializable extra named "pin", which must match
        // the one saved in the database.
        Intent result = waitForStarted(charge, RESULT);
        PinCharge pin = LitePal.findFirst(PinCharge.class);
        assertEquals(pin.getChargePin(), ((PinCharge) result.getSerializableExtra("pin")).getChargePin());
        assertEquals(1000000 - 10000, account.balance);
        PinChargeListActivity list = Robolectric.buildActivity(PinChargeListActivity.class).setup().get();
        // PinChargeListActivity uses a ListView under this id; one stored PIN should produce one
        // adapter item.
        assertEquals(1, ((ListView) list.findViewById(R.id.act_shop_report_recyclerview)).getAdapter().getCount());
    }

    @Test
    public void pinChargeReplayedSavesThePinAndTheListShowsPinAndSerial() {
        account.balance = 1000000;
        Statics.setPassword("1234");
        buyPinFromTheWallet();
        // The approve gets no answer: the purchase is kept, and the main menu approves it again.
        BackEndServer.Handler approve = server.handler("220/300000");
        // Throwing inside the handler means the approve request never gets a normal reply, which
        // is the lost-answer case under test.
        server.on("220/300000", (request, device, reply) -> {
            throw new IllegalStateException("no answer");
        });
        enterPassword("1234", false);
        // Waits for the failing request to finish, so the ChargeTransaction counted next is the
        // pending purchase the app kept.
        waitForRequests();
        assertEquals(1, LitePal.findAll(ChargeTransaction.class).size());
        // The real handler is restored before MainMenuActivity starts, because the menu's replay
        // sends the same request.
        server.on("220/300000", approve);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The replay ends by opening the result screen, and afterwards no pending
        // ChargeTransaction should remain.
        Intent result = waitForStarted(menu, RESULT);
        assertTrue(LitePal.findAll(ChargeTransaction.class).isEmpty());
        // Paid from the wallet, as the lost approve would have been.
        assertEquals(1000000 - 10000, account.balance);
        PinCharge pin = LitePal.findFirst(PinCharge.class);
        // The PIN is stored with operator type 1 for the 0912 number that buyPinFromTheWallet buys
        // for, and with a 16-character PIN.
        assertEquals(1, pin.getOperatorType());
        assertEquals(16, pin.getChargePin().length());
        // The result intent carries the approve's code under "pr_code"; 0 is returned only if the
        // extra is missing.
        assertEquals(300000, result.getIntExtra("pr_code", 0));
        // The transaction history is written asynchronously, so the test polls for a status-0
        // entry whose details contain both the PIN and the serial.
        waitFor(() -> DatabaseManager.dbh.getEntireTransactions().stream()
                .anyMatch(t -> t.getStatusType() == 0 && t.getTransactionDetails().contains(pin.getChargePin())
                        && t.getTransactionDetails().contains(pin.getChargeSerial())));

        PinChargeListActivity list = Robolectric.buildActivity(PinChargeListActivity.class).setup().get();
        ListView pins = list.findViewById(R.id.act_shop_report_recyclerview);
        assertEquals(1, pins.getAdapter().getCount());
        // The adapter count is known at once, but the ListView creates its row view only after a
        // layout pass, so the test waits for the child before using it.
        waitFor(() -> pins.getChildCount() == 1);
        View row = pins.getChildAt(0);
        tap(row.findViewById(R.id.iv_share));
        // Sharing goes through a chooser; the text to share is in the inner intent carried in
        // EXTRA_INTENT.
        Intent shared = waitForStarted(list, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(pin.getChargePin()));
        // Tapping the PIN container opens the result screen; the screen is then built from that
        // intent to read the detail text it shows.
        tap(row.findViewById(R.id.ll_charge_pin_container));
        Intent shown = waitForStarted(list, RESULT);
        // The activity is built from the captured intent, because the list screen only records the
        // start and does not create it.
        TransactionResultActivity screen = Robolectric.buildActivity(TransactionResultActivity.class, shown).setup().get();
        String detail = ((TextView) screen.findViewById(R.id.tv_transaction_result_detail)).getText().toString();
        assertTrue(detail.contains(pin.getChargePin()));
        assertTrue(detail.contains(pin.getChargeSerial()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void pinsSelectedByALongPressAreDeleted() {
        // Twelve PINs are saved in order, so their ids are expected to be 1 to 12; the date suffix
        // is i % 10, e.g. i = 10 gives "1403/01/00" and i = 12 gives "1403/01/02".
        for (int i = 1; i <= 12; i++) {
            new PinCharge("serial" + i, "pin" + i, 1, false, 10000, "1403/01/0" + (i % 10)).save();
        }
        PinChargeListActivity list = Robolectric.buildActivity(PinChargeListActivity.class).setup().get();
        ListView pins = list.findViewById(R.id.act_shop_report_recyclerview);
        View delete = list.findViewById(R.id.delete_transactions_button);
        // The delete button stays hidden until a long press starts selecting.
        assertFalse(delete.isShown());
        // PIN 12 comes first; PIN 2, selected and unselected again, stays, as does PIN 1.
        AppTestSupport.press(AppTestSupport.shownRow(pins, 0).findViewById(R.id.ll_charge_pin_container));
        // The long press on row 0 selects PIN 12 and brings the delete button up.
        assertTrue(delete.isShown());
        // The selection shows behind the selected row's amount, and behind no other row's.
        assertEquals(R.drawable.selected_rounded_trsansulant, backgroundBehind(AppTestSupport.shownRow(pins, 0), R.id.rl_pin_container, R.id.tv_pin_amount));
        assertEquals(R.drawable.rounded_trsansulant, backgroundBehind(AppTestSupport.shownRow(pins, 1), R.id.rl_pin_container, R.id.tv_pin_amount));
        // Once selection mode is on, a tap toggles a row, so two taps on row 10 (PIN 2) leave it
        // unselected.
        tap(AppTestSupport.shownRow(pins, 10).findViewById(R.id.ll_charge_pin_container));
        tap(AppTestSupport.shownRow(pins, 10).findViewById(R.id.ll_charge_pin_container));
        // Deleting removes only what is still selected, which is PIN 12, and hides the button
        // again.
        tap(delete);
        assertFalse(delete.isShown());
        // The ids remaining afterwards are gathered to show which rows were removed: 12 minus 1
        // leaves 11.
        List<Integer> left = new ArrayList<>();
        for (PinCharge pin : LitePal.findAll(PinCharge.class)) {
            left.add(pin.getId());
        }
        assertEquals(11, left.size());
        assertTrue(!left.contains(12) && left.contains(2) && left.contains(1));

        // A PIN marked used looks used.
        int used = ((PinCharge) pins.getAdapter().getItem(0)).getId();
        // Selects the row now at the top, then marks it used; the loop below checks that this PIN
        // alone is flagged consumed.
        AppTestSupport.press(AppTestSupport.shownRow(pins, 0).findViewById(R.id.ll_charge_pin_container));
        tap(list.findViewById(R.id.consume_pin_button));
        for (PinCharge pin : LitePal.findAll(PinCharge.class)) {
            assertEquals(pin.getId() == used, pin.isConsumed());
        }
        // The list may re-order after the change, so this searches for the row holding the used
        // PIN; it expects that PIN to be present.
        int row = 0;
        while (((PinCharge) pins.getAdapter().getItem(row)).getId() != used) {
            row++;
        }
        // The used PIN's row should show the consumed background behind its amount.
        assertEquals(R.drawable.consumed_rounded_trsansulant, backgroundBehind(AppTestSupport.shownRow(pins, row), R.id.rl_pin_container, R.id.tv_pin_amount));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void internetPackagePaidByWalletAfterSettingItsPassword() {
        // No password is set in this test, so the wallet flow begins by asking for a new one.
        account.balance = 1000000;
        Purchase3GPackageActivity packages = packagesOf("09121234567");
        // The close control is hidden until a package is chosen and its details show.
        View close = packages.findViewById(R.id.act_purchase_3g_package_img_close);
        assertFalse(close.isShown());
        // Choosing a package reveals its price text; the price is kept to compare with what the
        // wallet is charged.
        chooseFirstPackage(packages);
        TextView priceText = packages.findViewById(R.id.package_price_txt);
        assertTrue(priceText.isShown());
        String price = priceText.getText().toString();
        // The ✕ hides the details; the package stays chosen and is the one bought.
        tap(close);
        // After close the details are hidden, yet next step still buys the chosen package.
        assertFalse(priceText.isShown());
        // Proceeds to payment with the package chosen before the details were closed.
        tap(packages.findViewById(R.id.next_step_button));

        // No wallet password yet: the app asks for a new one, then for the password itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
        // The first dialog is the new-password one, which has the repeat field; the value entered
        // is saved as the password.
        enterPassword("1234", true);
        assertEquals("1234", Statics.getPassword());
        // The next dialog asks for the password itself, so there is no repeat field.
        enterPassword("1234", false);
        Intent done = waitForStarted(packages, RESULT);
        // The success message is checked on a result screen built from the captured intent.
        TransactionResultActivity result = Robolectric.buildActivity(TransactionResultActivity.class, done).setup().get();
        assertEquals(result.getString(R.string.tran_result_success_package),
                ((TextView) result.findViewById(R.id.tv_transaction_result_message)).getText().toString());
        // The package price is not fixed by the test, so the amount paid is taken from the balance
        // drop and must be positive.
        long paid = 1000000 - account.balance;
        assertTrue(paid > 0);
        // The app's cached balance must equal the server's new balance as a string.
        assertEquals(String.valueOf(account.balance), Statics.myBalance);
        // The price shown earlier must contain the paid amount formatted by
        // Tools.formatPriceToFarsi.
        assertTrue(price.contains(Tools.formatPriceToFarsi(String.valueOf(paid))));
        // Each group is headed by its name, the weekly packages' too.
        ExpandableListView list = packages.findViewById(R.id.elw_products_list);
        // Each header is built with getGroupView and a null convertView, then read from its title
        // view.
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            headers.add(((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.title)).getText().toString());
        }
        // headers.toString() serves as the failure message, listing every header that was found.
        assertTrue(headers.toString(), headers.contains(packages.getString(R.string.PACKAGE_W)));
    }

    @Test
    public void wrongWalletPasswordLeavesTheWalletAlone() {
        // The stored password is 1234 while 4321 is entered, to test the wrong-password branch.
        account.balance = 1000000;
        Statics.setPassword("1234");
        Purchase3GPackageActivity packages = buyFirstPackage("09351234567");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
        enterPassword("4321", false);
        // The wrong password leads to an AnnounceDialog whose body is the wrong-password message.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof AnnounceDialog);
        assertEquals(packages.getString(R.string.message_error_entered_wrong_wallet_password),
                ((TextView) shown.findViewById(R.id.body_txt)).getText().toString());
        // The balance has to stay unchanged after the refused attempt.
        assertEquals(1000000, account.balance);
    }

    @Test
    public void walletShowsBalanceAndReservesTheChosenTopUp() {
        // The credit text is expected as 120000 formatted, a space, then the currency word.
        account.balance = 120000;
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RadioGroup amounts = wallet.findViewById(R.id.act_wallet_rg_wallet_group);
        // The amount radio buttons come from a request, so the test waits for the first one before
        // reading the screen.
        waitFor(() -> amounts.getChildCount() > 0);
        TextView credit = wallet.findViewById(R.id.tv_wallet_credit);
        assertEquals(Tools.formatPriceToFarsi("120000") + " ریال", credit.getText().toString());
        // The last amount is the custom one.
        ((RadioButton) amounts.getChildAt(amounts.getChildCount() - 1)).setChecked(true);
        ((EditText) wallet.findViewById(R.id.act_wallet_tv_desired_amount)).setText("300000");
        // Pressing increase records the transaction details, which must contain the formatted
        // 300000.
        wallet.findViewById(R.id.act_wallet_btn_increase).performClick();
        assertTrue(Statics.getLastTransactionDetails().contains(Tools.formatPriceToFarsi("300000")));
        // The reservation is accepted and the gateway step (not rebuilt) begins: no error dialog.
        waitForRequests();
        // Passes when no dialog was ever shown or the latest one is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void walletWithOnlyTheSepGatewayOffersItsTopUp() {
        // Wraps the original handler: its reply is built first, then two ex_data flags are set to
        // "0" and "1".
        BackEndServer.Handler ways = server.handler("100/100004");
        server.on("100/100004", (request, device, reply) -> {
            ways.handle(request, device, reply);
            reply.getJSONObject("ex_data").put("mcampg", "0").put("sepmpg", "1");
        });
        // With the changed flags, the increase button's label is expected to be the gateway text
        // in the assertion.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RadioGroup amounts = wallet.findViewById(R.id.act_wallet_rg_wallet_group);
        waitFor(() -> amounts.getChildCount() > 0);
        assertEquals("درگاه پرداخت تلفن همراه سامان", ((TextView) wallet.findViewById(R.id.act_wallet_btn_increase)).getText().toString());
    }

    @Test
    public void charityListsTheCharitiesAndAsksForAnAmount() {
        CharityActivity charity = Robolectric.buildActivity(CharityActivity.class).setup().get();
        Spinner charities = charity.findViewById(R.id.charity_spinner);
        // The spinner fills after a request, so the test waits until its last item is the expected
        // charity.
        waitFor(() -> "محک".equals(charities.getAdapter().getItem(charities.getAdapter().getCount() - 1)));
        EditText amount = charity.findViewById(R.id.charity_amount_field);
        // Pressing next with an empty amount should set the empty-field error on the amount field.
        charity.findViewById(R.id.next_step_data_button).performClick();
        assertEquals(charity.getString(R.string.empty_field_error_fa), amount.getError().toString());

        // Index 2 is expected to be that same charity, as the check below requires the details'
        // first line to be its name.
        charities.setSelection(2);
        amount.setText("50000");
        charity.findViewById(R.id.next_step_data_button).performClick();
        // The details are expected to begin with the charity name, a newline, the amount label and
        // " : ".
        assertTrue(Statics.getLastTransactionDetails().startsWith("محک\n" + charity.getString(R.string.insert_paayment_price_label_fa) + " : "));
        assertTrue(Statics.getLastTransactionDetails().contains(Tools.formatPriceToFarsi("50000")));
    }

    @Test
    public void customChargeAmountMustBeAMultipleOfAThousand() {
        PurchaseChargeActivity activity = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        // Hamrah-e Aval: direct, custom, PIN in ChargeGroup order; the custom amount is the second.
        tap(chargeGroups(activity, "09121234567", 3).getChildAt(1));
        EditText custom = activity.findViewById(R.id.tv_custom_charge);
        // 25500 / 1000 = 25.5, which is not a whole thousand, so the custom amount should be
        // refused.
        custom.setText("25500");
        activity.findViewById(R.id.btn_pay_custom).performClick();
        // The error is recognised by a fragment of its text, and no reservation may be stored.
        assertTrue(custom.getError().toString().contains("ضریبی از"));
        assertTrue(LitePal.findAll(InquirySuccessPayModel.class).isEmpty());
    }

    @Test
    public void customChargeOfElevenDigitsIsRefusedAsTooLarge() {
        PurchaseChargeActivity activity = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        tap(chargeGroups(activity, "09121234567", 3).getChildAt(1));
        EditText custom = activity.findViewById(R.id.tv_custom_charge);
        // Eleven digits; the error must contain its own fragment and nothing may be saved.
        custom.setText("10000000000");
        activity.findViewById(R.id.btn_pay_custom).performClick();
        assertTrue(custom.getError().toString().contains("حداکثر"));
        assertTrue(LitePal.findAll(InquirySuccessPayModel.class).isEmpty());
    }

    @Test
    public void shatelNumberIsNotTakenForHamrahAval() {
        // The number starts 0998; the next screen should get operatorType 5 for it.
        Purchase3GPackageInitiateActivity initiate = Robolectric.buildActivity(Purchase3GPackageInitiateActivity.class).setup().get();
        ((EditText) initiate.findViewById(R.id.act_3g_initiate_et_mobile)).setText("09981234567");
        initiate.findViewById(R.id.act_3g_initiate_btn_next).performClick();
        Intent next = waitForStarted(initiate, Purchase3GPackageActivity.class.getName());
        assertEquals(5, next.getIntExtra("operatorType", 0));
    }

    @Test
    public void pendingPackageIsReplayedAndThenRemoved() {
        // Package 102 of Hamrah-e Aval, paid at the bank before the approve was lost.
        KarenBusiness.addRemainedPackageTransaction("09121234567", 102, 250000, "889900");
        // Starting the main menu is enough to replay the pending package approve.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The pending package row is removed once the replay finishes.
        waitFor(() -> LitePal.findAll(PackageTransaction.class).isEmpty());
        // The approve is recorded as done, with the bank's trace; the wallet was not touched.
        waitFor(() -> DatabaseManager.dbh.getEntireTransactions().stream()
                .anyMatch(t -> t.getStatusType() == 0 && t.getMessage().contains("889900")));
        // Balance is 0 and never set in this test; the check shows the replay did not charge the
        // wallet.
        assertEquals(0, account.balance);
    }

    @Test
    public void pendingTopUpIsReplayedOnceAndThenRemoved() {
        // A direct top-up of 20,000 for an Irancell number, paid from the wallet before the approve was lost.
        account.balance = 1000000;
        // The wallet has 1000000, so a charge from it here would be visible in the final balance.
        KarenBusiness.addRemainedChargeTransaction(2, "09351234567", 0, 20000, "0");
        // Two quick returns to the main menu: the server holds the replay's approve until the second.
        CountDownLatch resumedAgain = new CountDownLatch(1);
        BackEndServer.Handler approve = server.handler("220/300000");
        server.on("220/300000", (request, device, reply) -> {
            resumedAgain.await(30, TimeUnit.SECONDS);
            approve.handle(request, device, reply);
        });
        // Starts the menu, then pauses and resumes it, and only then releases the held approve.
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu.pause().resume();
        resumedAgain.countDown();
        // Waits for the pending top-up to be removed after the approve completes.
        waitFor(() -> LitePal.findAll(ChargeTransaction.class).isEmpty());
        // A later return finds nothing to replay: the top-up is bought once.
        menu.pause().resume();
        waitForRequests();
        // Exactly one transaction is recorded on the account, so the top-up was bought once.
        assertEquals(1, account.transactions.size());
        // The replay sends no operator: it is charged the product's listed price, with its tax, under Irancell.
        assertEquals(1000000 - 21800, account.balance);
        // The transaction is recorded with OperatorId 2.
        assertEquals(2, account.transactions.get(0).optInt("OperatorId"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void simcardNumberChosenOnTheWheelsGoesToTheGateway() {
        // The wallet covers the price, and the wallet is the only way offered: still the gateway.
        account.balance = 1000000;
        PurchaseSimcardInitiate2Activity sim = Robolectric.buildActivity(PurchaseSimcardInitiate2Activity.class).setup().get();
        // The continue button opens the precode sheet; its list is reached through the sheet
        // container.
        sim.findViewById(R.id.continu_data_button).performClick();
        RecyclerView precodes = sim.findViewById(R.id.prefix_phone_bottom_sheet).findViewById(R.id.list_view_prefix_phone);
        waitFor(() -> precodes.getAdapter() != null);
        // Chooses precode row 1 through the adapter, which makes the next step button appear.
        clickRow(precodes, 1, R.id.txt_prefix);
        View next = sim.findViewById(R.id.next_step_data_button);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        RecyclerView numbers = sim.findViewById(R.id.recycler_view);
        // The numbers list is filled after a request, so the test waits for a child before
        // counting.
        waitFor(() -> numbers.getChildCount() > 0);
        // Prepaid, normal grade, precode 0919 and its first prefix 123, any last four digits.
        assertEquals(2, numbers.getAdapter().getItemCount());
        tap(numbers.getChildAt(0));
        String chosen = Statics.getLastTransactionDetails();
        assertTrue(chosen.contains("0919123"));
        assertTrue(chosen.contains(Tools.formatPriceToFarsi("500000")));

        // The chosen number's sheet opens with its description and its pay button on the screen.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(sim.findViewById(R.id.simcard_item_selected));
        // The pay button is tapped only after the selected-item sheet is fully expanded.
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        tap(sim.findViewById(R.id.simcard_item_selected).findViewById(R.id.btn_pay));
        Intent gateway = waitForStarted(sim, Intent.ACTION_VIEW);
        // The reservation is stored with the type string the app uses for SIM purchases, and its
        // refNo forms the gateway URL.
        InquirySuccessPayModel saved = LitePal.findFirst(InquirySuccessPayModel.class);
        assertEquals("purchesSimCard", saved.getType());
        assertEquals(server.getAddress() + "/pay/" + saved.getRefNo(), gateway.getDataString());
    }

    @Test
    public void pendingSimcardIsReplayedAndListed() {
        // Number 1 of the stock: 0912, prefix 123, prepaid, normal grade.
        KarenBusiness.addRemainedSimcardTransaction(1, 71, 500000, 1, "علی رضایی", "4455");
        // The menu replays the pending SIM purchase; the result carries pr_code 340000 and the
        // pending row is removed.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent result = waitForStarted(menu, RESULT);
        assertEquals(340000, result.getIntExtra("pr_code", 0));
        assertTrue(LitePal.findAll(SimcardTransaction.class).isEmpty());

        // The list screen shows the sold SIM with the owner name saved with the pending purchase.
        SimcardListActivity list = Robolectric.buildActivity(SimcardListActivity.class).setup().get();
        ListView sims = list.findViewById(R.id.act_shop_report_recyclerview);
        assertEquals(1, sims.getAdapter().getCount());
        View row = AppTestSupport.shownRow(sims, 0);
        assertEquals("علی رضایی", ((TextView) row.findViewById(R.id.tv_owner_name)).getText().toString());
        // By the time the row is read, the loading progress bar is no longer shown.
        assertFalse(list.findViewById(R.id.loading_progressbar).isShown());
        // A long press on the SIM container selects the row and puts the selected background
        // behind the owner name.
        AppTestSupport.press(row.findViewById(R.id.sim_container));
        assertEquals(R.drawable.selected_rounded_trsansulant, backgroundBehind(row, R.id.rl_sim_container, R.id.tv_owner_name));
        // The SimcardProduct saved for the sale has a number starting 0912123.
        SimcardProduct sold = LitePal.findFirst(SimcardProduct.class);
        assertTrue(sold.getCellNumber().startsWith("0912123"));
    }

    @Test
    public void simcardSearchListsThePrepaidNumbersForTheOwnerToChoose() {
        PurchaseSimcardInitiateActivity initiate = Robolectric.buildActivity(PurchaseSimcardInitiateActivity.class).setup().get();
        // Next on the initiate screen starts PurchaseSimcardActivity, which is then built from
        // that intent.
        initiate.findViewById(R.id.next_step_data_button).performClick();
        Intent next = waitForStarted(initiate, PurchaseSimcardActivity.class.getName());
        PurchaseSimcardActivity choose = Robolectric.buildActivity(PurchaseSimcardActivity.class, next).setup().get();
        RadioGroup numbers = choose.findViewById(R.id.rg_sim_group);
        // Every prepaid number in stock: three precodes, two prefixes, two grades, two each.
        assertEquals(24, numbers.getChildCount());
        ((EditText) choose.findViewById(R.id.tv_owner_name)).setText("مریم احمدی");
        // With an owner name entered, next records details that contain the name.
        choose.findViewById(R.id.next_step_data_button).performClick();
        String details = Statics.getLastTransactionDetails();
        assertTrue(details.contains("مریم احمدی"));
        // The first radio text is split on " - ", and its third part must appear in the recorded
        // details.
        assertTrue(details.contains(((RadioButton) numbers.getChildAt(0)).getText().toString().split(" - ")[2]));
    }

    /** The drawable that a row's container paints behind the given text, or 0 if the text lies outside it. */
    private static int backgroundBehind(View row, int containerId, int textId) {
        // The container whose background is compared when the walk up from the text reaches it.
        View container = row.findViewById(containerId);
        // Walks from the text view up through its parents; if the container is never reached, the
        // loop ends at the root and 0 is returned.
        for (View view = row.findViewById(textId); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == container) {
                // The three drawables are tried in turn, and the first whose ConstantState equals
                // the container background's is returned.
                for (int id : new int[] {R.drawable.rounded_trsansulant, R.drawable.selected_rounded_trsansulant, R.drawable.consumed_rounded_trsansulant}) {
                    // Drawables inflated from the same resource share a ConstantState, so this
                    // identity check tells which resource is set.
                    if (container.getBackground().getConstantState() == row.getResources().getDrawable(id).getConstantState()) {
                        return id;
                    }
                }
            }
        }
        // Returned when the text lies outside the container or when none of the three drawables
        // matches.
        return 0;
    }

    /**
     * Takes Hamrah-e Aval's first PIN charge and pays from the wallet, chosen in the payment-way
     * dialog (the gateway is offered too), up to its password.
     */
    private PurchaseChargeActivity buyPinFromTheWallet() {
        // Wraps the payment-ways handler, keeping the original reply and setting one ex_data flag
        // to "1".
        BackEndServer.Handler ways = server.handler("100/100004");
        server.on("100/100004", (request, device, reply) -> {
            ways.handle(request, device, reply);
            reply.getJSONObject("ex_data").put("mcampg", "1");
        });
        PurchaseChargeActivity activity = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        // Takes group index 2 of the three groups, then its first amount.
        tap(chargeGroups(activity, "09121234567", 3).getChildAt(2));
        tapAmount(activity, 0);
        activity.findViewById(R.id.charge_show_item_selected).findViewById(R.id.btn_pay).performClick();
        // Pay opens the PaymentWayDialog; choosing the wallet row then opens the
        // WalletPasswordDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentWayDialog);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_payway_liner_wallet));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
        return activity;
    }

    /**
     * Types the number, taps the choose-charge card and returns the charge groups as they show.
     * The products are answered once the groups sheet is open: PurchaseChargeActivity opens it
     * before asking, and a sheet still opening when its list fills stops at its empty height,
     * with the lower rows below the screen.
     */
    private ListView chargeGroups(PurchaseChargeActivity activity, String number, int count) {
        // The products request is held on this latch until the groups sheet is fully open.
        CountDownLatch sheetOpen = new CountDownLatch(1);
        BackEndServer.Handler products = server.handler("200/390000");
        // The replacement handler waits up to 30 seconds and then returns the original handler's
        // reply.
        server.on("200/390000", (request, device, reply) -> {
            sheetOpen.await(30, TimeUnit.SECONDS);
            products.handle(request, device, reply);
        });
        ((EditText) activity.findViewById(R.id.act_purchase_charge2_tv_cell_number)).setText(number);
        // Tapping the card opens the groups sheet and sends the products request.
        tap(activity.findViewById(R.id.crd_choose_charge));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.charge_type_bottom_sheet));
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Released only once the sheet reports STATE_EXPANDED, so the groups fill a sheet that is
        // already open.
        sheetOpen.countDown();
        ListView groups = activity.findViewById(R.id.list_view_prefix_phone);
        // Waits until exactly count rows are drawn; callers pass 4 or 3 depending on the number's
        // operator.
        waitFor(() -> groups.getChildCount() == count);
        return groups;
    }

    /** Taps the row of an amount in the list of a charge group, as it shows once its sheet is open. */
    private static void tapAmount(PurchaseChargeActivity activity, int position) {
        // The amounts sheet is a separate one; taps wait until it is expanded.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.charge_type_phone_bottom_sheet));
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        RecyclerView amounts = activity.findViewById(R.id.frg_mci_charge_recycler_view);
        // Waits until the amounts list has drawn a row at the position before tapping inside it.
        waitFor(() -> amounts.getChildCount() > position);
        tap(amounts.getChildAt(position).findViewById(R.id.item_charge_liner));
    }

    /** Asks for the packages of a number, takes the first of the first group and goes on to pay. */
    private static Purchase3GPackageActivity buyFirstPackage(String number) {
        // Clicks next step straight after choosing; callers then wait for the dialog that follows.
        Purchase3GPackageActivity packages = packagesOf(number);
        chooseFirstPackage(packages);
        packages.findViewById(R.id.next_step_button).performClick();
        return packages;
    }

    /** Asks for the packages of a number and opens the screen that lists them. */
    private static Purchase3GPackageActivity packagesOf(String number) {
        // The initiate screen only starts the next one; that screen is built here from the
        // captured intent.
        Purchase3GPackageInitiateActivity initiate = Robolectric.buildActivity(Purchase3GPackageInitiateActivity.class).setup().get();
        ((EditText) initiate.findViewById(R.id.act_3g_initiate_et_mobile)).setText(number);
        initiate.findViewById(R.id.act_3g_initiate_btn_next).performClick();
        // Waits for the start of Purchase3GPackageActivity, matched by its class name.
        Intent next = waitForStarted(initiate, Purchase3GPackageActivity.class.getName());
        return Robolectric.buildActivity(Purchase3GPackageActivity.class, next).setup().get();
    }

    /** Takes the first package of the first group. */
    private static void chooseFirstPackage(Purchase3GPackageActivity packages) {
        ExpandableListView list = packages.findViewById(R.id.elw_products_list);
        // Once group 0 is expanded, flat position 0 is its header and position 1 is its first
        // package.
        list.expandGroup(0);
        // The view is null and the id 0; only the flat position 1 selects the package.
        list.performItemClick(null, 1, 0);
    }

    /** Binds one row of a list through its adapter and clicks the view with this id in it. */
    private static void clickRow(RecyclerView list, int position, int id) {
        // The holder is created and bound straight through the adapter, with no layout, so rows
        // can be clicked before the list is drawn.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The click happens on the detached holder's view, and idle() then runs the work it
        // posted.
        holder.itemView.findViewById(id).performClick();
        idle();
    }

    /** Types into the wallet password dialog on top, whose repeat field shows only for a new password, and confirms. */
    private static void enterPassword(String password, boolean repeat) {
        // Works on the latest dialog, so the caller must have waited for a WalletPasswordDialog
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_inputdata_et_password)).setText(password);
        EditText again = dialog.findViewById(R.id.act_inputdata_et_repassword);
        // Asserting the repeat field's visibility against repeat catches a dialog that is in the
        // wrong mode.
        assertEquals(repeat, again.isShown());
        if (repeat) {
            again.setText(password);
        }
        // Confirming hands over the password; idle() runs the main-looper work the confirm posts.
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        idle();
    }
}
