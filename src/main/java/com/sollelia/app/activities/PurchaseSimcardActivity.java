/*
 * Drives the screen for buying a SIM card number: the user picks digit patterns on wheel pickers,
 * runs an inquiry that fills a radio group with matching numbers, then reserves and approves the
 * purchase through chained `MasoudService` requests. `attempt` builds the query from the wheels
 * and rebuilds `products` and the radio buttons. `initSimcardProcess` maps the checked button back
 * to a product and stores summary text in `Statics`. `reserveSimcard` either opens a returned
 * payment URL or, for wallet payment, goes through the password dialogs into
 * `approveSimcardPurchase2`. That method saves the bought card, records the outcome on the last
 * transaction row and opens the result screen.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.adapters.CustomWheelTextAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.KarenBusiness;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenRadioButton;
import com.sollelia.app.widgets.MasoudEditText;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state inherited from `CSActivity`: `label`, `helps`, `progressbarContainer`,
 * `loadingProgressbar` and `helpIcon`. Every network callback here hides `progressbarContainer`
 * again after the request that showed it.
 */
public class PurchaseSimcardActivity extends CSActivity {

    private Button nextStep;
    private Button btnInquerySimcard;
    private Toolbar toolbar;
    private ImageView backIcon;
    /**
     * The fixed leading parts of the number, read from intent extras; they stay null if the extras
     * are absent. Each is shown as the only item of its wheel and prepended to the inquiry query.
     */
    private String precode ;
    private String prefix ;
    /**
     * Starting wheel positions for the last four digits. Position 0 means "any digit" and position
     * n means digit n-1. A missing extra leaves the position at 0. An extra of the wrong type
     * reads as the -1 default.
     */
    private int nr8Digit ;
    private int nr9Digit ;
    private int nr10Digit ;
    private int nr11Digit ;
    private ArrayList<SimcardProduct> simcardProducts;
    /**
     * Backs the radio group. Buttons are inserted at index 0, so button order is the reverse of
     * this list; `initSimcardProcess` relies on that. The list is replaced on each successful
     * inquiry.
     */
    private ArrayList<SimcardProduct> products;
    /**
     * Sent unchanged as `p_p` and `grade` in the inquiry request.
     */
    private int prePostPaid ;
    private int grade ;
    /**
     * Overwritten in `onCreate` by the `op_code` extra, which gives 0 if that extra is absent. It
     * is passed when a failed approval is queued again; the inquiry itself always sends 1.
     */
    private int opCode = 1;
    private String provinceCode = "";
    private LinearLayout hintContainer;

    private WheelView second3DigitsSpinner;
    private WheelView fist4DigitsSpinner;
    private WheelView nr8DigitSpinner;
    private WheelView nr9DigitSpinner;
    private WheelView nr10DigitSpinner;
    private WheelView nr11DigitSpinner;
    private RadioGroup simsGroup;
    /**
     * Set by `initSimcardProcess`. `reserveSimcard` reads its cell number, and the approve
     * callbacks fill in and save it, so it must be set before either runs.
     */
    private SimcardProduct selectedSimcard;
    private MasoudEditText ownerName;
    private String ownerNameString;
    private boolean isWallet = false;
    /**
     * Stays empty here. `reserveSimcard` has a parameter with the same name, and inside that
     * method the parameter shadows this field.
     */
    private String selectedPayWay = "";

    @Override
    protected void fillHelp() {
        // Registers the single help entry that the inherited help screen shows for this purchase
        // step.
        helps.add(new HelpItem(getString(R.string.KH_BUYSIMCARD_INQ1_TITLE),
                getString(R.string.KH_BUYSIMCARD_INQ1_BODY),
                R.drawable.ic_buy_sim_blue));
    }

