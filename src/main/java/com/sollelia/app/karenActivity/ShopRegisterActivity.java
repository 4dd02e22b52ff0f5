/*
 * Lets a shop's profile (two names, address, description, logo) and its seven-day opening hours be
 * edited, with a map and location helpers on the same screen. onCreate binds the views and starts
 * the map fragment. It then asks the service layer for the stored timesheet, which showTimeSheet
 * writes into per-day checkboxes and start/stop text views. Saving runs in a fixed order: the save
 * button serialises the seven days, sendTimeSheetToCloud posts them, and only when that call
 * reports a received result does sendData validate and post the profile fields. A logo picked from
 * the gallery is checked and encoded on a background thread into encodedImgBase64, which sendData
 * later reads.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopTimeSheet;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the map-ready and marker-click callbacks for its SupportMapFragment, and the
 * connection-failure listener that the auto-managed GoogleApiClient built in onMapReady needs;
 * fillHelp and attempt are CSActivity hooks.
 */
public class ShopRegisterActivity extends CSActivity implements
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Filled by getLocation from the chosen provider's last known fix; both stay 0.0 until then.
     */
    public double latitude;
    public double longitude;
    /**
     * Provider name picked by getLocation through getBestProvider with enabled-only set;
     * String.valueOf turns a null result into the text "null".
     */
    public String bestProvider;
    public Criteria criteria;
    /**
     * Created only inside myLocation; getLocation reuses it when it has to request updates.
     */
    private LocationListener locationListener;
    private LocationManager locationManager;
    private GoogleMap mMap;
    private PlaceDetectionClient mPlaceDetectionClient;
    private GeoDataClient mGeoDataClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Latest device position, overwritten by the map's my-location callback, the GPS listener and
     * the last known GPS fix in myLocation.
     */
    private LatLng myLocationLatLng;
    private LatLng currentCenterLocation;
    private LatLng currentLocation;
    /**
     * Read from the "shopId" extra in onCreate and stays null without it; JSONObject.put with a
     * null value removes the key, so every request payload would then lack "shopid".
     */
    private String shopId;
    private EditText etDesc, etFaName, etEnName, etAddress;
    /**
     * ch0 to ch6 hold the active flag for day numbers 0 to 6, in the same order as the start/stop
     * text view pairs bound in init.
     */
    private CheckBox ch0, ch1, ch2, ch3, ch4, ch5, ch6;
    /**
     * Per-day start/stop labels; init binds layout suffix _0 to the Sa pair through _6 to the Fr
     * pair, and both saving and loading use that day-number mapping. The clock pickers write H:m,
     * while showTimeSheet writes HH:mm.
     */
    private TextView tvTuStart, tvTuStop, tvWeStart, tvWeStop, tvThStart,
            tvSThStop, tvFrStart, tvFrStop, tvSuStart, tvSuStop, tvMoStart,
            tvMoStop, tvSaStart, tvSaStop;
    private DatePickerDialog datePickerDialog;
    /**
     * Gregorian dates written by the discount date pickers as year-month-day with zero padding;
     * empty until a date is chosen.
     */
    private String departureDateString = "";
    private String returnDateString = "";
    private TextView tvDiscountStartDate, tvDiscountStopDate,
            tvDiscountStartTime, tvDiscountStopTime;
    private EditText etAbout;
    private EditText etDisCount;
    private Button btnUpload, btnSave;
    private ImageView imgLogo;
    private Uri imageUri;
    /**
     * Base64 logo produced on the image worker thread in onActivityResult; empty means no new
     * logo, in which case sendData sends an empty thumb.
     */
    private String encodedImgBase64 = "";
    private boolean requestSent = false;
    private ProgressbarContainer loadingProgressbar;
    private TextView tvLoadingText;
    /**
     * Built in onMapReady with enableAutoManage, passing this activity as the failure listener.
     */
    protected GoogleApiClient mGoogleApiClient;

    //check for location provider
    private boolean checkLocation() {
        // Each provider is queried in its own try block, so an exception from one leaves only that
        // flag false and the other result still counts; a null LocationManager leaves both false.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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
        // True if at least one of GPS or network is enabled; getLocation does nothing when this is
        // false.
        return gps_enabled || network_enabled;
    }

    /**
     * Static factory whose Context parameter keeps it apart from Activity.getIntent(); onCreate
     * reads back the same "shopId" key written here.
     */
    public static Intent getIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopRegisterActivity.class);
        intent.putExtra("shopId", shopId);
        return intent;
    }

    /**
     * Registers the single help entry for this screen from the shop profile title and body
     * strings, with 0 as the third argument.
     */
    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SHOP_PROFILE_TITLE), getString(R.string.KH_SHOP_PROFILE_BODY), 0));
    }

    /**
     * CSActivity hook left empty; saving is driven by btnSave instead.
     */
    @Override
    protected void attempt() throws Exception {

    }


    /**
     * Builds one timesheet entry with keys daynum, starttime, endtime and isactive, where isActive
     * arrives as 1 or 0. A JSONException is only printed, so the entry can come back partly
     * filled.
     */
    private JSONObject getJsonObject(int daynum, String startTime, String endTime, int isActive) {
        JSONObject object = new JSONObject();
        try {
            object.put("daynum", daynum);
            object.put("starttime", startTime);
            object.put("endtime", endTime);
            object.put("isactive", isActive);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Normalises a picker time to HH:mm:ss for the server. For example, "9:5" from setStartClock
     * parses as 09:05 and returns "09:05:00". Text that fails to parse, such as an empty label,
     * yields "" instead of throwing.
     */
    private String getTimeFormat(String start) {
        SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        String strTime = "";
        Date date1;
        try {
            // The HH:mm pattern still accepts one-digit hours and minutes, because parsing ignores
            // the digit count when the colon separates the fields; the default lenient parse also
            // rolls "25:00" over to "01:00:00".
            date1 = fmt1.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat fmt2 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        strTime = fmt2.format(date1);
        return strTime;
    }

    //get timesheet service
    private void getTimeSheetToCloud() {
        // Requests the stored timesheet for shopId with transaction code 120012 under the
        // authorization MTI; results arrive later through the LaunchServiceTask callbacks, not as
        // a return value.
        JSONObject object = new JSONObject();
        try {
            object.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120012, object, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Hides the spinner that was made visible right after launch().
                loadingProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String cause) {
                loadingProgressbar.setVisibility(View.GONE);
                // A null result carries only a cause text, which is shown in an AnnounceDialog of
                // kind 3.
                Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, cause, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(com.sollelia.app.bizlayer.ResponseObject responseObject) {
                Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, responseObject.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e(" ساعات کاری با موفقیت دریافت شد.");
                ArrayList<ShopTimeSheet> arrayList = new ArrayList<>();
                try {
                    // The extra data holds the list as a JSON string under "timesheet", so it is
                    // read with getString and handed to Gson with a TypeToken that keeps the
                    // ShopTimeSheet element type.
                    JSONObject object = responseObject.getExtraData();
                    String responseCode = object.getString("timesheet");
                    arrayList = new Gson().fromJson(responseCode, new TypeToken<ArrayList<ShopTimeSheet>>() {
                    }.getType());

                } catch (JSONException e) {
                    // A missing key or malformed extra data leaves the list empty, which falls
                    // into the toast branch below.
                    e.printStackTrace();
                }
                // Gson returns null for a JSON null, hence the null check; an empty list is also
                // treated as nothing to show.
                if (arrayList != null && arrayList.size() > 0) {
                    showTimeSheet(arrayList);
                } else {
                    Toast.makeText(ShopRegisterActivity.this, "نمایش ساعات کاری با خطا مواجه شد.", Toast.LENGTH_SHORT).show();
                }
            }
        }).launch();
        // Set after launch() so the spinner covers the request while it is outstanding.
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view, seeds both discount date labels with today's date, starts the map, and
     * wires the date pickers, logo picker and save button. Must run after setContentView, because
     * each findViewById looks in that layout.
     */
    private void init() {
        //loading
        loadingProgressbar = (ProgressbarContainer) findViewById(R.id.loading_container);
        //time sheet
        tvSaStart = (TextView) findViewById(R.id.act_panel_tv_start_0);
        tvSaStop = (TextView) findViewById(R.id.act_panel_tv_stop_0);
        tvSuStart = (TextView) findViewById(R.id.act_panel_tv_start_1);
        tvSuStop = (TextView) findViewById(R.id.act_panel_tv_stop_1);
        tvMoStart = (TextView) findViewById(R.id.act_panel_tv_start_2);
        tvMoStop = (TextView) findViewById(R.id.act_panel_tv_stop_2);
        tvTuStart = (TextView) findViewById(R.id.act_panel_tv_start_3);
        tvTuStop = (TextView) findViewById(R.id.act_panel_tv_stop_3);
        tvWeStart = (TextView) findViewById(R.id.act_panel_tv_start_4);
        tvWeStop = (TextView) findViewById(R.id.act_panel_tv_stop_4);
        tvThStart = (TextView) findViewById(R.id.act_panel_tv_start_5);
        tvSThStop = (TextView) findViewById(R.id.act_panel_tv_stop_5);
        tvFrStart = (TextView) findViewById(R.id.act_panel_tv_start_6);
        tvFrStop = (TextView) findViewById(R.id.act_panel_tv_stop_6);
        //switch active
        ch0 = (CheckBox) findViewById(R.id.act_panel_ch_0);
        ch1 = (CheckBox) findViewById(R.id.act_panel_ch_1);
        ch2 = (CheckBox) findViewById(R.id.act_panel_ch_2);
        ch3 = (CheckBox) findViewById(R.id.act_panel_ch_3);
        ch4 = (CheckBox) findViewById(R.id.act_panel_ch_4);
        ch5 = (CheckBox) findViewById(R.id.act_panel_ch_5);
        ch6 = (CheckBox) findViewById(R.id.act_panel_ch_6);
        tvLoadingText = (TextView) findViewById(R.id.loading_text);
        //Discount
        tvDiscountStartDate = (TextView) findViewById(R.id.act_panel_tv_start_date);
        tvDiscountStopDate = (TextView) findViewById(R.id.act_panel_tv_stop_date);

        tvDiscountStartTime = (TextView) findViewById(R.id.act_panel_tv_start_time);
        tvDiscountStopTime = (TextView) findViewById(R.id.act_panel_tv_stop_time);

        etAbout = (EditText) findViewById(R.id.act_panel_et_about);
        etDesc = (EditText) findViewById(R.id.act_panel_et_desc);
        etDisCount = (EditText) findViewById(R.id.act_panel_et_discount);

        etFaName = (EditText) findViewById(R.id.act_panel_info_et_fa_name);
        etEnName = (EditText) findViewById(R.id.act_panel_info_et_en_name);
        etAddress = (EditText) findViewById(R.id.act_panel_info_et_address);
        imgLogo = (ImageView) findViewById(R.id.act_panel_img_logo);

        btnUpload = (Button) findViewById(R.id.act_panel_btn_upload);
        btnSave = (Button) findViewById(R.id.act_panel_btn_store);

        tvDiscountStartDate.setText(Tools.calcDateFarsi(new Date()));

        //GoogleMaps
        new Thread(() -> {
            // The fragment is created and committed on a new thread, and getMapAsync is posted
            // back with runOnUiThread. Any exception here is swallowed, and if it is thrown before
            // the post, getMapAsync is never called.
            try {
                final SupportMapFragment fm = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.map, fm).commit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fm.getMapAsync(ShopRegisterActivity.this);
                    }
                });
            } catch (Exception e) {
            }
        }).start();

        //Discount date pickers
        tvDiscountStartDate.setOnClickListener(arg0 -> {
            // SolarCalendar supplies today's solar date. Its month is passed minus one because the
            // picker's month is zero-based, as the +1 in the callback shows.
            SolarCalendar sc = new SolarCalendar();
            datePickerDialog = DatePickerDialog.newInstance(
                    (datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                        // Converts the chosen solar date to Gregorian before storing it.
                        // Calendar.MONTH is zero-based, so it gets +1, and month 3 and day 5 are
                        // written as "03" and "05" after the four-digit year.
                        GregorianCalendar calendar =
                                new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth).toGregorian();
                        departureDateString = calendar.get(Calendar.YEAR) + "-"
                                + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-"
                                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
                        tvDiscountStartDate.setText(Tools.calcDateFarsi(calendar.getTime()));
                    },
                    sc.year,
                    sc.month - 1,
                    sc.date
            );
            datePickerDialog.show(getFragmentManager(), "تاریخ شروع");
        });
        // The stop label also starts at today until a date is picked.
        tvDiscountStopDate.setText(Tools.calcDateFarsi(new Date()));
        tvDiscountStopDate.setOnClickListener(arg0 -> {
            SolarCalendar sc = new SolarCalendar();

            // Same conversion as the start picker, but the result goes to returnDateString and the
            // stop label.
            datePickerDialog = DatePickerDialog.newInstance(
                    (datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                        GregorianCalendar calendar =
                                new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth).toGregorian();
                        returnDateString = calendar.get(Calendar.YEAR) + "-"
                                + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-"
                                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
                        tvDiscountStopDate.setText(Tools.calcDateFarsi(calendar.getTime()));
                    },
                    sc.year,
                    sc.month - 1,
                    sc.date
            );
            datePickerDialog.show(getFragmentManager(), "تاریخ پایان");
        });

        // Opens the gallery for an image; request code 1 is matched in onActivityResult.
        btnUpload.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        });

        btnSave.setOnClickListener(view -> {
            // Serialises all seven days in day-number order 0 to 6. Each start/stop label goes
            // through getTimeFormat and each checkbox becomes 1 or 0.
            JSONArray array = new JSONArray();
            JSONObject saturday = getJsonObject(0, getTimeFormat(tvSaStart.getText().toString()), getTimeFormat(tvSaStop.getText().toString()), ch0.isChecked() ? 1 : 0);
            array.put(saturday);
            JSONObject sunday = getJsonObject(1, getTimeFormat(tvSuStart.getText().toString()), getTimeFormat(tvSuStop.getText().toString()), ch1.isChecked() ? 1 : 0);
            array.put(sunday);
            JSONObject monday = getJsonObject(2, getTimeFormat(tvMoStart.getText().toString()), getTimeFormat(tvMoStop.getText().toString()), ch2.isChecked() ? 1 : 0);
            array.put(monday);
            JSONObject tuesday = getJsonObject(3, getTimeFormat(tvTuStart.getText().toString()), getTimeFormat(tvTuStop.getText().toString()), ch3.isChecked() ? 1 : 0);
            array.put(tuesday);
            JSONObject wednesday = getJsonObject(4, getTimeFormat(tvWeStart.getText().toString()), getTimeFormat(tvWeStop.getText().toString()), ch4.isChecked() ? 1 : 0);
            array.put(wednesday);
            JSONObject thursday = getJsonObject(5, getTimeFormat(tvThStart.getText().toString()), getTimeFormat(tvSThStop.getText().toString()), ch5.isChecked() ? 1 : 0);
            array.put(thursday);
            JSONObject friday = getJsonObject(6, getTimeFormat(tvFrStart.getText().toString()), getTimeFormat(tvFrStop.getText().toString()), ch6.isChecked() ? 1 : 0);
            array.put(friday);

            // The timesheet is saved first; sendTimeSheetToCloud starts the profile upload through
            // sendData once its result arrives.
            sendTimeSheetToCloud(array);
        });

    }


    /**
     * Centres the map on the device and keeps myLocationLatLng updated from two sources: the map's
     * my-location callback and a GPS LocationListener. mMap must already be set, since
     * getMyLocation is called on it directly.
     */
    @SuppressLint("MissingPermission")
    private void myLocation(int zoom) {

        Location myLoc = mMap.getMyLocation();
        //1.last network gps location
        if (myLoc != null) {
            myLocationLatLng = new LatLng(myLoc.getLatitude(),
                    myLoc.getLongitude());
        }
        //2.if not null, zoom map to it
        if (myLocationLatLng != null) {
            // The map-based moves use zoom 12, while the GPS-based moves below use 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12));
        }
        // counts location updates; the camera only follows the first one
        final int[] counter = {zoom};
        //3.on location change
        mMap.setOnMyLocationChangeListener(arg0 -> {
            // Both listeners share the one-element counter array, because lambdas and anonymous
            // classes can only capture effectively final locals. The zoom argument is the starting
            // count, not a zoom level: 0 makes the first update of either kind move the camera, -1
            // the second, and any positive value none.
            myLocationLatLng = new LatLng(arg0.getLatitude(), arg0.getLongitude());
            if (counter[0] == 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12));
            }

            counter[0]++;
        });

        // The listener is kept in a field so getLocation can pass the same object to
        // requestLocationUpdates.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Whichever of the two callbacks fires first at count 0 takes the single camera
                // move; after that the count only grows.
                if (counter[0] == 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16));
                }
                counter[0]++;
            }
        };

        // Below API 23, location permission is granted at install time, so updates are requested
        // directly. From 23 on, the runtime permission is checked first and requested with code 1
        // when it is missing.
        if (Build.VERSION.SDK_INT < 23) {
            // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the GPS
            // provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    // A null last known GPS fix throws inside the try; it is caught and printed,
                    // so no camera move happens in that case.
                    Location locGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    myLocationLatLng = new LatLng(locGPS.getLatitude(), locGPS.getLongitude());
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16));

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Validates the profile form and posts it with transaction code 120014; the only caller is the
     * received-result callback of the timesheet save.
     */
    private void sendData() {

        String fa = etFaName.getText().toString();
        // Every "null" substring is removed from the address, so an address that is just "null"
        // becomes "" and fails the check below.
        String addr = etAddress.getText().toString().replace("null", "");
        String desc = etDesc.getText().toString();
        String en = etEnName.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Fields are checked in the order Persian name, address, English name, description. Only
        // the first empty one gets an error and focus; the others are flagged on a later attempt.
        if (TextUtils.isEmpty(fa)) {
            etFaName.setError("مقادیر صحیح وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(addr)) {
            etAddress.setError("مقادیر صحیح وارد نمایید.");
            focusView = etAddress;
            cancel = true;
        } else if (TextUtils.isEmpty(en)) {
            etEnName.setError("مقادیر صحیح وارد نمایید.");
            focusView = etEnName;
            cancel = true;
        } else if (TextUtils.isEmpty(desc)) {
            etDesc.setError("مقادیر صحیح وارد نمایید.");
            focusView = etDesc;
            cancel = true;
        }
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("shopid", shopId);
                object.put("titlefa", fa);
                object.put("address", addr);
                object.put("titleen", en);
                object.put("desc", desc);
                // With a logo, the Base64 string goes out as thumb; otherwise thumb is sent as an
                // empty string.
                if (!TextUtils.isEmpty(encodedImgBase64)) {
                    object.put("thumb", encodedImgBase64);
                } else {
                    try {
                        // Replaces the current thread's StrictMode policy with one that permits
                        // everything before the request is launched.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    object.put("thumb", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120014, object, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    // Hides both the spinner and the upload label shown after launch().
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                }

                @Override
                public void jobsWhenResultIsNull(String cause) {
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, cause, null, 3, null));
                }

                @Override
                public void jobsWhenResultIsFailed(com.sollelia.app.bizlayer.ResponseObject responseObject) {
                    Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, responseObject.getDescription(), null, 3, null));
                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                    // On success, a kind-2 dialog is shown with a listener that finishes the
                    // activity, closing this screen.
                    Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, "اطلاعات با موفقیت ثبت گردید، پس از بررسی و تایید اطلاعات بروز رسانی خواهند شد.", view -> finish(), 2, null));
                }
            }).launch();
            // The upload label appears only when a logo is attached, since only then does the
            // request carry an image.
            loadingProgressbar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(encodedImgBase64)) {
                tvLoadingText.setVisibility(View.VISIBLE);
                tvLoadingText.setText("در حال آپلود تصویر ...");
            }
        }
    }

    //save timesheet service
    private void sendTimeSheetToCloud(JSONArray array) {
        // Posts the seven-day array with code 120011. The array is stored as its JSON text under
        // "timesheets", so the server receives a string field, not a nested array.
        JSONObject object = new JSONObject();
        try {
            object.put("shopid", shopId);
            object.put("timesheets", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120011, object, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Calling sendData here chains the profile upload after the timesheet call. If the
                // form then fails validation, the timesheet has already been sent.
                loadingProgressbar.setVisibility(View.GONE);
                sendData();
            }

            @Override
            public void jobsWhenResultIsNull(String cause) {
                loadingProgressbar.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, cause, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(com.sollelia.app.bizlayer.ResponseObject responseObject) {
                Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, responseObject.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

            }
        }).launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Writes each entry into the checkbox and labels for its day number. Entries whose day number
     * is outside 0 to 6 are ignored, and a later entry for the same day overwrites an earlier one.
     */
    private void showTimeSheet(ArrayList<ShopTimeSheet> sheetList) {
        int dayNum;
        boolean isActive;
        String startTime, stopTime;

        for (int i = 0; i < sheetList.size(); i++) {
            ShopTimeSheet sheet = sheetList.get(i);
            dayNum = sheet.getDayNumber();
            isActive = sheet.getIsActive();
            // Drops the last three characters to turn HH:mm:ss into HH:mm, for example "09:05:00"
            // into "09:05". Each time string must have at least three characters for substring to
            // succeed.
            startTime = sheet.getStartTime().substring(0, sheet.getStartTime().length() - 3);
            stopTime = sheet.getEndTime().substring(0, sheet.getEndTime().length() - 3);

            switch (dayNum) {
                case 0:
                    ch0.setChecked(isActive);

                    tvSaStart.setText(startTime);
                    tvSaStop.setText(stopTime);
                    break;
                case 1:
                    ch1.setChecked(isActive);

                    tvSuStart.setText(startTime);
                    tvSuStop.setText(stopTime);
                    break;
                case 2:
                    ch2.setChecked(isActive);

                    tvMoStart.setText(startTime);
                    tvMoStop.setText(stopTime);
                    break;
                case 3:
                    ch3.setChecked(isActive);

                    tvTuStart.setText(startTime);
                    tvTuStop.setText(stopTime);
                    break;
                case 4:
                    ch4.setChecked(isActive);

                    tvWeStart.setText(startTime);
                    tvWeStop.setText(stopTime);
                    break;
                case 5:
                    ch5.setChecked(isActive);

                    tvThStart.setText(startTime);
                    tvSThStop.setText(stopTime);
                    break;
                case 6:
                    ch6.setChecked(isActive);

                    tvFrStart.setText(startTime);
                    tvFrStop.setText(stopTime);
                    break;
            }

        }
    }

    /**
     * Moves the camera to the best enabled provider's last known fix at zoom 16, or requests
     * updates from that provider every 1000 ms when there is no fix yet. Does nothing when no
     * provider is enabled or when both fine and coarse permissions are missing.
     */
    protected void getLocation() {
        if (checkLocation()) {

            // Getting LocationManager object from System Service LOCATION_SERVICE
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Creating a criteria object to retrieve provider
            criteria = new Criteria();
            // Getting the name of the best provider
            bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true));

            // Getting Current Location From GPS
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Read only after the permission check above; latitude and longitude keep their old
            // values when this is null.
            Location location = locationManager.getLastKnownLocation(bestProvider);

            if (location != null) {
                // Getting latitude of the current location
                latitude = location.getLatitude();
                // Getting longitude of the current location
                longitude = location.getLongitude();

                Timber.e("latitude:" + latitude + " longitude:" + longitude);

                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
                }

            } else {
                // Updates go to locationListener, which is assigned only once myLocation has run.
                locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);

            }
        }
    }

    /**
     * Handles the gallery result for request code 1. Path, size and type checks and the Base64
     * encoding run on a new thread, and UI changes are posted back through runOnUiThread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                imageUri = data.getData();
                new Thread(() -> {
                    // Tools resolves the content URI to a file path, which the size check, the
                    // stream and both type checks all use.
                    final String realPath =
                            Tools.getRealImagePath(ShopRegisterActivity.this, imageUri);
                    // Compared below against 3500000. A larger file gets the size dialog, and
                    // encodedImgBase64 keeps whatever value it already had.
                    long fileSize = Tools.getFileSize(realPath);
                    String type = "";
                    //do checks like this
                    File file = new File(realPath);
                    try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
                        // The stream guess is replaced two lines down by the MIME type derived
                        // from the path's extension, so the type finally checked comes from the
                        // file name, for example "logo.png" gives "image/png".
                        type = URLConnection.guessContentTypeFromStream(is);

                        String extension = MimeTypeMap.getFileExtensionFromUrl(realPath);
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                    //check for image size
                    if (fileSize <= 3500000) {
                        //if a mime type was found
                        Bitmap bitmap = null;
                        // When a MIME type was found, its ending decides: "image/jpeg" and
                        // "image/png" pass, and anything else shows the disallowed-file dialog and
                        // returns without touching encodedImgBase64.
                        if (type != null) {
                            //if image valid
                            if (type.endsWith("jpg") || type.endsWith("jpeg")
                                    || type.endsWith("png")) {
                                runOnUiThread(() -> imgLogo.setImageURI(imageUri));
                                bitmap = imgLogo.getDrawable() instanceof BitmapDrawable
                                        ? ((BitmapDrawable) imgLogo.getDrawable()).getBitmap() : null;
                                try {
                                    // The full-size bitmap from the content resolver replaces the
                                    // drawable read just before; this branch does not shrink it.
                                    bitmap = MediaStore.Images.Media
                                            .getBitmap(getContentResolver(),
                                                    imageUri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                                return;
                            }
                        } else {
                            // Without a MIME type, the text from the last dot is compared
                            // case-insensitively, so "/x/logo.PNG" gives ".PNG" and passes. A path
                            // with no dot makes lastIndexOf return -1, Math.max turns that into 0,
                            // and the whole path is compared and rejected.
                            String e = realPath.substring(Math.max(0, realPath
                                    .lastIndexOf('.')));
                            //no mime type, check the file extension
                            if (!e.equalsIgnoreCase(".jpg") && !e.equalsIgnoreCase(".jpeg")
                                    && !e.equalsIgnoreCase(".png")) {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                                return;
                            }
                            runOnUiThread(() -> imgLogo.setImageURI(imageUri));
                            bitmap = imgLogo.getDrawable() instanceof BitmapDrawable
                                    ? ((BitmapDrawable) imgLogo.getDrawable()).getBitmap() : null;
                            try {
                                bitmap = MediaStore.Images.Media
                                        .getBitmap(getContentResolver(),
                                                imageUri);
                                // Only this fallback branch scales the image down to a 256 by 256
                                // thumbnail.
                                bitmap = ThumbnailUtils
                                        .extractThumbnail(bitmap, 256,
                                                256);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Written on the worker thread; sendData reads it on the main thread when
                        // the profile is saved.
                        encodedImgBase64 = Tools.encodeToBase64(bitmap);
                    } else {
                        runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity.this, new AnnounceDialog(ShopRegisterActivity.this, "اندازه فایل انتخاب شده بیش از حد مجاز می باشد.", null, 0, null)));
                    }
                }).start();
            } catch (Exception um) {
                um.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * setContentView must come before init binds views. init must run before getTimeSheetToCloud,
     * because that call and its callbacks use loadingProgressbar and the day views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_profile);
        if (getIntent().hasExtra("shopId")) {
            shopId = getIntent().getStringExtra("shopId");
        }
        init();
        getTimeSheetToCloud();
    }

    /**
     * Styles the map, builds the Places and fused-location clients, and moves the camera to fixed
     * default coordinates at zoom 12. Then requests location and storage permissions when none of
     * them is held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        onResume();
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_prague));
            // setMapStyle returns false when the style JSON cannot be parsed; a missing raw
            // resource throws Resources.NotFoundException instead, which is caught below.
            if (!success) {
                Log.e("", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Build the Play services client for use by the Fused Location
        // Provider and the Places API.
        // Use the addApi() method to request the Google Places API and the
        // Fused Location Provider.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this).build();
        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

        // Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // mMap is assigned only here, so the camera moves in myLocation and getLocation depend on
        // this callback having run.
        mMap = googleMap;
        if (mMap != null) {
            LatLng loc = new LatLng(35.700, 51.400);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 12));
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMarkerClickListener(this);
            mMap.setTrafficEnabled(false);
        }

        // The four checks are joined with &&, so the request is made only when every one of the
        // four permissions is missing; holding any single one skips it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour of centring the camera on the
     * marker and showing its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    /**
     * Opens a 24-hour picker that starts at the current time and writes the choice into the tapped
     * view as hour:minute without padding, so 9:05 becomes "9:5"; getTimeFormat normalises it on
     * save. The view must be a TextView, or the cast throws.
     */
    public void setStartClock(View view) {

        final TextView textView = (TextView) view;
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(ShopRegisterActivity.this,
                (timePicker, hour1, minute1) -> textView.setText(hour1 + ":" + minute1), hour, minute, true);
        tpd.setTitle("شروع \n");
        tpd.show();

    }

    /**
     * Same as setStartClock except for the dialog title; both write the same unpadded format that
     * getTimeFormat expects.
     */
    public void setStopClock(View view) {

        final TextView textView = (TextView) view;
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(ShopRegisterActivity.this,
                (timePicker, hour1, minute1) -> textView.setText(hour1 + ":" + minute1), hour, minute, true);
        tpd.setTitle("پایان \n");
        tpd.show();

    }
}
