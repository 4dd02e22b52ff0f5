/*
 * An activity where the user looks up a bill, phone charge or vehicle charge by typing an
 * identifier or scanning a barcode, and manages saved identifiers. onCreate reads the intent
 * extras (position, title, hint, min and max length), wires the views and, for the listed
 * positions, asks GetBillID for the saved-id list. A tapped saved-id row reaches dataCallback with
 * an index and an action code: "u" goes through an input dialog and TitleInputCallback, "d" goes
 * through a confirmation dialog and DeleteBillClickListener, and both end in
 * deletAndUpdateBillQuiry, while any other code copies the row into the input. The inquire button
 * checks the length and calls billInquiry, whose success fills one of three receipt layouts chosen
 * by position and expands the bottom sheet. The sheet state and the rlContainer overlay are kept
 * in step by the back handlers, the sheet callback and HideReceiptRunnable, and every request
 * shows progressbarContainer when launched and hides it in jobsWhenResultReceived.
 */
package com.sollelia.app.fragmentinquiry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.BillIdShowAdapter;
import com.sollelia.app.adapters.ViolationAdapter;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.BillDataModel;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.ViolationMainModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements ZXingScannerView.ResultHandler so the scanner view can hand decoded barcodes to
 * handleResult; the activity registers itself again on every resumeCameraPreview call.
 */
public class WaterInqueryFragment extends CSActivity implements ZXingScannerView.ResultHandler {
    private Button btnInquery;
    private ImageView backIcon;
    private Toolbar toolbar;
    private TextView txtBillInqueryTitle;
    private TextView txtBillTitle;
    /**
     * Given to both the saved-id adapter and the violation adapter; its lambda reads parts[0] as
     * an index into billIdModels and parts[1] as an action code.
     */
    private DatasCallback dataCallback;
    /**
     * Each GetBillID success replaces this list outright, so row indexes sent to dataCallback
     * refer only to the latest list.
     */
    private ArrayList<BillIdModel> billIdModels = new ArrayList<>();
    private EditText editBile;
    private LinearLayout billService,
            bill1Services,
            lnlBill2Phone;
    private RecyclerView recyclerShowBillId;
    private RecyclerView recyclerBillViolation;
    private View reciptBottomSheet,nestedBillViolation, receiptMobilePhoneBottomSheet;
    /**
     * Package-private so HideReceiptRunnable can collapse it; an EXPANDED state makes back close
     * the sheet instead of the activity.
     */
    BottomSheetBehavior reciptBottomSheetBehavior;
    private String hintDescription;
    private ImageView imgLogoRecipt;
    private TextView tvBillId,
            tvPatId,
            tvAmount,
            tvBillTitle,
            tvPaymentDate,
            tvPreviousCheck,
            tvCurrentCheck,
            txtbillIdMidel,
            txtPayIdMidel,
            txtPayIdFull,
            txtAmountFull,
            txtamountMidle,
            txtBillIdEnd;
    private CheckedTextView midtermLabel;
    private CheckedTextView endtermLabel;
    /**
     * Stays -1 until a term label is tapped; the midterm label sets 1 and the end-term label sets
     * 2.
     */
    private int billType = -1;
    /**
     * Single-bill result, used for positions other than 4, 5 and 9.
     */
    private BillDataModel billDataModel;
    /**
     * Mid-term and full-term bills, parsed only for positions 4 and 5.
     */
    private BillDataModel billDataMidModel;
    private BillDataModel billDataFullModel;
    /**
     * Violation data, parsed only for position 9.
     */
    private ViolationMainModel violationBillModel;
    private LinearLayout lnlPaymentDate,
            lnlPreviousCheck;
    private ImageView imgLogo;
    LinearLayout crdReceiptMobilePhone, receiptLayout;
    /**
     * Written by TitleInputCallback just before it sends the update request.
     */
    String inputTitle;
    /**
     * Overlay shown while the receipt sheet is expanded; tapping it schedules HideReceiptRunnable.
     */
    RelativeLayout rlContainer;
    private Button buttonPay;
    private String inquiryType;
    /**
     * Bounds for the typed identifier, taken from the "min" and "max" extras, which default to 6
     * and 13.
     */
    int minLength;
    int maxLength;
    private ZXingScannerView mScannerView;
    private LinearLayout lnlShowBarcode;
    private FrameLayout cameraContainer;
    private ProgressbarContainer progressbarContainer;
    private String billTitle;
    /**
     * Service code from the "position" extra; it picks the logo, the validation message and the
     * receipt layout that billInquiry fills.
     */
    private String position;