    /**
     * Turns the checked radio button into `selectedSimcard` and builds the summary text (owner,
     * number, price, SIM type) stored as the last transaction details.
     */
    protected void initSimcardProcess() {
        ownerNameString = ownerName.getText().toString();
        ownerName.setError(null);

        // With no button checked, the id is -1, the view lookup gives null and `indexOfChild`
        // returns -1. The computed index then equals `size()` and `get` throws, which the
        // `nextStep` click handler catches and prints.
        int selectedId = simsGroup.getCheckedRadioButtonId();
        int RadioButtonIndex = simsGroup.indexOfChild(PurchaseSimcardActivity.this.findViewById(selectedId));

        // buttons were added at index 0, so the view order is the reverse of the product list
        int one = this.products.size() - 1;
        // Example with 3 products: views are in the order `products[2]`, `[1]`, `[0]`, so view
        // index 0 maps to 2-0=2 and view index 2 maps to 0.
        RadioButtonIndex = one - RadioButtonIndex;
        selectedSimcard = products.get(RadioButtonIndex);

        StringBuilder lastTransactionDetailsSB = new StringBuilder();
        lastTransactionDetailsSB.append(getString(R.string.owner_name_label))
                .append(ownerName.getText())
                .append("\n");

        // The stored cell number has no leading zero, so "0" is prepended for display, the same as
        // on the radio button text.
        lastTransactionDetailsSB.append(getString(R.string.selected_cell_no_label))
                .append("0").append(selectedSimcard.getCellNumber())
                .append("\n")
                .append(getString(R.string.insert_paayment_price_label_fa))
                .append(": ").append(Tools.formatPriceToFarsi(selectedSimcard.getAmount()))
                .append(" ").append(getString(R.string.amount_unit_irr_fa))
                .append("\n")
                .append(getString(R.string.sim_type_label))
                .append(Tools.getSimCardTypeName(PurchaseSimcardActivity.this, selectedSimcard.getSimType()));


        // The inherited `label` and the summary go to shared static state, where later screens can
        // read them.
        Statics.setLastTransactionLabel(label);
        Statics.setLastTransactionDetails(lastTransactionDetailsSB.toString());
    }

