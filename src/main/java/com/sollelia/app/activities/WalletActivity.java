/*
 * Shows the wallet balance and lets the user top it up through one or two payment gateways, and
 * set, change or remove a wallet password. onCreate wires the views and the lock button, then
 * calls checkCashIn; on success that sets the wallet and gateway flags and, when the wallet is
 * enabled with at least one gateway, calls prListInquiry, which builds a radio list of charge
 * amounts and binds the pay button. The pay button validates the amount and calls
 * chargeWalletValidator, whose success hands off to the gateway step picked by "sep" or "mca",
 * while approveWallet reports a gateway result and records it in the local database. Each request
 * launches first, then shows the loading container, which its result callbacks hide; each success
 * also refreshes the shared Statics.myBalance and the credit text.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.WalletChargeProduct;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenButton;
import com.sollelia.app.widgets.KarenRadioButton;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.MasoudEditText;

import java.util.ArrayList;

import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on CSActivity for the progressbarContainer and helps fields, and overrides its attempt
 * and fillHelp hooks.
 */
public class WalletActivity extends CSActivity {
    private KarenTextView tvWalletCredit, tvStatus;
    private KarenButton btnPayment;
    private MasoudEditText etDesiredAmount;
    private LinearLayout linerDesiredAmount;
    private RadioGroup rdioGroup;
    /**
     * Charge options parsed from the server's pr_list. A radio button's id is its index in this
     * list, so a checked id indexes it directly.
     */
    private ArrayList<WalletChargeProduct> products;
    /**
     * Fade animations reused to show or hide the amount field, the radio group and the pay button.
     */
    private Animation in, out;
    private FloatingActionButton fabLock;
    /**
     * Set only by checkCashIn: isWallet enables the wallet, while showMca and showSep each enable
     * one gateway. All start false, so a reply that throws before a flag is read leaves that flag
     * off.
     */
    private boolean isWallet = false, showMca = false, showSep = false;


    //payment gateway: "sep" or "mca"
    String selectedPayWay = "";


