/*
 * Collects a car penalty bill's bill id and payment id, either typed in or read from a
 * 26-character barcode by the camera scanner, and derives the bill amount from the payment id. On
 * submit, attempt validates both ids and asks the server which payment ways are open. It then
 * shows a chooser or goes straight to a single way; the wallet way passes a locally stored
 * password check before approveBillPayment sends the approval. The approval callbacks rewrite the
 * last stored transaction with a status byte and text, then open the result screen. State is
 * shared through Statics (labels, password, balance) and through the billAmount field, and the
 * scanner camera runs only between onResume and onPause.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;
import com.sollelia.app.widgets.KarenTextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the scanner's result handler, handleResult receives each decoded barcode once onResume has
 * registered this activity with mScannerView.
 */
public class CarPenaltyBillPaymentActivity extends CSActivity implements ZXingScannerView.ResultHandler {
    private KarenAutoCompleteTextView billIdField;
    EditText paymentIdField;
    FrameLayout cameraContainer;
    Button sendData;
    private KarenTextView billAmountTextView;
    /**
     * Amount string derived from the payment id; the payment id watcher writes it for display, and
     * attempt recomputes it before it is sent.
     */
    private String billAmount;
    private ImageView billIcon;
    /**
     * Intent for the overlay service, built in onCreate and used both to stop it before the camera
     * permission request and to start it again afterwards.
     */
    private Intent intent3;
    private ZXingScannerView mScannerView;
    /**
     * Holds the last way picked in the chooser: "wallet", "sep" or "mca".
     */
    private String selectedPayWay = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 is the camera request made in onCreate. The overlay service is started whatever
        // the grant result, as long as the setting is on and the service isn't already running.
        if (requestCode == 0) {
            if (Statics.getVerticalOverlayShowingService()) {
                if (!Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class)) {
                    startService(intent3);
                }
            }
        }
    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_CAR_PENALTY_TITLE), getString(R.string.KH_CAR_PENALTY_BODY),
                R.drawable.ic_penalty_blue));
    }

    @Override
    protected void attempt() {
        String billId = billIdField.getText().toString();
        // The type label comes from the bill id and is stored in Statics before any check, so
        // these values change even when validation fails.
        String billType = Tools.getCorrectBillTypeName(this,billId);
        Statics.setLastTransactionLabel(billType);
        Statics.setAliasNameExtra(billType);
        // Payment details start as the type label alone; the success branch below appends both ids
        // to it.
        Statics.setPaymentDetails(billType);

        // Reset errors.
        billIdField.setError(null);
        paymentIdField.setError(null);

        // Payment id without leading zeros.
        String paymentId = paymentIdField.getText().toString().replaceFirst("^0+(?!$)", "");

        boolean cancel = false;
        // Ends up as the last field that failed; the payment id checks run after the bill id
        // checks, so a payment id error takes focus when both fail.
        View focusView = null;

        // Check the bill id.
        if (TextUtils.isEmpty(billId)) {
            billIdField.setError("شناسه قبض نباید خالی باشد.");
            focusView = billIdField;
            cancel = true;
        } else if (!(billId.length() >= 6)) {
            billIdField.setError("شناسه قبض نباید کمتر از 6 کاراکتر باشد.");
            focusView = billIdField;
            cancel = true;
        }

        // Check the payment id.
        if (TextUtils.isEmpty(paymentId)) {
            paymentIdField.setError("شناسه پرداخت نباید خالی باشد.");
            focusView = paymentIdField;
            cancel = true;
        } else if (!(paymentId.length() >= 6)) {
            paymentIdField.setError("شناسه پرداخت نباید کمتر از 6 کاراکتر باشد.");
            focusView = paymentIdField;
            cancel = true;
        } else if (!cancel && !(isCarPenaltyBillPaymentIDValid(billId, paymentId))) {
            // This combined check runs only when both ids passed their length checks. It sends
            // focus back to the bill id and reports in a dialog, not on a field.
            focusView = billIdField;
            cancel = true;
            Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this ,getString(R.string.unknown_police_bill_barcode_error),null, 0,null));
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {

            // Drops the last five digits of the zero-stripped payment id and appends "000". For
            // example, payment id 1234567890 gives 12345 and then 12345000. The earlier length
            // check of at least 6 keeps the prefix non-empty.
            billAmount = paymentId.substring(0, paymentId.length() - 5) + "000";

            Statics.setLastTransactionDetails(getString(R.string.insert_bill_id_label_fa) + " : " + billId +
                    "\n" + getString(R.string.insert_paayment_id_label_fa) + " : " + paymentId + "\n"
                    + getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(billAmount) + " " + getString(R.string.amount_unit_irr_fa));

            Statics.setPaymentDetails(Statics.getPaymentDetails() + "\n" + getString(R.string.insert_bill_id_label_fa) + " : " + billId +
                    "\n" + getString(R.string.insert_paayment_id_label_fa) + " : " + paymentId);

            Statics.setAmountDetails(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(billAmount) + " " + getString(R.string.amount_unit_irr_fa));

            // The product code 320000 and the approval MTI are passed as data describing what will
            // be paid; the inquiry request itself goes out under the authorization MTI.
            inquiryPaymentWay(0, 320000, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, billAmount, billId, paymentId);
        }
    }

    /**
     * Sends the approval for an already chosen payment way. payType selects how the way is worded
     * in the stored text, and resp decides the stored status on success.
     */
    private void approveBillPayment(String billAmount, String billId, String payId, String payMsg, int resp, String payTrace, String serviceRefNo, String refNo, String payType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bank_id", payType);
            jsonObject.put("bill_id", billId);
            jsonObject.put("pay_id", payId);
            jsonObject.put("amnt", billAmount);
            jsonObject.put("pay_resp", resp);
            jsonObject.put("pay_msg", payMsg);
            jsonObject.put("pay_trace", payTrace);
            jsonObject.put("rrn", refNo);
            jsonObject.put("s_ref_no", serviceRefNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String payWay;

        // "0" is the wallet path and "2" the path that shows payMsg followed by its label; any
        // other value stores no payment-way line.
        switch (payType) {

            case "0":
                // payMsg has the form label;balance, and the text after the first ';' is the
                // balance. Without a ';', indexOf returns -1 and the whole payMsg is used.
                String walletBalance = payMsg.substring(payMsg.indexOf(";") + 1);
                payWay = getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(walletBalance) + " ریال";

                break;
            case "2":
                payWay = payMsg + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi);

                break;
            default:
                payWay = "";
        }

        // The approval request uses code 320000. The anonymous task's two string fields are shared
        // by its callbacks and make up the text stored with the transaction.
        MasoudService masoudService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 320000, jsonObject, new LaunchServiceTask() {
            // With resp below 200 (the wallet path passes 1), the details start from the template
            // filled in with payTrace; otherwise they start empty.
            String paymentDetails = resp < 200 ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";
            String transactionDetails = "";

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // The server's description comes first, followed by the transaction line carrying
                // refNo.
                transactionDetails += responseObject.getDescription();
                transactionDetails += "\n" + getString(R.string.transaction_details_fa).replace("transaction_number", refNo);

                // A refused approval is stored as failed (1), whatever resp the caller passed.
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), (byte) 1, payWay + paymentDetails + "\n" + transactionDetails);

                // Result screen with resp 1. This activity is not finished, so going back returns
                // to the filled form.
                Intent intent = new Intent(CarPenaltyBillPaymentActivity.this, TransactionResultActivity.class);
                intent.putExtra("pr_code", 320000);
                intent.putExtra("resp", 1);
                startActivity(intent);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                try {
                    // The reply's ref_no replaces the trace in the template; if the key is
                    // missing, the JSONException keeps the value set at construction.
                    paymentDetails = "\n" + getString(R.string.payment_details_fa).replace("pay_trace", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Assigned rather than appended, so the success text holds only the transaction
                // line.
                transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", refNo);

                // resp 1 is stored as status byte 0 and any other resp as 1.
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), resp == 1 ? (byte) 0 : (byte) 1, payWay + paymentDetails + "\n" + transactionDetails);

                // Result screen with resp 0, and finish() so the paid form can't be reached with
                // back.
                Intent intent = new Intent(CarPenaltyBillPaymentActivity.this, TransactionResultActivity.class);
                intent.putExtra("pr_code", 320000);
                intent.putExtra("resp", 0);
                startActivity(intent);
                finish();
            }

            @Override
            public void jobsWhenResultIsNull(String message) {

                // Hides the loading overlay left visible by inquiryPaymentWay.
                progressbarContainer.setVisibility(View.GONE);

                if (Statics.getLastConnectionStatusCode() >= 400) {
                    Statics.getLastConnectionStatusCode();
                }

                // Without a reply the outcome is unknown (2), unless the server refused the request (4xx).
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? (byte) 1 : (byte) 2, payWay + paymentDetails + "\n" + message);
                // Dismissing this dialog finishes the activity, since the outcome is already
                // stored.
                Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, message, v -> finish(), 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {

            }
        });
        // The result arrives later through the callbacks above.
        masoudService.launch();
    }

    /**
     * Gates wallet payment behind the locally stored password and records a refusal on the last
     * transaction.
     */
    private void approveBillPaymentWithPassword(String billAmount, String billId, String payId, String payMsg, int resp, String payTrace, String serviceRefNo, String refNo, String payType) {
        // An empty stored password means none is registered yet. The register dialog saves one and
        // then calls back into this method.
        if (Statics.getPassword().equals("")) {

            showRegisterPasswordDialog(billAmount, billId, payId, payMsg, resp, payTrace, serviceRefNo, refNo, payType);
        } else {

            // Uses the dialog's entry variant (1), as opposed to the variant 0 used when
            // registering.
            Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new WalletPasswordDialog(CarPenaltyBillPaymentActivity.this, new DataCallback() {
                @Override
                public void onDataInserted(String parameter) {

                    String enteredPass = parameter;

                    // The match is checked before the cancel word, so "cncl" counts as cancel only
                    // when it differs from the stored password.
                    if (Statics.getPassword().equals(enteredPass)) {

                        // Saves the bill id under "bill_ids", the same key that the suggestion
                        // list set up in onCreate reads.
                        Statics.addToMyDataSet(CarPenaltyBillPaymentActivity.this, billId, "bill_ids", null);
                        // The approval callbacks store the outcome and open the result screen.
                        approveBillPayment(billAmount, billId, payId, payMsg, resp, payTrace, serviceRefNo, refNo, payType);
                    } else if (enteredPass.equals("cncl")) {
                        progressbarContainer.setVisibility(View.GONE);
                        // Marks the latest stored transaction as failed (1), with the cancel
                        // message added after payMsg.
                        DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), (byte) 1, payMsg + "\n" + getString(R.string.message_error_cancel_wallet_password));
                    } else {

                        Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, CarPenaltyBillPaymentActivity.this.getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));

                        // A wrong password also stores status 1; the user has to submit again to
                        // retry.
                        DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), (byte) 1, payMsg + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                    }
                }
            }, 1));

        }
    }

    // Car penalty bills carry the type digit 9 just before the bill id's check digit.
    private boolean isCarPenaltyBillPaymentIDValid(String billID, String paymentID) {
        // The checks short-circuit left to right. charAt(length - 2) can't go out of range here,
        // because attempt calls this only after both ids reached 6 characters.
        return Tools.checkBillID(billID) && Tools.checkPaymentID(paymentID)
                && Tools.checkBillIDAndPaymentID(billID, paymentID) && billID.charAt(billID.length() - 2) == '9';
    }

    /**
     * Joins the two ids as billId=paymentId, for example 1234567890123=12345, and raises the
     * loading overlay.
     */
    private void carBillPaySep(String os, String bid, String pid) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("pay_data", bid + "=" + pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //progress bar
        progressbarContainer.bringToFront();
        // bringToFront runs before the overlay is shown so it draws above the scanner view and the
        // fields.
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same packing of the ids as carBillPaySep; callers pass "2" here and "1" there.
     */
    private void carBillPayMca(String os, String bid, String pid) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pay_data", bid + "=" + pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //progress bar
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server which payment ways are enabled for this amount, then routes to the chooser,
     * a single way, or an error.
     */
    private void inquiryPaymentWay(int inputType, int pprCode, int mti, String amount, String billId, String paymentId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_type", inputType);
            jsonObject.put("ppr_code", pprCode);
            jsonObject.put("pmti", mti);
            jsonObject.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent under the authorization MTI with code 100004; the reply's extra data carries one
        // flag per way.
        MasoudService service = new MasoudService(CarPenaltyBillPaymentActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, jsonObject, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Hides the overlay that is raised right after launch at the end of this method.
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                boolean isWallet = false;
                boolean isSep = false;
                boolean isMca = false;
                try {
                    // A flag counts only when it is the string "1". The three reads share one try,
                    // so a missing iswallet also leaves sep and mca off.
                    isWallet = responseObject.getExtraData().getString("iswallet").equals("1");
                    isSep = responseObject.getExtraData().getString("sepmpg").equals("1");
                    isMca = responseObject.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                    // A missing flag leaves that payment way disabled.
                }

                // Runs when the user picks a way in the chooser; each choice follows the same path
                // as the single-way branches below.
                DataCallback dataCallback = new DataCallback() {
                    @Override
                    public void onDataInserted(String parameter) {
                        selectedPayWay = parameter;

                        if (selectedPayWay.equals("wallet")) {
                            // The wallet balance is sent after "label;" so approveBillPayment can
                            // split it off; resp 1 and the "0" values for trace, refs and type
                            // mark the wallet path.
                            approveBillPaymentWithPassword(billAmount, billId, paymentId, "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                        } else if (selectedPayWay.equals("sep")) {
                            carBillPaySep("1", billId, paymentId);
                        } else if (selectedPayWay.equals("mca")) {
                            carBillPayMca("2", billId, paymentId);
                        }
                    }
                };

                // No way enabled: only a dialog is shown, and nothing is stored.
                if (!isMca && !isSep && !isWallet) {
                    Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                } else if ((isMca && isSep && isWallet) || (isMca && isSep) || (isMca && isWallet) || (isSep && isWallet)) {
                    // Any two or more enabled ways open the chooser, which is told which of the
                    // three to offer.
                    Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new PaymentWayDialog(CarPenaltyBillPaymentActivity.this, 0, isWallet, isMca, isSep, dataCallback));
                } else if (isMca && !isSep && !isWallet) {
                    carBillPayMca("2", billId, paymentId);
                } else if (!isMca && isSep && !isWallet) {
                    carBillPaySep("1", billId, paymentId);
                } else {
                    // The only case left here is the wallet alone.
                    approveBillPaymentWithPassword(billAmount, billId, paymentId, "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                }


            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                // Response codes below 1000 show the server's own description; higher codes are
                // mapped to a local message.
                Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, (responseObject.getRespCode() < 1000) ? responseObject.getDescription() : Tools.getErrorMessage(CarPenaltyBillPaymentActivity.this, responseObject.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, message, null, 3, null));
            }
        });
        service.launch();
        // The overlay is shown right after launch and hidden by the reply callbacks.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a wallet password, then re-enters approveBillPaymentWithPassword so the new
     * password is asked for and compared before paying.
     */
    private void showRegisterPasswordDialog(String billAmount, String billId, String payId, String payMsg, int resp, String payTrace, String serviceRefNo, String refNo, String payType) {

        Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new WalletPasswordDialog(CarPenaltyBillPaymentActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String parameter) {

                String enteredPass = parameter;

                // "del" clears the password; re-entering then finds it empty and opens this
                // register dialog again.
                if (enteredPass.equals("del")) {

                    Statics.setPassword("");
                    Toast.makeText(CarPenaltyBillPaymentActivity.this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
                    approveBillPaymentWithPassword(billAmount, billId, payId, payMsg, resp, payTrace, serviceRefNo, refNo, payType);
                } else if (enteredPass.equals("cncl")) {

                    // Cancel here only hides the overlay and, unlike cancel in the entry dialog,
                    // stores nothing on the transaction.
                    progressbarContainer.setVisibility(View.GONE);
                } else {

                    Toast.makeText(CarPenaltyBillPaymentActivity.this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    // Saved before re-entry, so the user types the new password a second time in
                    // the entry dialog.
                    Statics.setPassword(enteredPass);
                    approveBillPaymentWithPassword(billAmount, billId, payId, payMsg, resp, payTrace, serviceRefNo, refNo, payType);
                }
            }
        }, 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in Statics before anything else is set up.
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_bill_payment);

        intent3 = new Intent(CarPenaltyBillPaymentActivity.this, MosiVerticalOverlayShowingService.class);

        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        paymentIdField = (EditText) findViewById(R.id.payment_id_field);
        billIcon = (ImageView) findViewById(R.id.iv_bill_icon);
        billIdField = (KarenAutoCompleteTextView) findViewById(R.id.bill_id_field);
        // Offers saved bill ids from "bill_ids" in the bill id field, with the icon and payment id
        // field passed along.
        Statics.activateSuggestion(CarPenaltyBillPaymentActivity.this, billIdField, billIcon, "bill_ids", paymentIdField);
        billAmountTextView = (KarenTextView) findViewById(R.id.tv_bill_amount);

        mScannerView = new ZXingScannerView(this);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        // The scanner view lives inside the camera container; its camera runs only between
        // onResume and onPause.
        cameraContainer.addView(mScannerView);
        sendData = (Button) findViewById(R.id.send_card_data_button);

        billIdField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The type icon is looked up only once the bill id is longer than 11
                    // characters. If the lookup throws, the current icon stays.
                    if (billIdField.getText().toString().length() > 11)
                        billIcon.setImageResource(Tools.getCorrectBillTypeIcon(billIdField.getText().toString()));
                    else
                        billIcon.setImageResource(R.drawable.ic_bill);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        paymentIdField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips leading zeros but keeps one zero for an all-zero input: 00120 becomes
                // 120, and 000 becomes 0.
                String paymentId = s.toString().replaceFirst("^0+(?!$)", "");

                // More than 5 digits is the same minimum of 6 that attempt requires, so the
                // preview appears exactly when submission would compute an amount.
                if (paymentId.length() > 5) {
                    String billAmount = paymentId.substring(0, paymentId.length() - 5);
                    // Writes the field rather than the local of the same name, so the shown amount
                    // and the field agree.
                    CarPenaltyBillPaymentActivity.this.billAmount = billAmount + "000";
                    billAmountTextView.setVisibility(View.VISIBLE);
                    billAmountTextView.setText(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(CarPenaltyBillPaymentActivity.this.billAmount) + " " + getString(R.string.amount_unit_irr_fa));
                } else {
                    billAmountTextView.setVisibility(View.GONE);
                }

            }
        });

        // Submitting always goes through attempt's validation.
        sendData.setOnClickListener(v -> attempt());

        // When the camera permission is missing, it is requested with code 0, which
        // onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // The overlay service is stopped while permission is asked; onRequestPermissionsResult
            // starts it again.
            if (Tools.isMyServiceRunning(CarPenaltyBillPaymentActivity.this, MosiVerticalOverlayShowingService.class))
                stopService(intent3);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {

            if (Statics.getVerticalOverlayShowingService()) {
                if (!Tools.isMyServiceRunning(CarPenaltyBillPaymentActivity.this, MosiVerticalOverlayShowingService.class)) {
                    startService(intent3);
                }
            }
        }

        // When Statics.showcase(12) returns true, a chained guide starts after 500 ms: bill id,
        // then payment id, then camera, then send button. Each step is built in the previous
        // step's dismiss listener.
        if (Statics.showcase(12)) {
            Handler h = new Handler();
            h.postDelayed(() -> new FancyShowCaseView.Builder(CarPenaltyBillPaymentActivity.this)
                    .title(" \n \n\n \n\n ابتدا شناسه قبض را وارد نمایید.")
                    .backgroundColor(R.color.colorPrimaryDark)
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(CarPenaltyBillPaymentActivity.this)
                                    .title("\n \n\n\n \n\nسپس شناسه پرداخت را وارد نمایید.")
                                    .backgroundColor(R.color.colorPrimaryDark)
                                    .focusCircleRadiusFactor(0.5)
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            // The camera step needs the permission; without it the
                                            // chain ends after the payment id step, so the send
                                            // button step is skipped too.
                                            if (ContextCompat.checkSelfPermission(CarPenaltyBillPaymentActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                                new FancyShowCaseView.Builder(CarPenaltyBillPaymentActivity.this)
                                                        .title("\n \n \n \n \n \n \n\n \n \n  دوربین دستگاه خود را روی بارکد قبض مورد نظرتان بگیرید تا بصورت خودکار شناسه قبض و شناسه پرداخت از روی قبض خوانده شود.")
                                                        .backgroundColor(R.color.colorPrimaryDark)
                                                        .focusOn(cameraContainer)
                                                        .dismissListener(new DismissListener() {
                                                            @Override
                                                            public void onDismiss(String id) {
                                                                // Last step of the chain; it points at the submit
                                                                // button.
                                                                new FancyShowCaseView.Builder(CarPenaltyBillPaymentActivity.this)
                                                                        .focusOn(sendData)
                                                                        .title("\n\n\n\n\n\n پس از ورود اطلاعات قبض با لمس این دکمه به صفحه پرداخت هدایت میشوید.")
                                                                        .backgroundColor(R.color.colorPrimaryDark)
                                                                        .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                                                        .focusCircleRadiusFactor(0.5)
                                                                        .titleGravity(Gravity.CENTER)
                                                                        .build()
                                                                        .show();
                                                            }

                                                            // Skipping a step leaves these listeners empty,
                                                            // which ends the chain.
                                                            @Override
                                                            public void onSkipped(String id) {

                                                            }
                                                        })
                                                        .focusCircleRadiusFactor(0.5)
                                                        .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                                        .titleGravity(Gravity.CENTER)
                                                        .build()
                                                        .show();
                                            }
                                        }

                                        @Override
                                        public void onSkipped(String id) {

                                        }
                                    })
                                    .focusOn(paymentIdField)
                                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                    .titleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                    .build()
                                    .show();
                        }

                        @Override
                        public void onSkipped(String id) {

                        }
                    })
                    .focusCircleRadiusFactor(0.4)
                    .focusOn(billIdField)
                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                    .titleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .build()
                    .show()
                    , 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour.
        super.onBackPressed();
    }

    @Override
    public void handleResult(Result rawResult) {

        try {
            String result = rawResult.getText();
            // Only 26-character barcodes are used; any other length shows the unknown-barcode
            // dialog.
            if (result.length() == 26) {
                // The first 13 characters are the bill id; the character at index 13 is not used.
                billIdField.setText(result.subSequence(0, 13));
                // Characters 14 to 20 are parsed as a number to count their significant digits.
                // For example, 0012345 gives 12345, length 5, so the payment id starts at index 16
                // and takes those 5 digits plus the last 5 characters. Non-digits throw and land
                // in the catch.
                int pIdLen = Integer.toString(Integer.parseInt((String) result.subSequence(14, 21))).length();
                paymentIdField.setText(result.subSequence(21 - pIdLen, 26));
            } else
                Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, getString(R.string.unknown_police_bill_barcode_error), null, 0, null));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the barcode shows the same dialog as a wrong length.
            Tools.displaySafeDialog(CarPenaltyBillPaymentActivity.this, new AnnounceDialog(CarPenaltyBillPaymentActivity.this, getString(R.string.unknown_police_bill_barcode_error), null, 0, null));
        }

        // After each result, whether it was used or not, the preview resumes after 4000 ms so the
        // next barcode can be read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(CarPenaltyBillPaymentActivity.this);
            }
        }, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground.
        mScannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // Registers the handler before starting the camera, so every decoded result reaches
        // handleResult.
        mScannerView.startCamera();
    }
}