    /**
     * Runs the number inquiry. It builds the query from the wheels, sends it, and on success
     * replaces both `products` and the radio buttons with the returned list.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void attempt() throws Exception {

        String pre_fix_string = null;
        StringBuilder cellNo = new StringBuilder();

        // Each wheel gives one character. For example, positions 0, 1, 5 and 10 yield "*", "0",
        // "4" and "9", so the suffix is "*049" and the query is `precode` + `prefix` + "*049".
        pre_fix_string = getSelectedDigit(nr8DigitSpinner.getCurrentItem())
                + getSelectedDigit(nr9DigitSpinner.getCurrentItem())
                + getSelectedDigit(nr10DigitSpinner.getCurrentItem())
                + getSelectedDigit(nr11DigitSpinner.getCurrentItem());

        cellNo.append(precode)
                .append(prefix)
                .append(pre_fix_string);

        JSONObject data = new JSONObject();
        try {
            // The operator code is sent as the constant 1, not the `opCode` field. A failing `put`
            // is only printed, and the request still goes out with whatever keys were added.
            data.put("op_code", 1);
            data.put("query", cellNo.toString());
            data.put("p_p", prePostPaid);
            data.put("pre_code", precode);
            data.put("pre_fix", prefix);
            data.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both the label and the payment details in `Statics` are set to the same inherited
        // `label` before the request starts.
        Statics.setLastTransactionLabel(label);
        Statics.setPaymentDetails(label);

        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                Statics.AVAILABLE_SIMCARD_INQUIRY2_PR_CODE, data, new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                try {

                    String cellList = null;

                    try {
                        // If `cell_list` is missing, `getString` throws, the exception is printed,
                        // and `cellList` stays null when it is parsed below.
                        cellList = result.getExtraData().getString("cell_list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The old list and old buttons are cleared first so the new result is not
                    // merged with the previous one. If parsing then throws, the group stays empty.
                    products.clear();
                    simsGroup.removeAllViews();

                    products = SimcardProduct.getSimcardProduct(cellList);

                    if (products.size() > 0) {
                        if (products != null) {
                            for (int i = 0; i < products.size(); i++) {
                                // Same button construction as in `onCreate`: SIM type name,
                                // formatted price with currency unit, and number with a leading
                                // "0".
                                RadioButton rb = new KarenRadioButton(PurchaseSimcardActivity.this, null);
                                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_sedium));
                                rb.setTextColor(getResources().getColor(R.color.white));

                                StringBuilder commentSB = new StringBuilder();
                                commentSB.append(Tools.getSimCardTypeName(PurchaseSimcardActivity.this, products.get(i).getSimType()))
                                        .append(" - ")
                                        .append(Tools.formatPriceToFarsi(products.get(i).getAmount()))
                                        .append(" ").append(PurchaseSimcardActivity.this.getString(R.string.amount_unit_irr_fa))
                                        .append(" - ").append("0").append(products.get(i).getCellNumber());
                                rb.setText(commentSB.toString());
                                // Each button goes to index 0 and is checked in turn. The last
                                // product ends up first in the group and is the one left checked.
                                simsGroup.addView(rb, 0);
                                rb.setChecked(true);

                            }
                        }
                    }else {
                        // An empty result shows the not-found dialog; the group has already been
                        // cleared above.
                        Tools.displaySafeDialog(PurchaseSimcardActivity.this,
                                new AnnounceDialog(PurchaseSimcardActivity.this,
                                        getString(R.string.error_no_simcard_found_fa),
                                        null, 0, null));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                // Codes below 1000 show the server's own description; codes of 1000 and above are
                // mapped to a local message by `Tools.getErrorMessage`. For example, 500 shows the
                // description and 1200 shows the local text.
                Tools.displaySafeDialog(PurchaseSimcardActivity.this,
                        new AnnounceDialog(PurchaseSimcardActivity.this,
                                result.getRespCode() < 1000 ?
                                        result.getDescription() :
                                        Tools.getErrorMessage(PurchaseSimcardActivity.this, result.getRespCode()),
                                null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                // Runs on any received response, success or failure, so the progress overlay is
                // hidden in both cases.
                PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String result) {

                // When no response object arrives, the overlay is hidden here and the supplied
                // message string is shown in a dialog.
                if (progressbarContainer != null)
                    progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardActivity.this,
                        new AnnounceDialog(PurchaseSimcardActivity.this, result, null,
                                3, null));

            }
        }).launch();

        // The overlay is raised above sibling views and shown after the request is started; the
        // callbacks above hide it.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reserves the chosen card under request code 365000. The server answers either with a payment
     * URL to open in a browser or with a reference number that the wallet path approves.
     */
    private void reserveSimcard(SimcardProduct SC, int op_code, String owner_name, String prov_code, String selectedPayWay) {
        JSONObject data = new JSONObject();
        try {
            data.put("sim_id", SC.getCode());
            data.put("req_type", SC.getSimType());
            data.put("amnt", SC.getAmount());
            data.put("op_code", op_code);
            // The number comes from the `selectedSimcard` field, while the other fields come from
            // `SC`.
            data.put("cell_no", selectedSimcard.getCellNumber());
            data.put("owner_name", owner_name);
            data.put("prov_code", prov_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The overlay shown at the end of this method stays up on the wallet path. It is hidden by
        // the approval callbacks or by cancelling the password dialog.
        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 365000, data, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                // `optString` yields "" when `url` is absent, so an absent or empty URL both take
                // the wallet branch.
                String url = result.getExtraData().optString("url", "");

                if (TextUtils.isEmpty(url)) {
                    // With no URL and a pay way other than "wallet", nothing more happens and the
                    // overlay stays visible.
                    if (selectedPayWay.equals("wallet")) {
                        try {
                            // The resolve message is the literal prefix, a ";" and the current
                            // balance. `approveSimcardPurchase2` later takes the text after the
                            // first ";" as the balance. Response code 1 and bank id "0" select its
                            // wallet handling.
                            approveSimcardPurchaseWithPassword(result.getExtraData().getString("ref_no"),
                                    "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // For URL payment the overlay is hidden and the browser is opened with the
                    // URL.
                    progressbarContainer.setVisibility(View.GONE);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardActivity.this,
                        new AnnounceDialog(PurchaseSimcardActivity.this,
                                result.getRespCode() < 1000 ?
                                        result.getDescription() :
                                        Tools.getErrorMessage(PurchaseSimcardActivity.this, result.getRespCode()),
                                null, 3, null));
            }

            // Intentionally empty; the overlay is hidden in the individual result branches.
            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);

                // The outcome code written to the last transaction is 1 for HTTP 400–499 and 2
                // otherwise. For example, 404 gives 1, while 503 or an unset 0 gives 2.
                int status = 2;
                if (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500)
                    status = 1;

                // `this.request` belongs to the anonymous `LaunchServiceTask`, so its trace number
                // picks the row to update.
                DatabaseManager.dbh.updateLastTransaction(this.request.getTraceNo(), status, result);
            }
        }).launch();

        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the approve request under code 340000. On success with response code 1 it saves the
     * bought card and opens the result screen. Every outcome rewrites the last transaction row
     * with payment and transaction details.
     */
    private void approveSimcardPurchase2(final String refNo, String resolveMessage, int acquirerRespCode, String bankTrace, String terminalTrace, String rrn, String bankId) {
        JSONObject params = new JSONObject();
        try {
            params.put("bank_id", bankId);
            params.put("pay_resp", acquirerRespCode);
            params.put("pay_msg", resolveMessage);
            params.put("pay_trace", bankTrace);
            params.put("ref_no", refNo);
            params.put("rrn", rrn);
            params.put("s_ref_no", terminalTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String paymentWay = "";
        // Bank id "0" is the wallet path and "2" the other payment way. Any other id leaves
        // `paymentWay` empty in the stored details.
        switch (bankId) {
            case "0":
                // For example, a message of the literal prefix + ";" + "250000" yields "250000",
                // which is formatted and followed by the currency word.
                String balance = resolveMessage.substring(resolveMessage.indexOf(";") + 1);
                paymentWay = getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(balance) + " ریال";
                break;

            case "2":
                paymentWay = resolveMessage + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi);
                break;
        }

        final String paymentDetails = paymentWay;

        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 340000,
                params, new LaunchServiceTask() {
            // Preset when the response code is below 200, using `bankTrace` for the `pay_trace`
            // placeholder. From the wallet path (code 1, trace "0") it starts with trace "0".
            // Success overwrites it with the server's `ref_no`.
            String payDetails = (acquirerRespCode < 200 ?
                    "\n" + PurchaseSimcardActivity.this.getString(R.string.payment_details_fa)
                            .replace("pay_trace", bankTrace) : "");
            String transactionDetails = "";

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {

                try {
                    // If `ref_no` is missing, the exception is printed and the preset value from
                    // construction is kept.
                    payDetails = "\n" + PurchaseSimcardActivity.this.getString(R.string.payment_details_fa)
                            .replace("pay_trace", result.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The shared balance is refreshed from the response; a missing key keeps the
                    // old balance.
                    Statics.myBalance = result.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int transactionStatus = 1;

                // Only response code 1 counts as a completed purchase. Any other code just records
                // status 1 with the details.
                if (acquirerRespCode == 1) {
                    String telNo = null;
                    try {
                        String registerCode = result.getExtraData().getString("reg_code");
                        selectedSimcard.setRegisterCode(registerCode);
                        String ExpDate = result.getExtraData().getString("exp_date");

                        // The server date string is parsed with `Date(String)`. It is converted
                        // through `Tools.calcDateTime` only when present and non-empty.
                        if (ExpDate != null && ExpDate.length() > 0) {
                            Date d = new Date(ExpDate);
                            String ExDate = Tools.calcDateTime(d, true);
                            selectedSimcard.setExpirationDate(ExDate);
                        }
                        // Unlike the inquiry list, the stored number now gets its leading "0". If
                        // any key read before `save` throws, the card is not saved, yet the result
                        // screen still opens.
                        telNo = "0" + result.getExtraData().getString("cell_no");
                        selectedSimcard.setCellNumber(telNo);

                        if (result.getExtraData().has("bill_id")) {
                            String bill_id = result.getExtraData().getString("bill_id");
                            selectedSimcard.setBillId(bill_id);
                        }

                        if (result.getExtraData().has("pay_id")) {
                            String pay_id = result.getExtraData().getString("pay_id");
                            selectedSimcard.setPayId(pay_id);
                        }

                        selectedSimcard.setOwnerName(ownerName.getText().toString());
                        selectedSimcard.setPurchaseTime((Tools.calcDateTime(new Date(), true)));
                        // Saves the card with the registration code, dates, optional bill and pay
                        // ids, owner name and purchase time filled in above.
                        selectedSimcard.save();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(PurchaseSimcardActivity.this, TransactionResultActivity.class);
                    intent.putExtra("pr_code", 340000);
                    // Status 0 marks a successful purchase in the row update below; the initial 1
                    // marks every other outcome.
                    transactionStatus = 0;
                    intent.putExtra("resp", 0);
                    intent.putExtra("simcard", selectedSimcard);
                    // This branch only runs for code 1, which is never 200, so the result screen
                    // is always started here.
                    if (acquirerRespCode != 200)
                        startActivity(intent);

                    Statics.setLastTransactionLabel(label);

                    StringBuilder lastTransactionDetailsSB = new StringBuilder();
                    lastTransactionDetailsSB.append("\n")
                            .append(getString(R.string.owner_name_label))
                            .append(String.valueOf(ownerName.getText()))
                            .append("\n")
                            .append(getString(R.string.sold_cell_no_label))
                            .append(telNo)
                            .append("\n")
                            .append(getString(R.string.sim_type_label))
                            .append(Tools.getSimCardTypeName(PurchaseSimcardActivity.this, selectedSimcard.getSimType()));

                    Statics.setLastTransactionDetails(lastTransactionDetailsSB.toString());

                    // The `transaction_number` placeholder is filled with the `rrn` argument,
                    // which is "0" on the wallet path.
                    transactionDetails = PurchaseSimcardActivity.this.getString(R.string.transaction_details_fa)
                            .replace("transaction_number", rrn);
                    DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(),
                            transactionStatus,
                            paymentDetails + payDetails + "\n" + transactionDetails);
                } else {
                    // Non-completed approvals are stored with status 1, the same payment and
                    // transaction detail text, and no result screen.
                    transactionDetails = PurchaseSimcardActivity.this.getString(R.string.transaction_details_fa)
                            .replace("transaction_number", rrn);
                    DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(),
                            transactionStatus,
                            paymentDetails + payDetails + "\n" + transactionDetails);
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                // The failure dialog uses the same 1000 threshold as elsewhere. Its click handler
                // opens the result screen with `resp` 1.
                Tools.displaySafeDialog(PurchaseSimcardActivity.this,
                        new AnnounceDialog(PurchaseSimcardActivity.this,
                                result.getRespCode() < 1000 ?
                                        result.getDescription() :
                                        Tools.getErrorMessage(PurchaseSimcardActivity.this, result.getRespCode()),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PurchaseSimcardActivity.this, TransactionResultActivity.class);
                                        intent.putExtra("pr_code", 340000);
                                        intent.putExtra("resp", 1);
                                        startActivity(intent);
                                    }
                                }, 3, null));
                try {
                    // The balance is refreshed even on failure, if the server returned one.
                    Statics.myBalance = result.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StringBuilder transactionDetailsSB = new StringBuilder();
                transactionDetailsSB.append(result.getDescription());

                try {
                    transactionDetailsSB.append("\n").append(PurchaseSimcardActivity.this.getString(R.string.transaction_details_fa)
                            .replace("transaction_number", result.getExtraData().getString("ref_no")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Failures are always stored with status 1: the description plus the server's
                // `ref_no`, when present.
                DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(),
                        1,
                        paymentDetails + payDetails + "\n" +
                                transactionDetailsSB.toString());
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                // No response means the outcome is unknown. The row gets the 4xx→1 / else→2
                // status, and the purchase is queued for another approval attempt.
                PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);

                int status = 2;
                if (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500)
                    status = 1;

                DatabaseManager.dbh.updateLastTransaction(this.request.getTraceNo(), status,
                        paymentDetails + payDetails + "\n" + message);
                // Kept for KarenBusiness.launchRemainedSimcardTransactions to approve again.
                KarenBusiness.addRemainedSimcardTransaction(selectedSimcard.getCode(), selectedSimcard.getSimType(), Long.parseLong(selectedSimcard.getAmount()), opCode, ownerName.getText().toString(), bankTrace);

                Intent intent = new Intent(PurchaseSimcardActivity.this, TransactionResultActivity.class);
                intent.putExtra("pr_code", 340000);
                intent.putExtra("resp", 1);
                startActivity(intent);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                // Runs on any received response. It hides the overlay and refreshes the balance
                // before the success or failure branch runs.
                PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);

                try {
                    Statics.myBalance = result.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).launch();
    }

    /**
     * Asks for the wallet password before approving. With no stored password it opens the register
     * dialog instead. A matching entry calls `approveSimcardPurchase2` with the same arguments.
     */
    private void approveSimcardPurchaseWithPassword(final String refNo, String resolveMessage, int acquirerRespCode,
                                                    String bankTrace, String terminalTrace, String rrn, String bankId) {
        // show password dialog
        if (Statics.getPassword().equals(""))
            showRegisterPasswordDialog(refNo, resolveMessage, acquirerRespCode, bankTrace, terminalTrace, rrn, bankId);
        else {

            // The trailing 1 selects the entry mode of `WalletPasswordDialog`; the register dialog
            // below passes 0.
            Tools.displaySafeDialog(PurchaseSimcardActivity.this, new WalletPasswordDialog(PurchaseSimcardActivity.this, new DataCallback() {
                @Override
                public void onDataInserted(String input) {

                    String value = input;

                    // The comparison is exact. The stored password is checked first, so a stored
                    // password equal to "cncl" would approve.
                    if (Statics.getPassword().equals(value)) {
                        approveSimcardPurchase2(refNo, resolveMessage, acquirerRespCode, bankTrace, terminalTrace, rrn, bankId);
                    } else {

                        // "cncl" is the dialog's cancel signal. The overlay is hidden and the
                        // newest transaction row, found by `Statics.getMaxTranId()`, gets status 1
                        // with the cancel message.
                        if (value.equals("cncl")){
                            PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);

                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1,
                                    resolveMessage + "\n" + getString(R.string.message_error_cancel_wallet_password));
                        } else {
                            // A wrong password shows an error and records status 1 on the newest
                            // row. The purchase is not retried; the user has to start again.
                            Tools.displaySafeDialog(PurchaseSimcardActivity.this, new AnnounceDialog(PurchaseSimcardActivity.this,
                                    PurchaseSimcardActivity.this.getString(R.string.message_error_entered_wrong_wallet_password),
                                    null, 3, null));

                            DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1,
                                    resolveMessage + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                        }
                    }
                }
            }, 1));
        }
    }

    /**
     * Lets the user set the wallet password before the first payment. After saving or deleting it,
     * control returns to `approveSimcardPurchaseWithPassword`.
     */
    private void showRegisterPasswordDialog(final String refNo, final String resolveMessage, final int acquirerRespCode,
                                            final String bankTrace, final String terminalTrace, final String rrn, final String bankId) {
        Tools.displaySafeDialog(PurchaseSimcardActivity.this, new WalletPasswordDialog(PurchaseSimcardActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String input) {
                String value = input;
                // "del" clears the password and re-enters the check. With an empty password, that
                // check opens this register dialog again.
                if (value.equals("del")) {
                    Statics.setPassword("");
                    Toast.makeText(PurchaseSimcardActivity.this, PurchaseSimcardActivity.this.getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();

                    approveSimcardPurchaseWithPassword(refNo, resolveMessage, acquirerRespCode, bankTrace, terminalTrace, rrn, bankId);
                } else if (value.equals("cncl")) {

                    // Cancel only hides the overlay; nothing is written to the transaction row on
                    // this path.
                    PurchaseSimcardActivity.this.progressbarContainer.setVisibility(View.GONE);

                    return;
                } else {
                    // Any other input becomes the password. The re-entered check then opens the
                    // entry dialog, so the user types it once more to approve.
                    Toast.makeText(PurchaseSimcardActivity.this, PurchaseSimcardActivity.this.getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    Statics.setPassword(value);

                    approveSimcardPurchaseWithPassword(refNo, resolveMessage, acquirerRespCode, bankTrace, terminalTrace, rrn, bankId);
                }
            }
        }, 0));

    }

    /**
     * Only hides the progress overlay; it sends no request.
     */
    private void doSimcardPaymentMca(long maxTranId, String sepAuth, String sepRefNo) {
        this.progressbarContainer.setVisibility(View.GONE);
    }

    /**
     * Same as the method above: only hides the overlay.
     */
    private void doSimcardPaymentSep(long maxTranId, String sepAuth, String sepRefNo) {
        this.progressbarContainer.setVisibility(View.GONE);
    }

    /**
     * Maps a wheel position to its query character: 0 becomes the wildcard "*" and n becomes digit
     * n-1. For example, 1 gives "0" and 10 gives "9".
     */
    private String getSelectedDigit(int index) {
        if (index == 0)
            return "*";
        else
            return "" + (index - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the running one in shared state before the layout is built.
        Statics.setRunningActivity(this);

        setContentView(R.layout.activity_purchase_simcard);

        nextStep = (Button) findViewById(R.id.next_step_data_button);
        btnInquerySimcard = (Button) findViewById(R.id.btn_inquery_simcard);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        hintContainer = (LinearLayout) findViewById(R.id.ll_hint_container);
        ownerName = (MasoudEditText) findViewById(R.id.tv_owner_name);
        simsGroup = (RadioGroup) findViewById(R.id.rg_sim_group);


        ToolbarMenu();

        // `iswallet` equal to 1 enables wallet mode; any other value or a missing extra leaves it
        // false.
        if (this.getIntent().hasExtra("iswallet"))
            isWallet = this.getIntent().getExtras().getInt("iswallet") == 1;

        // The button text changes only when wallet mode is on and the shared balance parses to
        // more than 0.
        if (this.isWallet && Long.parseLong(Statics.myBalance) > 0)
            nextStep.setText("پرداخت");

        if (this.getIntent().hasExtra("precode"))
            precode = this.getIntent().getExtras().getString("precode");

        if (this.getIntent().hasExtra("prefix"))
            prefix = this.getIntent().getExtras().getString("prefix");

        if (this.getIntent().hasExtra("nr8Digit"))
            nr8Digit = this.getIntent().getExtras().getInt("nr8Digit", -1);

        if (this.getIntent().hasExtra("nr9Digit"))
            nr9Digit = this.getIntent().getExtras().getInt("nr9Digit", -1);

        if (this.getIntent().hasExtra("nr10Digit"))
            nr10Digit = this.getIntent().getExtras().getInt("nr10Digit", -1);

        if (this.getIntent().hasExtra("nr11Digit"))
            nr11Digit = this.getIntent().getExtras().getInt("nr11Digit", -1);

        if (this.getIntent().hasExtra("prePostPaid"))
            prePostPaid = this.getIntent().getExtras().getInt("prePostPaid", -1);

        if (this.getIntent().hasExtra("grade"))
            grade = this.getIntent().getExtras().getInt("grade", -1);

        // The initial product list comes from the starting intent and is shown below before any
        // inquiry.
        products = (ArrayList<SimcardProduct>) this.getIntent().getExtras().get("products");

        // `getInt` gives 0 when `op_code` is missing.
        opCode = this.getIntent().getExtras().getInt("op_code");
        provinceCode = "0";

        second3DigitsSpinner = (WheelView) findViewById(R.id.second_3digits);
        fist4DigitsSpinner = (WheelView) findViewById(R.id.first_4digits);
        nr8DigitSpinner = (WheelView) findViewById(R.id.nr_8_digit);
        nr9DigitSpinner = (WheelView) findViewById(R.id.nr_9_digit);
        nr10DigitSpinner = (WheelView) findViewById(R.id.nr_10_digit);
        nr11DigitSpinner = (WheelView) findViewById(R.id.nr_11_digit);
        // The digit array is assumed to hold the wildcard at position 0 followed by the ten
        // digits, to match `getSelectedDigit`.
        String digits[] = getResources().getStringArray(R.array.digits);

        // One adapter instance is shared by the four digit wheels.
        CustomWheelTextAdapter mdigitAdapter = new CustomWheelTextAdapter(this, digits, null);
        String[] prefixSpinner = {precode};
        String[] prefixNoSpinner = {prefix};

        // The first two wheels show fixed one-item lists, so only the four digit wheels can change
        // the query.
        fist4DigitsSpinner.setViewAdapter(new CustomWheelTextAdapter(this, prefixSpinner, null));
        second3DigitsSpinner.setViewAdapter(new CustomWheelTextAdapter(this, prefixNoSpinner, null));
        second3DigitsSpinner.setCurrentItem(0);

        nr8DigitSpinner.setViewAdapter(mdigitAdapter);
        nr8DigitSpinner.setVisibleItems(3);
        // Starting positions come from the nr*Digit extras, which use the same scheme as
        // `getSelectedDigit`.
        nr8DigitSpinner.setCurrentItem(nr8Digit);

        nr9DigitSpinner.setViewAdapter(mdigitAdapter);
        nr9DigitSpinner.setVisibleItems(3);
        nr9DigitSpinner.setCurrentItem(nr9Digit);

        nr10DigitSpinner.setViewAdapter(mdigitAdapter);
        nr10DigitSpinner.setVisibleItems(3);
        nr10DigitSpinner.setCurrentItem(nr10Digit);

        nr11DigitSpinner.setViewAdapter(mdigitAdapter);
        nr11DigitSpinner.setVisibleItems(3);
        nr11DigitSpinner.setCurrentItem(nr11Digit);

        // Clicking the hint area behaves like the inherited help icon.
        hintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpIcon.performClick();
            }
        });

        // Same construction and insert-at-0 order as in the inquiry callback, so the index
        // reversal in `initSimcardProcess` also holds before any inquiry.
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                RadioButton rb = new KarenRadioButton(this, null);
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_sedium));
                rb.setTextColor(getResources().getColor(R.color.white));
                StringBuilder commentSB = new StringBuilder();
                commentSB.append(Tools.getSimCardTypeName(this, products.get(i).getSimType()))
                        .append(" - ")
                        .append(Tools.formatPriceToFarsi(products.get(i).getAmount()))
                        .append(" ").append(this.getString(R.string.amount_unit_irr_fa))
                        .append(" - ").append("0").append(products.get(i).getCellNumber());
                rb.setText(commentSB.toString());
                simsGroup.addView(rb, 0);
                rb.setChecked(true);
            }
        }

        // Any exception from `attempt` is only printed.
        btnInquerySimcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    attempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // `nextStep` only runs `initSimcardProcess`. Exceptions such as the out-of-range index
        // with no checked button are printed.
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    initSimcardProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // When `Statics.showcase(10)` allows it, three guided highlights run in order: owner name
        // field, radio group, then `nextStep`.
        if (Statics.showcase(10)) {

            new FancyShowCaseView.Builder(this).focusOn(ownerName)
                    .title("\n " + "ایتدا نام و نام خانوادگی خود را وارد نمایید.")
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {

                            // Each later highlight is built only in the previous one's dismiss
                            // callback. Skipping a step ends the chain, because `onSkipped` does
                            // nothing.
                            new FancyShowCaseView.Builder(PurchaseSimcardActivity.this).focusOn(simsGroup)
                                    .title("\n\n\n\n\n\n  " + "سپس شماره مورد نظر خود را از لیست زیر برای خرید انتخاب نمایید.")
                                    .backgroundColor(R.color.colorPrimaryDark)
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {

                                            // Last step of the chain; it has no dismiss listener.
                                            new FancyShowCaseView.Builder(PurchaseSimcardActivity.this).focusOn(nextStep)
                                                    .title("\n\n\n " + "با لمس این دکمه به صفحه پرداخت هدایت میشوید.")
                                                    .backgroundColor(R.color.colorPrimaryDark)
                                                    .titleSize(20, 2)
                                                    .focusCircleRadiusFactor(0.5)
                                                    .build()
                                                    .show();
                                        }

                                        @Override
                                        public void onSkipped(String id) {
                                        }
                                    })
                                    .titleSize(20, 2)
                                    .focusCircleRadiusFactor(0.7)
                                    .titleGravity(Gravity.TOP)
                                    .build()
                                    .show();
                        }

                        @Override
                        public void onSkipped(String id) {
                        }
                    })
                    .backgroundColor(R.color.colorPrimaryDark)
                    .titleSize(20, 2)
                    .focusCircleRadiusFactor(0.5)
                    .titleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .build()
                    .show();
        }

    }

    /**
     * Adds nothing to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
