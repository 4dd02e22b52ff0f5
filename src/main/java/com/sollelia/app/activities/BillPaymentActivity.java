/*
 * Screen for paying a bill: it takes a bill id and a payment id, typed in or read from a
 * 26-character barcode by the camera scanner, and works out the amount from the payment id.
 * attempt() checks the input, fills the Statics detail strings and sends an inquiry whose reply
 * flags which payment ways are open. With no way flagged it opens the returned url in a browser
 * and saves the ref number. With two or more it offers a choice dialog; with exactly one it goes
 * straight on. The wallet way asks for the wallet password, registering one first if none is
 * stored, then sends an approval request that records the outcome in the last transaction row and
 * opens the result screen. The amount, the progress overlay and the camera state are shared by the
 * listeners, and the camera is stopped whenever its container is hidden and on pause.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenEditText;
import com.sollelia.app.widgets.KarenTextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles barcode results through the ZXing result callback; onClick from View.OnClickListener has
 * an empty body, so clicks are wired through lambdas in onCreate instead.
 */
public class BillPaymentActivity extends CSActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    // widget.
    private Toolbar toolbar;
    private Button btnShowBarcodeReader;
    /**
     * lnlShowBarcode toggles the camera container on click; linearBill is only looked up in
     * onCreate.
     */
    private LinearLayout lnlShowBarcode, linearBill;
    /**
     * Holds mScannerView; its visibility is what the toggle in onCreate checks to decide whether
     * to start or stop the camera.
     */
    private FrameLayout cameraContainer;
    private Button sendData;

    private KarenEditText billIdField;
    private KarenTextView billAmountTextView;
    private ImageView billIcon;

    private ImageView backIcon;
    private KarenEditText paymentIdField;
    /**
     * Last value returned by the payment-way dialog ("wallet", "sepmpg" or "mca"), set in the
     * inquiry callback before it branches.
     */
    private String selectedPayWay = "";
    // initial DataSet.
    private String billAmount;
    /**
     * Built once in onCreate and reused for every start and stop of the overlay service, so the
     * same component is addressed each time.
     */
    private Intent overlayServiceIntent;

    // checker.
    private boolean isvisible = false;


    /**
     * Created in code in onCreate rather than from the layout, then added as a child of
     * cameraContainer.
     */
    ZXingScannerView mScannerView;

    /**
     * Sends the approval request for a bill and turns the reply into a stored transaction record
     * and a result screen. The wallet path calls it with paymentStatus 1, paymentWay "0" and "0"
     * for payTrace, refNo and traceNo. payWayType prefixes the text stored for the last
     * transaction row in every outcome.
     */
    private void approveBillPayment(final String amount,
                                    final String billId,
                                    final String payId,
                                    final String payMsg,
                                    final int paymentStatus,
                                    final String payTrace,
                                    final String refNo,
                                    final String traceNo,
                                    final String paymentWay) {

        // Field names are the server's keys; note that rrn carries traceNo and s_ref_no carries
        // refNo. A JSONException only prints a trace, and the request is still sent with whatever
        // keys were added before it.
        JSONObject approveJsonObject = new JSONObject();
        try {

            approveJsonObject.put("bank_id", paymentWay);
            approveJsonObject.put("bill_id", billId);
            approveJsonObject.put("pay_id", payId);
            approveJsonObject.put("amnt", amount);
            approveJsonObject.put("pay_resp", paymentStatus);
            approveJsonObject.put("pay_msg", payMsg);
            approveJsonObject.put("pay_trace", payTrace);
            approveJsonObject.put("rrn", traceNo);
            approveJsonObject.put("s_ref_no", refNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String payWayType = "";

        // Only "0" (wallet) and "2" build a prefix; any other way leaves payWayType empty, so the
        // stored text starts with a bare newline.
        switch (paymentWay) {
            case "0":
                // payMsg is expected as label;balance. For "X;150000" indexOf gives 1, so the
                // substring is "150000". Without a semicolon, indexOf is -1 and the whole payMsg
                // is used as the balance.
                String walletBalance = payMsg.substring(payMsg.indexOf(";") + 1);
                payWayType = getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(walletBalance) + " ریال";
                break;

            case "2":
                payWayType = payMsg + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi);
                break;
        }
        // payWayType is assigned inside the switch, so it isn't effectively final; this copy lets
        // the anonymous callback below read it.
        String finalPayWayType = payWayType;
        new MasoudService(BillPaymentActivity.this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI,
                320000,
                approveJsonObject, new LaunchServiceTask() {

            // Callback-local text; jobsWhenResultReceived overwrites it with traceNo before
            // writing the database row.
            String transactionDetails = "";
            // Starts as the payment-details string with its pay_trace placeholder replaced by
            // payTrace, but only when paymentStatus is below 200; the wallet path (status 1,
            // payTrace "0") gets a newline plus that string.
            String paymentDetails = paymentStatus < 200 ?
                    "\n" + getString(R.string.payment_details_fa).replace("pay_trace",
                            payTrace)
                    : "";


            @Override
            public void jobsWhenResultIsNull(String s) {
                // Hides the overlay that inquiryPaymentWay showed, since no further reply will
                // arrive to hide it.
                progressbarContainer.setVisibility(View.GONE);
                if (Statics.getLastConnectionStatusCode() >= 400) {
                    Statics.getLastConnectionStatusCode();
                }
                // Without a reply the outcome is unknown (2), unless the server refused the request (4xx).
                DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(),
                        (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2,
                        finalPayWayType + "\n" + s);
                // Mode 3 dialog whose button handler finishes the activity, so the user cannot
                // resubmit a request whose outcome is unknown.
                Tools.displaySafeDialog(BillPaymentActivity.this, new AnnounceDialog(BillPaymentActivity.this, s, v -> finish(), 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject resultResValue) {

                try {
                    // Replaces the transaction_number placeholder with ref_no from the reply's
                    // extra data; a missing key leaves transactionDetails as it was and only
                    // prints a trace.
                    transactionDetails = getString(R.string.transaction_details_fa)
                            .replace("transaction_number",
                                    resultResValue.getExtraData().getString(("ref_no")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject resultFailedRespValue) {
                try {
                    // Appends rather than replaces, so the text becomes the server's description,
                    // a newline, then the details string with ref_no filled in.
                    transactionDetails += resultFailedRespValue.getDescription();
                    transactionDetails +=
                            "\n" + getString(R.string.transaction_details_fa)
                                    .replace("transaction_number",
                                            resultFailedRespValue.getExtraData().getString(("ref_no")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject resultResValue) {

                try {
                    // Replaces the value set in the initializer, and without its leading newline,
                    // using ref_no from the reply; if ref_no is missing, the initializer's text
                    // stays.
                    paymentDetails = getString(R.string.payment_details_fa)
                            .replace("pay_trace",
                                    resultResValue.getExtraData().getString(("ref_no")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fills the placeholder from the traceNo argument, which is "0" on the wallet
                // path, not from the reply.
                transactionDetails = getString(R.string.transaction_details_fa)
                        .replace("transaction_number",
                                traceNo);


                // The row is keyed by the trace number the server returned. The status label is 0
                // only when paymentStatus is 1, which is the value the wallet path passes, and the
                // server approved the request (code 0); anything else is stored as error. This runs
                // before the success or failure callback.
                boolean approved = resultResValue.getRespCode() == 0;
                DatabaseManager.dbh.updateLastTransaction(resultResValue.getTraceNo(),
                        paymentStatus == 1 && approved ? 0 : 1, // 0 label => ok, 1 label => error.
                        finalPayWayType + "\n"
                                + paymentDetails + "\n"
                                + transactionDetails);

                // show success or error message.
                Intent in = new Intent(BillPaymentActivity.this, TransactionResultActivity.class);
                // TransactionResultActivity receives this 320000 code and a resp of 0 for approved
                // or 1 otherwise; resp reflects only the server code, while the stored label also
                // needs paymentStatus 1.
                in.putExtra("pr_code", 320000);
                in.putExtra("resp", approved ? 0 : 1);
                startActivity(in);

                // Closes the bill screen so back navigation from the result does not return to a
                // finished form.
                finish();
            }

        }).launch();

    }

    /**
     * Guards the wallet approval with the stored wallet password. With no password saved it hands
     * off to showRegisterPasswordDialog, which calls back here afterwards. Otherwise it shows the
     * entry dialog in mode 1 and acts on the typed value: a match approves, "cncl" cancels,
     * anything else counts as a wrong password. Both of the last two record the last transaction
     * as an error.
     */
    private void approveBillPaymentWithPassword(final String amount,
                                                final String billId,
                                                final String payId,
                                                final String payMsg,
                                                final int paymentStatus,
                                                final String payTrace,
                                                final String refNo,
                                                final String traceNo,
                                                final String paymentWay) {

        // An empty stored password means none is registered; this branch never shows the entry
        // dialog.
        if (Statics.getPassword().equals("")) {
            showRegisterPasswordDialog(amount, billId, payId,
                    payMsg,
                    paymentStatus,
                    payTrace,
                    refNo,
                    traceNo,
                    paymentWay);

        } else {

            // Mode 1 of the password dialog is the entry prompt; showRegisterPasswordDialog uses
            // mode 0.
            Tools.displaySafeDialog(BillPaymentActivity.this, new WalletPasswordDialog(BillPaymentActivity.this, new DataCallback() {
                @Override
                public void onDataInserted(String value) {

                    if (Statics.getPassword().equals(value)) {

                        // add to purchase MyData set.
                        Statics.addToMyDataSet(BillPaymentActivity.this, billId, "bill_ids", null);

                        // Only reached on an exact match with the stored password; the bill id has
                        // already been added to the "bill_ids" data set at this point, before the
                        // server replies.
                        approveBillPayment(amount, billId, payId,
                                payMsg,
                                paymentStatus,
                                payTrace,
                                refNo,
                                traceNo,
                                paymentWay);

                    } else {
                        // "cncl" is the value the dialog reports on cancel; the overlay is hidden
                        // and the row is marked 1 with payMsg and the cancel message, but no
                        // dialog is shown.
                        if (value.equals("cncl")) {
                            progressbarContainer.setVisibility(View.GONE);
                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(),
                                    1, // 1 label => Wrong.
                                    payMsg
                                            + "\n"
                                            + getString(R.string.message_error_cancel_wallet_password));

                        } else {

                            // Mode 3 announcement with no click handler, so the activity stays
                            // open and the user can submit again.
                            Tools.displaySafeDialog(BillPaymentActivity.this, new AnnounceDialog(BillPaymentActivity.this, getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));

                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(),
                                    1, // 1 label => error.
                                    payMsg + "\n"
                                            + getString(R.string.message_error_entered_wrong_wallet_password));
                        }

                    }
                }
            }, 1));
        }
    }

    /**
     * Builds a pay_data value of billId=payId, for example "1234567890123=12345678", and shows the
     * progress overlay; the url argument isn't read here.
     */
    private void billPayMca(String url, String billId, String payId) {

        JSONObject approveJsonObject = new JSONObject();
        try {

            approveJsonObject.put("pay_data", billId + "=" + payId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bringToFront puts the overlay above sibling views such as the camera container, and
        // invalidate redraws it before it becomes visible.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as billPayMca, for the way reported as "sepmpg": pay_data of billId=payId, then
     * the progress overlay in front.
     */
    private void billPaySep(String url, String billId, String payId) {

        JSONObject approveJsonObject = new JSONObject();
        try {

            approveJsonObject.put("pay_data", billId + "=" + payId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Static helper, distinct from the no-argument Activity.getIntent() used in onBackPressed. It
     * clears the task and adds the devInit extra, so back from a screen opened this way goes home
     * instead of to an empty stack.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, BillPaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("devInit", 1);
        return intent;
    }

    /**
     * Sends the inquiry that asks which payment ways apply to this bill and routes the reply: a
     * dialog on a null reply or a failure, and the way selection on success. prCode isn't read in
     * this method. TIME_OUT and MTI go straight to the service call, and attempt passes 320000 and
     * the init MTI.
     */
    private void inquiryPaymentWay(final int prCode,
                                   int TIME_OUT,
                                   int MTI,
                                   final String amount,
                                   final String billId,
                                   final String payId) {

        final JSONObject inquiryStatusJsonObject = new JSONObject();
        try {

            inquiryStatusJsonObject.put("bill_id", billId);
            inquiryStatusJsonObject.put("pay_id", payId);
            inquiryStatusJsonObject.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The argument order is context, MTI, then the value attempt passes as 320000, the same
        // position approveBillPayment fills with 320000.
        new MasoudService(BillPaymentActivity.this, MTI,
                TIME_OUT,
                inquiryStatusJsonObject, new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsNull(String s) {
                // The overlay shown after launch is hidden on every reply path here: null, failed
                // and received.
                progressbarContainer.setVisibility(View.GONE);

                AnnounceDialog announceDialog = new AnnounceDialog(BillPaymentActivity.this,
                        s, null,
                        3,
                        null);


                Tools.displaySafeDialog(BillPaymentActivity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject resultResValue) {
                String url = "";
                String refNo = "";
                try {
                    // url and ref_no are read in one try, so if url is missing, refNo also stays
                    // empty, and the browser branch below gets an empty url.
                    url = resultResValue.getExtraData().getString("url");
                    refNo = resultResValue.getExtraData().getString("ref_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean iswallet = false;
                boolean sepmpg= false;
                boolean mcampg= false;
                // All three flags share one try: if "iswallet" is missing, sepmpg and mcampg are
                // not read and stay false, and if only "mcampg" is missing, the first two keep
                // their values.
                try {
                    iswallet = resultResValue.getExtraData().getString("iswallet").equals("1");
                    sepmpg = resultResValue.getExtraData().getString("sepmpg").equals("1");
                    mcampg = resultResValue.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Used only by the choice dialog; it maps the chosen value to the same three calls
                // as the single-way branches below.
                DataCallback callback = new DataCallback() {
                    @Override
                    public void onDataInserted(String value) {
                        selectedPayWay = value;
                        if (selectedPayWay.equals("wallet")) {
                            // The wallet message is a fixed label, a semicolon and
                            // Statics.myBalance, which is the label;balance form
                            // approveBillPayment splits to show the balance.
                            approveBillPaymentWithPassword(amount, billId, payId,
                                    "کیف پول;" + Statics.myBalance, 1,
                                    "0",
                                    "0",
                                    "0",
                                    "0");

                        } else if (selectedPayWay.equals("sepmpg")) {
                            billPaySep("1", billId, payId);

                        } else if (selectedPayWay.equals("mca")) {
                            billPayMca("2", billId, payId);
                        }

                    }
                };

                // No in-app way is open, so the bill is paid through the url in a browser, and the
                // ref number is saved as a "bill" record for handling the next time the app opens.
                if (!sepmpg && !mcampg && !iswallet) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);

                    // save this transaction to InquirySuccessPayModel DataBase for appear when open application for finish the transaction.
                    InquirySuccessPayModel inquirySuccessPayModel = new InquirySuccessPayModel();
                    inquirySuccessPayModel.setRefNo(refNo);
                    inquirySuccessPayModel.setType("bill");
                    inquirySuccessPayModel.save();
                } else {
                    // True whenever at least two flags are set; the first term is already covered
                    // by any of the pairwise terms.
                    if ((mcampg && sepmpg && iswallet) || (mcampg && sepmpg) || (mcampg && iswallet) || (sepmpg && iswallet)) {
                        // Mode 0 choice dialog that offers only the flagged ways; its result
                        // arrives through callback.
                        Tools.displaySafeDialog(BillPaymentActivity.this,
                                new PaymentWayDialog(BillPaymentActivity.this,
                                        0,
                                        iswallet,
                                        mcampg,
                                        sepmpg,
                                        callback));


                    } else if (mcampg && !sepmpg && !iswallet) {

                        // Only mcampg is set, so no choice is shown.
                        billPayMca("2",billId,payId);

                    } else if (!mcampg && sepmpg && !iswallet) {

                        // Only sepmpg is set.
                        billPaySep("1",billId,payId);
                    } else {

                        // Reached only when iswallet alone is set, because the none, several,
                        // mca-only and sep-only cases are handled above.
                        approveBillPaymentWithPassword(amount, billId, payId,
                                "کیف پول;" + Statics.myBalance, 1,
                                "0",
                                "0",
                                "0",
                                "0");

                    }
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject resultFailedRespValue) {
                progressbarContainer.setVisibility(View.GONE);


                // Codes below 1000 show the server's own description; from 1000 up, the app's
                // message for that code. For example, 12 shows the description and 1005 goes
                // through Tools.getErrorMessage.
                String errMsg = resultFailedRespValue.getRespCode() < 1000 ?
                        resultFailedRespValue.getDescription() :
                        Tools.getErrorMessage(BillPaymentActivity.this,
                                resultFailedRespValue.getRespCode());

                AnnounceDialog announceDialog = new AnnounceDialog(BillPaymentActivity.this,
                        errMsg, null,
                        3,
                        null);

                Tools.displaySafeDialog(BillPaymentActivity.this, announceDialog);

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject resultResValue) {
                // Hiding the overlay here means the wallet and browser branches run with it
                // hidden; billPaySep and billPayMca show it again.
                progressbarContainer.setVisibility(View.GONE);

            }
        }).launch();

        // Shown after launch() returns.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * All three checks must pass: the bill id alone, the payment id alone, and the pair together.
     * Short-circuit evaluation skips the pair check once either single check fails.
     */
    private boolean isBillPaymentIDValid(String billId, String payId) {
        return Tools.checkBillID(billId) && Tools.checkPaymentID(payId) && Tools.checkBillIDAndPaymentID(billId, payId);
    }

    /**
     * Mode 0 announcement with no handler, used for input errors that keep the form open.
     */
    private void showDialogChecker(String msg) {
        AnnounceDialog ad = new AnnounceDialog(this, msg, null, 0, null);
        Tools.displaySafeDialog(this, ad);
    }



    /**
     * Registers a wallet password, then restarts approveBillPaymentWithPassword. For a new value
     * v, v is stored and the restart shows the mode 1 entry dialog, so the user types v again
     * before approval. "del" clears the stored password, and the restart shows this registration
     * dialog again. "cncl" only hides the overlay.
     */
    private void showRegisterPasswordDialog(final String amount,
                                            final String billId,
                                            final String payId,
                                            final String payMsg,
                                            final int paymentStatus,
                                            final String payTrace,
                                            final String refNo,
                                            final String traceNo,
                                            final String paymentWay) {

        // Mode 0 of the password dialog is registration, as opposed to the mode 1 entry prompt.
        Tools.displaySafeDialog(BillPaymentActivity.this, new WalletPasswordDialog(BillPaymentActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String value) {
                if (value.equals("del")) {

                    Statics.setPassword("");
                    Toast.makeText(BillPaymentActivity.this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
                    approveBillPaymentWithPassword(amount, billId, payId,
                            payMsg,
                            paymentStatus,
                            payTrace,
                            refNo,
                            traceNo,
                            paymentWay);

                } else if (value.equals("cncl")) {
                    // Cancelling registration records nothing in the transaction table, unlike
                    // cancelling the entry prompt.
                    progressbarContainer.setVisibility(View.GONE);

                } else {

                    // Any value other than "del" or "cncl" is stored unchanged as the new
                    // password.
                    Toast.makeText(BillPaymentActivity.this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    Statics.setPassword(value);
                    approveBillPaymentWithPassword(amount, billId, payId,
                            payMsg,
                            paymentStatus,
                            payTrace,
                            refNo,
                            traceNo,
                            paymentWay);
                }
            }
        }, 0)
        );

    }

    @Override
    protected void attempt() {
        // The raw bill id is used as typed; only the payment id has its leading zeros removed
        // below.
        String billIdValue = billIdField.getText().toString();

        // The bill type name from the bill id becomes the transaction label, alias and the start
        // of the payment details, even when validation later fails.
        String billTypeLabel = Tools.getCorrectBillTypeName(this, billIdValue);
        Statics.setLastTransactionLabel(billTypeLabel);
        Statics.setAliasNameExtra(billTypeLabel);
        Statics.setPaymentDetails(billTypeLabel);

        // Reset errors.
        billIdField.setError(null);
        paymentIdField.setError(null);

        // Removes leading zeros but keeps a lone zero: "00012345678" becomes "12345678" and "000"
        // becomes "0".
        String paymentIdValue = paymentIdField.getText().toString().replaceFirst("^0+(?!$)", "");

        // Either field empty stops here with a dialog, before any inline field errors are set.
        if (paymentIdValue == null || paymentIdValue.isEmpty() || billIdValue == null || billIdValue.isEmpty()) {
            showDialogChecker("لطفا اطلاعات را بصورت صحیح وارد نمایید");
            return;
        }

        View focusView = null;

        boolean cancel = false;

        if (TextUtils.isEmpty(billIdValue)) {
            billIdField.setError(getString(R.string.empty_field_error_fa));
            focusView = billIdField;

            cancel = true;
        } else if (billIdValue.length() < 6) {
            // A bill id shorter than 6 characters, for example "12345", gets an inline error and
            // holds focus.
            billIdField.setError(getString(R.string.short_field_error_fa));
            focusView = billIdField;
            cancel = true;
        }

        if (TextUtils.isEmpty(paymentIdValue)) {
            paymentIdField.setError(getString(R.string.empty_field_error_fa));
            focusView = paymentIdField;

            cancel = true;
        } else if (paymentIdValue.length() < 6) {
            paymentIdField.setError(getString(R.string.short_field_error_fa));
            focusView = paymentIdField;
            cancel = true;
        } else if (!isBillPaymentIDValid(billIdValue, paymentIdValue)) {
            // A failed combined check focuses the bill field and shows a dialog instead of an
            // inline error.
            focusView = billIdField;
            AnnounceDialog ad = new AnnounceDialog(this, getString(R.string.invalid_billid_paymentid_error), null, 0, null);
            Tools.displaySafeDialog(this, ad);
            cancel = true;
        }

        // When both fields fail, focusView holds the payment field, because its checks run after
        // the bill id checks and overwrite it.
        if (cancel) {
            // There was an error; don't attempt inquiry and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Drops the last five digits and appends three zeros. Payment id "12340567" gives
            // "123" and an amount of "123000". Validation has ensured at least six characters, so
            // the substring is never empty.
            billAmount = paymentIdValue.substring(0, paymentIdValue.length() - 5) + "000"; // Calculate purchase amount.

            // Stores bill id, payment id and formatted amount lines for later display of the last
            // transaction.
            Statics.setLastTransactionDetails(getString(R.string.insert_bill_id_label_fa) + " : " + billIdValue
                    + "\n" + getString(R.string.insert_paayment_id_label_fa) + " : " + paymentIdValue
                    + "\n" + getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(billAmount) + " " + getString(R.string.amount_unit_irr_fa));
            // Appends to the bill type name set above, so the details read type, bill id, payment
            // id.
            Statics.setPaymentDetails(Statics.getPaymentDetails()
                    + "\n" + getString(R.string.insert_bill_id_label_fa) + " : " + billIdValue
                    + "\n" + getString(R.string.insert_paayment_id_label_fa) + " : " + paymentIdValue);
            // The amount line is kept on its own, separate from the payment details.
            Statics.setAmountDetails(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(billAmount) + " " + getString(R.string.amount_unit_irr_fa));


            // The bill id and the stripped payment id are sent, matching the values shown in the
            // stored details.
            inquiryPaymentWay(
                    0,
                    320000,
                    Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                    billAmount,
                    billIdValue,
                    paymentIdValue);

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void fillHelp() {
        // A single help entry for this screen, added to the inherited helps list.
        helps.add(new HelpItem(getString(R.string.KH_BILLPAYMENT1_TITLE), getString(R.string.KH_BILLPAYMENT1_BODY), R.drawable.ic_bill_hover_blue));
    }

    @Override
    public void handleResult(Result rawResult) {

        // The container is hidden at once on the UI thread; the camera is stopped on a worker
        // thread.
        cameraContainer.setVisibility(View.GONE);

        // The 300 ms sleep runs after stopCamera inside the worker thread, so it doesn't delay the
        // parsing below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mScannerView.stopCamera();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        try {
            final String qrCode = rawResult.getText();

            // Only 26-character barcodes are parsed; any other length shows the unknown-barcode
            // dialog and leaves the fields unchanged.
            if (qrCode.length() == 26) {
                // The first 13 characters are the bill id; character 13 is skipped.
                billIdField.setText(qrCode.subSequence(0, 13));

                int indexSeperator = 21;
                // Characters 14 to 20 are read as a number to count their significant digits:
                // "0001234" parses to 1234, which has 4 digits. An all-zero block gives 0, counted
                // as 1 digit. A non-numeric block throws and lands in the catch below.
                int paymentSize = Integer.toString(Integer.parseInt((String) qrCode.subSequence(14, indexSeperator))).length();
                // Starts at 21 minus that count and runs to the end. With 4 digits that is 17 to
                // 26, nine characters: the block without its leading zeros plus the last five
                // characters.
                paymentIdField.setText(qrCode.subSequence(indexSeperator - paymentSize, 26));
            } else {
                AnnounceDialog ad = new AnnounceDialog(BillPaymentActivity.this, getString(R.string.unknown_barcode_error), null, 0, null);
                Tools.displaySafeDialog(BillPaymentActivity.this, ad);
            }
        } catch (Exception ex) {
            // Any parse failure, such as a non-numeric block, shows the same dialog as a wrong
            // length.
            ex.printStackTrace();
            AnnounceDialog ad = new AnnounceDialog(BillPaymentActivity.this, getString(R.string.unknown_barcode_error), null, 0, null);
            Tools.displaySafeDialog(BillPaymentActivity.this, ad);
        }

        // If you would like to resume scanning, call this method below:
        new Handler().postDelayed((new Runnable() {
            @Override
            public void run() {

                // The preview is resumed 4 seconds later even though the container was hidden
                // above.
                mScannerView.resumeCameraPreview(BillPaymentActivity.this);

            }
        }), 4000);
    }

    @Override
    public void onBackPressed() {
        // The extra is present only when the screen was opened through the static getIntent, which
        // cleared the task, so there is no previous activity to return to.
        if (getIntent().hasExtra("devInit")) {
            returnHome();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the running one in Statics before the layout and listeners
        // are set up.
        Statics.setRunningActivity(this);

        setContentView(R.layout.activity_bill_payment);

        // The overlay intent must exist before the permission branch at the end of this method,
        // which may start or stop the service with it.
        overlayServiceIntent = new Intent(this, MosiVerticalOverlayShowingService.class);

        ToolbarMenu();

        loadingProgressbar = findViewById(R.id.loading_progressbar);
        btnShowBarcodeReader = findViewById(R.id.btn_show_barcode_reader);
        // The camera toggle is handled by lnlShowBarcode below; this button is only looked up and
        // enabled.
        btnShowBarcodeReader.setEnabled(true);

        linearBill = findViewById(R.id.linear_bill);

        lnlShowBarcode = findViewById(R.id.lnl_show_barcode);
        lnlShowBarcode.setEnabled(true);

        progressbarContainer = findViewById(R.id.loading_container);

        paymentIdField = findViewById(R.id.payment_id_field);
        billIcon = findViewById(R.id.iv_bill_icon);
        billIdField = findViewById(R.id.bill_id_field);
        billAmountTextView = findViewById(R.id.tv_bill_amount);

        //-----------------------------------------
        // Create a ScannerView dynamically and add to CameraContainer.
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

        // The container starts hidden, so the first tap on lnlShowBarcode takes the start branch.
        cameraContainer = findViewById(R.id.camera_container);
        cameraContainer.setVisibility(View.GONE);
        // The scanner view must be in the container before any call starts its camera.
        cameraContainer.addView(mScannerView);
        //--------------------------------------

        sendData = findViewById(R.id.send_card_data_button);

        // Start Camera.
        lnlShowBarcode.setOnClickListener((View view) -> {

            // Visibility doubles as the camera state: visible means running, so a second tap hides
            // the container and stops the camera.
            if (cameraContainer.getVisibility() == View.VISIBLE) {

                cameraContainer.setVisibility(View.GONE);

                mScannerView.stopCamera();

            } else {
                cameraContainer.setVisibility(View.VISIBLE);

                // The camera is started 300 ms after the container becomes visible, with the
                // preview resumed first so results reach this activity.
                new Handler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.resumeCameraPreview(BillPaymentActivity.this);
                        mScannerView.startCamera();

                    }
                }), 300);


                // Hides the keyboard so it doesn't cover the camera preview.
                Tools.hideSoftKeyboard(this);
            }


        });

        // Touching either input field closes the scanner; the camera stops 300 ms after the
        // container is hidden.
        billIdField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                cameraContainer.setVisibility(View.GONE);

                new Handler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.stopCamera();                    }
                }), 300);
                // Returning false leaves the touch unconsumed, so the field still receives focus
                // and the keyboard.
                return false;
            }
        });

        paymentIdField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                cameraContainer.setVisibility(View.GONE);

                new Handler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.stopCamera();                    }
                }), 300);

                return false;
            }
        });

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
                    // Past 11 characters the icon follows the bill type from the id; shorter ids
                    // show the generic bill icon. Errors from the lookup only print a trace.
                    if (billIdField.getText().toString().length() > 11) {
                        billIcon.setImageResource(Tools.getCorrectBillTypeIcon(billIdField.getText().toString()));
                    } else {
                        billIcon.setImageResource(R.drawable.ic_bill);
                    }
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
                // Live preview of the amount, using the same zero stripping and five-digit cut as
                // attempt. "0012345678" becomes "12345678", then "123", then "123000". Ids of five
                // digits or fewer after stripping hide the amount line.
                String paymentIdOK = s.toString();
                paymentIdOK = paymentIdOK.replaceFirst("^0+(?!$)", "");
                if (paymentIdOK.length() > 5) {
                    String lastThreeDigit;

                    lastThreeDigit = paymentIdOK.substring(0, paymentIdOK.length() - 5);

                    billAmount = lastThreeDigit + "000";

                    billAmountTextView.setVisibility(View.VISIBLE);
                    billAmountTextView.setText(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(billAmount) + " " + getString(R.string.amount_unit_irr_fa));
                } else {
                    billAmountTextView.setVisibility(View.GONE);
                }
            }
        });

        // The same checks run whether the data was typed or scanned.
        sendData.setOnClickListener(view -> attempt());

        // Start SlideShow Service.
        //---------------------------------------------------------
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission the overlay service is stopped before the system
            // permission dialog is shown, and is started again in onRequestPermissionsResult.
            if (Tools.isMyServiceRunning(BillPaymentActivity.this, MosiVerticalOverlayShowingService.class))
                stopService(overlayServiceIntent);

            // Request code 0; onRequestPermissionsResult doesn't check the code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 0);
        }
        else{
            // Starts the overlay only if it is enabled in Statics and not already running, so
            // repeated visits don't start it twice.
            if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(BillPaymentActivity.this, MosiVerticalOverlayShowingService.class)) {

                startService(overlayServiceIntent);
            }

        }
        //----------------------------------------------------------

        //------------------------showcase----------------------------------------

        boolean showcase = Statics.showcase(3);
        // If Statics.showcase(3) is true, a chain of guides runs after 500 ms: bill id field,
        // payment id field, camera container, then the send button. Each guide is built in the
        // previous one's onDismiss, and the empty onSkipped handlers mean skipping any step ends
        // the chain.
        if (showcase) {
            new Handler().postDelayed((new Runnable() {
                @Override
                public void run() {
                    new FancyShowCaseView.Builder(BillPaymentActivity.this)
                            .title(" \n \n\n \n\n " +
                                    "ابتدا شناسه قبض را وارد نمایید.")
                            .backgroundColor(R.color.colorPrimaryDark)
                            .dismissListener(new DismissListener() {
                                @Override
                                public void onDismiss(String id) {

                                    new FancyShowCaseView.Builder(BillPaymentActivity.this)
                                            .title("\n \n\n\n \n" +
                                                    "\n" +
                                                    " سپس شناسه پرداخت را وارد نمایید.")
                                            .backgroundColor(R.color.colorPrimaryDark)
                                            .focusCircleRadiusFactor(0.5)
                                            .dismissListener(new DismissListener() {
                                                @Override
                                                public void onDismiss(String id) {
                                                    // The camera step, and the send-button step that
                                                    // follows from its dismiss, appear only if camera
                                                    // permission is already granted when the payment id
                                                    // guide is dismissed.
                                                    if (ContextCompat.checkSelfPermission(BillPaymentActivity.this,
                                                            Manifest.permission.CAMERA)
                                                            == PackageManager.PERMISSION_GRANTED) {
                                                        new FancyShowCaseView.Builder(BillPaymentActivity.this)
                                                                .title("\n \n \n \n \n \n \n \n \n \n " +
                                                                        " دوربین دستگاه خود را روی بارکد قبض مورد نظرتان بگیرید" +
                                                                        " تا بصورت خودکار شناسه قبض و شناسه پرداخت از روی قبض خوانده شود.")
                                                                .backgroundColor(R.color.colorPrimaryDark)
                                                                .dismissListener(new DismissListener() {
                                                                    @Override
                                                                    public void onDismiss(String id) {


                                                                        new FancyShowCaseView.Builder(BillPaymentActivity.this)
                                                                                .focusOn(sendData)
                                                                                .title(
                                                                                        "\n\n\n\n\n\n" +
                                                                                                " پس از ورود اطلاعات قبض با لمس این دکمه به صفحه پرداخت هدایت میشوید."
                                                                                )
                                                                                .backgroundColor(R.color.colorPrimaryDark)
                                                                                .titleSize(20, 2)
                                                                                .focusCircleRadiusFactor(0.5)
                                                                                .titleGravity(Gravity.CENTER)
                                                                                .build()
                                                                                .show();


                                                                    }

                                                                    // Skipping the camera guide leaves the send-button
                                                                    // guide unshown.
                                                                    @Override
                                                                    public void onSkipped(String id) {

                                                                    }
                                                                })
                                                                .focusOn(cameraContainer)
                                                                .focusCircleRadiusFactor(0.5)
                                                                .titleSize(20, 2)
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
                                            .titleSize(20, 2)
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
                            .titleSize(20, 2)
                            .titleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                            .build()
                            .show();
                }
            }), 500);
        }
        //-------------------------------------------------

    }


    @Override
    protected void onPause() {
        // Stops the camera whenever the activity leaves the foreground, whether or not the
        // container is visible.
        super.onPause();

        // Stop camera on pause
        mScannerView.stopCamera();


    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Runs after any permission answer, granted or denied, because grantResults isn't
        // inspected; the overlay is restarted under the same two conditions as in onCreate.
        if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(BillPaymentActivity.this, MosiVerticalOverlayShowingService.class)) {

            startService(overlayServiceIntent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
