/*
 * Runs a step-by-step SIM card purchase screen. The user picks a prepaid or postpaid type and a
 * normal or graded class. precodeInquiry then fetches precodes, and prefixInquiry fetches the
 * prefixes for the chosen precode and fills the number wheels. attempt sends a pattern built from
 * precode, prefix and four digit wheels, and refreshPage lists the matching numbers; picking one
 * opens a bottom sheet whose pay button runs inquiryPaymentWay and then reserveSimcard, which
 * opens the returned payment URL. The steps share state in fields: prePostPaid and grade feed
 * every request, preCodes and preFixes hold the server lists, and two selected positions index
 * them when attempt builds its query.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sollelia.app.R;
import com.sollelia.app.adapters.CustomWheelTextAdapter;
import com.sollelia.app.adapters.PrefixTwoPhoneadapter;
import com.sollelia.app.adapters.SimcardListAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CSActivity, from which it uses label, progressbarContainer, request, helps and the
 * attempt and fillHelp hooks; four bottom sheets and the rlContainer overlay are kept in step by
 * sheet callbacks, onClickButton and onBackPressed.
 */
public class PurchaseSimcardInitiate2Activity extends CSActivity {


    /**
     * Numbers returned by the last successful attempt query; refreshPage lists them, onBackPressed
     * replaces them with an empty list, and initSimcardProcess indexes them by radio position.
     */
    private ArrayList<SimcardProduct> products;
    /**
     * Number chosen from the list, set by refreshPage's callback or initSimcardProcess; the
     * payment-way and reserve requests read its amount, code, type and cell number, so it must be
     * set before the pay button is used.
     */
    private SimcardProduct selectedSimcard;

    /**
     * Callback given to SimcardListAdapter; the item string it receives is parsed as an index into
     * the listed products.
     */
    private DataCallback positionDataCallback;
    private RelativeLayout prepaidContainer, postpaidContainer, normalContainer, gradeContainer;
    private KarenTextView prepaidTextView, postpaidTextView, normalTextView, gradeTextView;
    private BottomSheetBehavior scannerBottomSheetBehavior, bottomSheetSimcardselectedbehavior;
    private View bottomSheetSimKart, bottomSheetPerfixSimKart, simcardShowItemSelected, bottomSheetPerfixTwoSimKart;
    /**
     * Type sent as req_type or p_p: 0 until a type container is clicked, then 71 after the prepaid
     * container and 72 after the postpaid one.
     */
    private int prePostPaid = 0;
    /**
     * Class sent with every inquiry: 100 until set, 0 after the normal container is clicked and 1
     * after the graded one.
     */
    private int grade = 100;
    private RadioGroup simsGroup;
    private Toolbar toolbar;
    private BottomSheetBehavior perFixSimcartBottomSheetBehavior, perfixTwoSimcartBottomSheetBehavior;
    private RecyclerView simcardRecyclerView, listViewPrefixPhone, recyclerViewPrefixTwoPhone;
    private RelativeLayout rlContainer;
    private NumberPicker fist4DigitsSpinner, second3DigitsSpinner, nr8DigitSpinner, nr9DigitSpinner, nr10DigitSpinner, nr11DigitSpinner;
    private Spinner precodeSpinner;
    private KarenTextView precodeLabelTextView;
    private Button btnContinuData, nextStep;

    /**
     * Precode list from the server, split on ';'. Until precodeInquiry succeeds it holds the
     * single entry "****", and the list callbacks test preCodes[0] for a leading '*' to tell that
     * no server list has loaded yet.
     */
    private String[] preCodes;
    /**
     * Prefix list for the chosen precode, split from cell_list and turned into Farsi digits for
     * display; attempt turns the chosen entry back. It is reset to the single entry "***" when
     * prefixInquiry fails.
     */
    private String[] preFixes;
    /**
     * Single-entry array shown on the prefix wheel before prefixes load; every assignment gives it
     * one slot, and prefixInquiry copies the first prefix into it.
     */
    private String[] prefixe;
    private String[] provinceCodes;
    private String[] provinces;
    private KarenTextView txtPercode, txtPerfix;
    private ViewGroup lytPer4fixPhone;
    /**
     * The success handler in inquiryPaymentWay declares its own local isWallet, and the payment
     * choice reads that local.
     */
    private boolean isWallet = false;
    private MasoudService simCardInquiryService;
    private SimcardListAdapter simcardListAdapter;
    private TextView tvSimcardNumber, tvSimDescription;
    private Button btnSimcardPayment;
    private ImageView backIcon;
    private CardView crdSelectedSimcard;
    private LinearLayout lnlSimcardTypeSelected, lnlShowWheel, linerWheel;
    /**
     * Payment way picked in PaymentWayDialog, stored by its callback just before reserveSimcard
     * runs.
     */
    private String selectedPayWay = "";
    /**
     * Only perFixedselectedposition starts at -1; perCodeselectedposition starts at 0. attempt
     * refuses to run while perFixedselectedposition is -1, and prefixInquiry sets it to 0 on
     * success, so a prefix list must have loaded first. perCodeselectedposition is set only by the
     * precode list callbacks.
     */
    private int perCodeselectedposition, perFixedselectedposition = -1;
    private int hasNewMsg = 0;
    /**
     * Last state code computed in showBottomSheets.
     */
    private int lastUper = 0;
    /**
     * False while the prefix sheet is expanded on top of the precode sheet; the sheets' touch
     * listeners then swallow drags so the stacked sheets stay open.
     */
    private boolean isTochable = true;
    private boolean isFirst = true;
    private LayoutAnimationController animation;

