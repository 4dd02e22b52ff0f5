/*
 * Lists the signed-in user's shops from the server, caches new ones locally with LitePal and shows
 * them in a two-column grid with per-shop unread notification counts and a transaction summary.
 * getShopListFromCloud drives the main flow: it parses the shop list, saves unseen shops, rebuilds
 * the grid, then requests totals through GetTotalReport for each shop the user owns. Tapping a
 * shop card opens ShopPanelActivity2. A tap past the last card either opens a web page or slides
 * up a bottom sheet with a ZXing camera scanner. A scanned "token#length" code goes to
 * sendTokenToServer, which may restart this screen. The requestSent flag is shared by both
 * requests, so only one of them runs at a time.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.ShopCallBack;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopProfileModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TotalModel;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenAdapters.ShopListAdapter;
import com.sollelia.app.push.MyFirebaseMessagingService2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenEditText;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class ShopListActivity2 extends CSActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {
    SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout lnlView, lnlProfileChilde;
    private LinearLayout rlShowProfile;
    private Button btnInquiry, btnBarcode;
    /**
     * Guards against overlapping list or token requests; set when a request starts and cleared in
     * its result-received or null-result handler.
     */
    private boolean requestSent = false;
    private DbManager dbManager;
    private ProgressbarContainer loadingContainer;
    /**
     * Last shop list parsed from the server; it keeps its previous value when parsing fails, and
     * onResume and the card callback read it.
     */
    private ArrayList<ShopModel> shopModels;
    private LinearLayout recepientCodeContainer, linerRefresh;
    private TotalModel totalModel;
    private TextView tvDescription;
    private FloatingActionButton fabRefresh, fabMaps;
    private TextView tvShowProfile, tvUserName, tvMobileNumber, tvLocation, txtSuccessTotal, txtFeildTotal, txtFeildeTotalAmount, txtSuccessTotalAmount, txtTotalFull;
    private TextView tvNoShop;
    private ImageView backIcon;
    private TypedArray cardBackgroundList;
    private FrameLayout cameraContainer;
    private KarenEditText etMerchantCodeField;
    private LinearLayout lnlShowBarcode;
    private ImageView imgUser;
    private RelativeLayout rlContainer;
    private ZXingScannerView mScannerView;
    private View scannerBottomSheet;
    private BottomSheetBehavior scannerBottomSheetBehavior;
    private List<Notification> notificationList;
    /**
     * Compared case-insensitively with "1" to choose between opening a web page and showing the
     * scanner when the card past the last shop is tapped.
     */
    private String merchantType;
    private ShopProfileModel shopprofileModel;
    private RecyclerView recyclerView;
    /**
     * Maps a shop id string to its notification count, rebuilt from the database in onResume and
     * on each push notification, and passed to every new adapter.
     */
    private HashMap<String, Integer> shopMap;
    private ShopListAdapter shopListAdapter;
    private ShopCallBack shopPositionCallBack;
    private Toolbar toolbar;


    /**
     * Requests the transaction totals for one shop and writes the failed, successful and overall
     * counts and amounts into the summary views, hiding the loading overlay on every outcome
     * except a plain success. Several owned shops each call this, and the summary shows whichever
     * response was handled last.
     */
    @SuppressLint("StaticFieldLeak")
    private void GetTotalReport(Integer shopId) {
        // A JSONException from put is only logged, so the request is still sent with whatever keys
        // were added.
        JSONObject json = new JSONObject();
        try {
            json.put("shopid", shopId);
            json.put("reqType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService service = new MasoudService(ShopListActivity2.this, Statics.RESERVE_TRANSACTION_MTI, 100002, json, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject respObj) {
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, respObj.getDescription(), null, 3, null));

            }

            @Override
            public void jobsWhenResultIsNull(String localizedMessage) {
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject respObj) {
                // Reads the "total" string from the extra data and maps it with Gson onto
                // TotalModel; if the key is missing, the exception is logged and the summary views
                // keep their previous text.
                try {
                    JSONObject jsonObject = respObj.getExtraData();
                    String myData = jsonObject.getString("total");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<TotalModel>() {
                    }.getType();
                    totalModel = gson.fromJson(myData, collectionType);
                    txtFeildTotal.setText(String.valueOf(totalModel.getTotalFaild()));
                    txtSuccessTotal.setText(String.valueOf(totalModel.getTotalSuccess()));
                    String amountFaild;
                    String formattedAmountFaild;
                    // Both branches give the same text, the amount formatted by
                    // Tools.formatPriceToFarsi and followed by the rial label, for example 0 gives
                    // the formatted "0" plus that label.
                    if (totalModel.getTotalFaildAmount() == 0) {
                        amountFaild = "0";
                        formattedAmountFaild = Tools.formatPriceToFarsi(amountFaild);
                        txtFeildeTotalAmount.setText(formattedAmountFaild + " " + getString(R.string.rial));
                    } else {
                        amountFaild = String.valueOf(totalModel.getTotalFaildAmount());
                        formattedAmountFaild = Tools.formatPriceToFarsi(amountFaild);
                        txtFeildeTotalAmount.setText(formattedAmountFaild + " " + getString(R.string.rial));
                    }
                    String amountSuccess = String.valueOf(totalModel.getTotalSuccessAmount());
                    String formattedAmountSuccess = Tools.formatPriceToFarsi(amountSuccess);
                    txtSuccessTotalAmount.setText(formattedAmountSuccess + " " + getString(R.string.rial));
                    txtTotalFull.setText(String.valueOf(totalModel.getTotalReq()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Hides the loading overlay, because the success handler does not hide it itself.
            @Override
            public void jobsWhenResultReceived(ResponseObject respobj) {
                loadingContainer.setVisibility(View.GONE);
            }
        });
        service.launch();
    }
/**
 * Sends the app-start-info request with an empty JSON body; only a null result has an effect,
 * which is hiding the loading overlay.
 */
@SuppressLint("StaticFieldLeak")
private void appStartedAttempt() {
    MasoudService masoudService = new MasoudService(ShopListActivity2.this, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, new JSONObject(), new LaunchServiceTask() {
        @Override
        public void jobsWhenResultIsFailed(ResponseObject respObj) {
        }

        @Override
        public void jobsWhenResultIsNull(String localizedMessage) {
            loadingContainer.setVisibility(View.GONE);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void jobsWhenResultIsSuccessful(ResponseObject respob) {

        }

        @Override
        public void jobsWhenResultReceived(ResponseObject respobj) {


        }
    });
    masoudService.launch();
}
    /**
     * Builds the intent that opens this screen, with the same extra keys that onCreate reads back;
     * the profile model is read with getSerializableExtra, so it has to travel as a Serializable.
     */
    public static Intent getIntent(Context context, String merchantType, ShopProfileModel shopprofileModel) {
        Intent intent = new Intent(context, ShopListActivity2.class);
        intent.putExtra("merchantType", merchantType);
        intent.putExtra("shopprofileModel", shopprofileModel);
        return intent;
    }

    @Override
    protected void fillHelp() {

    }

    @Override
    protected void attempt() throws Exception {
    }

    /**
     * Fetches the shop list unless a request is already pending. It shows the loading overlay
     * right after launch, and its handlers hide the overlay and clear requestSent again.
     */
    final void getShopListFromCloud() {
        if (!requestSent) {
            requestSent = true;
            // Sends a null body, so the server decides which shops to return from the session
            // alone.
            MasoudService service = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120009, null, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultIsFailed(ResponseObject respObj) {
                    loadingContainer.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, respObj.getDescription(), null, 3, null));
                }
                @Override
                public void jobsWhenResultIsNull(String localizedMessage) {
                    // Clearing the flag here lets a swipe or the refresh button retry after a null
                    // result.
                    requestSent = false;
                    loadingContainer.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, localizedMessage, null, 3, null));

                }
                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject respObj) {
                    try {
                        JSONObject jsonObject = respObj.getExtraData();
                        String myData = jsonObject.getString("shops");
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<ArrayList<ShopModel>>() {
                        }.getType();
                        // Gson turns the JSON array string into ShopModel objects; a JSONException
                        // leaves the earlier list in place.
                        shopModels = gson.fromJson(myData, collectionType);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (shopModels != null && shopModels.size() >= 0) {
                        for (int i = 0; i < shopModels.size(); i++) {
                            ShopModel shop = shopModels.get(i);
                            // A shop is stored locally only when no row has the same shopid, so a
                            // repeated fetch adds no duplicates and leaves existing rows as they
                            // were.
                            ShopModel sh = LitePal.where("shopid = ? ", String.valueOf(shopModels.get(i).getShopid())).findFirst(ShopModel.class);
                            if (sh == null) {
                                shop.save();
                            }
                        }
                        tvNoShop.setVisibility(View.GONE);
                        linerRefresh.setVisibility(View.GONE);
                        // The background thread only posts to the UI thread, so the grid update
                        // and the summary writes both run on the main thread.
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ShopListActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateShopListRecyclerView(shopModels);
                                        // Example: with shops [A owned, B not owned], A gets a
                                        // totals request, and because B is last and not owned the
                                        // summary is set to zeros at that point. When A's success
                                        // handler runs, its totals replace those zeros.
                                        for (int i = 0; i < shopModels.size(); i++) {
                                            if (shopModels.get(i).getOwner()) {
                                                GetTotalReport(shopModels.get(i).getShopid());
                                            } else {
                                                // The zero summary is written only when the last
                                                // shop in the list is not owned. The loading overlay
                                                // is also hidden here.
                                                if (shopModels.size() == i + 1) {
                                                    loadingContainer.setVisibility(View.GONE);
                                                    txtFeildTotal.setText("0");
                                                    txtSuccessTotal.setText("0");
                                                    txtFeildeTotalAmount.setText(" 0 " + getString(R.string.rial));
                                                    txtSuccessTotalAmount.setText(" 0 " + getString(R.string.rial));
                                                    txtTotalFull.setText("0");
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        myThread.start();
                    } else {
                        tvNoShop.setVisibility(View.VISIBLE);
                        linerRefresh.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject respobj) {
                    // Releases the guard once any response arrives, so the next swipe, button
                    // press or onResume can fetch again.
                    loadingContainer.setVisibility(View.GONE);
                    requestSent = false;
                }
            });
            service.launch();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views, sets up the scanner sheet, swipe-to-refresh, the buttons and the card
     * callback, and fills the profile header. It depends on shopprofileModel, which onCreate has
     * already read from the intent.
     */
    private void initUi() {
        tvNoShop = findViewById(R.id.act_shop_list_shop_no_comment);
        LinearLayout lnlShope = findViewById(R.id.lnl_shope_code);
        lnlShope.setVisibility(View.GONE);
        rlContainer = findViewById(R.id.rl_container);
        scannerBottomSheet = findViewById(R.id.act_map_nested_bottom);
        // Behaviour for the bottom sheet that holds the camera scanner.
        scannerBottomSheetBehavior = BottomSheetBehavior.from(scannerBottomSheet);
        // A peek height of zero hides the sheet completely while it is collapsed.
        scannerBottomSheetBehavior.setPeekHeight(0);
        tvDescription = findViewById(R.id.insert_recepient_code_label);
        imgUser = findViewById(R.id.img_user);
        cameraContainer = findViewById(R.id.camera_container);
        etMerchantCodeField = findViewById(R.id.recepient_code_field);
        btnInquiry = findViewById(R.id.scanner_sheet_btn_inquiry);
        btnBarcode = findViewById(R.id.btn_pay_btn_barcode);
        lnlShowBarcode = findViewById(R.id.lnl_show_barcode);
        recepientCodeContainer = findViewById(R.id.recepient_code_container);
        btnInquiry.setVisibility(View.GONE);
        lnlShowBarcode.setVisibility(View.GONE);

        // Hides the dimming container whenever the sheet ends up collapsed, including when the
        // user drags it down.
        scannerBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    rlContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // The scanner view is created in code and placed in the camera frame; onResume and
        // handleResult start it, and onPause, a tap on the dim area or a sheet-closing path stop
        // it.
        mScannerView = new ZXingScannerView(this);
        cameraContainer.addView(mScannerView);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getShopListFromCloud();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        // Receives the tapped card's position as a string. Positions inside the list open that
        // shop's panel; any position at or past the list size is handled as the extra action card.
        shopPositionCallBack = new ShopCallBack() {
            @Override
            public void onDataInserted(String shopPosition, ShopModel model) {

                // A position string that is not a number throws NumberFormatException here, since
                // nothing catches it.
                int optionPosition = Integer.parseInt(shopPosition);
                if (optionPosition < shopModels.size()) {
                    Intent i = ShopPanelActivity2.getIntent(ShopListActivity2.this, String.valueOf(shopModels.get(optionPosition).getShopid()), shopModels.get(optionPosition).getOwner());
                    i.putExtra("model", model);
                    // The notification count is added only once the map has entries; it is looked
                    // up by the shop id as a string, the same key used when the map is built.
                    if (shopMap != null && shopMap.size() != 0) {
                        i.putExtra("counter", shopMap.get(String.valueOf(model.getShopid())));
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    // Merchant type "1" opens a fixed web address in an external viewer instead of
                    // the scanner.
                    if ("1".equalsIgnoreCase(merchantType)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://merchant.example/"));
                        startActivity(i);
                    } else {
                        // The extra card works as a toggle: a second tap closes an open scanner
                        // sheet.
                        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            // Without camera permission this only asks for it, with request code
                            // 333, and the sheet stays closed until the card is tapped again.
                            if (ContextCompat.checkSelfPermission(ShopListActivity2.this, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ShopListActivity2.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        333);
                            } else {
                                cameraContainer.setVisibility(View.VISIBLE);
                                mScannerView.startCamera();
                                showHideSheetsWithThread(true, false, false, false, false);
                                tvDescription.setText("بارکد موجود در پنل پذیرندگی را اسکن نمایید.");
                            }
                        }
                    }
                }
            }
        };
        lnlProfileChilde = findViewById(R.id.lnl_profile_childe);
        rlShowProfile = findViewById(R.id.rl_show_profile);
        lnlView = findViewById(R.id.lnl_view);
        txtSuccessTotal = findViewById(R.id.txt_success_total);
        txtFeildTotal = findViewById(R.id.txt_feilde_total);
        txtTotalFull = findViewById(R.id.txt_total_full);
        txtFeildeTotalAmount = findViewById(R.id.txt_feilde_total_amount);
        txtSuccessTotalAmount = findViewById(R.id.txt_success_total_amount);
        tvShowProfile = findViewById(R.id.tv_show_profile);
        recyclerView = findViewById(R.id.act_shop_list_shop_recycler);
        loadingContainer = findViewById(R.id.loading_container);
        linerRefresh = findViewById(R.id.act_shop_list_shop_refresh);
        fabRefresh = findViewById(R.id.act_shop_seller_fab_refresh);
        fabMaps = findViewById(R.id.act_shop_panel_fab_map);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        tvUserName = findViewById(R.id.tv_user_name);
        tvMobileNumber = findViewById(R.id.tv_cellno);
        tvLocation = findViewById(R.id.tv_location);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Waits one second before refetching, then stops the spinner at once; the request's own
        // loading overlay shows its progress.
        mSwipeRefreshLayout.setOnRefreshListener(() -> new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getShopListFromCloud();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000));
        fabRefresh.setOnClickListener(v -> getShopListFromCloud());
        // Shows the loading overlay, starts MapsActivity from a new thread, then hides the overlay
        // again on the UI thread.
        fabMaps.setOnClickListener(v -> {
            loadingContainer.setVisibility(View.VISIBLE);
            Thread myThread = new Thread(() -> {
                Intent intent = new Intent(ShopListActivity2.this, MapsActivity.class);
                startActivity(intent);
                runOnUiThread(() -> loadingContainer.setVisibility(View.GONE));
            });
            myThread.start();
        });

        // Card background resources, passed to each adapter to style the shop cards.
        cardBackgroundList = getResources().obtainTypedArray(R.array.shop_list_menu_item);

        tvShowProfile.setOnClickListener(v -> {
            if (lnlProfileChilde.getVisibility() == View.VISIBLE) {
                lnlProfileChilde.setVisibility(View.GONE);
            } else {
                lnlProfileChilde.setVisibility(View.VISIBLE);
            }
        });
        // Empty profile fields show "__". The cell number gets a "0" in front. The location view
        // shows the national code.
        if (shopprofileModel != null) {
            tvUserName.setText(TextUtils.isEmpty(shopprofileModel.getTitle()) ? "__" : shopprofileModel.getTitle());
            tvMobileNumber.setText(TextUtils.isEmpty(shopprofileModel.getCellNomber()) ? "__" : "0" + shopprofileModel.getCellNomber());
            try {
                tvLocation.setText(!TextUtils.isEmpty(shopprofileModel.getNationalCode()) ? shopprofileModel.getNationalCode() : "__");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tapping the dim area behind the sheet closes the sheet, hides the dim area and stops the
        // camera.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                rlContainer.setVisibility(View.GONE);
                mScannerView.stopCamera();
            }
        });
    }

    private void initfindviewProfile() {

    }


    private void setOnClick() {

    }

    /**
     * Sends a scanned token to the server. requestSent is set here too, so getShopListFromCloud
     * does nothing until this request reports back.
     */
    private void sendTokenToServer(String scannerNumber) {
        requestSent = true;
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", scannerNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService service = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120001, obj, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject respObj) {
                Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, respObj.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String localizedMessage) {
                requestSent = false;
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, localizedMessage, null, 3, null));

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject respObj) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = respObj.getExtraData();
                    // The user type is stored globally. When it is not 1, this screen is replaced
                    // by a new one with the same extras, which lists the new shop. If parsing
                    // fails, the previous stored type decides instead.
                    Statics.setUserType(jsonObject.getInt("usertype"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A user type other than normal restarts this screen with the same extras, so the
                // list is fetched again from the start.
                if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                    startActivity(ShopListActivity2.getIntent(ShopListActivity2.this, merchantType, shopprofileModel));
                    finish();
                }
            }

            // Clears the overlay and the shared guard once any response arrives.
            @Override
            public void jobsWhenResultReceived(ResponseObject respobj) {
                loadingContainer.setVisibility(View.GONE);
                requestSent = false;
            }
        });
        service.launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the profile header height to 35% of the screen height in pixels, with integer division.
     * For example, a 2000 px tall screen gives 35 * 2000 / 100 = 700 px.
     */
    private void setwithHeghitIcon() {
        DisplayMetrics displayMetrics = lnlView.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.heightPixels;
        int withites = 25 * densityDpi / 100;
        int textwithites = 35 * densityDpi / 100;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textwithites);
        rlShowProfile.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the user image and the show-profile label from the screen width in pixels; the margins
     * are fixed pixel values, not scaled by density.
     */
    private void setwithHeghittoUserImage() {
        DisplayMetrics displayMetrics = rlShowProfile.getResources().getDisplayMetrics();
        int densityDpiWidth = displayMetrics.widthPixels;
        // Example for a 1080 px wide screen: 47 * 1080 / 100 = 507 px, used as the image height.
        int witdh = 47 * densityDpiWidth / 100;
        // The image width is 25% less than its height: 507 - 25 * 507 / 100 = 507 - 126 = 381 px,
        // since integer division drops the fraction.
        int layo = witdh - 25 * witdh / 100;
        int padding = 24;
        int top = 34;
        int right = 0;
        int buttom = 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layo, witdh);
        layoutParams.setMargins(padding, top, right, buttom);
        imgUser.setLayoutParams(layoutParams);
        // The label is a square 20% of the screen width on each side, so 216 by 216 px on a 1080
        // px wide screen.
        int textviewwitdh = 20 * densityDpiWidth / 100;
        int textlayo = textviewwitdh;
        int textpadding = 24;
        int texttop = 44;
        int textright = 0;
        int textbuttom = 4;
        LinearLayout.LayoutParams layoutParamstext = new LinearLayout.LayoutParams(textviewwitdh, textlayo);
        layoutParamstext.setMargins(textpadding, texttop, textright, textbuttom);
        tvShowProfile.setLayoutParams(layoutParamstext);

    }

    /**
     * Expands the scanner sheet and shows the dimming container, but only when the sheet is
     * collapsed; if the sheet is in any other state it does nothing.
     */
    private void showHideSheetsWithThread(boolean showScannerSheet, boolean showInputSheet, boolean showProgress, boolean showResultSheet, boolean replaceAmountTextView) {
        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            {
                scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                rlContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds a new adapter each time, with the current shop list, the card backgrounds, the card
     * callback and the notification map, and plays the slide-in layout animation.
     */
    private void updateShopListRecyclerView(ArrayList<ShopModel> shopModels) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setVisibility(View.VISIBLE);
        shopListAdapter = new ShopListAdapter(ShopListActivity2.this, shopModels, cardBackgroundList, shopPositionCallBack, shopMap);
        // A two-column grid whose layout direction is forced to right-to-left, so the first shop
        // lands in the right-hand column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            protected boolean isLayoutRTL() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shopListAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The setup order matters: the extras must be read before initUi fills the profile header, and
     * dbManager must exist before the notification observer or onResume query it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list2);
        // A missing extra leaves the field null; a null merchantType then means the extra card
        // opens the scanner.
        if (getIntent().hasExtra("merchantType"))
            merchantType = getIntent().getStringExtra("merchantType");
        if (getIntent().hasExtra("shopprofileModel"))
            shopprofileModel = (ShopProfileModel) getIntent().getSerializableExtra("shopprofileModel");
        dbManager = new DbManager(this);
        ToolbarMenu();
        initUi();
        getShopListFromCloud();
        initfindviewProfile();
        setwithHeghitIcon();
        setwithHeghittoUserImage();
        setOnClick();
        // Runs on each push notification, and LiveData delivers only while this screen is started.
        // The handler recounts unread notifications per shop and swaps in a new adapter so the
        // badges are redrawn.
        MyFirebaseMessagingService2.notifyActivities.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                notificationList = dbManager.selectNotificationType("0");
                shopMap = new HashMap<>();
                // For each shop, the first notification found triggers one count query and later
                // ones are skipped. Example: three notifications for shop "12" produce one call,
                // whose result size is stored under "12".
                for (Notification not : notificationList) {
                    if (!shopMap.containsKey(not.getShopId()))
                        shopMap.put(not.getShopId(), dbManager.selectNotificationByShop(not.getShopId()).size());
                }
                // Passes the current shopModels, which can still be null if no list has been
                // parsed yet.
                shopListAdapter = new ShopListAdapter(ShopListActivity2.this, shopModels, cardBackgroundList, shopPositionCallBack, shopMap);
                recyclerView.setAdapter(shopListAdapter);
                shopListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open scanner sheet. On the task's last activity it asks before
        // closing every activity in the task with finishAffinity.
        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            rlContainer.setVisibility(View.GONE);
        } else {
            if (isTaskRoot()) {
                Log.i("", "This is last activity in the stack");
                Tools.displaySafeDialog(this, new AnnounceDialog(this, getString(R.string.exit_text), v -> finishAffinity(), 1, null));
            } else
                super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released, and an open sheet is closed, so the app never returns to a
        // sheet with no preview.
        mScannerView.stopCamera();
        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            rlContainer.setVisibility(View.GONE);
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sheet still open on return is closed and its camera stopped; otherwise the scanner is
        // given this activity as its result handler and the camera is started.
        if (scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mScannerView.stopCamera();
            rlContainer.setVisibility(View.GONE);
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
        // Refetches on every return, and the requestSent guard skips this when the request from
        // onCreate has not yet reported back.
        getShopListFromCloud();
        // Redraws from the cached list straight away so the grid is not empty while the fetch
        // runs; with no cached shops the empty-state views are shown.
        if (shopModels != null && shopModels.size() > 0) {
            updateShopListRecyclerView(shopModels);
        } else {
            tvNoShop.setVisibility(View.VISIBLE);
            linerRefresh.setVisibility(View.VISIBLE);
        }
        //getting notifications from database
        notificationList = dbManager.selectNotificationType("0");
        // Rebuilds the notification counts the same way as the push observer.
        shopMap = new HashMap<>();
        for (Notification notification : notificationList) {
            if (!shopMap.containsKey(notification.getShopId()))
                shopMap.put(notification.getShopId(), dbManager.selectNotificationByShop(notification.getShopId()).size());
        }
        //updating data on adapter, if it has been created already
        if (shopListAdapter != null) {
            shopListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Handles a decoded barcode. Text with "#" is checked as "token#length" and sent to the
     * server, a link is opened, a digits-only code fills the merchant code field, and anything
     * else gets an error dialog. Empty text is ignored.
     */
    @Override
    public void handleResult(Result rawResult) {
        String text = rawResult.getText();
        if (!TextUtils.isEmpty(text)) {
            // Only the first "#" is used: the part before it is the token and the rest must parse
            // as its length.
            if (text.contains("#")) {
                try {
                    // Example: "ABC123#6" gives length 6, matching the six-character prefix, so
                    // "ABC123" is sent. "A#B#1" leaves "B#1" to parse, which throws and shows the
                    // support dialog.
                    int length = Integer.parseInt(text.substring(text.indexOf('#') + 1));
                    // A prefix whose length differs from the stated number, as in "ABC#5", is
                    // rejected with the invalid-barcode dialog.
                    if (text.substring(0, text.indexOf('#')).length() == length) {
                        cameraContainer.setVisibility(View.GONE);
                        showHideSheetsWithThread(false, false, true, false, true);
                        sendTokenToServer(text.substring(0, text.indexOf('#')));
                    } else
                        Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, "بارکد اسکن شده معتبر نمی باشد.", null, 3, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, "مشکلی رخ داده است، \n لطفا با پشتیبانی تماس بگیرید.", null, 3, null));
                }
            } else {
                // The literal "%DB%B" sequence is removed wherever it occurs before the code is
                // tested.
                String merchantCode = text.replace("%DB%B", "");
                // Any text starting with "http" is opened with ACTION_VIEW instead of being
                // treated as a merchant code.
                if (merchantCode.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(merchantCode));
                    startActivity(intent);
                } else {
                    // Only one or more ASCII digits count as a merchant code.
                    if (!merchantCode.matches("[0-9]+")) {
                        Tools.displaySafeDialog(ShopListActivity2.this, new AnnounceDialog(ShopListActivity2.this, "بارکد اسکن شده کد پذیرنده نیست.", null, 0, null));
                    } else {
                        etMerchantCodeField.setText(merchantCode);
                    }
                }
            }
            // Four seconds after any non-empty result the camera preview is restarted, so the
            // scanner can read again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the restart if the screen has left the resumed state during the delay,
                    // so the camera is not reopened after onPause has released it.
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    mScannerView.startCamera();
                    mScannerView.resumeCameraPreview(ShopListActivity2.this);
                }
            }, 4000);
        }
    }


}
