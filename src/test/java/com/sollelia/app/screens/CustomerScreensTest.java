/*
 * Opens each customer-facing activity and dialog under Robolectric for a normal user and checks
 * that a given view can be found in it. A Screens helper built before each test owns a server,
 * stopped after each test, and a failures list. Its open and show calls record problems in that
 * list. Each test therefore runs through all its screens, and the closing assertTrue reports every
 * recorded failure joined by newlines.
 */
package com.sollelia.app.screens;

import static com.sollelia.app.screens.Screens.intent;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sollelia.app.AppTestSupport;
import com.google.gson.Gson;
import com.sollelia.app.R;
import com.sollelia.app.activities.*;
import com.sollelia.app.activities.password.*;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CommentDialog;
import com.sollelia.app.dialogs.HelpDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.fragmentinquiry.WaterInqueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Each customer screen of activities/ and activities/password/ opens, with the extras its caller
 * passes, and shows its main view; so do the dialogs of dialogs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    /**
     * A new Screens per test, so the failures list and the server never carry over between tests.
     */
    private Screens screens;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void registered() throws Exception {
        // USER_TYPE_NORMAL selects the customer user type for the screens opened below.
        screens = new Screens(Statics.USER_TYPE_NORMAL);
    }

    @After
    public void stopServer() {
        // Stops the server held by Screens after each test.
        AppTestSupport.stopServer(screens.server);
    }

    @Test
    public void activitiesOpen() {
        // The receipt screens take a TransactionNewItemModel. It is built from JSON with Gson, so
        // the keys must match the model's serialized field names.
        TransactionNewItemModel topUp = new Gson().fromJson("{\"Id\":7,\"PrCode\":300000,\"Status\":0,\"AffectiveAmount\":10000,"
                + "\"OriginalAmount\":10000,\"CellNumber\":\"09121234567\",\"Occurrence\":\"2026-12-17T10:00:00\",\"RRN\":\"123456\","
                + "\"LocalTrace\":3,\"OperatorId\":1,\"RequestType\":1,\"TitleFa\":\"شارژ\",\"BalanceAmount\":0}", TransactionNewItemModel.class);
        // Each open gives the intent and the id of a view the opened layout must contain.
        screens.open(intent(SplashScreen.class), R.id.btn_app_logo);
        screens.open(intent(ActivationActivity.class), R.id.mobile_num_field);
        screens.open(intent(RegistrationActivity.class, "phone", "09121234567"), R.id.mobile_num_field);
        screens.open(intent(MainMenuActivity.class), R.id.rl_map);
        screens.open(intent(MainActivity.class), R.id.help_icon);
        screens.open(intent(AboutUsActivity.class), R.id.about_us_tv_body);
        screens.open(intent(AnnounceActivity.class, "body", "پیام"), R.id.announce_tv_body);
        screens.open(intent(SupportActivity.class), R.id.iv_email_support);
        screens.open(intent(SettingsActivity.class), R.id.switch_pin_code);
        screens.open(intent(ProfileActivity.class), R.id.first_name_field);
        screens.open(intent(OverlayButtonActivity.class), R.id.act_overlay_ch_on_off_service2);
        screens.open(intent(MessageListActivity.class), R.id.act_msg_nomore);
        screens.open(intent(TransactionListActivity.class), R.id.act_shop_report_recyclerview);
        // The receipt screens receive the model under transactionModel together with from set to
        // "main".
        screens.open(intent(ReceiptActivity.class, "transactionModel", topUp, "from", "main"), R.id.lnl_view_recipt);
        screens.open(intent(DetailReceiptActivity.class, "transactionModel", topUp, "from", "main"), R.id.crd_receipt);
        screens.open(intent(ManageInputDataActivity.class), R.id.datatype_list);
        // Both data screens use the same data type, so the edit screen works on an entry of the
        // list opened just before.
        String dataType = Statics.MY_MOBILE_NUMBERS;
        screens.open(intent(InputDataListActivity.class, "data_type", dataType), R.id.data_list);
        screens.open(intent(EditInputDataActivity.class, "data_input", "09121234567", "data_type", dataType), R.id.alias_name_field);
        // Fails once with every recorded failure, so one broken screen does not hide the ones
        // after it.
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    @Test
    public void purchaseAndBillScreensOpen() {
        // Screens that have a static getIntent are opened through it, so they get the extras their
        // callers set.
        screens.open(PurchaseChargeActivity.getIntent(app), R.id.act_purchase_charge2_tv_cell_number);
        screens.open(intent(PinChargeListActivity.class), R.id.act_shop_report_recyclerview);
        screens.open(Purchase3GPackageInitiateActivity.getIntent(app), R.id.act_3g_initiate_et_mobile);
        // The products come from a |-separated record parsed by Internet3GProduct, the same form
        // in which the screen's caller passes them.
        screens.open(intent(Purchase3GPackageActivity.class, "products", Internet3GProduct.get3gProducts("1|50000|45000|1GB|-|30|ماهانه|1"),
                "mobile number", "09121234567", "operatorType", 1, "p_p", 71, "opType", "همراه اول",
                "PostPaid", app.getString(R.string.prepaid_label_fa)), R.id.next_step_button);
        screens.open(intent(PurchaseSimcardInitiateActivity.class), R.id.rl_prepaid_container);
        screens.open(intent(PurchaseSimcardActivity.class, "products", SimcardProduct.getSimcardProduct("5|09121112233|1|250000"),
                "op_code", 1, "prov_code", "21"), R.id.rg_sim_group);
        screens.open(intent(PurchaseSimcardInitiate2Activity.class), R.id.precode_spinner);
        screens.open(intent(SimcardListActivity.class), R.id.act_shop_report_recyclerview);
        screens.open(intent(WalletActivity.class), R.id.tv_wallet_credit);
        screens.open(intent(TransactionResultActivity.class, "pr_code", 100004, "resp", 0), R.id.tv_transaction_result_message);
        screens.open(intent(CharityActivity.class), R.id.charity_spinner);
        screens.open(BillPaymentActivity.getIntent(app), R.id.bill_id_field);
        screens.open(intent(CarPenaltyBillPaymentActivity.class), R.id.bill_id_field);
        screens.open(intent(BillInqueryByIdActivity.class, "position", "1", "title", "استعلام قبض آب", "hintDescription", "شناسه قبض",
                "inquiryType", "استعلام", "min", 6, "max", 13), R.id.btn_inquery);
        // Takes the same extras as BillInqueryByIdActivity above and is checked for its own bill
        // field.
        screens.open(intent(WaterInqueryFragment.class, "position", "1", "title", "استعلام قبض آب", "hintDescription", "شناسه قبض",
                "inquiryType", "استعلام", "min", 6, "max", 13), R.id.edit_bill);
        screens.open(intent(MobileBillPaymentInitiateActivity.class), R.id.mobile_number_field);
        screens.open(intent(MobileBillPaymentActivity.class, "mobile number", "09121234567"), R.id.next_step_button);
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    @Test
    public void passcodeScreensOpen() {
        // Most passcode screens are opened through their getIntent methods; the two ChangePassword
        // screens are opened with bare intents.
        screens.open(DefinePasscodeActivity.getIntent(app, "new", false), R.id.passcode_field);
        screens.open(DefinePasscodeActivity2.getIntent(app, "new"), R.id.passcode_field);
        screens.open(RepeatPasswordActivity.getIntent(app, "1234", false), R.id.repeat_passcode_field);
        screens.open(CurrentPasswordActivity.getIntent(app, "change"), R.id.passcode_field);
        screens.open(EnterPasscodeActivity.getIntent(app), R.id.passcode_field);
        screens.open(EnterPasscodeActivity2.getIntent(app, "main"), R.id.passcode_field);
        screens.open(intent(ChangePasswordActivity.class), R.id.et_old_passcode);
        screens.open(intent(ChangePasswordActivity2.class), R.id.et_old_passcode);
        screens.open(ChangePassword2Activity.getIntent(app, "change"), R.id.passcode_field);
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    @Test
    public void dialogsShow() {
        // open returns the started activity, which then hosts every dialog below.
        Activity host = screens.open(intent(AboutUsActivity.class), R.id.about_us_tv_body);
        screens.show("AnnounceDialog", new AnnounceDialog(host, "پیام", null, 0, null), R.id.body_txt);
        screens.show("HelpDialog", new HelpDialog(host, new ArrayList<>()), R.id.help_list);
        // Callbacks are empty lambdas, since only the appearance of the view is checked.
        screens.show("PaymentWayDialog", new PaymentWayDialog(host, 0, true, true, false, data -> { }), R.id.dialog_payway_liner_wallet);
        screens.show("WalletPasswordDialog", new WalletPasswordDialog(host, data -> { }, 0), R.id.dlg_inputdata_et_password);
        screens.show("CommentDialog", new CommentDialog(host, "", data -> { }, 1), R.id.et_input_field);
        screens.show("InputDialog", new InputDialog(host, "ویرایش عنوان تلفن همراه", 0, 0, false, data -> { }, null), R.id.et_input_field);
        // Two TransactionResultDialog classes exist. This one is named in full from dialogs, and
        // the next one comes from activities through the wildcard import and takes ten arguments.
        screens.show("TransactionResultDialog", new com.sollelia.app.dialogs.TransactionResultDialog(host, "", "", "پرداخت موفق", "",
                null, 0, null), R.id.body_txt);
        screens.show("activities.TransactionResultDialog", new TransactionResultDialog(host, "", "", "پرداخت موفق", "",
                null, 0, null, null, false), R.id.body_txt);
        // As in the other tests, all dialog failures are reported together at the end.
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }
}
