/*
 * Runs one mobile charge purchase, from the chosen product to a recorded result. attempt() writes
 * the label and detail text for the transaction into Statics. inquiryPaymentWay() then reads which
 * of wallet, sep and mca are enabled, and either lets the user pick or uses the single enabled
 * way. reserveCharge() initializes the payment; for the wallet with no url,
 * approveChargeWithPassword() first registers a password when none is stored, then
 * approveCharge2() sends the approval, records the outcome with updateLastTransaction and opens
 * TransactionResultActivity. Progress goes out through progressCallBack, with "1" when a request
 * is launched and "2" when a result or a cancel arrives.
 */
package com.sollelia.app.bizlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollelia.app.R;
import com.sollelia.app.activities.TransactionResultActivity;
import com.sollelia.app.data.ChargeProduct2;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.utilities.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one charge purchase: attempt() asks the server which payment ways are enabled,
 * reserveCharge() starts the payment and either approves it from the wallet or opens the returned
 * URL. The context must be an Activity, because it is cast for dialogs and finish().
 */
public class BuyCharging {

    /**
     * The chosen product; attempt() rejects null only outside custom mode, so a custom purchase
     * may run with this null.
     */
    ChargeProduct2 selectedProduct;
    /**
     * The charge kind, sent unchanged as req_type; 5 is a pin charge, whose serial and pin are
     * saved after approval, and doChargePayment() remaps 0, 1, 2 and 5.
     */
    int chargeType;
    /**
     * The operator code, sent unchanged as op_code by reserveCharge(); attempt() names codes 1, 2
     * and 5 and treats any other as the fallback operator.
     */
    int operatorType;
    Context context;
    /**
     * Receives "1" when a request starts and "2" when it ends or is cancelled, as decimal strings.
     */
    DataCallback progressCallBack;
    private ProgressBar loadingProgressbar;
    /**
     * Sent as cell_no only by doChargePayment(); reserveCharge() sends userMobileNumber instead.
     */
    private String useNum;
    private String userMobileNumber;
    /**
     * Holds the way chosen in PaymentWayDialog; reserveCharge() works from its parameter, not from
     * this field.
     */
    private String selectedPayWay = "";
    /**
     * Custom mode is on when this equals "costum", ignoring case; costumAmount then replaces the
     * product amounts.
     */
    private String costumBuyCharge = "";
    /**
     * Must hold a plain integer in custom mode, because approveCharge2() parses it with
     * Long.parseLong on a connection failure and throws NumberFormatException otherwise.
     */
    private String costumAmount;
    private String label;
    private DbManager dbManager;

    /**
     * Only stores the arguments; nothing is checked or sent until attempt() is called.
     */
    public BuyCharging(Context context, int operatorType, int chargeType, String userMobileNumber, String useNum, ChargeProduct2 selectedProduct, String label, DataCallback progressCallBack, ProgressBar loadingProgressbar, String costumBuyCharge, String costumAmount) {
        this.chargeType = chargeType;
        this.operatorType = operatorType;
        this.context = context;
        this.userMobileNumber = userMobileNumber;
        this.selectedProduct = selectedProduct;
        this.label = label;
        this.costumBuyCharge = costumBuyCharge;
        this.loadingProgressbar = loadingProgressbar;
        this.progressCallBack = progressCallBack;
        this.useNum = useNum;
        this.costumAmount = costumAmount;
    }

