/*
 * Runs a mobile bill payment screen: on creation it sends an inquiry for the number passed in the
 * intent, and the reply decides whether the user picks a mid-term or full-term bill or types an
 * amount. Once inquiried is set, the same next-step handler stops inquiring and instead checks the
 * amount, stores display text in Statics and asks the server which payment ways are open. A single
 * open way is taken directly and several open a PaymentWayDialog. The wallet way asks for a saved
 * wallet password before approveBillPayment sends the approval request and records the outcome in
 * the last transaction row. The bill ids, payment ids, amounts and billType written while handling
 * the inquiry reply are read by every later step, so that reply must arrive before any payment
 * path runs.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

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
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses loadingProgressbar, progressbarContainer, label and helps without declaring them, so they
 * are inherited from CSActivity; progressbarContainer is the overlay shown while each request is
 * in flight.
 */
public class MobileBillPaymentActivity extends CSActivity {

    private Toolbar toolbar;
    private LinearLayout middletermContainer;
    private LinearLayout endtermContainer;
    private LinearLayout amountContainer;
    private CheckedTextView midtermLabel;
    private TextView title_label;
    private TextView amountLabel;
    private CheckedTextView endtermLabel;
    private TextView endtermField;
    private TextView midtermField;
    private EditText paymentPriceField;
    private ImageView backIcon;
    private Button nextStep;
    private MasoudService inquiryService;

    private String mobileNumber;
    private String paymentTitle;
    /**
     * Stays false until an inquiry reply succeeds; while false, every call to inquiryMobileBill
     * sends the inquiry again, and once true it runs the payment branch instead.
     */
    private boolean inquiried = false;
    /**
     * Set to true only when the inquiry reply has no bill_full entry; the typed amount is then
     * used and the bill id and payment fields keep their empty defaults.
     */
    private boolean mannualAmount = false;
    /**
     * 1 selects the mid-term bill and 2 the full-term bill; the default 2 matches the end-term
     * title that onCreate assigns to paymentTitle.
     */
    private int billType = 2;

