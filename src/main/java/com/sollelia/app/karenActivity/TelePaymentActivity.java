/*
 * Lets the user pay a single shop, whose id comes in the "shopid" intent extra. onCreate loads the
 * ShopModel row from LitePal, shows the shop's logo and title, and fetches the shop's cashiers
 * into the spinner. The next-step button or the keyboard's Done key runs mobilePay. That flows
 * into reserveShopPayment (init request), then invokePayment, then getLinkFromCloud, which opens
 * the returned payment link with an ACTION_VIEW intent. shopModel and shopCashiers are shared
 * state that must be loaded before a payment can start, and the spinner position is used as the
 * index into shopCashiers. Each network call shows progressbarContainer after launch, and its
 * callbacks hide it again.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.TransactionResultActivity;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopCashier;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.SpecialMerchant;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;
import com.sollelia.app.widgets.KarenButton;
import com.sollelia.app.widgets.MasoudEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import timber.log.Timber;

public class TelePaymentActivity extends CSActivity implements ZXingScannerView.ResultHandler {

    private KarenAutoCompleteTextView merchantCodeField;
    private TextView titleLabel;
    private LinearLayout recepientCodeContainer;
    private LinearLayout amountContainer;
    private ZXingScannerView mScannerView;
    private FrameLayout cameraContainer;
    private MasoudEditText etFactorNo;

    /**
     * Set to true by initUI. Reset to false when the user touches a non-empty merchant code field.
     */
    private boolean inquiried = false;
    private KarenButton nextStep;
    private KarenButton btnBarCode;
    private Toolbar toolbar;
    private ImageView backIcon;
    private MasoudEditText amountField;
    private TextView amountLabel;
    /**
     * Holds the loaded shop's terminal id, copied from shopModel in onCreate.
     */
    private String confirmedMerchandId;
    /**
     * Spinner-style list of special merchant names. Index 0 holds a prompt, or a single "loading"
     * entry when no merchants are known.
     */
    private String[] merchantsArray;
    private ArrayList<SpecialMerchant> merchantsList = new ArrayList<>();
    private TextView merchantIdentity;
    /**
     * Cashiers parsed from the server. Spinner titles are built in the same order, so the selected
     * position indexes this list. It can become null when parsing yields nothing.
     */
    private ArrayList<ShopCashier> shopCashiers;
    private Spinner spnCashiers;
    private ImageView imgShopLogo;
    /**
     * Shop id read from the intent extra. It is used as the LitePal lookup key.
     */
    private int shopId;
    /**
     * Replaced on the UI thread by the LitePal row for shopId. It supplies the title, terminal id
     * and logo for every request.
     */
    private ShopModel shopModel;
    /**
     * Intent for the vertical overlay service. The service is stopped before the camera permission
     * dialog and started again once the result arrives.
     */
    private Intent intent3;


    /**
     * Binds the views and adds a programmatic scanner view to the camera container. It then fixes
     * the screen in its amount-entry state: the code entry, the camera and the barcode button are
     * hidden, the merchant field is disabled, and the shop identity and amount section are shown.
     */
    private void initUI() {
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        // The scanner is built in code rather than inflated. onResume and onPause start and stop
        // its camera, so it must exist before the first onResume.
        mScannerView = new ZXingScannerView(this);
        cameraContainer = findViewById(R.id.camera_container);
        cameraContainer.addView(mScannerView);
        titleLabel = findViewById(R.id.insert_recepient_code_label);
        amountLabel = findViewById(R.id.amount_label);
        merchantCodeField = findViewById(R.id.recepient_code_field);
        amountField = findViewById(R.id.amount_field);
        etFactorNo = findViewById(R.id.et_factor_no);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        amountContainer = findViewById(R.id.amount_container);
        recepientCodeContainer = findViewById(R.id.recepient_code_container);
        merchantIdentity = findViewById(R.id.merchant_identity_txt);
        nextStep = findViewById(R.id.inquiry_button);
        btnBarCode = findViewById(R.id.act_tele_pay_btn_barcode);
        spnCashiers = findViewById(R.id.act_reg_store_info_spn_cashier);
        imgShopLogo = findViewById(R.id.act_tele_pay_img_shop);
        btnBarCode.setVisibility(View.GONE);

        // The shop is already known from the intent, so the flag starts as already inquired. The
        // button is relabeled for the payment step instead of the inquiry step.
        inquiried = true;
        titleLabel.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.GONE);
        recepientCodeContainer.setVisibility(View.GONE);
        merchantCodeField.setEnabled(false);
        merchantIdentity.setVisibility(View.VISIBLE);
        amountContainer.setVisibility(View.VISIBLE);
        nextStep.setText(getString(R.string.next_step_button_sep));
    }

    /**
     * Asks the server (service code 100014 under the authorization MTI) for a payment link. On
     * success it hands the "payment_link" value to an ACTION_VIEW intent, so whichever app handles
     * the URI shows the payment page. invokePayment calls it with the terminal id as tId and the
     * cashier title as title.
     */
    private void getLinkFromCloud(final String amount, final int pprCode, final int pmti, final String tId,
                                  final String title, final String requestId) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("amount", amount);
            requestData.put("linktype", 1);
            requestData.put("type", 1);
            requestData.put("shopid", tId);
            requestData.put("title", title);
            // An empty request id is sent as "0". For example, an empty invoice number becomes
            // "0", while "1234" is sent unchanged.
            requestData.put("requestid", TextUtils.isEmpty(requestId) ? "0" : requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100014, requestData,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsNull(String errorMessage) {
                        // A null result has to hide both loadingProgressbar and
                        // progressbarContainer, because only the received callback hides the
                        // container.
                        loadingProgressbar.setVisibility(View.GONE);
                        progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                                , errorMessage, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                                , responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        progressbarContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        String paymentLink = null;
                        try {
                            // If the key is missing, the JSONException is only printed and
                            // paymentLink stays null before it is parsed into the intent data.
                            paymentLink = responseObject.getExtraData().getString("payment_link");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(paymentLink));
                        startActivity(i);
                    }
                }).launch();
        // The spinner is made visible only after launch() returns. Callbacks on the null-result
        // path hide it again.
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Queries the server (code 100004) for which payment methods are available for the given
     * amount. The wallet, "sepmpg" and "mcampg" flags each count as enabled only when their value
     * is the string "1".
     */
    private void inquiryPaymentWay(int reqType, final int pprCode, final int pmti, final String amount) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("req_type", reqType);
            requestData.put("ppr_code", pprCode);
            requestData.put("pmti", pmti);
            requestData.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                        , errorMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                // Response codes below 1000 show the server's own description, while higher codes
                // are mapped to a local message. For example, 999 shows the description and 1005
                // goes through Tools.getErrorMessage.
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                        , responseObject.getRespCode() < 1000 ? responseObject.getDescription()
                        : Tools.getErrorMessage(TelePaymentActivity.this, responseObject.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                boolean isSepm = false;
                boolean isMcam = false;
                boolean isWallet = false;
                // The flags are read in order: wallet, then sepm, then mcam. If "iswallet" is
                // missing, the exception skips the other two reads, all three stay false, and the
                // "payment not possible" dialog appears.
                try {
                    isWallet = responseObject.getExtraData().getString("iswallet").equals("1");
                    isSepm = responseObject.getExtraData().getString("sepmpg").equals("1");
                    isMcam = responseObject.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataCallback callback = paymentWayType -> {
                };

                if (!isMcam && !isSepm && !isWallet) {
                    Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                            , "در حال حاضر پرداخت امکان پذیر نمی باشد. \n" +
                            " لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                } else {
                    // This condition holds exactly when at least two of the three flags are true.
                    // Any pair already covers the all-three case. When exactly one flag is true,
                    // no dialog is shown.
                    if ((isMcam && isSepm && isWallet) || (isMcam && isSepm)
                            || (isMcam && isWallet) || (isSepm && isWallet)) {
                        Tools.displaySafeDialog(TelePaymentActivity.this, new PaymentWayDialog(
                                TelePaymentActivity.this, 0, isWallet, isMcam,
                                isSepm, callback));
                    }
                }
            }
        }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the approval record for a finished payment (code 410000 under the approve MTI), then
     * writes the result into the last stored transaction. Bank id is fixed at 2. An empty card
     * number is sent as "0", and the issuer name is a string resource chosen by Tools.getBankName
     * from the card number.
     */
    private void approveTelepayment(final String amount, final String tid, final String label, final int resp, final String respCode
            , final String traceNo, final String transNo, String paymentDetails, String pCard, final int payWay) {
        JSONObject data = new JSONObject();
        try {
            data.put("bank_id", 2);
            data.put("term_id", tid);
            data.put("amnt", amount);
            data.put("pay_resp", resp);
            data.put("pay_msg", label);
            data.put("pay_trace", respCode);
            data.put("ref_no", traceNo);
            data.put("rrn", transNo);
            data.put("s_ref_no", paymentDetails);
            data.put("pay_card", pCard.length() > 0 ? pCard : "0");
            data.put("pay_card_issuer", getResources().getString(Tools.getBankName(pCard)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // تایید تراکنش توسط سرور و ثبت نتیجه
        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 410000, data, new LaunchServiceTask() {
            // This field shadows the paymentDetails parameter. When resp is below 200 it starts as
            // a newline plus the payment-details template, with "pay_trace" replaced by respCode;
            // otherwise it starts empty. The failure and success callbacks overwrite it with the
            // server's ref_no.
            String paymentDetails = resp < 200
                    ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", respCode)
                    : "";
            String transactionDetails = "";

            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                if (progressbarContainer != null)
                    progressbarContainer.setVisibility(View.GONE);
                // The stored status is 0 when resp is 1 and 1 otherwise. The note joins the label,
                // the initial payment details and the error message, each on its own line.
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), resp == 1 ? 0 : 1,
                        label + "\n" + paymentDetails + "\n" + errorMessage);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);

                // Fills the "transaction_number" placeholder with transNo. Both detail strings are
                // appended only when non-empty, so a missing ref_no just drops that line.
                transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", transNo);
                try {
                    paymentDetails = getString(R.string.payment_details_fa).replace("pay_trace",
                            responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // payWay 1 only updates the stored transaction and stays on this screen. Any other
                // payWay also opens TransactionResultActivity and finishes this activity.
                if (payWay == 1) {
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, label + "\n"
                            + (!TextUtils.isEmpty(transactionDetails) ? transactionDetails + "\n" : "")
                            + (!TextUtils.isEmpty(paymentDetails) ? paymentDetails : ""));
                } else {
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1,
                            (responseObject.getRespCode() == 200 ? label : (!TextUtils.isEmpty(responseObject.getDescription()) ? responseObject.getDescription() + "\n" : ""))
                                    + (!TextUtils.isEmpty(transactionDetails) ? transactionDetails + "\n" : "")
                                    + (!TextUtils.isEmpty(paymentDetails) ? paymentDetails : ""));
                    Intent i = new Intent(TelePaymentActivity.this, TransactionResultActivity.class);
                    i.putExtra("pr_code", 700000);
                    // resp 1 tells the result screen that the approval failed. The success branch
                    // below passes 0.
                    i.putExtra("resp", 1);
                    i.putExtra("shopid", shopModel.getShopid());
                    startActivity(i);
                    finish();
                }

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", transNo);
                try {
                    paymentDetails = getString(R.string.payment_details_fa).replace("pay_trace",
                            responseObject.getExtraData().getString("ref_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (payWay == 1) {
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 1, label + "\n"
                            + (!TextUtils.isEmpty(transactionDetails) ? transactionDetails + "\n" : "")
                            + (!TextUtils.isEmpty(paymentDetails) ? paymentDetails : ""));
                } else {
                    DatabaseManager.dbh.updateLastTransaction(responseObject.getTraceNo(), 0, label + "\n"
                            + (!TextUtils.isEmpty(transactionDetails) ? transactionDetails + "\n" : "")
                            + (!TextUtils.isEmpty(paymentDetails) ? paymentDetails : ""));
                    Intent i = new Intent(TelePaymentActivity.this, TransactionResultActivity.class);
                    i.putExtra("pr_code", 700000);
                    i.putExtra("resp", 0);
                    i.putExtra("shopid", shopModel.getShopid());
                    startActivity(i);
                    finish();
                }
            }
        }).launch();

    }

    /**
     * Verifies the wallet password before approving. With no password stored it opens the
     * registration dialog instead, which calls back here once a password exists. In dialog mode 1,
     * the result "cncl" hides the progress overlay and records a cancellation, and any other
     * mismatch shows the wrong-password dialog and records that message.
     */
    private void approvePackageWithPassWord(final String amount, final String label, final int resp, final String respCode
            , final String transNo, final String paymentDetails, final String pCard) {

        if (Statics.getPassword().equals(""))
            showRegisterPasswordDialog(amount, label, resp, respCode, transNo, paymentDetails, pCard);
        else {
            Tools.displaySafeDialog(TelePaymentActivity.this, new WalletPasswordDialog(this,
                    new DataCallback() {
                        @Override
                        public void onDataInserted(String result) {
                            if (!Statics.getPassword().equals(result)) {
                                if (result.equals("cncl")) {
                                    progressbarContainer.setVisibility(View.GONE);
                                    // Both error paths record against Statics.getMaxTranId() with
                                    // status 1, appending the message under the label.
                                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1,
                                            label + "\n" + getString(R.string.message_error_cancel_wallet_password));
                                } else {
                                    Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this,
                                            getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));
                                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1,
                                            label + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                                }
                            }
                        }
                    }, 1));
        }
    }

    /**
     * Opens the wallet password dialog in mode 0 to set or delete the password. "del" clears it
     * and "cncl" aborts. Any other value is saved as the new password. After a delete or a save it
     * calls approvePackageWithPassWord again: after a delete the password is empty, so this dialog
     * reopens; after a save the verification dialog appears.
     */
    private void showRegisterPasswordDialog(final String amount, final String label, final int resp, final String respCode
            , final String transNo, final String paymentDetails, final String pCard) {
        Tools.displaySafeDialog(TelePaymentActivity.this, new WalletPasswordDialog(this, new DataCallback() {
            @Override
            public void onDataInserted(String result) {
                if (result.equals("del")) {
                    Statics.setPassword("");
                    Toast.makeText(TelePaymentActivity.this, getString(R.string.message_password_deleted),
                            Toast.LENGTH_SHORT).show();
                } else if (result.equals("cncl")) {
                    progressbarContainer.setVisibility(View.GONE);
                    // Returning here keeps a cancel from re-entering approvePackageWithPassWord,
                    // which would otherwise reopen a dialog.
                    return;
                } else {
                    Toast.makeText(TelePaymentActivity.this, getString(R.string.message_password_saved),
                            Toast.LENGTH_SHORT).show();
                    Statics.setPassword(result);
                }
                approvePackageWithPassWord(amount, label, resp, respCode, transNo, paymentDetails, pCard);
            }
        }, 0));
    }

    /**
     * Loads the shop's cashiers (code 120004, keyed by shop id) and fills the spinner with their
     * titles. mobilePay refuses to pay until this list is non-empty, so a failed load blocks
     * payment.
     */
    private void getCashiersFromCloud() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("shopid", shopModel.getShopid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120004, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this, errorMessage
                        , null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this, responseObject.getDescription()
                        , null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("فروشنده ها دریافت شد.");
                String cashiers = "";
                try {
                    // When "shopcashier" is missing, cashiers stays "". Gson returns null for
                    // empty input, which leads to the no-cashier toast below.
                    cashiers = responseObject.getExtraData().getString("shopcashier");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ShopCashier>>() {
                }.getType();
                shopCashiers = new ArrayList<>();
                // Overwrites the empty list just created, so shopCashiers takes whatever Gson
                // returns, including null.
                shopCashiers = gson.fromJson(cashiers, listType);
                if (shopCashiers != null) {
                    String[] cashiersTitle = new String[shopCashiers.size()];
                    // The titles array is built in list order, so spinner position i shows
                    // shopCashiers[i].
                    for (int i = 0; i < shopCashiers.size(); i++) {
                        cashiersTitle[i] = shopCashiers.get(i).getTitle();
                    }
                    SpinnerAdapter spnAdapter = new SpinnerAdapter(TelePaymentActivity.this, cashiersTitle);
                    spnCashiers.setAdapter(spnAdapter);
                } else {
                    Toast.makeText(TelePaymentActivity.this, "برای این فروشگاه صندوقدار فعال موجود نیست.", Toast.LENGTH_SHORT).show();
                }
            }
        }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a shop purchase. It first stores the label, cashier and amount texts in Statics for
     * later screens. It then sends the init request (410000 under the init MTI) with amount,
     * terminal id, cashier id and invoice number. On success it continues with the server's ref_no
     * and aff_amnt.
     */
    private void reserveShopPayment(final String amount, String tId, String requestId) {
        Statics.setLastTransactionLabel("خرید از " + shopModel.getTitleFa());
        // The selected spinner id is cast to int and used as an index into shopCashiers. This
        // relies on the titles having been built in list order.
        Statics.setLastTransactionDetails("فروشنده: " + shopCashiers.get((int)spnCashiers.getSelectedItemId()).getTitle() + "\n" + amountLabel.getText().toString()
                + " : " + Tools.formatPriceToFarsi(amount) + " " + getString(R.string.amount_unit_irr_fa));

        Statics.setAmountDetails(amountLabel.getText().toString()
                + " : " + Tools.formatPriceToFarsi(amount) + " " + getString(R.string.amount_unit_irr_fa));

        Statics.setPaymentDetails(Statics.getPaymentDetails() + label);

        JSONObject data = new JSONObject();
        try {
            data.put("amnt", amount);
            data.put("tid", shopModel.getTerminalId());
            data.put("schid", "" + tId);
            // An empty invoice number is sent as "0".
            data.put("requestid", TextUtils.isEmpty(requestId) ? "0" : requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 410000, data, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                if (progressbarContainer != null)
                    progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this, errorMessage
                        , null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(TelePaymentActivity.this, new AnnounceDialog(TelePaymentActivity.this
                        , responseObject.getRespCode() < 1000 ? responseObject.getDescription()
                        : Tools.getErrorMessage(TelePaymentActivity.this, responseObject.getRespCode())
                        , null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                String sRefNo = "";
                String affAmnt = "";
                try {
                    sRefNo = responseObject.getExtraData().getString("ref_no");
                    affAmnt = responseObject.getExtraData().getString("aff_amnt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The amount passed on is the server-returned aff_amnt, not the typed amount. If
                // either key is missing, empty strings are passed instead.
                invokePayment(affAmnt, sRefNo);
            }
        }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Bridges the reserved payment to link creation. It passes the terminal id as the shop id, the
     * selected cashier's title, and the server ref_no as the request id, with pprCode 1 and pmti
     * 0.
     */
    private void invokePayment(String amount, String refNo) {
        JSONObject data = new JSONObject();
        try {
            data.put("term_id", shopModel.getTerminalId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows the container first; getLinkFromCloud then shows loadingProgressbar once its
        // request is launched.
        progressbarContainer.setVisibility(View.VISIBLE);
        getLinkFromCloud(amount, 1, 0, shopModel.getTerminalId(), shopCashiers.get(((int) spnCashiers.getSelectedItemId())).getTitle(), refNo);
    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Sets up the screen, starts the shop load and wires the scanner button, the tutorial, the
     * merchant list and the three triggers that call mobilePay.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_tele_payment);
        intent3 = new Intent(this, MosiVerticalOverlayShowingService.class);

        ToolbarMenu();
        initUI();
        // Starting with an empty list means mobilePay shows the no-cashier toast until
        // getCashiersFromCloud has finished.
        shopCashiers = new ArrayList<>();
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getExtras().getInt("shopid");
            shopModel = new ShopModel();
            // The new thread only posts a task to the UI thread, so the LitePal query still runs
            // on the UI thread after onCreate returns. For example, extra 42 queries "shopid = ?"
            // with "42", and findLast picks the last matching row. Without the extra, shopModel
            // stays null and no cashiers are requested.
            Thread t = new Thread(() -> {
                runOnUiThread(() -> {
                    shopModel = LitePal.where("shopid = ?", "" + shopId).findLast(ShopModel.class);
                    Statics.picassoShowImage(shopModel.getThump(), imgShopLogo, TelePaymentActivity.this);
                    merchantIdentity.setText(shopModel.getTitleFa());
                    confirmedMerchandId = shopModel.getTerminalId();
                    // Cashiers are requested only after shopModel is replaced, because the request
                    // needs its shop id.
                    getCashiersFromCloud();
                });
            });
            t.start();
            Tools.hideSoftKeyboard(this);
        }

        // Touching a filled code field clears it, hides and empties the amount, and restores the
        // inquiry label. Returning false lets the touch continue to the field as usual.
        merchantCodeField.setOnTouchListener((v, event) -> {
            if (merchantCodeField.getText().toString().length() > 0) {
                inquiried = false;
                merchantCodeField.setText("");
                amountContainer.setVisibility(View.GONE);
                amountField.setText("");
                nextStep.setText(getString(R.string.inquiry_button_fa));
            }
            return false;
        });

        // Without camera permission, the overlay service is stopped (if running) before permission
        // request code 0 is issued. onRequestPermissionsResult restarts it. With permission, the
        // overlay is started if enabled and the camera container is toggled.
        btnBarCode.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(TelePaymentActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Tools.isMyServiceRunning(TelePaymentActivity.this, MosiVerticalOverlayShowingService.class))
                    stopService(intent3);
                ActivityCompat.requestPermissions(TelePaymentActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        0);
            } else {
                if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(TelePaymentActivity.this,
                        MosiVerticalOverlayShowingService.class)) {
                    startService(intent3);
                }
                if (cameraContainer.getVisibility() == View.GONE) {
                    cameraContainer.setVisibility(View.VISIBLE);

                    // Showcase 13 is shown only when Statics.showcase approves it. It is posted
                    // after 1000 ms and spotlights the camera container.
                    if (Statics.showcase(13)) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> new FancyShowCaseView.Builder(TelePaymentActivity.this)
                                .title("\n \n  دوربین دستگاه خود را روی بارکد قبض مورد نظرتان بگیرید تا بصورت خودکار شناسه قبض و شناسه پرداخت از روی قبض خوانده شود.")
                                .backgroundColor(R.color.colorPrimaryDark)
                                .focusCircleRadiusFactor(0.5)
                                .focusOn(cameraContainer)
                                .titleSize(20, 2)
                                .titleGravity(Gravity.TOP)
                                .build()
                                .show(), 1000);
                    }
                } else {
                    cameraContainer.setVisibility(View.GONE);
                }
            }
        });

        // Runs a three-step tutorial chained through dismiss listeners: barcode button, then
        // merchant field, then next-step button. The onSkipped handlers are empty, so skipping any
        // step ends the chain.
        if (Statics.showcase(8)) {
            new FancyShowCaseView.Builder(TelePaymentActivity.this)
                    .title("\n\n\n" +
                            " با لمس این دکمه میتوانید بارکدخوان را جهت اسکن بار کد قبض خود فعال نمایید.")
                    .backgroundColor(R.color.colorPrimaryDark)
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(TelePaymentActivity.this)
                                    .title("\n\n\n\n\n\n\n" +
                                            " اینجا شماره پایانه را برای استعلام وارد نمایید.")
                                    .backgroundColor(R.color.colorPrimaryDark)
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            new FancyShowCaseView.Builder(TelePaymentActivity.this)
                                                    .focusOn(nextStep)
                                                    .title("برای استعلام شماره پایانه مورد نظر این دکمه را لمس کنید.")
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
                                    .focusCircleRadiusFactor(0.7)
                                    .focusOn(merchantCodeField)
                                    .titleSize(20, 2)
                                    .titleGravity(Gravity.TOP)
                                    .build()
                                    .show();
                        }

                        @Override
                        public void onSkipped(String id) {

                        }
                    })
                    .focusCircleRadiusFactor(0.5)
                    .focusOn(btnBarCode)
                    .titleSize(20, 2)
                    .titleGravity(Gravity.TOP)
                    .build()
                    .show();
        }

        merchantCodeField.setOnClickListener(view -> {
        });
        String merchantsString = Statics.getMerchantsRawString();
        if (merchantsString.length() > 0) {
            // Parsed only for a non-empty raw string; otherwise the field's initial empty list is
            // kept.
            merchantsList = SpecialMerchant.getSpecialRecipients(merchantsString);
        }
        if (merchantsList.size() > 0) {
            // Names shift up by one to leave room for the prompt. With two merchants the array has
            // length 3: prompt, first name, second name.
            merchantsArray = new String[merchantsList.size() + 1];
            merchantsArray[0] = getString(R.string.choose_special_merchant_fa);
            for (int i = 1; i <= merchantsList.size(); i++) {
                merchantsArray[i] = merchantsList.get(i - 1).getMerchantName();
            }
        } else {
            merchantsArray = new String[]{
                    getString(R.string.loading_merchants_list)
            };
        }
        // The button and the Done action on both input fields all go through mobilePay. Exceptions
        // are printed instead of thrown.
        nextStep.setOnClickListener(view -> {
            try {
                mobilePay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        merchantCodeField.setOnEditorActionListener((view, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    mobilePay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
        amountField.setOnEditorActionListener((view, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    mobilePay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
    }

    /**
     * Validates the amount and starts the purchase. The field text goes through
     * Tools.convertToNumber first, because NumberTextWatcher formats what the user types.
     */
    @SuppressLint("StaticFieldLeak")
    protected void mobilePay() throws Exception {
        Tools.hideSoftKeyboard(TelePaymentActivity.this);
        View focusView = null;
        boolean amountIsErroneous = false;

        String amountString = Tools.convertToNumber(amountField.getText().toString());

        if (amountContainer.getVisibility() == View.VISIBLE) {
            // The check runs only while the amount section is visible. Empty text and "0" both
            // fail, so "0" gets the empty-field error and focus.
            if (amountString.length() == 0 || amountString.equals("0")) {
                amountIsErroneous = true;
                amountField.setError(getString(R.string.empty_field_error_fa));
                focusView = amountField;
            }
        }
        if (amountIsErroneous) {
            focusView.requestFocus();
        } else { // I passed all form checks.

            // Covers a failed parse (null) as well as a shop with no cashiers, both of which would
            // break the index lookup below.
            if (shopCashiers == null || shopCashiers.isEmpty()) {
                Toast.makeText(TelePaymentActivity.this, "برای این فروشگاه صندوقدار فعال موجود نیست.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the selected cashier's id and the invoice number field, which may be empty and
            // is then sent as "0".
            reserveShopPayment(amountString, String.valueOf(shopCashiers.get((int)spnCashiers.getSelectedItemId()).getId()), etFactorNo.getText().toString());

        }
    }

    /**
     * While the progress overlay is visible, Back only hides it; the request keeps running. The
     * next Back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (progressbarContainer != null && progressbarContainer.getVisibility() == View.VISIBLE) {
            progressbarContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the launch intent with the shop id extra that onCreate requires.
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    public static Intent getIntent(Context context, int shopId) {
        Intent intent = new Intent(context, TelePaymentActivity.class);
        intent.putExtra("shopid", shopId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void fillHelp() {
        // Adds two entries to the inherited help list. Only the second one carries an image.
        helps.add(new HelpItem(getString(R.string.LI_HELP_TELEPAYMENT1_TITLE), getString(R.string.LI_HELP_TELEPAYMENT1_BODY), 0));
        helps.add(new HelpItem(getString(R.string.LI_HELP_TELEPAYMENT3_TITLE), getString(R.string.LI_HELP_TELEPAYMENT3_BODY), R.drawable.description_help));
    }

    // ZXing Library Methods:

    @Override
    public void handleResult(Result rawResult) {
        // Only an all-digit result, with at least one digit, is accepted as a merchant code. For
        // example, "12345" fills the field, while "12-34" or an empty result shows the error
        // dialog.
        String code = rawResult.getText();
        if (code.matches("[0-9]+")) {
            merchantCodeField.setText(code);
        } else {
            Tools.displaySafeDialog(TelePaymentActivity.this,new AnnounceDialog(TelePaymentActivity.this, "بارکد اسکن شده کد پذیرنده نیست.", null, 0, null));
        }
        // Wait 4 seconds before resuming the preview.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tell the library that we are ready to resume the camera.
                mScannerView.resumeCameraPreview(TelePaymentActivity.this);
            }
        }, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered again on every resume, because onPause stops the camera.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Restarts the overlay service stopped before the permission request, whether or not
        // permission was granted.
        if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(this,
                MosiVerticalOverlayShowingService.class))
            startService(intent3);

        // Only request code 0 with a granted result toggles the camera. This mirrors the button's
        // granted branch, including the delayed showcase 13 hint.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (cameraContainer.getVisibility() == View.GONE) {
                cameraContainer.setVisibility(View.VISIBLE);

                if (Statics.showcase(13)) {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> new FancyShowCaseView.Builder(TelePaymentActivity.this)
                            .title("\n \n  دوربین دستگاه خود را روی بارکد قبض مورد نظرتان بگیرید تا بصورت خودکار شناسه قبض و شناسه پرداخت از روی قبض خوانده شود.")
                            .backgroundColor(R.color.colorPrimaryDark)
                            .focusCircleRadiusFactor(0.5)
                            .focusOn(cameraContainer)
                            .titleSize(20, 2)
                            .titleGravity(Gravity.TOP)
                            .build()
                            .show(), 1000);
                }
            } else {
                cameraContainer.setVisibility(View.GONE);
            }
        }
    }
}