    /**
     * Sends the approval (FINANCIAL_TRANSACTION_APPROVE_MTI, code 300000) for a payment reserved
     * by reserveCharge(), then turns the reply into a stored transaction record and a result
     * screen. payType picks the detail text: "0" for the wallet, "2" for mca, and any other value
     * adds none. The wallet path calls it with payResp 1, the reserve ref_no, and "0" for trace,
     * s_ref_no, rrn and payType.
     */
    private void approveCharge2(final String ref_no, final String payMsg, final int payResp, final String payTrace, final String sRef_no, final String rrn, String payType) {
        final JSONObject requestBody = new JSONObject();
        // A JSONException here is only logged; the request still goes out with the fields put
        // before it.
        try {
            requestBody.put("bank_id", payType);
            requestBody.put("ref_no", ref_no);
            requestBody.put("pay_msg", payMsg);
            requestBody.put("pay_resp", payResp);
            requestBody.put("pay_trace", payTrace);
            requestBody.put("rrn", rrn);
            requestBody.put("s_ref_no", sRef_no);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String detail = "";
        // The wallet detail takes everything after the first ';' as the remaining balance, so
        // "X;15000" gives "15000", formatted with the wallet label and rial unit. With no ';',
        // indexOf returns -1 and the whole payMsg is used.
        switch (payType) {
            case "0":
                String remain = payMsg.substring(payMsg.indexOf(";") + 1);
                detail = context.getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(remain) + " ریال";
                break;
            case "2":
                detail = payMsg + "\n" + context.getResources().getString(R.string.mca_payment_way_str_farsi);
                break;
            default:
                break;
        }
        // Copied into a final local so the anonymous callback can read it.
        final String finalDetail = detail;
        new MasoudService(context, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 300000, requestBody, new LaunchServiceTask() {

            // Text pieces joined with finalDetail for updateLastTransaction; paymentDetails is
            // assigned only in jobsWhenResultReceived, so the null-result path uses whatever it
            // holds, empty at the start.
            String paymentDetails = "";
            String transactionDetails = "";

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Sent before any parsing, so the progress signal ends even if the reply lacks
                // fields.
                progressCallBack.onDataInserted(String.valueOf(2));
                String remainingAmount = "";
                try {
                    // A returned balance replaces the cached Statics.myBalance; a missing key is
                    // logged and leaves the cache as it was.
                    remainingAmount = responseObject.getExtraData().getString("balance");
                    Statics.myBalance = remainingAmount;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Puts the server's ref_no in place of the pay_trace placeholder; a missing
                    // key leaves paymentDetails empty.
                    paymentDetails = "\n" + context.getString(R.string.payment_details_fa).replace("pay_trace", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Response code 0 means the server approved; payResp then decides whether the
                // charge itself counts as done.
                if (responseObject.getRespCode() == 0)//payment success
                {
                    progressCallBack.onDataInserted(String.valueOf(2));
                    // rrn fills the transaction_number placeholder; the wallet path passes "0".
                    transactionDetails = "\n" + context.getString(R.string.transaction_details_fa).replace("transaction_number", rrn);
                    if (payResp == 1)//command successful
                    {
                        // For pin charges the serial and pin come back in the reply. They are
                        // saved as a PinCharge with the product's display amount and the current
                        // time, then handed to the result screen. If either key is missing, the
                        // record gets status 1 and the screen gets resp 1 with no pin.
                        if (chargeType == 5)//pin
                        {
                            try {
                                String serial = responseObject.getExtraData().getString("serial");
                                String pin = responseObject.getExtraData().getString("pin");
                                PinCharge pinCharge = new PinCharge(serial, pin, operatorType, false, selectedProduct.getDisplayAmount(), Tools.calcDateTime(new Date(), true));
                                pinCharge.save();
                                // Status 0 marks success; the failure paths here use 1, and the
                                // null-result path may use 2.
                                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(),
                                        0, finalDetail + paymentDetails + transactionDetails);
                                Intent intent = new Intent(context, TransactionResultActivity.class);
                                intent.putExtra("pr_code", 300000);
                                intent.putExtra("resp", 0);
                                intent.putExtra("pin", pinCharge);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(),
                                        1, finalDetail + paymentDetails + transactionDetails);
                                Intent intent = new Intent(context, TransactionResultActivity.class);
                                intent.putExtra("pr_code", 300000);
                                intent.putExtra("resp", 1);
                                context.startActivity(intent);
                            }

                        } else {
                            // Non-pin charges need no data from the reply; success is recorded and
                            // the result screen opens with resp 0.
                            DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(),
                                    0, finalDetail + paymentDetails + transactionDetails);
                            Intent intent = new Intent(context, TransactionResultActivity.class);
                            intent.putExtra("pr_code", 300000);
                            intent.putExtra("resp", 0);
                            context.startActivity(intent);

                        }
                    } else {
                        // A payResp other than 1 is recorded as failed and no result screen opens,
                        // though the activity still finishes.
                        DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(),
                                1, finalDetail + paymentDetails + transactionDetails);
                    }
                    ((Activity) context).finish();
                } else //payment failed
                {
                    // On failure ref_no is read again, falling back to the ref_no passed in when
                    // the reply lacks it, so the record always names a reference.
                    try {
                        paymentDetails = "\n" + context.getString(R.string.payment_details_fa).replace("pay_trace", responseObject.getExtraData().getString("ref_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        paymentDetails = "\n" + context.getString(R.string.payment_details_fa).replace("pay_trace", ref_no);
                    }
                    // Codes below 1000 show the server's description, and codes of 1000 and above
                    // are mapped to local text by Tools.getErrorMessage; for example, 57 shows the
                    // server text and 1005 the local text.
                    Tools.displaySafeDialog((Activity) context,
                            new AnnounceDialog(context, (responseObject.getRespCode() < 1000) ? responseObject.getDescription() : Tools.getErrorMessage(context, responseObject.getRespCode()),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, TransactionResultActivity.class);
                                            intent.putExtra("pr_code", 300000);
                                            intent.putExtra("resp", 1);
                                            // When payResp is 200 the result screen is skipped;
                                            // the activity finishes in both cases.
                                            if (payResp != 200) {

                                                context.startActivity(intent);
                                            }
                                            ((Activity) context).finish();
                                        }
                                    }, 3, null));
                    // No leading newline is added here; the "\n" comes in when the record is
                    // joined below.
                    transactionDetails += context.getString(R.string.transaction_details_fa).replace("transaction_number", rrn);
                    transactionDetails += "\n" + responseObject.getDescription();
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(),
                            1, finalDetail + paymentDetails + "\n" + transactionDetails);
                }

            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressCallBack.onDataInserted(String.valueOf(2));
                // Status is 1 when the last HTTP status was 4xx, else 2; 404 gives 1, while 500 or
                // any status below 400 gives 2.
                int transStatus = (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2;
                // Uses payMsg rather than finalDetail, and the launched request's trace number,
                // since no response object exists here.
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), transStatus, payMsg + paymentDetails + "\n" + message);
                // Kept for KarenBusiness.launchRemainedChargeTransactions to approve again.
                KarenBusiness.addRemainedChargeTransaction(operatorType, userMobileNumber, chargeType, costumBuyCharge.equalsIgnoreCase("costum") ? Long.parseLong(costumAmount) : selectedProduct.getDisplayAmount(), payTrace);
                // Same dialog handling as the failure path: the result screen opens unless payResp
                // is 200, and the activity finishes.
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, TransactionResultActivity.class);
                                intent.putExtra("pr_code", 300000);
                                intent.putExtra("resp", 1);
                                if (payResp != 200) {
                                    context.startActivity(intent);
                                }
                                ((Activity) context).finish();
                            }
                        }, 3, null));
            }

            // Left empty; outcomes are handled in jobsWhenResultReceived and jobsWhenResultIsNull.
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

            }

            // Left empty for the same reason as jobsWhenResultIsSuccessful.
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

            }

        }).launch();
    }

    /**
     * Asks for the wallet password before approveCharge2(). With no stored password it hands off
     * to showRegisterPasswordDialog(), which calls back here once one is saved. Dialog input is
     * first compared with the stored password, then "cncl" is taken as a cancel, and anything else
     * as a wrong password.
     */
    private void approveChargeWithPassword(final String ref_no, final String payMsg, final int payResp, final String pay_trace, final String s_ref_no, final String rrn, final String payType) {
        if (Statics.getPassword().equals("")) {
            showRegisterPasswordDialog(ref_no, payMsg, payResp, pay_trace, s_ref_no, rrn, payType);
            return;
        }
        Tools.displaySafeDialog((Activity) context, new WalletPasswordDialog(context, new DataCallback() {
            @Override
            public void onDataInserted(String data) {
                if (Statics.getPassword().equals(data)) {
                    // Signals a started request, since approveCharge2() itself sends only "2".
                    progressCallBack.onDataInserted(String.valueOf(1));
                    approveCharge2(ref_no, payMsg, payResp, pay_trace, s_ref_no, rrn, payType);
                } else if (data.equals("cncl")) {
                    progressCallBack.onDataInserted(String.valueOf(2));
                    // Cancel and wrong password both mark the newest transaction
                    // (Statics.getMaxTranId()) as failed, with a note appended to payMsg; in this
                    // method only the cancel sends "2", while a wrong password also shows an error
                    // dialog.
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, payMsg + "\n" + context.getString(R.string.message_error_cancel_wallet_password));
                } else {
                    Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, context.getString(R.string.message_error_entered_wrong_wallet_password),
                            null, 3, null));
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, payMsg + "\n" + context.getString(R.string.message_error_entered_wrong_wallet_password));
                }
            }
        }, 1));
    }

    /**
     * Maps the fields to server codes for a payment body. Operator 1 gives 1, 2 gives 0, 3 gives
     * 2, and any other gives 10. Charges 0, 1 and 2 keep their value with requesttype 0, charge 5
     * becomes chargetype 0 with requesttype 1, and any other gives 10 for both.
     */
    private void doChargePayment(String billId, long payId, String selectedPayWay) {
        final JSONObject requestBody = new JSONObject();
        int opCode = 10;
        switch (operatorType) {
            case 1:
                opCode = 1;
                break;
            case 2:
                opCode = 0;
                break;
            case 3:
                opCode = 2;
                break;
        }

        int chType = 10;
        int reqType = 10;
        switch (chargeType) {
            case 0:
                chType = 0;
                reqType = 0;
                break;
            case 1:
                chType = 1;
                reqType = 0;
                break;
            case 2:
                chType = 2;
                reqType = 0;
                break;
            case 5:
                chType = 0;
                reqType = 1;
                break;
        }
        try {
            requestBody.put("cell_no", useNum);
            requestBody.put("pay_data", "MALEKIAT");
            requestBody.put("operator", opCode);
            requestBody.put("chargetype", chType);
            requestBody.put("requesttype", reqType);
            requestBody.put("dataplanid", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressCallBack.onDataInserted(String.valueOf(1));
    }

    /**
     * Builds a body holding the given cell number and the fixed pay_data value.
     */
    private void doChargePaymentMca(String cellNo, long payId, String selectedPayWay, String payType) {
        final JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("cell_no", cellNo);
            requestBody.put("pay_data", "MALEKIAT");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server (AUTHORIZATION_TRANSACTION_MTI, code 100004) which payment ways are enabled
     * for this request type, pmti and amount; the chargeType parameter hides the field of the same
     * name.
     */
    private void inquiryPaymentWay(int chargeType, int purchaseBillExchangeCode, int operationTypeMTI, String amount) {
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("req_type", chargeType);
            requestBody.put("ppr_code", purchaseBillExchangeCode);
            requestBody.put("pmti", operationTypeMTI);
            requestBody.put("amnt", amount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(context, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, requestBody, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressCallBack.onDataInserted(String.valueOf(2));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject respond) {
                // The flags start false and are read in order, and a missing key stops the rest; a
                // reply with iswallet "1" but no sepmpg leaves sep and mca false and goes on as
                // wallet only.
                Boolean isWalletActive = false;
                Boolean isMCAActive = false;
                Boolean isMcaSepActive = false;
                try {
                    String iswallet = respond.getExtraData().getString("iswallet");
                    isWalletActive = iswallet.equals("1");
                    String sepmpg = respond.getExtraData().getString("sepmpg");
                    isMcaSepActive = sepmpg.equals("1");
                    String mcampg = respond.getExtraData().getString("mcampg");
                    isMCAActive = mcampg.equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stores the way chosen in the dialog and reserves the charge with it.
                DataCallback ca = new DataCallback() {
                    @Override
                    public void onDataInserted(String data) {
                        selectedPayWay = data;
                        reserveCharge(selectedPayWay);
                    }
                };
                // With nothing enabled no reservation is made, and a fixed message asks the user
                // to retry later.
                if ((!isMCAActive && !isMcaSepActive && !isWalletActive)) {
                    Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                    return;
                }
                // True when at least two ways are enabled, and the user then picks in
                // PaymentWayDialog. With exactly one, that way is used directly: mca alone gives
                // "mca", sep alone gives "sep", and wallet alone falls through to "wallet".
                if ((isMCAActive && isMcaSepActive && isWalletActive) || (isMCAActive && isMcaSepActive) ||
                        (isMCAActive && isWalletActive) ||
                        (isMcaSepActive && isWalletActive)) {
                    Tools.displaySafeDialog((Activity) context, new PaymentWayDialog(context, 0, isWalletActive, isMCAActive, isMcaSepActive, ca));
                } else if (isMCAActive && !isMcaSepActive && !isWalletActive) {
                    reserveCharge("mca");
                } else if (!isMCAActive && isMcaSepActive && !isWalletActive) {
                    reserveCharge("sep");
                } else {
                    reserveCharge("wallet");
                }

            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressCallBack.onDataInserted(String.valueOf(2));
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject respond) {
                progressCallBack.onDataInserted(String.valueOf(2));
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, (respond.getRespCode() < 1000) ? respond.getDescription() : Tools.getErrorMessage(context, respond.getRespCode()), (View.OnClickListener) null, 3, null));

            }
        }).launch();
        // The start signal is sent after launch; the callbacks above send "2".
        progressCallBack.onDataInserted(String.valueOf(1));
    }


    /**
     * Initializes the payment with code 395000, the same code attempt() uses for the inquiry. An
     * empty url goes on in the app by the chosen way (the wallet asks its password and approves,
     * as Purchase3GPackageActivity does); a url is handed to ACTION_VIEW.
     */
    private void reserveCharge(final String selectedPayWay) {
        // Payment initialize for charge
        final JSONObject requestBody = new JSONObject();
        // Custom mode sends costumAmount for both amnt and aff_amnt; otherwise amnt is the
        // product's display amount and aff_amnt its charge amount.
        try {
            requestBody.put("cell_no", userMobileNumber);
            requestBody.put("req_type", chargeType);
            if (costumBuyCharge.equalsIgnoreCase("costum")) {
                requestBody.put("amnt", costumAmount);
                requestBody.put("aff_amnt", costumAmount);
            } else {
                requestBody.put("amnt", selectedProduct.getDisplayAmount());
                requestBody.put("aff_amnt", selectedProduct.getChargeAmount());
            }
            // op_code is the raw operatorType, without the remap done in doChargePayment().
            requestBody.put("op_code", operatorType);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(context, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 395000, requestBody, new LaunchServiceTask() {

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressCallBack.onDataInserted(String.valueOf(2));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressCallBack.onDataInserted(String.valueOf(2));
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject respond) {
                // With an empty or missing url, only the wallet goes on. Its payMsg is the fixed
                // prefix, ';' and the cached balance, so approveCharge2() can split the balance
                // after ';'; it also passes payResp 1 and payType "0". Any other way returns with
                // nothing more.
                if (respond.getExtraData().optString("url").isEmpty()) {
                    if (selectedPayWay.equals("wallet")) {
                        approveChargeWithPassword(respond.getExtraData().optString("ref_no"), "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");
                    }
                    return;
                }
                String url = "";
                // balance may be absent and then keeps the cached value, but url and ref_no are
                // required. If ref_no is missing, url has already been read, so the balance cache
                // is not updated and no InquirySuccessPayModel is saved, yet the url still opens.
                try {
                    url = respond.getExtraData().getString("url");
                    String remain = respond.getExtraData().optString("balance", Statics.myBalance);
                    String refNo = respond.getExtraData().getString("ref_no");
                    Statics.myBalance = remain;
                    // Saves the ref_no with type "purchesCharge" before the app leaves for the
                    // payment page.
                    InquirySuccessPayModel inquirySuPModel = new InquirySuccessPayModel();
                    inquirySuPModel.setRefNo(refNo);

                    inquirySuPModel.setType("purchesCharge");
                    inquirySuPModel.save();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hands the url to whatever app handles ACTION_VIEW; if reading it failed, url is
                // "" and an empty Uri is sent.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject respond) {
                progressCallBack.onDataInserted(String.valueOf(2));
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, (respond.getRespCode() < 1000) ? respond.getDescription() : Tools.getErrorMessage(context, respond.getRespCode()), (View.OnClickListener) null, 3, null));
            }
        }).launch();
        // Same start signal as in inquiryPaymentWay(), whose success callback is where this method
        // is reached from.
        progressCallBack.onDataInserted(String.valueOf(1));
    }

    /**
     * Registers a wallet password in dialog mode 0, then returns to approveChargeWithPassword().
     * Entering "1234" saves it, and the next dialog asks for it. "del" clears the stored password,
     * so approveChargeWithPassword() comes back here; "cncl" ends the flow and sends "2".
     */
    private void showRegisterPasswordDialog(final String ref_no, final String payMsg, final int payResp, final String pay_trace, final String s_ref_no, final String rrn, final String payType) {
        Tools.displaySafeDialog((Activity) context, new WalletPasswordDialog(context, new DataCallback() {
            @Override
            public void onDataInserted(String pass) {
                if (pass.equals("del")) {
                    Statics.setPassword("");
                    Toast.makeText(context, context.getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
                } else if (pass.equals("cncl")) {
                    progressCallBack.onDataInserted(String.valueOf(2));
                    return;
                } else {
                    Toast.makeText(context, context.getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    Statics.setPassword(pass);
                }
                approveChargeWithPassword(ref_no, payMsg, payResp, pay_trace, s_ref_no, rrn, payType);
            }
        }, 0));
    }

    /**
     * Entry point. In custom mode it skips the product check and the labels and inquires with
     * costumAmount. Otherwise a null product stops with a message; else label, detail and amount
     * text are written to Statics and the product's charge amount is inquired.
     */
    public void attempt() {
        int chargeType = -1;
        int operationType = -1;
        String price = "";
        if (costumBuyCharge.equalsIgnoreCase("costum")) {
            chargeType = this.chargeType;
            operationType = Statics.FINANCIAL_TRANSACTION_INIT_MTI;
            price = costumAmount;
        } else {
            if (selectedProduct == null) {
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "شارژی انتخاب نشده است.", null, 3, null));
                return;
            }
            String message = "";
            // The label follows the product's own charge type, while the requests use the
            // chargeType field: 5 is pin, 0 direct, and 1 and any other code get the two remaining
            // suffixes after label.
            if (selectedProduct.getChargeType() == 5) {//pin
                message = "رمز شارژ";
            } else if (selectedProduct.getChargeType() == 0) {//direct
                message = label + " مستقیم";
            } else if (selectedProduct.getChargeType() == 1) {
                message = label + " شگفت انگیز";
            } else {
                message = label + " شورانگیز";
            }
            Statics.setLastTransactionLabel(message);
            String operator = "";
            // Operator codes 1, 2 and 5 have their own names; any other code, 3 included, gets the
            // fallback name.
            if (operatorType == 1) {
                operator = "همراه اول ";
            } else if (operatorType == 2) {
                operator = "ایرانسل ";
            } else if (operatorType == 5) {
                operator = " شاتل";
            } else {
                operator = "رایتل ";
            }
            // The detail line shows the display amount, while setAmountDetails below and the
            // inquiry use the charge amount.
            Statics.setLastTransactionDetails("اپراتور: " + operator + "\n"
                    + context.getString(R.string.insert_charge_mobile_number_label_fa) + " : " + userMobileNumber
                    + "\n" + context.getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(String.valueOf(selectedProduct.getDisplayAmount())) + " " + context.getString(R.string.amount_unit_irr_fa));
            // Appends to whatever payment detail Statics already holds, and only for charge types
            // 0, 1 and 2, so pin purchases add nothing.
            if (selectedProduct.getChargeType() == 1 || selectedProduct.getChargeType() == 2 || selectedProduct.getChargeType() == 0) {
                Statics.setPaymentDetails(Statics.getPaymentDetails() + label + "\n"
                        + context.getString(R.string.insert_charge_mobile_number_label_fa) + " : " + userMobileNumber);
            }
            Statics.setAmountDetails(context.getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(String.valueOf(selectedProduct.getChargeAmount())) + " " + context.getString(R.string.amount_unit_irr_fa));
            chargeType = this.chargeType;
            operationType = Statics.FINANCIAL_TRANSACTION_INIT_MTI;
            price = String.valueOf(selectedProduct.getChargeAmount());
        }
        // 395000 is also the code reserveCharge() sends with FINANCIAL_TRANSACTION_INIT_MTI.
        inquiryPaymentWay(chargeType, 395000, operationType, price);
    }

}
