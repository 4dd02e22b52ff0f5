/*
 * Looks up what is owed for one service, chosen by the "position" extra, and lets the user pay it
 * through a URL the server returns. onCreate wires the input views, the camera barcode scanner and
 * a bottom sheet, then loads the user's saved entries with GetBillID. btnInquery builds a plate
 * string or takes the typed id and calls billInquiry, whose success handler fills the bottom sheet
 * according to position. buttonPay checks the selection held in billType, stringList, totalAmount
 * and the violation_ fields, then calls inquiryPaymentWay. Saved entries are renamed or deleted
 * through deletAndUpdateBillQuiry, which reloads the list afterwards.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.adapters.BillIdShowAdapter;
import com.sollelia.app.adapters.CarServicesCallBack;
import com.sollelia.app.adapters.HighWayAdapter;
import com.sollelia.app.adapters.ParkAdapter;
import com.sollelia.app.adapters.PlateAdapter;
import com.sollelia.app.adapters.TrafficAdapter;
import com.sollelia.app.adapters.ViolationAdapter;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.BillDataModel;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.data.HighWayMainModel;
import com.sollelia.app.data.HighWayModel;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.ParkMainModel;
import com.sollelia.app.data.ParkModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TrafficModel;
import com.sollelia.app.data.ViolationMainModel;
import com.sollelia.app.data.ViolationModel;
import com.sollelia.app.data.guild.TrafficMainModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CustomSnackbar;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.MasoudEditText;
import com.sollelia.app.widgets.ProgressbarContainer;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements ZXing's ResultHandler so that decoded barcodes arrive in handleResult once
 * lnlShowBarcode registers this activity with the scanner view.
 */
public class BillInqueryByIdActivity extends CSActivity implements ZXingScannerView.ResultHandler {

    private View reciptBottomSheet;
    /**
     * Controls the sheet that shows results, the plate letter grid and the pay button. Its peek
     * height is set to 0 in onCreate, so the collapsed state means hidden.
     */
    BottomSheetBehavior reciptBottomSheetBehavior;
    /**
     * Amount and count row. The letter picker hides it and billInquiry's result handler shows it
     * again.
     */
    private LinearLayout lnlAmountCount;
    /**
     * Dim overlay toggled with Tools.checkVisibilityContainer whenever the sheet opens or closes.
     * Clicking it collapses the sheet.
     */
    RelativeLayout rlContainer;
    String inputTitle;
    /**
     * Allowed length range of the typed id, read from the "min" and "max" extras with defaults 6
     * and 13. btnInquery checks it only for services that are not plate based.
     */
    private int maxLen, minLen;
    private EditText editBile;
    private LinearLayout lnlBill;
    /**
     * position holds the service code as a string ("1" to "5" or "9" to "12") and selects almost
     * every branch in this class. It is compared as text and never parsed.
     */
    private String position, billTitle, hintDescription, inquiryType;
    private Button btnInquery;
    private TextView txtBillTitle, txtBillInqueryTitle;
    private ProgressbarContainer progressbarContainer;

    /**
     * Plate digits joined in btnInquery. billInquiry and inquiryPaymentWay insert a zero when the
     * letter code has one digit, so the sent value has nine characters.
     */
    private String plate;
    private EditText etCityPelak, etFirstPelak, etSecondPelak;
    private LinearLayout lnlPlak;
    private TextView txtPlate;

    /**
     * Rows for the payment date and previous check date. Each is hidden when its date field is
     * null.
     */
    private LinearLayout lnlPaymentDate, lnlPreviousCheck;

    private TextView tvBillTitle, tvBillId, tvPaymentDate, tvPatId, tvAmount, tvCurrentCheck, tvPreviousCheck;
    private CheckedTextView midtermLabel;
    private CheckedTextView endtermLabel;
    private TextView txtAmountFull;
    private TextView txtamountMidle;
    private Button buttonPay;
    private LinearLayout reciptToolbar;

    private ImageView imgLogoRecipt;

    /**
     * The two variants of a phone bill returned by one inquiry for positions 4 and 5. billType
     * decides which one buttonPay sends.
     */
    private BillDataModel billDataMidModel, billDataFullModel;
    private LinearLayout lnlBill2Phone;
    private LinearLayout bill1Services;
    private TextView txtBillIdEnd, txtbillIdMidel, txtPayIdMidel, txtPayIdFull;
    /**
     * Receives the index tapped in the plate letter grid built by txtPlate's click handler.
     */
    private DatasCallback plateDataCallback;
    private RelativeLayout relative;
    private Button showDetailViolation;
    private RecyclerView recyclerBillViolation;
    private View nestedBillViolation;
    private View receiptMobilePhoneBottomSheet;
    private LinearLayout crdReceiptMobilePhone;
    private LinearLayout lnlShowBarcode;

    private AppCompatCheckBox selectAllCheckBox;
    private TextView txtCheckBox;
    private Toolbar toolbar;
    private ImageView backIcon;

    /**
     * Phone bill variant chosen for payment: -1 none, 1 the mid-term label, 2 the end-term label.
     * Every bottom sheet state change sets it back to -1.
     */
    int billType = -1;

    private List<ViolationModel> violationList;
    private RecyclerView recycler_Car;
    private LinearLayout layout_Violation;
    private CardView sumCard;
    private TextView txt_SumViolation;
    private TextView txt_NumViolation;

    /**
     * Assigned the same view as recycler_Car in onCreate. The letter grid and the result lists
     * therefore share one RecyclerView, and each use must set its own layout manager and adapter.
     */
    private RecyclerView recycler_plate;
    /**
     * Handles row actions from the saved-entry list. data[1] names the action: pay_fines, d, u or
     * inquiry.
     */
    private DatasCallback dataCallback;
    private DatasCallback violationDataCallback;
    /**
     * Plate letter labels from the plaque_h2 array. A letter is sent to the server as its
     * one-based index in this array.
     */
    private String[] plaks;
    /**
     * Holds the scanner view. Its visibility is the flag lnlShowBarcode reads to decide whether to
     * start or stop the camera.
     */
    private FrameLayout cameraContainer;
    /**
     * Intent for the overlay service, started or stopped depending on camera permission and the
     * flag in Statics.
     */
    private Intent intent3;
    private ImageView imgLogo;
    private LinearLayout billService;
    private ImageView ivBillIcon;
    private RecyclerView recyclerShowBillId;
    /**
     * Saved entries from the last GetBillID response. dataCallback indexes into it with the row
     * number passed as data[0].
     */
    private ArrayList<BillIdModel> billIdModels = new ArrayList<>();
    private CoordinatorLayout snackLayout;
    /**
     * Single bill shown by the default branch of billInquiry, used for positions other than 4, 5
     * and 9 to 12, and read by buttonPay.
     */
    private BillDataModel billDataModel;

    private ViolationMainModel violationBillModel = new ViolationMainModel();
    /**
     * Violation picked for position 9. billInquiry resets all three to "0", violationDataCallback
     * fills them, and buttonPay refuses to pay while the bill id is still "0".
     */
    private String violation_billId = "", violation_payId, violation_amount;
    /**
     * Sum of the selected rows' prices for positions 10 to 12. It is reset to 0 on each inquiry
     * and kept in step with stringList by the row callbacks and the select-all listeners.
     */
    private Long totalAmount;
    /**
     * Ids of the selected rows for positions 10 to 12. inquiryPaymentWay joins them with commas
     * into bill_id.
     */
    private List<String> stringList;
    private HighWayAdapter highWayAdapter;
    private List<HighWayModel> highwayList;
    private HighWayMainModel highWayMainModel;
    private TrafficMainModel trafficMainModel;
    private ParkMainModel parkMainModel;
    private List<ParkModel> parkList;
    private List<TrafficModel> trafficList;
    private ParkAdapter parkAdapter;
    private TrafficAdapter trafficAdapter;
    /**
     * Camera preview that decodes barcodes. It is created in code in onCreate and stopped by every
     * handler that hides cameraContainer, as well as in onStop.
     */
    private ZXingScannerView mScannerView;
    /**
     * When true, finishing the first plate field opens the letter picker. The inquiry action sets
     * it false while a saved plate is filled in programmatically, and touching that field sets it
     * true again.
     */
    private boolean isShowBottomSheet = true;
    /**
     * Kept so the previous watcher can be removed before a new one is put on the city field.
     * Without the removal, each completed middle field would stack another watcher.
     */
    private TextWatcher cityPelakWatcher;

