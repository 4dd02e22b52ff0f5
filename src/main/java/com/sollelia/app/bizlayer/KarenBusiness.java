/*
 * Replays purchases that were saved as pending LitePal rows of three kinds: charges, packages and
 * SIM cards. A launchRemained method loads every row of its kind, marks each id in that kind's
 * static set and sends a reserve request. The reserve reply's ref_no is then passed to the
 * matching approve request. A successful approve with payResp 1 deletes the row, saving a
 * PinCharge or SimcardProduct first where the kind has one; any other outcome keeps the row for
 * the next launch. Approve outcomes, and a null SIM card reserve reply, are written into the last
 * transaction record through DatabaseManager.dbh.
 */
package com.sollelia.app.bizlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sollelia.app.R;
import com.sollelia.app.activities.TransactionResultActivity;
import com.sollelia.app.data.ChargeTransaction;
import com.sollelia.app.data.PackageTransaction;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.SimcardTransaction;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class KarenBusiness {

    /**
     * Ids of the pending rows whose replay (reserve, then approve) is on its way: a return to the
     * main menu meanwhile doesn't send them again. An id leaves its set when the replay's last
     * reply (or its failure) comes back.
     */
    private static final Set<Integer> chargesOnTheirWay = new HashSet<>();
    /**
     * Same in-flight marker as chargesOnTheirWay, for PackageTransaction ids:
     * launchRemainedPackageTransactions adds them, and the reservePackage or approvePackage
     * callbacks remove them.
     */
    private static final Set<Integer> packagesOnTheirWay = new HashSet<>();
    /**
     * Same in-flight marker for SimcardTransaction ids, added by launchRemainedSimcardTransactions
     * and removed by the reserveSimcard or approveSimcardPurchase callbacks.
     */
    private static final Set<Integer> simcardsOnTheirWay = new HashSet<>();

    /**
     * Saves a pending charge row, which launchRemainedChargeTransactions replays later with
     * payResp 1 and this paymentTrace. The constructor takes chargeType first and operatorCode
     * third, an order that differs from this method's parameters, so keep that mapping when
     * editing either signature.
     */
    public static void addRemainedChargeTransaction(int operatorCode, String mobileNumber, int chargeType, long chargeAmount, String paymentTrace) {
        ChargeTransaction chargeTransaction = new ChargeTransaction(chargeType, mobileNumber, operatorCode, chargeAmount, paymentTrace);
        chargeTransaction.save();
    }

    /**
     * Saves a pending package row; reservePackage later sends packageCode as req_type, and
     * approvePackage sends paymentTrace as pay_trace.
     */
    public static void addRemainedPackageTransaction(String mobileNumber, int packageCode, long packageAmount, String paymentTrace) {
        PackageTransaction packageTransaction = new PackageTransaction(mobileNumber, packageCode, packageAmount, paymentTrace);
        packageTransaction.save();
    }

    /**
     * Saves a pending SIM card row for launchRemainedSimcardTransactions. reserveSimcard sends its
     * stored values, and approveSimcardPurchase reuses the owner name, type and amount to build
     * the SimcardProduct.
     */
    public static void addRemainedSimcardTransaction(int orderCode, int simcardType, long amount, int operatorCode, String ownerName, String paymentTrace) {
        SimcardTransaction simcardTransaction = new SimcardTransaction(orderCode, simcardType, amount, operatorCode, ownerName, paymentTrace);
        simcardTransaction.save();
    }

    /**
     * Sends the approve request for a charge that has been reserved. A successful reply with
     * payResp 1 deletes the pending ChargeTransaction row, in the PIN branch (chargeType 5) once
     * the PIN is saved. Every outcome rewrites the last transaction record: 0 on success, 1 on a
     * server failure or 4xx, 2 otherwise.
     */
    private static void approveCharge(final Context context, final long chargeTransactionId, String refNo, String payMsg, final int payResp, final String payTrace, final int chargeType, final int operatorType, final long amount) {
        JSONObject confirmationObject = new JSONObject();
        try {
            confirmationObject.put("pay_resp", payResp);
            confirmationObject.put("pay_msg", payMsg);
            confirmationObject.put("pay_trace", payTrace);
            confirmationObject.put("ref_no", refNo);
            // A wallet purchase is kept with the trace "0" of its wallet approve, which sends
            // bank_id "0": the replay pays it from the wallet too.
            if ("0".equals(payTrace)) {
                confirmationObject.put("bank_id", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Approve request with prCode 300000. For any non-null reply, LaunchServiceTask calls
        // jobsWhenResultReceived before the success or failure handler, so the id leaves
        // chargesOnTheirWay first. A null reply skips that call, which is why jobsWhenResultIsNull
        // removes the id itself.
        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 300000, confirmationObject, new LaunchServiceTask() {
            // Filled only when payResp is below 200, and the replay always passes 1. For example,
            // a trace "123456" replaces the pay_trace placeholder of payment_details_fa, while a
            // payResp of 200 or more leaves this empty.
            String payDetails = payResp < 200 ? context.getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";
            String resultDetails = "";

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                try {
                    resultDetails += responseObject.getDescription();
                    // If the reply has no ref_no, getString throws and only the description stays
                    // in resultDetails; the record is still updated below.
                    resultDetails += "\n" + context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status 1 marks the failure. The pending row is not deleted, so the next launch
                // reserves and approves it again.
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, payMsg + "\n" + payDetails + "\n" + resultDetails);
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                chargesOnTheirWay.remove((int) chargeTransactionId);
                // request is the RequestObject set by MasoudService.launch, so this is the
                // approve's trace number. A last HTTP status from 400 to 499 records 1, and any
                // other (e.g. 500) records 2; the row stays for the next launch.
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2, payMsg + "\n" +
                        payDetails + "\n" + result);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                // Only payResp 1 deletes the pending row; any other payResp records status 1 and
                // keeps it.
                if (payResp == 1) {
                    if (chargeType == 5) {
                        try {
                            // A missing serial, pin or ref_no throws before anything is saved. The
                            // catch then leaves no PinCharge, keeps the pending row, leaves the
                            // record unchanged and opens no result screen.
                            String serial = responseObject.getExtraData().getString("serial");
                            String pin = responseObject.getExtraData().getString("pin");
                            String message = context.getString(R.string.tran_result_success_pin, pin, serial);
                            resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));

                            // Saved before invalidateChargeTransaction runs, so the pending row is
                            // deleted only once the PIN is stored.
                            PinCharge pinCharge = new PinCharge(serial, pin, operatorType, false, amount, Tools.calcDateTime(new Date(), true));
                            pinCharge.save();
                            invalidateChargeTransaction(chargeTransactionId);
                            // Appends the PIN message to the details Statics holds for the last
                            // transaction.
                            Statics.setLastTransactionDetails(Statics.getLastTransactionDetails() + "\n" + message);
                            DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 0, payMsg + "\n" + payDetails + "\n" + resultDetails);
                            // Opens the result screen with pr_code 300000, resp 0 and the saved
                            // PinCharge.
                            Intent intent = new Intent(context, TransactionResultActivity.class);
                            intent.putExtra("pr_code", 300000);
                            intent.putExtra("resp", 0);
                            intent.putExtra("pin", pinCharge);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A missing ref_no leaves resultDetails empty, but the row is still
                            // deleted and success is still recorded.
                            resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        invalidateChargeTransaction(chargeTransactionId);
                        DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 0, payMsg + "\n" + payDetails + "\n" + resultDetails);
                    }
                } else {
                    try {
                        resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, payMsg + "\n" + payDetails + "\n" + resultDetails);
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                chargesOnTheirWay.remove((int) chargeTransactionId);
            }
        });
        fts.launch();
    }

    /**
     * Sends the approve request (prCode 310000) for a reserved package, with the same confirmation
     * fields and callback order as approveCharge. Any successful reply records status 0, even with
     * a payResp other than 1, but only payResp 1 deletes the pending row. A failed reply records
     * 1; a null one records 1 for a 4xx status and 2 otherwise.
     */
    private static void approvePackage(final Context context, final long packageTransactionId, String refNo, String payMsg, final int payResp, final String payTrace) {
        JSONObject confirmationObject = new JSONObject();
        try {
            confirmationObject.put("pay_resp", payResp);
            confirmationObject.put("pay_msg", payMsg);
            confirmationObject.put("pay_trace", payTrace);
            confirmationObject.put("ref_no", refNo);
            // A wallet purchase is kept with the trace "0" of its wallet approve, which sends
            // bank_id "0": the replay pays it from the wallet too.
            if ("0".equals(payTrace)) {
                confirmationObject.put("bank_id", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 310000, confirmationObject, new LaunchServiceTask() {
            String payDetails = payResp < 200 ? context.getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";
            String resultDetails = "";

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                try {
                    resultDetails += responseObject.getDescription();
                    resultDetails += "\n" + context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, payMsg + "\n" + payDetails + "\n" + resultDetails);
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                // A null reply skips jobsWhenResultReceived, so the id is removed here.
                packagesOnTheirWay.remove((int) packageTransactionId);
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2, payMsg + "\n" +
                        payDetails + "\n" + result);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    // A missing ref_no leaves resultDetails empty; the deletion and status update
                    // below still run.
                    resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (payResp == 1) {
                    invalidatePackageTransaction(packageTransactionId);
                }
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 0, payMsg + "\n" + payDetails + "\n" + resultDetails);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                packagesOnTheirWay.remove((int) packageTransactionId);
            }
        });
        fts.launch();
    }

    /**
     * Sends the approve request (prCode 340000) for a reserved SIM card. On success with payResp
     * 1, it stores the sold card as a SimcardProduct and opens the result screen. Unlike the
     * charge and package approves, no bank_id is added for a trace of "0". Failed and null replies
     * update the last transaction as approveCharge does.
     */
    private static void approveSimcardPurchase(final Context context, final long simcardTransactionId, String ownerName, final int orderCode, final int simcardType, final long amount, String refNo, String payMsg, final int payResp, final String payTrace) {
        JSONObject confirmationObject = new JSONObject();
        try {
            confirmationObject.put("pay_resp", payResp);
            confirmationObject.put("pay_msg", payMsg);
            confirmationObject.put("pay_trace", payTrace);
            confirmationObject.put("ref_no", refNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 340000, confirmationObject, new LaunchServiceTask() {
            String payDetails = payResp < 200 ? context.getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";
            String resultDetails = "";

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                try {
                    resultDetails += responseObject.getDescription();
                    resultDetails += "\n" + context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, payMsg + "\n" + payDetails + "\n" + resultDetails);
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                simcardsOnTheirWay.remove((int) simcardTransactionId);
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2, payMsg + "\n" +
                        payDetails + "\n" + result);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                if (payResp == 1) {
                    // Built from the values of the pending row, then filled from the reply's extra
                    // data.
                    SimcardProduct simcardProduct = new SimcardProduct();
                    simcardProduct.setCode(orderCode);
                    simcardProduct.setSimType(simcardType);
                    simcardProduct.setAmount("" + amount);
                    String cellNo = null;
                    try {
                        simcardProduct.setRegisterCode(responseObject.getExtraData().getString("reg_code"));
                        String expDate = responseObject.getExtraData().getString("exp_date");
                        // exp_date is parsed with the Date(String) constructor only when it is
                        // present and non-empty; otherwise the expiration date is not set.
                        if (expDate != null && expDate.length() > 0) {
                            simcardProduct.setExpirationDate(Tools.calcDateTime(new Date(expDate), true));
                        }
                        // The reply's cell_no gets a leading 0, e.g. "123" becomes "0123".
                        cellNo = "0" + responseObject.getExtraData().getString("cell_no");
                        simcardProduct.setCellNumber(cellNo);
                        // bill_id and pay_id are optional, so has() guards them and their absence
                        // doesn't throw.
                        if (responseObject.getExtraData().has("bill_id")) {
                            simcardProduct.setBillId(responseObject.getExtraData().getString("bill_id"));
                        }
                        if (responseObject.getExtraData().has("pay_id")) {
                            simcardProduct.setPayId(responseObject.getExtraData().getString("pay_id"));
                        }
                        simcardProduct.setOwnerName(ownerName);
                        simcardProduct.setPurchaseTime(Tools.calcDateTime(new Date(), true));
                        simcardProduct.save();
                        // Deleted only after the product is saved. A JSONException on reg_code,
                        // exp_date or cell_no skips both the save and the delete, keeping the row
                        // for the next launch.
                        invalidateSimcardTransaction(simcardTransactionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException above, with the product partly filled and
                    // cellNo null if the failure came before cell_no.
                    Intent intent = new Intent(context, TransactionResultActivity.class);
                    intent.putExtra("pr_code", 340000);
                    intent.putExtra("resp", 0);
                    intent.putExtra("simcard", simcardProduct);
                    context.startActivity(intent);
                    Statics.setLastTransactionLabel(context.getString(R.string.title_purchase_simcard_fa));
                    Statics.setLastTransactionDetails("\n" + context.getString(R.string.owner_name_label) + ownerName +
                            "\n" + context.getString(R.string.sold_cell_no_label) + cellNo + "\n" +
                            context.getString(R.string.sim_type_label) + Tools.getSimCardTypeName(context, simcardType));

                    // Uses the ref_no of the reserve reply, passed in as refNo, not one from the
                    // approve reply.
                    resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", refNo);
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 0, payMsg + "\n" + payDetails + "\n" + resultDetails);
                } else {
                    try {
                        resultDetails = context.getString(R.string.transaction_details_fa).replace("transaction_number", responseObject.getExtraData().getString("ref_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, payMsg + "\n" + payDetails + "\n" + resultDetails);
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                simcardsOnTheirWay.remove((int) simcardTransactionId);
            }
        });
        fts.launch();
    }


    /**
     * Deletes the pending charge row by its LitePal id once its approve has succeeded with payResp
     * 1.
     */
    private static void invalidateChargeTransaction(long chargeTransactionId) {
        LitePal.delete(ChargeTransaction.class, chargeTransactionId);
    }

    /**
     * Deletes the pending package row by its id.
     */
    private static void invalidatePackageTransaction(long packageTransactionId) {
        LitePal.delete(PackageTransaction.class, packageTransactionId);
    }

    /**
     * Deletes the pending SIM card row by its id.
     */
    private static void invalidateSimcardTransaction(long simcardTransactionId) {
        LitePal.delete(SimcardTransaction.class, simcardTransactionId);
    }

    /**
     * Starts a replay for each pending charge row that is not already in flight. Set.add returns
     * false for an id already present: with rows 3 and 4 and row 3 still in flight, only row 4 is
     * reserved. Replies arrive later on the main thread through LaunchServiceTask, so the loop
     * doesn't wait between requests.
     */
    public static void launchRemainedChargeTransactions(Context context) {
        List<ChargeTransaction> allRemainedCharges = LitePal.findAll(ChargeTransaction.class);
        for (ChargeTransaction chargeTransaction : allRemainedCharges) {
            if (chargesOnTheirWay.add(chargeTransaction.getId())) {
                reserveCharge(context, chargeTransaction);
            }
        }
    }

    /**
     * Same as launchRemainedChargeTransactions, for package rows.
     */
    public static void launchRemainedPackageTransactions(Context context) {
        List<PackageTransaction> allRemainedPackages = LitePal.findAll(PackageTransaction.class);
        for (PackageTransaction packageTransaction : allRemainedPackages) {
            if (packagesOnTheirWay.add(packageTransaction.getId())) {
                reservePackage(context, packageTransaction);
            }
        }
    }

    /**
     * Same as launchRemainedChargeTransactions, for SIM card rows.
     */
    public static void launchRemainedSimcardTransactions(Context context) {
        List<SimcardTransaction> allRemainedSimcards = LitePal.findAll(SimcardTransaction.class);
        for (SimcardTransaction simcardTransaction : allRemainedSimcards) {
            if (simcardsOnTheirWay.add(simcardTransaction.getId())) {
                reserveSimcard(context, simcardTransaction);
            }
        }
    }

    /**
     * Sends the reserve request (prCode 395000) with the row's number, its charge type as
     * req_type, and its amount. A failed or null reply, or a reply without ref_no, removes the id
     * so a later launch retries; the row itself stays.
     */
    private static void reserveCharge(final Context context, final ChargeTransaction transaction) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("cell_no", transaction.getUserMobileNumber());
            reqObj.put("req_type", transaction.getChargeType());
            reqObj.put("amnt", transaction.getDisplayAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 395000, reqObj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                chargesOnTheirWay.remove(transaction.getId());
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                chargesOnTheirWay.remove(transaction.getId());
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    // Passes payResp 1 and the stored payment trace: a gateway payment already
                    // succeeded when the row was saved, and a wallet one (trace "0") is paid at
                    // the approve.
                    approveCharge(context, transaction.getId(), responseObject.getExtraData().getString("ref_no"), context.getString(R.string.tran_payment_success), 1, transaction.getPaymentTrace(), transaction.getChargeType(), transaction.getOperatorType(), transaction.getDisplayAmount());
                } catch (JSONException e) {
                    e.printStackTrace();
                    chargesOnTheirWay.remove(transaction.getId());
                }
            }

            // Left empty: the id stays marked through the approve, whose own callbacks remove it.
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

            }
        });
        fts.launch();
    }

    /**
     * Reserve request for a package row (prCode 355000), with the package code as req_type. As in
     * reserveCharge, a failure only clears the in-flight mark.
     */
    private static void reservePackage(final Context context, final PackageTransaction transaction) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("cell_no", transaction.getMobileNumber());
            reqObj.put("req_type", transaction.getPackageCode());
            reqObj.put("amnt", transaction.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 355000, reqObj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                packagesOnTheirWay.remove(transaction.getId());
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                packagesOnTheirWay.remove(transaction.getId());
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    approvePackage(context, transaction.getId(), responseObject.getExtraData().getString("ref_no"), context.getString(R.string.tran_payment_success), 1, transaction.getPaymentTrace());
                } catch (JSONException e) {
                    e.printStackTrace();
                    packagesOnTheirWay.remove(transaction.getId());
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

            }
        });
        fts.launch();
    }

    /**
     * Reserve request for a SIM card row (prCode 365000). A failed reply clears the mark and shows
     * a dialog; a null reply clears it and records the error text in the last transaction.
     */
    private static void reserveSimcard(final Context context, final SimcardTransaction transaction) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("sim_id", transaction.getSimCode());
            reqObj.put("req_type", transaction.getSimType());
            reqObj.put("amnt", transaction.getSimcardAmount());
            reqObj.put("op_code", transaction.getOpCode());
            reqObj.put("owner_name", transaction.getOwnerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService fts = new MasoudService(context, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 365000, reqObj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                simcardsOnTheirWay.remove(transaction.getId());
                // context must be an Activity here, or this cast throws ClassCastException.
                Activity activity = (Activity) context;
                // Codes below 1000 show the server's description; codes of 1000 and above show the
                // app's own message from Tools.getErrorMessage.
                AnnounceDialog dialog = new AnnounceDialog(context, (responseObject.getRespCode() < 1000 ? responseObject.
                        getDescription() : Tools.getErrorMessage(context, responseObject.getRespCode())), null, 3, null);
                Tools.displaySafeDialog(activity, dialog);
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                simcardsOnTheirWay.remove(transaction.getId());
                // Records only the connection message, with status 1 for a 4xx status and 2
                // otherwise; there is no payment text at this stage.
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ?
                        1 : 2, result);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    String refNo = responseObject.getExtraData().getString("ref_no");
                    approveSimcardPurchase(context, transaction.getId(), transaction.getOwnerName(), transaction.getSimCode(), transaction.getSimType(), transaction.getSimcardAmount(), refNo, context.getString(R.string.tran_payment_success), 1, transaction.getPaymentTrace());
                } catch (JSONException e) {
                    e.printStackTrace();
                    simcardsOnTheirWay.remove(transaction.getId());
                }
            }

            // Empty for the same reason as in reserveCharge.
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

            }
        });
        fts.launch();
    }


}