    /**
     * Joins prefix, minLength, middle, maxLength and suffix into one message; with 6 and 13 the
     * text is prefix + "6" + middle + "13" + suffix.
     */
    private void showDialog(int minLength, int maxLength, String prefix, String middle, String suffix) {
        AnnounceDialog announceDialog = new AnnounceDialog(this, prefix + minLength +
                middle + maxLength + suffix, null, 0, null);
        Tools.displaySafeDialog(this, announceDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_inquiry_by_id);
        rlContainer = findViewById(R.id.rl_container);

        (rlContainer).setOnClickListener((view) -> {
            // After 50 ms HideReceiptRunnable hides this overlay and collapses the sheet, and the
            // sheet callback then reacts to the COLLAPSED state as well.
            new Handler().postDelayed(new HideReceiptRunnable(this), 50);

        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon closes an expanded sheet first and finishes the activity only when
                // the sheet is in any other state, the same rule as onBackPressed.
                if (reciptBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    Tools.checkVisibilityContainer(rlContainer, false);
                } else {
                    finish();
                }
            }
        });
        billService = findViewById(R.id.bill_Services);

        receiptLayout = findViewById(R.id.recipt);

        imgLogo = findViewById(R.id.img_logo);

        bill1Services = findViewById(R.id.bill_1_Services);
        lnlBill2Phone = findViewById(R.id.lnl_bill_2_phone);
        // Violations list in recycler_Car, as in BillInqueryByIdActivity.
        recyclerBillViolation = findViewById(R.id.recycler_Car);
        recyclerBillViolation.setLayoutManager(new LinearLayoutManager(this));
        // nestedBillViolation is the same view object as recyclerBillViolation, so billInquiry's
        // visibility changes on it show or hide the violation list itself.
        nestedBillViolation = recyclerBillViolation;
        recyclerShowBillId = findViewById(R.id.recycler_show_bill_id);
        recyclerShowBillId.setLayoutManager(new LinearLayoutManager(this));
        imgLogoRecipt = receiptLayout.findViewById(R.id.img_logo);
        cameraContainer = findViewById(R.id.camera_container);

        // The scanner view is added to cameraContainer here, but its camera starts only when the
        // barcode toggle opens the container.
        mScannerView = new ZXingScannerView(this);

        cameraContainer.addView(mScannerView);
        tvBillTitle = receiptLayout.findViewById(R.id.tv_bill_title);
        tvAmount = receiptLayout.findViewById(R.id.tv_amount);
        tvBillId = receiptLayout.findViewById(R.id.tv_bill_id);

        tvPaymentDate = receiptLayout.findViewById(R.id.tv_paymentDate);
        tvPatId = receiptLayout.findViewById(R.id.tv_pay_id);
        tvCurrentCheck = receiptLayout.findViewById(R.id.tv_currentCheck);
        tvPreviousCheck = receiptLayout.findViewById(R.id.tv_previousCheck);

        txtAmountFull = receiptLayout.findViewById(R.id.end_term_amount_field);
        txtamountMidle = receiptLayout.findViewById(R.id.middle_term_amount_field);
        midtermLabel = receiptLayout.findViewById(R.id.choose_middle_term_label);
        endtermLabel = receiptLayout.findViewById(R.id.choose_end_term_label);
        lnlPaymentDate = receiptLayout.findViewById(R.id.lnl_paymentDate);
        lnlPreviousCheck = receiptLayout.findViewById(R.id.lnl_previousCheck);


