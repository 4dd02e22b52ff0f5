/*
 * Shows a shop's payment links in one of three modes picked by the "from" extra: "panel" loads a
 * payment-link list from the server, "panelQr" loads a QR link list from the server and runs a
 * camera scanner, and any other value lists LinkModel rows stored locally through LitePal. List
 * adapters report taps back through DatasCallback objects as an index string plus an action word,
 * and those callbacks delete, copy, edit, share as text, share as a QR image, or send a link to a
 * phone number. A typed or scanned code goes to getQrValidationFromCloud, which opens
 * GenerateWebLinkActivity on success. The requesSent flag and the camera flags are shared between
 * click handlers, network callbacks and the onPause, onRequestPermissionsResult and onResume
 * lifecycle methods. onCreate must read the extras before init(), because init branches on the
 * mode.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollelia.app.R;
import com.sollelia.app.adapters.LinkPaymentListAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.LinkModel;
import com.sollelia.app.data.QrLinkModel;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.karenActivity.GenerateWebLinkActivity;
import com.sollelia.app.karenAdapters.LinkListAdapter;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements ZXingScannerView.ResultHandler so that handleResult gets decoded scans. The handler
 * is registered only in onResume in "panelQr" mode.
 */
public class LinkListActivity extends CSActivity implements ZXingScannerView.ResultHandler {

    /**
     * Local link rows. They are reloaded on a worker thread from onCreate and again from onResume
     * outside "panelQr", and simpleDatasCallback indexes into this list by adapter position.
     */
    private List<LinkModel> linkModels;
    /**
     * Server list parsed from the "detail" JSON of a response. It is replaced on each cloud load,
     * and the delete and share handlers index it by the position the adapter reports.
     */
    private List<QrLinkModel> qrLinkModels;
    private FloatingActionButton fabAddLink;

    private TextView tvDescription;
    private EditText etCode;
    private Button btnInquiry;
    private Button btnScanner;
    private LinearLayout lnlShowBarcode;
    private FrameLayout cameraContainer;

    /**
     * Controls the scanner sheet. init sets its peek height to 0, so the collapsed state hides it
     * fully and only the expanded state shows it.
     */
    private BottomSheetBehavior scannerBottomSheetBehavior;
    private View scannerBottomSheet;
    private TextView tvNoMore;

    private ShopModel shopModel;
    private ZXingScannerView mScannerView;
    /**
     * Mode string from the intent. An empty value, like any value other than "panel" or "panelQr",
     * selects the local-rows mode.
     */
    private String from = "";
    /**
     * Last path segment of an accepted scanned URL. btnInquiry falls back to it when the typed
     * code fails the length check.
     */
    private String QRcode = "";

    /**
     * Set to true when a validation or message request starts, and reset to false in that
     * request's null-result and result-received callbacks. The typed-code path of btnInquiry
     * refuses to send while it is true.
     */
    private boolean requesSent = false;
    /**
     * Set to true when a camera permission grant starts the camera. onPause then stops the camera,
     * and onResume can restart it.
     */
    private boolean cameraOpenedOnGrant = false;
    /**
     * Copied from cameraOpenedOnGrant in each onPause. It tells onResume, outside the server
     * modes, whether that pause stopped the camera.
     */
    private boolean cameraStoppedOnPause = false;
    private ImageView backIcon;
    RecyclerView recyclerView;
    private RelativeLayout rlContainer;

    /// variables for create Qr image barcode

    private final int REQUEST_WRITE_PERMISSION = 990;
    /**
     * getWritePermission uses this code when req is 1 and REQUEST_WRITE_PERMISSION otherwise.
     * onRequestPermissionsResult acts only on REQUEST_WRITE_PERMISSION.
     */
    private final int REQUEST_WRITE_PERMISSION_AND_SHARE = 991;
    private Bitmap bmp;

    /**
     * Shop id from the intent. Every server request and the local LitePal query filter by it, and
     * it stays 0 when the extra is missing.
     */
    int shopId;
    /**
     * Controls the add button. Non-owners get it hidden in onCreate and onResume, and the scroll
     * and sheet listeners toggle it only for owners.
     */
    private boolean isOwner;

    private Toolbar toolbar;

    /**
     * Holds the link whose QR image is wanted across the storage permission dialog, so that a
     * later grant can still generate it. Any permission result that is not a granted
     * REQUEST_WRITE_PERMISSION empties it.
     */
    String linkStrGlobal = "";
    private DatasCallback simpleDatasCallback;
    private DatasCallback paymentLinkCallBack;
    private DatasCallback QrDatasCallBack;
    DataCallback cancelDataCallBack;

