/*
 * Lets the user pick an internet package for a mobile number, then pays for it through a chain of
 * server requests. Products arrive in the launching intent. They are grouped and sorted into an
 * expandable list, and tapping a child fills a details panel and records the chosen product. The
 * next-step button asks the server which payment ways are open, then reserves the package with the
 * single open way or the one picked in a dialog. A wallet reservation continues to a password
 * check and an approval request, whose outcome is written to the latest stored transaction and can
 * open a result screen.
 */
package com.sollelia.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.adapters.InternetPackageTypeAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.KarenBusiness;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.data.PackageGroup;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Arrays;

import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields. The chosen product and the receipt strings built for it are read
 * by the later purchase steps, so updateDetailsView must run before init3GPackageProcess can
 * proceed.
 */
public class Purchase3GPackageActivity extends CSActivity {

    /**
     * Toolbar
     */
    private Toolbar toolbar;
    private ImageView imgClose;

    /**
     * views
     */
    private TextView volumeText;
    private TextView speedText;
    private TextView priceText;
    private TextView daysText;
    private TextView descriptionText;
    private TextView title_label;
    private ExpandableListView servicesListView;
    private LinearLayout services_container;
    private LinearLayout details_container;
    private ImageView backIcon;

    Button nextStep;
    /**
     * Sorted groups that back the list adapter. Child clicks index into this same list, so it must
     * stay the exact list handed to the adapter.
     */
    private ArrayList<PackageGroup> groups;
    private ArrayList<Internet3GProduct> products;
    /**
     * Set only by updateDetailsView and null until a child is tapped; init3GPackageProcess refuses
     * to continue while it is null.
     */
    private Internet3GProduct selectedInternetProduct;
    /**
     * The volume, speed, days and description strings are each either empty or start with a
     * separator, so they can be appended directly to the payment details. daysString starts as
     * null but is set on every selection.
     */
    private String volumeString = "";
    private String speedString = "";
    private String daysString;
    private String descriptionString = "";
    private String description;
    private TextView tvOpertorType;
    private String rawVolume;
    private String rawPrice;
    private String rawSpeed;
    private String mobileNumber;
    /**
     * Index of the one expanded group, or -1 while none has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    private int operatorType;
    private int prePostPaid;
    private String rightelId;
    /**
     * Pay way string returned by the payment dialog and handed to reservePackage.
     */
    private String selectedPayWay = "";
    /**
     * Payment details as they were before this purchase appended its own lines, so the reserve
     * step can rebuild them with the server's amount without duplicating text.
     */
    private String paymentDetailsBase = "";

    /**
     * One fade-in animation, reused for both the services list and the details panel.
     */
    private Animation in;


    @Override
    protected void attempt() throws Exception {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_3g_package);

        /**
         * Link Views
         */
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        imgClose = (ImageView) findViewById(R.id.act_purchase_3g_package_img_close);

        servicesListView = (ExpandableListView) findViewById(R.id.elw_products_list);

        title_label = (KarenTextView) findViewById(R.id.choose_3g_package_services_label);
        volumeText = (KarenTextView) findViewById(R.id.package_volume_txt);
        speedText = (KarenTextView) findViewById(R.id.package_speed_txt);
        priceText = (KarenTextView) findViewById(R.id.package_price_txt);
        daysText = (KarenTextView) findViewById(R.id.package_days_txt);
        descriptionText = (KarenTextView) findViewById(R.id.package_description_txt);

        services_container = (LinearLayout) findViewById(R.id.services_container);
        details_container = (LinearLayout) findViewById(R.id.details_container);

        nextStep = findViewById(R.id.next_step_button);

        /**
         * Get Intent Extras
         */
        Bundle extras = getIntent().getExtras();
        tvOpertorType = findViewById(R.id.act_purchase_3g_package_tv_operatortype);

        // Extras are read without a null check, so the launching intent must carry them. The
        // products list is read as a plain object and cast unchecked.
        products = (ArrayList<Internet3GProduct>) extras.get("products");
        mobileNumber = extras.getString("mobile number");
        operatorType = extras.getInt("operatorType");
        prePostPaid = extras.getInt("p_p");
        // The operator label joins two string extras with a space; an absent extra is concatenated
        // as the text null.
        tvOpertorType.setText(extras.getString("opType") + " " + extras.getString("PostPaid"));