    /**
     * Each id and payment pair comes from one "id=payment" string in the inquiry reply, and the
     * matching amount is derived from the payment part.
     */
    private String fullTermBillId = "";
    private String midTermBillId = "";
    private String fullTermBillPayment = "";
    private String midTermBillPayment = "";
    private String midAmount = "";
    private String fullAmount = "";
    /**
     * Filled from the inquiry reply and read only to decide the next button's label when a single
     * full-term bill is offered.
     */
    private boolean isWallet = false;
    /**
     * Holds the way returned by PaymentWayDialog; "wallet", "sep" and "mca" are the values acted
     * on.
     */
    private String selectedPayWay = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_bill_payment);
        // The starting intent must carry extras with this key; the number is sent as cell_no and
        // repeated in the stored transaction and payment details.
        mobileNumber = getIntent().getExtras().getString("mobile number");
        paymentTitle = getString(R.string.choose_end_term_label_fa);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        midtermLabel = findViewById(R.id.choose_middle_term_label);
        title_label = findViewById(R.id.choose_payment_choice_label);
        amountLabel = findViewById(R.id.payment_price_label);
        endtermLabel = findViewById(R.id.choose_end_term_label);
        endtermField = findViewById(R.id.end_term_amount_field);
        midtermField = findViewById(R.id.middle_term_amount_field);
        paymentPriceField = findViewById(R.id.payment_price_field);
        middletermContainer = findViewById(R.id.middle_term_container);
        endtermContainer = findViewById(R.id.end_term_container);
        amountContainer = findViewById(R.id.payment_price_container);
        nextStep = findViewById(R.id.next_step_button);

        ToolbarMenu();
        paymentPriceField.addTextChangedListener(new NumberTextWatcher(paymentPriceField));

        // Clicking the label that is already checked does nothing, so billType and paymentTitle
        // change only when the selection actually switches.
        midtermLabel.setOnClickListener(view -> {
            if (!midtermLabel.isChecked()) {
                billType = 1;
                midtermLabel.setChecked(true);
                endtermLabel.setChecked(false);
                paymentTitle = getString(R.string.choose_middle_term_label_fa);
            }
        });

        endtermLabel.setOnClickListener(view -> {
            if (!endtermLabel.isChecked()) {
                billType = 2;
                midtermLabel.setChecked(false);
                endtermLabel.setChecked(true);
                paymentTitle = getString(R.string.choose_end_term_label_fa);
            }
        });

        // The same method serves both steps: before a successful inquiry it retries the inquiry,
        // afterwards it starts payment.
        nextStep.setOnClickListener(view -> {
            try {
                inquiryMobileBill();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The inquiry is sent as soon as the screen is built, so the user sees the bill choices
        // without pressing anything.
        try {
            inquiryMobileBill();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
@SuppressLint("StaticFieldLeak")
protected void inquiryMobileBill() {

    if (!inquiried) {

        JSONObject data = new JSONObject();
        try {
            data.put("cell_no", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the cell number as an init request with product code 380000; each callback below
        // updates the screen from the reply.
        inquiryService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 380000, data, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String noInternetMessage) {
                progressbarContainer.setVisibility(View.GONE);
                // With no reply the dialog's action closes the screen, because nothing can be paid
                // without the inquiry data.
                Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, noInternetMessage, v -> finish(), 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                // Set before any parsing, so even if reading the reply fails the next button press
                // goes to the payment branch rather than re-inquiring.
                inquiried = true;
                Animation animation = AnimationUtils.loadAnimation(MobileBillPaymentActivity.this, R.anim.fade_in);
                try {
                    // iswallet and balance are read together; if either key is missing the
                    // JSONException is swallowed and the bill parsing below still runs.
                    isWallet = response.getExtraData().getInt("iswallet") == 1;
                    Statics.myBalance = String.valueOf(response.getExtraData().getLong("balance"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {

                    // Without bill_full the user must type an amount; clearing paymentTitle keeps
                    // the title line out of the details built later.
                    if(!response.getExtraData().has("bill_full")){

                        title_label.setText(getString(R.string.no_choice_for_payment_txt_fa));
                        amountContainer.setVisibility(View.VISIBLE);
                        amountContainer.startAnimation(animation);
                        paymentTitle = "";
                        mannualAmount = true;

                    }else if(!response.getExtraData().has("bill_mid")){

                        title_label.setVisibility(View.GONE);
                        endtermContainer.setVisibility(View.VISIBLE);
                        endtermContainer.startAnimation(animation);
                        // The value must have the form "id=payment"; index 1 exists only when an
                        // "=" is present.
                        final String[] endTermBill = response.getExtraData().getString("bill_full").split("=");
                        fullTermBillId = endTermBill[0];
                        fullTermBillPayment = endTermBill[1];
                        // Drops the last five characters of the payment id and appends "000", so
                        // "12345678" gives "123" + "000" = "123000"; the payment id needs at least
                        // five characters.
                        fullAmount = fullTermBillPayment.substring(0, fullTermBillPayment.length() - 5) + "000";
                        endtermField.setText(Tools.formatPriceToFarsi(fullAmount));
                        mannualAmount = false;

                        // Only in this single-bill branch, the button label is replaced when the
                        // wallet is enabled and the balance is strictly larger than the amount;
                        // both strings must parse as longs.
                        if (isWallet && Long.parseLong(Statics.myBalance) > Long.parseLong(fullAmount)) {
                            nextStep.setText("پرداخت");
                        }

                    } else {

                        // Both bills are shown, but billType keeps its default of 2, so the full
                        // term is used unless the user clicks the mid-term label.
                        middletermContainer.setVisibility(View.VISIBLE);
                        middletermContainer.startAnimation(animation);
                        endtermContainer.setVisibility(View.VISIBLE);
                        endtermContainer.startAnimation(animation);

                        // Parsed the same way as bill_full: "id=payment", then the amount is the
                        // payment id with its last five characters replaced by "000".
                        final String[] midTermBill = response.getExtraData().getString("bill_mid").split("=");
                        midTermBillId = midTermBill[0];
                        midTermBillPayment = midTermBill[1];
                        midAmount = midTermBillPayment.substring(0, midTermBillPayment.length() - 5) + "000";
                        midtermField.setText(Tools.formatPriceToFarsi(midAmount));

                        final String[] endTermBill = response.getExtraData().getString("bill_full").split("=");
                        fullTermBillId = endTermBill[0];
                        fullTermBillPayment = endTermBill[1];
                        fullAmount = fullTermBillPayment.substring(0, fullTermBillPayment.length() - 5) + "000";
                        endtermField.setText(Tools.formatPriceToFarsi(fullAmount));
                        mannualAmount = false;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                // Response codes below 1000 show the server's own description, higher codes a
                // local message looked up by code; either way, dismissing the dialog closes the
                // screen.
                Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(MobileBillPaymentActivity.this, response.getRespCode()), v -> finish(), 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                // Hides the overlay for every reply, whether the outcome was success or failure.
                progressbarContainer.setVisibility(View.GONE);

            }
        });

        // The overlay is shown after launch and stays up until the reply or no-reply callback
        // hides it; the keyboard is hidden first so it does not cover the result.
        inquiryService.launch();
        Tools.hideSoftKey(MobileBillPaymentActivity.this, paymentPriceField);
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);

    } else {
        // The typed text is always read and converted to plain digits, then replaced by the chosen
        // term's amount unless the amount is manual.
        String enterdAmount = Tools.convertToNumber(paymentPriceField.getText().toString());
        if (!mannualAmount) {
            if (billType == 1)
                enterdAmount = midAmount;
            else
                enterdAmount = fullAmount;
        }
        // Rejects an empty typed amount or any amount equal to "0"; for example a manual entry of
        // "" or a derived amount "0" shows the zero-debt dialog and stops here.
        if ((mannualAmount != false && TextUtils.isEmpty(enterdAmount.trim())) || enterdAmount.equals("0")) {
            Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(this, getString(R.string.error_zero_debt), null, 0, null));
        } else {
            // Named from the chosen term's bill id, as the other bill screens do; an amount typed
            // has no bill id, so it is named as type 5, a mobile bill.
            label = Tools.getCorrectBillTypeName(this, mannualAmount ? "5" : billType == 1 ? midTermBillId : fullTermBillId);
            Statics.setLastTransactionLabel(label);
            // The details are three lines: the mobile number, the term title when paymentTitle is
            // non-empty, and the amount label with the formatted amount in rials.
            Statics.setLastTransactionDetails(
                    getString(R.string.insert_charge_mobile_number_label_fa) + " : " + mobileNumber + "\n" +
                            (paymentTitle.length() > 0 ? paymentTitle + "\n" : "") +
                            amountLabel.getText().toString() + " : " + Tools.formatPriceToFarsi(enterdAmount) + " " + getString(R.string.amount_unit_irr_fa));

            // Payment details start with the bill type name chosen above, then the number and the
            // term title.
            Statics.setPaymentDetails(label + "\n" +
                    getString(R.string.insert_charge_mobile_number_label_fa) + " : " + mobileNumber + "\n" +
                    paymentTitle);

            Statics.setAmountDetails(amountLabel.getText().toString() + " : " + Tools.formatPriceToFarsi(enterdAmount) + " " + getString(R.string.amount_unit_irr_fa));
            // Payment ways are looked up for the approve type with amount and product code 320000,
            // the same code the approval request uses. The amount is the one checked above: the
            // chosen term's, or the one typed.
            inquiryPaymentWay(0, 320000, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, enterdAmount);
        }
    }

}

    /**
     * Asks the server which payment ways are open for this amount, then either runs the only open
     * way or lets the user choose; amount is captured final for the callbacks.
     */
    private void inquiryPaymentWay(int requirementType, int priceProductCode, int paymentTransactionType, final String amount) {
        JSONObject data = new JSONObject();
        try {
            data.put("req_type", requirementType);
            data.put("ppr_code", priceProductCode);
            data.put("pmti", paymentTransactionType);
            data.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under the authorization MTI with code 100004; the reply's extra data carries one
        // "1" flag per payment way.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, data, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String noInternetMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, noInternetMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                boolean iswallet = false;
                boolean sepmpg = false;
                boolean mcampg = false;
                // flags read after a missing one stay false
                try {
                    iswallet = response.getExtraData().getString("iswallet").equals("1");
                    sepmpg = response.getExtraData().getString("sepmpg").equals("1");
                    mcampg = response.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                }

                // Used only by PaymentWayDialog; the wallet branch picks the bill id and payment
                // id that match billType before asking for the password.
                final DataCallback wayCallback = new DataCallback() {
                    @Override
                    public void onDataInserted(String paymentWay) {
                        selectedPayWay = paymentWay;
                        if (selectedPayWay.equals("wallet")) {
                            String billID = "";
                            if (billType == 1)
                                billID = midTermBillId;
                            else
                                billID = fullTermBillId;
                            String payment = "";
                            if (billType == 1)
                                payment = midTermBillPayment;
                            else
                                payment = fullTermBillPayment;
                            // Wallet payments pass a reference of the form "label;balance", status
                            // 1 and "0" for rrn, wallet balance, transaction id and channel;
                            // channel "0" is what approveBillPayment treats as wallet.
                            approveBillPaymentWithPassword(amount, billID, payment, "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                        } else if (selectedPayWay.equals("sep")) {
                            billPaySep(amount, "1");
                        } else if (selectedPayWay.equals("mca")) {
                            billPayMca(amount, "2");
                        }
                    }
                };

                if (mcampg || sepmpg || iswallet) {
                    // This condition holds whenever at least two ways are open, and only then is
                    // the user asked to choose.
                    if ((mcampg && sepmpg && iswallet) || (mcampg && sepmpg) || (mcampg && iswallet) || (sepmpg && iswallet)) {
                        Tools.displaySafeDialog(MobileBillPaymentActivity.this, new PaymentWayDialog(MobileBillPaymentActivity.this, 0, iswallet, mcampg, sepmpg, wayCallback));
                    } else if (mcampg && !sepmpg && !iswallet) {
                        // Exactly one way open: it is run directly without a dialog.
                        billPayMca(amount, "2");
                    } else if (!mcampg && sepmpg && !iswallet) {
                        billPaySep(amount, "1");
                    } else {
                        String billID = "";
                        if (billType == 1)
                            billID = midTermBillId;
                        else
                            billID = fullTermBillId;
                        String payment = "";
                        if (billType == 1)
                            payment = midTermBillPayment;
                        else
                            payment = fullTermBillPayment;
                        approveBillPaymentWithPassword(amount, billID, payment, "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                    }
                } else {
                    // No way is open, so a fixed message is shown and no payment starts.
                    Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                }

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
                // Same message rule as the inquiry failure, but the dialog has no action, so the
                // screen stays open for another try.
                Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(MobileBillPaymentActivity.this, response.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);
    }

    private void billPayMca(String amount, String paymentType) {
        JSONObject data = new JSONObject();
        try {
            String string_pay_data = "";
            if (billType == 1)
                string_pay_data = midTermBillId + "=" + midTermBillPayment;
            else
                string_pay_data = fullTermBillId + "=" + fullTermBillPayment;
            data.put("pay_data", string_pay_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    private void billPaySep(String amount, String paymentType) {
        JSONObject data = new JSONObject();
        try {
            String string_pay_data = "";
            if (billType == 1)
                string_pay_data = midTermBillId + "=" + midTermBillPayment;
            else
                string_pay_data = fullTermBillId + "=" + fullTermBillPayment;
            data.put("pay_data", string_pay_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The wallet password check: with no saved password the user first registers one, otherwise
     * the entered password must match the saved one before the approval request is sent.
     */
    private void approveBillPaymentWithPassword(String amount, String billID, String payment, String referenceNumber, int transactionStatus, String rrn, String walletBalance, String mcaTransactionId, String paymentChannel) {
        if (Statics.getPassword().equals("")) {
            showRegisterPasswordDialog(amount, billID, payment, referenceNumber, transactionStatus, rrn, walletBalance, mcaTransactionId, paymentChannel);
        } else {
            Tools.displaySafeDialog(MobileBillPaymentActivity.this, new WalletPasswordDialog(MobileBillPaymentActivity.this, new DataCallback() {
                @Override
                public void onDataInserted(String password) {
                    // "cncl" is the dialog's cancel value; any other mismatch counts as a wrong
                    // password.
                    if (Statics.getPassword().equals(password)) {
                        approveBillPayment(amount, billID, payment, referenceNumber, transactionStatus, rrn, walletBalance, mcaTransactionId, paymentChannel);
                    } else {
                        if (password.equals("cncl")) {
                            progressbarContainer.setVisibility(View.GONE);
                            // A cancel marks the latest transaction row with status 1 and appends
                            // the cancel message to the wallet reference text.
                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, referenceNumber + "\n" + getString(R.string.message_error_cancel_wallet_password));
                        } else {
                            Tools.displaySafeDialog(MobileBillPaymentActivity.this, new AnnounceDialog(MobileBillPaymentActivity.this, getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));
                            // A wrong password is both shown and written to the latest transaction
                            // row with status 1; no approval request is sent.
                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, referenceNumber + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                        }
                    }

                }
            }, 1));
        }
    }

    /**
     * Registers a wallet password, then re-enters approveBillPaymentWithPassword, which now finds
     * a saved password and asks for it.
     */
    private void showRegisterPasswordDialog(final String amount, final String billID, final String payment, final String referenceNumber, final int transactionStatus, final String rrn, final String walletBalance, final String mcaTransactionId, final String paymentChannel) {
        Tools.displaySafeDialog(MobileBillPaymentActivity.this, new WalletPasswordDialog(MobileBillPaymentActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String password) {
                // "del" clears the saved password, so the re-entry at the next step finds it empty
                // and opens this register dialog again.
                if (password.equals("del")) {
                    Statics.setPassword("");
                    Toast.makeText(MobileBillPaymentActivity.this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
                    approveBillPaymentWithPassword(amount, billID, payment, referenceNumber, transactionStatus, rrn, walletBalance, mcaTransactionId, paymentChannel);
                } else if (password.equals("cncl")) {
                    progressbarContainer.setVisibility(View.GONE);
                } else {
                    Statics.setPassword(password);
                    Toast.makeText(MobileBillPaymentActivity.this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    approveBillPaymentWithPassword(amount, billID, payment, referenceNumber, transactionStatus, rrn, walletBalance, mcaTransactionId, paymentChannel);
                }
            }
        }, 0));
    }

    /**
     * Sends the approval request for the chosen bill and writes the final status and details to
     * the transaction row whose trace number the reply carries; the screen closes once a reply is
     * received.
     */
    private void approveBillPayment(final String amount, final String billID, final String payment, final String referenceNumber, final int transactionStatus, final String rrn, final String walletBalance, final String mcaTransactionId, final String paymentChannel) {
        JSONObject data = new JSONObject();
        try {
            // The request field names differ from the parameter names: channel goes in bank_id,
            // referenceNumber in pay_msg, rrn in pay_trace, mcaTransactionId in rrn and
            // walletBalance in s_ref_no.
            data.put("bank_id", paymentChannel);
            data.put("bill_id", billID);
            data.put("pay_id", payment);
            data.put("amnt", amount);
            data.put("pay_resp", transactionStatus);
            data.put("pay_msg", referenceNumber);
            data.put("pay_trace", rrn);
            data.put("rrn", mcaTransactionId);
            data.put("s_ref_no", walletBalance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String paymentInformation;
        // Channel "0" shows the wallet balance, "2" the reference text plus the card way text, and
        // any other channel adds nothing.
        switch (paymentChannel) {
            case "0":
                // Takes everything after the first ";", so a reference "X;250000" gives "250000";
                // without a ";" indexOf returns -1 and the whole string is used.
                String mainBalance = referenceNumber.substring((referenceNumber.indexOf(";") + 1));
                paymentInformation = getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(mainBalance) + " ریال";
                break;
            case "2":
                paymentInformation = referenceNumber + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi);
                break;
            default:
                paymentInformation = "";
                break;
        }
        new MasoudService(MobileBillPaymentActivity.this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 320000, data, new LaunchServiceTask() {
            // Built once when the callback object is created: statuses below 200 get a payment
            // line naming rrn, and for the wallet path (status 1, rrn "0") that line names "0".
            String payDetails = transactionStatus < 200 ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", rrn) : "";
            String transactionDetails = "";

            @Override
            public void jobsWhenResultIsNull(String noInternetMessage) {
                if (progressbarContainer != null) progressbarContainer.setVisibility(View.GONE);
                // With no reply, an HTTP status from 400 to 499 records status 1 and any other
                // status records 2, together with the no-internet text.
                int status;
                if (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500)
                    status = 1;
                else
                    status = 2;
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), status, paymentInformation + payDetails + "\n" + noInternetMessage);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                try {
                    transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", response.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                try {
                    transactionDetails += response.getDescription();
                    transactionDetails += "\n" + getString(R.string.transaction_details_fa).replace("transaction_number", response.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                try {
                    // Replaces the initial payment line with one naming the server's ref_no; if
                    // ref_no is missing, the initial line stays.
                    payDetails = "\n" + getString(R.string.payment_details_fa).replace("pay_trace", response.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs before the success or failure callback, so the outcome, the server's
                // description of a refusal and its ref_no are read here.
                boolean approved = response.getRespCode() == 0;
                // Response code 0 counts as approved; otherwise the server's description starts
                // the details text.
                transactionDetails = approved ? "" : response.getDescription() + "\n";
                try {
                    transactionDetails += getString(R.string.transaction_details_fa).replace("transaction_number", response.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Empty only when the reply was approved and had no ref_no, so the details then
                // name mcaTransactionId instead.
                if (transactionDetails.isEmpty())
                    transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", mcaTransactionId);
                // Status 1 approved by the server is recorded as 0, and anything else as 1.
                DatabaseManager.dbh.updateLastTransaction(response.getTraceNo(), transactionStatus == 1 && approved ? 0 : 1, paymentInformation + payDetails + "\n" + transactionDetails);
                try {
                    // The reply's balance becomes the shared balance used by later wallet labels
                    // and comparisons; a missing key leaves the old value.
                    Statics.myBalance = response.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen closes on any received reply, approved or not, after the row is
                // updated.
                finish();
            }
        }).launch();
    }

    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {
        // Two help entries, each a title and body from resources, both with type 0.
        helps.add(new HelpItem(getString(R.string.KH_MOBILBILL1_TITLE), getString(R.string.KH_MOBILBILL1_BODY), 0));
        helps.add(new HelpItem(getString(R.string.KH_MOBILBILL2_TITLE), getString(R.string.KH_MOBILBILL2_BODY), 0));
    }

}