    /**
     * Keeps stringList, totalAmount and the select-all box in step as single rows are checked
     * (onTrue) or unchecked (onFalse) in the traffic, highway and park adapters. category names
     * the list whose size is compared. Example: with two highway rows priced 20000 and 35000,
     * checking both gives a count of 2 and a sum of 55000, and ticks the select-all box.
     */
    private CarServicesCallBack carServicesCallBack = new CarServicesCallBack() {
        @Override
        public void onTrue(String id, String price, String category) {
            stringList.add(id);
            // The price must be a plain integer string, because Long.parseLong throws on anything
            // else.
            long temp = Long.parseLong(price);
            totalAmount = totalAmount + temp;
            txt_NumViolation.setText(String.valueOf(stringList.size()) + " عدد");
            txt_SumViolation.setText(Tools.formatPriceToFarsi(String.valueOf(totalAmount)) + " ریال");
            switch (category) {
                case "traffic":
                    if (stringList.size() == trafficMainModel.getTrafficModel().size()) {
                        selectAllCheckBox.setChecked(true);
                        selectAllCheckBox.setOnCheckedChangeListener(trafficListener);
                    }
                    break;
                case "highway":
                    if (stringList.size() == highWayMainModel.getHighWayModel().size()) {
                        // The listener is detached while the box is ticked so that highWayListener
                        // does not run and rebuild the selection this row just completed. It is
                        // then attached again.
                        selectAllCheckBox.setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(true);
                        selectAllCheckBox.setOnCheckedChangeListener(highWayListener);
                    }
                    break;
                case "park":
                    if (stringList.size() == parkMainModel.getParkModels().size()) {
                        selectAllCheckBox.setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(true);
                        selectAllCheckBox.setOnCheckedChangeListener(parkListener);
                    }
                    break;
            }
        }

        @Override
        public void onFalse(String id, String price, String category) {
            // Removes the first matching id, and the total drops by this row's price.
            stringList.remove(id);
            long temp = Long.parseLong(price);
            totalAmount = totalAmount - temp;
            txt_SumViolation.setText(Tools.formatPriceToFarsi(String.valueOf(totalAmount)) + " ریال");
            txt_NumViolation.setText(String.valueOf(stringList.size()) + " عدد");

            switch (category) {
                case "traffic":
                    if (stringList.size() != trafficMainModel.getTrafficModel().size()) {
                        // With any row unchecked, not all rows are selected, so the box is
                        // cleared. The listener is detached first so the remaining selection is
                        // not wiped by the select-all handler.
                        selectAllCheckBox.setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(false);
                        selectAllCheckBox.setOnCheckedChangeListener(trafficListener);
                    }
                    break;
                case "highway":
                    if (stringList.size() != highWayMainModel.getHighWayModel().size()) {
                        selectAllCheckBox.setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(false);
                        selectAllCheckBox.setOnCheckedChangeListener(highWayListener);
                    }
                    break;
                case "park":
                    if (stringList.size() != parkMainModel.getParkModels().size()) {
                        selectAllCheckBox.setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(false);
                        selectAllCheckBox.setOnCheckedChangeListener(parkListener);
                    }
                    break;
            }
        }
    };


