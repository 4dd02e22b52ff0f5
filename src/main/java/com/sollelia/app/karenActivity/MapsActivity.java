/*
 * Shows a map of shops read from a local LitePal table, keeps that table in step with a server,
 * and leads the user to shop details, payment, search, code scanning and shop registration. Once
 * the map is ready, the start-info request chains into the shop sync, and the shop sync may then
 * start a message fetch. Most server calls raise requestSent, and many click handlers ignore taps
 * while it is set. Four bottom sheets (scanner, shop, footer, add-shop) are switched as a group
 * through showBottomSheets, with showFabs showing or hiding the floating buttons to match.
 * shopModelsMaps holds the in-memory shop list used by search and code lookup, and markers mirror
 * it on the map with shop ids as tags.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.AboutUsActivity;
import com.sollelia.app.activities.MainActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.ManageInputDataActivity;
import com.sollelia.app.activities.ProfileActivity;
import com.sollelia.app.activities.TransactionListActivity;
import com.sollelia.app.activities.WalletActivity;
import com.sollelia.app.adapters.CustomAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.MainMenuItem;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Profile;
import com.sollelia.app.data.RowItem;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopVote;
import com.sollelia.app.data.Statics;
import com.sollelia.app.demoui.WelcomeActivity;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.NewFeaturesDialog;
import com.sollelia.app.dialogs.PaymentWayDialog;
import com.sollelia.app.karenActivity.shopInfo.ShopInformationActivity;
import com.sollelia.app.push.GcmIntentService;
import com.sollelia.app.utilities.ImageCompression;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import timber.log.Timber;

/**
 * The activity is its own map-ready callback, scan-result handler, marker-click listener, Play
 * services connection callback and location listener. Those entry points (onMapReady,
 * handleResult, onMarkerClick, onConnected, onLocationChanged) therefore all work on the fields
 * declared below rather than on separate objects, and a change to any field can affect several of
 * them.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, ZXingScannerView.ResultHandler, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Last device position written by the listeners set up in myLocation. It stays null until one
     * of them fires or the map already has a fix, and the camera moves to it only when it is
     * non-null.
     */
    private LatLng myLocationLatLng;
    private ProgressBar fabLocationProgressBar;
    private CustomAdapter adapter;
    private ListView menuList;
    private ArrayList<RowItem> rowItems;
    private KarenTextView tvVersion, tvDescription;
    private String[] menuTitles, itemsString;
    private TypedArray menuIcons, mainItemsIcons;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout aboutUsContainer, shopPanelContainer, walletContainer;
    /**
     * Static, so it outlives this activity instance. onMapReady sends the start-info request only
     * while it is true, and only a successful start-info reply sets it false. A failed or empty
     * reply is therefore retried the next time a map becomes ready in the same process.
     */
    static private boolean firstLaunch = true;
    private Profile profile;
    private KarenTextView tvProfileName, tvWallet;
    private ImageView imgProfile;
    private TextView scoreText;
    private LinearLayout linerScanner, linerServicesMenu, linerReceiptCode, linearPay, linearGoDirection;
    private ImageView imgSearch, imgAddShopAddress;
    ImageView imgGetLocation;
    private FloatingActionButton fabMyLocation, fabRefresh, fabFilter, fabTraffic, fabFavorite, fabAddShop;
    private BottomSheetBehavior scannerBottomSheetBehavior, footerBottomSheetBehavior, shopBottomSheetBehavior
            , footerAddShopBottomSheetBehavior;
    private View scannerBottomSheet, footerBottomSheet, shopBottomSheet, footerAddShopBottomSheet;
    private AnnounceDialog enableLocationDialog, hasInternetDialog;
    /**
     * Request codes for startActivityForResult. onActivityResult turns a FILTER result into a
     * guild search (category 2) and a FAVORITE result into a shop-id lookup (category 1).
     */
    public static final int FILTER_REQUEST_CODE = 1;
    public static final int FAVORITE_REQUEST_CODE = 2;
    private ArrayList<ShopModel> shopModelsMaps;
    private ProgressbarContainer loadingContainer;
    private Button btnPay, btnInquiry, btnShopRegister, btnBarcode;
    private ImageView imgLogo;
    /**
     * Durations in milliseconds for the Play services request built in setupLocationFinder:
     * FASTEST_INTERVAL is 60 * 1000 * 1 = 60000 and UPDATE_INTERVAL is 60 * 1000 * 10 = 600000.
     */
    private final long MILLISECONDS_PER_SECOND = 1000;
    private final long MINUTE = 60 * MILLISECONDS_PER_SECOND;
    private final int FASTEST_INTERVAL_IN_MINUTE = 1;
    private final long FASTEST_INTERVAL = MINUTE * FASTEST_INTERVAL_IN_MINUTE;
    private final int UPDATE_INTERVAL_IN_MINUTES = 10;
    private final long UPDATE_INTERVAL = MINUTE * UPDATE_INTERVAL_IN_MINUTES;

    /**
     * Mode switch that onCreate reads from the launching intent. When it equals "shop_register"
     * (case ignored), init hides search and the floating buttons and opens the add-shop sheet. The
     * default is the text "null", not a null reference, so the comparison in init cannot throw.
     */
    public String shop_register = "null";
    private RelativeLayout rltLayoutShopContainer;
    private ShopModel selectedShop;
    private KarenTextView tvShopName;
    private KarenTextView tvBuys;
    private KarenTextView tvMerchantCode;
    private EditText etMerchantCodeField;
    private View panelView;
    private KarenTextView tvRateShop;
    private FrameLayout cameraContainer;
    private ZXingScannerView mScannerView;
    private KarenTextView tvShopAddress;
    private Toolbar toolbarSearch;
    /**
     * Builds the intent that carries the mode string into onCreate. Passing "shop_register" opens
     * the screen in registration mode, and any other value gives the normal map. Because this
     * static method takes arguments, it does not replace Activity.getIntent(), which onCreate
     * still calls to read the extra.
     */
    public static Intent getIntent(Context context, String shop_register) {

        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("shop_register", shop_register);
        return intent;
    }

    private EditText etSearch;
    /**
     * The server's copy of the push token, filled by the start-info reply. After the shop sync,
     * addShopItem compares it with the device token and restarts token registration when this copy
     * is empty or different.
     */
    private String gcmId = "";
    /**
     * requestSent is raised by each server call here except the rating fetch, and cleared in that
     * call's received or null callback. voteRequestSent plays the same role for getVoteFromCloud
     * alone, so at most one rating request is in flight.
     */
    private boolean requestSent = false, voteRequestSent = false;
    /**
     * Highest message id the server reported at start-up. A message fetch runs only when this is
     * larger than the largest msgid already stored.
     */
    private int hasNewMsg = 0;
    /**
     * Records which sheet the last showBottomSheets call asked for: 0 footer, 1 shop, 2 add-shop,
     * 3 scanner, 5 none. When several flags are true, the earlier entry in that order wins.
     */
    int lastUper = 0;
    /**
     * True while the map shows a filtered subset. refreshMap sets and clears it, onActivityResult
     * sets it for a favorite pick, and showBottomSheets reads it to decide whether the my-location
     * button comes back.
     */
    private boolean flagRefresh = false;
    /**
     * Mirrors the map's traffic layer so the traffic button can flip both together.
     */
    private boolean trafficFlag = false;
    /**
     * Set when a search narrows the markers. A refresh tap made while a request is pending still
     * reloads from the database when this is set, and then clears it.
     */
    private boolean filtersFlag = false;

    /**
     * Asks the server for start-up info with an empty JSON body. The received callback calls
     * addShopItem, so the shop sync is chained behind this request rather than run beside it. The
     * success callback fills shared Statics values (score, balance, user type) and the fields that
     * the shop sync reads later (hasNewMsg, gcmId).
     */
    @SuppressLint("StaticFieldLeak")
    private void appStartedAttempt() {
        requestSent = true;
        JSONObject jsonDetail = new JSONObject();
        new MasoudService(this, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE, jsonDetail, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                requestSent = false;
                addShopItem();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {

                // Cleared only here, on success, so the static flag stops onMapReady from sending
                // this request again for the rest of the process.
                firstLaunch = false;
                // Defaults the score to "0" so the label built on the next line never shows the
                // word null.
                if (Statics.myScore == null) {
                    Statics.myScore = "0";
                }
                scoreText.setText(getString(R.string.score_label_hint_fa) + " : " + Statics.myScore);

                //get profile
                try {
                    // These reads share one try and run in order, so the first missing key skips
                    // every read after it. For example, a reply without "showwallet" leaves
                    // hasNewMsg at 0 and the user type and gcmId unchanged.
                    Statics.myBalance = response.getExtraData().optString("balance");
                    Statics.showWallet = response.getExtraData().getInt("showwallet") == 1;
                    hasNewMsg = response.getExtraData().getInt("lastmsgid");
                    Statics.showWallet = false;
                    Statics.setUserType(response.getExtraData().getInt("usertype"));
                    gcmId = response.getExtraData().getString("gcmid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Parsed in its own try so a missing or unreadable value skips only this
                    // field. Any exception, including one from the Date(String) parse, is caught
                    // here.
                    String next_point_time = response.getExtraData().getString("next_point_time");
                    Statics.setNextKarenTime(new Date(next_point_time));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Statics.showWallet) {
                    walletContainer.setVisibility(View.VISIBLE);
                    // A balance of exactly "0" shows the plain wallet label, and any other number
                    // shows the formatted amount.
                    if (Integer.parseInt(Statics.myBalance) == 0) {
                        tvWallet.setText("کیف پول");
                    } else {
                        tvWallet.setText("اعتبار " + Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");
                    }
                } else {
                    walletContainer.setVisibility(View.GONE);
                }


                // Any user type other than normal gets the shop-panel row and its divider view.
                // Normal users have both removed from the layout.
                if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                    shopPanelContainer.setVisibility(View.VISIBLE);
                    panelView.setVisibility(View.VISIBLE);
                } else {
                    shopPanelContainer.setVisibility(View.GONE);
                    panelView.setVisibility(View.GONE);
                }


            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Only a 403 reply gets a dialog, built from the message that
                // Tools.getErrorMessage gives for that code. Other failures are silent.
                if (responseObject.getRespCode() == 403) {
                    Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, Tools.getErrorMessage(MapsActivity.this, responseObject.getRespCode()), null, 3, null));
                }
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                loadingContainer.setVisibility(View.GONE);
                requestSent = false;
            }

        }).launch();
    }

    /**
     * Incremental shop sync. It sends the last sync timestamp and the highest stored shop id,
     * saves the reply's new shops and overwrites the stored copies of updated ones. Parsing and
     * database writes run on a worker thread, and marker changes return to the UI thread. Its
     * received callback then checks the push token and may start the message fetch.
     */
    private void addShopItem() {
        requestSent = true;
        JSONObject jsonDetail = new JSONObject();
        // Highest shopid in the local table, sent so that the server can limit new shops to ids
        // beyond it.
        int lastShopId = LitePal.max(ShopModel.class, "shopid", Integer.class);
        try {
            jsonDetail.put("lastupdate", Statics.getLastUpdateLocation());
            jsonDetail.put("shopid", lastShopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120002, jsonDetail, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
                requestSent = false;

                // Compares the server's latest message id with the newest one stored. With
                // hasNewMsg 57 and 54 as the largest stored msgid, 57 > 54, so
                // getNewMessageFromCloud(54) asks for everything after 54. When both are equal,
                // nothing is fetched.
                int lastId = LitePal.max(NewMassageModel.class, " msgid ", Integer.class);
                // Token registration restarts only when the device has a token and the server's
                // copy is empty or differs. A null on either side skips the check entirely.
                String gcm = FirebaseInstanceId.getInstance().getToken();
                if (gcm != null && gcmId != null) {
                    if (TextUtils.isEmpty(gcmId) || !gcm.equals(gcmId)) {
                        Intent tokenIntent = new Intent(MapsActivity.this, GcmIntentService.class);
                        startService(tokenIntent);
                    }
                }
                if (hasNewMsg > lastId) {
                    getNewMessageFromCloud(lastId);
                }
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                loadingContainer.setVisibility(View.GONE);
                // optString gives "" for a missing key, and Gson turns "" into null. That is why
                // both parsed lists are null-checked before use below.
                String newShopJson = response.getExtraData().optString("newshop");
                String updatedShopJson = response.getExtraData().optString("updatedshop");
                // Holders shared by the worker lambda and the UI lambda it posts, because locals
                // captured by lambdas must be effectively final and cannot be reassigned.
                AtomicReference<ArrayList<ShopModel>> newShops = new AtomicReference<>();
                AtomicReference<ArrayList<ShopModel>> updatedShops = new AtomicReference<>();
                new Thread(() -> {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ShopModel>>() {
                    }.getType();
                    newShops.set(gson.fromJson(newShopJson, type));
                    updatedShops.set(gson.fromJson(updatedShopJson, type));

                    if (newShops.get() != null && newShops.get().size() > 0) {
                        for (int i = 0; i < newShops.get().size(); i++) {
                            // Each new shop is inserted as its own row. No lookup by shopid is
                            // made first, so a shop sent twice is stored twice.
                            newShops.get().get(i).save();
                        }
                    }

                    if (updatedShops.get() != null && updatedShops.get().size() > 0) {
                        for (int i = 0; i < updatedShops.get().size(); i++) {
                            ShopModel shop = updatedShops.get().get(i);
                            try {
                                // Finds the stored row by shopid and copies every server field
                                // onto it, so the row keeps its local id. If no row exists,
                                // findFirst returns null, the first setter throws, and the catch
                                // skips only that shop.
                                ShopModel storedShop = LitePal.where(" shopid = ? ", String.valueOf(shop.getShopid())).findFirst(ShopModel.class);
                                storedShop.setShopid(shop.getShopid());
                                storedShop.setTitleFa(shop.getTitleFa());
                                storedShop.setTitleEn(shop.getTitleEn());
                                storedShop.setAddress(shop.getAddress());
                                storedShop.setShopType(shop.getShopType());
                                storedShop.setProvinceId(shop.getProvinceId());
                                storedShop.setCityId(shop.getCityId());
                                storedShop.setGuildId(shop.getGuildId());
                                storedShop.setCellNumber(shop.getCellNumber());
                                storedShop.setPhoneNumber(shop.getPhoneNumber());
                                storedShop.setLatLong(shop.getLatLong());
                                storedShop.setDescription(shop.getDescription());
                                storedShop.setIsActive(shop.getIsActive());
                                storedShop.setTerminalId(shop.getTerminalId());
                                storedShop.setThump(shop.getThump());
                                storedShop.setCreatedOn(shop.getCreatedOn());
                                storedShop.setModifiedOn(shop.getModifiedOn());
                                // The liked flag is reset to false on every update instead of
                                // being copied from the server object.
                                storedShop.setLiked(Boolean.FALSE);
                                Log.e("update: ", "" + shop.getShopid());
                                storedShop.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The next sync sends this timestamp as "lastupdate". It is written only after
                    // all saves, so a crash mid-save keeps the old cursor.
                    Statics.setLastUpdateLocation(Tools.calcDateTimeChrist(new Date()));

                    // New shops alone join the in-memory list (for search and shop codes) and are
                    // drawn as extra markers without clearing the map. Any updated shop forces a
                    // full reload from the database, so stale markers disappear.
                    runOnUiThread(() -> {
                        // The first branch also needs updatedShops to be non-null. When the
                        // updated list parsed to null, new shops saved above are not drawn here
                        // and appear at the next loadFromDB.
                        if (newShops.get() != null && newShops.get().size() > 0
                                && updatedShops.get() != null && updatedShops.get().size() == 0) {
                            shopModelsMaps.addAll(newShops.get());
                            addMarkers(newShops.get());
                        } else if (updatedShops.get() != null && updatedShops.get().size() > 0) {
                            loadFromDB();
                        }
                    });
                }).start();
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
                // The timestamp is written only on the success path, so after a failed sync the
                // next one asks for the same range again.
                Toast.makeText(MapsActivity.this, "بروز رسانی نقشه با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                requestSent = false;
                loadingContainer.setVisibility(View.GONE);
                Toast.makeText(MapsActivity.this, "خطای ارتباط با سرور.", Toast.LENGTH_SHORT).show();
            }
        }).launch();
        // The overlay is raised after launch() returns and stays up while the request runs; each
        // result callback hides it again.
        loadingContainer.bringToFront();
        loadingContainer.invalidate();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches messages newer than lastId, stores the ones not already in the table, and shows all
     * of them together in one dialog.
     */
    private void getNewMessageFromCloud(int lastId) {
        requestSent = true;
        JSONObject jsonDetail = new JSONObject();
        try {
            jsonDetail.put("lastid", lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.NETWORK_TRANSACTION_MTI, 100004, jsonDetail, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
                requestSent = false;
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                Timber.e("پیام ها دریافت شد.");
                String msgList;
                try {
                    msgList = response.getExtraData().getString("msglist");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgList = "";
                }

                ArrayList<NewMassageModel> messages = new Gson().fromJson(msgList, new TypeToken<ArrayList<NewMassageModel>>() {
                }.getType());
                ArrayList<NewMassageModel> newMessages = new ArrayList<>();
                new Thread(() -> {
                    for (int i = 0; i < messages.size(); i++) {
                        NewMassageModel message = messages.get(i);
                        // Skips any message whose msgid is already stored, so a repeated fetch
                        // shows nothing again. Each new message is saved with readed and type both
                        // set to 1 before it is added to the dialog list.
                        if (LitePal.where(" msgid = ? ", String.valueOf(message.getMsgid())).findFirst(NewMassageModel.class) == null) {
                            newMessages.add(message);
                            message.setReaded(1);
                            message.setType(1);
                            message.save();
                        }
                    }
                    // The dialog is posted back to the UI thread after every message has been
                    // checked and saved, so it lists the whole batch at once.
                    runOnUiThread(() -> {
                        try {
                            if (newMessages.size() > 0) {
                                Tools.displaySafeDialog(MapsActivity.this, new NewFeaturesDialog(MapsActivity.this, newMessages));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }).start();
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Failures show the server's own description text in the dialog.
                Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, responseObject.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String result) {
                loadingContainer.setVisibility(View.GONE);
                requestSent = false;
                Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, result, null, 3, null));
            }
        }).launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds views and wires listeners. onCreate calls this on the UI thread, and runOnUiThread
     * runs its action immediately when already on that thread, so the large block below completes
     * before init returns. The map fragment is added from a worker thread and getMapAsync is
     * posted back, so onMapReady arrives only later.
     */
    @SuppressLint("RestrictedApi")
    private void init() {

        new Thread(() -> {
            try {
                SupportMapFragment mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.map, mapFragment)
                        .commit();

                runOnUiThread(() -> {
                    mapFragment.getMapAsync(MapsActivity.this);
                });
            } catch (Exception e){

            }
        }).start();

        walletContainer = (RelativeLayout) findViewById(R.id.act_main_wallet_container);
        tvProfileName = (KarenTextView) findViewById(R.id.tv_profile_name);
        shopPanelContainer = (RelativeLayout) findViewById(R.id.act_main_shop_panel);
        menuList = (ListView) findViewById(R.id.drawer);
        panelView = (View) findViewById(R.id.act_main_shop_view);
        scoreText = (TextView) findViewById(R.id.tv_score_text);
        tvWallet = (KarenTextView) findViewById(R.id.act_main_tv_wallet);

        cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        // Titles and icons come from parallel resource arrays: entry i of the titles array pairs
        // with entry i of the icon array, so both arrays must keep the same order and length.
        rowItems = new ArrayList<>();
        menuTitles = getResources().getStringArray(R.array.titles);
        itemsString = getResources().getStringArray(R.array.items);
        menuIcons = getResources().obtainTypedArray(R.array.menu_icons);
        mainItemsIcons = getResources().obtainTypedArray(R.array.main_items_icons);

        runOnUiThread(() -> {
            // Both lists are created here, before onMapReady can call loadFromDB or addMarkers,
            // which use them.
            shopModelsMaps = new ArrayList<ShopModel>();
            markers = new ArrayList<>();
            aboutUsContainer = (RelativeLayout) findViewById(R.id.act_main_about_us);
            mDrawerLayout = findViewById(R.id.drawer_layout);
            mDrawerLayout.setActivated(false);
            mDrawerLayout.setClickable(false);
            etMerchantCodeField = (EditText) findViewById(R.id.recepient_code_field);
            btnInquiry = (Button) findViewById(R.id.scanner_sheet_btn_inquiry);
            btnBarcode = (Button) findViewById(R.id.btn_pay_btn_barcode);
            tvMerchantCode = (KarenTextView) findViewById(R.id.map_shop_sheet_tv_merchant_code);

            linerServicesMenu = (LinearLayout) findViewById(R.id.act_map_liner_services_menu);
            linerReceiptCode = (LinearLayout) findViewById(R.id.recepient_code_container);
            rltLayoutShopContainer = (RelativeLayout) findViewById(R.id.map_shop_sheet_container);
            imgSearch = (ImageView) findViewById(R.id.toolbar_img_search);
            imgProfile = (ImageView) findViewById(R.id.img_profile);
            etSearch = (EditText) findViewById(R.id.act_airport_et_search);
            scannerBottomSheet = findViewById(R.id.act_map_nested_bottom);
            LinearLayout linearShowBarcode = (LinearLayout) findViewById(R.id.lnl_show_barcode);
            linearShowBarcode.setVisibility(View.GONE);
            scannerBottomSheetBehavior = BottomSheetBehavior.from(scannerBottomSheet);
            // A peek height of 0 hides a collapsed sheet completely, so each sheet is either
            // expanded or out of sight. showBottomSheets checks only these two states.
            scannerBottomSheetBehavior.setPeekHeight(0);

            shopBottomSheet = findViewById(R.id.act_map_nested_bottom_shop);
            shopBottomSheetBehavior = BottomSheetBehavior.from(shopBottomSheet);
            shopBottomSheetBehavior.setPeekHeight(0);

            footerBottomSheet = findViewById(R.id.act_map_nested_bottom_footer);
            footerBottomSheetBehavior = BottomSheetBehavior.from(footerBottomSheet);
            footerBottomSheetBehavior.setPeekHeight(0);
            footerAddShopBottomSheet = findViewById(R.id.act_map_nested_bottom_footer_add_shop);
            footerAddShopBottomSheetBehavior = BottomSheetBehavior.from(footerAddShopBottomSheet);
            footerAddShopBottomSheetBehavior.setPeekHeight(0);

            fabMyLocation = (FloatingActionButton) findViewById(R.id.act_map_fab_my_location);
            linerScanner = (LinearLayout) findViewById(R.id.act_map_liner_scanner);
            fabRefresh = (FloatingActionButton) findViewById(R.id.act_map_fab_refresh);
            fabFilter = (FloatingActionButton) findViewById(R.id.act_map_fab_filter);
            fabTraffic = (FloatingActionButton) findViewById(R.id.act_map_fab_traffic);
            fabFavorite = (FloatingActionButton) findViewById(R.id.act_map_fab_favorite);
            fabLocationProgressBar = (ProgressBar) findViewById(R.id.act_map_fab_my_location_progress);
            loadingContainer = (ProgressbarContainer) findViewById(R.id.act_map_loading_container);
            fabAddShop = (FloatingActionButton) findViewById(R.id.act_map_fab_add_shop);
            btnPay = (Button) findViewById(R.id.map_shop_sheet_btn_pay);
            imgLogo = (ImageView) findViewById(R.id.map_shop_sheet_img_shop_logo);
            imgGetLocation = (ImageView) findViewById(R.id.act_map_img_select_location);
            tvShopName = (KarenTextView) findViewById(R.id.map_shop_sheet_tv_shop_name);
            tvBuys = (KarenTextView) findViewById(R.id.map_shop_sheet_tv_buys);
            tvShopAddress = (KarenTextView) findViewById(R.id.map_footer_add_shop_sheet_tv_address);
            tvVersion = (KarenTextView) findViewById(R.id.act_main_tv_version);
            tvDescription = (KarenTextView) findViewById(R.id.insert_recepient_code_label);
            tvRateShop = (KarenTextView) findViewById(R.id.map_shop_sheet_rate);
            linearGoDirection = (LinearLayout) findViewById(R.id.map_shop_sheet_liner_direction);
            linearPay = (LinearLayout) findViewById(R.id.map_shop_sheet_liner_pay);
            imgAddShopAddress = (ImageView) findViewById(R.id.map_footer_add_shop_sheet_img_btn_add);
            btnShopRegister = (Button) findViewById(R.id.map_footer_add_shop_sheet_btn_register);
            toolbarSearch = (Toolbar) findViewById(R.id.toolbar_search);


            // Registration mode leaves only the center-location pin and the add-shop sheet usable.
            // Search, all floating buttons and the my-location button are hidden.
            if (shop_register.equalsIgnoreCase("shop_register")) {
                imgGetLocation.setVisibility(View.VISIBLE);
                toolbarSearch.setVisibility(View.GONE);
                fabFilter.setVisibility(View.GONE);
                fabRefresh.setVisibility(View.GONE);
                fabTraffic.setVisibility(View.GONE);
                fabFavorite.setVisibility(View.GONE);
                fabAddShop.setVisibility(View.GONE);
                fabMyLocation.setVisibility(View.GONE);
                footerAddShopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            imgProfile.setOnClickListener(v -> {
                // The dialog answers with a choice string: "camera" opens the crop flow with
                // argument 1, and any other choice with argument 2. The crop result comes back
                // through onActivityResult.
                DataCallback callback = choice -> Tools.startCropImage(MapsActivity.this, choice.equals("camera") ? 1 : 2);
                Tools.displaySafeDialog(MapsActivity.this, new PaymentWayDialog(MapsActivity.this, 8,
                        true, true, true, callback));
            });


            // Like the other drawer rows guarded by requestSent, a tap is ignored while a server
            // call is running.
            walletContainer.setOnClickListener((View view) -> {
                if (!requestSent) {
                    startActivity(new Intent(MapsActivity.this, WalletActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    mDrawerLayout.closeDrawers();
                }
            });

            // Collapses the other sheets first. Only non-normal users are sent to the shop list;
            // normal users get a dialog instead.
            shopPanelContainer.setOnClickListener((View view) -> {
                if (!requestSent) {
                    showBottomSheets(false, false, true, false);
                    if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                        startActivity(new Intent(MapsActivity.this, ShopListActivity2.class));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        mDrawerLayout.closeDrawers();
                    } else {
                        Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "عدم دسترسی شما به این بخش.", null, 0, null));


                    }
                }
            });

            aboutUsContainer.setOnClickListener((View view) -> {
                if (!requestSent) {
                    Intent intent = new Intent(MapsActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    mDrawerLayout.closeDrawers();
                }
            });


            // Row order sets the meaning of the switch below: position 0 profile, 1 transactions,
            // 2 messages, 3 input data, 4 the add-shop sheet. Any other position does nothing on a
            // short tap.
            for (int i = 0; i < menuTitles.length; i++) {
                RowItem item = new RowItem(menuTitles[i], menuIcons.getResourceId(i, -1), null);
                rowItems.add(item);
            }

            menuList.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(MapsActivity.this, ProfileActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        mDrawerLayout.closeDrawers();
                        break;
                    case 1:
                        intent = new Intent(MapsActivity.this, TransactionListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        mDrawerLayout.closeDrawers();
                        break;
                    case 2:
                        intent = new Intent(MapsActivity.this, com.sollelia.app.activities.MessageListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        mDrawerLayout.closeDrawers();
                        break;

                    case 3:
                        startActivity(new Intent(MapsActivity.this, ManageInputDataActivity.class));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    case 4:
                        // Toggles the add-shop sheet together with the center pin. If the sheet is
                        // dragging or settling, neither branch matches and nothing changes.
                        if (footerAddShopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            footerAddShopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            imgGetLocation.setVisibility(View.VISIBLE);
                        } else if (footerAddShopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            footerAddShopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            imgGetLocation.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            });

            menuList.setOnItemLongClickListener((parent, view, position, id) -> {
                // A long press on position 7 opens the welcome screen. The handler returns false,
                // so the long press is not reported as consumed.
                if (position == 7) {
                    startActivity(new Intent(MapsActivity.this, WelcomeActivity.class));
                    mDrawerLayout.closeDrawers();
                }
                return false;
            });

            linerServicesMenu.setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundDrawable(MapsActivity.getAdaptiveRippleDrawable(R.color.colorPrimary, R.color.colorPrimaryDark));
                }
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                startActivity(new Intent(MapsActivity.this, MainActivity.class));
            });

            imgSearch.setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundDrawable(MapsActivity.getAdaptiveRippleDrawable(R.color.colorPrimary, R.color.colorPrimaryDark));
                }
                // The search icon passes the text through changeFaNumToEnNum before a category-0
                // search by title or shop id.
                searchLocation(Tools.changeFaNumToEnNum(etSearch.getText().toString()), 0);
            });

            etSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action runs the same category-0 search on the raw
                    // text, without that digit conversion.
                    searchLocation(etSearch.getText().toString(), 0);
                    return true;
                }
                return false;
            });

            rltLayoutShopContainer.setOnClickListener(view -> {
                // Waits 100 ms, then starts the shop info screen from a worker thread while the
                // sheets return to the footer. selectedShop must be set, which happens whenever
                // the shop sheet was opened through openShopInfo or a marker click.
                new Handler().postDelayed(() -> new Thread(() -> startActivity(ShopInformationActivity.getIntent(MapsActivity.this, selectedShop.getShopid()))).start(), 100);
                showHideSheetsWithThread(false, false, true, false, true);
            });

            linearPay.setOnClickListener(view -> {
                // Same timing as the shop container: after 100 ms it opens the payment screen for
                // selectedShop, and the sheets fall back to the footer.
                new Handler().postDelayed(() -> new Thread(() -> startActivity(TelePaymentActivity.getIntent(MapsActivity.this, selectedShop.getShopid()))).start(), 100);
                showHideSheetsWithThread(false, false, true, false, true);
            });

            // Reads the selected shop's stored point text through getLocationLatLng and shows a
            // chooser. A navigation intent bound to the maps app package is the primary entry, and
            // a web-link intent bound to another package is added as an extra initial choice. With
            // no shop selected, only a toast is shown.
            linearGoDirection.setOnClickListener(view -> {
                if (selectedShop != null) {
                    LatLng l = getLocationLatLng(selectedShop.getLatLong());
                    double lat = l.latitude;
                    double lng = l.longitude;
                    String uri = "https://waze.com/ul?ll=" + lat + ", " + lng + "&navigate=yes";
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent2.setPackage("com.waze");

                    Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
                    gmmIntentUri.setPackage("com.google.android.apps.maps");

                    // The format string has two %s slots: the first gets an empty string and the
                    // second gets the shop's titleFa.
                    Intent intent = Intent.createChooser(gmmIntentUri, String.format(Locale.ENGLISH, "مسیریابی به %s %s", "", selectedShop.getTitleFa()));
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent2});
                    startActivity(intent);
                } else {
                    Toast.makeText(MapsActivity.this, "مکان مورد نظر را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                }
            });


            // Opens the scanner sheet in its payment form: the manual-code row is hidden, the
            // register, barcode and inquiry buttons are shown, and the keyboard is closed.
            linerScanner.setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundDrawable(MapsActivity.getAdaptiveRippleDrawable(R.color.colorPrimary, R.color.colorPrimaryDark));
                }

                showHideSheetsWithThread(true, false, false, false, false);
                tvDescription.setText("QRCode فروشنده را اسکن کنید .");
                linerReceiptCode.setVisibility(View.GONE);
                btnShopRegister.setVisibility(View.VISIBLE);
                btnBarcode.setVisibility(View.VISIBLE);
                btnInquiry.setVisibility(View.VISIBLE);
                Tools.hideSoftKeyboard(MapsActivity.this);
            });

            fabFilter.setOnClickListener((View view) -> {
                if (!requestSent) {
                    showHideSheetsWithThread(false, false, true, false, true);
                    startActivityForResult(new Intent(MapsActivity.this, MapFilterActivity.class), FILTER_REQUEST_CODE);
                    Tools.hideSoftKeyboard(MapsActivity.this);

                }
            });

            // Reads the flag once and writes its inverse to both the field and the map, so the two
            // stay in step. Taps made before the map exists or while a request runs are ignored.
            fabTraffic.setOnClickListener(view -> {
                if (!requestSent && mMap != null) {
                    boolean t = trafficFlag;
                    trafficFlag = !t;
                    mMap.setTrafficEnabled(!t);
                }
            });

            // Takes the camera target as the chosen point and writes its reverse-geocoded address
            // into the add-shop sheet. Any exception outside the IOException catch, such as one
            // from a map that is not ready, shows the connection dialog.
            imgAddShopAddress.setOnClickListener(view -> {
                try {
                    currentCenterLocation = mMap.getCameraPosition().target;
                    loadingContainer.setVisibility(View.VISIBLE);
                    loadingContainer.bringToFront();

                    try {
                        tvShopAddress.setText(getAddressForLocation(MapsActivity.this, currentCenterLocation));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadingContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "اتصال اینترنت خود را بررسی نمایید.", null, 0, null));
                }
            });

            // Reuses the scanner sheet with every button hidden so that only the camera remains.
            // The hidden barcode button is still clicked to show the camera, or to ask for camera
            // permission first.
            fabAddShop.setOnClickListener(view -> {
                if (!requestSent && mMap != null) {
                    showHideSheetsWithThread(true, false, false, false, false);
                    tvDescription.setText("بارکد موجود در پنل پذیرندگی را اسکن نمایید.");
                    linerReceiptCode.setVisibility(View.GONE);
                    btnShopRegister.setVisibility(View.GONE);
                    btnBarcode.setVisibility(View.GONE);
                    btnInquiry.setVisibility(View.GONE);
                    if (cameraContainer.getVisibility() == View.GONE) {
                        btnBarcode.performClick();
                    }
                }
            });

            // Sends the map center and its geocoded address to the registration screen, then
            // finishes this activity so that going back from registration does not return here.
            // With a stored profile, the name check runs first; without one, the same steps run
            // directly.
            btnShopRegister.setOnClickListener(view -> {
                if (profile != null) {
                    if (TextUtils.isEmpty(profile.getFirstName()) && TextUtils.isEmpty(profile.getLastName()) && !"New".equalsIgnoreCase(profile.getLastName())) {
                        Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "ابتدا اطلاعات شخصی خود را در بخش پروفایل تکمیل نمایید.", null, 0, null));
                    } else {
                        showHideSheetsWithThread(false, false, true, false, true);
                        try {
                            loadingContainer.setVisibility(View.VISIBLE);
                            loadingContainer.bringToFront();
                            // The worker thread only posts back, so reading the camera and
                            // geocoding happen on the UI thread after this handler has returned.
                            new Thread(() -> runOnUiThread(() -> {
                                currentCenterLocation = mMap.getCameraPosition().target;
                                try {
                                    tvShopAddress.setText(getAddressForLocation(MapsActivity.this, currentCenterLocation));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                loadingContainer.setVisibility(View.GONE);

                                if (currentCenterLocation != null) {
                                    startActivity(new Intent(ShopRegisterActivity2.getIntent(MapsActivity.this, tvShopAddress.getText().toString(), currentCenterLocation)));
                                    finish();
                                    tvShopAddress.setText("");
                                } else {
                                    Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "مکان مورد نظر را انتخاب نمایید.", null, 0, null));
                                }
                            })).start();

                        } catch (Exception e) {
                            Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "اتصال اینترنت خود را بررسی نمایید.", null, 0, null));
                        }
                    }
                } else {
                    currentCenterLocation = mMap.getCameraPosition().target;
                    try {
                        tvShopAddress.setText(getAddressForLocation(MapsActivity.this, currentCenterLocation));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(ShopRegisterActivity2.getIntent(MapsActivity.this, tvShopAddress.getText().toString(), currentCenterLocation)));
                    finish();
                }
            });

            fabFavorite.setOnClickListener(view -> {
                if (!requestSent) {
                    showHideSheetsWithThread(false, false, true, false, true);
                    Intent intent = new Intent(MapsActivity.this, MapFavoriteActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, FAVORITE_REQUEST_CODE);
                    Tools.hideSoftKeyboard(MapsActivity.this);
                }
            });

            btnPay.setOnClickListener(view -> {
                Intent intent = TelePaymentActivity.getIntent(MapsActivity.this, selectedShop.getShopid());
                Activity activity = MapsActivity.this;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            imgLogo, "shopLogo");
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }
            });

            // Accepts a code only when, after digit conversion, it has more than four characters.
            // "12345" is looked up, while "1234" or an empty field gets the rejection dialog.
            // Matching uses the in-memory list, so shops not loaded into shopModelsMaps cannot be
            // found.
            btnInquiry.setOnClickListener(view -> {
                final AnnounceDialog inquiryDialog;
                String merchantCode = Tools.changeFaNumToEnNum(etMerchantCodeField.getText().toString());
                if (!merchantCode.equals("") && merchantCode.length() > 4) {

                    selectedShop = null;

                    // The loop does not stop at the first match: each match with the same id opens
                    // the sheet in turn, and the last one stays selected.
                    for (int i = 0; i < shopModelsMaps.size(); i++) {
                        if (merchantCode.equals(String.valueOf(shopModelsMaps.get(i).getShopid()))) {
                            selectedShop = shopModelsMaps.get(i);
                            openShopInfo(selectedShop);
                            etMerchantCodeField.getText().clear();
                            cameraContainer.setVisibility(View.GONE);
                        }
                    }

                    if (selectedShop == null) {
                        inquiryDialog = new AnnounceDialog(MapsActivity.this, "مکان مورد نظر یافت نشد.", null, 0, null);
                        Tools.displaySafeDialog(MapsActivity.this, inquiryDialog);
                    }

                } else {
                    inquiryDialog = new AnnounceDialog(MapsActivity.this, "بارکد اسکن شده کد فروشگاه نیست.", null, 0, null);
                    Tools.displaySafeDialog(MapsActivity.this, inquiryDialog);
                }
            });

            // Without camera permission, it asks with request code 333, which
            // onRequestPermissionsResult answers by starting the camera and showing its container.
            // With permission granted, each tap toggles the camera container.
            btnBarcode.setOnClickListener((v) -> {
                if (ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.CAMERA}, 333);
                } else {
                    cameraContainer.setVisibility(cameraContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            });

            // This nested runOnUiThread also runs immediately, so the version label, menu adapter
            // and both reusable dialogs exist before init returns.
            runOnUiThread(() -> {
                try {
                    PackageInfo pInfo = null;
                    String versionName = null;
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = pInfo.versionName;
                    // The version string resource contains the placeholder text version_number,
                    // which is replaced with the package's version name.
                    tvVersion.setText(getString(R.string.application_version).replace("version_number", versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("About us", "error:" + e.getMessage());
                }

                adapter = new CustomAdapter(getApplicationContext(), rowItems);
                menuList.setAdapter(adapter);

                // Built once and reused by the my-location button and getLocation. Its positive
                // action opens the system location settings and then dismisses the dialog.
                enableLocationDialog = new AnnounceDialog(MapsActivity.this, "تنظیمات موقعیت جغرافیایی دستگاه شما غیرفعال است. \n آیا مایل به فعالسازی آن هستید؟", v -> {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    enableLocationDialog.dismiss();
                }, 1, null);

                hasInternetDialog = new AnnounceDialog(MapsActivity.this, "اتصال به اینترنت را بررسی نمایید.", v -> {

                }, 1, v -> {
                    hasInternetDialog.dismiss();
                });

                // Starts with the footer sheet open. Back presses and map taps also return to this
                // resting state.
                footerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            });

            footerBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            // When the add-shop sheet reports expanded, it calls showBottomSheets with only the
            // footer flag and hides the floating buttons. Any other state shows the my-location
            // and favorite buttons again.
            footerAddShopBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        showBottomSheets(false, false, true, false);
                        showFabs(false);
                    } else {
                        showFabs(true);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            scannerBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            shopBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        });

    }

    /**
     * The filter and favorite screens return a value in an extra. The search runs 100 ms later
     * through a Handler rather than inside this callback. A favorite pick is a shop id searched as
     * category 1, and it sets flagRefresh so the my-location button can come back with the footer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == FILTER_REQUEST_CODE) {
                String filterName = data.getStringExtra("filterName");

                if (!filterName.equals("")) {
                    new Handler().postDelayed(() -> searchLocation(filterName, 2), 100);
                }

            } else if (requestCode == FAVORITE_REQUEST_CODE) {
                String filterName = data.getStringExtra("FavoriteLocation");

                if (!filterName.equals("")) {
                    new Handler().postDelayed(() -> searchLocation(filterName, 1), 100);
                    flagRefresh = true;
                }

            }
        }

        if (data != null) {
            // The crop library uses its own request code. Only a successful crop's file path goes
            // on to setProfilePic; a crop error shows a toast.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    Uri resultUri = result.getUri();
                    String path = resultUri.getPath();
                    setProfilePic(path);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(MapsActivity.this, "خطا در بارگذاری تصویر", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * true shows only the my-location and favorite buttons; false hides those two plus add-shop
     * and refresh. Neither branch touches the filter or traffic buttons.
     */
    final void showFabs(boolean isPassenger) {
        if (isPassenger) {
            fabMyLocation.show();
            fabFavorite.show();
        } else {
            fabMyLocation.hide();
            fabAddShop.hide();
            fabRefresh.hide();
            fabFavorite.hide();
        }
    }

    /**
     * Moves the four sheets toward the requested flags and returns how many sheets actually
     * changed state. Example: with the scanner expanded and the footer collapsed, a footer-only
     * call collapses the scanner (counter stays 1) and expands the footer (counter becomes 2),
     * returning 2. If the footer is already the only open sheet, it returns 0. onBackPressed reads
     * 0 as nothing left to close.
     */
    final int showBottomSheets(boolean scanner, boolean shop, boolean footer, boolean footerAddShop) {
        lastUper = footer ? 0 : shop ? 1 : footerAddShop ? 2 : scanner ? 3 : 5;
        new Thread(() -> runOnUiThread(() -> {

        })).start();

        // After a footer-only call, the my-location button returns when the map is filtered or has
        // no markers yet.
        if (!scanner && !shop && footer && !footerAddShop && (flagRefresh || markers == null || markers.size() == 0)) {
            fabMyLocation.show();
        }

        if (scanner || shop || footer || footerAddShop)
            fabLocationProgressBar.setVisibility(View.GONE);

        // counter starts at 1 so that a change to the scanner sheet counts once; the final else
        // resets it to 0 when the scanner sheet was left alone.
        int counter = 1;

        // A sheet goes from collapsed to expanded only when its own flag is set, and from expanded
        // to collapsed only when some other flag is set. With all four flags false, nothing
        // changes and 0 is returned.
        if (scanner && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if ((footer || shop || footerAddShop) && scannerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            scannerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            counter = 0;
        }

        if (shop && shopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            shopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            counter++;
        } else if ((scanner || footer || footerAddShop) && shopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            shopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            counter++;
        }

        if (footer && footerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            footerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            counter++;
        } else if ((scanner || shop || footerAddShop) && footerBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            footerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            counter++;
        }

        if (footerAddShop && footerAddShopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            footerAddShopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The center-location pin follows the add-shop sheet: it is shown when the sheet opens
            // and hidden when it closes.
            imgGetLocation.setVisibility(View.VISIBLE);
            counter++;
        } else if ((scanner || shop || footer) && footerAddShopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            footerAddShopBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            counter++;
            imgGetLocation.setVisibility(View.GONE);
        }
        return counter;
    }

    /**
     * The worker thread does nothing but post to the UI thread. Sheets and buttons therefore
     * change after the current UI callback finishes, not inside it.
     */
    private void showHideSheetsWithThread(boolean scanner, boolean shops, boolean footer, boolean footerAddShop, boolean isPassenger) {
        new Thread(() -> runOnUiThread(() -> {
            showBottomSheets(scanner, shops, footer, footerAddShop);
            showFabs(isPassenger);
        })).start();
    }

    /**
     * flag false marks the map as filtered: the refresh button appears and both filtersFlag and
     * flagRefresh are set. flag true reloads every shop from the database, hides the refresh
     * button and the center pin, and clears flagRefresh.
     */
    @SuppressLint("RestrictedApi")
    private void refreshMap(boolean flag, int category) {
        flagRefresh = flag;
        if (!flag) {
            fabRefresh.show();
            filtersFlag = true;
            flagRefresh = true;
        } else {
            loadFromDB();
            fabRefresh.hide();
            flagRefresh = false;
            imgGetLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread after the caller returns. Category 0 matches word inside either title
     * or equal to the shop id. Category 1 is an exact shop-id lookup that zooms to the shop and
     * opens it. Any other category loads the active shops of the guild whose id is word and draws
     * only those. An empty word reloads everything and shows a dialog; a non-empty word with an
     * empty in-memory list does nothing.
     */
    private void searchLocation(String word, int category) {
        new Thread(() -> runOnUiThread(() -> {
            if (!TextUtils.isEmpty(word)) {
                if (shopModelsMaps.size() > 0) {
                    // Marks the map as filtered before any branch runs, so the refresh button is
                    // offered even when the search finds nothing.
                    refreshMap(false, 0);
                    selectedShop = null;
                    ArrayList<ShopModel> selectedShops = new ArrayList<>();
                    if (category == 0) {
                        int find = 0;
                        for (int i = 0; i < shopModelsMaps.size(); i++) {
                            if ((shopModelsMaps.get(i).getTitleFa() != null
                                    && shopModelsMaps.get(i).getTitleFa().contains(word))
                                    || (shopModelsMaps.get(i).getTitleEn() != null
                                    && shopModelsMaps.get(i).getTitleEn().contains(word))
                                    || (shopModelsMaps.get(i).getShopid() != null
                                    && String.valueOf(shopModelsMaps.get(i).getShopid()).equals(word))) {

                                // find counts every match, active or not, but only active shops
                                // are added to the list. A word that matches only inactive shops
                                // still opens the picker, with an empty id array.
                                selectedShop = shopModelsMaps.get(i);
                                if (shopModelsMaps.get(i).getIsActive())
                                    selectedShops.add(shopModelsMaps.get(i));
                                find++;
                                filtersFlag = true;
                            }
                        }

                        if (find > 0) {
                            int[] shopIds = new int[selectedShops.size()];
                            for (int i = 0; i < selectedShops.size(); i++) {
                                shopIds[i] = selectedShops.get(i).getShopid();
                            }
                            // Matches are not drawn directly. Their ids go to the favorites screen
                            // in list mode (type 1), and the choice made there returns through
                            // onActivityResult as a category-1 search.
                            Intent intent = new Intent(MapsActivity.this, MapFavoriteActivity.class);
                            intent.putExtra("shopids", shopIds);
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, FAVORITE_REQUEST_CODE);

                        } else if (mMap != null) {
                            mMap.clear();
                            refreshMap(true, 0);
                            Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "هیچ مکانی یافت نشد.", null, 0, null));
                        } else {
                            refreshMap(true, 0);
                            Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "هیچ مکانی یافت نشد.", null, 0, null));
                        }

                    } else if (category == 1) {
                        // The last shop whose id equals word is selected. With no match,
                        // selectedShop stays null from above and nothing else happens.
                        for (int i = 0; i < shopModelsMaps.size(); i++) {
                            if (String.valueOf(shopModelsMaps.get(i).getShopid()).equals(word)) {
                                selectedShop = shopModelsMaps.get(i);
                            }
                        }
                        if (selectedShop != null) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLng(getLocationLatLng(selectedShop.getLatLong())));
                            openShopInfo(selectedShop);
                        }
                    } else {
                        new Thread(() -> {
                            // Replaces the shared list with only that guild's active shops. Later
                            // id searches and code inquiries see just those shops until loadFromDB
                            // rebuilds the full list.
                            shopModelsMaps = (ArrayList<ShopModel>) LitePal.where("guildid = ? and isactive = ? ", word, "1").find(ShopModel.class);
                            runOnUiThread(() -> {
                                if (shopModelsMaps.size() > 0) {
                                    // Passing category 1 makes addMarkers clear the map first, so
                                    // only the guild's shops remain drawn.
                                    addMarkers(shopModelsMaps, 1);
                                } else {
                                    Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "هیچ مکانی یافت نشد.", null, 0, null));

                                }
                            });
                        }).start();
                    }
                }
                return;
            }
            refreshMap(true, 0);
            Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "هیچ مکانی یافت نشد.", null, 0, null));

        })).start();
    }

    /**
     * Reloads the first stored profile and restarts the scanner camera on every resume. It then
     * refreshes the parts that Statics may have changed elsewhere (wallet, shop panel, score) and
     * rebuilds the drawer adapter. Each section has its own try, so a failure in one does not skip
     * the others.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {

        profile = LitePal.findFirst(Profile.class);
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume

        try {

            if (profile != null) {
                tvProfileName.setVisibility(View.VISIBLE);
                tvProfileName.setText(profile.getFirstName() + " " + profile.getLastName());
                profile.getEmailAddress();
                Statics.picassoShowImage("https://pikmail.herokuapp.com/user@mail.example?size=50", imgProfile, MapsActivity.this);
                String path = Statics.getProfilePath();
                // A non-empty stored profile path shows that local file in place of the remote
                // image; an empty path shows the default drawable.
                if (!path.equals("")) {
                    imgProfile.setImageBitmap(BitmapFactory.decodeFile(path));
                } else {
                    imgProfile.setImageResource(R.drawable.ic_profile_2);
                }

            } else {
                tvProfileName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Statics.showWallet) {
                walletContainer.setVisibility(View.VISIBLE);
                if (Integer.parseInt(Statics.myBalance) == 0) {
                    tvWallet.setText("کیف پول");
                } else {
                    tvWallet.setText("اعتبار " + Tools.formatPriceToFarsi(Statics.myBalance) + " ریال");
                }
            } else {
                walletContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                shopPanelContainer.setVisibility(View.VISIBLE);
                panelView.setVisibility(View.VISIBLE);
            } else {
                shopPanelContainer.setVisibility(View.GONE);
                panelView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            scoreText.setText(getString(R.string.score_label_hint_fa) + " : " + Statics.myScore);
            adapter = new CustomAdapter(getApplicationContext(), rowItems);

            menuList.setAdapter(adapter);
            super.onResume();
            // Rebuilds the Play services location request on each resume, so mLocationRequest is
            // set before onConnected can use it.
            setupLocationFinder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the LocationManager listener that myLocation installed. Otherwise the location
     * service would keep the listener, and with it this activity, after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Built in onMapReady with auto-management bound to this activity. onPause and onStop stop
     * that management and disconnect it.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected Location mLastLocation;

    /**
     * One-shot switch: the first Play services location fix moves the camera, and later fixes only
     * update currentLocation.
     */
    protected boolean showCurrentLocation = true;
    /**
     * currentLocation comes from Play services. currentCenterLocation is the camera target
     * captured when an address is chosen for shop registration.
     */
    private LatLng currentLocation, currentCenterLocation;

    private LocationRequest mLocationRequest;

    private GoogleMap mMap;
    private GeoDataClient mGeoDataClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;


    private PlaceDetectionClient mPlaceDetectionClient;

    private android.location.LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Markers added by addSpecialMarker, each tagged with its shop id. loadFromDB clears this list
     * together with the map so the two stay in step.
     */
    private ArrayList<Marker> markers;

    /**
     * Draws markers for the active shops in the list. When the optional category's first value is
     * 1, it clears the map and shows the refresh button first, which is how filtered results
     * replace everything. The loop runs on a worker thread and each marker is posted to the UI
     * thread, so markers appear in list order after this method has returned.
     */
    @SuppressLint("RestrictedApi")
    private void addMarkers(ArrayList<ShopModel> shopModels, int... category) {
        if (category.length > 0 && mMap != null && category[0] == 1) {
            mMap.clear();
            fabRefresh.setVisibility(View.VISIBLE);
        }

        new Thread(() -> {
            // Inactive shops are skipped, so the marker count can be smaller than the list size.
            for (int i = 0; i < shopModels.size(); i++) {
                if (shopModels.get(i).getIsActive())
                    addSpecialMarker(shopModels.get(i));
            }
        }).start();
    }

    /**
     * Picks an icon by guild id, using the default pin for any id not listed; several ids share
     * one icon. The point text is parsed on the calling thread, but the marker is added on the UI
     * thread, as the map object requires.
     */
    private void addSpecialMarker(ShopModel shopModel) {
        if (shopModel != null && mMap != null) {
            BitmapDescriptor markerColor;
            if (shopModel.getGuildId() == 1001 || shopModel.getGuildId() == 1002) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_restaurant1);

            } else if (shopModel.getGuildId() == 2001) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_hotel1);
            } else if (shopModel.getGuildId() == 2007) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_hopital1);
            } else if (shopModel.getGuildId() == 3002) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_store1);
            } else if (shopModel.getGuildId() == 3003) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_hopital1);
            } else if (shopModel.getGuildId() == 3010) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_store1);
            } else if (shopModel.getGuildId() == 4001) {
                markerColor = BitmapDescriptorFactory.fromResource(R.drawable.loc_sport1);
            } else {
                markerColor = BitmapDescriptorFactory.defaultMarker();
            }

            LatLng latLng = getLocationLatLng(shopModel.getLatLong());
            runOnUiThread(() -> {
                Marker m = mMap.addMarker(new MarkerOptions().position(latLng).icon(markerColor));
                // The tag holds the shop id, which onMarkerClick casts back to int to find the
                // shop in the database.
                m.setTag(shopModel.getShopid());
                markers.add(m);
            });
        }
    }

    private ArrayList<MainMenuItem> getItems() {
        ArrayList<MainMenuItem> items = new ArrayList<>();
        for (int i = 0; i < itemsString.length; i++) {
            items.add(new MainMenuItem(i, itemsString[i], mainItemsIcons.getResourceId(i, -1)));
        }
        return items;
    }

    /**
     * Turns stored point text into a LatLng, taking the first number as latitude and the second as
     * longitude. Example: "POINT (12.5 34.25)" becomes "point (12.5 34.25)", dropping six
     * characters leaves "(12.5 34.25)", the text between "(" at 0 and the space at 5 is "12.5",
     * and the text between that space and ")" at 11 is "34.25". Null, short or malformed text
     * throws inside the try, and the result is (0, 0).
     */
    private LatLng getLocationLatLng(String latlng) {
        LatLng ll = new LatLng(0, 0);
        // parses a "point (x y)" text
        try {
            if (!TextUtils.isEmpty(latlng)) {
                latlng = latlng.toLowerCase();
            }

            // Drops the six-character prefix "point ", so the remaining text must start with "("
            // and contain exactly the two numbers separated by one space.
            latlng = latlng.substring(6);

            int startIndex = latlng.indexOf("(");
            int endIndex = latlng.indexOf(" ");
            double lat = Double.parseDouble(latlng.substring(startIndex + 1, endIndex));


            startIndex = latlng.indexOf(" ");
            endIndex = latlng.indexOf(")");
            double lng = Double.parseDouble(latlng.substring(startIndex + 1, endIndex));

            ll = new LatLng(lat, lng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll;
    }

    /**
     * Does nothing until currentLocation has been set by onConnected or the Play services location
     * callback.
     */
    private void gotoCurrentLocation(int zoom) {
        if (currentLocation != null)
            gotoDesiredLocation(currentLocation, zoom);
    }

    /**
     * Before the map is ready, the camera update is built and then dropped.
     */
    private void gotoDesiredLocation(LatLng latLng, float zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        if (mMap != null)
            mMap.animateCamera(cameraUpdate);
    }

    /**
     * Full reload. It clears the map, the markers and the in-memory list at once, reads every
     * stored shop on a worker thread, then swaps in a fresh list and redraws on the UI thread.
     * Between the clear and the swap, searches and code inquiries see an empty list.
     */
    private void loadFromDB() {
        if (mMap != null)
            mMap.clear();
        if (markers != null)
            markers.clear();

        if (shopModelsMaps != null)
            shopModelsMaps.clear();

        new Thread(() -> {
            ArrayList<ShopModel> shops = (ArrayList<ShopModel>) LitePal.findAll(ShopModel.class);
            runOnUiThread(() -> {
                shopModelsMaps = new ArrayList<>(shops);
                addMarkers(shops);
            });
        }).start();
    }

    /**
     * Wires everything that needs the map: style, the Places client, the one-time start-info
     * request, a fixed opening view, and marker and map-click handlers. With all four location and
     * storage permissions granted, it turns on the my-location layer and starts tracking;
     * otherwise it asks with request code 1, which onRequestPermissionsResult answers. It ends by
     * drawing every stored shop.
     */
    @Override
    public void onMapReady(@NotNull GoogleMap googleMap) {
        onResume();
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style_prague));

            // setMapStyle returns false when the style JSON cannot be parsed, and the map then
            // keeps its default look.
            if (!success) {
                Log.e("", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("", "Can't find style. Error: ", e);
        }

        loadingContainer.setVisibility(View.GONE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        mGeoDataClient = Places.getGeoDataClient(this, null);
        // Construct a PlaceDetectionClient.
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

        // Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        try{
            if (firstLaunch) {
                appStartedAttempt();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mMap = googleMap;
        if (mMap != null) {

            // Fixed opening view at zoom 12 until a location fix moves the camera.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7, 51.4), 12.0f));
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMarkerClickListener(this);
            mMap.setTrafficEnabled(false);
            // Tapping empty map returns to the footer sheet and the my-location and favorite
            // buttons.
            mMap.setOnMapClickListener(latLng -> {
                showHideSheetsWithThread(false, false, true, false, true);

            });
        }

        // Tracking starts only when fine and coarse location plus external storage read and write
        // are all granted. If any one is missing, all four are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                myLocation(0);
                getLocation();

            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }


        // Asks for location permission only when both fine and coarse are missing. With location
        // services off, it shows the enable-location dialog instead of tracking. Otherwise the
        // spinner shows until myLocation or getLocation gets a fix.
        fabMyLocation.setOnClickListener(view -> {
            if (!requestSent) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    if (checkLocation()) {
                        fabLocationProgressBar.setVisibility(View.VISIBLE);
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                            myLocation(0);
                            getLocation();
                        }
                    } else {
                        Tools.displaySafeDialog(MapsActivity.this, enableLocationDialog);
                    }
                }
            }
        });

        // With no request pending, a tap reloads every shop and hides the button. While a request
        // is pending, it still reloads when a filter is active, then clears filtersFlag.
        fabRefresh.setOnClickListener(view -> {
            if (!requestSent) {
                refreshMap(true, 1);
            } else if (filtersFlag) {
                loadFromDB();
                filtersFlag = false;
            }
        });

        // An empty table draws nothing here; the shop sync adds markers once it saves shops.
        loadFromDB();

    }

    /**
     * True when either the GPS or the network provider is enabled. A missing LocationManager, or
     * an exception from either check, counts as disabled.
     */
    private boolean checkLocation() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        try {
            if (lm != null) {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception ex) {
        }

        try {
            if (lm != null) {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Toggles the shop sheet. If it is already expanded, the screen falls back to the footer. If
     * it is collapsed, the sheet is filled, the camera zooms to the shop at 15, the shop sheet
     * opens and the floating buttons hide. A sheet that is dragging or settling is left as it is,
     * and a null shop does nothing.
     */
    @SuppressLint("RestrictedApi")
    private void openShopInfo(ShopModel shopModel) {
        if (shopModel != null) {
            if (shopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                showHideSheetsWithThread(false, false, true, false, true);
            } else if (shopBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {

                // Filling is posted to the UI thread, so it runs after the current handler and
                // before the posted sheet switch below.
                new Thread(() -> runOnUiThread(() -> {
                    initShopBottomSheet(shopModel);
                })).start();

                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocationLatLng(shopModel.getLatLong()), 15.0f));

                showHideSheetsWithThread(false, true, false, false, false);
                Tools.hideSoftKeyboard(MapsActivity.this);
            }
        }
    }

    /**
     * Fills the shop sheet from the given model. The buy count is fixed text, and the rating shown
     * is the stored one. A fetch started here writes only to the database, so its result appears
     * the next time this shop is read from storage and shown.
     */
    @SuppressLint("ResourceAsColor")
    private void initShopBottomSheet(ShopModel shopModel) {
        Statics.picassoShowImage(shopModel.getThump(), imgLogo, MapsActivity.this);
        tvShopName.setText(shopModel.getTitleFa());
        tvBuys.setText("0  خرید");
        tvMerchantCode.setText(String.valueOf(shopModel.getShopid()));

        if (voteRequestSent == false) {
            // A rating fetch starts only when none is pending and the stored rate is empty or
            // exactly "0.0".
            if (TextUtils.isEmpty(shopModel.getRate()) || shopModel.getRate().equals("0.0")) {
                new Thread(() -> getVoteFromCloud(String.valueOf(shopModel.getShopid()))).start();
            }
        }

        try {
            if (!TextUtils.isEmpty(shopModel.getRate())) {
                if (shopModel.getRate().length() > 0) {
                    // Long rates are cut to four characters: "4.333333" shows as "4.33", while
                    // "4.5" is shown as is.
                    tvRateShop.setText(shopModel.getRate().length() > 4 ? shopModel.getRate().substring(0, 4) : shopModel.getRate());
                }
            } else {
                tvRateShop.setText("0.0");
            }
        } catch (Exception e) {
            tvRateShop.setText("0.0");
        }
    }

    /**
     * Play services location callback. It keeps currentLocation fresh, and only the first fix
     * after start-up moves the camera, at zoom 13.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (showCurrentLocation) {
            showCurrentLocation = false;
            gotoCurrentLocation(13);
        }
    }

    /**
     * Mask for the ripple: a rounded rectangle with every corner radius 5, filled with the given
     * value. The eight array entries are the x and y radii of the four corners.
     */
    private static Drawable getRippleMask(int color) {
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 5);

        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches anything. It must therefore stay last as the fallback, or the pressed, focused
        // and activated entries would never be chosen.
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    /**
     * RippleDrawable exists only from Lollipop onward; older releases get the state-list version
     * built from the same two values.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(pressedColor), null, getRippleMask(normalColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }

    /**
     * Looks up the tagged shop id in the database, zooms to the shop at 15 and opens its sheet.
     * Returning false lets the map also run its default marker-click behaviour. A missing row or
     * any other exception inside the try shows a generic error dialog.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMarkerClick(Marker marker) {
        int shopId = (int) marker.getTag();
        try {
            selectedShop = LitePal.where(" shopid = ? ", String.valueOf(shopId)).findLast(ShopModel.class);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocationLatLng(selectedShop.getLatLong()), 15.0f));
            openShopInfo(selectedShop);
        } catch (Exception e) {
            e.printStackTrace();
            Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, "خطا! \n  مشکلی در روند اجرا به وجود آمده است، لطفا دوباره تلاش کنید.", null, 0, null));
        }

        return false;
    }

    /**
     * Releases the camera while the screen is paused and stops the Places client. onResume starts
     * the camera again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(MapsActivity.this);
            mGoogleApiClient.disconnect();

        }
    }

    /**
     * Centres on the device and starts tracking. If the map already has a my-location fix, it is
     * used at once at zoom 12. Two listeners follow: the map's my-location listener (zoom 12) and
     * a GPS LocationManager listener (zoom 16). They share one counter, so with clickCount 0 only
     * the first fix from either one moves the camera; later fixes only update myLocationLatLng and
     * hide the spinner.
     */
    @SuppressLint("MissingPermission")
    private void myLocation(int clickCount) {
        Location mapLocation = mMap.getMyLocation();
        if (mapLocation != null) {
            myLocationLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        }
        if (myLocationLatLng != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12.0f));
            fabLocationProgressBar.setVisibility(View.GONE);
        }

        // A one-element array, so both listener lambdas can increment the same counter.
        final int[] count = {clickCount};
        mMap.setOnMyLocationChangeListener(location -> {
            myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (count[0] == 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12.0f));
            }

            fabLocationProgressBar.setVisibility(View.GONE);
            count[0] = count[0] + 1;
        });

        // Removes the previous LocationManager listener before replacing it, so repeated calls do
        // not pile up registered listeners.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                loadingContainer.setVisibility(View.GONE);
                myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                if (count[0] == 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16.0f));
                }

                fabLocationProgressBar.setVisibility(View.GONE);
                count[0] = count[0] + 1;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        String provider = LocationManager.GPS_PROVIDER;

        if (Build.VERSION.SDK_INT < 23) {
            // Before API 23, permissions are granted at install, so updates are requested without
            // a runtime check. A minimum time and distance of 0 ask for every fix.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {

                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                    // The last known GPS fix gives an immediate camera move at zoom 16. A null fix
                    // throws inside the try, and positioning is left to the listeners.
                    Location l = locationManager.getLastKnownLocation(provider);
                    myLocationLatLng = new LatLng(l.getLatitude(), l.getLongitude());
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16.0f));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Code 333 is the camera request from the barcode button; when granted, it starts the camera
     * and shows its container. Every other code is treated as the location request and acts only
     * when fine and coarse are both granted, then starts tracking the way onMapReady does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 333:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.startCamera();

                    if (cameraContainer.getVisibility() == View.GONE) {
                        cameraContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;
                else {
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        myLocation(0);
                        getLocation();
                    }

                    // Registers the current LocationManager listener again for GPS updates with no
                    // minimum time or distance.
                    if (locationListener != null) {
                        String provider = LocationManager.GPS_PROVIDER;
                        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                    }
                }
                break;
        }

    }

    /**
     * Sets currentLocation to the client's last location, or to a fixed fallback point when none
     * is known, so gotoCurrentLocation always has a target after connecting. The update request
     * that follows is wrapped, so any failure is only printed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        } else {
            currentLocation = new LatLng(35.6892, 51.389);
        }

        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (LocationListener) locationListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A suspended connection is reconnected straight away.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Timber.e("Connection Failed");
    }

    /**
     * Order matters here. The intent extra must be read before init, because init's
     * registration-mode check reads shop_register. The scanner view must be created after init
     * binds cameraContainer and before onResume, which starts its camera. The place autocomplete
     * listener only logs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        if (getIntent().hasExtra("shop_register")) {
            shop_register = getIntent().getStringExtra("shop_register");
        }

        init();

        // autocomplete place selector
        placeAutocomplete = (PlaceAutocompleteFragment) getFragmentManager()
                .findFragmentById(R.id.place_autocomplete);

        placeAutocomplete.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.d("Maps", "Place selected: " + place.getName());
            }

            @Override
            public void onError(Status status) {
                Log.d("Maps", "An error occurred: " + status);
            }
        });

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        cameraContainer.addView(mScannerView);

    }

    private void setMapLongListener() {
        mMap.setOnMapLongClickListener(latLng -> {
            Toast.makeText(this, String.valueOf(latLng.latitude) + "\n" + String.valueOf(latLng.longitude), Toast.LENGTH_SHORT).show();
            Toast.makeText(this, String.valueOf(latLng.latitude) + "\n" + String.valueOf(latLng.longitude), Toast.LENGTH_SHORT).show();

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .draggable(false)
                    .rotation(0);

            Marker newMarker = mMap.addMarker(markerOptions);
        });
    }

    /**
     * Reverse-geocodes one point with a Persian-locale Geocoder, asking for at most one result. It
     * returns the first address line with a fixed word removed, or null for a null point or no
     * result. The lookup is synchronous, and its IOException goes to the caller.
     */
    public String getAddressForLocation(Context context, LatLng latLng) throws IOException {

        if (latLng == null) {
            return null;
        }

        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        Geocoder geocoder = new Geocoder(context, new Locale("fa"));
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

        if (addresses.size() == 1) {
            // Any occurrence of the fixed word is removed, not only a trailing one, and the line
            // is not trimmed afterwards.
            return addresses.get(0).getAddressLine(0).replace("ایران", "");
        } else {
            return null;
        }
    }

    /**
     * High accuracy, with updates wanted about every 600000 ms (10 min) but accepted as often as
     * every 60000 ms (1 min).
     */
    private void setupLocationFinder() {
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }


    /**
     * Same teardown as onPause. The isConnected check keeps a second call from acting on a client
     * that is already disconnected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(MapsActivity.this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Back first resets the screen: buttons shown, keyboard closed, sheets driven to footer-only.
     * If that changed any sheet (uper above 0), this press does nothing more. Otherwise an open
     * drawer closes, or else the fragment back stack pops. With nothing left to close, the last
     * two branches decide whether to open the main menu or leave.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onBackPressed() {
        showFabs(true);
        int count = getFragmentManager().getBackStackEntryCount();
        Tools.hideSoftKeyboard(MapsActivity.this);
        int uper = showBottomSheets(false, false, true, false);
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        } else if (count != 0) {
            getFragmentManager().popBackStack();
        } else if (uper == 0 && Statics.getUserType() == Statics.USER_TYPE_NORMAL || (uper == 0 && this.isTaskRoot())) {

            // Reached when (uper is 0 and the user is normal) or (uper is 0 and this is the task
            // root), because && binds tighter than ||. For example, a shop user whose task root is
            // another screen skips this and leaves through the default back action below.
            Intent intent = new Intent(MapsActivity.this, MainMenuActivity.class);
            startActivity(intent);

        } else if (uper == 0 && Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
            super.onBackPressed();
        }
    }

    /**
     * Compresses the cropped image asynchronously. The callback stores the compressed file's path,
     * which onResume later reads, and shows the image.
     */
    public void setProfilePic(String path) {

        new ImageCompression(this, path1 -> {

            Statics.setProfilePath(path1);
            imgProfile.setImageBitmap(BitmapFactory.decodeFile(path1));

        }).execute(path);
    }


    PlaceAutocompleteFragment placeAutocomplete;

    /**
     * Sorts a scan into three kinds. Text with "#" is a token followed by its stated length:
     * "abc#3" has "abc" of length 3 and is sent to the server, "abcd#3" is rejected, and "abc#x"
     * fails parsing and shows the support dialog. Text without "#" is either a web link that
     * passes isKarenPayLink, which is opened in a viewer, or all digits, which go to the code
     * inquiry; anything else is rejected.
     */
    @Override
    public void handleResult(com.google.zxing.Result rawResult) {

        AnnounceDialog inquiryDialog;
        String result = rawResult.getText();

        if (!TextUtils.isEmpty(result)) {

            if (result.contains("#")) {
                try {
                    // The length is read after the first "#"; any further "#" in that part makes
                    // parseInt throw.
                    String token = result.substring(result.indexOf('#') + 1);
                    int tokenLength = Integer.parseInt(token);
                    String tokenVal = result.substring(0, result.indexOf('#'));

                    if (tokenVal.length() == tokenLength) {
                        cameraContainer.setVisibility(View.GONE);
                        showHideSheetsWithThread(false, false, true, false, true);
                        sendTokenToServer(result.substring(0, result.indexOf('#')));
                    } else {
                        inquiryDialog = new AnnounceDialog(MapsActivity.this, "بارکد اسکن شده معتبر نمی باشد.", null, 3, null);
                        Tools.displaySafeDialog(MapsActivity.this, inquiryDialog);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    inquiryDialog = new AnnounceDialog(MapsActivity.this, "مشکلی رخ داده است، \n لطفا با پشتیبانی تماس بگیرید.", null, 3, null);
                    Tools.displaySafeDialog(MapsActivity.this, inquiryDialog);
                }
            } else {
                //merchantCode
                result = result.replace("%DB%B", "");
                if (isKarenPayLink(result)) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(result));
                    startActivity(intent);

                    // With camera permission granted, this click toggles the camera container off,
                    // since it is visible while scanning.
                    btnBarcode.performClick();

                } else if (result.matches("[0-9]+")) {
                    etMerchantCodeField.setText(result);
                    // Reuses the inquiry button's checks, so a scanned code of four digits or
                    // fewer is rejected there.
                    btnInquiry.performClick();
                } else {
                    inquiryDialog = new AnnounceDialog(MapsActivity.this, "بارکد اسکن شده کد پذیرنده نیست."
                            , null, 0, null);
                    Tools.displaySafeDialog(MapsActivity.this, inquiryDialog);
                }
            }
        }

        // The scanner delivers one result and then waits. Resuming after one second keeps the same
        // code from being read again straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(MapsActivity.this);
            }
        }, 1000);

    }

    /**
     * Accepts only http or https links whose host's second-to-last dot label equals a fixed label.
     * For host "pay.shop.example.org" the labels are pay, shop, example and org, and "example" is
     * the one compared. A single-label host, or a link without a scheme or host, is refused.
     */
    private static boolean isKarenPayLink(String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return false;
        }
        // Lowercasing with Locale.ROOT keeps the comparison independent of the device language,
        // and splitting on the escaped dot treats it literally, not as a regex wildcard.
        String[] labels = host.toLowerCase(Locale.ROOT).split("\\.");
        return labels.length >= 2 && labels[labels.length - 2].equals("karenpay");
    }

    /**
     * Sends the scanned token. A successful reply carries the new user type, and any non-normal
     * type opens the shop list and shows the shop panel straight away.
     */
    private void sendTokenToServer(String mToken) {
        requestSent = true;
        JSONObject jsonDetail = new JSONObject();
        try {
            jsonDetail.put("token", mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120001, jsonDetail,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        loadingContainer.setVisibility(View.GONE);
                        requestSent = false;
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        try {
                            Statics.setUserType(response.getExtraData().getInt("usertype"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                            startActivity(new Intent(MapsActivity.this, ShopListActivity2.class));
                            shopPanelContainer.setVisibility(View.VISIBLE);
                            panelView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, responseObject.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        requestSent = false;
                        loadingContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(MapsActivity.this, new AnnounceDialog(MapsActivity.this, result, null, 3, null));
                    }
                }).launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With a provider enabled, it reads the best enabled provider's last fix and zooms to it at
     * 16; with no fix, it registers locationListener on that provider at a minimum time of 1000
     * ms. With location off, it shows the enable-location dialog at most once per process, because
     * Statics.locationFlag is set here and not cleared in this class.
     */
    protected void getLocation() {
        if (checkLocation()) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Creating an empty criteria object
            criteria = new Criteria();
            // Getting the name of the provider that meets the criteria
            bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true));

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else { // get current location
                Location myGps = locationManager.getLastKnownLocation(bestProvider);
                if (myGps != null) {
                    latitude = myGps.getLatitude();
                    longitude = myGps.getLongitude();

                    Timber.e("latitude:" + latitude + " longitude:" + longitude);
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16.0f));
                    fabLocationProgressBar.setVisibility(View.GONE);
                } else {
                    // Relies on the listener that myLocation created, so myLocation must have run
                    // first.
                    locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
                }
            }
        } else {
            if (!Statics.locationFlag) {
                Tools.displaySafeDialog(MapsActivity.this, enableLocationDialog);
                Statics.locationFlag = true;
            }
        }
    }


    public String bestProvider;
    public Criteria criteria;
    public double latitude, longitude;

    /**
     * Fetches all votes for one shop and stores their mean as its rate. Example: votes 4, 5 and 3
     * sum to 12 and average 4.0, stored as "4.0". An empty list stores "0.0", which keeps the shop
     * eligible for another fetch the next time its sheet opens. The write runs on a worker thread
     * and does not update a sheet that is already shown.
     */
    private void getVoteFromCloud(String shopId) {
        voteRequestSent = true;
        JSONObject jsonDetail = new JSONObject();
        try {
            jsonDetail.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120008, jsonDetail,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {
                        voteRequestSent = false;
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        try {
                            String mt;
                            mt = response.getExtraData().getString("shopvotes");

                            ArrayList<ShopVote> model_arrays;

                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ShopVote>>() {
                            }.getType();
                            model_arrays = gson.fromJson(mt, type);

                            float d = 0f;
                            if (model_arrays.size() > 0) {
                                for (int i = 0; i < model_arrays.size(); i++) {
                                    // Each vote is parsed from its string form, so this works for
                                    // any vote type whose text is a number.
                                    float f = Float.parseFloat(String.valueOf(model_arrays.get(i).getVote()));
                                    d = d + f;
                                }
                                d = d / model_arrays.size();
                            }

                            float finalD = d;
                            new Thread(() -> {
                                ShopModel shopModel = LitePal.where(" shopid = ?", shopId).findFirst(ShopModel.class);
                                shopModel.setRate(String.valueOf(finalD));
                                // update(id) writes to the row with the model's own id, changing
                                // only that stored shop.
                                shopModel.update(shopModel.getId());
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        // An empty reply still clears the pending flag, so the next shop sheet can
                        // ask again.
                        loadingContainer.setVisibility(View.GONE);
                        voteRequestSent = false;
                    }
                }).launch();
    }

}