    /**
     * Binds the views and shows the cached balance right away. It then starts checkCashIn, whose
     * reply decides whether any top-up controls stay visible.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Must be assigned before checkCashIn runs, because every request callback toggles this
        // container.
        progressbarContainer = findViewById(R.id.loading_container);
        tvWalletCredit = findViewById(R.id.tv_wallet_credit);
        tvStatus = findViewById(R.id.act_wallet_tv_status);
        btnPayment = findViewById(R.id.act_wallet_btn_increase);
        etDesiredAmount = findViewById(R.id.act_wallet_tv_desired_amount);
        linerDesiredAmount = findViewById(R.id.act_linear_desired_amount);
        rdioGroup = findViewById(R.id.act_wallet_rg_wallet_group);
        fabLock = findViewById(R.id.act_wallet_fab_lock);

        in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        AnimationSet as = new AnimationSet(false);//false mean don't use the interpolator associates with this animation,, let the them to have their own.
        as.addAnimation(in);
        as.addAnimation(out);
        // setAnimation only attaches the set. The visible fades come from the later startAnimation
        // calls with in and out.
        linerDesiredAmount.setAnimation(as);

        // An empty stored password means none is set, and the icon reflects that at start.
        // showRegisterPasswordDialog keeps it in sync afterwards.
        if (Statics.getPassword().equals(""))                       //if not created
            fabLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
        else                                                         //if is present
            fabLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));

        // With a password set, the user must type it before reaching the register dialog, so
        // changing or deleting it needs the current one. With none set, the register dialog opens
        // directly.
        fabLock.setOnClickListener(view -> {
            if (!Statics.getPassword().equals(""))                 // exist password
                Tools.displaySafeDialog(this, new WalletPasswordDialog(this, str -> {
                    // Plain string equality against the stored value. A mismatch shows a toast and
                    // changes nothing.
                    if (Statics.getPassword().equals(str))
                        showRegisterPasswordDialog();
                    else
                        Toast.makeText(this, "رمز عبور را صحیح وارد کنید.", Toast.LENGTH_SHORT).show();
                }, 1));
            else                                                    // first password creation
                showRegisterPasswordDialog();
        });

        // Shows the last known balance until a server reply replaces it.
        tvWalletCredit.setText(Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");
        // The watcher rewrites the typed text, so the pay handler runs it through
        // Tools.convertToNumber before any digit check.
        etDesiredAmount.addTextChangedListener(new NumberTextWatcher(etDesiredAmount));

        // Starts the request chain: wallet status first, then the product list only if the status
        // allows it.
        checkCashIn();
    }

    /**
     * Sends the gateway result to the approve service and routes to TransactionResultActivity.
     * Success stores the new balance; failure also records a status-1 entry in the local database.
     * The bank id picks the extra text: only "2" adds payMsg and the mca label.
     */
    private void approveWallet(final String refNo, final String payMsg, final int payResp, final String payTrace, String sRefNo, String rrn, String bankId) {
        // Each put is guarded, so a JSONException is only printed and the request still goes out
        // with the keys added before it.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("bank_id", bankId);
            requestData.put("ref_no", refNo);
            requestData.put("pay_msg", payMsg);
            requestData.put("pay_trace", payTrace);
            requestData.put("pay_resp", payResp);
            requestData.put("rrn", rrn);
            requestData.put("s_ref_no", sRefNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: bankId "2" with payMsg "OK" gives "OK", a newline, then the mca string. Any
        // other bank id gives an empty prefix.
        final String payWayFrsStr = "2".equals(bankId)
                ? payMsg + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi)
                : "";
        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 400000, requestData, new LaunchServiceTask() {
            // Added only when payResp is below 200, by replacing the literal "pay_trace"
            // placeholder in the resource string with payTrace. For example, 150 adds the line and
            // 200 does not.
            String details = (payResp < 200 ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "");
            // Shared by the callbacks of this request. Only the failure path appends to it, so on
            // success it stays empty.
            String description = "";

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {

                // The database row is updated with status 0 only when payResp is exactly 1. Other
                // success codes leave it unchanged.
                if (payResp == 1) {
                    DatabaseManager.dbh.updateLastTransaction(response.getTraceNo(), 0,
                            payWayFrsStr + details + "\n" + description
                    );
                }

                try {
                    // optString yields an empty string rather than throwing when "balance" is
                    // absent, so the catch mainly covers missing extra data.
                    Statics.myBalance = response.getExtraData().optString("balance");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvWalletCredit.setText(Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");
                Intent intent = new Intent(WalletActivity.this, TransactionResultActivity.class);
                // Success opens the result screen with pr_code 100004 and resp 0. The failure path
                // uses resp 1.
                intent.putExtra("pr_code", 100004);
                intent.putExtra("resp", 0);
                startActivity(intent);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
                // Response codes below 1000 show the server's own description, and 1000 or above
                // use the local message for that code. For example, 999 shows the description and
                // 1000 the mapped text. Dismissing the dialog opens a second result screen with
                // pr_code 300000.
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(WalletActivity.this, response.getRespCode()), view -> {
                    Intent intent = new Intent(WalletActivity.this, TransactionResultActivity.class);
                    intent.putExtra("pr_code", 300000);
                    intent.putExtra("resp", 1);
                    startActivity(intent);
                }, 3, null));

                // If "ref_no" is missing, getString throws after the description was appended, so
                // the stored text keeps the description without the transaction line.
                try {
                    description += response.getDescription();
                    description += "\n" + getString(R.string.transaction_details_fa).replace("transaction_number", response.getExtraData().getString("ref_no"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Records the failure as status 1 whether or not the ref_no line was added. The
                // result screen below then opens immediately, without waiting for the dialog.
                DatabaseManager.dbh.updateLastTransaction(response.getTraceNo(), 1, payWayFrsStr + details + "\n" + description);
                Intent intent = new Intent(WalletActivity.this, TransactionResultActivity.class);
                intent.putExtra("pr_code", 100004);
                intent.putExtra("resp", 1);
                startActivity(intent);

            }

            // No response object, only an error text. It is shown with no follow-up action or
            // database update.
            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, errorMessage, null, 3, null));
            }

            // Called alongside the other outcomes, so the loading container is hidden even when
            // the success path does not hide it itself.
            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();

        // Shown after launch is queued; the callbacks above hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the init service to start a top-up of amount. On success it stores the returned balance
     * and passes the returned ref_no to the gateway step that matches payWay, with bank id "1" for
     * "sep" and "2" for "mca". Any other payWay stops after the balance update.
     */
    final void chargeWalletValidator(final String amount, final String payWay) {

        JSONObject requestData = new JSONObject();
        try {
            // The amount goes as the digit string from the pay handler, not as a number.
            requestData.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 400000, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                // optString returns an empty string when the key is absent, so refNo can be empty
                // here without an exception.
                final String refNo = responseObject.getExtraData().optString("ref_no");
                String balance = responseObject.getExtraData().optString("balance");
                Statics.myBalance = balance;
                tvWalletCredit.setText(Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");
                // Long.parseLong expects the same digit-only string the pay handler checked.
                // Example: "500000" becomes 500000L.
                if (payWay.equals("sep")) {
                    chargeWalletPaymentSep(Long.parseLong(amount), refNo, "1");
                } else if (payWay.equals("mca")) {
                    chargeWalletPaymentMca(Long.parseLong(amount), refNo, "2");
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                // Uses the same rule as approveWallet: codes below 1000 show the server text, and
                // others show the mapped local message.
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(WalletActivity.this, responseObject.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the loading container visible. It receives the parsed amount, the init ref_no and bank
     * id "2" from chargeWalletValidator.
     */
    private void chargeWalletPaymentMca(long billableAmount, String refNo, String payWay) {
        progressbarContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Makes the loading container visible. It receives the parsed amount, the init ref_no and bank
     * id "1" from chargeWalletValidator.
     */
    private void chargeWalletPaymentSep(long billableAmount, String refNo, String payWay) {
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the wallet status with request type 0 and amount 0, under pr code 100004 instead of
     * the 400000 used by the other requests. The reply decides whether prListInquiry runs or the
     * top-up controls are hidden.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkCashIn() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("req_type", 0);
            requestData.put("ppr_code", 400000);
            requestData.put("pmti", Statics.AUTHORIZATION_TRANSACTION_MTI);
            requestData.put("amnt", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                // Keys are read in order: balance, mcampg, iswallet, sepmpg. A missing key throws
                // JSONException there and leaves every later field at its previous value. Each
                // flag is true only when its string parses to exactly 1.
                try {
                    Statics.myBalance = responseObject.getExtraData().getString("balance");
                    showMca = Integer.parseInt(responseObject.getExtraData().getString("mcampg")) == 1;
                    isWallet = Integer.parseInt(responseObject.getExtraData().getString("iswallet")) == 1;
                    showSep = Integer.parseInt(responseObject.getExtraData().getString("sepmpg")) == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tvWalletCredit.setText(Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");


                // Both the wallet flag and at least one gateway are needed. For example, iswallet
                // 1 with mcampg 0 and sepmpg 0 hides everything.
                if (isWallet && (showSep || showMca))                  //show wallet layout
                    prListInquiry(showSep, showMca);
                else {                                                 //no show wallet
                    tvStatus.setText("در حال حاضر امکان افزایش اعتبار کیف پول وجود ندارد.");
                    btnPayment.setVisibility(View.GONE);
                    btnPayment.startAnimation(out);
                    rdioGroup.startAnimation(out);
                    rdioGroup.setVisibility(View.GONE);
                    linerDesiredAmount.startAnimation(out);
                    linerDesiredAmount.setVisibility(View.GONE);
                }

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Failure and null replies hide the same controls as a disabled wallet, then also
                // show the error in a dialog.
                progressbarContainer.setVisibility(View.GONE);
                tvStatus.setText("امکان افزایش اعتبار کیف پول وجود ندارد.");
                btnPayment.setVisibility(View.GONE);
                btnPayment.startAnimation(out);
                rdioGroup.startAnimation(out);
                rdioGroup.setVisibility(View.GONE);
                linerDesiredAmount.startAnimation(out);
                linerDesiredAmount.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(WalletActivity.this, responseObject.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                tvStatus.setText("امکان افزایش اعتبار کیف پول وجود ندارد.");
                btnPayment.setVisibility(View.GONE);
                btnPayment.startAnimation(out);
                rdioGroup.startAnimation(out);
                rdioGroup.setVisibility(View.GONE);
                linerDesiredAmount.startAnimation(out);
                linerDesiredAmount.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the list of charge products and builds one radio button per entry. It then wires the
     * selection listener and the pay button, which depend on the showSep and showMca flags passed
     * in from checkCashIn. The outer catch takes any exception thrown while building this UI and
     * only prints it.
     */
    private void prListInquiry(final boolean showSep, final boolean showMca) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("op_code", 22);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 400000, requestData, new LaunchServiceTask() {
            @SuppressLint({"SetTextI18n", "ResourceType"})
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                // Starts hidden. Only the no-products branch or picking a special-amount item
                // makes it visible.
                linerDesiredAmount.setVisibility(View.GONE);
                // Starts the guided tour once the reply has arrived, so the views it points at are
                // on screen.
                showCaseView();
                try {
                    Statics.myBalance = response.getExtraData().getString("balance");
                    try {
                        // If pr_list is missing, products keeps its previous value. If it is still
                        // null, the size() call below throws into the outer catch and no buttons
                        // or click handlers are set up.
                        products = WalletChargeProduct.getWalletChargeProducts(response.getExtraData().getString("pr_list"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Buttons are added to the group in list order. Each id is set to its index,
                    // which lets the handlers below map checked ids and child positions back to
                    // products.
                    if (products.size() > 0) {
                        for (int i = 0; i < products.size(); i++) {
                            RadioButton rdbtn = new KarenRadioButton(WalletActivity.this, null);
                            rdbtn.setTextDirection(View.TEXT_DIRECTION_RTL);
                            rdbtn.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            rdbtn.setGravity(Gravity.RIGHT);
                            final LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lprms.setMargins(0, 5, 0, 5);
                            lprms.setLayoutDirection(5);
                            rdbtn.setLayoutParams(lprms);
                            rdbtn.setPadding(10, 5, 10, 0);
                            rdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_large));

                            // An item whose display amount is the literal "specialamount" gets a
                            // free-amount label. Every other item shows its amount formatted with
                            // the rial unit.
                            rdbtn.setText(products.get(i).getDisplayAmount().equals("specialamount") ? "مبلغ دلخواه" : Tools.formatPriceToFarsi(String.valueOf(products.get(i).getDisplayAmount())) + " " + getString(R.string.amount_unit_irr_fa));
                            rdioGroup.addView(rdbtn);
                            // The id equals the index, and the group must hold no children except
                            // these. Otherwise getChildAt(checkedId) and products.get(checkedId)
                            // would refer to different entries.
                            rdbtn.setId(i);
                        }
                        ((RadioButton) rdioGroup.getChildAt(0)).setChecked(true);         //change default checked
                    } else {
                        // With no products, the group is hidden and the free-amount field is
                        // shown, so the pay handler sees no checked id (-1) and reads the typed
                        // amount.
                        rdioGroup.setVisibility(View.GONE);
                        linerDesiredAmount.startAnimation(in);
                        linerDesiredAmount.setVisibility(View.VISIBLE);
                    }
                    // isWallet is already true on every path that reaches here from checkCashIn,
                    // so this mainly hides the field if the method runs with the flag off.
                    if (!isWallet)
                        linerDesiredAmount.setVisibility(View.GONE);

                    // Attached after the default check on the first item, so that initial
                    // selection does not run the styling or field toggling here.
                    rdioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
                        for (int i = 0; i < rdioGroup.getChildCount(); i++) {
                            RadioButton rb = (RadioButton) rdioGroup.getChildAt(i);
                            rb.setTextColor(Color.GRAY);
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_large));
                        }
                        // Resets every button to gray and the normal size, then enlarges and
                        // darkens the checked one. Child position and id must match for this to
                        // pick the right button.
                        RadioButton rdioButton = (RadioButton) rdioGroup.getChildAt(checkedId);
                        rdioButton.setTextColor(Color.BLACK);
                        rdioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_xlarge));


                        // A special-amount item reveals the field and focuses it. Any other item
                        // hides it and clears typed text, so a stale free amount is not sent
                        // later.
                        if (products.get(checkedId).getDisplayAmount().equals("specialamount")) {
                            linerDesiredAmount.startAnimation(in);
                            linerDesiredAmount.setVisibility(View.VISIBLE);
                            etDesiredAmount.requestFocus();
                        } else {
                            linerDesiredAmount.setVisibility(View.GONE);
                            etDesiredAmount.getText().clear();
                        }
                    });


                    // Picks the button label from the gateway flags. Both on gives a generic pay
                    // label, only one gives a gateway-specific label, and neither shows a
                    // try-again dialog.
                    if (!showSep && !showMca)
                        Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                    else if (showSep && showMca)
                        btnPayment.setText("پرداخت");
                    else if (showSep && !showMca)
                        btnPayment.setText("درگاه پرداخت تلفن همراه سامان");
                    else if (!showSep && showMca)
                        btnPayment.setText("درگاه موبایلی پرداخت الکترونیک سپر");

                    // Works out the amount, validates it, records the pending transaction label
                    // and details in Statics, then starts chargeWalletValidator with the chosen
                    // gateway.
                    btnPayment.setOnClickListener(view -> {

                        String amount;
                        // Becomes true on any failed check, which blocks the request below.
                        boolean containInvalidAmnt = false;
                        // With no checked button (an empty list) the free-amount field is used;
                        // otherwise the default check on the first item provides a checked button.
                        if (rdioGroup.getCheckedRadioButtonId() == -1 || products.get(rdioGroup.getCheckedRadioButtonId()).getDisplayAmount().equals("specialamount")) {
                            // Turns the formatted field text back into a plain number string
                            // before the checks.
                            amount = Tools.convertToNumber(etDesiredAmount.getText().toString());  //must be integer.

                            if (amount.equals("")) {                                                                      // must not be empty
                                etDesiredAmount.setError("مبلغ مورد نظر را وارد کنید.");
                                containInvalidAmnt = true;

                            } else if (!TextUtils.isDigitsOnly(amount)) {                      // Character can be only digit.
                                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, "کاراکتر ناصحیح در مبلغ شناسایی شده است، \n لطفا با تیم پشتیبانی تماس بگیرید.", null, 3, null));
                                containInvalidAmnt = true;
                            } else if (rdioGroup.getCheckedRadioButtonId() != -1 && !(Long.parseLong(amount) <= Long.parseLong(products.get(rdioGroup.getCheckedRadioButtonId()).getChargeAmount()))) {  //Greater than the maximum amount.
                                etDesiredAmount.setError("حداکثر مبلغ درخواستی" + Tools.formatPriceToFarsi(products.get(rdioGroup.getCheckedRadioButtonId()).getChargeAmount()) + " ریال می باشد.");
                                containInvalidAmnt = true;
                            }
                        } else {
                            // A fixed product sends its chargeAmount as is, with no further
                            // validation.
                            amount = String.valueOf(products.get(rdioGroup.getCheckedRadioButtonId()).getChargeAmount());
                        }
                        // amount is never empty on the fixed-product path. On the free path, an
                        // empty amount has already set the flag.
                        if (!containInvalidAmnt && !amount.equals("")) {
                            etDesiredAmount.setError(null);
                            Statics.setLastTransactionLabel(label);
                            Statics.setLastTransactionDetails("افزایش اعتبار کیف پول\n" + getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(amount) + " " + getString(R.string.amount_unit_irr_fa));
                            // With both gateways on, the user picks one in PaymentWayDialog, and
                            // its callback string becomes the payWay for chargeWalletValidator.
                            // With one gateway on, that gateway is used directly.
                            if ((showSep && showMca)) {
                                Tools.displaySafeDialog(
                                        WalletActivity.this,
                                        new PaymentWayDialog(
                                                WalletActivity.this,
                                                0,
                                                false,
                                                showMca,
                                                showSep,
                                                new DataCallback() {
                                                    @Override
                                                    public void onDataInserted(String referenceNumber) {
                                                        // The returned value must be "sep" or "mca" for
                                                        // chargeWalletValidator to pick a gateway step.
                                                        selectedPayWay = referenceNumber;
                                                        chargeWalletValidator(amount, selectedPayWay);
                                                    }
                                                }
                                        )
                                );
                            } else if (showSep && !showMca) {
                                selectedPayWay = "sep";
                                chargeWalletValidator(amount, selectedPayWay);
                            } else if (!showSep && showMca) {
                                selectedPayWay = "mca";
                                chargeWalletValidator(amount, selectedPayWay);

                            }

                        }

                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // A failed list request leaves the controls as they were and only reports the
                // error.
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(WalletActivity.this, responseObject.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(WalletActivity.this, new AnnounceDialog(WalletActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty here.
     */
    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Adds two help entries, wallet usage and the password lock, each with its own icon.
     */
    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_WALLET_TITLE), getString(R.string.KH_WALLET_BODY), R.drawable.ic_wallet_2));
        helps.add(new HelpItem(getString(R.string.KH_WALLET2_TITLE), getString(R.string.KH_WALLET2_BODY), R.drawable.ic_unlock_help));
    }

    /**
     * Runs a four-step tour: lock button, credit text, amount list, then pay button. Each step is
     * built and shown only in the previous step's onDismiss.
     */
    private void showCaseView() {
        // Statics.showcase(13) gates the whole tour, so it runs only when that check returns true.
        if (Statics.showcase(13)) {
            new FancyShowCaseView.Builder(this)
                    .title("\n\n\n\n\n \n\n\n\n\n \n \n " + "با استفاده از این دکمه می توانید بروی کیف پول خود رمز عبور قرار دهید.")
                    .backgroundColor(R.color.colorPrimaryDark)
                    .focusCircleRadiusFactor(0.9)
                    .focusOn(fabLock)
                    .dismissListener(new DismissListener() {
                        // Dismissing a step opens the next one. The empty onSkipped handlers mean
                        // a skip ends the tour at that step.
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(WalletActivity.this)
                                    .focusOn(tvWalletCredit)
                                    .title("\n\n\n\n\n \n\n\n\n\n \n "+"اعتبار کیف پول خود را مشاهد می نمایید.")
                                    .backgroundColor(R.color.colorPrimaryDark)
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            new FancyShowCaseView.Builder(WalletActivity.this)
                                                    .focusOn(rdioGroup)
                                                    .title(" در لیست انتخابی بالا شما میتوانید مبلغ مورد نظر خود را برای افزایش اعتبار کیف پول خود انتخاب و یا وارد نمایید.\n")
                                                    .dismissListener(new DismissListener() {
                                                        @Override
                                                        public void onDismiss(String id) {
                                                            // Final step, and it has no further listener.
                                                            new FancyShowCaseView.Builder(WalletActivity.this)
                                                                    .focusOn(btnPayment)
                                                                    .title("\n\n\n\n\n\n\n"+" برای پرداخت این دکمه را لمس کنید.")
                                                                    .backgroundColor(R.color.colorPrimaryDark)
                                                                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                                                    .focusCircleRadiusFactor(0.6)
                                                                    .titleGravity(Gravity.CENTER)
                                                                    .build()
                                                                    .show();
                                                        }

                                                        @Override
                                                        public void onSkipped(String id) {

                                                        }
                                                    })
                                                    .backgroundColor(R.color.colorPrimaryDark)
                                                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                                    .focusCircleRadiusFactor(0.7)
                                                    .titleGravity(Gravity.BOTTOM)
                                                    .build()
                                                    .show();
                                        }

                                        @Override
                                        public void onSkipped(String id) {

                                        }
                                    })
                                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                                    .focusCircleRadiusFactor(0.9)
                                    .titleGravity(Gravity.CENTER)
                                    .build()
                                    .show();
                        }

                        @Override
                        public void onSkipped(String id) {

                        }
                    })
                    .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                    .titleGravity(Gravity.CENTER)
                    .build()
                    .show();
        }
    }

    /**
     * Opens the password dialog in mode 0 and treats its callback string as a command or a new
     * password. "del" clears the password and shows the unlock icon, "cncl" only hides the loading
     * container, and any other string is saved as the password with the lock icon.
     */
    private void showRegisterPasswordDialog() {
        Tools.displaySafeDialog(WalletActivity.this, new WalletPasswordDialog(this, str -> {
            // "del" and "cncl" are matched before saving, so neither can ever be stored as a
            // password.
            if (str.equals("del")) {
                Statics.setPassword("");
                fabLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
                Toast.makeText(this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
            } else if (str.equals("cncl"))
                progressbarContainer.setVisibility(View.GONE);
            else {
                Statics.setPassword(str);
                fabLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));
                Toast.makeText(this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
            }
        }, 0));
    }
}