    /**
     * Needs a non-empty link: it shows the spinner, then builds the QR bitmap on a worker thread
     * and hands it to shareImage on the UI thread. An empty or null link only shows a toast, and
     * nothing is generated.
     */
    private void generateQRCode(String linkStr) {
        if (!TextUtils.isEmpty(linkStr)) {
            progressbarContainer.setVisibility(View.VISIBLE);
            // Encoding and the per-pixel copy run off the UI thread. At the requested 512 by 512
            // size that is 262,144 setPixel calls, which would stall the UI if run on the main
            // thread.
            new Thread(() -> {
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    // Asks for a 512 by 512 matrix. The loops below use the matrix's own width and
                    // height, so they follow whatever size the encoder returns.
                    BitMatrix bitMatrix = writer.encode(linkStr, BarcodeFormat.QR_CODE, 512, 512);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // Each set matrix cell becomes a black pixel and each clear cell a white one.
                    // RGB_565 is enough for two colours and uses half the memory of ARGB_8888.
                    Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            qrBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    // Starting the share chooser and hiding the spinner touch views and
                    // activities, so both are posted back to the UI thread.
                    runOnUiThread(() -> {
                        shareImage(qrBitmap);
                        progressbarContainer.setVisibility(View.GONE);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else
            Toast.makeText(this, "مشکلی به وجود آمده است.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Lower-cases both strings, then runs a plain substring test. For example, ("ABc", "bC")
     * becomes "abc" and "bc", which gives true. A null argument throws NullPointerException at
     * toLowerCase.
     */
    public static boolean containsIgnoreCase(String string, String toBeSearched) {
        string = string.toLowerCase();
        toBeSearched = toBeSearched.toLowerCase();
        return string.contains(toBeSearched);
    }

    /**
     * Builds the launch intent with the keys "shopid", "from" and "isOwner", which are the exact
     * keys onCreate reads back. This static overload takes arguments, so it does not replace the
     * no-argument getIntent() that onCreate calls.
     */
    public static Intent getIntent(Context context, int shopId, String from, boolean isOwner) {
        Intent intent = new Intent(context, LinkListActivity.class);
        intent.putExtra("shopid", shopId);
        intent.putExtra("from", from);
        intent.putExtra("isOwner", isOwner);
        return intent;
    }

    /**
     * Posts the shop id to the server. On success it turns the "detail" string into QrLinkModel
     * objects, reverses them, and shows them with the "paymentlink" adapter. onResume calls it
     * each time in "panel" mode.
     */
    private void getPaymentLinkListFromCloud() {
        JSONObject data = new JSONObject();
        try {
            data.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is built with this activity and a LaunchServiceTask. The outcome comes back
        // through the four callbacks below, and launch() starts it.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 510000, data,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        // Starts empty, so a missing "detail" key leaves Gson with an empty
                        // string. Gson returns null for that, Collections.reverse then throws, and
                        // the catch shows the empty-list label.
                        String detail = "";
                        try {
                            detail = responseObject.getExtraData().getString("detail");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<QrLinkModel>>() {
                        }.getType();
                        try {
                            qrLinkModels = gson.fromJson(detail, listType);
                            // Flips the server order before display, so [a, b, c] is shown as [c,
                            // b, a].
                            Collections.reverse(qrLinkModels);
                            // The cast is safe for Gson output because the TypeToken asks for an
                            // ArrayList. The leading 1 tells updateRecyclerView to test the QR
                            // list for null.
                            updateRecyclerView(1, (ArrayList<QrLinkModel>) qrLinkModels, null, paymentLinkCallBack, "paymentlink");
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateRecyclerView(1, null, null, paymentLinkCallBack, "paymentlink");
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        progressbarContainer.setVisibility(View.GONE);
                    }
                }).launch();
        // Shows the spinner right after the request is launched. The null-result and
        // result-received callbacks hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same request and parsing flow as getPaymentLinkListFromCloud, but with a different service
     * code and no reversal. It renders through LinkListAdapter with QrDatasCallBack. onResume
     * shows the spinner before calling it.
     */
    private void getQrLinkListFromCloud() {
        JSONObject data = new JSONObject();
        try {
            data.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 500000, data,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        String detail = "";
                        try {
                            detail = responseObject.getExtraData().getString("detail");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<QrLinkModel>>() {
                        }.getType();
                        try {
                            qrLinkModels = gson.fromJson(detail, listType);
                            updateRecyclerView(1, (ArrayList<QrLinkModel>) qrLinkModels, null, QrDatasCallBack, "qrCode");
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateRecyclerView(1, null, null, QrDatasCallBack, "qrCode");
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        progressbarContainer.setVisibility(View.GONE);
                    }
                }).launch();
    }

    /**
     * Sends the shop id and a transaction id to the server. A successful reply gives back an "id",
     * which opens GenerateWebLinkActivity in mode 2 for that transaction.
     */
    private void getQrValidationFromCloud(String txnid) {
        // Marks a request as pending so that a second tap on the typed-code path is ignored until
        // a callback resets the flag.
        requesSent = true;
        JSONObject data = new JSONObject();
        try {
            data.put("shopid", shopId);
            // Adds an "L" prefix only when it is missing: "123456" is sent as "L123456", and
            // "L123456" is sent unchanged.
            data.put("txn_id", txnid.startsWith("L") ? txnid : "L" + txnid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 500000, data,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        progressbarContainer.setVisibility(View.GONE);
                        requesSent = false;
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        String txnId = "";
                        try {
                            txnId = responseObject.getExtraData().getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If "id" could not be read, txnId stays an empty string and that empty
                        // string is passed on.
                        Intent intentGenerateLink = GenerateWebLinkActivity.getIntent(LinkListActivity.this, shopId, txnId, null, 2, isOwner);
                        startActivity(intentGenerateLink);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        progressbarContainer.setVisibility(View.GONE);
                        requesSent = false;
                    }
                }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE when it is missing; otherwise it acts right away. In the
     * granted case, req 0 generates and shares the QR for linkStr, and any req may start the
     * overlay service. When a request is made, the QR is produced later by
     * onRequestPermissionsResult from linkStrGlobal.
     */
    final void getWritePermission(int req, String linkStr) {
        if (ContextCompat.checkSelfPermission(LinkListActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // req 1 selects REQUEST_WRITE_PERMISSION_AND_SHARE and every other value selects
            // REQUEST_WRITE_PERMISSION. Only the second code leads to a QR image after the grant.
            ActivityCompat.requestPermissions(LinkListActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, req == 1 ? REQUEST_WRITE_PERMISSION_AND_SHARE : REQUEST_WRITE_PERMISSION);
        } else {
            if (req == 0)
                generateQRCode(linkStr);
            // The overlay service is started only when the Statics setting is on and the service
            // is not already running, so repeat calls do not start a second copy.
            if (Statics.getVerticalOverlayShowingService()) {
                if (!Tools.isMyServiceRunning(LinkListActivity.this, MosiVerticalOverlayShowingService.class)) {
                    LinkListActivity.this.startService(new Intent(LinkListActivity.this, MosiVerticalOverlayShowingService.class));
                }
            }
        }
    }

    /**
     * Binds the views and wires the sheet, camera, inquiry and add-button listeners. The
     * scanner-sheet fields (etCode, btnInquiry, mScannerView, cameraContainer and the rest) are
     * bound only outside "panel" mode and stay null in it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        progressbarContainer = findViewById(R.id.loading_container);
        tvNoMore = findViewById(R.id.tv_no_more);
        recyclerView = findViewById(R.id.recyclerview);
        fabAddLink = findViewById(R.id.fab_add_link);
        scannerBottomSheet = findViewById(R.id.scanner_nested_bottom);
        scannerBottomSheetBehavior = BottomSheetBehavior.from(scannerBottomSheet);
        // A peek height of 0 makes the collapsed sheet fully hidden, so the sheet is either fully
        // open or out of sight.
        scannerBottomSheetBehavior.setPeekHeight(0);
        rlContainer = findViewById(R.id.rl_container);
        // rlContainer is the backdrop shown while the sheet is open. Tapping it hides the backdrop
        // and keyboard and collapses the sheet.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlContainer.setVisibility(View.GONE);
                Tools.hideSoftKeyboard(LinkListActivity.this);
                scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // In "panel" mode the scanner sheet is hidden and none of its views or the scanner are
        // created. The add button then opens link creation instead of the sheet.
        if (from.equals("panel")) {
            scannerBottomSheet.setVisibility(View.GONE);
        } else {
            scannerBottomSheet.setVisibility(View.VISIBLE);
            tvDescription = findViewById(R.id.insert_recepient_code_label);
            etCode = findViewById(R.id.recepient_code_field);
            etCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
            btnInquiry = findViewById(R.id.scanner_sheet_btn_inquiry);
            btnScanner = findViewById(R.id.btn_pay_btn_barcode);
            lnlShowBarcode = findViewById(R.id.lnl_show_barcode);
            cameraContainer = findViewById(R.id.camera_container);

            btnInquiry.setText("استعلام");
            tvDescription.setText("کد QrCode مورد نظر را اسکن و یا وارد نمایید.");

            // The scanner view is created in code and added to the camera container. The camera
            // itself starts only in onResume for "panelQr", or after a camera grant.
            mScannerView = new ZXingScannerView(this);
            cameraContainer.addView(mScannerView);

            // Camera permission is requested with code 0, which is the code
            // onRequestPermissionsResult checks. With permission already granted, a tap just shows
            // or hides the camera area.
            lnlShowBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(LinkListActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(LinkListActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        if (cameraContainer.getVisibility() == View.GONE) {
                            cameraContainer.setVisibility(View.VISIBLE);
                            Tools.hideSoftKeyboard(LinkListActivity.this);
                        } else {
                            cameraContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Sends the typed code when it is 6 to 9 characters long and no request is pending.
            // Otherwise it sends the last scanned code, and if there is none it marks the field
            // with an error and stops. For example, a typed "1234" fails the length check and
            // falls through to the scanned code.
            btnInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = etCode.getText().toString();
                    if (!TextUtils.isEmpty(code) && code.length() > 5 && code.length() < 10 && !requesSent) {
                        getQrValidationFromCloud(code);
                        // After sending, the sheet is flipped: a collapsed sheet opens with its
                        // backdrop, and an open one collapses with the keyboard hidden.
                        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            rlContainer.setVisibility(View.VISIBLE);
                        } else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Tools.hideSoftKeyboard(LinkListActivity.this);
                        }
                    } else {
                        // With no scanned code either, it shows the field error and returns early,
                        // so the text typed so far stays in the field.
                        if (QRcode.equalsIgnoreCase("")) {
                            etCode.setError("کد صحیح وارد نمایید.");
                            return;
                        }
                        getQrValidationFromCloud(QRcode);
                        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            rlContainer.setVisibility(View.VISIBLE);
                        } else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Tools.hideSoftKeyboard(LinkListActivity.this);
                        }
                    }
                    // The field is cleared after either send path, so the next tap starts from an
                    // empty field.
                    etCode.getText().clear();
                }
            });

            // Touching the code field hides the camera so the keyboard has room. Returning false
            // lets the EditText still handle the touch for focus and cursor placement.
            etCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    cameraContainer.setVisibility(View.GONE);
                    etCode.requestFocus();
                    return false;
                }
            });
        }

        // In "panel" mode the button opens GenerateWebLinkActivity in mode 0 with an empty
        // transaction id. In the other modes it toggles the scanner sheet open or closed.
        fabAddLink.setOnClickListener(v -> {
            if (from.equals("panel")) {
                Intent intent = GenerateWebLinkActivity.getIntent(this, shopId, "", null, 0, isOwner);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    rlContainer.setVisibility(View.VISIBLE);
                } else if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        });

        // When the sheet collapses, the backdrop and keyboard are hidden. For owners, the add
        // button is visible only while the sheet is collapsed and is hidden in every other state,
        // including settling and dragging.
        scannerBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    rlContainer.setVisibility(View.GONE);
                    Tools.hideSoftKeyboard(LinkListActivity.this);
                }
                if (isOwner) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        fabAddLink.show();
                    } else {
                        fabAddLink.hide();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // For owners, scrolling down (dy > 0) or an open sheet hides the add button, and scrolling
        // up with the sheet closed shows it. Non-owners keep the button hidden.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (isOwner) {
                    if (dy > 0 || scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        fabAddLink.hide();
                    } else {
                        fabAddLink.show();
                    }
                }
            }
        });
    }

    /**
     * Saves the bitmap to the shared image store through MediaStore and shares the returned
     * content URI with an ACTION_SEND chooser. Any Throwable shows a failure toast instead.
     */
    private void shareImage(Bitmap bitmap) {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // insertImage returns the new image's URI as a string, or null on failure. A null
            // makes Uri.parse throw, and the catch turns that into the toast.
            String imgUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "اشتراک گذاری ...", null);
            Uri imgUriReal = Uri.parse(imgUri);

            // Grants read access so that the app picked in the chooser can open the content URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, imgUriReal);
            startActivity(Intent.createChooser(share, "اشتراک گذاری ..."));
        } catch (Throwable e) {
            Toast.makeText(LinkListActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a link's transaction id and a phone number to the server, and shows a success dialog
     * when the reply is successful. It uses the same requesSent flag and spinner handling as
     * getQrValidationFromCloud.
     */
    final void shareLinkByMessage(String txnId, String cellNo) {
        requesSent = true;
        JSONObject data = new JSONObject();
        try {
            data.put("txnid", txnId);
            data.put("cellNo", cellNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.NETWORK_TRANSACTION_MTI, 100005, data,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        progressbarContainer.setVisibility(View.GONE);
                        requesSent = false;
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                        String txnId = "";
                        try {
                            txnId = responseObject.getExtraData().getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, "ارسال با موفقیت انجام شد.", null, 2, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        progressbarContainer.setVisibility(View.GONE);
                        requesSent = false;
                    }
                }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list matching the int "from" (0 for local rows, 1 for server rows), which here
     * shadows the mode string field. A non-null list shows the RecyclerView even when it is empty,
     * and a null list shows the empty label. "paymentlink" builds its own callback and
     * LinkPaymentListAdapter, and every other type uses LinkListAdapter with the given callback.
     */
    private void updateRecyclerView(int from, ArrayList<QrLinkModel> qrLinkModels, ArrayList<LinkModel> linkModels, DatasCallback datasCallback, String listType) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // For example, from 1 with a null server list takes the else branch and shows the empty
        // label.
        if ((from == 0 && linkModels != null) || (from == 1 && qrLinkModels != null)) {
            tvNoMore.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tvNoMore.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // For "paymentlink" the datasCallback argument is ignored, and the local callback built
        // below is used in its place.
        if (listType.equalsIgnoreCase("paymentlink")) {
            DatasCallback paymentLinkCallBack = new DatasCallback() {
                @Override
                public void onDataInserted(String... data) {
                    // data[0] is the adapter position as a string and data[1] is the action word.
                    // A non-numeric position throws NumberFormatException here.
                    final int index = Integer.parseInt(data[0]);
                    if (data[1].equalsIgnoreCase("delete")) {

                        Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, "آیا از حذف این لینک اطمینان دارید؟", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progressbarContainer.setVisibility(View.VISIBLE);
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("req_type", 2);
                                    data.put("shopid", shopId);
                                    // qrLinkModels here is this method's parameter.
                                    // getPaymentLinkListFromCloud passes in the same list object
                                    // it stored in the field.
                                    data.put("linkid", qrLinkModels.get(index).getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                new MasoudService(LinkListActivity.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 520000, data,
                                        new LaunchServiceTask() {
                                            @Override
                                            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                                                Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, responseObject.getDescription(), null, 3, null));
                                            }

                                            @Override
                                            public void jobsWhenResultIsNull(String msg) {
                                                progressbarContainer.setVisibility(View.GONE);
                                                Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, msg, null, 3, null));
                                            }

                                            @Override
                                            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                                                // The item is removed by position only after the
                                                // server confirms, and then the whole adapter is
                                                // refreshed.
                                                qrLinkModels.remove(index);
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }

                                            @Override
                                            public void jobsWhenResultReceived(ResponseObject responseObject) {
                                                progressbarContainer.setVisibility(View.GONE);
                                            }
                                        }).launch();
                                progressbarContainer.setVisibility(View.VISIBLE);
                            }
                        }, 1, null));
                    } else {
                        // "qrCode" shares a QR image of the link. "message" asks for a phone
                        // number and sends the link's transaction id to it. Any other action
                        // shares the link as text.
                        if (data[1].equalsIgnoreCase("qrCode")) {
                            linkStrGlobal = qrLinkModels.get(index).getLink();
                            getWritePermission(0, linkStrGlobal);
                        } else if (data[1].equalsIgnoreCase("message")) {
                            linkStrGlobal = qrLinkModels.get(index).getLink();
                            // The transaction id is the part after the last "/", so
                            // ".../pay/ABC123" gives "ABC123".
                            String[] linkArray = linkStrGlobal.split("/");
                            String txnId = linkArray[linkArray.length - 1];
                            Tools.displaySafeDialog(LinkListActivity.this, new InputDialog(LinkListActivity.this,
                                    "شماره تلفن را وارد کنید.",
                                    1, 4, false, new DataCallback() {
                                @Override
                                public void onDataInserted(String data) {
                                    shareLinkByMessage(txnId, data);
                                }
                            }, cancelDataCallBack, "ثبت"));
                        } else {

                            String shareTitle = "اشتراک گذاری لینک پرداخت ...";
                            // Link type 1 is shared without an amount. Other types include the
                            // amount: 15000.0 becomes "15000" through stripTrailingZeros and
                            // toPlainString, and that string then has its digits converted and is
                            // price-formatted.
                            if (qrLinkModels.get(index).getLinktype() == 1) {
                                Tools.shareText(LinkListActivity.this,
                                        "لینک پرداخت",
                                        shareTitle, (!TextUtils.isEmpty(qrLinkModels.get(index).getTitle()) ? "عنوان: " + qrLinkModels.get(index).getTitle() : "")
                                                + "\nلینک پرداخت: \n" + qrLinkModels.get(index).getLink());
                            } else {
                                Tools.shareText(LinkListActivity.this,
                                        "لینک پرداخت",
                                        shareTitle, (TextUtils.isEmpty(qrLinkModels.get(index).getTitle()) ? "" : "عنوان: " + qrLinkModels.get(index).getTitle()) + "\n" +
                                                "مبلغ: " + Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum(BigDecimal.valueOf(qrLinkModels.get(index).getAmount()).stripTrailingZeros().toPlainString()))
                                                + " ریال \n" +
                                                "لینک پرداخت: \n" + qrLinkModels.get(index).getLink());
                            }
                        }
                    }
                }
            };
            recyclerView.setAdapter(new LinkPaymentListAdapter(this, from, linkModels, qrLinkModels, paymentLinkCallBack));
        } else
            recyclerView.setAdapter(new LinkListAdapter(this, from, linkModels, qrLinkModels, datasCallback));

        // Applies the same add-button rule as the scroll listener registered in init.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (isOwner) {
                    if (dy > 0 || scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        fabAddLink.hide();
                    } else {
                        fabAddLink.show();
                    }
                }
            }
        });
    }