        // rightelId stays null when the extra is absent.
        if (getIntent().hasExtra("rightelid")) {
            rightelId = extras.getString("rightelid");
        }

        /**
         * Toolbar
         */
        ToolbarMenu();

        // Keeps at most one group open. With group 0 expanded, expanding group 2 collapses 0 and
        // records 2, while re-expanding the recorded group collapses nothing.
        servicesListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        /**
                         * keep only the last expanded group list
                         */
                        if (Purchase3GPackageActivity.this.lastExpandedPosition != -1
                                && groupPosition != Purchase3GPackageActivity.this.lastExpandedPosition) {
                            servicesListView
                                    .collapseGroup(Purchase3GPackageActivity.this.lastExpandedPosition);
                        }
                        Purchase3GPackageActivity.this.lastExpandedPosition = groupPosition;
                    }
                });

        /**
         * Sort services
         */
        groups = PackageGroup.getPackages(products);

        // Arrays.sort on objects uses PackageGroup's natural ordering, so that type must be
        // Comparable. The result is copied into a new ArrayList because Arrays.asList returns a
        // fixed-size view.
        PackageGroup[] arr = groups.toArray(new PackageGroup[groups.size()]);
        Arrays.sort(arr);
        groups = new ArrayList<PackageGroup>(Arrays.asList(arr));

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel. The selection stays, so the next-step button still
                // proceeds with it.
                details_container.setVisibility(View.GONE);
            }
        });

        servicesListView.setAdapter(new InternetPackageTypeAdapter(this, groups));
        servicesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Looks the product up in the same sorted groups the adapter shows; returning true
                // marks the click as handled.
                updateDetailsView(
                        groups.get(groupPosition).getPackages().get(childPosition));
                return true;
            }
        });

        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init3GPackageProcess();
            }
        });

        in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        services_container.setVisibility(View.VISIBLE);
        services_container.startAnimation(in);

        // Runs 500 ms after creation. The tour opens the first group, then points at the list's
        // view at child index 1.
        if (Statics.showcase(7)) {
            new Handler().postDelayed(() -> {

                servicesListView.expandGroup(0);

                FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(this)
                        .title(" ابتدا بسته مورد نظر را انتخاب نمایید.")
                        .backgroundColor(R.color.colorPrimaryDark)
                        .focusCircleRadiusFactor(0.4)
                        .focusOn(servicesListView.getChildAt(1))
                        .dismissListener(new DismissListener() {
                            @Override
                            public void onDismiss(String id) {
                                // Dismissing the first tip chains a second tip on the next-step
                                // button; skipping shows nothing further.
                                FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(Purchase3GPackageActivity.this)
                                        .focusOn(nextStep)
                                        .title("سپس با لمس این دکمه به صفحه پرداخت هدایت میشوید.")
                                        .backgroundColor(R.color.colorPrimaryDark)
                                        .titleSize(20, 2)
                                        .focusCircleRadiusFactor(0.5)
                                        .build();

                                fancyShowCaseView1.show();
                            }

                            @Override
                            public void onSkipped(String id) {

                            }
                        })
                        .titleSize(20, 2)
                        .titleGravity(Gravity.CENTER)
                        .build();

                fancyShowCaseView.show();
            }, 500);
        }
    }

    /*
    * Initiate 3G package purchase process
    * */
    protected void init3GPackageProcess() {
        if (selectedInternetProduct != null) {

            Statics.setLastTransactionLabel(label);
            String price = selectedInternetProduct.getEffectiveAmount();
            Statics.setLastTransactionDetails(getString(R.string.insert_charge_mobile_number_label_fa) + " : " + mobileNumber + "\n"
                    + getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(price) + " " + getString(R.string.amount_unit_irr_fa) + descriptionString);
            // Saves the details before appending, so reservePackage can start again from
            // paymentDetailsBase.
            paymentDetailsBase = Statics.getPaymentDetails();
            Statics.setPaymentDetails(Statics.getPaymentDetails() + label + "\n" + getString(R.string.insert_charge_mobile_number_label_fa) + " : " + mobileNumber + volumeString + speedString + daysString + descriptionString);
            Statics.setAmountDetails(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(selectedInternetProduct.getEffectiveAmount()) + " " + getString(R.string.amount_unit_irr_fa));

            // Request code 355000 and the init MTI are the same ones the reserve request later
            // sends.
            inquiryPaymentWay(0, 355000, Statics.FINANCIAL_TRANSACTION_INIT_MTI, selectedInternetProduct.getEffectiveAmount());

        } else {
            // Without a selection no request is sent, and only a message dialog appears.
            String message = getString(R.string.error_no_package_selected_fa);
            Tools.displaySafeDialog(this, new AnnounceDialog(this, message, null, 3, null));
        }
    }

    /**
     * inquiry for available payment way.
     */
    private void inquiryPaymentWay(int req_type, int ppr_code, int pmti, String amnt) {

        // A JSONException while filling the body is only printed, and the request is still sent
        // with whatever was put.
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("req_type", req_type);
            jsonBody.put("ppr_code", ppr_code);
            jsonBody.put("pmti", pmti);
            jsonBody.put("amnt", amnt);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with the authorization MTI and code 100004; each outcome callback below hides the
        // progress container or leads on to the reserve request.
        new MasoudService(Purchase3GPackageActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, jsonBody,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        progressbarContainer.setVisibility(View.GONE);
                        // Response codes below 1000 show the server's own description, and 1000
                        // and above map to a local message. For example, 45 shows the server text
                        // and 1002 shows the local one.
                        AnnounceDialog announceDialog = new AnnounceDialog(Purchase3GPackageActivity.this, result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(Purchase3GPackageActivity.this, result.getRespCode()), null, 3, null);
                        Tools.displaySafeDialog(Purchase3GPackageActivity.this, announceDialog);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String description) {
                        progressbarContainer.setVisibility(View.GONE);
                        AnnounceDialog msgDialog = new AnnounceDialog(Purchase3GPackageActivity.this, description, null, 3, null);
                        Tools.displaySafeDialog(Purchase3GPackageActivity.this, msgDialog);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {

                        // Each flag stays false unless its key reads exactly "1". Keys are read in
                        // the order wallet, sep, mca, and one exception ends the block, so if
                        // "sepmpg" is missing the wallet flag may be true while the other two stay
                        // false.
                        boolean isPayByMca = false;
                        boolean isPayBySep = false;
                        boolean isPayByWallet = false;
                        try {

                            isPayByWallet = result.getExtraData().getString("iswallet").equals("1");
                            isPayBySep = result.getExtraData().getString("sepmpg").equals("1");
                            isPayByMca = result.getExtraData().getString("mcampg").equals("1");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Used only when the choice dialog is shown. The chosen way is stored,
                        // then the reserve request is sent with it.
                        DataCallback dataCallback = new DataCallback() {
                            @Override
                            public void onDataInserted(String payWay) {

                                selectedPayWay = payWay;
                                reservePackage(mobileNumber, selectedInternetProduct.getCode(), Long.parseLong(selectedInternetProduct.getEffectiveAmount()),
                                        selectedPayWay);

                            }
                        };

                        // No open way gives a message, two or more give the choice dialog, and
                        // exactly one goes straight to reserve. The final else is reached only
                        // when the wallet flag alone is true.
                        if (!isPayByMca && !isPayBySep && !isPayByWallet) {
                            Tools.displaySafeDialog(Purchase3GPackageActivity.this, new AnnounceDialog(Purchase3GPackageActivity.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n" +
                                    " لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                        } else if (isPayByMca && isPayBySep && isPayByWallet ||
                                (isPayByMca && isPayBySep) ||
                                (isPayByMca && isPayByWallet) ||
                                (isPayBySep && isPayByWallet)) {
                            Tools.displaySafeDialog(Purchase3GPackageActivity.this,
                                    new PaymentWayDialog(Purchase3GPackageActivity.this,
                                            0, isPayByWallet, isPayByMca, isPayBySep, dataCallback));
                        } else if (isPayByMca && !isPayBySep && !isPayByWallet) {
                            // getEffectiveAmount must parse as a long here, as Long.parseLong
                            // throws on any other text.
                            reservePackage(mobileNumber, selectedInternetProduct.getCode(), Long.parseLong(selectedInternetProduct.getEffectiveAmount())
                                    , "mca");
                        } else if (!isPayByMca && isPayBySep && !isPayByWallet) {
                            reservePackage(mobileNumber, selectedInternetProduct.getCode(), Long.parseLong(selectedInternetProduct.getEffectiveAmount())
                                    , "sep");
                        } else {
                            reservePackage(mobileNumber, selectedInternetProduct.getCode(), Long.parseLong(selectedInternetProduct.getEffectiveAmount()),
                                    "wallet");
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        progressbarContainer.setVisibility(View.GONE);
                    }
                }).launch();

        // Shown after launch() returns; the result callbacks hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /*
     * Reserve charge package for mobile number
     * */
    private void reservePackage(String cellNo, int reqType, long amnt, String payWay) {

        // The product code is sent as req_type and the amount as a number, along with prePostPaid
        // and the operator code taken from the intent.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("cell_no", cellNo);
            jsonBody.put("req_type", reqType);
            jsonBody.put("amnt", amnt);
            jsonBody.put("p_p", prePostPaid);
            jsonBody.put("op_code", operatorType);
            /* operator type 3 also sends the rightel id */
            if (Tools.getOperatorType(cellNo) == 3) {
                jsonBody.put("rightelid", rightelId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reserve request, sent with the init MTI and code 355000 that the payment-way inquiry
        // also carried.
        new MasoudService(Purchase3GPackageActivity.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 355000, jsonBody,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        AnnounceDialog announceDialog = new AnnounceDialog(Purchase3GPackageActivity.this, result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(Purchase3GPackageActivity.this, result.getRespCode()), null, 3, null);
                        Tools.displaySafeDialog(Purchase3GPackageActivity.this, announceDialog);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String description) {
                        progressbarContainer.setVisibility(View.GONE);
                        AnnounceDialog msgDialog = new AnnounceDialog(Purchase3GPackageActivity.this, description, null, 3, null);
                        Tools.displaySafeDialog(Purchase3GPackageActivity.this, msgDialog);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {

                        // Missing keys fall back to "0" for the amounts and "" for the url, so an
                        // absent url takes the in-app branch.
                        String affAmount = result.getExtraData().optString("aff_amount", "0");
                        String orgAmnt = result.getExtraData().optString("org_amnt", "0");
                        String iPGUrl = result.getExtraData().optString("url", "");

                        // An empty url keeps payment in the app. The static receipt fields are
                        // rebuilt from paymentDetailsBase with the server's aff_amount in place of
                        // the product price, so the lines added by init3GPackageProcess are
                        // replaced rather than appended twice.
                        if (TextUtils.isEmpty(iPGUrl)) {

                            long amnt = Long.parseLong(affAmount);
                            Statics.setLastTransactionDetails(getString(R.string.insert_charge_mobile_number_label_fa) + " : " + cellNo + "\n"
                                    + getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(affAmount) + " " + getString(R.string.amount_unit_irr_fa) + descriptionString);
                            Statics.setPaymentDetails(paymentDetailsBase + label + "\n" + getString(R.string.insert_charge_mobile_number_label_fa) + " : " + cellNo + volumeString + speedString + daysString + descriptionString);
                            Statics.setAmountDetails(getString(R.string.insert_paayment_price_label_fa) + " : " + Tools.formatPriceToFarsi(affAmount) + " " + getString(R.string.amount_unit_irr_fa));

                            // The wallet path goes on to password-protected approval, passing the
                            // balance after a semicolon as the payment name, status 1, and "0" for
                            // the four remaining fields.
                            if (payWay.equals("wallet")) {
                                try {

                                    approvePackageWithPassWord(result.getExtraData().getString("ref_no"), "کیف پول;" + Statics.myBalance, 1, "0", "0", "0", "0");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (payWay.equals("sep")) {
                                try {

                                    doPackagePurchasePaymentSep(cellNo, amnt, result.getExtraData().getString("ref_no"), "1");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (payWay.equals("mca")) {
                                try {

                                    doPackagePurchasePaymentMca(cellNo, amnt, result.getExtraData().getString("ref_no"), "2");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // With a url, payment leaves the app: an ACTION_VIEW intent hands the
                            // url to whatever app the system picks, such as a browser.
                            loadingProgressbar.setVisibility(View.GONE);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(iPGUrl));
                            startActivity(browserIntent);
                        }

                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        progressbarContainer.setVisibility(View.GONE);
                    }
                }).launch();

        // Raised above its sibling views and redrawn before being shown.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }


    private void doPackagePurchasePaymentMca(String cellNo, long amnt, String refno, String trans_id) {
    }

    private void doPackagePurchasePaymentSep(String cellNo, long amnt, String refno, String trans_id) {
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * show register password dialog
     */
    private void showRegisterPasswordDialog(String refno, String payMsg, int ipgRspnsStatus, String response, String cardNo, String cardRefNo, String s_ref_no) {
        // The dialog returns either the entered text or a keyword. The arguments are passed on to
        // approvePackageWithPassWord in the order they arrived.
        Tools.displaySafeDialog(Purchase3GPackageActivity.this, new WalletPasswordDialog(Purchase3GPackageActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String enteredPassword) {
                //delete enteredPassword
                if (enteredPassword.equals("del")) {
                    Statics.setPassword("");
                    Toast.makeText(Purchase3GPackageActivity.this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
                    approvePackageWithPassWord(refno, payMsg, ipgRspnsStatus, response, cardNo, cardRefNo, s_ref_no);
                }
                //cancel transaction
                else if (enteredPassword.equals("cncl")) {
                    progressbarContainer.setVisibility(View.GONE);
                } else {
                    //insert enteredPassword
                    Toast.makeText(Purchase3GPackageActivity.this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                    // Once a password is stored, re-entering approvePackageWithPassWord reaches
                    // the check dialog instead of this one.
                    Statics.setPassword(enteredPassword);
                    approvePackageWithPassWord(refno, payMsg, ipgRspnsStatus, response, cardNo, cardRefNo, s_ref_no);
                }
            }
        }, 0));
    }

    /*
     * Ask for the wallet password before approving the package purchase
     * */
    private void approvePackageWithPassWord(String ref_no, String paymentName, int payResponce, String payTrace, String termial_ref, String r_no, String cardNo) {
        // An empty stored password sends the user to set one first. The return ends this call, and
        // the register dialog calls back in later.
        if (Statics.getPassword().equals("")) {
            showRegisterPasswordDialog(ref_no, paymentName, payResponce, payTrace, termial_ref, r_no, cardNo);
            return;
        }

        Tools.displaySafeDialog(Purchase3GPackageActivity.this, new WalletPasswordDialog(Purchase3GPackageActivity.this, new DataCallback() {
            @Override
            public void onDataInserted(String enteredPassword) {
                // A match goes on to approval. Cancel and wrong entries are both written with
                // status 1 to the transaction at Statics.getMaxTranId(), and a wrong entry does
                // not reopen the dialog.
                if (Statics.getPassword().equals(enteredPassword)) {
                    approvePackage2(ref_no, paymentName, payResponce, payTrace, termial_ref, r_no, cardNo);
                } else if (enteredPassword.equals("cncl")) {
                    progressbarContainer.setVisibility(View.GONE);
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, paymentName + "\n" + getString(R.string.message_error_cancel_wallet_password));
                } else {
                    Tools.displaySafeDialog(Purchase3GPackageActivity.this, new AnnounceDialog(Purchase3GPackageActivity.this, getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, paymentName + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                }

            }
        }, 1));
    }

    /*
     * Approve the package purchase
     * */
    private void approvePackage2(String ref_no, String paymentName, int payResponce, String payTrace, String termial_ref, String r_no, String cardNo) {

        JSONObject jsonBody = new JSONObject();
        try {

            // cardNo is sent as bank_id and also chooses the receipt heading below.
            jsonBody.put("bank_id", cardNo);
            jsonBody.put("pay_resp", payResponce);
            jsonBody.put("pay_msg", paymentName);
            jsonBody.put("pay_trace", payTrace);
            jsonBody.put("ref_no", ref_no);
            jsonBody.put("rrn", r_no);
            jsonBody.put("s_ref_no", termial_ref);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String actionBankName = "";
        // "0" takes the amount after the first semicolon of paymentName, so "X;120000" gives
        // "120000", formatted into the wallet line. "2" appends the mca line after paymentName,
        // and any other value leaves the heading empty. Without a semicolon, indexOf returns -1
        // and the whole name is taken.
        switch (cardNo) {
            case "0": {
                String amnt = paymentName.substring(paymentName.indexOf(";") + 1);
                actionBankName = getResources().getString(R.string.wallet_payment_way_str_farsi) + Tools.formatPriceToFarsi(amnt) + " ریال";
                break;
            }
            case "2": {
                actionBankName = paymentName + "\n" + getResources().getString(R.string.mca_payment_way_str_farsi);
                break;
            }
        }

        // Copied into an effectively final local so the anonymous callback can read it.
        String finalActionBankName = actionBankName;
        // Approval request, sent with the approve MTI and code 310000; that code is also the
        // pr_code given to the result screen.
        new MasoudService(Purchase3GPackageActivity.this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 310000, jsonBody,
                new LaunchServiceTask() {

                    // These initializers run when the callback is built. When payResponce is below
                    // 200, as on the wallet path where it is 1, the trace line uses payTrace;
                    // otherwise it is empty until a callback replaces it with the server ref_no.
                    String payTraceString = payResponce < 200 ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";
                    String rrnString = "";

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        AnnounceDialog announceDialog = new AnnounceDialog(Purchase3GPackageActivity.this, result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(Purchase3GPackageActivity.this, result.getRespCode()), v -> {
                            Intent i = new Intent(Purchase3GPackageActivity.this, TransactionResultActivity.class);
                            i.putExtra("pr_code", 310000);
                            // A failed approval always reports resp 1. The result screen opens
                            // only when payResponce is not 200, and only after the dialog's
                            // button is pressed.
                            i.putExtra("resp", 1);
                            if (payResponce != 200) {
                                startActivity(i);
                            }
                        }, 3, null);
                        Tools.displaySafeDialog(Purchase3GPackageActivity.this, announceDialog);
                        try {
                            // Balance and ref_no are read even on failure; a missing key only
                            // prints the exception and keeps the earlier value.
                            Statics.myBalance = result.getExtraData().getString("balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            payTraceString = "\n" + getString(R.string.payment_details_fa).replace("pay_trace", result.getExtraData().getString("ref_no"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        rrnString += getString(R.string.transaction_details_fa).replace("transaction_number", r_no);
                        // The stored text ends with the server description when payResponce is not
                        // 200, and with paymentName otherwise.
                        rrnString += "\n" + (payResponce != 200 ? result.getDescription() : paymentName);
                        // A server failure is always stored with status 1.
                        DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(), 1, finalActionBankName + payTraceString + rrnString);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String description) {
                        progressbarContainer.setVisibility(View.GONE);

                        // The stored status depends on the last HTTP code: 400–499 stores 1 and
                        // any other code stores 2. For example, 404 gives 1 and 503 gives 2.
                        int pmti = 2;
                        if (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500)
                            pmti = 1;

                        DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), pmti, finalActionBankName + payTraceString + "\n" + description);
                        // Kept for KarenBusiness.launchRemainedPackageTransactions to approve again.
                        KarenBusiness.addRemainedPackageTransaction(mobileNumber, selectedInternetProduct.getCode(), Long.parseLong(selectedInternetProduct.getEffectiveAmount()), payTrace);
                        Intent i = new Intent(Purchase3GPackageActivity.this, TransactionResultActivity.class);
                        i.putExtra("pr_code", 310000);
                        i.putExtra("resp", 1);
                        // Opens the result screen with resp 1 unless payResponce is 200.
                        if (payResponce != 200) {
                            startActivity(i);
                        }
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {
                        try {
                            payTraceString = "\n" + getString(R.string.payment_details_fa).replace("pay_trace", result.getExtraData().getString("ref_no"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            Statics.myBalance = result.getExtraData().getString("balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        rrnString = getString(R.string.transaction_details_fa).replace("transaction_number", r_no);
                        // Success stores status 0 only when payResponce is 1, as on the wallet
                        // path, and 1 otherwise. It then opens the result screen with resp 0
                        // unless payResponce is 200.
                        DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(), payResponce == 1 ? 0 : 1, finalActionBankName + payTraceString + "\n" + rrnString);
                        Intent i = new Intent(Purchase3GPackageActivity.this, TransactionResultActivity.class);
                        i.putExtra("pr_code", 310000);
                        i.putExtra("resp", 0);

                        if (payResponce != 200) {
                            startActivity(i);
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        // Hides the progress and refreshes the balance whatever the result.
                        progressbarContainer.setVisibility(View.GONE);
                        try {
                            Statics.myBalance = result.getExtraData().getString("balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).launch();
    }

    
    @Override
    protected void fillHelp() {
        // Adds the single help entry for this screen to the inherited help list.
        helps.add(new HelpItem(getString(R.string.KH_3GPAKAGE1_TITLE), getString(R.string.KH_3GPAKAGE1_BODY), R.drawable.ic_internet_blue));
    }

    /**
     * update details view with selected internet package
     *
     * @param selectedInternetProduct the package chosen in the list
     */
    private void updateDetailsView(Internet3GProduct selectedInternetProduct) {

        /**
         * save internet product
         */
        this.selectedInternetProduct = selectedInternetProduct;

        /**
         * fill content
         */
        details_container.setVisibility(View.VISIBLE);
        // Replays the fade-in on each selection.
        details_container.startAnimation(in);

        /**
         * volume info
         */
        rawVolume = selectedInternetProduct.getVolume();
        // Each section is hidden when its raw text is empty, and its receipt string is reset to
        // "", so an earlier product's values never carry into the next receipt. Volume and speed
        // copy their formatted text back from the view, prefixed by a newline.
        if (rawVolume.length() > 0) {
            volumeText.setVisibility(View.VISIBLE);
            volumeText.setText(getString(R.string.charge_volume_fa) + Tools.formatVolume(this, rawVolume));
            volumeString = "\n" + volumeText.getText();
        } else {
            volumeText.setVisibility(View.GONE);
            volumeString = "";
        }
        /**
         * speed info
         */
        rawSpeed = selectedInternetProduct.getBandWidth();
        if (rawSpeed.length() > 0) {
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(getString(R.string.charge_speed_fa) + Tools.formatSpeed(this, rawSpeed));
            speedString = "\n" + speedText.getText();
        } else {
            speedText.setVisibility(View.GONE);
            speedString = "";
        }
        /**
         * price info
         */
        rawPrice = selectedInternetProduct.getEffectiveAmount();

        // Only the exact string "0" hides the price. The price has no receipt string of its own
        // here; it goes into the amount details in init3GPackageProcess.
        if (rawPrice.equals("0")) {
            priceText.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(getString(R.string.charge_price_fa).replace("price", Tools.formatPriceToFarsi("" + rawPrice)));
        }

        /**
         * days info
         */
        String days = this.selectedInternetProduct.getDays();
        if (days.length() > 0) {
            daysText.setVisibility(View.VISIBLE);
            daysText.setText(getString(R.string.charge_days_fa) + days);
            // Unlike the others, the days string starts with three spaces instead of a newline, so
            // it stays on the same line as the text before it in the payment details.
            daysString = "   " + getString(R.string.charge_days_fa) + days;
        } else {
            daysText.setVisibility(View.GONE);
            daysString = "";
        }
        /**
         * description info
         */
        description = selectedInternetProduct.getDescription();
        // Like the other getters used here, getDescription must not return null, since length() is
        // called on its result directly.
        if (description.length() > 0) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
            descriptionString = "\n" + descriptionText.getText();
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionString = "";
        }
    }

}
