/*
 * Runs the app's main menu screen: a two-column grid of service tiles, a bottom navigation bar, a
 * slide-up menu sheet and a QR scanner sheet. The grid is built from parallel resource arrays plus
 * unread counts read from the local database, and it is rebuilt on every resume and on every push
 * signal. Taps on tiles, menu rows and navigation items either open other screens or start a
 * server request whose callbacks show dialogs or open the next screen. Scanned codes follow one of
 * three paths: they are checked and sent to the server as a token, opened as a payment link, or
 * copied into the code field before the inquiry button is clicked. onCreate wires the views in a
 * fixed order, because later steps read fields that earlier steps assign. onResume also re-checks
 * the last stored purchase and relaunches pending transactions.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.adapters.AdapterMainRecyclerView;
import com.sollelia.app.adapters.ViewPagerAdapterdialog2;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.KarenBusiness;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.ShopProfileModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenActivity.BillInqueryActivity;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.karenActivity.ShopCommentsActivity;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.push.MyFirebaseMessagingService2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;


public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {
    private int hasNewMsg = 0;
    private AdapterMainRecyclerView adapterMainRecyclerView;
    private RecyclerView recyclerView;
    private View scannerBottomSheet;
    private TextView tvDescription,tvCheckStatus;
    private ImageView imgCheckResponc;
    private TransactionNewItemModel transactionModel;
    private DataCallback dataCallback;
    private Toolbar toolbarDialogView;
    private RelativeLayout rlMap;
    private Button btnInquiry, btnConfirm;
    private BottomSheetBehavior scannerBottomSheetBehavior;
    private TextView tvDescriptionReciptLable;
    private EditText etCode;
    private BottomNavigationView bottomNavigationView;
    private BadgeDrawable badgeDrawable;
    private LinearLayout lnlMessage;
    private LinearLayout lnlAbout;
    private LinearLayout lnlSaleReport;
    private LinearLayout lnlProfile;
    private LinearLayout lnlSetting;
    private LinearLayout lnlStoreShope;
    private LinearLayout lnlExit;
    private LinearLayout lnlSettingPass;
    private LinearLayout lnlShowBarcode;
    private List<Notification> notificationList;
    private RelativeLayout rlContainer, rlShowProfile;
    private ImageView imgTransaction,imgBottomSheetClose;
    private View bottomSheet, bottomSheetBarcodeScanner;
    public static int positinoDialog;
    private ZXingScannerView mScannerView;
    public static int idVP;
    private List<NewMassageModel> messages;
    private FrameLayout cameraContainer;
    /**
     * Holds which kind of request last reached showBottomSheets: 0 reset, 1 menu, 2 from map, 3
     * scanner, 5 none of these.
     */
    private int lastUper = 0;

    private BottomSheetBehavior menuBottomSheetBehavior;
    private RelativeLayout menuButtonSheet,rlBarcodeScanner;
    private boolean flagRefresh = false;
    private ImageView imgBarcode;
    private Button btnScanner;

    private EditText etMerchantCodeField;
    /**
     * Eight unread counts in the order shop, charge, internet, bill, car, sim, message,
     * transaction. This order is not the database type-code order.
     */
    private int[] notificationCounts;
    private DbManager dbManager;
    private int shopC, chargeC, internetC, billC, carC, simC, messageC,transactionC;
    private KarenTextView messageCounter, transactionCounter;
    private TextView txtSaleReport;
    private boolean trafficFlag = true;
    /**
     * While requesSent is true, the inquiry button rejects every input with the error message.
     */
    private boolean filtersFlag = false,requesSent=false;
    /**
     * Last page index passed to the dialog adapter's page listener. Starting at -1 lets page 0 be
     * reported on the first scroll event.
     */
    private int lastPosition = -1;

    private boolean isback = false;
    /**
     * Records in onPause whether the camera container was visible, so onResume restarts the camera
     * only in that case.
     */
    private boolean cameraStoppedOnPause = false;

    /**
     * Packs the title, hint, inquiry type and min/max bounds into extras under fixed keys and
     * opens the bill-by-id screen. That screen must read the same key names.
     */
    private void MFManager(String position, String title, String hintDescription, String inquiryType, int min, int max) {
        Intent intent = new Intent(this, BillInqueryByIdActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        intent.putExtra("hintDescription", hintDescription);
        intent.putExtra("inquiryType", inquiryType);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        startActivity(intent);
    }

    /**
     * Builds the tile callback and the first grid adapter, then registers a push observer that
     * rebuilds the grid. The same callback instance is reused by every adapter created later here
     * and in onResume.
     */
    private void initRecyclerView() {
        dataCallback = key -> {
            Intent intent = null;

            // The tile key is the tile position as decimal text. A key that is not a number throws
            // NumberFormatException out of the callback.
            int position = Integer.parseInt(key);

            switch (position) {

                case 0:
                    intent = new Intent(MainMenuActivity.this, PurchaseChargeActivity.class);
                    break;
                case 1:
                    intent = new Intent(MainMenuActivity.this, Purchase3GPackageInitiateActivity.class);
                    break;
                case 2:
                    intent = new Intent(MainMenuActivity.this, BillInqueryActivity.class);
                    intent.putExtra("list","bill");
                    break;
                case 3:
                    intent = new Intent(MainMenuActivity.this, BillInqueryActivity.class);
                    intent.putExtra("list","car");

                    break;
                // Tile 4 opens no screen directly. It asks the server for the shop profile, so
                // intent stays null and no transition runs.
                case 4: {
                    getShopprofileFromCloud();
                    break;
                }
                case 5:
                    intent = new Intent(MainMenuActivity.this, PurchaseSimcardInitiate2Activity.class);
                    break;


            }
            // Only a tile that produced an intent gets the slide transition. Tile 4 and any
            // position above 5 skip it.
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        };
        TypedArray backgroundList = getResources().obtainTypedArray(R.array.main_menu_item_background);
        String[] titleList = getResources().getStringArray(R.array.main_menu_item_title);
        TypedArray iconList = getResources().obtainTypedArray(R.array.main_menu_item_icon);
        int[] titleColorList = getResources().getIntArray(R.array.main_menu_item_title_color);

        // Counts are read before the adapter is built, so the first layout already shows the tile
        // badges and the More badge.
        notificationCounts = checkNotificationCounter();
        checkBadge(notificationCounts);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Two columns: six tiles lay out as three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        adapterMainRecyclerView = new AdapterMainRecyclerView(this, titleList, iconList, titleColorList, backgroundList, notificationCounts, dataCallback);
        recyclerView.setAdapter(adapterMainRecyclerView);

        // rebuild the menu whenever a new push notification arrives
        MyFirebaseMessagingService2.notifyActivities.observe(this, new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                notificationCounts = checkNotificationCounter();
                checkBadge(notificationCounts);

                // checkNotificationCounter returns a fresh array on each call. An adapter built
                // earlier would still hold the old array, so a new adapter is created with the new
                // counts instead of reusing the old one.
                adapterMainRecyclerView = new AdapterMainRecyclerView(MainMenuActivity.this, titleList, iconList, titleColorList, backgroundList, notificationCounts, dataCallback);
                recyclerView.setAdapter(adapterMainRecyclerView);
                adapterMainRecyclerView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call opens a new DbManager and runs eight type queries, using only the size of each
     * result list.
     */
    private int[] checkNotificationCounter() {
        /**
         * notification types: 0- shop 1- transaction 2- message 3- charge 4- internet 5- bill 6- car 7- sim
         */
        dbManager = new DbManager(this);
        // Type codes map to indexes as follows: type 0 goes to index 0, 3 to 1, 4 to 2, 5 to 3, 6
        // to 4, 7 to 5, 2 to 6 and 1 to 7. checkBadge depends on this mapping.
        shopC = dbManager.selectNotificationType("0").size();
        chargeC = dbManager.selectNotificationType("3").size();
        internetC = dbManager.selectNotificationType("4").size();
        billC = dbManager.selectNotificationType("5").size();
        carC = dbManager.selectNotificationType("6").size();
        simC = dbManager.selectNotificationType("7").size();
        messageC = dbManager.selectNotificationType("2").size();
        transactionC = dbManager.selectNotificationType("1").size();

        // Example: with 3 stored message rows (type 2) and 1 transaction row (type 1), the array
        // ends with index 6 = 3 and index 7 = 1.
        int[] notificationArray = {shopC, chargeC, internetC, billC, carC, simC, messageC,transactionC};
        return notificationArray;
    }

    /**
     * Reads only index 6 (messages) and index 7 (transactions). It never hides the two row
     * counters; deleteMessageCounter and deleteTransactionCounter do that.
     */
    private void checkBadge(int[] mNotificationCount) {
        // With both counts zero the badge is hidden. If no badge has been created yet, nothing
        // happens.
        if (mNotificationCount[6] == 0 && mNotificationCount[7] == 0) {
            //badge disable
            if (badgeDrawable != null)
                badgeDrawable.setVisible(false);

        } else {
            // Example: 3 messages and 1 transaction give a badge of 4 on the More item, and both
            // row counters become visible with 3 and 1.
            int totalBadgeCount = (mNotificationCount[6] + mNotificationCount[7]);
            //badge visible
            badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.bottom_more);
            badgeDrawable.setVisible(true);
            badgeDrawable.setNumber(totalBadgeCount);
            if (mNotificationCount[6] != 0) {
                //message
                messageCounter.setVisibility(View.VISIBLE);
                messageCounter.setText(String.valueOf(mNotificationCount[6]));
            }
            if (mNotificationCount[7] != 0) {
                //transaction
                transactionCounter.setVisibility(View.VISIBLE);
                transactionCounter.setText(String.valueOf(mNotificationCount[7]));
            }

        }
    }

    /**
     * On API 21 and above, returns a ripple in pressedColor clipped to the rounded mask. A ripple
     * mask only sets the ripple's bounds and is not drawn, so normalColor does not show there.
     * Older devices get a plain state list instead.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(pressedColor), null, getRippleMask(normalColor));
        }
        return getStateListDrawable(normalColor, pressedColor);
    }

    private static Drawable getRippleMask(int color) {
        // Eight values because RoundRectShape takes an x and a y radius for each of the four
        // corners; all are set to 5 pixels.
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 5.0F);
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed, focused and activated each get their own entry, so any one of these states
        // alone shows pressedColor.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        // An empty state set matches every state. StateListDrawable uses the first entry that
        // matches, so this default must stay last or it would hide the entries above it.
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Finds the scanner-sheet and result-toolbar views and wires their listeners. It must run
     * before initRecyclerView, which uses recyclerView, bottomNavigationView and both counter
     * views assigned here.
     */
    private void initfindview() {
        rlShowProfile = findViewById(R.id.rl_show_profile);
        // The loading overlay is stored in a static field of another activity. Every use of that
        // field in this class, and any other code reading it, then works on this screen's view.
        ShopCommentsActivity.loadingContainer = findViewById(R.id.loading_container);
        rlMap = findViewById(R.id.rl_map);
        recyclerView = findViewById(R.id.frg_main_recycler);
        bottomNavigationView = findViewById(R.id.bottom_nav_main);

        toolbarDialogView = findViewById(R.id.lnl_dialog_view);
        tvDescription = toolbarDialogView.findViewById(R.id.tv_description);
        tvCheckStatus = toolbarDialogView.findViewById(R.id.tv_check_status);
        imgCheckResponc = toolbarDialogView.findViewById(R.id.img_check_responc);
        btnConfirm = toolbarDialogView.findViewById(R.id.btn_confirm);
        // Confirm hides the result toolbar that checkrefNum fills and shows.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarDialogView.setVisibility(View.GONE);
            }
        });

        imgBarcode = findViewById(R.id.img_barcode);
        imgTransaction = findViewById(R.id.img_transaction);
        btnScanner = findViewById(R.id.btn_pay_btn_barcode);
        lnlShowBarcode = findViewById(R.id.lnl_show_barcode);

        btnInquiry = findViewById(R.id.scanner_sheet_btn_inquiry);
        etCode = findViewById(R.id.recepient_code_field);
        tvDescriptionReciptLable = findViewById(R.id.insert_recepient_code_label);
        btnInquiry.setText("استعلام");
        tvDescriptionReciptLable.setText("کد QrCode مورد نظر را اسکن و یا وارد نمایید.");

        scannerBottomSheet = findViewById(R.id.act_map_nested_bottom);
        scannerBottomSheetBehavior = BottomSheetBehavior.from(scannerBottomSheet);
        // A peek height of 0 hides the collapsed sheet completely, so the scanner sheet is either
        // fully open or out of sight.
        scannerBottomSheetBehavior.setPeekHeight(0);
        transactionCounter = findViewById(R.id.txt_counter_transaction);
        messageCounter = findViewById(R.id.txt_counter_message);

        scannerBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every transition to collapsed, whether by drag or by code, runs the reset path
                // of showBottomSheets.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    showBottomSheets(false, false, true, false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        lnlShowBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is matched in onRequestPermissionsResult. With permission already
                // granted, a tap toggles the camera container and starts or stops the camera with it.
                if (ContextCompat.checkSelfPermission(MainMenuActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainMenuActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    if (cameraContainer.getVisibility() == View.GONE) {
                        mScannerView.startCamera();
                        cameraContainer.setVisibility(View.VISIBLE);
                    } else {
                        mScannerView.stopCamera();
                        cameraContainer.setVisibility(View.GONE);
                    }

                }
            }
        });

        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects empty input, input of 5 or fewer characters, and every input while
                // requesSent is true. For example, "12345" is rejected and "123456" is accepted.
                if (TextUtils.isEmpty(etCode.getText().toString()) || etCode.getText().toString().length() <= 5 ||requesSent) {
                    etCode.setError("کد صحیح وارد نمایید.");
                } else {
                    // A valid code toggles the scanner sheet. Opening it also shows the dim
                    // overlay. The field is cleared in both cases.
                    if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        rlContainer.setVisibility(View.VISIBLE);
                    } else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    etCode.getText().clear();
                }
            }
        });


    }

    /**
     * Wires the menu sheet rows and the dim overlay. It must run before setonClick, which uses
     * three fields assigned here.
     */
    private void initfindviewMenuBottomSheet() {
        menuButtonSheet = findViewById(R.id.menu_buttenSheet);
        bottomSheet = findViewById(R.id.bottom_sheet);

        rlBarcodeScanner = findViewById(R.id.rl_barcode_scanner);

        lnlProfile =  bottomSheet.findViewById(R.id.lnlProfile);
        lnlExit =  bottomSheet.findViewById(R.id.lnlExit);
        txtSaleReport =  bottomSheet.findViewById(R.id.txtSaleReport);
        lnlSetting =  bottomSheet.findViewById(R.id.lnlsetting);
        lnlSettingPass =  bottomSheet.findViewById(R.id.lnlsettingpass);
        lnlStoreShope =  bottomSheet.findViewById(R.id.lnl_store_shope);
        lnlMessage =  bottomSheet.findViewById(R.id.lnlMessage);
        lnlSaleReport =  bottomSheet.findViewById(R.id.lnlSaleReport);
        lnlAbout = bottomSheet.findViewById(R.id.lnlabout);
        imgBottomSheetClose = bottomSheet.findViewById(R.id.img_bottom_sheet_close);
        // A clickable sheet consumes the touches that land on it, so they do not reach the views
        // underneath.
        bottomSheet.setClickable(true);

        menuBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        rlContainer = findViewById(R.id.rl_container);
        // The overlay closes both sheets and the keyboard in one tap, whichever sheet is open.
        rlContainer.setOnClickListener(v -> {
            rlContainer.setVisibility(View.GONE);
            menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            Tools.hideSoftKeyboard(this);
        });

        lnlProfile.setOnClickListener(this);
        lnlSaleReport.setOnClickListener(this);
        lnlAbout.setOnClickListener(this);
        imgBottomSheetClose.setOnClickListener(this);
        lnlExit.setOnClickListener(this);
        lnlStoreShope.setOnClickListener(this);
    }

    /**
     * etMerchantCodeField uses the same id as etCode, so both refer to one view. The scanner view
     * is created in code, hands its results to handleResult, and is added to the container.
     */
    private void initfindviewMenubottomSheetBarcodeScanner() {
        bottomSheetBarcodeScanner = findViewById(R.id.bottom_sheet_barcode_scanner);
        cameraContainer = bottomSheetBarcodeScanner.findViewById(R.id.camera_container);
        etMerchantCodeField = findViewById(R.id.recepient_code_field);
        mScannerView = new ZXingScannerView(this);
        mScannerView.setResultHandler(this);
        cameraContainer.addView(mScannerView);
    }

    /**
     * Branches that return skip the shared close at the end. Only an already expanded menu toggle
     * and the close icon reach the collapse and keyboard-hiding steps.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        AnnounceDialog announceDialog;
        switch (v.getId()) {


            case R.id.main_menu_operator_crd_01:
                intent = new Intent(MainMenuActivity.this, PurchaseChargeActivity.class);
                startActivity(intent);
               overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            case R.id.main_menu_operator_crd_02:
                intent = new Intent(MainMenuActivity.this, Purchase3GPackageInitiateActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.main_menu_operator_Rlt_03:
                intent = new Intent(MainMenuActivity.this, PurchaseSimcardInitiate2Activity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            case R.id.main_menu_reports_crd_01:
                intent = new Intent(MainMenuActivity.this, BillPaymentActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.rl_map:
                intent = new Intent(MainMenuActivity.this, MapsActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.rl_barcode_scanner:
                announceDialog = new AnnounceDialog(MainMenuActivity.this, "این سرویس اکنون در دسترس نمی باشد.", null, 0, null);
                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                return;

            // The first tap expands the menu sheet and returns. A tap while it is expanded breaks
            // out and falls through to the shared collapse below.
            case R.id.menu_buttenSheet:
                if (menuBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    return;
                }
                break;

            case R.id.img_bottom_sheet_close:
                break;

            case R.id.lnlProfile:
                intent = new Intent(MainMenuActivity.this, ProfileActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                return;

            case R.id.lnlSaleReport:

                startActivity(new Intent(MainMenuActivity.this, TransactionListActivity.class));
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // Only hides the transaction counter view; the stored notification rows are
                // untouched, so the count is read again at the next resume.
                deleteTransactionCounter();
                return;

            case R.id.lnlabout:

                intent = new Intent(MainMenuActivity.this, AboutUsActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.lnlMessage:
                startActivity(new Intent(MainMenuActivity.this, MessageListActivity.class));
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // Same as the sale report row: only the message counter view is hidden.
                deleteMessageCounter();
                return;
            case R.id.lnl_my_shopping:
                intent = new Intent(MainMenuActivity.this, ShopListActivity2.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.lnl_inquiry_bill:

                intent = new Intent(MainMenuActivity.this, BillInqueryActivity.class);
                intent.putExtra("list", "bill");
                startActivity(intent);

                return;

            case R.id.lnlsettingpass:
                intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
                startActivity(intent);
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            case R.id.lnlsetting:
                startActivity(new Intent(MainMenuActivity.this, ManageInputDataActivity.class));
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            case R.id.lnlExit:

                // On confirm, clears all of the app's data. On API 19 and above this goes through
                // ActivityManager, which also ends the app's process. Older devices run the
                // package-manager clear command in a shell. Failures are only printed.
                AnnounceDialog announceDialog2 = new AnnounceDialog(MainMenuActivity.this, getString(R.string.exit_text), (View.OnClickListener) confirmView -> {
                    try {
                        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                        } else {
                            String packageName = getApplicationContext().getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec("pm clear " + packageName);
                        }
                    } catch (Exception s) {
                        s.printStackTrace();
                    }

                }, 1, null);
                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog2);
                return;

            case R.id.lnl_store_shope:
                // The map screen builds its own intent, with a mode string that selects shop
                // registration.
                intent = MapsActivity.getIntent(this, "shop_register");
                startActivity(intent);
                return;

            default:
                return;
        }
        // Reached only from the two cases that break; every other case returns before this point.
        menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Tools.hideSoftKeyboard(this);
    }


    /**
     * Makes the status bar transparent so the window background drawable shows behind it.
     * setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the
     * flag is added first.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.custom_layer);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.gray1));
            window.setBackgroundDrawable(background);
        }
    }


    /**
     * These three rows share the activity as their click listener. Their fields are null until
     * initfindviewMenuBottomSheet has run.
     */
    private void setonClick() {
        lnlSetting.setOnClickListener(this);
        lnlSettingPass.setOnClickListener(this);
        lnlMessage.setOnClickListener(this);
    }

    /**
     * Handles request code 0 from the show-barcode row. On a grant, starts the camera and shows
     * its container. On a denial, or on a cancelled request with an empty result array, nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.startCamera();
                cameraContainer.setVisibility(View.VISIBLE);

            }
        }
    }

    private void setwithHeghitIcon() {
    }

    /**
     * Records the request kind in lastUper, with priority reset, then menu, then map, then
     * scanner. It then changes the scanner sheet and returns 1 when it opened the sheet here.
     * Example: (true, false, false, false) with the sheet collapsed sets lastUper to 3, expands
     * the sheet, shows the overlay and returns 1.
     */
    private int showBottomSheets(boolean isScanner, boolean isMenu, boolean isReset, boolean isFromMap) {
        int result = 0;
        if (isReset) lastUper = 0;
        else if (isMenu) lastUper = 1;
        else if (isFromMap) lastUper = 2;
        else if (isScanner) lastUper = 3;
        else lastUper = 5;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        });
        thread.start();

        // An expanded scanner sheet is collapsed whatever flags were passed. result stays 0 on
        // this path.
        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.hideSoftKeyboard(this);
        } else if (isScanner && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            rlContainer.setVisibility(View.VISIBLE);
            result = 1;
        } else if ((isReset || isMenu || isFromMap) && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.hideSoftKeyboard(this);
            result = 1;
        }
        return result;
    }

    /**
     * Calls runOnUiThread from a new thread, so the sheet change is queued on the UI thread
     * instead of running inline. The caller's next statements, such as sendTokenToServer in
     * handleResult, therefore run before the sheets change.
     */
    private void showHideSheetsWithThread(boolean isScanner, boolean isMenu, boolean isReset, boolean isFromMap, boolean goOnMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBottomSheets(isScanner, isMenu, isReset, isFromMap);
                    }
                });

            }
        });
        thread.start();

    }


    /**
     * sends the scanned token to the server for authorization
     */

    private void sendTokenToServer(String token) {

        JSONObject jjobj = new JSONObject();
        try {

            jjobj.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The received callback hides the overlay; the null callback hides it again before showing
        // its message.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120001, jjobj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    // The user type from the response is stored in Statics before the check below
                    // reads it. If the field is missing, the exception is printed and the earlier
                    // stored type is used instead.
                    Statics.setUserType(responseObject.getExtraData().getInt("usertype"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Normal users stay on this screen with no further message.
                if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                    Intent intent = new Intent(MainMenuActivity.this, ShopListActivity2.class);
                    MainMenuActivity.this.startActivity(intent);
                }
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, message, null, 3, null);
                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);

            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

                AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, responseObject.getDescription(), null, 3, null);
                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
            }
        }).launch();


        // The overlay is made visible after launch() returns.
        ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
    }


    /**
     * The setup steps run in a fixed order: views and scanner sheet, grid, menu sheet, scanner
     * view, then the last three row listeners. Each later step reads fields that an earlier one
     * assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu2);
        setStatusBarGradiant(this);
        initfindview();
        initRecyclerView();
        initfindviewMenuBottomSheet();
        initfindviewMenubottomSheetBarcodeScanner();
          setonClick();

        // Fullscreen hides the status bar that setStatusBarGradiant made transparent just above.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Map opens the map screen, More toggles the menu sheet, and QR shows a
                        // "not available" dialog instead of opening the scanner.
                        switch (item.getItemId()) {
                            case R.id.bottom_map: {
                                Intent intent = new Intent(MainMenuActivity.this, MapsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                            break;
                            case R.id.bottom_more:
                                if (menuBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                    menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }else {menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    Tools.hideSoftKeyboard(MainMenuActivity.this);}
                                break;
                            case R.id.bottom_qr:
                                AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, "این سرویس اکنون در دسترس نمی باشد.", null, 0, null);
                                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                                break;

                        }
                        // The item is marked checked by hand, and false is returned from the
                        // listener.
                        item.setChecked(true);
                        return false;
                    }
                });

        setwithHeghitIcon();
        AdTrace.trackEvent(new AdTraceEvent("4bvhbr"));
        // The announcement dialog is loaded and shown on every create, but only when unread
        // messages exist.
        showViewPagerDialog();

    }

    /**
     * Handles one decoded code, then resumes the preview after one second on every path. Empty
     * text skips straight to the resume.
     */
    @Override
    public void handleResult(Result rawResult) {
        String res = rawResult.getText();
        if (!TextUtils.isEmpty(res)) {
            // Codes with '#' have the form code#length and are accepted only when the code part's
            // length equals the number. Example: "ABC123#6" passes, "ABC123#5" shows the
            // invalid-code dialog, and "A#B#2" fails to parse "B#2", so the catch shows the
            // support dialog.
            if (res.contains("#")) {
                try {
                    // the part after '#' holds the expected length of the code before it
                    int codeLength = Integer.parseInt(res.substring(res.indexOf('#') + 1));
                    String barCode = res.substring(0, res.indexOf('#'));
                    if (barCode.length() == codeLength) {
                        // The camera is hidden and stopped and the sheets are reset before the
                        // request, so a second scan is not shown while the token is being checked.
                        cameraContainer.setVisibility(View.GONE);
                        mScannerView.stopCamera();
                        showHideSheetsWithThread(false, false, true, false, true);
                        sendTokenToServer(barCode);
                    } else {
                        AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, "بارکد اسکن شده معتبر نمی باشد.", null, 3, null);
                        Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, "مشکلی رخ داده است، \n" + " لطفا با پشتیبانی تماس بگیرید.", null, 3, null);
                    Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                }
            } else {
                // Every "%DB%B" sequence is removed before parsing. Codes without a scheme or
                // host, such as plain digits, fail the URL check.
                String mrc = res.replace("%DB%B", "");
                Uri scannedUri = Uri.parse(mrc);
                if (isExamplePayUrl(scannedUri)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(scannedUri);
                    startActivity(i);
                } else if (mrc.matches("[0-9]+")) {
                    etMerchantCodeField.setText(mrc);
                    btnInquiry.performClick();
                } else {
                    AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, "بارکد اسکن شده کد پذیرنده نیست.", null, 0, null);
                    Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                }
            }
        }

        // The scanner handles one result and then waits until resumeCameraPreview is called. The
        // one-second pause keeps a code that is still in view from being handled again at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(MainMenuActivity.this);
            }
        }, 1000);
    }

    /**
     * Accepts only http or https, in any letter case, with a host equal to the payment domain or
     * ending in a dot followed by it. A host that only begins with the domain and has another
     * suffix fails endsWith.
     */
    private static boolean isExamplePayUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) return false;
        // Locale.ENGLISH keeps lowercasing independent of the device language, whose case rules
        // could change letters such as 'I'.
        host = host.toLowerCase(Locale.ENGLISH);
        return host.equals("examplepay.example") || host.endsWith(".examplepay.example");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * shows the unread announcement messages in a paged dialog
     */


    private void showViewPagerDialog() {
        // Builds the dialog on the UI thread, loads and filters the stored messages on a
        // background thread, then shows the dialog on the UI thread only if at least one message
        // qualifies.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_view_pager);
        final Button btnClose = dialog.findViewById(R.id.btnCloseD);
        final Button btnNext = dialog.findViewById(R.id.btnNextD);
        final ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewpagerDialog);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires many times for each page. lastPosition passes each new page
                // index to the adapter's static listener only once.
                if (ViewPagerAdapterdialog2.CurentPositionVPager != null) {

                    if (lastPosition != position) {
                        lastPosition = position;
                        ViewPagerAdapterdialog2.CurentPositionVPager.getcurentPosition( position);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.getCurrentItem();
        // The pager consumes every touch, so pages change only through the Next button.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last page, asking for the next index leaves the pager where it is,
                // because ViewPager clamps the index to its page range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        new Thread(() -> {
            ArrayList<NewMassageModel> messagesShow=new ArrayList<>();
            messages = LitePal.findAll(NewMassageModel.class);
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    NewMassageModel tmp = messages.get(i);
                    // The 'T' separator becomes a space. The pattern reads only the leading
                    // year-month-day part and ignores the rest of the text.
                    String expDate = tmp.getExpDate().replace("T", " ");
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // If parsing fails, compareResult stays 0, so a type 1 message is then left
                    // out.
                    int compareResult = 0;
                    try {
                        Date date=sdf.parse(expDate);
                         compareResult = Tools.compareDate(date, new Date());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    Log.i("log0000", "getIsShowUser:" + tmp.getIsShowUser());
                    // Type 0 messages always qualify. Type 1 messages qualify only when
                    // compareDate returns 1 for the expiry date against now. Either kind is shown
                    // only while its shown flag is false.
                    if (tmp.getType() == 0 || (tmp.getType() == 1 && compareResult == 1)) {
                        if (!tmp.getIsShowUser()) messagesShow.add(tmp);
                    }

                }

            }
            runOnUiThread(() -> {
                // A single message needs no paging, so Next is hidden.
                if (messagesShow.size()==1){
                    btnNext.setVisibility(View.GONE);

                }
                if(messagesShow.size()>0) {
                    viewPager.setAdapter(new ViewPagerAdapterdialog2(MainMenuActivity.this, messagesShow));
                    dialog.show();
                    Log.i("show000", "show");
                }
            });
        }).start();

    }

    /**
     * Checks the last stored purchase, if any, and approves again the purchases whose approve got
     * no answer (KarenBusiness.launchRemained*), then rebuilds the grid with fresh counts on every
     * resume. This replaces the adapter created in onCreate.
     */
    @Override
    protected void onResume() {

        super.onResume();
        try {
            // Only the most recently stored purchase is checked. A storage error is logged and the
            // rest of onResume still runs.
            InquirySuccessPayModel model = LitePal.findLast(InquirySuccessPayModel.class);
            if (model != null)
                checkrefNum(model);
        } catch (LitePalSupportException ex) {
            Log.e("init_success_pay ", ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        KarenBusiness.launchRemainedChargeTransactions(this);
        KarenBusiness.launchRemainedPackageTransactions(this);
        KarenBusiness.launchRemainedSimcardTransactions(this);
        Log.e("onResume: ", "asdfgh");

        // Same grid setup as initRecyclerView. The counts are read again because the stored rows
        // may have changed while another screen was open.
        TypedArray backgroundList = getResources().obtainTypedArray(R.array.main_menu_item_background);
        String[] titleList = getResources().getStringArray(R.array.main_menu_item_title);
        TypedArray iconList = getResources().obtainTypedArray(R.array.main_menu_item_icon);
        int[] titleColorList = getResources().getIntArray(R.array.main_menu_item_title_color);

        notificationCounts = checkNotificationCounter();
        checkBadge(notificationCounts);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapterMainRecyclerView = new AdapterMainRecyclerView(this, titleList, iconList, titleColorList, backgroundList, notificationCounts, dataCallback);
        recyclerView.setAdapter(adapterMainRecyclerView);

        // Restarts the camera only when onPause found the scanner visible.
        if (cameraStoppedOnPause)
            mScannerView.startCamera();
    }

    /**
     * The camera is released while another screen shows, and onResume starts it again only when
     * the scanner was showing. The permission dialog pauses the screen before its grant starts
     * the camera, so that resume does not start it twice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Visibility is recorded before stopping, because stopCamera does not hide the container.
        cameraStoppedOnPause = cameraContainer.getVisibility() == View.VISIBLE;
        mScannerView.stopCamera();
    }


    @SuppressLint("StaticFieldLeak")
    private void getShopprofileFromCloud() {
        JSONObject jjobj = new JSONObject();

        MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 110001, jjobj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                ShopProfileModel profileItemModel = null;

                String mTypeS = "-1";
                try {

                    // A missing merchantType throws before mTypeS is assigned, so it stays "-1"
                    // and the routing below is skipped.
                    mTypeS = responseObject.getExtraData().getString("merchantType");
                    if (mTypeS.equalsIgnoreCase("2")) {
                        // The profile is parsed only for type "2". If parsing fails after mTypeS
                        // is already "2", the shop list still opens, with a null profile. Type "1"
                        // always passes null.
                        String profile = responseObject.getExtraData().getString("profile");
                        Gson gson = new Gson();
                        Type type1 = new TypeToken<ShopProfileModel>() {
                        }.getType();

                        profileItemModel = gson.fromJson(profile, type1);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!mTypeS.equalsIgnoreCase("-1")) {
                        switch (mTypeS) {

                            case "2":
                            case "1": {
                                startActivity(ShopListActivity2.getIntent(MainMenuActivity.this, mTypeS, profileItemModel));
                                break;
                            }
                            case "0": {
                                Tools.displaySafeDialog(MainMenuActivity.this
                                        , new AnnounceDialog(MainMenuActivity.this, "اطلاعات شما کامل نمیباشد لطفا اطلاعات پذیرندگی خود را کامل کنید .", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AdTrace.trackEvent(new AdTraceEvent("sz4sb7"));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://merchant.examplepay.example/"));
                                        startActivity(intent);
                                    }
                                }, 3, null));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void jobsWhenResultIsNull(String message) {
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

                AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, responseObject.getDescription(), null, 3, null);
                Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
            }
        });
        // Here the overlay is shown before launch(); the received callback hides it.
        ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
        masoudService.launch();

    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onStop: ", "asdfgh");
    }

    /**
     * Back closes one layer per press: first the loading overlay, then the scanner sheet, then the
     * menu sheet. Only after that does it finish this activity and those below it in the task with
     * the same affinity.
     */
    @Override
    public void onBackPressed() {
        // Hiding the overlay does not cancel the request; its callbacks still run when the
        // response arrives.
        if (ShopCommentsActivity.loadingContainer.getVisibility() == View.VISIBLE) ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
        else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.hideSoftKeyboard(this);
        } else if (menuBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            menuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.hideSoftKeyboard(this);
        } else {
            boolean task = isTaskRoot();

            finishAffinity();
            if (task) {
                Log.i("", "This is last activity in the stack");
            }
        }
    }

    /**
     * The null check allows calls before initfindview has assigned the counter views.
     */
    private void deleteTransactionCounter() {
        if (transactionCounter != null) {
            transactionCounter.setVisibility(View.GONE);
        }
    }

    private void deleteMessageCounter() {
        if (messageCounter != null) {
            messageCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the stored purchase's reference number with code 100011 and shows the outcome in the
     * result toolbar. Stored purchase rows are cleared on any response and again on a failed
     * status.
     */
    private void checkrefNum(InquirySuccessPayModel successPayModel) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ref_no", successPayModel.getRefNo());

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        MasoudService reverseService = new MasoudService(this, Statics.RESERVE_TRANSACTION_MTI, 100011, jsonObject,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(final ResponseObject responseObject) {
                        // Clearing every stored purchase row when a response arrives means the
                        // next resume has nothing left to check, unless a new purchase has been
                        // stored.
                        LitePal.deleteAll(InquirySuccessPayModel.class);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<TransactionNewItemModel>() {
                        }.getType();
                        try {
                            String payload = responseObject.getExtraData().getString("detail");
                            // The status is read from the "detail" object. A missing field, or a
                            // null model, lands in the catch, which only prints the error.
                            transactionModel = gson.fromJson(payload, type);
                            // Status 1 sets a status line that depends on the purchase type. A
                            // type string not listed sets no status line, but the general success
                            // text, the tick icon and the toolbar are still shown.
                            if (transactionModel.getStatus() == 1) {

                                switch (successPayModel.getType()) {
                                    case "purchesCharge":
                                        AdTrace.trackEvent(new AdTraceEvent("pl10hb")); // success charge

                                        tvCheckStatus.setText("خرید شارژ موفق بود...");
                                        break;
                                    case "purches3G":
                                        AdTrace.trackEvent(new AdTraceEvent("tgu2s0")); // success 3g
                                        tvCheckStatus.setText("خرید بسته اینترنتی موفق بود...");
                                        break;

                                    case "purchesSimCard":
                                        AdTrace.trackEvent(new AdTraceEvent("5oqqb4")); // success simcard
                                        tvCheckStatus.setText("خرید سیم کارت موفق بود...");
                                        break;
                                    case "bill":
                                        AdTrace.trackEvent(new AdTraceEvent("qwz6wr")); // success bill
                                        tvCheckStatus.setText("پرداخت قبض موفق بود...");
                                        break;
                                }

                                AdTrace.trackEvent(new AdTraceEvent("ein03h"));
                                tvDescription.setText("پرداخت با موفقیت انجام شد...");
                                imgCheckResponc.setImageResource(R.drawable.ic_tick_success);
                                toolbarDialogView.setVisibility(View.VISIBLE);
                            } else {
                                // On any other status, the toolbar stays hidden, so the failure
                                // text set here is not on screen unless the toolbar is later
                                // shown.
                                switch (successPayModel.getType()) {
                                    case "purchesCharge":
                                        AdTrace.trackEvent(new AdTraceEvent("o68112"));
                                        tvCheckStatus.setText("خرید شارژ ناموفق بود...");
                                        toolbarDialogView.setVisibility(View.GONE);

                                        break;
                                    case "purches3G":
                                        AdTrace.trackEvent(new AdTraceEvent("hg1bgj"));
                                        tvCheckStatus.setText("خرید بسته اینترنتی ناموفق بود...");
                                        toolbarDialogView.setVisibility(View.GONE);

                                        break;

                                    case "purchesSimCard":
                                        AdTrace.trackEvent(new AdTraceEvent("jwhs8r"));
                                        tvCheckStatus.setText("خرید سیم کارت ناموفق بود...");
                                        toolbarDialogView.setVisibility(View.GONE);

                                        break;
                                    case "bill":
                                        AdTrace.trackEvent(new AdTraceEvent("r26vmy"));
                                        tvCheckStatus.setText("پرداخت قبض ناموفق بود...");
                                        toolbarDialogView.setVisibility(View.GONE);

                                        break;
                                }
                                LitePal.deleteAll(InquirySuccessPayModel.class);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        // A failed request shows the server's description in a dialog. Rows
                        // cleared by the received callback are not restored.
                        AnnounceDialog announceDialog = new AnnounceDialog(MainMenuActivity.this, responseObject.getDescription(), null, 3, null);
                        Tools.displaySafeDialog(MainMenuActivity.this, announceDialog);
                    }
                });


        reverseService.launch();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy:1 ", "dfg");
    }
}