    /**
     * Sends one inquiry for the service code postion and routes the response by position.
     * Positions 4 and 5 fill the two phone bill variants, 9 to 12 fill the result list, and the
     * rest fill a single-bill receipt. serialNo is the typed id, and plate services send the plate
     * instead of it or as well as it. Only btnInquery calls this, after it has set plate.
     */
    private void billInquiry(String postion, String serialNo) {

        JSONObject param = new JSONObject();
        // A one-digit letter index leaves eight characters, so a zero is inserted after the first
        // two digits to make the letter code two digits. Example: "12" + "5" + "345" + "67" gives
        // "12534567", which becomes "120534567".
        if (plate.length() == 8) {
            plate = plate.substring(0, 2) + "0" + plate.substring(2);
        }
        try {
            param.put("serviceId", postion);
            // Positions 10, 11 and 12 send the plate as inquiryId. Position 9 and every other code
            // send serialNo.
            String inquiryId = (postion.equalsIgnoreCase("11") || postion.equalsIgnoreCase("12") || postion.equalsIgnoreCase("10")) ? plate : serialNo;
            param.put("inquiryId", inquiryId);
            // plateNo is added only for the plate services 9 to 12.
            if (postion.equalsIgnoreCase("11") || postion.equalsIgnoreCase("9") || postion.equalsIgnoreCase("12") || postion.equalsIgnoreCase("10")) {
                param.put("plateNo", plate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService masoudService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 381000, param, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String message) {

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {

                // Resets recycler_Car to a vertical list, because the letter picker may have left
                // a seven-column grid on the same view. It also shows the amount and count row
                // that the picker hid.
                progressbarContainer.setVisibility(View.GONE);
                recycler_Car.setLayoutManager(new LinearLayoutManager(BillInqueryByIdActivity.this));
                lnlAmountCount.setVisibility(View.VISIBLE);

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {

                buttonPay.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                // Switches on the position field. Cases 9 to 12 return inside their branch, so the
                // expand after the switch runs only for 4, 5 and the default branch when it does
                // not return early. The textual place of default does not matter in Java, so 9 to
                // 12 still reach their own cases.
                switch (BillInqueryByIdActivity.this.position) {
                    case "5":
                        midtermLabel.setChecked(false);
                        endtermLabel.setChecked(false);
                        reciptToolbar.setVisibility(View.VISIBLE);
                        lnlBill2Phone.setVisibility(View.VISIBLE);
                        bill1Services.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.GONE);
                        txt_SumViolation.setVisibility(View.GONE);
                        txt_NumViolation.setVisibility(View.GONE);
                        String bill_mid = null;
                        String bill_full = null;
                        try {
                            // bill_mid and bill_full are JSON strings nested in the extra data,
                            // and Gson parses each into a BillDataModel. A missing key throws
                            // JSONException and ends the handler without opening the sheet.
                            bill_mid = response.getExtraData().getString("bill_mid");
                            bill_full = response.getExtraData().getString("bill_full");
                            Type BillDataModelType = new TypeToken<BillDataModel>() {
                            }.getType();
                            billDataMidModel = gson.fromJson(bill_mid, BillDataModelType);
                            billDataFullModel = gson.fromJson(bill_full, BillDataModelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        if (bill_mid == null || bill_full == null)
                            return;

                        // When both variants have an amount of exactly "0" there is nothing to
                        // pay, so a snackbar is shown and the sheet stays closed.
                        if ("0".equalsIgnoreCase(billDataMidModel.getAmount()) && "0".equalsIgnoreCase(billDataFullModel.getAmount())) {
                            showEmptySnack("از آخرین پرداخت شما قبضی صادر نشده است");
                            return;
                        }

                        if (billDataMidModel != null) {
                            txtbillIdMidel.setText(billDataMidModel.getBillId());
                            txtPayIdMidel.setText(billDataMidModel.getPayId());
                            if (billDataMidModel.getAmount() != null) {
                                txtamountMidle.setText(Tools.formatPriceToFarsi(billDataMidModel.getAmount()) + " ریال ");
                            }
                        }

                        // A null full amount shows "0" and hides the pay button. The mid amount
                        // has no such fallback and keeps whatever text it had.
                        if (billDataFullModel != null) {
                            if (billDataFullModel.getAmount() != null)
                                txtAmountFull.setText(Tools.formatPriceToFarsi(billDataFullModel.getAmount()) + " ریال ");
                            else {
                                txtAmountFull.setText("0");
                                buttonPay.setVisibility(View.GONE);
                            }
                            txtBillIdEnd.setText(billDataFullModel.getBillId());
                            txtPayIdFull.setText(billDataFullModel.getPayId());
                        }

                        // Sets the logo and title for the phone kind. Only codes 4 and 5 reach
                        // here.
                        switch (postion) {
                            case "4":

                                imgLogo.setImageResource(R.drawable.ringing_phone_soorati);
                                tvBillTitle.setText(billTitle);

                                break;

                            case "5":
                                imgLogo.setImageResource(R.drawable.mobile_phone_abi);
                                tvBillTitle.setText(billTitle);
                                break;

                        }


                        break;

                    // Same handling as case 5. After the checks, the two JSON strings are parsed
                    // again into fresh models, which replace the fields before display.
                    case "4":
                        midtermLabel.setChecked(false);
                        endtermLabel.setChecked(false);
                        reciptToolbar.setVisibility(View.VISIBLE);
                        lnlBill2Phone.setVisibility(View.VISIBLE);
                        bill1Services.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.GONE);
                        txt_SumViolation.setVisibility(View.GONE);
                        txt_NumViolation.setVisibility(View.GONE);

                        String bill_mid2 = null;
                        String bill_full2 = null;
                        try {
                            bill_mid2 = response.getExtraData().getString("bill_mid");
                            bill_full2 = response.getExtraData().getString("bill_full");
                            Type BillDataModelType2 = new TypeToken<BillDataModel>() {
                            }.getType();
                            billDataMidModel = gson.fromJson(bill_mid2, BillDataModelType2);
                            billDataFullModel = gson.fromJson(bill_full2, BillDataModelType2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        if (bill_mid2 == null || bill_full2 == null)
                            return;

                        if ("0".equalsIgnoreCase(billDataMidModel.getAmount()) && "0".equalsIgnoreCase(billDataFullModel.getAmount())) {
                            showEmptySnack("از آخرین پرداخت شما قبضی صادر نشده است");
                            return;
                        }

                        Type BillDataModelType2 = new TypeToken<BillDataModel>() {
                        }.getType();
                        BillDataModel BillDataModel = gson.fromJson(bill_mid2, BillDataModelType2);
                        BillDataModel BillDataModel2 = gson.fromJson(bill_full2, BillDataModelType2);

                        billDataMidModel = BillDataModel;
                        billDataFullModel = BillDataModel2;
                        if (billDataMidModel != null) {
                            txtbillIdMidel.setText(billDataMidModel.getBillId());
                            txtPayIdMidel.setText(billDataMidModel.getPayId());
                            if (billDataMidModel.getAmount() != null) {
                                txtamountMidle.setText(Tools.formatPriceToFarsi(billDataMidModel.getAmount()) + " ریال ");
                            }
                        }
                        if (billDataFullModel != null) {
                            if (billDataFullModel.getAmount() != null)
                                txtAmountFull.setText(Tools.formatPriceToFarsi(billDataFullModel.getAmount()) + " ریال ");
                            else {
                                txtAmountFull.setText("0");
                                buttonPay.setVisibility(View.GONE);
                            }
                            txtBillIdEnd.setText(billDataFullModel.getBillId());
                            txtPayIdFull.setText(billDataFullModel.getPayId());
                        }
                        switch (postion) {
                            case "4":

                                imgLogo.setImageResource(R.drawable.ringing_phone_soorati);
                                tvBillTitle.setText(billTitle);

                                break;

                            case "5":
                                imgLogo.setImageResource(R.drawable.mobile_phone_abi);
                                tvBillTitle.setText(billTitle);
                                break;

                        }

                        break;
                    // Single-bill receipt for positions 1 to 3 and any code without its own case.
                    // It shows the bill id, pay id, amount and check dates from the billData JSON
                    // and hides the phone and violation widgets.
                    default:
                        reciptToolbar.setVisibility(View.VISIBLE);
                        crdReceiptMobilePhone.setVisibility(View.GONE);
                        lnlBill2Phone.setVisibility(View.GONE);
                        bill1Services.setVisibility(View.VISIBLE);
                        txt_SumViolation.setVisibility(View.GONE);
                        txt_NumViolation.setVisibility(View.GONE);
                        // If billData is missing, the exception is only printed and Gson is given
                        // null. That yields a null model and the early return below.
                        String billData = null;
                        try {
                            billData = response.getExtraData().getString("billData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Type BillDataModelType = new TypeToken<BillDataModel>() {
                        }.getType();
                        billDataModel = gson.fromJson(billData, BillDataModelType);
                        if (billDataModel == null)
                            return;

                        // An amount of exactly "0" means no bill was issued since the last
                        // payment, so the snackbar is shown and the sheet is not opened.
                        if (billDataModel.getAmount().equalsIgnoreCase("0")) {
                            showEmptySnack("از آخرین پرداخت شما قبضی صادر نشده است");
                            return;
                        }

                        tvBillId.setText(billDataModel.getBillId());
                        tvPatId.setText(billDataModel.getPayId());

                        try {
                            // The server date is split at 'T' and rejoined with a space so that it
                            // fits the yyyy-MM-dd HH:mm:ss pattern. Tools.calcTime converts the
                            // parsed Date, and only the text before the first '-' of its result is
                            // shown. Any parse or formatting error is logged and leaves the old
                            // text in place.
                            SimpleDateFormat userDateFormat22 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            String lsasHur = billDataModel.getCurrentCheck();
                            String dateCheck_firs2 = lsasHur.substring(0, lsasHur.indexOf('T'));
                            String time_endDate = lsasHur.substring(lsasHur.indexOf('T') + 1);

                            Date dateTime_Last = userDateFormat22.parse(dateCheck_firs2 + " " + time_endDate);
                            String date_d = Tools.calcTime(dateTime_Last, true);
                            String[] fullTime = date_d.split("-");

                            tvCurrentCheck.setText(fullTime[0]);
                        } catch (Exception e) {
                            Timber.e(e.toString());
                        }

                        // The payment date row is hidden when the field is null. Otherwise the
                        // date is shown, formatted the same way as the current check.
                        try {
                            SimpleDateFormat userDateFormat22 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            String lsasHur = billDataModel.getPaymentDate();
                            if (lsasHur == null) {
                                lnlPaymentDate.setVisibility(View.GONE);
                            } else {
                                lnlPaymentDate.setVisibility(View.VISIBLE);
                                String dateCheck_firs2 = lsasHur.substring(0, lsasHur.indexOf('T'));
                                String time_endDate = lsasHur.substring(lsasHur.indexOf('T') + 1);
                                Date dateTime_Last = userDateFormat22.parse(dateCheck_firs2 + " " + time_endDate);
                                String date_d = Tools.calcTime(dateTime_Last, true);
                                String[] fullTime = date_d.split("-");
                                tvPaymentDate.setText(fullTime[0]);
                            }
                        } catch (Exception e) {
                            Timber.e(e.toString());
                        }
                        // Same steps for the previous check date. Its row is made visible only
                        // after the parse succeeds.
                        try {
                            SimpleDateFormat userDateFormat22 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            String lsasHur = billDataModel.getPreviousCheck();
                            if (lsasHur == null) {
                                lnlPreviousCheck.setVisibility(View.GONE);
                            } else {
                                String dateCheck_firs2 = lsasHur.substring(0, lsasHur.indexOf('T'));
                                String time_endDate = lsasHur.substring(lsasHur.indexOf('T') + 1);
                                Date dateTime_Last = userDateFormat22.parse(dateCheck_firs2 + " " + time_endDate);
                                String date_d = Tools.calcTime(dateTime_Last, true);
                                String[] fullTime = date_d.split("-");
                                lnlPreviousCheck.setVisibility(View.VISIBLE);
                                tvPreviousCheck.setText(fullTime[0]);
                            }


                        } catch (Exception e) {
                            Timber.e(e.toString());
                        }


                        if (billDataModel.getAmount().equalsIgnoreCase("0")) {
                            buttonPay.setVisibility(View.GONE);
                            tvAmount.setText(Tools.formatPriceToFarsi(billDataModel.getAmount()) + " ریال");
                        } else {
                            tvAmount.setText(Tools.formatPriceToFarsi(billDataModel.getAmount()) + " ریال");
                        }
                        switch (postion) {
                            case "1":
                                imgLogoRecipt.setImageResource(R.drawable.ic_ab_withe_abi);
                                tvBillTitle.setText(billTitle);

                                break;

                            case "2":
                                imgLogoRecipt.setImageResource(R.drawable.ic_bargh_withe_soorati);
                                tvBillTitle.setText(billTitle);
                                break;

                            case "3":
                                imgLogoRecipt.setImageResource(R.drawable.ic_gaz__withe_soorati);
                                tvBillTitle.setText(billTitle);
                                break;

                        }

                        // If the sheet is already open, the handler returns here and skips both
                        // the camera shutdown and the expand after the switch. Otherwise the
                        // scanner is hidden now and the camera stopped 300 ms later.
                        if (reciptBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                            return;
                        } else {
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    mScannerView.stopCamera();
                                }
                            };

                            new Handler().postDelayed(run, 300);
                            cameraContainer.setVisibility(View.GONE);
                        }

                        break;

                    // Violation list for position 9. The selection fields start at "0", so
                    // buttonPay refuses until a row is picked through violationDataCallback. The
                    // list, sum and count come from the billData JSON, and the sheet opens only
                    // when the list has entries.
                    case "9":
                        lnlBill2Phone.setVisibility(View.GONE);
                        bill1Services.setVisibility(View.GONE);
                        billService.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.VISIBLE);
                        buttonPay.setVisibility(View.VISIBLE);
                        reciptToolbar.setVisibility(View.VISIBLE);
                        sumCard.setVisibility(View.VISIBLE);
                        violation_amount = "0";
                        violation_billId = "0";
                        violation_payId = "0";
                        Type ViolationtModelType = new TypeToken<ViolationMainModel>() {
                        }.getType();
                        String billData3 = null;
                        // The model is cleared before parsing, so a missing billData leaves it
                        // null rather than keeping the previous result.
                        violationBillModel = null;
                        try {
                            billData3 = response.getExtraData().getString("billData");
                            violationBillModel = gson.fromJson(billData3, ViolationtModelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        violationList = violationBillModel.getBillsModels();
                        // The adapter reports a picked row through violationDataCallback, which
                        // copies its ids and amount into the violation_ fields.
                        ViolationAdapter violationAdapter = new ViolationAdapter(BillInqueryByIdActivity.this, (ArrayList<ViolationModel>) violationList, violationDataCallback);
                        recycler_Car.setAdapter(violationAdapter);
                        txt_SumViolation.setText(Tools.formatPriceToFarsi(violationBillModel.getTotalAmount()) + " ریال");
                        txt_NumViolation.setText(violationBillModel.getBillCount() + " عدد");
                        if (violationList.size() != 0) {
                            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            Tools.checkVisibilityContainer(rlContainer, true);
                        } else {
                            showEmptySnack("موردی برای نمایش وجود ندارد");
                        }

                        // Each of the violation, traffic, highway and park branches records an
                        // AdTrace event with this same token before returning.
                        AdTraceEvent adTraceEvent = new AdTraceEvent("0iw61b");
                        AdTrace.trackEvent(adTraceEvent);
                        return;

                    // Traffic rows for position 10. The select-all box is shown unticked, the
                    // selection is reset to an empty list with a total of 0, and trafficListener
                    // is attached only after trafficAdapter exists, because the listener calls its
                    // setSelectAll.
                    case "10": // traffic
                        lnlBill2Phone.setVisibility(View.GONE);
                        bill1Services.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.VISIBLE);
                        buttonPay.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setVisibility(View.VISIBLE);
                        txtCheckBox.setVisibility(View.VISIBLE);
                        sumCard.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setChecked(false);
                        Type TrafficModelType = new TypeToken<TrafficMainModel>() {
                        }.getType();
                        trafficMainModel = null;
                        try {
                            trafficMainModel = gson.fromJson(response.getExtraData().getString("billData"), TrafficModelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The shown sum and count come from the server totals. Later row changes
                        // overwrite them with the selection's own values.
                        trafficList = trafficMainModel.getTrafficModel();
                        txt_NumViolation.setText(trafficMainModel.getBillCount() + " عدد");

                        if (trafficMainModel.getTotalAmount() != null)
                            txt_SumViolation.setText(Tools.formatPriceToFarsi(trafficMainModel.getTotalAmount()) + " ریال");
                        reciptToolbar.setVisibility(View.VISIBLE);
                        billService.setVisibility(View.GONE);
                        totalAmount = 0L;
                        stringList = new ArrayList<>();
                        trafficAdapter = new TrafficAdapter(BillInqueryByIdActivity.this, trafficList, carServicesCallBack);
                        recycler_Car.setAdapter(trafficAdapter);
                        if (trafficList.size() != 0) {
                            Tools.checkVisibilityContainer(rlContainer, true);
                            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            showEmptySnack("موردی برای نمایش وجود ندارد");
                        }
                        selectAllCheckBox.setOnCheckedChangeListener(trafficListener);
                        AdTraceEvent adTraceEvent2 = new AdTraceEvent("0iw61b");
                        AdTrace.trackEvent(adTraceEvent2);
                        return;

                    // Highway rows for position 11, handled like traffic but with highWayAdapter
                    // and highWayListener.
                    case "11": // highway
                        lnlBill2Phone.setVisibility(View.GONE);
                        bill1Services.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.VISIBLE);
                        buttonPay.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setVisibility(View.VISIBLE);
                        txtCheckBox.setVisibility(View.VISIBLE);
                        sumCard.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setChecked(false);
                        Type HighModelType = new TypeToken<HighWayMainModel>() {
                        }.getType();
                        highWayMainModel = null;
                        try {
                            highWayMainModel = gson.fromJson(response.getExtraData().getString("billData"), HighModelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        highwayList = highWayMainModel.getHighWayModel();
                        txt_NumViolation.setText(highWayMainModel.getBillCount() + " عدد");
                        if (highWayMainModel.getTotalAmount() != null)
                            txt_SumViolation.setText(Tools.formatPriceToFarsi(highWayMainModel.getTotalAmount()) + " ریال");
                        reciptToolbar.setVisibility(View.VISIBLE);
                        billService.setVisibility(View.GONE);
                        totalAmount = 0L;
                        stringList = new ArrayList<>();
                        highWayAdapter = new HighWayAdapter(BillInqueryByIdActivity.this, highwayList, carServicesCallBack);
                        recycler_Car.setAdapter(highWayAdapter);
                        if (highwayList.size() != 0) {
                            Tools.checkVisibilityContainer(rlContainer, true);
                            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            showEmptySnack("موردی برای نمایش وجود ندارد");
                        }
                        selectAllCheckBox.setOnCheckedChangeListener(highWayListener);
                        AdTraceEvent adTraceEvent3 = new AdTraceEvent("0iw61b");
                        AdTrace.trackEvent(adTraceEvent3);
                        return;

                    // Park rows for position 12, handled like traffic but with parkAdapter and
                    // parkListener.
                    case "12": // park
                        lnlBill2Phone.setVisibility(View.GONE);
                        bill1Services.setVisibility(View.GONE);
                        layout_Violation.setVisibility(View.VISIBLE);
                        buttonPay.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setVisibility(View.VISIBLE);
                        txtCheckBox.setVisibility(View.VISIBLE);
                        sumCard.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setChecked(false);
                        Type parkModelType = new TypeToken<ParkMainModel>() {
                        }.getType();
                        parkMainModel = null;
                        try {
                            parkMainModel = gson.fromJson(response.getExtraData().getString("billData"), parkModelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        parkList = parkMainModel.getParkModels();
                        txt_NumViolation.setText(parkMainModel.getBillCount() + " عدد");
                        if (parkMainModel.getTotalAmount() != null)
                            txt_SumViolation.setText(Tools.formatPriceToFarsi(parkMainModel.getTotalAmount()) + " ریال");
                        reciptToolbar.setVisibility(View.VISIBLE);
                        billService.setVisibility(View.GONE);
                        stringList = new ArrayList<>();
                        totalAmount = 0L;
                        stringList = new ArrayList<>();
                        parkAdapter = new ParkAdapter(BillInqueryByIdActivity.this, parkList, carServicesCallBack);
                        recycler_Car.setAdapter(parkAdapter);
                        if (parkList.size() != 0) {
                            Tools.checkVisibilityContainer(rlContainer, true);
                            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            showEmptySnack("موردی برای نمایش وجود ندارد");
                        }
                        selectAllCheckBox.setOnCheckedChangeListener(parkListener);
                        AdTraceEvent adTraceEvent4 = new AdTraceEvent("0iw61b");
                        AdTrace.trackEvent(adTraceEvent4);
                        return;
                }
                // Reached only by positions 4 and 5 and by the default branch when the sheet was
                // collapsed.
                reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                Tools.checkVisibilityContainer(rlContainer, true);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                // Response codes below 1000 show the server's own description. Higher codes are
                // mapped to a local message by Tools.getErrorMessage.
                AnnounceDialog dialog = new AnnounceDialog(BillInqueryByIdActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(BillInqueryByIdActivity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, dialog);
            }
        });
        // The progress overlay is shown here and hidden again by jobsWhenResultReceived.
        progressbarContainer.setVisibility(View.VISIBLE);
        masoudService.launch();
    }

    /**
     * Select-all for park rows. Ticking rebuilds stringList from every row id and totalAmount from
     * every price, while unticking empties both. The adapter is told first through setSelectAll,
     * and each model's checked flag is set to match. Example: prices 10000, 15000 and 5000 give a
     * total of 30000 and a count of 3.
     */
    private CompoundButton.OnCheckedChangeListener parkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            parkAdapter.setSelectAll(b);

            if (b) {
                // Cleared first so that rows already picked one by one are not counted twice.
                stringList.clear();
                totalAmount = 0L;
                for (ParkModel p : parkList) {
                    stringList.add(p.getId());
                    Long tempAmonut = Long.parseLong(p.getPrice());
                    totalAmount = totalAmount + tempAmonut;
                    p.setChecked(true);
                }
                txt_SumViolation.setText(Tools.formatPriceToFarsi(String.valueOf(totalAmount)) + " ریال");
                txt_NumViolation.setText(String.valueOf(stringList.size()) + " عدد");
            } else {
                stringList.clear();
                txt_SumViolation.setText("0 ریال");
                txt_NumViolation.setText("0 عدد");
                totalAmount = 0L;
                for (ParkModel p : parkList)
                    p.setChecked(false);
            }
        }
    };

    /**
     * Same select-all logic for highway rows, working on highwayList and highWayAdapter.
     */
    private CompoundButton.OnCheckedChangeListener highWayListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            highWayAdapter.setSelectAll(b);
            if (b) {
                stringList.clear();
                totalAmount = 0L;
                for (HighWayModel h : highwayList) {
                    stringList.add(h.getId());
                    Long tempAmonut = Long.parseLong(h.getPrice());
                    totalAmount = totalAmount + tempAmonut;
                    h.setChecked(true);
                }
                txt_SumViolation.setText(Tools.formatPriceToFarsi(String.valueOf(totalAmount)) + " ریال");
                txt_NumViolation.setText(String.valueOf(stringList.size()) + " عدد");
            } else {
                stringList.clear();
                txt_SumViolation.setText("0 ریال");
                txt_NumViolation.setText("0 عدد");
                totalAmount = 0L;
                for (HighWayModel h : highwayList)
                    h.setChecked(false);
            }
        }
    };

    /**
     * Same select-all logic for traffic rows, working on trafficList and trafficAdapter.
     */
    private CompoundButton.OnCheckedChangeListener trafficListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            trafficAdapter.setSelectAll(b);
            if (b) {
                stringList.clear();
                totalAmount = 0L;
                for (TrafficModel t : trafficList) {
                    stringList.add(t.getId());
                    Long tempAmonut = Long.parseLong(t.getPrice());
                    totalAmount = totalAmount + tempAmonut;
                    t.setChecked(true);
                }
                txt_SumViolation.setText(Tools.formatPriceToFarsi(String.valueOf(totalAmount)) + " ریال");
                txt_NumViolation.setText(String.valueOf(stringList.size()) + " عدد");

            } else {
                stringList.clear();
                txt_SumViolation.setText("0 ریال");
                txt_NumViolation.setText("0 عدد");
                totalAmount = 0L;
                for (TrafficModel t : trafficList)
                    t.setChecked(false);
            }
        }
    };

    /**
     * Sends a change to one saved entry: fid is its id, ftitle its title, and reqType is
     * "Profile", "Bill" or "Title" as chosen in dataCallback. On success the saved list is fetched
     * again with GetBillID so the screen shows the change.
     */
    final void deletAndUpdateBillQuiry(String reqType, String fid, String ftitle) {

        JSONObject param = new JSONObject();
        try {
            param.put("fid", fid);
            param.put("ftitle", ftitle);
            param.put("reqtype", reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService masoudService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 800000, param, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String message) {

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                GetBillID(position, 1);

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                AnnounceDialog ad = new AnnounceDialog(BillInqueryByIdActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(BillInqueryByIdActivity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, ad);
            }
        });
        masoudService.launch();
    }

    /**
     * Requests a payment link for the chosen bill with the given action and timeout value.
     * Positions 10 to 12 pay the selection held in stringList and totalAmount, and the arguments
     * are ignored. Position 9 and all other codes pay the bill_id, payId and amount passed in.
     */
    private void inquiryPaymentWay(int latency_sleep, int timeout, int action, String amount, String bill_id, String payId) {

        JSONObject param = new JSONObject();
        if (plate.length() == 8) {
            plate = plate.substring(0, 2) + "0" + plate.substring(2);
        }

        // Several ids are joined with commas and the trailing comma is cut off, while a single id
        // is sent as is. pay_id carries the total as text. Example: ids "a7" and "b9" priced 20000
        // and 8000 send bill_id "a7,b9", pay_id "28000" and amnt 28000. buttonPay ensures at least
        // one id exists, which get(0) needs.
        if (position.equals("10") || position.equals("11") || position.equals("12")) {
            String billStr = "";
            if (stringList.size() > 1) {
                for (String s : stringList)
                    billStr += s + ",";
            } else
                billStr = stringList.get(0);
            String payCount = String.valueOf(totalAmount);
            try {
                if (billStr.substring(billStr.length() - 1).equalsIgnoreCase(","))
                    param.put("bill_id", billStr.substring(0, billStr.length() - 1));
                else
                    param.put("bill_id", billStr);
                param.put("pay_id", payCount);
                param.put("serviceId", position);
                param.put("amnt", totalAmount);
                param.put("plateNo", plate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (position.equalsIgnoreCase("9")) {
            try {
                param.put("bill_id", bill_id);
                param.put("pay_id", payId);
                param.put("serviceId", position);
                param.put("plateNo", plate);
                param.put("amnt", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                param.put("bill_id", bill_id);
                param.put("pay_id", payId);
                param.put("serviceId", position);
                param.put("plateNo", "1");
                param.put("amnt", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MasoudService masoudService = new MasoudService(BillInqueryByIdActivity.this, action, timeout, param, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String message) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, new AnnounceDialog(BillInqueryByIdActivity.this, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                String refNo = "";
                String uri = "";
                boolean iswallet = false;
                boolean sepmpg = false;
                boolean mcampg = false;

                // url and ref_no are read first. If either key is missing the exception is printed
                // and the remaining values keep their empty defaults.
                try {
                    uri = response.getExtraData().getString("url");
                    refNo = response.getExtraData().getString("ref_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The three flags stay false when their keys are absent. Any flag equal to "1"
                // ends the handler without opening a browser or saving a record.
                try {
                    iswallet = response.getExtraData().getString("iswallet").equals("1");
                    sepmpg = response.getExtraData().getString("sepmpg").equals("1");
                    mcampg = response.getExtraData().getString("mcampg").equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mcampg || sepmpg || iswallet)
                    return;

                // Opens the returned URL in an external viewer, then stores the reference number
                // with type "bill" through the model's save call.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                BillInqueryByIdActivity.this.startActivity(i);

                InquirySuccessPayModel inquirySuccessPayModel = new InquirySuccessPayModel();
                inquirySuccessPayModel.setRefNo(refNo);
                inquirySuccessPayModel.setType("bill");
                inquirySuccessPayModel.save();

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog dialog = new AnnounceDialog(BillInqueryByIdActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(BillInqueryByIdActivity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, dialog);
            }
        });

        // Here the request is launched before the progress overlay is shown. billInquiry and
        // GetBillID show it first.
        masoudService.launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }


    @Override
    protected void attempt() throws Exception {
    }

    /**
     * Builds the message as s2, min, s3, max and s4 in that order. With min 6 and max 13, the two
     * numbers sit between the three text pieces.
     */
    private void showDialog(int min, int max, String s2, String s3, String s4) {
        Tools.displaySafeDialog(this, new AnnounceDialog(this, s2 + min + s3 + max + s4, null, 0, null));
    }

    private void showDialogChecker(String s1) {
        Tools.displaySafeDialog(this, new AnnounceDialog(this, s1, null, 0, null));
    }

    /**
     * Shows a short notice on the coordinator_snack_by_id layout with the whitetrans background.
     * It is used for empty results and rejected selections instead of a dialog.
     */
    private void showEmptySnack(String s1) {
        CustomSnackbar snackbar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack_by_id), 0);
        snackbar.setText(s1);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.whitetrans));
        snackbar.show();
    }

    /**
     * Loads the user's saved entries for a service code. Every caller passes 1 as the action. The
     * favorites JSON array replaces billIdModels, and a BillIdShowAdapter over it is set on
     * recyclerShowBillId with dataCallback. dataCallback is read when the success handler runs, so
     * it must be assigned by then.
     */
    public void GetBillID(String serviceID, int action) {

        JSONObject param = new JSONObject();

        try {
            param.put("serviceId", serviceID);
            param.put("reqtype", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService masoudService = new MasoudService(BillInqueryByIdActivity.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 800000, param, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String message) {

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                String bill_json = "";
                try {
                    bill_json = response.getExtraData().getString("favorites");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                Type BillType = new TypeToken<ArrayList<BillIdModel>>() {
                }.getType();
                // The list is replaced, not merged, so row indexes from the adapter always refer
                // to the latest response.
                billIdModels = gson.fromJson(bill_json, BillType);
                BillIdShowAdapter billAdapter = new BillIdShowAdapter(BillInqueryByIdActivity.this, billIdModels, position, dataCallback);
                recyclerShowBillId.setAdapter(billAdapter);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                AnnounceDialog ad = new AnnounceDialog(BillInqueryByIdActivity.this, response.getRespCode() < 1000 ? response.getDescription() : Tools.getErrorMessage(BillInqueryByIdActivity.this, response.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, ad);
            }

        });
        progressbarContainer.setVisibility(View.VISIBLE);
        masoudService.launch();
    }

    @Override
    protected void fillHelp() {
    }

    /**
     * Back first closes an open sheet together with its overlay. The activity finishes only when
     * the sheet is not expanded.
     */
    @Override
    public void onBackPressed() {

        if (reciptBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.checkVisibilityContainer(rlContainer, false);
        } else {
            finish();
        }
    }

    /**
     * Binds views and listeners in an order that matters: reciptToolbar must be found before the
     * receipt fields inside it, and the sheet behavior before buttonPay. It then reads the intent
     * extras and, by position, sets icons, shows the inputs for that service and calls GetBillID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_inquiry_by_id);
        rlContainer = findViewById(R.id.rl_container);
        lnlAmountCount = findViewById(R.id.lnl_amount_count);
        snackLayout = findViewById(R.id.coordinator_snack_by_id);
        intent3 = new Intent(this, MosiVerticalOverlayShowingService.class);
        // Without camera permission, the overlay service is stopped if it is running and the
        // permission is requested. With permission, the overlay service is started when Statics
        // enables it and it is not already running.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Tools.isMyServiceRunning(BillInqueryByIdActivity.this, MosiVerticalOverlayShowingService.class)) {
                stopService(intent3);
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        } else {

            if (Statics.getVerticalOverlayShowingService()) {
                if (!Tools.isMyServiceRunning(BillInqueryByIdActivity.this, MosiVerticalOverlayShowingService.class)) {
                    startService(intent3);
                }
            }
        }

        // Tapping the dim overlay closes the sheet and hides the overlay after a 50 ms delay.
        rlContainer.setOnClickListener(v -> {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    Tools.checkVisibilityContainer(rlContainer, false);

                }
            };
            new Handler().postDelayed(run, 50);
        });

        ToolbarMenu();

        billService = findViewById(R.id.bill_Services);
        reciptToolbar = findViewById(R.id.recipt);
        imgLogo = findViewById(R.id.img_logo);
        ivBillIcon = findViewById(R.id.iv_bill_icon);
        recycler_Car = findViewById(R.id.recycler_Car);
        // Same view id as recycler_Car, so both fields refer to one RecyclerView.
        recycler_plate = findViewById(R.id.recycler_Car);
        relative = findViewById(R.id.relative);
        txt_SumViolation = findViewById(R.id.txt_SumViolation);
        txt_NumViolation = findViewById(R.id.txt_NumViolation);
        layout_Violation = findViewById(R.id.layout_Violation);
        sumCard = findViewById(R.id.lay_SumViolation);
        selectAllCheckBox = findViewById(R.id.checkbox_select_all);
        txtCheckBox = findViewById(R.id.checkbox_select_all_text);

        lnlPlak = findViewById(R.id.lnl_plak);
        etCityPelak = findViewById(R.id.et_city_pelak);
        etFirstPelak = findViewById(R.id.et_first_pelak);
        etSecondPelak = findViewById(R.id.et_second_pelak);
        txtPlate = findViewById(R.id.txt_plate);
        // Touching a plate field clears it, hides the scanner and stops the camera 300 ms later.
        // Returning false lets the field still take focus and open the keyboard. Touching this
        // first field also turns the automatic letter picker back on.
        etFirstPelak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                isShowBottomSheet = true;
                etFirstPelak.setText("");
                cameraContainer.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  mScannerView.stopCamera();

                                              }
                                          },
                        300);
                return false;
            }
        });
        etFirstPelak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two characters complete the first part of the plate. The keyboard is hidden and,
                // 400 ms later, the letter picker is opened by clicking txtPlate.
                if (s.toString().length() == 2) {
                    if (isShowBottomSheet) {
                        Tools.hideSoftKeyboard(BillInqueryByIdActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtPlate.callOnClick();
                            }
                        }, 400);
                    }
                }
            }
        });
        etSecondPelak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                etSecondPelak.setText("");
                cameraContainer.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  mScannerView.stopCamera();
                                              }
                                          },
                        300);
                return false;
            }
        });
        etCityPelak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                etCityPelak.setText("");
                cameraContainer.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  mScannerView.stopCamera();
                                              }
                                          },
                        300);
                return false;
            }
        });
        etSecondPelak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three characters complete the middle part, so focus moves to the city field. The
                // city watcher is swapped rather than added again, and it hides the keyboard and
                // clears focus from all three fields once two characters are typed.
                if (s.toString().length() == 3) {
                    etCityPelak.requestFocus();
                    etCityPelak.removeTextChangedListener(cityPelakWatcher);
                    etCityPelak.addTextChangedListener(cityPelakWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Spaces are removed before the length is counted.
                            String str = String.valueOf(s).replace(" ", "");
                            if (str.length() == 2) {
                                Tools.hideSoftKeyboard(BillInqueryByIdActivity.this);
                                etCityPelak.clearFocus();
                                etFirstPelak.clearFocus();
                                etSecondPelak.clearFocus();
                            }

                        }
                    });
                }
            }
        });

        plaks = getResources().getStringArray(R.array.plaque_h2);


        // PlateAdapter calls this with the tapped index as text. The label is shown in black, the
        // sheet closes, focus moves to the middle field and the keyboard is forced open so typing
        // can continue.
        plateDataCallback = new DatasCallback() {
            @Override
            public void onDataInserted(String... data) {
                int index = Integer.parseInt(data[0]);
                txtPlate.setText(plaks[index]);
                txtPlate.setTextColor(ContextCompat.getColor(BillInqueryByIdActivity.this, R.color.black));
                reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                etSecondPelak.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        };

        bill1Services = (LinearLayout) findViewById(R.id.bill_1_Services);

        //bill 2 phone layout
        lnlBill2Phone = (LinearLayout) findViewById(R.id.lnl_bill_2_phone);
        recyclerShowBillId = findViewById(R.id.recycler_show_bill_id);
        recyclerShowBillId.setLayoutManager(new LinearLayoutManager(this));
        imgLogoRecipt = reciptToolbar.findViewById(R.id.img_logo);
        cameraContainer = findViewById(R.id.camera_container);
        // The scanner view is built in code and added to cameraContainer. lnlShowBarcode starts
        // and stops it, and so do the touch handlers, handleResult and onStop.
        mScannerView = new ZXingScannerView(this);
        cameraContainer.addView(mScannerView);
        tvBillTitle = (TextView) reciptToolbar.findViewById(R.id.tv_bill_title);
        tvAmount = (TextView) reciptToolbar.findViewById(R.id.tv_amount);
        tvBillId = (TextView) reciptToolbar.findViewById(R.id.tv_bill_id);
        tvPaymentDate = (TextView) reciptToolbar.findViewById(R.id.tv_paymentDate);
        tvPatId = (TextView) reciptToolbar.findViewById(R.id.tv_pay_id);
        tvCurrentCheck = (TextView) reciptToolbar.findViewById(R.id.tv_currentCheck);
        tvPreviousCheck = (TextView) reciptToolbar.findViewById(R.id.tv_previousCheck);
        txtAmountFull = reciptToolbar.findViewById(R.id.end_term_amount_field);
        txtamountMidle = reciptToolbar.findViewById(R.id.middle_term_amount_field);
        midtermLabel = reciptToolbar.findViewById(R.id.choose_middle_term_label);
        endtermLabel = reciptToolbar.findViewById(R.id.choose_end_term_label);
        lnlPaymentDate = reciptToolbar.findViewById(R.id.lnl_paymentDate);
        lnlPreviousCheck = reciptToolbar.findViewById(R.id.lnl_previousCheck);
        // A peek height of 0 makes the collapsed sheet fully hidden, which is why collapsing
        // serves as closing it throughout.
        reciptBottomSheetBehavior = BottomSheetBehavior.from(reciptBottomSheet = findViewById(R.id.recipt_bottom_sheet));
        reciptBottomSheetBehavior.setPeekHeight(0);
        buttonPay = reciptBottomSheet.findViewById(R.id.btn_pay_bill);

        reciptBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On collapse, the overlay is hidden after 100 ms and the select-all controls are
                // hidden.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Tools.checkVisibilityContainer(rlContainer, false);
                        }
                    };
                    new Handler().postDelayed(runnable, 100);
                    selectAllCheckBox.setVisibility(View.GONE);
                    txtCheckBox.setVisibility(View.GONE);
                }
                // Every state change, including expanding, clears the mid or end choice. The user
                // must therefore pick a variant again each time the sheet opens.
                billType = -1;
                midtermLabel.setChecked(false);
                endtermLabel.setChecked(false);
            }

            // A new touch listener is set on every slide callback and replaces the one set before.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // let down and move reach the sheet, consume everything else
                bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {

                            case MotionEvent.ACTION_MOVE:

                                return false;

                            case MotionEvent.ACTION_DOWN:
                                return false;

                        }

                        return true;

                    }
                });
            }
        });
        // Clicking a label selects it and clears the other one. Clicking the label that is already
        // selected does nothing.
        midtermLabel.setOnClickListener(v -> {
            if (!midtermLabel.isChecked()) {
                billType = 1;
                midtermLabel.setChecked(true);
                endtermLabel.setChecked(false);
            }
        });
        endtermLabel.setOnClickListener(v -> {
            if (!endtermLabel.isChecked()) {
                billType = 2;
                midtermLabel.setChecked(false);
                endtermLabel.setChecked(true);
            }
        });
        // Collects the amount, bill id and pay id for the current position and checks the
        // selection. It then calls inquiryPaymentWay with the init action and a timeout value of
        // 320000. Each failed check shows a message and returns before any request.
        buttonPay.setOnClickListener(v -> {

            int action = Statics.FINANCIAL_TRANSACTION_INIT_MTI;
            String amount = null;
            String billId = null;
            String payId = null;
            BillDataModel billDataModel;

            switch (BillInqueryByIdActivity.this.position) {
                case "4":
                case "5":
                    // Phone bills need a variant choice: billType 1 pays the mid model and 2 pays
                    // the full one.
                    if (billType == -1) {
                        Tools.displaySafeDialog(BillInqueryByIdActivity.this, new AnnounceDialog(BillInqueryByIdActivity.this, "ابتدا قبض میان دوره یا پایان دوره را انتخاب کنید.", null, 0, null));
                        return;
                    }
                    if (billType == 1) {
                        amount = billDataMidModel.getAmount();
                        billId = billDataMidModel.getBillId();
                        billDataModel = billDataMidModel;
                        payId = billDataModel.getPayId();
                    } else {
                        amount = billDataFullModel.getAmount();
                        billId = billDataFullModel.getBillId();
                        billDataModel = billDataFullModel;
                        payId = billDataModel.getPayId();
                    }
                    break;

                // List services need at least one selected row and a total of at least 5000. For
                // 10 to 12, inquiryPaymentWay reads stringList and totalAmount itself, so the
                // locals stay null. Example: a single row priced 3000 is rejected, while two rows
                // totalling 6000 pass.
                case "12":
                    if (stringList.size() == 0) {
                        showEmptySnack("هیچ موردی انتخاب نشده است");
                        return;
                    }
                    if (totalAmount < 5000) {
                        showEmptySnack("حداقل مبلغ تراکنش 5,000 ریال می باشد");
                        return;
                    }
                    break;

                case "11":
                    if (stringList.size() == 0) {
                        showEmptySnack("هیچ موردی انتخاب نشده است");
                        return;
                    }
                    if (totalAmount < 5000) {
                        showEmptySnack("حداقل مبلغ تراکنش 5,000 ریال می باشد");
                        return;
                    }
                    break;

                case "10":
                    if (stringList.size() == 0) {
                        showEmptySnack("هیچ موردی انتخاب نشده است");
                        return;
                    }
                    if (totalAmount < 5000) {
                        showEmptySnack("حداقل مبلغ تراکنش 5,000 ریال می باشد");
                        return;
                    }
                    break;

                case "9":
                    // A bill id of "0" is the reset value set by billInquiry and means no
                    // violation row was picked yet.
                    if (violation_billId.isEmpty() || violation_billId == null || violation_billId.equalsIgnoreCase("0")) {
                        showEmptySnack("هیچ موردی انتخاب نشده است");
                        return;
                    }
                    amount = violation_amount;
                    billId = violation_billId;
                    payId = violation_payId;
                    break;

                // The default branch uses the single-bill field. The local billDataModel only
                // shadows it so that the pay id can be read.
                default:
                    amount = BillInqueryByIdActivity.this.billDataModel.getAmount();
                    billId = BillInqueryByIdActivity.this.billDataModel.getBillId();
                    billDataModel = BillInqueryByIdActivity.this.billDataModel;
                    payId = billDataModel.getPayId();
                    break;
            }
            inquiryPaymentWay(0, 320000, action, amount, billId, payId);
        });

        crdReceiptMobilePhone = (LinearLayout) findViewById(R.id.crd_receipt_mobile_phone);
        txtBillIdEnd = crdReceiptMobilePhone.findViewById(R.id.txt_billId_end_term);
        txtbillIdMidel = crdReceiptMobilePhone.findViewById(R.id.txt_billid);
        txtPayIdMidel = crdReceiptMobilePhone.findViewById(R.id.txt_payid);
        txtPayIdFull = crdReceiptMobilePhone.findViewById(R.id.txt_payId_end_term);

        lnlShowBarcode = findViewById(R.id.lnl_show_barcode);
        lnlShowBarcode.setEnabled(true);
        ToolbarMenu();
        txtBillInqueryTitle = findViewById(R.id.txt_inquery_title);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        // position picks the service, title and hintDescription label the screen, and inquiryType
        // becomes the inquiry button text. min and max bound the length of the typed id.
        Intent intent = this.getIntent();


        try {
            this.position = intent.getStringExtra("position");
            billTitle = intent.getStringExtra("title");
            hintDescription = intent.getStringExtra("hintDescription");
            inquiryType = intent.getStringExtra("inquiryType");
            minLen = intent.getIntExtra("min", 6);
            maxLen = intent.getIntExtra("max", 13);
            inquiryType = intent.getStringExtra("inquiryType");

        } catch (Exception e) {
            e.printStackTrace();
        }


        editBile = findViewById(R.id.edit_bill);
        lnlBill = findViewById(R.id.lnl_bill);
        btnInquery = findViewById(R.id.btn_inquery);
        btnInquery.setText(inquiryType);
        txtBillTitle = findViewById(R.id.txt_inquery_title);
        txtBillTitle.setText(billTitle);
        // Touching the id field hides the scanner and stops the camera 200 ms later. Returning
        // false keeps normal editing.
        editBile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cameraContainer.setVisibility(View.GONE);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.stopCamera();
                        new MasoudEditText(BillInqueryByIdActivity.this);
                    }
                };

                new Handler().postDelayed(run, 200);

                return false;
            }
        });

        editBile.setHint(hintDescription);
        editBile.setActivated(true);

        try {
            // Each service sets its icons and title or shows the plate inputs, and every listed
            // case loads the saved entries. Services 10 to 12 hide the typed id row, while 9 keeps
            // it next to the plate and the barcode button. A null position makes the switch throw,
            // which the catch only prints.
            switch (this.position) {
                case "1":
                    imgLogo.setImageResource(R.drawable.ic_ab_withe_abi);
                    ivBillIcon.setImageResource(R.drawable.ic_ab_withe_abi);
                    imgLogoRecipt.setImageResource(R.drawable.ic_ab_withe_abi);
                    tvBillTitle.setText(billTitle);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    GetBillID(position, 1);


                    break;

                case "2":
                    imgLogo.setImageResource(R.drawable.ic_bargh_withe_soorati);
                    ivBillIcon.setImageResource(R.drawable.ic_bargh_withe_soorati);
                    imgLogoRecipt.setImageResource(R.drawable.ic_bargh_withe_soorati);
                    tvBillTitle.setText(billTitle);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    GetBillID(position, 1);


                    break;

                case "3":
                    imgLogo.setImageResource(R.drawable.ic_gaz__withe_soorati);
                    ivBillIcon.setImageResource(R.drawable.ic_gaz__withe_soorati);
                    imgLogoRecipt.setImageResource(R.drawable.ic_gaz__withe_soorati);
                    tvBillTitle.setText(billTitle);
                    GetBillID(position, 1);


                    break;

                case "4":
                    imgLogo.setImageResource(R.drawable.ringing_phone_soorati);
                    ivBillIcon.setImageResource(R.drawable.ringing_phone_soorati);
                    imgLogoRecipt.setImageResource(R.drawable.ringing_phone_soorati);
                    tvBillTitle.setText(billTitle);
                    GetBillID(position, 1);

                    break;

                case "5":
                    imgLogo.setImageResource(R.drawable.mobile_phone_abi);
                    ivBillIcon.setImageResource(R.drawable.mobile_phone_abi);
                    imgLogoRecipt.setImageResource(R.drawable.mobile_phone_abi);
                    tvBillTitle.setText(billTitle);
                    GetBillID(position, 1);

                    break;

                case "9": // violation
                    lnlPlak.setVisibility(View.VISIBLE);
                    lnlShowBarcode.setVisibility(View.VISIBLE);
                    relative.setVisibility(View.GONE);
                    GetBillID(position, 1);

                    break;
                case "10": // traffic
                    lnlPlak.setVisibility(View.VISIBLE);
                    lnlBill.setVisibility(View.GONE);
                    relative.setVisibility(View.GONE);
                    GetBillID(position, 1);
                    break;
                case "11": // highway
                    lnlPlak.setVisibility(View.VISIBLE);
                    lnlBill.setVisibility(View.GONE);
                    relative.setVisibility(View.GONE);
                    GetBillID(position, 1);
                    break;
                case "12": // parking
                    lnlPlak.setVisibility(View.VISIBLE);
                    lnlBill.setVisibility(View.GONE);
                    relative.setVisibility(View.GONE);
                    GetBillID(position, 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The runnable is chosen before the visibility flips. An open scanner is hidden and its
        // camera stopped after 300 ms. A hidden one is shown, the keyboard is closed, this
        // activity is registered for results, and the camera is started after 300 ms.
        lnlShowBarcode.setOnClickListener(v -> {

            Runnable run = cameraContainer.getVisibility() == View.VISIBLE ? () -> mScannerView.stopCamera()
                    : () -> mScannerView.startCamera();

            if (cameraContainer.getVisibility() == View.VISIBLE) {
                cameraContainer.setVisibility(View.GONE);
            } else {
                cameraContainer.setVisibility(View.VISIBLE);
                cameraContainer.setVisibility(View.VISIBLE);
                Tools.hideSoftKeyboard(this);
                mScannerView.resumeCameraPreview(BillInqueryByIdActivity.this);
            }

            v.postDelayed(run, 300);
        });

        // Only position 9 uses this callback. data holds the bill id, pay id and amount of the
        // picked violation. The count shows 1 unless the amount is "0".
        violationDataCallback = new DatasCallback() {
            @Override
            public void onDataInserted(String... data) {
                if (BillInqueryByIdActivity.this.position.equalsIgnoreCase("9")) {
                    violation_billId = data[0];
                    violation_payId = data[1];
                    violation_amount = data[2];
                    txt_SumViolation.setText(Tools.formatPriceToFarsi(data[2]) + " ریال");
                    txt_NumViolation.setText(violation_amount.equalsIgnoreCase("0") ? "0 عدد" : "1 عدد");
                }
            }
        };

        // data[0] is the row index as text and data[1] the action. The scanner is hidden and
        // stopped before any action runs.
        dataCallback = data -> {
            int idx = Integer.parseInt(data[0]);
            String op = data[1];

            cameraContainer.setVisibility(View.GONE);
            mScannerView.stopCamera();

            switch (op) {
                // Pays one violation row directly, using violationBillModel from the last position
                // 9 inquiry and the same init action and timeout as buttonPay.
                case "pay_fines":
                    inquiryPaymentWay(0, 320000, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                            violationBillModel.getBillsModels().get(idx).getAmount(),
                            violationBillModel.getBillsModels().get(idx).getBillId(),
                            violationBillModel.getBillsModels().get(idx).getPayId());

                    break;

                // Asks for confirmation before deleting a saved entry. Plate services and phone
                // services send reqType "Profile", and all others send "Bill". The message text
                // differs by kind.
                case "d":

                    String postion = billIdModels.get(idx).getId();
                    String Name = billIdModels.get(idx).getTitle();
                    Tools.displaySafeDialog(BillInqueryByIdActivity.this,
                            (BillInqueryByIdActivity.this.position.equalsIgnoreCase("9") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("10")
                                    || BillInqueryByIdActivity.this.position.equalsIgnoreCase("11") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("12")) ?
                                    new AnnounceDialog(BillInqueryByIdActivity.this, "آیا از حذف پلاک اطمینان دارید؟",
                                            view -> deletAndUpdateBillQuiry("Profile", postion, Name), 1, null)
                                    : (BillInqueryByIdActivity.this.position.equalsIgnoreCase("4") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("5")) ?
                                    new AnnounceDialog(BillInqueryByIdActivity.this, "آیا از حذف این شماره اطمینان دارید؟",
                                            view -> deletAndUpdateBillQuiry("Profile", postion, Name), 1, null)
                                    : new AnnounceDialog(BillInqueryByIdActivity.this, "آیا از حذف این شناسه اطمینان دارید؟",
                                            view -> deletAndUpdateBillQuiry("Bill", postion, Name), 1, null));

                    break;

                // Opens an input dialog to rename the entry. The typed text is sent as the new
                // title with reqType "Title".
                case "u":

                    String postion1 = billIdModels.get(idx).getId();
                    billIdModels.get(idx).getTitle();
                    com.sollelia.app.bizlayer.DataCallback inputRequest = new com.sollelia.app.bizlayer.DataCallback() {
                        @Override
                        public void onDataInserted(String etText) {
                            deletAndUpdateBillQuiry("Title", postion1, etText);
                        }

                        public void onCancel() {

                        }
                    };
                    Tools.displaySafeDialog(BillInqueryByIdActivity.this, new InputDialog(BillInqueryByIdActivity.this, "ویرایش عنوان قبض", 1, 0, false, inputRequest,
                            msg -> {
                            }, "ثبت"));

                    break;

                // Fills the inputs from a saved entry. A phone number goes into the id field.
                // Otherwise the automatic letter picker is suppressed, the id field gets the saved
                // inquiry id, or is cleared when that id equals the stored plate for a plate
                // service, and the plate fields are filled.
                case "inquiry":
                    if (!TextUtils.isEmpty(billIdModels.get(idx).getCellNo())) {
                        editBile.setText(billIdModels.get(idx).getCellNo());
                    } else {
                        isShowBottomSheet = false;
                        if (billIdModels.get(idx).getInquiryId().equalsIgnoreCase(billIdModels.get(idx).getAddData()) &&
                                (BillInqueryByIdActivity.this.position.equalsIgnoreCase("9") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("10")
                                        || BillInqueryByIdActivity.this.position.equalsIgnoreCase("11") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("12"))
                                && (BillInqueryByIdActivity.this.position.equalsIgnoreCase("9") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("10")
                                || BillInqueryByIdActivity.this.position.equalsIgnoreCase("11") || BillInqueryByIdActivity.this.position.equalsIgnoreCase("12"))) {
                            editBile.setText("");
                        } else {
                            editBile.setText(billIdModels.get(idx).getInquiryId());
                        }
                        // stored plate layout: first two digits, letter code, three digits, city code
                        try {
                            // Example: the stored "120534567" fills "12", "345" and "67", and its
                            // code "05" is looked up below. A shorter stored string throws
                            // partway, leaving some fields set and others not.
                            etFirstPelak.setText(billIdModels.get(idx).getAddData().substring(0, 2));
                            etSecondPelak.setText(billIdModels.get(idx).getAddData().substring(4, 7));
                            etCityPelak.setText(billIdModels.get(idx).getAddData().substring(7, 9));
                            txtPlate.setText(billIdModels.get(idx).getAddData().substring(2, 4));
                            txtPlate.setTextColor(ContextCompat.getColor(BillInqueryByIdActivity.this, R.color.black));
                            // The two-digit code is one-based, matching the i + 1 mapping in
                            // btnInquery, so code 05 shows plaks[4]. If no index matches, the raw
                            // code set above stays visible.
                            for (int i = 1; i <= plaks.length; i++) {
                                if (i == Integer.parseInt(billIdModels.get(idx).getAddData().substring(2, 4)))
                                    txtPlate.setText(plaks[i - 1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }

        };

        // Opens the letter picker in the sheet. The shared recycler gets a seven-column grid laid
        // out right to left and a PlateAdapter over plaks. The pay button, amount row and other
        // result widgets are hidden so only the grid shows, and the sheet expands 100 ms later.
        txtPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllCheckBox.setVisibility(View.GONE);
                txtCheckBox.setVisibility(View.GONE);
                Tools.hideSoftKeyboard(BillInqueryByIdActivity.this);
                cameraContainer.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  mScannerView.stopCamera();

                                              }
                                          },
                        300);
                lnlBill2Phone.setVisibility(View.GONE);
                bill1Services.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
                layout_Violation.setVisibility(View.VISIBLE);
                buttonPay.setVisibility(View.GONE);
                lnlAmountCount.setVisibility(View.GONE);

                int columns = 7;

                GridLayoutManager gridLayoutManager = new GridLayoutManager(BillInqueryByIdActivity.this, columns) {
                    @Override
                    protected boolean isLayoutRTL() {
                        return true;
                    }
                };

                recycler_plate.setLayoutManager(gridLayoutManager);

                recycler_plate.setAdapter(new PlateAdapter(BillInqueryByIdActivity.this, plaks, plateDataCallback));
                reciptToolbar.setVisibility(View.VISIBLE);
                recycler_plate.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                  Tools.checkVisibilityContainer(rlContainer, true);
                                              }
                                          },
                        100);
            }
        });
        // Turns the letter label back into its one-based index, then builds plate from the first
        // part, the letter index, the middle part and the city part. Example: "12", the fifth
        // label, "345" and "67" give "12534567". A label that matches no entry is kept as its
        // text.
        btnInquery.setOnClickListener(v -> {
            String cityPelakEt = etCityPelak.getText().toString();
            String firstPelakEt = etFirstPelak.getText().toString();
            String secondPelakEt = etSecondPelak.getText().toString();
            String txt_pelak = txtPlate.getText().toString();
            for (int i = 0; i < plaks.length; i++) {
                if (txt_pelak.equalsIgnoreCase(plaks[i])) {
                    txt_pelak = String.valueOf(i + 1);
                }
            }
            plate = firstPelakEt + txt_pelak + secondPelakEt + cityPelakEt;
            String entered = editBile.getText().toString();
            String text = "";

            // Position 9 needs a typed id as well as a plate. Other services pass this check and
            // are validated below.
            if (!TextUtils.isEmpty(entered) || !position.equalsIgnoreCase("9")) {
                // Plate services need exactly 2, 3 and 2 characters in the three fields before
                // billInquiry runs. Otherwise a message is shown.
                if (position.equalsIgnoreCase("9") || position.equalsIgnoreCase("12") ||
                        position.equalsIgnoreCase("11") || position.equalsIgnoreCase("10")) {
                    if (TextUtils.isEmpty(firstPelakEt) ||
                            firstPelakEt.length() != 2
                            || TextUtils.isEmpty(secondPelakEt) ||
                            secondPelakEt.length() != 3
                            || TextUtils.isEmpty(cityPelakEt) ||
                            cityPelakEt.length() != 2) {
                        text = "پلاک را بصورت صحیح وارد نمایید";
                        showDialogChecker(text);
                    } else {
                        billInquiry(position, entered);
                        Tools.hideSoftKeyboard(BillInqueryByIdActivity.this);
                    }
                } else if (!TextUtils.isEmpty(entered) && entered.length() <= maxLen && entered.length() >= minLen) {
                    if (position.equalsIgnoreCase("9"))
                        buttonPay.setText("نمایش جزییات خلافی");

                    billInquiry(position, entered);
                    Tools.hideSoftKeyboard(BillInqueryByIdActivity.this);
                } else {
                    // Codes without a listed message return silently.
                    switch (position) {
                        case "1":
                            text = "لطفا شناسه قبض را بصورت صحیح وارد نمایید";
                            break;
                        case "2":
                            text = "لطفا شناسه قبض را بصورت صحیح وارد نمایید";
                            break;
                        case "3":
                            text = "لطفا شماره اشتراک را بصورت صحیح وارد نمایید";
                            break;
                        case "4":
                            text = "لطفا شماره تلفن را بصورت صحیح وارد نمایید";
                            break;
                        case "5":
                            text = "لطفا شماره تلفن همراه را بصورت صحیح وارد نمایید";
                            break;
                        case "9":
                            showDialog(minLen, maxLen, "شناسه کارت ماشین حداقل طول  ",
                                    " کاراکتر و حداکثر طول ",
                                    " کاراکتر میباشد.");
                            return;
                        default:
                            return;
                    }
                    showDialogChecker(text);
                }
            } else {
                text = "لطفا کد بارکد را بصورت صحیح وارد نمایید";
                showDialogChecker(text);
            }
        });
    }

    /**
     * Repeats the overlay start check from onCreate's permitted branch, whichever permission
     * result arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (Statics.getVerticalOverlayShowingService()) {
            if (!Tools.isMyServiceRunning(BillInqueryByIdActivity.this, MosiVerticalOverlayShowingService.class)) {
                startService(intent3);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the camera whenever the activity leaves the screen and drops focus from the focused
     * view.
     */
    @Override
    public void onStop() {
        super.onStop();
        mScannerView.stopCamera();
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();
    }

    /**
     * Handles a decoded barcode. A 26-character code puts its first 13 characters in the id field
     * and parses characters 14 to 20 as an integer, which throws on non-digits and shows the error
     * dialog. Codes of 8 or 9 characters go in whole, and other lengths show the unknown-barcode
     * dialog. The camera is stopped and the scanner hidden 300 ms later in every case.
     */
    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        try {
            String code = rawResult.getText();

            if (code.length() == 26) {
                editBile.setText(code.subSequence(0, 13));
                String paymentId = Integer.toString(Integer.parseInt((String) code.subSequence(14, 21)));
                int l = paymentId.length();
            } else if (8 <= code.length() && code.length() <= 9) {
                editBile.setText(code);
            } else {
                Tools.displaySafeDialog(BillInqueryByIdActivity.this, new AnnounceDialog(BillInqueryByIdActivity.this, getString(R.string.unknown_barcode_error), null, 0, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Tools.displaySafeDialog(BillInqueryByIdActivity.this, new AnnounceDialog(BillInqueryByIdActivity.this, getString(R.string.unknown_barcode_error), null, 0, null));
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                mScannerView.stopCamera();
                cameraContainer.setVisibility(View.GONE);
            }
        };

        new Handler().postDelayed(run, 300);
    }
}