    @Override
    protected void attempt() throws Exception {
    }

    /**
     * "panelQr" gets the QR-list help entry, and every other mode gets the link-list help entry.
     * Both are added to the inherited helps list.
     */
    @Override
    protected void fillHelp() {
        if (from.equals("panelQr"))
            helps.add(new HelpItem(getString(R.string.KH_QR_LIST_TITLE), getString(R.string.KH_QR_LIST_BODY), 0));
        else
            helps.add(new HelpItem(getString(R.string.KH_LINK_LIST_TITLE), getString(R.string.KH_LINK_LIST_BODY), 0));

    }

    /**
     * In "panelQr" mode with the sheet open, Back only collapses the sheet and hides the keyboard.
     * In the other modes, Back always goes to the default handler.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (from.equals("panelQr") && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Tools.hideSoftKeyboard(LinkListActivity.this);
        } else
            super.onBackPressed();
    }

    /**
     * Clears the typed code so that the inquiry click below fails its length check and uses the
     * scanned code. A URL is accepted only if it starts with "https" and contains the expected
     * keyword, ignoring case.
     */
    @Override
    public void handleResult(Result result) {
        etCode.getText().clear();
        if (from.equals("panelQr"))
            if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        String barCodeUrl = result.getText().toString();
        if (barCodeUrl.startsWith("https") && containsIgnoreCase(barCodeUrl, "KarenPay")) {
            QRcode = barCodeUrl.substring(barCodeUrl.lastIndexOf('/') + 1);
            Log.e("handleResult: ", QRcode);
            // Simulates a tap on the inquiry button. Because the field was just emptied, the
            // button takes the scanned-code path and sends QRcode for validation.
            btnInquiry.performClick();
        } else {
            Tools.displaySafeDialog(this, new AnnounceDialog(this, "بارکد اسکن شده کد Qr نیست.", null, 0, null));
        }
        // resume scanning after a short delay
        Handler handler = new Handler();
        // The scanner pauses its preview after delivering a result. Resuming it 4 seconds later
        // allows the next scan and keeps the same code from firing again at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(LinkListActivity.this);
            }
        }, 4000);
    }

    /**
     * Handles request 100, the contact pick started by cancelDataCallBack. It reads the picked
     * row's number and display name, normalises the number, and puts it into the input dialog's
     * field and Statics. Any exception is only printed, and the cursor is closed in finally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String number = null;
            String name = null;
            Cursor cursor = null;
            try {
                Uri uri = data.getData();

                if (uri != null) {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                }

                if (cursor != null) {
                    // Only the first row of the result is read.
                    cursor.moveToFirst();
                }

                int numberIndex = 0;
                if (cursor != null) {
                    numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                }
                int nameIndex = 0;
                if (cursor != null) {
                    nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                }
                if (cursor != null) {
                    number = cursor.getString(numberIndex);
                }
                if (cursor != null) {
                    name = cursor.getString(nameIndex);
                }

                // strip spaces and dashes, and replace the country prefix with 0
                if (cursor != null) {
                    // Whitespace is removed, then dashes, then the country prefix is replaced with
                    // 0: "+98 900-000 0000" becomes "+98900-0000000", then "+989000000000", then
                    // "09000000000". "0098…" is handled the same way by the second replace.
                    number = number.replaceAll("\\s", "").replace("-", "").replace("+98", "0").replace("0098", "0").trim();
                }

                // Writes into InputDialog's static field, so the open phone-number dialog shows
                // the picked number.
                InputDialog.etCellNumber.setText(number);
                Statics.setLastSelectedContactName(name);
                Statics.setLastSelectedContactNumber(number);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_list);
        // Each extra is read only if present, so missing extras keep the field defaults: shop 0,
        // mode "" and non-owner.
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getIntExtra("shopid", 0);
        }
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().hasExtra("isOwner")) {
            isOwner = getIntent().getBooleanExtra("isOwner", true);
        }
        // The mode must be known before init(), because init decides which sheet views to bind
        // from it.
        ToolbarMenu();

        // Binds the views here, so the code below and every lifecycle method can rely on
        // fabAddLink, recyclerView and the sheet behaviour being set.
        this.init();
        Tools.setBannerHeight((RelativeLayout) findViewById(R.id.rl_show_profile), 1, this);

        if (!isOwner) {
            fabAddLink.setVisibility(View.GONE);
        }

        if (!from.equals("panelQr")) {

            // Handles actions on local rows. "delete" asks for confirmation and then removes the
            // row from LitePal and from the list. "copy" puts the link on the clipboard. "qrCode"
            // shares a QR image. Any other action shares the link as text.
            simpleDatasCallback = new DatasCallback() {
                @Override
                public void onDataInserted(String... data) {
                    final int index = Integer.parseInt(data[0]);
                    // Only the position is parsed when the action word is missing, and then
                    // nothing happens.
                    if (data.length > 1)
                        if (data[1].equals("delete"))
                            Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, "آیا از حذف این لینک اطمینان دارید؟", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The database row is deleted by its id before the list entry
                                    // is removed by position, so both still refer to the same
                                    // link. Once the list is empty, the empty label replaces the
                                    // list.
                                    LitePal.delete(LinkModel.class, linkModels.get(index).getId());
                                    linkModels.remove(index);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    if (linkModels == null || linkModels.size() == 0) {
                                        tvNoMore.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }, 1, null));
                        else if (data[1].equals("copy")) {
                            Tools.copyTextToClipBoard(LinkListActivity.this, linkModels.get(index).getLink());
                            Toast.makeText(LinkListActivity.this, "لینک کپی شد.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (data[1].equals("qrCode")) {
                                linkStrGlobal = linkModels.get(index).getLink();
                                getWritePermission(0, linkStrGlobal);
                            } else {
                                String shareTitle = "اشتراک گذاری لینک پرداخت ...";
                                // The amount is cleaned before formatting: "25000.0" loses ".0"
                                // and becomes "25000". A request id of "0" leaves out the invoice
                                // line.
                                String amount = linkModels.get(index).getAmount().replace(".0", "");
                                amount = Tools.convertToNumber(amount);
                                Tools.shareText(LinkListActivity.this,
                                        "لینک پرداخت",
                                        shareTitle, (shopModel != null ? shopModel.getTitleFa() : "") + "\n" +
                                                (TextUtils.isEmpty(linkModels.get(index).getTitle()) ? "عنوان: ___" : "عنوان: " + linkModels.get(index).getTitle()) +
                                                "\nمبلغ: " + Tools.formatPriceToFarsi(amount) + " ریال\n" +
                                                (linkModels.get(index).getRequestId().equals("0") ? "" : "شماره فاکتور: " + linkModels.get(index).getRequestId() + "\n") +
                                                "لینک پرداخت: \n" + linkModels.get(index).getLink());
                            }
                        }
                }
            };
            new Thread(() -> {
                // The LitePal query runs on a worker thread, with the newest id first. The view
                // changes are posted back to the UI thread.
                linkModels = LitePal.where("shopid = ? ORDER BY id DESC", String.valueOf(shopId)).find(LinkModel.class);
                runOnUiThread(() -> {
                    if (linkModels != null && linkModels.size() > 0) {
                        tvNoMore.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        updateRecyclerView(0, null, (ArrayList<LinkModel>) linkModels, simpleDatasCallback, "qrCode");
                    } else {
                        tvNoMore.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
            }).start();
        } else {
            // Handles actions on the server QR list. "delete" removes the local LinkModel row with
            // the same id and the list entry, without a server call. "copy" and "edit" open the
            // link editor in mode 1, and "editAll" opens it in mode 2. Sharing works as in the
            // payment-link callback, with the shop title and invoice number added.
            QrDatasCallBack = new DatasCallback() {
                @Override
                public void onDataInserted(String... data) {
                    final int index = Integer.parseInt(data[0]);
                    if (data.length > 1)
                        if (data[1].equals("delete"))
                            Tools.displaySafeDialog(LinkListActivity.this, new AnnounceDialog(LinkListActivity.this, "آیا از حذف این لینک اطمینان دارید؟", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Deletes the local LinkModel row whose id equals the QR
                                    // link's id, then removes the item by position.
                                    LitePal.delete(LinkModel.class, qrLinkModels.get(index).getId());
                                    qrLinkModels.remove(index);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    if (qrLinkModels == null || qrLinkModels.size() == 0) {
                                        tvNoMore.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }, 1, null));
                        else if (data[1].equals("copy") || data[1].equals("edit"))
                            startActivity(GenerateWebLinkActivity.getIntent(LinkListActivity.this, shopId, null, qrLinkModels.get(index), 1, isOwner));
                        else if (data[1].equals("editAll"))
                            startActivity(GenerateWebLinkActivity.getIntent(LinkListActivity.this, shopId, null, qrLinkModels.get(index), 2, isOwner));
                        else {
                            if (data[1].equals("qrCode")) {
                                linkStrGlobal = qrLinkModels.get(index).getLink();
                                getWritePermission(0, linkStrGlobal);
                            } else if (data[1].equals("message")) {
                                linkStrGlobal = qrLinkModels.get(index).getLink();
                                String[] linkArray = linkStrGlobal.split("/");
                                String txnId = linkArray[linkArray.length - 1];
                                Tools.displaySafeDialog(LinkListActivity.this, new InputDialog(LinkListActivity.this,
                                        "شماره تلفن را وارد کنید.",
                                        0, 4, false, new DataCallback() {
                                    @Override
                                    public void onDataInserted(String data) {
                                        shareLinkByMessage(txnId, data);
                                    }
                                }, cancelDataCallBack, "ثبت"));
                            } else {
                                String shareTitle = "اشتراک گذاری لینک پرداخت ...";
                                // The amount goes through stripTrailingZeros and digit conversion
                                // and gets the rial unit string appended, so 1000.0 is shared as a
                                // formatted "1000".
                                String linkAmount = (!TextUtils.isEmpty(String.valueOf(qrLinkModels.get(index).getAmount())) ?
                                        Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum(BigDecimal.valueOf(qrLinkModels.get(index).getAmount()).stripTrailingZeros().toPlainString()))
                                        : Tools.changeEnNumToFaNum("0"))
                                                + getResources().getString(R.string.amount_unit_irr_fa);

                                // The title line is left out when the title is empty, and the
                                // invoice line is left out when the invoice id is "0".
                                Tools.shareText(LinkListActivity.this,
                                        "لینک پرداخت",
                                        shareTitle, (shopModel != null ? shopModel.getTitleFa() : "") + "\n" +
                                                (TextUtils.isEmpty(qrLinkModels.get(index).getTitle()) ? "" : "عنوان: " + qrLinkModels.get(index).getTitle() + "") +
                                                (TextUtils.isEmpty(linkAmount) ? "" : "\nمبلغ: " + linkAmount) +
                                                "\n" + (qrLinkModels.get(index).getInvoiceId().equals("0") ? "" : "شماره فاکتور: " + qrLinkModels.get(index).getInvoiceId() + "\n") +
                                                "لینک پرداخت: \n" + qrLinkModels.get(index).getLink());
                            }

                        }
                }
            };
        }

        // Passed to both InputDialog instances as their second callback. When called, it asks for
        // READ_CONTACTS with code 17, or, if that is already granted, opens a phone-contact picker
        // whose result comes back as request 100.
        cancelDataCallBack = new DataCallback() {
            @Override
            public void onDataInserted(String data) {
                if (ContextCompat.checkSelfPermission(LinkListActivity.this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Tools.isMyServiceRunning(LinkListActivity.this, MosiVerticalOverlayShowingService.class);
                    ActivityCompat.requestPermissions(LinkListActivity.this, new String[]{
                            Manifest.permission.READ_CONTACTS}, 17);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 100);
                }
            }
        };
    }

    /**
     * The camera is stopped in "panelQr" mode, or after a camera grant opened it, matching where
     * onResume starts it. A grant arrives before the resume that follows the permission dialog,
     * so onResume starts the camera only when this pause stopped it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fabAddLink.hide();
        Tools.hideSoftKeyboard(this);
        // mScannerView exists only outside "panel" mode. cameraOpenedOnGrant can become true only
        // through the camera button, which is also bound only outside that mode.
        if (from.equals("panelQr") || cameraOpenedOnGrant)
            mScannerView.stopCamera();
        cameraStoppedOnPause = cameraOpenedOnGrant;
    }

    /**
     * Code 0 is the camera request from the camera button. A grant starts the camera at once and
     * records that the grant opened it, for the next onPause and onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            mScannerView.startCamera();
            cameraOpenedOnGrant = true;
            cameraContainer.setVisibility(View.VISIBLE);
        }

        // Only a granted REQUEST_WRITE_PERMISSION builds the QR for the remembered link. Every
        // other result, including a camera result or a denial, empties linkStrGlobal.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(linkStrGlobal))
                generateQRCode(linkStrGlobal);
        } else {
            linkStrGlobal = "";
        }
    }

    /**
     * Hides the add button for non-owners or while the sheet is open, then reloads data for the
     * current mode. Because this runs on every resume, each return to the screen fetches fresh
     * data.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isOwner || scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            fabAddLink.hide();
        }

        // In "panelQr" the camera and the server QR list are restarted on each resume, and onPause
        // stops the camera again.
        if (from.equals("panelQr")) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
            progressbarContainer.setVisibility(View.VISIBLE);
            getQrLinkListFromCloud();
        } else if (from.equals("panel")) {
            getPaymentLinkListFromCloud();
        } else {
            // Outside the server modes, the camera is restarted only if the last pause stopped it
            // after a grant had opened it.
            if (cameraStoppedOnPause)
                mScannerView.startCamera();
            new Thread(() -> {
                // Reloads the local rows on every resume, so links added or deleted while this
                // screen was hidden show up here.
                linkModels = LitePal.where("shopid = ? ORDER BY id DESC", String.valueOf(shopId)).find(LinkModel.class);
                runOnUiThread(() -> {
                    if (linkModels != null && linkModels.size() > 0) {
                        tvNoMore.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        updateRecyclerView(0, null, (ArrayList<LinkModel>) linkModels, simpleDatasCallback, "qrCode");
                    } else {
                        tvNoMore.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
            }).start();

        }
    }
}
