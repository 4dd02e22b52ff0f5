/*
 * Lets the user search for mobile numbers by pattern, pick one SIM card from the results and pay
 * for it. onCreate reads the starting products and digit presets from the intent, sets up the
 * pickers, list and bottom sheet, and shows the products; attempt sends the chosen pattern as an
 * inquiry and refreshPage rebinds the list. Tapping a list item runs initSimcardProcess, which
 * checks the owner name and opens the bottom sheet; its pay button calls inquiryPaymentWay, which
 * leads to reserveSimcard and opening the returned URL. A result that reaches onActivityResult
 * with request code 555 is approved by approveSimcardPurchase2, which opens ReceiptActivity.
 * selectedSimcard, ownerNameString and referenceGlobal carry state between these asynchronous
 * steps.
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.ReceiptActivity;
import com.sollelia.app.adapters.CustomWheelTextAdapter;
import com.sollelia.app.adapters.SimcardListAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.KarenBusiness;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.dialogs.WalletPasswordDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.MasoudEditText;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSimcardActivity2 extends CSActivity {
    private RecyclerView recyclerView;
    private MasoudEditText etOwnerName;
    SimcardListAdapter simcardAdapter;
    boolean firstRefresh=true;
    /**
     * Grade sent with each inquiry in attempt; read from the "grade" extra.
     */
    private int grade;
    /**
     * Fixed leading part of the searched number; it is the only entry shown by first4DigitsSpinner
     * and comes first in the query built by attempt.
     */
    private String precode;
    /**
     * Fixed second part of the searched number; it is the only entry shown by second3DigitsSpinner
     * and follows precode in the query.
     */
    private String prefix;
    /**
     * Starting positions for the four digit pickers, taken from intent extras; position 0 stands
     * for any digit (see getSelectedDigit).
     */
    private int nr8Digit;
    private int nr9Digit;
    private int nr10Digit;
    private int nr11Digit;
    /**
     * Sent as p_p in the inquiry; read as an int from the prePostPaid extra.
     */
    private int prePostPaid;
    private NumberPicker nr8DigitSpinner;
    private NumberPicker nr9DigitSpinner;
    private NumberPicker nr10DigitSpinner;
    private NumberPicker nr11DigitSpinner;
    /**
     * These two pickers only display precode and prefix; attempt takes those values from the
     * fields, not from the pickers.
     */
    private NumberPicker first4DigitsSpinner;
    private NumberPicker second3DigitsSpinner;

    private Toolbar toolbar;
    private Button nextStep;
    /**
     * Operator code from the op_code extra; forwarded to reserveSimcard and stored on the
     * transaction model during approval.
     */
    private int opCode =1;
    /**
     * Set to "0" in onCreate and sent as prov_code when reserving.
     */
    private String provinceCode = "";
    /**
     * Owner name captured by initSimcardProcess; refreshPage's callback and reserveSimcard read it
     * later.
     */
    private String ownerNameString="";
    private RelativeLayout rlContainer;
    private TextView tvTopLabel;
    /**
     * List currently behind recyclerView; replaced by each successful inquiry result.
     */
    private ArrayList<SimcardProduct> simcardProducts;
    /**
     * Bottom sheet showing the chosen SIM card; its peek height is 0, so the collapsed state is
     * hidden.
     */
    private BottomSheetBehavior bottomSheetSimcardselectedbehavior;
    private View simcardShowItemSelected;
    private TextView tvSimcardNumber;
    private TextView tvSimDescription;
    private Button btnSimcardPayment;
    private Button btnInquerySimcard;
    private CardView crdSelectedSimcard;
    /**
     * Click callback handed to each SimcardListAdapter; refreshPage rebuilds it so it indexes into
     * the list it was given.
     */
    private DataCallback positionDataCallback;
    /**
     * Set when a list item is tapped. The pay button, reserveSimcard and approveSimcardPurchase2
     * all read it, so each of these steps requires a prior selection.
     */
    private SimcardProduct selectedSimcard;
    private LayoutAnimationController animation;
    /**
     * Pay way picked in PaymentWayDialog and passed on to reserveSimcard.
     */
    private String selectedPayWay = "";
    /**
     * ref_no returned by reserveSimcard; onActivityResult sends it back as ref_no when approving
     * the purchase.
     */
    private String referenceGlobal = "";

    private ImageView backIcon;
    /**
     * True when the iswallet extra equals 1. Together with a positive balance, it changes the
     * caption of the next-step button.
     */
    private boolean isWallet = false;
    /**
     * Holds the prePostPaid extra read as a String.
     */
    private String topStr = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 555){
            if (resultCode == RESULT_OK){
                if (data != null && data.hasExtra("result") ){
                    String result = data.getStringExtra("result");
                    int success = 0;
                        // Sent as pay_msg: a fixed caption, a semicolon and the current balance;
                        // for example, a balance of 50000 gives caption;50000.
                        String rrn = "کیف پول;" + Statics.myBalance;


                    if (result.equals("success")){
                        success = 1;
                    }else if (result.equals("failed")){
                        success = 0;
                    }else {
                        success = 200;
                    }

                    // The trace, serial, reference and masked-PAN arguments are all "0" here; only
                    // the reservation reference, message and status vary.
                    approveSimcardPurchase2(referenceGlobal , rrn , success , "0","0","0","0");

                }
            }
        }
    }

    /**
     * Back first closes an open selection sheet, passes false for rlContainer to
     * Tools.checkVisibilityContainer and detaches the list adapter, so the list shows nothing
     * until a new adapter is attached. Otherwise it performs normal back navigation.
     */
    public void onBackPressed() {
        if (bottomSheetSimcardselectedbehavior .getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetSimcardselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
            recyclerView.setAdapter(null);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_purchase_simcard);

        nextStep = findViewById(R.id.next_step_data_button);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        etOwnerName = findViewById(R.id.tv_owner_name);
        recyclerView = findViewById(R.id.recycler_view);
        rlContainer = findViewById(R.id.rl_container);
        tvTopLabel = findViewById(R.id.kookTextView);
        btnInquerySimcard = findViewById(R.id.btn_inquery_simcard);
        simcardShowItemSelected = findViewById(R.id.simcard_item_selected);
        // The sheet is driven through this behavior: code expands it to show a selection and
        // collapses it to dismiss that selection.
        bottomSheetSimcardselectedbehavior = BottomSheetBehavior.from(simcardShowItemSelected);
        tvSimcardNumber = simcardShowItemSelected.findViewById(R.id.tv_simcard_number);
        tvSimDescription = simcardShowItemSelected.findViewById(R.id.tv_package_desc);
        btnSimcardPayment = simcardShowItemSelected.findViewById(R.id.btn_pay);
        crdSelectedSimcard = simcardShowItemSelected.findViewById(R.id.crd_selected_simcard);

        // A peek height of 0 makes the collapsed state fully hidden, which is why collapsing the
        // sheet counts as dismissing it.
        bottomSheetSimcardselectedbehavior.setPeekHeight(0);
        bottomSheetSimcardselectedbehavior.setBottomSheetCallback(

                new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Keeps rlContainer in step when the user drags the sheet shut, not only
                        // when code collapses it.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED){
                            Tools.checkVisibilityContainer(rlContainer, false);
                        }


                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }

                }
        );

        if (getIntent().hasExtra("iswallet")) {
            isWallet = getIntent().getExtras().getInt("iswallet") == 1;
        }
        if (getIntent().hasExtra("prePostPaid")) {
            topStr = getIntent().getStringExtra("prePostPaid");
        }
        // Long.parseLong requires Statics.myBalance to hold a plain integer string. In wallet
        // mode, a positive balance switches the button to the payment caption.
        if (isWallet && Long.parseLong(Statics.myBalance )> 0) {
            nextStep.setText("پرداخت");
        }

        if (getIntent().hasExtra("products")){
            // The products extra must hold at least one item, because the top label is taken from
            // the sim type of item 0.
            simcardProducts = (ArrayList<SimcardProduct>) getIntent().getSerializableExtra("products");
            tvTopLabel.setText(Tools.getSimCardTypeName(this, simcardProducts.get(0).getSimType()));
        }


        // op_code is read without a hasExtra check, and getExtras returns null for an intent
        // without extras, so the intent must carry extras.
        opCode = getIntent().getExtras().getInt("op_code");
        // The province is fixed to "0" for every reservation made from this screen.
        provinceCode = "0";
        ToolbarMenu();

        // Tapping the container outside the sheet behaves like back and closes the selection.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (getIntent().hasExtra("iswallet")) {
            isWallet = getIntent().getExtras().getInt("iswallet") == 1;
        }
        if (isWallet && Long.parseLong(Statics.myBalance )> 0) {
            nextStep.setText("پرداخت");
        }
        if (getIntent().hasExtra("precode")) {
            precode = getIntent().getExtras().getString("precode");
        }
        if (getIntent().hasExtra("prefix")) {
            prefix = getIntent().getExtras().getString("prefix");
        }
        if (getIntent().hasExtra("nr8Digit")) {
            nr8Digit = getIntent().getExtras().getInt("nr8Digit", -1);
        }
        if (getIntent().hasExtra("nr9Digit")) {
            nr9Digit = getIntent().getExtras().getInt("nr9Digit", -1);
        }
        if (getIntent().hasExtra("nr10Digit")) {
            nr10Digit = getIntent().getExtras().getInt("nr10Digit", -1);
        }
        if (getIntent().hasExtra("nr11Digit")) {
            nr11Digit = getIntent().getExtras().getInt("nr11Digit", -1);
        }
        if (getIntent().hasExtra("prePostPaid")) {
            // Same key that was read as a String into topStr above; here it is read as an int with
            // a default of -1.
            prePostPaid = getIntent().getExtras().getInt("prePostPaid", -1);
        }
        if (getIntent().hasExtra("grade")) {
            grade = getIntent().getExtras().getInt("grade", -1);
        }
        opCode = getIntent().getExtras().getInt("op_code");
        provinceCode = "0";
        second3DigitsSpinner = findViewById(R.id.second_3digits);
        first4DigitsSpinner = findViewById(R.id.first_4digits);
        nr8DigitSpinner = findViewById(R.id.nr_8_digit);
        nr9DigitSpinner = findViewById(R.id.nr_9_digit);
        nr10DigitSpinner = findViewById(R.id.nr_10_digit);
        nr11DigitSpinner = findViewById(R.id.nr_11_digit);
        String[] digitsArray = getResources().getStringArray(R.array.digits);

        new CustomWheelTextAdapter(
                this, digitsArray, null);

        // Each of these pickers gets a single displayed value; with its default minimum and
        // maximum of 0, it cannot be scrolled.
        String[] firstFourDigits = new String[]{precode};
        String[] secondThreeDigits = new String[]{prefix};

        first4DigitsSpinner.setDisplayedValues(firstFourDigits);
        second3DigitsSpinner.setDisplayedValues(secondThreeDigits);


        // Each digit picker covers positions 0 to digitsArray.length-1 and starts at the preset
        // from the intent; getSelectedDigit later turns a position into a digit or a wildcard.
        nr8DigitSpinner.setMinValue(0);
        nr8DigitSpinner.setMaxValue(digitsArray.length-1);
        nr8DigitSpinner.setValue(nr8Digit);
        nr8DigitSpinner.setDisplayedValues(digitsArray);

        nr9DigitSpinner.setMinValue(0);
        nr9DigitSpinner.setMaxValue(digitsArray.length-1);
        nr9DigitSpinner.setDisplayedValues(digitsArray);
        nr9DigitSpinner.setValue(nr9Digit);

        nr10DigitSpinner.setMinValue(0);
        nr10DigitSpinner.setMaxValue(digitsArray.length-1);
        nr10DigitSpinner.setDisplayedValues(digitsArray);
        nr10DigitSpinner.setValue(nr10Digit);

        nr11DigitSpinner.setMinValue(0);
        nr11DigitSpinner.setMaxValue(digitsArray.length-1);
        nr11DigitSpinner.setDisplayedValues(digitsArray);
        nr11DigitSpinner.setValue(nr11Digit);

        btnInquerySimcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes any open selection and its container before sending the new search. Any
                // exception thrown while doing so is printed and swallowed.
                try {
                    bottomSheetSimcardselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    Tools.checkVisibilityContainer(rlContainer, false);
                    attempt();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Asks which payment ways are open for product code 365000, the same code that
        // reserveSimcard uses; selectedSimcard must already be set by a list tap.
        btnSimcardPayment.setOnClickListener(v -> inquiryPaymentWay(0, 365000, Statics.FINANCIAL_TRANSACTION_INIT_MTI, selectedSimcard.getAmount()));

        // Shows the products from the intent before any search is made.
        refreshPage(simcardProducts);
    }






    /**
     * Called from the list callback after a tap has set selectedSimcard. It checks the owner name;
     * when a name is present, it builds the summary text, records it in Statics, stores the name
     * on the product and opens the sheet.
     */
    protected void initSimcardProcess() {
        View focusView = null;
        boolean cancel = false;

        etOwnerName.setError(null);

        ownerNameString = etOwnerName.getText().toString();

        // An empty name marks the field with an error and focuses it. The sheet stays closed and
        // ownerNameString holds the empty text, so refreshPage's callback also leaves rlContainer
        // hidden.
        if (TextUtils.isEmpty(ownerNameString)) {
            etOwnerName.setError(getString(R.string.empty_field_error_fa));
            focusView = etOwnerName;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The summary holds the stored cell number with a leading 0 (9121234567 is shown as
            // 09121234567), the amount formatted by Tools.formatPriceToFarsi with its unit, and
            // the sim type name.
            String tempDetails = getString(R.string.selected_cell_no_label) +
                    "0" + selectedSimcard.getCellNumber() + "\n" +
                    getString(R.string.insert_paayment_price_label_fa) + ": " +
                    Tools.formatPriceToFarsi(selectedSimcard.getAmount()) + " " +
                    getString(R.string.amount_unit_irr_fa) +
                    "\n" +
                    getString(R.string.sim_type_label) +
                    Tools.getSimCardTypeName(this,selectedSimcard.getSimType());
            Statics.setLastTransactionLabel(label);
            Statics.setLastTransactionDetails(tempDetails);
            String fullLabel = label + "\n" + tempDetails;




            selectedSimcard.setOwnerName(etOwnerName.getText().toString());


            // Only a collapsed (hidden) sheet is opened and filled. If it is already expanded,
            // tapping another item changes selectedSimcard but leaves the shown description as it
            // was.
            if (bottomSheetSimcardselectedbehavior .getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetSimcardselectedbehavior .setState(BottomSheetBehavior.STATE_EXPANDED);
                Tools.checkVisibilityContainer(rlContainer, true);
                tvSimDescription.setText(tempDetails);
                // Tapping the card inside the sheet collapses it again, the same way back does.
                crdSelectedSimcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomSheetSimcardselectedbehavior .getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetSimcardselectedbehavior .setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Tools.checkVisibilityContainer(rlContainer, false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void attempt() {
        // Example: precode "912", prefix "123" and pickers at positions 0, 4, 1 and 8 give
        // "912123" + "*307" = "912123*307", where * leaves that digit open.
        String cellNum = precode + prefix + (getSelectedDigit(nr8DigitSpinner.getValue()) + getSelectedDigit(nr9DigitSpinner.getValue()) +
                getSelectedDigit(nr10DigitSpinner.getValue()) + getSelectedDigit(nr11DigitSpinner.getValue()));

        JSONObject requestData = new JSONObject();
        try {
            // op_code is sent as the literal 1 here, whereas reserveSimcard sends the opCode
            // field.
            requestData.put("op_code", 1);
            requestData.put("query", cellNum);
            requestData.put("p_p", prePostPaid);
            requestData.put("pre_code", precode);
            requestData.put("pre_fix", prefix);
            requestData.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Statics.setLastTransactionLabel(label);
        Statics.setPaymentDetails(label);
        MasoudService service = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                Statics.AVAILABLE_SIMCARD_INQUIRY2_PR_CODE, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject object) {
                // Hides the loading overlay that was made visible after launch.
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject object) {
                try {
                    String receivedCellList = null;

                    try {
                        // If cell_list is missing, receivedCellList stays null, and the parse
                        // result then decides between the list and the no-SIM dialog.
                        receivedCellList = object.getExtraData().getString("cell_list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (simcardProducts != null) simcardProducts.clear();
                    simcardProducts = SimcardProduct.getSimcardProduct(receivedCellList);
                    // A null or empty parse result shows the no-SIM message and attaches an empty
                    // adapter, so the items from the previous search disappear.
                    if(simcardProducts != null && simcardProducts.size() > 0){
                        if (simcardProducts != null){
                            for (int x = 0; x < simcardProducts.size(); x++){
                                refreshPage(simcardProducts);
                            }
                        }
                    }else {
                        Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, getString(R.string.error_no_simcard_found_fa), null, 0, null));
                        simcardProducts = new ArrayList<>();
                        simcardAdapter = new SimcardListAdapter(PurchaseSimcardActivity2.this, simcardProducts, positionDataCallback);
                        recyclerView.setAdapter(simcardAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject object) {


                simcardProducts = new ArrayList<>();
                simcardAdapter = new SimcardListAdapter(PurchaseSimcardActivity2.this, simcardProducts, positionDataCallback);
                recyclerView.setAdapter(simcardAdapter);
                // For codes below 1000, the server's description is shown with commas turned into
                // line breaks; higher codes use the local text from Tools.getErrorMessage.
                Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, object.getRespCode() < 1000 ? object.getDescription().replace(",", "\r\n") : Tools.getErrorMessage(PurchaseSimcardActivity2.this, object.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                if (progressbarContainer != null)
                    progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, message, null, 3, null));
            }
        });

        service.launch();
        // The overlay is raised above sibling views and redrawn before it is made visible, so it
        // covers the form while the request runs.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fillHelp() {
        // Adds the single help entry for this search screen to helps.
        helps.add(new HelpItem(getString(R.string.KH_BUYSIMCARD_INQ1_TITLE),getString(R.string.KH_BUYSIMCARD_INQ1_BODY), R.drawable.ic_sim));
    }

    /**
     * Picker position 0 is the wildcard "*"; position n stands for digit n-1, so 1 gives "0" and
     * 10 gives "9".
     */
    private String getSelectedDigit(int value){
        if(value == 0){
            return "*";
        }else {
            return ""+(value-1);
        }
    }

    private void doSimcardPaymentSep(long amount, String ownerName, String ppr) {
            progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server (authorization MTI, code 100004) which payment ways are open for the amount.
     * It then either lets the user choose or reserves directly with the only available way.
     */
    private void inquiryPaymentWay(int payReq, int packageCode, int paymentMethodTi, String priceAmount) {

        JSONObject requestData = new JSONObject();

        try {
            requestData.put("req_type", payReq);
            requestData.put("ppr_code", packageCode);
            requestData.put("pmti", paymentMethodTi);
            requestData.put("amnt", priceAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService service = new MasoudService(PurchaseSimcardActivity2.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100004, requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject object) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject object) {
                // Each flag becomes true only when its value is exactly the string "1".
                boolean iswallet = false;
                boolean sepmpg = false;
                boolean mcampg = false;
                // flags are read in this order; once one is missing, the remaining ones stay false
                try {
                    iswallet = object.getExtraData().getString("iswallet").equals("1");
                    sepmpg = object.getExtraData().getString("sepmpg").equals("1");
                    mcampg = object.getExtraData().getString("mcampg").equals("1");
                }catch (Exception e){
                }

                // Used only by PaymentWayDialog; it stores the pick and reserves the selected SIM
                // card with it.
                DataCallback listener = payWay -> {
                    selectedPayWay = payWay;
                    reserveSimcard(selectedSimcard, opCode, ownerNameString, provinceCode, selectedPayWay);
                };

                // Case table: with no way open, a try-later message is shown; with two or three
                // open, the user chooses; with exactly one open, the card is reserved directly
                // with "mca", "sep" or "wallet". For example, sepmpg alone goes straight to
                // reserveSimcard with "sep".
                if(!mcampg && !sepmpg && !iswallet){
                    Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, "در حال حاضر پرداخت امکان پذیر نمی باشد. \n لطفا چند دقیقه دیگر تلاش کنید.", null, 3, null));
                }else if (mcampg && sepmpg && iswallet|| mcampg && sepmpg ||mcampg && iswallet|| sepmpg && iswallet){
                    Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new PaymentWayDialog(PurchaseSimcardActivity2.this, 0, iswallet, mcampg, sepmpg, listener));
                } else if (mcampg && !sepmpg && !iswallet){
                    reserveSimcard(selectedSimcard, opCode, ownerNameString, provinceCode, "mca");
                }else if (!mcampg && sepmpg && !iswallet){
                    reserveSimcard(selectedSimcard, opCode, ownerNameString, provinceCode, "sep");
                }else if (!mcampg && !sepmpg && iswallet){
                    reserveSimcard(selectedSimcard, opCode, ownerNameString, provinceCode, "wallet");
                }else {
                    reserveSimcard(selectedSimcard, opCode, ownerNameString, provinceCode, "wallet");
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject object) {
                progressbarContainer.setVisibility(View.GONE);
                // Uses the same message rule as the inquiry (server description below 1000, local
                // text above), but without the comma replacement.
                Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, object.getRespCode() < 1000 ? object.getDescription() : Tools.getErrorMessage(PurchaseSimcardActivity2.this, object.getRespCode()), null, 3, null));

            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, message, null, 3, null));
            }
        });

        service.launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reserves the chosen number for payment under code 365000 and opens the URL that the server
     * returns.
     */
    private void reserveSimcard(SimcardProduct selectedPackage, int operatorType, String ownerName, String provinceCode, String payWay) {
        JSONObject requestData = new JSONObject();

        try {

            // req_type is filled with the product's sim type, and amnt with its amount string.
            requestData.put("sim_id", selectedPackage.getCode());
            requestData.put("req_type", selectedPackage.getSimType());
            requestData.put("amnt", selectedPackage.getAmount());
            requestData.put("op_code", operatorType);
            requestData.put("owner_name", ownerName);
            requestData.put("prov_code", provinceCode);
            requestData.put("cell_no", selectedPackage.getCellNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService service = new MasoudService(PurchaseSimcardActivity2.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 365000 , requestData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject object) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject object) {
                String sepUrl = "";
                try {
                    // ref_no is kept in referenceGlobal so the later approval can name this
                    // reservation; if reading it fails, the previous value stays.
                    referenceGlobal = object.getExtraData().getString("ref_no");
                    sepUrl = object.getExtraData().getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // ACTION_VIEW hands the URL to whichever app handles it; any failure to parse
                    // or start it is printed and swallowed.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse(sepUrl));
                    startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    object.getExtraData().getString("required");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject object) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, object.getRespCode() < 1000 ? object.getDescription() : Tools.getErrorMessage(PurchaseSimcardActivity2.this, object.getRespCode()), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                // 4xx status codes mark the stored transaction with type 1, and any other code
                // with type 2; for example, 404 gives 1, while 503 or 0 gives 2.
                int messageType = (Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500) ? 1 : 2;
                // The local transaction record matching the request's trace number gets this type
                // and the message.
                DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), messageType, message);
            }
        });

        service.launch();
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the approval (approve MTI, code 340000) for a reserved purchase. Every outcome except
     * response code 263 opens ReceiptActivity; isSuccess is 1 for a paid purchase, 0 for a failed
     * one and 200 for any other reported result.
     */
    private void approveSimcardPurchase2(String rrn, String paymentResult, int isSuccess,
                                  String traceNo, String serialNo, String referenceNo, String maskedPan) {


        JSONObject extraData = new JSONObject();
        // The model is filled here and completed in the callbacks, which capture it; it becomes
        // the receipt's transactionModel extra.
        TransactionNewItemModel transactionNewItemModel = new TransactionNewItemModel();
        transactionNewItemModel.setPrCode(340000);
        transactionNewItemModel.setOccurrence("now");
        transactionNewItemModel.setTitleFa("سیمکارت همراه اول");
        // Double.valueOf requires the product amount to be a numeric string.
        transactionNewItemModel.setOriginalAmount(Double.valueOf(selectedSimcard.getAmount()));
        transactionNewItemModel.setAddData("");
        transactionNewItemModel.setpType(String.valueOf(selectedSimcard.getSimType()));
        transactionNewItemModel.setCellNumber(selectedSimcard.getCellNumber());
        transactionNewItemModel.setPaymentRRN(referenceNo);
        transactionNewItemModel.setOperatorId(opCode);


        try {
            // Argument-to-field mapping: maskedPan to bank_id, isSuccess to pay_resp,
            // paymentResult to pay_msg, traceNo to pay_trace, rrn to ref_no, referenceNo to rrn
            // and serialNo to s_ref_no.
            extraData.put("bank_id", maskedPan);
            extraData.put("pay_resp", isSuccess);
            extraData.put("pay_msg", paymentResult);
            extraData.put("pay_trace", traceNo);
            extraData.put("ref_no", rrn);
            extraData.put("rrn", referenceNo);
            extraData.put("s_ref_no", serialNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MasoudService approvedPurchaseService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 340000, extraData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject object) {
                progressbarContainer.setVisibility(View.GONE);

                // Reads balance into Statics.myBalance and ref_no into the model's local serial;
                // Integer.valueOf requires ref_no to be decimal digits.
                try {
                    Statics.myBalance = object.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    transactionNewItemModel.setLocalSerial(Integer.valueOf(object.getExtraData().getString("ref_no")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject object) {

                String cellNumber = null;

                try {
                    Statics.myBalance = object.getExtraData().getString("balance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a paid purchase (isSuccess 1) fills the product with registration data and
                // keeps the activity open; 0 and 200 go to the receipt and finish.
                if (isSuccess == 1) {
                    try {
                        String regiserCode = object.getExtraData().getString("reg_code");
                        selectedSimcard.setRegisterCode(regiserCode);
                        String expiredDateTime = object.getExtraData().getString("exp_date");
                        // exp_date is parsed with the Date(String) constructor and stored as text
                        // from Tools.calcTime; an empty value leaves the expiration unset.
                        if(expiredDateTime != null  && expiredDateTime.length() > 0){
                            Date expiry = new Date(expiredDateTime);
                            selectedSimcard.setExpirationDate(Tools.calcTime(expiry, true));
                        }
                        // A 0 is prepended to the returned cell_no, so 9121234567 becomes
                        // 09121234567; this value is also used in the details caption below.
                        cellNumber = "0" + object.getExtraData().getString("cell_no");
                        selectedSimcard.setCellNumber(cellNumber);
                        if(object.getExtraData().has("bill_id")){
                            String billId = object.getExtraData().getString("bill_id");
                            selectedSimcard.setBillId(billId);
                        }
                        if(object.getExtraData().has("pay_id")){
                            String payId = object.getExtraData().getString("pay_id");
                            selectedSimcard.setPayId(payId);
                        }
                        selectedSimcard.setOwnerName(etOwnerName.getText().toString());
                        selectedSimcard.setPurchaseTime(Tools.calcTime(new Date(), true));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(PurchaseSimcardActivity2.this, ReceiptActivity.class);
                    transactionNewItemModel.setStatus(1);
                    intent.putExtra("simcard", selectedSimcard);
                    // In this branch, the model's cell number field carries the sim type, and the
                    // add data joins the cell number and register code as cell=code.
                    transactionNewItemModel.setCellNumber(String.valueOf(selectedSimcard.getSimType()));
                    transactionNewItemModel.setAddData(selectedSimcard.getCellNumber()+"="+selectedSimcard.getRegisterCode());
                    intent.putExtra("transactionModel", transactionNewItemModel);
                    startActivity(intent);
                    Statics.setLastTransactionLabel(label);
                    String lastTransactionCaption = getString(R.string.owner_name_label) + etOwnerName.getText() +
                            "\n" +
                            getString(R.string.sold_cell_no_label) +
                            cellNumber +
                            "\n" +
                            getString(R.string.sim_type_label) +
                            Tools.getSimCardTypeName(PurchaseSimcardActivity2.this,selectedSimcard.getSimType());

                    // The details caption starts with a line break and lists the owner name, the
                    // sold number and the sim type.
                    Statics.setLastTransactionDetails("\n" + lastTransactionCaption);

                } else {
                    Intent intent = new Intent(PurchaseSimcardActivity2.this, ReceiptActivity.class);
                    // A status of 200 is kept as is; any other value that is not 1 becomes 0.
                    transactionNewItemModel.setStatus(isSuccess == 200 ? 200 : 0);
                    intent.putExtra("transactionModel", transactionNewItemModel);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject object) {
                // Code 263 is the one failure that neither shows a receipt nor closes the screen;
                // it only reads the required field.
                if (object.getRespCode() != 263) {
                    Intent intent = new Intent(PurchaseSimcardActivity2.this, ReceiptActivity.class);
                    transactionNewItemModel.setStatus(isSuccess == 200 ? 200 : 0);
                    intent.putExtra("transactionModel", transactionNewItemModel);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        object.getExtraData().getString("required");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                Intent intent = new Intent(PurchaseSimcardActivity2.this, ReceiptActivity.class);
                // Here the receipt gets only the pr_code extra instead of the transaction model.
                intent.putExtra("pr_code", 340000);
                transactionNewItemModel.setStatus(isSuccess == 200 ? 200 : 0);
                // A paid number is kept for KarenBusiness.launchRemainedSimcardTransactions to
                // approve again.
                if (isSuccess == 1) {
                    KarenBusiness.addRemainedSimcardTransaction(selectedSimcard.getCode(), selectedSimcard.getSimType(), Long.parseLong(selectedSimcard.getAmount()), opCode, etOwnerName.getText().toString(), traceNo);
                }
                startActivity(intent);
                finish();
            }
        });

        approvedPurchaseService.launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Gates approval behind the wallet password. With no password stored, the register dialog runs
     * first; otherwise the entered text must equal the stored password, and the seven arguments go
     * to approveSimcardPurchase2 in the same order.
     */
    private void approveSimcardPurchaseWithPassword(String _bankId, String _payMsg, int _payResp, String _payTrace, String _refNo, String _rrn, String pncStatus) {
        if (Statics.getPassword().equals(""))
            showRegisterPasswordDialog(_bankId, _payMsg, _payResp, _payTrace, _refNo, _rrn, pncStatus);
        else
            Tools.displaySafeDialog(this, new WalletPasswordDialog(this, result -> {
                if (Statics.getPassword().equals(result))
                    approveSimcardPurchase2(_bankId,_payMsg,_payResp,_payTrace,_refNo,_rrn,pncStatus);
                else if (result.equals("cncl")) {
                    progressbarContainer.setVisibility(View.GONE);
                    // Both cancel and a wrong password write to the newest local transaction
                    // (Statics.getMaxTranId) with message type 1, appending the reason to _payMsg.
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, _payMsg + "\n" + getString(R.string.message_error_cancel_wallet_password));
                } else {
                    Tools.displaySafeDialog(PurchaseSimcardActivity2.this, new AnnounceDialog(PurchaseSimcardActivity2.this, getString(R.string.message_error_entered_wrong_wallet_password), null, 3, null));
                    DatabaseManager.dbh.updateLastTransaction(Statics.getMaxTranId(), 1, _payMsg + "\n" + getString(R.string.message_error_entered_wrong_wallet_password));
                }
            }, 1));
    }

    /**
     * Register dialog (mode 0): "del" clears the stored password, "cncl" stops with the overlay
     * hidden, and any other text is saved as the new password. Except on cancel, it goes back to
     * approveSimcardPurchaseWithPassword to check again.
     */
    private void showRegisterPasswordDialog(String _bankId,String _payMsg , int _payResp , String _payTrace , String _refNo , String _rrn , String pncStatus) {
        Tools.displaySafeDialog(this, new WalletPasswordDialog(this, result -> {
            if (result.equals("del")) {
                Statics.setPassword("");
                Toast.makeText(PurchaseSimcardActivity2.this, getString(R.string.message_password_deleted), Toast.LENGTH_SHORT).show();
            } else if (result.equals("cncl")) {
                progressbarContainer.setVisibility(View.GONE);
                return;
            } else {
                Toast.makeText(PurchaseSimcardActivity2.this, getString(R.string.message_password_saved), Toast.LENGTH_SHORT).show();
                Statics.setPassword(result);
            }
            approveSimcardPurchaseWithPassword(_bankId, _payMsg, _payResp, _payTrace, _refNo, _rrn, pncStatus);
        }, 0));
    }

    /**
     * Rebinds the list to the given products. The new callback captures this list, so a tapped
     * position string such as "2" selects the third item of the list passed in.
     */
    private void refreshPage(ArrayList<SimcardProduct> simcardProducts) {
        positionDataCallback = position -> {
            selectedSimcard = simcardProducts.get(Integer.parseInt(position));
            initSimcardProcess();
            // rlContainer is shown only when initSimcardProcess found a non-empty owner name.
            if (!TextUtils.isEmpty(ownerNameString))
                rlContainer.setVisibility(View.VISIBLE);
        };

        // The first refresh builds and attaches a new adapter; later calls only notify the adapter
        // that is already attached.
        if (firstRefresh) {
            simcardAdapter = new SimcardListAdapter(this, simcardProducts, positionDataCallback);
            recyclerView.setAdapter(simcardAdapter);
        } else {
            simcardAdapter.notifyDataSetChanged();
        }
        recyclerView.setLayoutAnimation(animation);

        // A fresh LinearLayoutManager is set on every call.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