        reciptBottomSheet = findViewById(R.id.recipt_bottom_sheet);
        reciptBottomSheetBehavior = BottomSheetBehavior.from(reciptBottomSheet);
        // With a peek height of 0 the collapsed sheet takes no visible space, so the receipt
        // appears only through setState(STATE_EXPANDED).
        reciptBottomSheetBehavior.setPeekHeight(0);
        // The pay button sits inside the sheet; billInquiry shows it for bill results and hides it
        // for violations.
        buttonPay = reciptBottomSheet.findViewById(R.id.btn_pay_bill);

        reciptBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Any collapse, including one from a user drag, also hides the overlay.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Tools.checkVisibilityContainer(rlContainer, false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Each slide callback installs a new touch listener on the sheet; it returns false
                // for DOWN and MOVE so they pass on, and true for UP, CANCEL, OUTSIDE and every
                // other action, which consumes them.
                bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = MotionEventCompat.getActionMasked(motionEvent);
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                return false;
                            case MotionEvent.ACTION_UP:
                                return true;
                            case MotionEvent.ACTION_CANCEL:
                                return true;
                            case MotionEvent.ACTION_OUTSIDE:
                                return true;
                        }

                        return true;
                    }
                });
            }
        });

        // The two labels work as a pair: tapping the unchecked one checks it, unchecks the other
        // and sets billType, while tapping the already-checked one changes nothing.
        midtermLabel.setOnClickListener((view -> {
            if (!midtermLabel.isChecked()) {
                billType = 1;
                midtermLabel.setChecked(true);
                endtermLabel.setChecked(false);
            }
        }));
        endtermLabel.setOnClickListener((view -> {
            if (!endtermLabel.isChecked()) {

                billType = 2;
                midtermLabel.setChecked(false);
                endtermLabel.setChecked(true);
            }
        }));
        // This card holds the mid-term and end-term id fields used for positions 4 and 5; the
        // single-bill branch of billInquiry hides it.
        crdReceiptMobilePhone = findViewById(R.id.crd_receipt_mobile_phone);
        txtBillIdEnd = crdReceiptMobilePhone.findViewById(R.id.txt_billId_end_term);
        txtbillIdMidel = crdReceiptMobilePhone.findViewById(R.id.txt_billid);
        txtPayIdMidel = crdReceiptMobilePhone.findViewById(R.id.txt_payid);
        txtPayIdFull = crdReceiptMobilePhone.findViewById(R.id.txt_payId_end_term);
        lnlShowBarcode = findViewById(R.id.lnl_show_barcode);
        lnlShowBarcode.setEnabled(true);

        toolbar = findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        txtBillInqueryTitle = findViewById(R.id.txt_inquery_title);
        progressbarContainer = findViewById(R.id.loading_container);
        Intent intent = getIntent();

        // A missing int extra falls back to 6 or 13, and a missing string extra leaves its field
        // null.
        try {
            position = intent.getStringExtra("position");
            billTitle = intent.getStringExtra("title");
            hintDescription = intent.getStringExtra("hintDescription");
            inquiryType = intent.getStringExtra("inquiryType");
            minLength = intent.getIntExtra("min", 6);
            maxLength = intent.getIntExtra("max", 13);
            inquiryType = intent.getStringExtra("inquiryType");
        } catch (Exception e) {
            e.printStackTrace();
        }


        editBile = (EditText) findViewById(R.id.edit_bill);
        btnInquery = (Button) findViewById(R.id.btn_inquery);
        // The inquiry button shows the inquiryType extra as its label, and the heading shows the
        // title extra.
        btnInquery.setText(inquiryType);
        txtBillTitle = (TextView) findViewById(R.id.txt_inquery_title);
        txtBillTitle.setText(billTitle);

        try {
            // The LengthFilter caps what can be typed at maxLength characters.
            editBile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        editBile.setHint(hintDescription);
        editBile.setActivated(true);
        try {
            // Positions 1, 2 and 9 also show the barcode toggle, and every listed position
            // requests the saved-id list with reqType 1. A null position makes the string switch
            // throw NullPointerException, which the catch logs, so no list is requested; unlisted
            // positions skip the request too.
            switch (position) {
                case "1":
                    imgLogo.setBackgroundResource(R.drawable.ic_ab);
                    tvBillTitle.setText(billTitle);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    GetBillID(position, 1);
                    break;
                case "2":
                    imgLogo.setBackgroundResource(R.drawable.ic_bargh_withe);
                    tvBillTitle.setText(billTitle);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    GetBillID(position, 1);
                    break;
                case "3":
                    imgLogo.setBackgroundResource(R.drawable.ic_gaz);
                    tvBillTitle.setText(billTitle);
                    GetBillID(position, 1);
                    break;
                case "4":
                    imgLogo.setBackgroundResource(R.drawable.ringing_phone_soorati);
                    tvBillTitle.setText(billTitle);
                    GetBillID(position, 1);
                    break;
                case "5":
                    GetBillID(position, 1);
                    imgLogo.setBackgroundResource(R.drawable.mobile_phone_abi);
                    tvBillTitle.setText(billTitle);
                    break;
                case "9":
                    GetBillID(position, 1);
                    imgLogo.setBackgroundResource(R.drawable.ic_khodro_withe_abi);
                    tvBillTitle.setText(billTitle);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A visible camera container is hidden and its camera stopped; otherwise the container is
        // shown, this activity is registered again as the result handler and the camera is
        // started.
        lnlShowBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cameraContainer.getVisibility() == View.VISIBLE) {
                    cameraContainer.setVisibility(View.GONE);
                    mScannerView.stopCamera();
                } else {
                    cameraContainer.setVisibility(View.VISIBLE);
                    cameraContainer.setVisibility(View.VISIBLE);
                    mScannerView.resumeCameraPreview(WaterInqueryFragment.this);
                    mScannerView.startCamera();
                }
            }
        });

        dataCallback = (String[] parts) -> {
            // parts[0] must parse as an int index into the current billIdModels; a non-numeric
            // value or an index past the end of the list throws inside the callback.
            int index = Integer.parseInt(parts[0]);
            switch (parts[1]) {
                // "u" opens an input dialog whose TitleInputCallback carries the row's id, so the
                // entered title is sent together with that id.
                case "u":
                    String idBill = billIdModels.get(index).getId();
                    String title = billIdModels.get(index).getTitle();
                    InputDialog inputDialog = new InputDialog(this, "ویرایش عنوان قبض",
                            1, 0, false, new TitleInputCallback(this, idBill), null, "ثبت");
                    Tools.displaySafeDialog(this, inputDialog);
                    break;
                // "d" only shows a confirmation dialog; the request is sent by its
                // DeleteBillClickListener, with the row's id and title, when the user confirms.
                case "d":
                    String bId = billIdModels.get(index).getId();
                    String t = billIdModels.get(index).getTitle();
                    DeleteBillClickListener deleteBillClickListener = new DeleteBillClickListener(this, bId, t);
                    AnnounceDialog aDialog = new AnnounceDialog(this, "میخواهید شناسه قبض را حذف کنید.", deleteBillClickListener, 1, null);
                    Tools.displaySafeDialog(this, aDialog);
                    break;
                case "pay_fines":
                    break;
                // Any other action code fills the input with the row's cellNo, or with its
                // inquiryId when cellNo is null or empty, since TextUtils.isEmpty covers both
                // cases.
                default:
                    String edittext_name;
                    if (!TextUtils.isEmpty(billIdModels.get(index).getCellNo())) {
                        edittext_name = billIdModels.get(index).getCellNo();
                    } else {
                        edittext_name = billIdModels.get(index).getInquiryId();
                    }
                    editBile.setText(edittext_name);
            }
        };

        btnInquery.setOnClickListener(view -> {
            String inquiry_thing = editBile.getText().toString();
            // Input is rejected when empty or outside [minLength, maxLength]; with 6 and 13, a
            // 5-character entry fails and a 6-character one passes. A rejection shows a
            // per-position dialog, and positions outside the listed cases show nothing.
            if (TextUtils.isEmpty(inquiry_thing) || (inquiry_thing.length() > maxLength) || (inquiry_thing.length() < minLength)) {
                switch (position) {
                    case "9":
                        showDialog(minLength, maxLength,
                                "شناسه کارت ماشین حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;
                    case "1":
                        showDialog(minLength, maxLength,
                                "شناسه قبض آب حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;
                    case "2":
                        showDialog(minLength, maxLength,
                                "شناسه قبض برق حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;
                    case "3":
                        showDialog(minLength, maxLength,
                                "شناسه قبض گاز حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;
                    case "4":
                        showDialog(minLength, maxLength,
                                "شماره تلفن ثابت حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;
                    case "5":
                        showDialog(minLength, maxLength,
                                "شماره تلفن همراه حداقل طول  ",
                                " کاراکتر و حداکثر طول ",
                                " کاراکتر میباشد.");
                        break;

                }

            } else {
                // Valid input goes to billInquiry under the current position, then the soft
                // keyboard is hidden.
                billInquiry(position, inquiry_thing);
                Tools.hideSoftKeyboard(this);
            }
        });
    }

    /**
     * Requests the saved identifiers for service fid; on success the "favorites" value of
     * extraData is parsed as a JSON array of BillIdModel and bound to recyclerShowBillId through a
     * new BillIdShowAdapter.
     */
    public void GetBillID(String fid, int reqType) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("serviceId", fid);
            jsonData.put("reqtype", reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The timeout argument is 800 * 1000 = 800000, the same product that
        // deletAndUpdateBillQuiry uses.
        MasoudService bill_task = new MasoudService(WaterInqueryFragment.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 800 * 1000, jsonData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessageIfExists) {

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                String favorites;
                try {
                    // A missing "favorites" key falls back to an empty string, and Gson returns
                    // null for empty input, so billIdModels then becomes null.
                    favorites = responseObject.getExtraData().getString("favorites");
                } catch (JSONException e) {
                    e.printStackTrace();
                    favorites = "";
                }

                Gson gson = new Gson();
                // The TypeToken keeps the ArrayList<BillIdModel> element type, so Gson builds
                // BillIdModel objects rather than generic maps.
                Type type = new TypeToken<ArrayList<BillIdModel>>() {
                }.getType();

                // This replaces the list that the dataCallback lambda indexes, so later row taps
                // resolve against the new rows.
                billIdModels = gson.fromJson(favorites, type);
                BillIdShowAdapter billIdShowAdapter = new BillIdShowAdapter(WaterInqueryFragment.this, billIdModels, null, dataCallback);
                recyclerShowBillId.setAdapter(billIdShowAdapter);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Hides the indicator that was made visible just before launch.
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Codes below 1000 show the server's description, and codes of 1000 and above use
                // local text from Tools.getErrorMessage; for example 999 shows the description and
                // 1000 the local message.
                AnnounceDialog errorDialog = new AnnounceDialog(WaterInqueryFragment.this,
                        responseObject.getRespCode() < 1000 ? responseObject.getDescription() :
                                Tools.getErrorMessage(WaterInqueryFragment.this, responseObject.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(WaterInqueryFragment.this, errorDialog);
            }
        });
        progressbarContainer.setVisibility(View.VISIBLE);
        bill_task.launch();
    }

    /**
     * Sends serviceId and the entered inquiryId, then fills the receipt sheet in one of three ways
     * depending on position.
     */
    public void billInquiry(String fid, String billId) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("serviceId", fid);
            jsonData.put("inquiryId", billId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The timeout argument here is 381 * 1000 = 381000.
        MasoudService bill_task = new MasoudService(WaterInqueryFragment.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 381 * 1000, jsonData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessageIfExists) {

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                String billData;
                String billData1;
                // These two defaults are set before branching, and only the position 9 branch
                // overrides them.
                buttonPay.setVisibility(View.VISIBLE);
                nestedBillViolation.setVisibility(View.GONE);
                // Positions 4 and 5 use the phone layout with two bills, "bill_mid" and
                // "bill_full". A missing key leaves a null string, Gson returns null for it, and
                // the matching fields keep their old text.
                if (position.equalsIgnoreCase("5") ||
                        position.equalsIgnoreCase("4")) {
                    receiptLayout.setVisibility(View.VISIBLE);
                    lnlBill2Phone.setVisibility(View.VISIBLE);
                    bill1Services.setVisibility(View.GONE);
                    try {
                        billData = responseObject.getExtraData().getString("bill_mid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        billData = null;
                    }
                    try {
                        billData1 = responseObject.getExtraData().getString("bill_full");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        billData1 = null;
                    }


                    Gson gson = new Gson();
                    Type type = new TypeToken<BillDataModel>() {
                    }.getType();

                    billDataMidModel = gson.fromJson(billData, type);
                    billDataFullModel = gson.fromJson(billData1, type);
                    // The mid bill fills its id, pay id and amount fields, and the full bill fills
                    // its own three.
                    if (billDataMidModel != null) {
                        txtbillIdMidel.setText(billDataMidModel.getBillId());
                        txtPayIdMidel.setText(billDataMidModel.getPayId());
                        // The amount is formatted by Tools.formatPriceToFarsi and given a fixed
                        // suffix only when it is non-null.
                        if (billDataMidModel.getAmount() != null) {
                            txtamountMidle.setText(Tools.formatPriceToFarsi(billDataMidModel.getAmount()) + " ریال ");
                        }

                    }
                    if (billDataFullModel != null) {

                        if (billDataFullModel.getAmount() != null) {
                            txtAmountFull.setText(Tools.formatPriceToFarsi(billDataFullModel.getAmount()) + " ریال ");
                        } else txtAmountFull.setText("0");
                        txtBillIdEnd.setText(billDataFullModel.getBillId());
                        txtPayIdFull.setText(billDataFullModel.getPayId());
                    }

                    // Only positions 4 and 5 reach this switch, and each sets the same logo and
                    // title again that onCreate set.
                    switch (fid) {
                        case "4":
                            imgLogo.setBackgroundResource(R.drawable.ringing_phone_soorati);

                            tvBillTitle.setText(billTitle);

                            break;

                        case "5":
                            imgLogo.setBackgroundResource(R.drawable.mobile_phone_abi);
                            tvBillTitle.setText(billTitle);

                            break;
                    }
                } else if (position.equalsIgnoreCase("9")) {
                    lnlBill2Phone.setVisibility(View.GONE);
                    bill1Services.setVisibility(View.GONE);
                    buttonPay.setVisibility(View.GONE);
                    nestedBillViolation.setVisibility(View.VISIBLE);
                    try {
                        billData = responseObject.getExtraData().getString("billData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        billData = null;
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<ViolationMainModel>() {
                    }.getType();

                    violationBillModel = gson.fromJson(billData, type);
                    recyclerBillViolation.setAdapter(new ViolationAdapter(WaterInqueryFragment.this, violationBillModel.getBillsModels(), dataCallback));

                    reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Tools.checkVisibilityContainer(rlContainer, true);
                    receiptLayout.setVisibility(View.VISIBLE);
                    billService.setVisibility(View.GONE);
                    return;
                } else {
                    // Every other position uses the single-bill layout and hides both phone views.
                    receiptLayout.setVisibility(View.VISIBLE);
                    crdReceiptMobilePhone.setVisibility(View.GONE);
                    lnlBill2Phone.setVisibility(View.GONE);
                    bill1Services.setVisibility(View.VISIBLE);
                    try {
                        billData = responseObject.getExtraData().getString("billData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        billData = null;
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<BillDataModel>() {
                    }.getType();

                    // A null billDataModel skips every field update but still expands the sheet
                    // when it was collapsed.
                    billDataModel = gson.fromJson(billData, type);
                    if (billDataModel != null) {
                        tvBillId.setText(billDataModel.getBillId());
                        tvPatId.setText(billDataModel.getPayId());
                        try {
                            // Each date field arrives as date'T'time; the first T is replaced by a
                            // space so the yyyy-MM-dd HH:mm:ss pattern can parse it, and only the
                            // first '-'-separated piece of Tools.calcTime's output is shown.
                            String inputFormat = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat format = new SimpleDateFormat(inputFormat, Locale.US);
                            String date = billDataModel.getCurrentCheck();
                            // A value without 'T' gives indexOf -1, so substring(0, -1) throws;
                            // the catch logs it and tvCurrentCheck keeps its previous text, and a
                            // null date ends the same way.
                            date = date.substring(0, date.indexOf('T')) + " " + date.substring(date.indexOf('T') + 1);
                            Date d = format.parse(date);
                            String[] stringDate = Tools.calcTime(d, true).split("-");
                            tvCurrentCheck.setText(stringDate[0]);
                        } catch (Exception ex) {
                            Timber.e(ex.toString());
                        }
                        try {
                            String inputFormat = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat format = new SimpleDateFormat(inputFormat, Locale.US);
                            String date = billDataModel.getPaymentDate();
                            // A null payment date hides its row; a present one makes the row
                            // visible before parsing, so a parse failure leaves it visible with
                            // its old text.
                            if (date == null) {
                                lnlPaymentDate.setVisibility(View.GONE);
                            } else {
                                lnlPaymentDate.setVisibility(View.VISIBLE);
                                date = date.substring(0, date.indexOf('T')) + " " + date.substring(date.indexOf('T') + 1);
                                Date d = format.parse(date);
                                String[] stringDate = Tools.calcTime(d, true).split("-");
                                tvPaymentDate.setText(stringDate[0]);
                            }
                        } catch (Exception ex) {
                            Timber.e(ex.toString());
                        }
                        try {
                            String inputFormat = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat format = new SimpleDateFormat(inputFormat, Locale.US);
                            String date = billDataModel.getPreviousCheck();
                            // Unlike the payment date, the previous-check row becomes visible only
                            // after parsing succeeds.
                            if (date == null) {
                                lnlPreviousCheck.setVisibility(View.GONE);
                            } else {
                                date = date.substring(0, date.indexOf('T')) + " " + date.substring(date.indexOf('T') + 1);
                                Date d = format.parse(date);
                                String[] stringDate = Tools.calcTime(d, true).split("-");
                                lnlPreviousCheck.setVisibility(View.VISIBLE);
                                tvPreviousCheck.setText(stringDate[0]);
                            }
                        } catch (Exception ex) {
                            Timber.e(ex.toString());
                        }
                        // The amount text is built outside any try block, with the fixed suffix
                        // attached and no space before it.
                        tvAmount.setText(Tools.formatPriceToFarsi(billDataModel.getAmount()) + "ریال");


                        // Positions 1 to 3 set the title again; other positions keep what onCreate
                        // set.
                        switch (fid) {
                            case "1": {
                                tvBillTitle.setText(billTitle);
                                break;
                            }
                            case "2": {
                                tvBillTitle.setText(billTitle);
                                break;
                            }
                            case "3": {
                                tvBillTitle.setText(billTitle);
                                break;
                            }
                        }
                    }
                    // When the sheet is not COLLAPSED the handler stops here and the camera keeps
                    // running; otherwise the scanner is stopped and its container hidden before
                    // the sheet expands.
                    if (reciptBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        return;
                    }
                    mScannerView.stopCamera();
                    cameraContainer.setVisibility(View.GONE);
                }
                // Reached from the phone branch, and from the single-bill branch when the sheet
                // was collapsed; it expands the receipt and shows the overlay that lets a tap
                // close it.
                reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                Tools.checkVisibilityContainer(rlContainer, true);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                AnnounceDialog errorDialog = new AnnounceDialog(WaterInqueryFragment.this,
                        responseObject.getRespCode() < 1000 ? responseObject.getDescription() :
                                Tools.getErrorMessage(WaterInqueryFragment.this, responseObject.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(WaterInqueryFragment.this, errorDialog);
            }
        });
        progressbarContainer.setVisibility(View.VISIBLE);
        bill_task.launch();
    }

    /**
     * Sends bill_id, pay_id and amnt to the service given by servicesID with the given timeout,
     * then acts on the "url" and "ref_no" values in extraData.
     */
    private void inquiryPaymentWay(int requestPingInterval, int connectionTimeout, int servicesID, String amount, String bill_id, String pay_id) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("bill_id", bill_id);
            jsonData.put("pay_id", pay_id);
            jsonData.put("amnt", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService bill_task = new MasoudService(WaterInqueryFragment.this, servicesID, connectionTimeout, jsonData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessageIfExists) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog errorDialog = new AnnounceDialog(WaterInqueryFragment.this, errorMessageIfExists, null, 3, null);
                Tools.displaySafeDialog(WaterInqueryFragment.this, errorDialog);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                String url_way = "";
                String refNo = "";

                try {
                    // If "url" is missing, ref_no is not read either, and both stay empty strings.
                    url_way = responseObject.getExtraData().getString("url");
                    refNo = responseObject.getExtraData().getString("ref_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean isWallet = false;
                boolean isMcamPA = false;
                boolean isSepm = false;
                try {
                    // The flags are read in the order iswallet, sepmpg, mcampg; the first missing
                    // key throws and leaves that flag and every later one false.
                    isWallet = responseObject.getExtraData().getString("iswallet").equals("1");
                    isSepm = responseObject.getExtraData().getString("sepmpg").equals("1");
                    isMcamPA = responseObject.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When any flag equals "1" nothing further happens; otherwise the url opens
                // through an ACTION_VIEW intent.
                if (isMcamPA || isSepm || isWallet) {

                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url_way));
                    startActivity(browserIntent);
                    // The ref number is stored through the model's save() only on the browser
                    // path.
                    InquirySuccessPayModel inquirySuccessPayModel = new InquirySuccessPayModel();
                    inquirySuccessPayModel.setRefNo(refNo);
                    inquirySuccessPayModel.save();
                }

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog errorDialog = new AnnounceDialog(WaterInqueryFragment.this,
                        responseObject.getRespCode() < 1000 ? responseObject.getDescription() :
                                Tools.getErrorMessage(WaterInqueryFragment.this, responseObject.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(WaterInqueryFragment.this, errorDialog);
            }
        });
        bill_task.launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the camera whenever the activity stops, even if its container is still shown.
     */
    @Override
    public void onStop() {
        super.onStop();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result) {

        try {
            // A 26-character code fills the input with characters 0 to 12, then parses characters
            // 14 to 20 with Integer.parseInt, which throws on non-digits and sends control to the
            // catch, so the error dialog appears although the input is already filled. An 8- or
            // 9-character code is copied whole, and any other length shows the unknown-barcode
            // dialog.
            String resultText = result.getText();
            if (resultText.length() == 26) {
                String ref;
                editBile.setText(resultText.substring(0, 13));
                ref = resultText.substring(14, 21);
                ref = Integer.toString(Integer.parseInt(ref));

            } else if (8 <= resultText.length() && resultText.length() <= 9) {
                editBile.setText(resultText);

            } else {
                Tools.displaySafeDialog(this, new AnnounceDialog(
                        this, getString(R.string.unknown_barcode_error),
                        null, 0, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnnounceDialog announceDialog = new AnnounceDialog(
                    this, getString(R.string.unknown_barcode_error),
                    null, 0, null);
            Tools.displaySafeDialog(this, announceDialog);
        }
        // Resume the camera preview after a short delay.
        Handler handler = new Handler();
        // ZXingScannerView pauses after delivering a result, so this re-arms it after 1500 ms
        // whether or not decoding succeeded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(WaterInqueryFragment.this);
            }
        }, 1500);
    }

    @Override
    public void onBackPressed() {
        // Same two-step back rule as the toolbar back icon.
        if (reciptBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
        } else finish();

    }

    /**
     * Sends reqtype ("d" from DeleteBillClickListener or "u" from TitleInputCallback) with fid as
     * the saved item's id and ftitle as its title; the success handler takes no action.
     */
    final void deletAndUpdateBillQuiry(String requestTypeD, String fid, String billNickName) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("fid", fid);
            jsonData.put("ftitle", billNickName);
            jsonData.put("reqtype", requestTypeD);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses FINANCIAL_TRANSACTION_APPROVE_MTI, while the two inquiry calls use
        // FINANCIAL_TRANSACTION_INIT_MTI.
        MasoudService bill_task = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 800 * 1000, jsonData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessageIfExists) {

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                AnnounceDialog errorDialog = new AnnounceDialog(WaterInqueryFragment.this,
                        responseObject.getRespCode() < 1000 ? responseObject.getDescription() :
                                Tools.getErrorMessage(WaterInqueryFragment.this, responseObject.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(WaterInqueryFragment.this, errorDialog);
            }
        });
        progressbarContainer.setVisibility(View.VISIBLE);
        bill_task.launch();
    }
}