    /**
     * Runs from the next step button. It needs a loaded prefix list, then sends a number pattern
     * built from the chosen precode, the chosen prefix and the four last-digit wheels, and on
     * success lists the matching numbers. Example: precode "0912", prefix wheel on "345", digit
     * wheels on 0, 3, 1, 5 give "0912345" + "*" + "2" + "0" + "4" = "0912345*204".
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    protected void attempt() throws Exception {
        boolean cancel = false;
        KarenTextView txtServAddress = null;
        // perFixedselectedposition stays -1 until prefixInquiry succeeds, so this stops a query
        // with no prefix list; the error is shown on the prefix sheet's title view, which also
        // takes focus.
        if (perFixedselectedposition == -1) {
            txtServAddress = txtPerfix;
            txtPerfix.setError("پیش شماره انتخاب نشده است.");
            cancel = true;
        }
        if (cancel) {
            txtServAddress.requestFocus();
        } else {

            // The prefix wheel's value indexes preFixes, whose entries were turned into Farsi
            // digits for display, so changeFaNumToEnNum turns them back before they join the
            // query; the precode is used as stored.
            String entryFarsi = preCodes[perCodeselectedposition] + Tools.changeFaNumToEnNum(preFixes[second3DigitsSpinner.getValue()])
                    + getSelectedDigit(nr8DigitSpinner.getValue()) + getSelectedDigit(nr9DigitSpinner.getValue())
                    + getSelectedDigit(nr10DigitSpinner.getValue()) + getSelectedDigit(nr11DigitSpinner.getValue());


            JSONObject inputData = new JSONObject();
            try {
                inputData.put("op_code", 1);
                inputData.put("query", entryFarsi);
                inputData.put("p_p", prePostPaid);
                // Same first-character rewrite as prefixInquiry: the precode's first character is
                // replaced by "0", so "0912" becomes "0" + "912".
                inputData.put("pre_code", "0" +preCodes[perCodeselectedposition].substring(1));
                inputData.put("pre_fix", Tools.changeFaNumToEnNum(preFixes[second3DigitsSpinner.getValue()]));
                inputData.put("grade", grade);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stores the inherited label as the transaction label and payment details before the
            // request goes out.
            Statics.setLastTransactionLabel(label);
            Statics.setPaymentDetails(label);
            simCardInquiryService = new MasoudService(
                    this,
                    Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                    Statics.AVAILABLE_SIMCARD_INQUIRY2_PR_CODE,
                    inputData,
                    new LaunchServiceTask() {
                        @Override
                        public void jobsWhenResultReceived(ResponseObject response) {
                            // Hides the loading overlay that attempt shows after launching the
                            // request.
                            progressbarContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void jobsWhenResultIsNull(String message) {
                            if (progressbarContainer != null)
                                progressbarContainer.setVisibility(View.GONE);
                            Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, message, null, 3, null));
                        }

                        @Override
                        public void jobsWhenResultIsFailed(ResponseObject response) {
                            try {
                                String[] cards = response.getDescription().split(",");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Response codes under 1000 carry their own description; higher codes
                            // are turned into a message by Tools.getErrorMessage. Every failure
                            // handler here follows this rule except prefixInquiry's, which shows a
                            // toast.
                            AnnounceDialog announceDialog = new AnnounceDialog(PurchaseSimcardInitiate2Activity.this,
                                    (response.getRespCode() < 1000) ? response.getDescription() :
                                            Tools.getErrorMessage(PurchaseSimcardInitiate2Activity.this, response.getRespCode()),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The listener handed to the dialog empties the number
                                            // list, so results from an earlier query are not left
                                            // on screen.
                                            simcardRecyclerView.setAdapter(null);
                                        }
                                    }, 3, null
                            );
                            Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, announceDialog);
                        }

                        @Override
                        public void jobsWhenResultIsSuccessful(ResponseObject response) {
                            try {
                                // Stores the returned balance in Statics.myBalance; this try is
                                // separate, so a missing key here still lets the product parsing
                                // below run.
                                int iswallet = response.getExtraData().getInt("iswallet");
                                Statics.myBalance = String.valueOf(response.getExtraData().getLong("balance"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // cell_list is parsed into SimcardProduct objects; any exception,
                                // such as a missing key, is printed and leaves products as it was.
                                String newCellList = response.getExtraData().getString("cell_list");
                                products = SimcardProduct.getSimcardProduct(newCellList);

                                // A non-empty list closes both prefix sheets and the overlay
                                // before refreshPage swaps the wheel panel for the list; an empty
                                // one only shows a no-number dialog.
                                if (products.size() > 0) {
                                    perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    Tools.checkVisibilityContainer(rlContainer, false);
                                    refreshPage(products);
                                } else {
                                    Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, getString(R.string.error_no_simcard_found_fa), null, 0, null));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                    }
            );

            // The request is launched first, then the overlay is raised with bringToFront and
            // shown over the sheets.
            simCardInquiryService.launch();

            progressbarContainer.bringToFront();
            progressbarContainer.invalidate();
            progressbarContainer.setVisibility(View.VISIBLE);
        }

    }



    // Wheel position 0 is the "*" wildcard, the rest map to digits 0-9
    private String getSelectedDigit(int value) {
        // Example: wheel value 0 gives "*", value 1 gives "0", value 5 gives "4".
        return value == 0 ? "*" : "" + (value - 1);
    }

    /**
     * Adds this screen's one help entry to the inherited helps list.
     */
    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_BUYSIMCARD_INQ1_TITLE), getString(R.string.KH_BUYSIMCARD_INQ1_BODY), R.drawable.ic_buy_sim_blue));
    }

    /**
     * Asks the server which payment ways are open for the purchase, then reserves the selected
     * number with one of them. The shown callers pass req_type 0, ppr_code 365000 (the code
     * reserveSimcard sends under), the financial init MTI and the number's amount.
     */
    private void inquiryPaymentWay(int opcode, int prcode, int mti, String amnt) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("req_type", opcode);
            inputData.put("ppr_code", prcode);
            inputData.put("pmti", mti);
            inputData.put("amnt", amnt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The query goes to the authorization MTI with code 100004; the progress overlay is shown
        // only after launch.
        new MasoudService(PurchaseSimcardInitiate2Activity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, inputData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, message, null, 3, null);
                Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, (response.getRespCode() < 1000) ? response.getDescription() : Tools.getErrorMessage(PurchaseSimcardInitiate2Activity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {

                // Each flag is true only when its key holds "1". They are read in order inside one
                // try, so a missing key leaves that flag and all later ones false; for example, no
                // iswallet key means none of the three is read.
                boolean isWallet = false, isSep = false, isMca = false;
                try {
                    isWallet = response.getExtraData().getString("iswallet").equals("1");
                    isSep = response.getExtraData().getString("sepmpg").equals("1");
                    isMca = response.getExtraData().getString("mcampg").equals("1");

                } catch (Exception e) {
                }
                // Used only when the user chooses among several ways: the pick is saved in
                // selectedPayWay and the number is reserved with it.
                DataCallback callback = new DataCallback() {
                    @Override
                    public void onDataInserted(String item) {
                        selectedPayWay = item;
                        reserveSimcard(selectedSimcard, 1, "ownerNameString", "0", selectedPayWay);
                    }
                };
                // No way is open: a dialog asks the user to retry later and nothing is reserved.
                if (!isMca && !isSep && !isWallet) {
                    Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                } else if ((isMca && isSep && isWallet)
                        || (isMca && isSep)
                        || (isMca && isWallet)
                        || (isSep && isWallet)
                ) {
                    // Two or more ways are open: PaymentWayDialog offers them and the callback
                    // above continues. The three-way test is already covered by any one of the
                    // pair tests.
                    Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new PaymentWayDialog(PurchaseSimcardInitiate2Activity.this,
                            0, isWallet, isMca, isSep, callback));

                } else if (isMca && !isSep && !isWallet) {
                    // Exactly one way is open, so the number is reserved with it and no dialog is
                    // shown. The final else is reached only when the wallet alone is open.
                    reserveSimcard(selectedSimcard, 1, "ownerNameString", "0", "mca");
                } else if (!isMca && isSep && !isWallet) {
                    reserveSimcard(selectedSimcard, 1, "ownerNameString", "0", "sep");
                } else {
                    reserveSimcard(selectedSimcard, 1, " ownerNameString", "0", "wallet");
                }
            }

        }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Reserves a number and, on success, saves a payment record and opens the returned URL in an
     * external viewer. product supplies code, type and amount, but the cell number is read from
     * the selectedSimcard field; every shown call passes selectedSimcard, so both refer to the
     * same number.
     */
    private void reserveSimcard(SimcardProduct product, int opCode, String ownerName, String provCode, String selectedPayWay) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("sim_id", product.getCode());
            inputData.put("req_type", product.getSimType());
            inputData.put("amnt", product.getAmount());
            inputData.put("op_code", opCode);
            inputData.put("cell_no", selectedSimcard.getCellNumber());
            inputData.put("owner_name", ownerName);
            inputData.put("prov_code", provCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under the financial init MTI with code 365000, the same code inquiryPaymentWay is
        // given as ppr_code.
        new MasoudService(PurchaseSimcardInitiate2Activity.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 365000, inputData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                int resultType;
                // With no response, an HTTP status from 400 to 499 records the last transaction
                // with result type 1 and any other status with 2, together with the message, under
                // the inherited request's trace number. Example: status 404 gives 1; status 500 or
                // 0 gives 2.
                if (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500)
                    resultType = 1;
                else
                    resultType = 2;
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), resultType, message);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
                // Failures only show the message; no transaction record is updated on this path.
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, (response.getRespCode() < 1000) ? response.getDescription() : Tools.getErrorMessage(PurchaseSimcardInitiate2Activity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, announceDialog);

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                // optString returns "" for an absent key, so a success without a url leaves the
                // screen as it is.
                String refNo = response.getExtraData().optString("ref_no");
                String url = response.getExtraData().optString("url", "");

                if (!TextUtils.isEmpty(url)) {
                    progressbarContainer.setVisibility(View.GONE);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The reference number and a type tag are saved before startActivity hands the
                    // URL to whatever app handles ACTION_VIEW.
                    InquirySuccessPayModel inquirySuccessPayModel = new InquirySuccessPayModel();
                    inquirySuccessPayModel.setRefNo(refNo);
                    inquirySuccessPayModel.setType("purchesSimCard");
                    inquirySuccessPayModel.save();
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }

            }

        }).launch();

        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Handles the continue button and the type and class containers. The class cases return the
     * screen to the step before the precode lists: sheets collapsed, overlay and wheel hidden,
     * continue shown. The type cases ignore a repeat click on the type already chosen; otherwise
     * they store it and click the normal container, which resets grade to 0 when this method
     * handles that click.
     */
    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.continu_data_button:
                // Sends the current type and class; grade is still 100 if no class container has
                // been clicked.
                precodeInquiry(prePostPaid, grade);
                break;
            case R.id.rl_normal_container:
                normalContainer.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                gradeContainer.setBackgroundResource(R.drawable.rounded_gray4);
                normalTextView.setTextColor(Color.WHITE);
                gradeTextView.setTextColor(Color.GRAY);
                btnContinuData.setVisibility(View.VISIBLE);
                perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Tools.checkVisibilityContainer(rlContainer, false);
                linerWheel.setVisibility(View.GONE);
                nextStep.setVisibility(View.GONE);

                grade = 0;

                break;

            case R.id.rl_grade_container:
                gradeContainer.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                normalContainer.setBackgroundResource(R.drawable.rounded_gray4);
                gradeTextView.setTextColor(Color.WHITE);
                normalTextView.setTextColor(Color.GRAY);
                btnContinuData.setVisibility(View.VISIBLE);
                perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Tools.checkVisibilityContainer(rlContainer, false);
                linerWheel.setVisibility(View.GONE);
                nextStep.setVisibility(View.GONE);
                grade = 1;

                break;
            case R.id.rl_prepaid_container: {
                // Returning early stops a repeat click from clicking the normal container again
                // and wiping the precode and wheel state.
                if (prePostPaid == 71)
                    return;
                prePostPaid = 71;
                normalContainer.performClick();
                prepaidContainer.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                postpaidContainer.setBackgroundResource(R.drawable.rounded_gray4);
                prepaidTextView.setTextColor(Color.WHITE);
                postpaidTextView.setTextColor(Color.GRAY);
                break;
            }
            case R.id.rl_postpaid_container: {
                if (prePostPaid == 72)
                    return;
                prePostPaid = 72;
                normalContainer.performClick();

                prepaidContainer.setBackgroundResource(R.drawable.rounded_gray4);
                postpaidContainer.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                prepaidTextView.setTextColor(Color.GRAY);
                postpaidTextView.setTextColor(Color.WHITE);
                break;

            }
        }

    }



    /**
     * Wires the views, bottom sheets and wheels, then clicks the prepaid container to set the
     * starting type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_purchase_simcard_initiate2);
        ToolbarMenu();
        DbManager dbHelper = new DbManager(PurchaseSimcardInitiate2Activity.this);
        // Notifications stored with type "7" are cancelled from the status bar by id and then
        // deleted from the database, so opening this screen clears them.
        List<Notification> notifications = dbHelper.selectNotificationType("7");

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        for (Notification notification : notifications) {
            notificationManagerCompat.cancel(notification.getId());
        }
        dbHelper.deleteNotification("7");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon = toolbar.findViewById(R.id.back_icon);

        // The toolbar back icon only returns from the number list to the type selection or
        // finishes; unlike onBackPressed, it does not close open sheets first.
        backIcon.setOnClickListener(view -> {
            if(lnlSimcardTypeSelected.getVisibility()==View.GONE){
                lnlSimcardTypeSelected.setVisibility(View.VISIBLE);
                lnlShowWheel.setVisibility(View.GONE);
                simcardRecyclerView.setAdapter(null);
            }else {
                finish();
            }
        });
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        simcardRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        lnlSimcardTypeSelected = (LinearLayout) findViewById(R.id.lnl_simcard_type_selected);
        lytPer4fixPhone = (ViewGroup) findViewById(R.id.lytPer4fixPhone);
        lnlShowWheel = (LinearLayout) findViewById(R.id.lnl_show_wheel);
        // rlContainer is the overlay that Tools.checkVisibilityContainer shows while a sheet is
        // open; tapping it runs onBackPressed, which closes the topmost open sheet.
        rlContainer.setOnClickListener(view -> onBackPressed());


        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        linerWheel = findViewById(R.id.liner_wheel);
        precodeSpinner = findViewById(R.id.precode_spinner);
        normalContainer = findViewById(R.id.rl_normal_container);
        gradeContainer = findViewById(R.id.rl_grade_container);
        prepaidContainer = findViewById(R.id.rl_prepaid_container);
        postpaidContainer = findViewById(R.id.rl_postpaid_container);
        prepaidTextView = findViewById(R.id.tv_prepaid_title);
        postpaidTextView = findViewById(R.id.tv_postpaid_title);
        normalTextView = findViewById(R.id.tv_normal_title);
        gradeTextView = findViewById(R.id.tv_grade_title);
        precodeLabelTextView = findViewById(R.id.tv_precode_label);
        btnContinuData = findViewById(R.id.continu_data_button);
        second3DigitsSpinner = findViewById(R.id.second_3digits);
        fist4DigitsSpinner = findViewById(R.id.first_4digits);
        nr8DigitSpinner = findViewById(R.id.nr_8_digit);
        nr9DigitSpinner = findViewById(R.id.nr_9_digit);
        nr10DigitSpinner = findViewById(R.id.nr_10_digit);
        nr11DigitSpinner = findViewById(R.id.nr_11_digit);
        // Tapping the precode wheel opens the precode list sheet if it is closed, along with the
        // overlay.
        fist4DigitsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (perFixSimcartBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Tools.checkVisibilityContainer(rlContainer, true);
                }
            }
        });


        // Tapping the prefix wheel opens the precode sheet, then the prefix sheet 150 ms later, so
        // the prefix sheet lands on top of the precode sheet; if the prefix sheet is already open,
        // nothing happens.
        second3DigitsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (perfixTwoSimcartBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            Tools.checkVisibilityContainer(rlContainer, true);
                        }
                    }, 150);

                }
            }
        });
        bottomSheetPerfixSimKart = findViewById(R.id.prefix_phone_bottom_sheet);
        listViewPrefixPhone = bottomSheetPerfixSimKart.findViewById(R.id.list_view_prefix_phone);
        listViewPrefixPhone.setLayoutManager(new LinearLayoutManager(PurchaseSimcardInitiate2Activity.this));

        perFixSimcartBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetPerfixSimKart);
        // A peek height of 0 makes COLLAPSED fully hidden, so each sheet shows only when set to
        // EXPANDED.
        perFixSimcartBottomSheetBehavior.setPeekHeight(0);
        txtPercode = bottomSheetPerfixSimKart.findViewById(R.id.txt_percode);
        txtPercode.setText("نوع سیم کارت را انتخاب کنید");

        bottomSheetPerfixTwoSimKart = findViewById(R.id.prefix_two_phone_bottom_sheet);
        // Both sheets use the list id list_view_prefix_phone; looking it up inside this sheet's
        // own view finds this sheet's list.
        recyclerViewPrefixTwoPhone = bottomSheetPerfixTwoSimKart.findViewById(R.id.list_view_prefix_phone);
        recyclerViewPrefixTwoPhone.setLayoutManager(new LinearLayoutManager(PurchaseSimcardInitiate2Activity.this));

        perfixTwoSimcartBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetPerfixTwoSimKart);
        perfixTwoSimcartBottomSheetBehavior.setPeekHeight(0);
        txtPerfix = bottomSheetPerfixTwoSimKart.findViewById(R.id.txt_percode);
        txtPerfix.setText("پیش شماره را انتخاب کنید");



        bottomSheetSimKart = findViewById(R.id.act_map_nested_bottom);
        simsGroup = bottomSheetSimKart.findViewById(R.id.rg_sim_group);
        scannerBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetSimKart);
        scannerBottomSheetBehavior.setPeekHeight(0);

        // Precode sheet: while the prefix sheet is on top (isTochable false), a drag is undone by
        // re-expanding and the precode row is disabled. On collapse the overlay hides and the
        // continue button shows again.
        perFixSimcartBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.i("bytoonSet", "bottomShett11");
                if (newState == BottomSheetBehavior.STATE_DRAGGING && !isTochable) {
                    perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    lytPer4fixPhone.setFocusable(false);
                    lytPer4fixPhone.setClickable(false);
                    lytPer4fixPhone.setEnabled(false);
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Tools.checkVisibilityContainer(rlContainer, false);
                    btnContinuData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // setOnTouchListener replaces any earlier listener, so setting it again on every
                // slide still leaves one listener on the sheet.
                bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // while not touchable, consume everything except the initial down event
                        return !isTochable && MotionEventCompat.getActionMasked(motionEvent) != MotionEvent.ACTION_DOWN;
                    }
                });
            }
        });

        // Prefix sheet: expanding it also expands the precode sheet below it and locks touch.
        // Collapsing it unlocks touch and re-enables the precode row, but leaves the overlay and
        // the precode sheet as they are.
        perfixTwoSimcartBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.i("bytoonSet", "bottomShett2");
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    isTochable = true;
                    lytPer4fixPhone.setFocusable(true);
                    lytPer4fixPhone.setClickable(true);
                    lytPer4fixPhone.setEnabled(true);
                    Log.i("log000", "STATE_COLLAPSED");
                }else if(newState==BottomSheetBehavior.STATE_EXPANDED){
                    perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Log.i("log000", "STATE_EXPANDED");
                    isTochable = false;
                    lytPer4fixPhone.setFocusable(false);
                    lytPer4fixPhone.setClickable(false);
                    lytPer4fixPhone.setEnabled(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // while not touchable, consume everything except the initial down event
                        return !isTochable && MotionEventCompat.getActionMasked(motionEvent) != MotionEvent.ACTION_DOWN;
                    }
                });

            }
        });

        // Each last-digit wheel spans the whole digits array; getSelectedDigit reads position 0 as
        // the wildcard and position n as digit n-1.
        String[] numbers1000 = getResources().getStringArray(R.array.digits);


        CustomWheelTextAdapter customWheelTextAdapter = new CustomWheelTextAdapter(this, numbers1000, null);
        // Single-entry lists until the server lists arrive; the leading '*' in preCodes is what
        // the list callbacks test.
        preFixes = new String[]{"***"};

        prefixe = new String[]{"***"};
        preCodes = new String[]{"****"};
        // The prefix wheel shows the single "***" entry until prefixInquiry gives it a range.
        second3DigitsSpinner.setDisplayedValues(preFixes);

        nr8DigitSpinner.setMinValue(0);
        nr8DigitSpinner.setMaxValue(numbers1000.length - 1);
        nr8DigitSpinner.setDisplayedValues(numbers1000);

        nr9DigitSpinner.setMinValue(0);
        nr9DigitSpinner.setMaxValue(numbers1000.length - 1);
        nr9DigitSpinner.setDisplayedValues(numbers1000);


        nr10DigitSpinner.setMinValue(0);
        nr10DigitSpinner.setMaxValue(numbers1000.length - 1);
        nr10DigitSpinner.setDisplayedValues(numbers1000);


        nr11DigitSpinner.setMinValue(0);
        nr11DigitSpinner.setMaxValue(numbers1000.length - 1);
        nr11DigitSpinner.setDisplayedValues(numbers1000);


        nextStep = findViewById(R.id.next_step_data_button);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Exceptions from attempt are only printed, so a failure here leaves the
                    // screen unchanged.
                    attempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // Picking from the precode spinner asks for that precode's prefixes once a server list has
        // loaded. It updates the wheels but not perCodeselectedposition, so attempt keeps using
        // the position last picked in the precode sheet.
        precodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int positionn, long l) {
                if (!preCodes[0].startsWith("*")) {
                    prefixInquiry(preCodes[positionn], grade);
                }

                String[] items = new String[]{preCodes[positionn]};
                fist4DigitsSpinner.setDisplayedValues(items);
                prefixe = new String[]{"***"};
                second3DigitsSpinner.setDisplayedValues(prefixe);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        precodeLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                precodeSpinner.performClick();
            }
        });

        // performClick fires the prepaid container's click handler. When that handler is
        // onClickButton, prePostPaid becomes 71 and the normal container's click sets grade to 0.
        prepaidContainer.performClick();


        // The continue button goes through onClickButton, which runs precodeInquiry.
        btnContinuData.setOnClickListener(this::onClickButton);

        // The selected-number sheet is looked up and assigned in one expression; its collapse
        // callback below hides the overlay.
        bottomSheetSimcardselectedbehavior = BottomSheetBehavior.from(simcardShowItemSelected = findViewById(R.id.simcard_item_selected));
        tvSimcardNumber = simcardShowItemSelected.findViewById(R.id.tv_simcard_number);
        tvSimDescription = simcardShowItemSelected.findViewById(R.id.tv_package_desc);
        btnSimcardPayment = simcardShowItemSelected.findViewById(R.id.btn_pay);
        crdSelectedSimcard = simcardShowItemSelected.findViewById(R.id.crd_selected_simcard);

        bottomSheetSimcardselectedbehavior.setPeekHeight(0);
        bottomSheetSimcardselectedbehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Tools.checkVisibilityContainer(rlContainer, false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The pay button starts the payment-way query with the selected number's amount;
        // refreshPage's callback sets selectedSimcard before it opens this sheet.
        btnSimcardPayment.setOnClickListener(view -> {
            inquiryPaymentWay(0, 365000, Statics.FINANCIAL_TRANSACTION_INIT_MTI, selectedSimcard.getAmount());

        });

        
    }

    /**
     * Swaps the type selection for the wheel panel and lists the given products. Tapping item n
     * makes product n the selected one, opens its sheet and shows the overlay. The parameter
     * shadows the SimcardProduct type name in this method, so SimcardProduct.get here is a list
     * call.
     */
    private void refreshPage(ArrayList<SimcardProduct> SimcardProduct) {

        lnlSimcardTypeSelected.setVisibility(View.GONE);
        lnlShowWheel.setVisibility(View.VISIBLE);

        positionDataCallback = new DataCallback() {
            @Override
            public void onDataInserted(String item) {
                selectedSimcard = SimcardProduct.get(Integer.parseInt(item));
                initSimcardProcesss();
                rlContainer.setVisibility(View.VISIBLE);

            }
        };
        simcardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        simcardListAdapter = new SimcardListAdapter(this, SimcardProduct, positionDataCallback);

        simcardRecyclerView.setAdapter(simcardListAdapter);


    }


    /**
     * Computes a state code from the flags, stores it in lastUper and toggles the scanner sheet.
     * The codes go by priority: hasBottomSheet2 gives 0, then hasBottomSheet1 1, hasBottomSheet3
     * 2, hasBottomSheet 3, and none 5. It returns 1 when it changed the sheet, else 0. Example:
     * (true, false, false, false) with the sheet collapsed gives state 3, expands the sheet and
     * returns 1.
     */
    private int showBottomSheets(boolean hasBottomSheet, boolean hasBottomSheet1, boolean hasBottomSheet2, boolean hasBottomSheet3) {
        int returnInt = 0;
        int state = hasBottomSheet2 ? 0 : hasBottomSheet1 ? 1 : hasBottomSheet3 ? 2 : hasBottomSheet ? 3 : 5;
        lastUper = state;

        new Thread(() -> {
            runOnUiThread(() -> {
            });
        }).start();


        if (hasBottomSheet && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Tools.checkVisibilityContainer(rlContainer, true);
            returnInt = 1;
        } else if ((hasBottomSheet2 || hasBottomSheet1 || hasBottomSheet3) && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
            returnInt = 1;
        }
        return returnInt;
    }



    /**
     * Builds the detail text for selectedSimcard: cell number with a leading 0, price formatted in
     * Farsi digits, and type name. It stores that text with the label in Statics and opens the
     * selected-number sheet if it is closed. If the sheet is already open, only Statics is updated
     * and the shown text stays as it was.
     */
    protected void initSimcardProcesss() {

        String infoRequest = getString(R.string.selected_cell_no_label) + "0" + selectedSimcard.getCellNumber() + "\n" +
                getString(R.string.insert_paayment_price_label_fa) + ": " + Tools.formatPriceToFarsi(selectedSimcard.getAmount()) + " " + getString(R.string.amount_unit_irr_fa) + "\n" +
                getString(R.string.sim_type_label) + Tools.getSimCardTypeName(this, selectedSimcard.getSimType());
        Statics.setLastTransactionLabel(label);
        Statics.setLastTransactionDetails(infoRequest);
        final String t = label + "\n" + infoRequest;
        if (bottomSheetSimcardselectedbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            tvSimDescription.setText(infoRequest);
            bottomSheetSimcardselectedbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Tools.checkVisibilityContainer(rlContainer, true);
            // Tapping the card collapses the sheet; the sheet's collapse callback then hides the
            // overlay, undoing the true passed here once the sheet reaches COLLAPSED.
            crdSelectedSimcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetSimcardselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetSimcardselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                }
            });
        }

    }

    /**
     * Closes one layer per press, topmost first: prefix sheet, precode sheet, scanner sheet,
     * selected-number sheet. Then the number list goes back to type selection with an empty
     * product list, and only after that does the activity finish.
     */
    @Override
    public void onBackPressed() {


        if(perfixTwoSimcartBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            // Only the prefix sheet closes here; the precode sheet under it stays open for the
            // next press.
            perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else if (perFixSimcartBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
            btnContinuData.setVisibility(View.VISIBLE);
        } else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
        } else if (bottomSheetSimcardselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetSimcardselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
        } else {
            if (lnlSimcardTypeSelected.getVisibility() == View.GONE) {
                lnlSimcardTypeSelected.setVisibility(View.VISIBLE);
                lnlShowWheel.setVisibility(View.GONE);
                // A new empty list and adapter replace the old results; positionDataCallback is
                // still null if refreshPage has not run yet.
                products = new ArrayList<>();
                simcardListAdapter = new SimcardListAdapter(this, products, positionDataCallback);
                simcardRecyclerView.setAdapter(simcardListAdapter);
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * After the base teardown, collapses both prefix sheets and hides the overlay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Tools.checkVisibilityContainer(rlContainer, false);
    }


    /**
     * Shows a four-step guided tour when Statics.showcase(11) is true: type containers, precode
     * spinner, digit wheel row, then the next step button. Each step is built and shown from the
     * previous step's onDismiss, and onSkipped is empty, so skipping a step ends the tour. It runs
     * after every successful prefixInquiry; whether it shows again depends on Statics.showcase.
     */
    private void showCaseView() {
        if (Statics.showcase(11)) {
            final FancyShowCaseView firstStepnational = new FancyShowCaseView.Builder(PurchaseSimcardInitiate2Activity.this).title("\n\n\n" + " ابتدا نوع سیمکارت خود را انتخاب نمایید.").backgroundColor(R.color.colorPrimaryDark).focusCircleRadiusFactor(0.7).focusOn(prepaidContainer).dismissListener(new DismissListener() {
                @Override
                public void onDismiss(String tag) {
                    FancyShowCaseView secondStepnational = new FancyShowCaseView.Builder(PurchaseSimcardInitiate2Activity.this)
                            .focusOn(precodeSpinner).titleSize(20, 2).title("\n\n\n " + "\n\n " + "سپس پیش کد مورد نظر خود را انتخاب نمایید.").backgroundColor(R.color.colorPrimaryDark).dismissListener(new DismissListener() {
                                @Override
                                public void onDismiss(String tag) {
                                    FancyShowCaseView thirthStepNational = new FancyShowCaseView.Builder(PurchaseSimcardInitiate2Activity.this)
                                            .focusOn(linerWheel).titleSize(20, 2).title("\n\n\n\n\n" + "\n" + " در لیست انتخابی زیر شما میتوانید شماره مورد نظر را انتخاب و خریداری نمایید و یا فقط با انتخاب پیش کد لیست شماره ها را مشاهده نمایید.").titleGravity(Gravity.TOP).focusCircleRadiusFactor(0.6).backgroundColor(R.color.colorPrimaryDark).dismissListener(new DismissListener() {
                                                @Override
                                                public void onDismiss(String tag) {
                                                    FancyShowCaseView fourthStepNational = new FancyShowCaseView.Builder(PurchaseSimcardInitiate2Activity.this)
                                                            .focusOn(nextStep).titleSize(20, 2).title("\n\n\n\n\n" + " برای استعلام سیمکارت ها این دکمه را لمس کنید.").backgroundColor(R.color.colorPrimaryDark).titleSize(20, 2).titleGravity(Gravity.CENTER).focusCircleRadiusFactor(0.6).build();
                                                    fourthStepNational.show();
                                                }

                                                @Override
                                                public void onSkipped(String tag) {

                                                }
                                            })
                                            .backgroundColor(R.color.colorPrimaryDark).titleSize(20, 2).titleGravity(Gravity.TOP).focusCircleRadiusFactor(0.6).build();
                                    thirthStepNational.show();
                                }

                                @Override
                                public void onSkipped(String tag) {

                                }
                            })
                            .titleSize(20, 2).titleGravity(Gravity.TOP).focusCircleRadiusFactor(0.7).build();
                    secondStepnational.show();


                }

                @Override
                public void onSkipped(String tag) {

                }
            }).titleSize(20, 2).titleGravity(Gravity.CENTER).build();
            firstStepnational.show();
        }
    }


    /**
     * Radio-group version of selection, in which the checked button's position counts from the end
     * of products. Example: five products with the first radio child checked give index 5 - 1 - 0
     * = 4. It then stores the detail text and goes straight to the payment-way query.
     */
    protected void initSimcardProcess() {
        int selectedId = simsGroup.getCheckedRadioButtonId();
        int index = products.size() - 1 - simsGroup.indexOfChild(findViewById(selectedId));
        selectedSimcard = products.get(index);

        String infoRequest = getString(R.string.owner_name_label) +
                "\n" + getString(R.string.selected_cell_no_label) + "0" + selectedSimcard.getCellNumber() +
                "\n" + getString(R.string.insert_paayment_price_label_fa) + ": " + Tools.formatPriceToFarsi(selectedSimcard.getAmount()) + " " + getString(R.string.amount_unit_irr_fa) +
                "\n" + getString(R.string.sim_type_label) + Tools.getSimCardTypeName(this, selectedSimcard.getSimType());
        Statics.setLastTransactionLabel(label);
        Statics.setLastTransactionDetails(infoRequest);
        inquiryPaymentWay(0, 365000, Statics.FINANCIAL_TRANSACTION_INIT_MTI, selectedSimcard.getAmount());

    }

    /**
     * Requests the precodes for the chosen type and class. On success it stores them, sets both
     * sheet titles, fills the precode sheet's list and opens that sheet. Picking position p stores
     * it, asks for preCodes[p]'s prefixes and shows it in Farsi digits on the first wheel. The
     * prefix wheel goes back to the single "***" entry, and the prefix sheet closes.
     */
    private void precodeInquiry(int prePostPaid, int grade) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("op_code", 1);
            inputData.put("req_type", prePostPaid);
            inputData.put("grade", grade);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService cipBillInquiryRequest = new MasoudService(
                this, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                Statics.PRECODE_SIMCARD_INQUIRY_PR_CODE, inputData,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        progressbarContainer.setVisibility(View.GONE);
                        // The continue button is hidden when a result arrives; the precode sheet's
                        // collapse callback shows it again.
                        btnContinuData.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {
                        if (progressbarContainer != null)
                            progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, message, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        AnnounceDialog announceDialog = new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, (response.getRespCode() < 1000) ? response.getDescription() : Tools.getErrorMessage(PurchaseSimcardInitiate2Activity.this, response.getRespCode()), null, 3, null);
                        Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, announceDialog);


                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        try {
                            String cellList = response.getExtraData().getString("pr_list");
                            // The server list is split on ';'; for example "0912;0935" gives two
                            // precodes.
                            preCodes = cellList.split(";");
                            txtPercode.setText("انتخاب پیش کد");
                            txtPerfix.setText("انتخاب پیش شماره");

                            listViewPrefixPhone.setAdapter(new PrefixTwoPhoneadapter(PurchaseSimcardInitiate2Activity.this, preCodes, new DataCallback() {
                                @Override
                                public void onDataInserted(String item) {
                                    int p = Integer.parseInt(item);
                                    perCodeselectedposition = p;
                                    // preCodes was just replaced by the server list, so this
                                    // passes unless the first server entry itself starts with '*'.
                                    if (!preCodes[0].startsWith("*")) {
                                        prefixInquiry(preCodes[p], grade);
                                        txtPercode.setText("پیش کد انتخابی " + preCodes[p]);
                                    }

                                    String[] items = new String[]{preCodes[p]};
                                    // The chosen precode is shown as is, e.g. "0912" in Farsi
                                    // digits.
                                    fist4DigitsSpinner.setDisplayedValues(new String[]{Tools.changeEnNumToFaNum(items[0])});
                                    prefixe = new String[]{"***"};
                                    // The range is narrowed to a single value before the
                                    // single-entry array is set, so the wheel never indexes past
                                    // it.
                                    second3DigitsSpinner.setMinValue(0);
                                    second3DigitsSpinner.setMaxValue(0);
                                    second3DigitsSpinner.setDisplayedValues(prefixe);
                                    if (perfixTwoSimcartBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                        perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        // Closing the prefix sheet also clears the number list,
                                        // since its numbers belong to the earlier precode.
                                        simcardRecyclerView.setAdapter(null);
                                        Tools.checkVisibilityContainer(rlContainer, false);
                                    }

                                }
                            }, 0));
                            // Opens the precode list sheet with the overlay right after it is
                            // filled.
                            if (perFixSimcartBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {

                                perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                Tools.checkVisibilityContainer(rlContainer, true);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

        cipBillInquiryRequest.launch();

        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);


    }

    /**
     * Requests prefixes for one precode; the precode's first character is replaced by "0" before
     * sending, so "0912" becomes "0" + "912" = "0912". On success it refills the precode list,
     * loads the prefix list and selects its first entry, then shows the wheel panel with the next
     * step button and starts the tour. On failure it shows the server text as a toast and resets
     * the prefix wheel.
     */
    private void prefixInquiry(String precode, int grade) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("op_code", 1);
            inputData.put("p_p", prePostPaid);
            inputData.put("pre_code", "0" + precode.substring(1));
            inputData.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        MasoudService cipBillInquiryRequest = new MasoudService(
                this, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                Statics.PREFIX_SIMCARD_INQUIRY_PR_CODE, inputData,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        progressbarContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {
                        if (progressbarContainer != null)
                            progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(PurchaseSimcardInitiate2Activity.this, new AnnounceDialog(PurchaseSimcardInitiate2Activity.this, message, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        // Each ';' in the description becomes a line break in the toast.
                        Toast.makeText(PurchaseSimcardInitiate2Activity.this, response.getDescription().replace(";", "\n"), Toast.LENGTH_LONG).show();

                        preFixes = new String[]{"***"};
                        // Max is set to 0 before the single-entry array is set, so the wheel range
                        // matches it.
                        second3DigitsSpinner.setMaxValue(0);
                        second3DigitsSpinner.setDisplayedValues(preFixes);


                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {


                        try {
                            String cellList = response.getExtraData().getString("pr_list");
                            preCodes = cellList.split(";");
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PurchaseSimcardInitiate2Activity.this,
                                    R.layout.perfix_simcart_item, preCodes);
                            // Rebuilds the precode list. Unlike the one in precodeInquiry, this
                            // callback updates only the position and the first wheel; the sheet
                            // title, the Farsi conversion and the prefix wheel stay unchanged.
                            listViewPrefixPhone.setAdapter(new PrefixTwoPhoneadapter(PurchaseSimcardInitiate2Activity.this, preCodes, new DataCallback() {
                                @Override
                                public void onDataInserted(String item) {
                                    int p = Integer.parseInt(item);
                                    perCodeselectedposition = p;
                                    if (!preCodes[0].startsWith("*")) {
                                        prefixInquiry(preCodes[p], grade);
                                    }

                                    String[] items = new String[]{preCodes[p]};
                                    fist4DigitsSpinner.setDisplayedValues(items);


                                }
                            }, 0));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            String cellList = response.getExtraData().getString("cell_list");
                            preFixes = cellList.split(";");
                            // The prefix list's callback does nothing; the prefix is chosen on the
                            // wheel, which attempt reads.
                            recyclerViewPrefixTwoPhone.setAdapter(new PrefixTwoPhoneadapter(PurchaseSimcardInitiate2Activity.this, preFixes, new DataCallback() {
                                @Override
                                public void onDataInserted(String item) {

                                }
                            }, 1));
                            // Defaults the chosen prefix to the first entry, which is what lets
                            // attempt run.
                            perFixedselectedposition = 0;
                            txtPerfix.setText("پیش شماره انتخابی " + preFixes[perFixedselectedposition]);
                            // Only the first prefix is copied into prefixe's one slot; the entries
                            // are still in plain digits at this point.
                            prefixe[0] = preFixes[0];

                            // Moves the screen to the wheel step: the next step button replaces
                            // the continue button.
                            linerWheel.setVisibility(View.VISIBLE);
                            lnlSimcardTypeSelected.setVisibility(View.GONE);
                            lnlShowWheel.setVisibility(View.VISIBLE);
                            btnContinuData.setVisibility(View.GONE);
                            nextStep.setVisibility(View.VISIBLE);
                            // Displayed values are cleared before the range grows, because
                            // NumberPicker indexes the displayed array by value and the old array
                            // may be shorter than the new range. The new array is set once the
                            // range fits it; for example, three prefixes give range 0 to 2.
                            second3DigitsSpinner.setDisplayedValues(null);
                            second3DigitsSpinner.setMinValue(0);
                            second3DigitsSpinner.setMaxValue(preFixes.length - 1);
                            // Converted after txtPerfix and prefixe took the plain-digit first
                            // entry; attempt converts the picked entry back.
                            for (int i = 0; i < preFixes.length; i++) {
                                preFixes[i] = Tools.changeEnNumToFaNum(preFixes[i]);
                            }
                            second3DigitsSpinner.setDisplayedValues(preFixes);
                            Integer.parseInt(preFixes[0]);
                            perFixSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            perfixTwoSimcartBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Tools.checkVisibilityContainer(rlContainer, false);


                            // Starts the prefix wheel on the first prefix, matching
                            // perFixedselectedposition = 0.
                            second3DigitsSpinner.setValue(0);

                            // Clears any list from an earlier query so numbers for an old prefix
                            // are not shown.
                            simcardRecyclerView.setAdapter(null);
                            showCaseView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

        cipBillInquiryRequest.launch();

        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);


    }

}
