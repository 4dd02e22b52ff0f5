/*
 * A shop registration form. It loads cascading province→city and guild→sub-guild autocomplete
 * lists from the backend, validates and Base64-encodes a picked logo image, and converts Jalali
 * discount date picks into Gregorian strings. It also fills weekly opening-hour rows and hosts an
 * embedded Google map. onCreate reads the intent extras and then calls init, which binds the
 * views, starts the lookup requests, adds the map fragment and installs the click handlers;
 * onMapReady then configures the map and asks for permissions. Pressing save runs sendData, which
 * checks the fields in a fixed order and posts them with the map point from the intent, the
 * encoded logo and the ids chosen in the dropdowns. The DataModel lists, the four selected ids and
 * encodedImgBase64 are fields shared between the listeners, the background image thread and the
 * submit.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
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
import com.sollelia.app.data.DataModel;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopTimeSheet;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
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
 * Acts as the map-ready callback, the Google API client's connection-failure listener (left empty)
 * and the marker click listener (which keeps the default marker behaviour).
 */
public class ShopRegisterActivity2 extends CSActivity implements OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener {
    private Toolbar toolbar;
    private ImageView backIcon;
    private DatePickerDialog datePickerDialog;
    /**
     * The week-row views are indexed 0..6 in the layout (act_panel_tv_start_N /
     * act_panel_tv_stop_N). showTimeSheet writes the row whose index equals a sheet's day number.
     * The last four views show the discount period.
     */
    private TextView tvDiscountStartDate, tvDiscountStopDate
            ,tvMoStart ,tvSaStart ,tvSuStart ,tvTuStart ,tvWeStart ,tvThStart  ,tvFrStart,
            tvSaStop ,tvSuStop ,tvMoStop ,tvTuStop ,tvWeStop ,tvSThStop  ,tvFrStop
            ,tvDiscountStartTime,tvDiscountStopTime;
    /**
     * The per-day active flags: ch0 belongs to day number 0, and so on up to ch6 for day number 6,
     * matching the switch in showTimeSheet.
     */
    private CheckBox ch0,ch1,ch2,ch3,ch4,ch5,ch6;
    /**
     * criteria, bestProvider, latitude and longitude are only written by getLocation, which fills
     * them from the last known fix of the best enabled provider.
     */
    public Criteria criteria;
    public String bestProvider;
    public double latitude;
    public double longitude;
    /**
     * shopId comes from the "shopId" extra and is the key for the timesheet requests. shopAddress
     * comes from the "shopAddress" extra and prefills the address field in init.
     */
    private String shopId,shopAddress;
    private ShopModel shopModel;

    private ProgressbarContainer loadingProgressbar;
    private Button btnUpload, btnSave;
    private ImageView imgLogo;
    private Uri imageUri;
    /**
     * Stays empty until a logo passes the size and type checks in onActivityResult. It is sent as
     * "thumb", and sendData shows the upload text only when it is non-empty.
     */
    private String encodedImgBase64 = "";
    private TextView tvLoadingText;
    /**
     * Read from the "currentCenterLocation" extra; while it is null, sendData refuses to submit.
     */
    private LatLng currentCenterLocation;

    /**
     * Last known user position, overwritten by the map's my-location listener and by the GPS
     * listener in myLocation.
     */
    private LatLng myLocationLatLng;
    /**
     * Each list is replaced whenever its lookup response arrives. The item-click listeners in init
     * search it by title to recover the server id.
     */
    private ArrayList<DataModel> provincModels;
    private ArrayList<DataModel> cityModels;
    private ArrayList<DataModel> subGuildModels;
    private ArrayList<DataModel> guildModels;

    /**
     * Zero until the user picks an entry from the matching dropdown. A name typed without picking
     * leaves the id at 0, and sendData sends that 0.
     */
    private int idCity=0,idProvinc=0,idGuild=0,idsubGuild=0;

    private EditText  edtPhone, edtMobile, etDisCount, etFaName, etAbout, etAddress,etDesc;

    private KarenAutoCompleteTextView edtProvince, edtCity, edtSubGuild, etGuild;

    protected GoogleApiClient mGoogleApiClient;
    private PlaceDetectionClient mPlaceDetectionClient;
    private GeoDataClient mGeoDataClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private GoogleMap mMap;
    private LatLng currentLocation;

    private boolean requestSent = false;
    /**
     * Gregorian "yyyy-MM-dd" strings set by the discount date pickers; empty until the user picks
     * a date.
     */
    private String  departureDateString = "", returnDateString = "";

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Reports whether either the GPS or the network provider is enabled. A missing
     * LocationManager, or an exception from isProviderEnabled, counts as disabled, so the result
     * is false only when neither provider can be confirmed.
     */
    private boolean checkLocation() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if(lm != null) {
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
        }

        if(lm != null) {
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }

        if(gps_enabled||network_enabled)
            return true;
        else return false;
    }


    /**
     * Intent for an existing shop: it carries only the shop id, so neither the address nor the map
     * point extra is set.
     */
    public static Intent getIntent(Context context,String shopId) {
        Intent intent=new Intent(context, ShopRegisterActivity2.class);
        intent.putExtra("shopId",shopId);
        return intent;
    }

    /**
     * LatLng is Parcelable, so it travels as an extra and onCreate reads it back with
     * getParcelableExtra. This is the only entry point that makes the form submittable.
     */
    public static Intent getIntent(Context context,String shopAddress,LatLng currentCenterLocation) {
        Intent intent=new Intent(context, ShopRegisterActivity2.class);
        intent.putExtra("shopAddress",shopAddress);
        intent.putExtra("currentCenterLocation",currentCenterLocation);
        return intent;
    }

    /**
     * Builds one opening-hours entry: day number, start and end time strings, and isactive as an
     * int flag rather than a boolean. A JSONException is only printed, and the object is returned
     * with whatever keys were already put.
     */
    private JSONObject getJsonObject(int daynum,String starttime,String endtime,int isactive){
        JSONObject object=new JSONObject();
        try {
            object.put("daynum",daynum);
            object.put("starttime",starttime);
            object.put("endtime",endtime);
            object.put("isactive",isactive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * One routine serves all four lookups. The boolean flags pick both the request body and which
     * list and field the response fills, and PR_CODE picks the service. isPageLoad and isLoading
     * only decide whether the progress views are hidden when the result arrives.
     */
    private void getProvinceAndCItyANDGuild(boolean iscity,boolean isguild,boolean isprofine,boolean isSubGuid,String provicienceid,String guildid,
                                            int PR_CODE,boolean isPageLoad,boolean isLoading) {

        JSONObject object = new JSONObject();
        try {
            // iscity wins over every other flag. Picking province 12, for example, sends
            // {"reqtype":1,"provinceId":"12"}.
            if (iscity){
                object.put("reqtype", 1);
                object.put("provinceId", provicienceid);
            }
            else {
                // Province and guild requests build the same body {"reqtype":0}; only PR_CODE
                // tells them apart. If every flag is false, the body stays empty.
                if (isprofine||isguild)object.put("reqtype", 0);
                else if (isSubGuid){
                    object.put("reqtype", 1);
                    object.put("guildId", guildid);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, PR_CODE, object,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        // Only shows the server's description in a dialog; hiding the progress
                        // views is left to jobsWhenResultReceived.
                        Tools.displaySafeDialog(ShopRegisterActivity2.this,
                                new AnnounceDialog(ShopRegisterActivity2.this,
                                        response.getDescription(),
                                        null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String nullResponse) {
                        // Shows the null-response text and hides both loading views regardless of
                        // the isPageLoad/isLoading flags.
                        Tools.displaySafeDialog(ShopRegisterActivity2.this,
                                new AnnounceDialog(ShopRegisterActivity2.this, nullResponse, null, 3, null));
                        loadingProgressbar.setVisibility(View.GONE);
                        tvLoadingText.setVisibility(View.GONE);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        Gson gson = new Gson();

                        // The branch order mirrors the request flags: city first, then province,
                        // then guild, with anything else treated as a sub-guild response.
                        if(iscity) {
                            String city = "";
                            try {
                                // A missing key leaves city as "", so the parse or the size() loop
                                // below throws. The broad catch swallows that and leaves the
                                // previous adapter in the field.
                                city = response.getExtraData().getString("city");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Type itemsListType = new TypeToken<ArrayList<DataModel>>() {
                            }.getType();
                            try {
                                // Titles are copied in list order, so dropdown row i corresponds
                                // to cityModels.get(i). The click listener still matches by title,
                                // as the filtered dropdown can reorder rows.
                                cityModels = gson.fromJson(city, itemsListType);
                                String[] items = new String[cityModels.size()];
                                for (int i = 0; i < cityModels.size(); i++) {
                                    items[i] = cityModels.get(i).getTitle();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ShopRegisterActivity2.this,
                                        android.R.layout.simple_dropdown_item_1line, items);
                                edtCity.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        else if (isprofine) {
                            String provinc = "";
                            try {
                                // Same flow as the city branch, reading the "province" key into
                                // provincModels and edtProvince.
                                provinc = response.getExtraData().getString("province");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Type itemsListType = new TypeToken<ArrayList<DataModel>>() {
                            }.getType();
                            try {
                                provincModels = gson.fromJson(provinc, itemsListType);
                                String[] items = new String[provincModels.size()];
                                for (int i = 0; i < provincModels.size(); i++) {
                                    items[i] = provincModels.get(i).getTitle();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ShopRegisterActivity2.this,
                                        android.R.layout.simple_dropdown_item_1line, items);
                                edtProvince.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if (isguild){
                            String guild = "";
                            try {
                                // Same flow, reading the "guild" key into guildModels and the
                                // etGuild field.
                                guild = response.getExtraData().getString("guild");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Type itemsListType = new TypeToken<ArrayList<DataModel>>() {
                            }.getType();
                            try {
                                guildModels = gson.fromJson(guild, itemsListType);
                                String[] items = new String[guildModels.size()];
                                for (int i = 0; i < guildModels.size(); i++) {
                                    items[i] = guildModels.get(i).getTitle();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ShopRegisterActivity2.this,
                                        android.R.layout.simple_dropdown_item_1line, items);
                                etGuild.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            String subGuid = "";
                            try {
                                // Fallback branch: reads the "subGuild" key into subGuildModels
                                // and edtSubGuild.
                                subGuid = response.getExtraData().getString("subGuild");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Type itemsListType = new TypeToken<ArrayList<DataModel>>() {
                            }.getType();
                            try {
                                subGuildModels = gson.fromJson(subGuid, itemsListType);
                                String[] items = new String[subGuildModels.size()];
                                for (int i = 0; i < subGuildModels.size(); i++) {
                                    items[i] = subGuildModels.get(i).getTitle();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ShopRegisterActivity2.this,
                                        android.R.layout.simple_dropdown_item_1line, items);
                                edtSubGuild.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        // Worked cases: the delayed province load and every click-triggered lookup
                        // pass (true,false) and hide the progress views. The first guild load
                        // passes (false,true) and leaves them visible.
                        if (isPageLoad && !isLoading)
                        {
                            loadingProgressbar.setVisibility(View.GONE);
                            tvLoadingText.setVisibility(View.GONE);
                        }
                    }
                });
        // The progress bar is shown before launch, so a lookup triggered by a dropdown click shows
        // it again even after the page load hid it.
        loadingProgressbar.setVisibility(View.VISIBLE);
        masoudService.launch();
    }

    /**
     * Normalises a picker time to "HH:mm:ss". "9:5", as written by the clock pickers, parses to
     * 09:05 and returns "09:05:00". An unparseable string returns "" instead of throwing.
     */
    private String getTimeFormat(String time) {
        // Locale.ENGLISH keeps the output in ASCII digits whatever the device locale is.
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date date = null;
        try {
            date = parseFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return displayFormat.format(date);
    }

    /**
     * Fetches the opening hours for shopId with service code 120012 and hands a non-empty
     * "timesheet" list to showTimeSheet.
     */
    @SuppressWarnings("unchecked")
    private void getTimeSheetToCloud() {
        JSONObject object = new JSONObject();
        try {
            object.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120012, object, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                Tools.displaySafeDialog(ShopRegisterActivity2.this,
                        new AnnounceDialog(ShopRegisterActivity2.this,
                                response.getDescription(),
                                null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String nullResponse) {
                loadingProgressbar.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopRegisterActivity2.this,
                        new AnnounceDialog(ShopRegisterActivity2.this,
                                nullResponse,
                                null, 3, null));
            }

            @SuppressLint("LongLogTag")
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                // Logged at error level so it shows up in filtered logs; the text is a fixed
                // success note.
                Timber.e(" ساعات کاری با موفقیت دریافت شد.");
                ArrayList<ShopTimeSheet> timesheet = new ArrayList<>();
                try {
                    String timeSheet = response.getExtraData().getString("timesheet");
                    Type itemsListType = new TypeToken<ArrayList<ShopTimeSheet>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // If the "timesheet" key is missing, the list stays empty, so the same error
                    // toast appears as for an empty or null parse result.
                    timesheet = gson.fromJson(timeSheet, itemsListType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The nested if/else sends both a null list and an empty list to the identical
                // error toast.
                if (timesheet != null)
                    if (timesheet.size() > 0) {
                        showTimeSheet(timesheet);
                    }
                    else Toast.makeText(ShopRegisterActivity2.this, "نمایش ساعات کاری با خطا مواجه شد.", Toast.LENGTH_SHORT).show();
                else Toast.makeText(ShopRegisterActivity2.this, "نمایش ساعات کاری با خطا مواجه شد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                // Hides only the progress bar; the loading text is not touched by this request.
                loadingProgressbar.setVisibility(View.GONE);
            }
        });
        masoudService.launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Registers this screen's single help entry with the base activity's helps list, using title
     * and body string resources.
     */
    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SHOP_PROFILE_TITLE), getString(R.string.KH_SHOP_PROFILE_BODY),
                0));
    }

    /**
     * Must run after setContentView and after onCreate has read the extras, because it looks up
     * the views and writes shopAddress into the address field.
     */
    private void init() {
        loadingProgressbar = findViewById(R.id.loading_container);
        // Row index order is 0..6 (Sa, Su, Mo, Tu, We, Th, Fr by field name), which is the
        // dayNumber order used in showTimeSheet.
        tvSaStart = findViewById(R.id.act_panel_tv_start_0);
        tvSaStop  = findViewById(R.id.act_panel_tv_stop_0);
        tvSuStart = findViewById(R.id.act_panel_tv_start_1);
        tvSuStop  = findViewById(R.id.act_panel_tv_stop_1);
        tvMoStart = findViewById(R.id.act_panel_tv_start_2);
        tvMoStop  = findViewById(R.id.act_panel_tv_stop_2);
        tvTuStart = findViewById(R.id.act_panel_tv_start_3);
        tvTuStop  = findViewById(R.id.act_panel_tv_stop_3);
        tvWeStart = findViewById(R.id.act_panel_tv_start_4);
        tvWeStop  = findViewById(R.id.act_panel_tv_stop_4);
        tvThStart = findViewById(R.id.act_panel_tv_start_5);
        tvSThStop  = findViewById(R.id.act_panel_tv_stop_5);
        tvFrStart = findViewById(R.id.act_panel_tv_start_6);
        tvFrStop  = findViewById(R.id.act_panel_tv_stop_6);

        ch0=findViewById(R.id.act_panel_ch_0);
        ch1=findViewById(R.id.act_panel_ch_1);
        ch2=findViewById(R.id.act_panel_ch_2);
        ch3=findViewById(R.id.act_panel_ch_3);
        ch4=findViewById(R.id.act_panel_ch_4);
        ch5=findViewById(R.id.act_panel_ch_5);
        ch6=findViewById(R.id.act_panel_ch_6);

        tvLoadingText = findViewById(R.id.loading_text);
        tvDiscountStartDate = findViewById(R.id.act_panel_tv_start_date);
        tvDiscountStopDate = findViewById(R.id.act_panel_tv_stop_date);
        tvDiscountStartTime = findViewById(R.id.act_panel_tv_start_time);
        tvDiscountStopTime = findViewById(R.id.act_panel_tv_stop_time);
        etAbout = findViewById(R.id.act_panel_et_about);
        etDisCount = findViewById(R.id.act_panel_et_discount);
        etFaName= findViewById(R.id.act_panel_info_et_fa_name);
        etAddress= findViewById(R.id.act_panel_info_et_address);
        // A null shopAddress (when opened by shop id) leaves the field empty.
        etAddress.setText(shopAddress);
        etGuild= findViewById(R.id.edt_shop);
        edtSubGuild= findViewById(R.id.edt_shoptype);
        edtProvince= findViewById(R.id.edt_province_field);
        edtCity= findViewById(R.id.edt_city_field);
        edtMobile= findViewById(R.id.et_mobile_phone);
        edtPhone= findViewById(R.id.act_panel_et_phone);
        imgLogo= findViewById(R.id.act_panel_img_logo);
        btnUpload= findViewById(R.id.act_panel_btn_upload);
        btnSave= findViewById(R.id.act_panel_btn_store);


        // The province list is requested 6000 ms after the guild list. Its (true,false) flags make
        // it the page-load response that hides the progress bar, while the immediate guild call
        // passes isLoading=true and leaves the bar up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getProvinceAndCItyANDGuild(false,false,true,false,"","",Statics.GET_CITY_AND_PROVINCE_PR_CODE,true,false);
            }
        },6000);

        // Guild list load on open; its response fills guildModels and the etGuild dropdown.
        getProvinceAndCItyANDGuild(false,true,false,false,"","",Statics.GET_GUILD_AND_GUILD_PR_CODE,false,true);
        etGuild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every case-insensitive title match resets the sub-guild text and requests the
                // sub-guilds of that guild. Guild 7, for example, sends
                // {"reqtype":1,"guildId":"7"}. Duplicate titles fire one request each, and the
                // last match keeps idGuild.
                for (int i = 0; i < guildModels.size(); i++) {
                    if (etGuild.getText().toString().equalsIgnoreCase(guildModels.get(i).getTitle())) {
                        idGuild = guildModels.get(i).getID();
                        edtSubGuild.setText("");
                        getProvinceAndCItyANDGuild(false,false,false,true,"",idGuild+"",Statics.GET_GUILD_AND_GUILD_PR_CODE,true,false);
                    }
                }
            }
        });
        edtProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern for provinces: a match clears the city text and requests that
                // province's cities, so a stale city cannot stay paired with a new province.
                for (int i = 0; i < provincModels.size(); i++) {
                    if (edtProvince.getText().toString().equalsIgnoreCase(provincModels.get(i).getTitle())) {
                        idProvinc = provincModels.get(i).getID();
                        edtCity.setText("");
                        getProvinceAndCItyANDGuild(true,false,false,false,idProvinc+"","",Statics.GET_CITY_AND_PROVINCE_PR_CODE,true,false);
                    }
                }
            }
        });
        edtSubGuild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the filtered dropdown, so look the item up by its title
                for (int i = 0; i < subGuildModels.size(); i++) {
                    // The last matching title wins. If nothing matches, the previous idsubGuild is
                    // kept.
                    if (edtSubGuild.getText().toString().equalsIgnoreCase(subGuildModels.get(i).getTitle())) {
                        idsubGuild = subGuildModels.get(i).getID();
                    }
                }
            }
        });
        edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the filtered dropdown, so look the item up by its title
                for (int i = 0; i < cityModels.size(); i++) {
                    if (edtCity.getText().toString().equalsIgnoreCase(cityModels.get(i).getTitle())) {
                        // As with sub-guilds, the last matching title wins and no match leaves
                        // idCity unchanged.
                        idCity = cityModels.get(i).getID();
                    }
                }
            }
        });
        // The label shows today's date, but departureDateString stays empty until the user
        // actually picks a date.
        tvDiscountStartDate.setText(Tools.calcDateFarsi(new Date()));
        // The map fragment is created and committed on a worker thread, and getMapAsync is posted
        // back to the UI thread. An exception before that point is swallowed, so onMapReady is
        // never called and mMap stays null.
        new Thread(() -> {
            SupportMapFragment mapFragment = null;
            try {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
                SupportMapFragment finalMapFragment = mapFragment;
                runOnUiThread(() -> finalMapFragment.getMapAsync(this));
            } catch (Exception e) {
            }
        }).start();
        // The picker opens on today's solar date. It uses zero-based months, so one is subtracted
        // going in and added back for JalaliCalendar2 in the callback.
        tvDiscountStartDate.setOnClickListener(view -> {
            SolarCalendar now = new SolarCalendar();
            datePickerDialog = DatePickerDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        JalaliCalendar2 jalaliCalendar = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
                        GregorianCalendar gregorianCalendar = jalaliCalendar.toGregorian();
                        // Calendar.MONTH is zero-based, hence the +1, and month and day are
                        // zero-padded. A MONTH of 2 and DATE of 5 give the suffix "-03-05".
                        departureDateString = gregorianCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", (gregorianCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", gregorianCalendar.get(Calendar.DATE));
                        tvDiscountStartDate.setText(Tools.calcDateFarsi(gregorianCalendar.getTime()));
                    }, now.year, now.month - 1, now.date);
            datePickerDialog.show(getFragmentManager(), "تاریخ شروع");
        });
        tvDiscountStopDate.setText(Tools.calcDateFarsi(new Date()));
        // Mirror of the start-date picker; it writes returnDateString and the stop label instead.
        tvDiscountStopDate.setOnClickListener(view -> {
            SolarCalendar now = new SolarCalendar();
            datePickerDialog = DatePickerDialog.newInstance(
                    (view12, year, monthOfYear, dayOfMonth) -> {
                        JalaliCalendar2 jalaliCalendar = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
                        GregorianCalendar gregorianCalendar = jalaliCalendar.toGregorian();
                        returnDateString = gregorianCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", (gregorianCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", gregorianCalendar.get(Calendar.DATE));
                        tvDiscountStopDate.setText(Tools.calcDateFarsi(gregorianCalendar.getTime()));
                    }, now.year, now.month - 1, now.date);
            datePickerDialog.show(getFragmentManager(), "تاریخ پایان");

        });

        // Request code 1 marks a gallery pick, handled by the requestCode == 1 branch of
        // onActivityResult.
        btnUpload.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1));
        // Save calls sendData directly; the opening-hours rows are not part of this submit.
        btnSave.setOnClickListener(v -> sendData());
    }
    /**
     * Moves the camera to the user once. initialCount seeds the shared counter: with 0, the first
     * location update from either listener animates the camera, while any other value leaves only
     * the immediate jump below. mMap must already be set, as it is dereferenced straight away.
     */
    @SuppressLint("MissingPermission")
    private void myLocation( int initialCount) {
        Location myLocation=mMap.getMyLocation();

        if (myLocation!=null)
            myLocationLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

        // Falls back to the previously stored position when the map has no fix yet; if neither
        // exists, the camera stays put.
        if (myLocationLatLng!=null)
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12.0F));

        // counts location updates; the camera only follows the first one
        int[] rq = {initialCount};
        // Map updates zoom to 12 and GPS fixes to 16, but both share rq. With initialCount 0,
        // whichever fires first moves the camera and bumps rq to 1, so later fixes only update
        // myLocationLatLng.
        mMap.setOnMyLocationChangeListener(myLocation1 -> {
            myLocationLatLng = new LatLng(myLocation1.getLatitude(), myLocation1.getLongitude());
            if (rq[0] == 0)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 12.0F));
            rq[0]++;
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (rq[0] == 0)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16.0F));
                rq[0]++;
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Below API 23, location permission is granted at install, so updates are requested at
        // once. From 23 on, a missing fine-location grant only raises the request with code 1, and
        // no listener is registered in that case.
        if (Build.VERSION.SDK_INT < 23) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    // A null last-known fix throws inside this try and is only printed; the
                    // listener registered just above still delivers later fixes.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 16.0F));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads every field, passing province, city, phone numbers and guild names through
     * Tools.changeFaNumToEnNum. Checks run in a fixed order and stop at the first failure: map
     * point, name, province, city, address, mobile, phone, guild, sub-guild. Only emptiness is
     * tested.
     */
    private void sendData() {
        String titlefa=etFaName.getText().toString();
        // Every occurrence of the substring "null" is removed, so an address reading exactly
        // "null" becomes "" and fails the empty check below.
        String address=etAddress.getText().toString().replace("null","");
        String provinc=Tools.changeFaNumToEnNum(edtProvince.getText().toString());
        String city=Tools.changeFaNumToEnNum(edtCity.getText().toString());
        String cellNumer=Tools.changeFaNumToEnNum(edtMobile.getText().toString());
        String phoneNumber=Tools.changeFaNumToEnNum(edtPhone.getText().toString());
        String guild=Tools.changeFaNumToEnNum(etGuild.getText().toString());
        String subGuild=Tools.changeFaNumToEnNum(edtSubGuild.getText().toString());

        boolean cancel=false;
        View focusView=null;

        // Opened for an existing shop, the screen has no point on the map to send.
        if (currentCenterLocation == null) {
            cancel=true;
            Tools.displaySafeDialog(this, new AnnounceDialog(this, "مکان روی نقشه ثبت نشده است، لطفا به نقشه بازگشته و دوباره مکان را انتخاب نمایید.", null, 3, null));
        }else if (TextUtils.isEmpty(titlefa)){
            cancel=true;
            focusView=etFaName;
            etFaName.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(provinc)) {
            cancel=true;
            focusView=edtProvince;
            edtProvince.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(city)) {
            cancel=true;
            focusView=edtCity;
            edtCity.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(address)) {
            cancel=true;
            focusView=etAddress;
            etAddress.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(cellNumer)) {
            cancel=true;
            focusView=edtMobile;
            edtMobile.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(phoneNumber)) {
            cancel=true;
            focusView=edtPhone;
            edtPhone.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(guild)) {
            cancel=true;
            focusView=etGuild;
            etGuild.setError("مقادیر صحیح وارد نمایید.");
        }else if (TextUtils.isEmpty(subGuild)) {
            cancel=true;
            focusView=edtSubGuild;
            edtSubGuild.setError("مقادیر صحیح وارد نمایید.");
        }

        if (cancel){
            // The map-point failure leaves focusView null, so only its dialog is shown and no
            // field takes focus.
            if (focusView!=null)focusView.requestFocus();
        }else {
            JSONObject object = new JSONObject();
            try {
                object.put("titlefa",titlefa);
                object.put("address", address);
                // shoptype is fixed at 0. "guildid" carries the sub-guild id, and all three ids
                // are 0 for any dropdown where no entry was picked.
                object.put("shoptype", 0);
                object.put("guildid", idsubGuild);
                object.put("provinceid", idProvinc);
                object.put("cityid", idCity);
                object.put("cellnumber", cellNumer);
                object.put("phonenumber", phoneNumber);
                // Latitude comes first, then longitude, e.g. a center of 35.7, 51.4 gives
                // "POINT(35.7 51.4)". currentCenterLocation is only supplied by the getIntent
                // overload that takes an address and a LatLng; without it the form is not sent.
                object.put("latlong", "POINT(" + currentCenterLocation.latitude + " " + currentCenterLocation.longitude + ")");
                // An empty string when no logo was accepted.
                object.put("thumb", encodedImgBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Submits with service code 120015. On success, a dialog whose button callback
            // finishes the activity.
            MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120015, object, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultIsFailed(ResponseObject response) {
                    Tools.displaySafeDialog(ShopRegisterActivity2.this,
                            new AnnounceDialog(ShopRegisterActivity2.this,
                                    response.getDescription(),
                                    null, 3, null));
                }

                @Override
                public void jobsWhenResultIsNull(String nullResponse) {
                    // Clears both loading views before showing the null-response text, as
                    // jobsWhenResultReceived does on a received result.
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopRegisterActivity2.this,
                            new AnnounceDialog(ShopRegisterActivity2.this,
                                    nullResponse,
                                    null, 3, null));

                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject response) {
                    AnnounceDialog announceDialog = new AnnounceDialog(ShopRegisterActivity2.this,
                            "اطلاعات با موفقیت ثبت گردید، پس از بررسی و تایید اطلاعات بروز رسانی خواهند شد.",
                            (v)->{
                                ShopRegisterActivity2.this.finish();
                            },2,null);
                    Tools.displaySafeDialog(ShopRegisterActivity2.this,announceDialog);
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject response) {
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                }
            });
            masoudService.launch();
            loadingProgressbar.setVisibility(View.VISIBLE);

            // The upload text appears only when a logo is attached; jobsWhenResultReceived hides
            // it again.
            if (!TextUtils.isEmpty(encodedImgBase64)) {
                tvLoadingText.setVisibility(View.VISIBLE);
                tvLoadingText.setText("در حال آپلود تصویر ...");
            }
        }
    }

    /**
     * Sends shopId and the opening-hours array with service code 120011. The array goes under
     * "timesheets" as its JSON text, not as a nested array. Once a result is received, it hides
     * the bar and chains straight into sendData, so this call submits the whole form as well.
     */
    private void sendTimeSheetToCloud(JSONArray jsonArray) {
        JSONObject object = new JSONObject();
        try {
            object.put("shopid", shopId);
            object.put("timesheets", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120011, object, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                Tools.displaySafeDialog(ShopRegisterActivity2.this,
                        new AnnounceDialog(ShopRegisterActivity2.this,
                                response.getDescription(),
                                null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String nullResponse) {
                loadingProgressbar.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopRegisterActivity2.this,
                        new AnnounceDialog(ShopRegisterActivity2.this,
                                nullResponse,
                                null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                loadingProgressbar.setVisibility(View.GONE);
                sendData();
            }
        });
        masoudService.launch();

        loadingProgressbar.setVisibility(View.VISIBLE);
    }
    /**
     * Copies each server entry onto its day row. The last three characters are cut, so "08:30:00"
     * is shown as "08:30". Day numbers outside 0..6 match no case and are ignored, and a time
     * shorter than three characters makes substring throw.
     */
    private void showTimeSheet(ArrayList<ShopTimeSheet> timesheet) {
        for (int i = 0; i < timesheet.size(); i++) {
            ShopTimeSheet shopTimeSheet = timesheet.get(i);
            int dayNumber = shopTimeSheet.getDayNumber();
            boolean isActive = shopTimeSheet.getIsActive();
            // Assumes the server sends "HH:mm:ss"; for "HH:mm" this would cut the minutes down to
            // "HH".
            String startTime = shopTimeSheet.getStartTime().substring(0, shopTimeSheet.getStartTime().length() - 3);
            String endTime = shopTimeSheet.getEndTime().substring(0, shopTimeSheet.getEndTime().length() - 3);
            switch (dayNumber) {
                case 0:
                    ch0.setChecked(isActive);
                    tvSaStart.setText(startTime);
                    tvSaStop.setText(endTime);
                    break;
                case 1:
                    ch1.setChecked(isActive);
                    tvSuStart.setText(startTime);
                    tvSuStop.setText(endTime);
                    break;
                case 2:
                    ch2.setChecked(isActive);
                    tvMoStart.setText(startTime);
                    tvMoStop.setText(endTime);
                    break;
                case 3:
                    ch3.setChecked(isActive);
                    tvTuStart.setText(startTime);
                    tvTuStop.setText(endTime);
                    break;
                case 4:
                    ch4.setChecked(isActive);
                    tvWeStart.setText(startTime);
                    tvWeStop.setText(endTime);
                    break;
                case 5:
                    ch5.setChecked(isActive);
                    tvThStart.setText(startTime);
                    tvSThStop.setText(endTime);
                    break;
                case 6:
                    ch6.setChecked(isActive);
                    tvFrStart.setText(startTime);
                    tvFrStop.setText(endTime);
                    break;

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            UCrop.getOutput(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
        // Only gallery picks (request code 1) that returned RESULT_OK are processed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                imageUri = data.getData();
                // The path lookup, file reads and bitmap decoding run off the UI thread; every
                // view change and dialog is posted back with runOnUiThread.
                new Thread(() -> {
                    String path = Tools.getRealImagePath(ShopRegisterActivity2.this, imageUri);
                    long file_size = Tools.getFileSize(path);
                    File f = new File(path);
                    String contentTypeStr = "";
                    try {
                        String type;
                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                            contentTypeStr = URLConnection.guessContentTypeFromStream(in);
                        }
                        // The extension-based MIME type replaces the one sniffed from the stream.
                        // If opening the file throws, contentTypeStr stays "" and the image is
                        // later rejected as not allowed.
                        type = MimeTypeMap.getFileExtensionFromUrl(path);
                        contentTypeStr = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The size limit is 3,500,000 bytes; a 3,600,000-byte file gets the size
                    // dialog instead.
                    if (file_size <= 3500000) {
                        if (contentTypeStr != null) {
                            // The type check matches the MIME suffix, so "image/jpeg" and
                            // "image/png" pass while "image/gif" gets the not-allowed dialog and
                            // the thread returns.
                            if (!(contentTypeStr.endsWith("jpg") || contentTypeStr.endsWith("jpeg") || contentTypeStr.endsWith("png"))) {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity2.this, new AnnounceDialog(ShopRegisterActivity2.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                                return;
                            }
                            runOnUiThread(() -> {
                                imgLogo.setImageURI(imageUri);
                            });
                            Bitmap image = imgLogo.getDrawable() instanceof BitmapDrawable
                                    ? ((BitmapDrawable) imgLogo.getDrawable()).getBitmap() : null;
                            try {
                                // The full-resolution bitmap is reloaded from the content resolver
                                // and encoded unscaled. Only the fallback branch below shrinks it.
                                image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Written on the worker thread and later read by sendData on the UI
                            // thread.
                            encodedImgBase64 = Tools.encodeToBase64(image);
                        } else {
                            // Without a MIME type, the path's own suffix decides,
                            // case-insensitively. "/x/LOGO.PNG" yields ".PNG" and passes, while a
                            // path without a dot gives "" and is rejected.
                            String type = path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.')) : "";
                            if (type.equalsIgnoreCase(".jpg") || type.equalsIgnoreCase(".jpeg") || type.equalsIgnoreCase(".png")) {
                                runOnUiThread(() -> {
                                    imgLogo.setImageURI(imageUri);
                                });
                                Bitmap image = imgLogo.getDrawable() instanceof BitmapDrawable
                                        ? ((BitmapDrawable) imgLogo.getDrawable()).getBitmap() : null;
                                try {

                                    image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                                    // extractThumbnail scales and center-crops to 256x256, so this
                                    // branch sends a small square logo.
                                    image = ThumbnailUtils.extractThumbnail(image, 256, 256);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                encodedImgBase64 = Tools.encodeToBase64(image);

                            } else {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity2.this, new AnnounceDialog(ShopRegisterActivity2.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                            }
                        }
                    } else {
                        runOnUiThread(() -> Tools.displaySafeDialog(ShopRegisterActivity2.this, new AnnounceDialog(ShopRegisterActivity2.this, "اندازه فایل انتخاب شده بیش از حد مجاز می باشد.", null, 0, null)));
                    }
                }).start();
            } catch (Exception e) {
                // Only catches failures while reading the pick and starting the thread; exceptions
                // inside the thread are not caught here.
                e.printStackTrace();
            }
        }

    }
    /**
     * Runs only when checkLocation finds a provider enabled. Without either fine or coarse
     * permission, it returns silently.
     */
    protected void getLocation() {
        if (checkLocation()){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        // String.valueOf turns a null provider into the text "null".
        bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A cached fix moves the camera to zoom 16 if the map exists. Otherwise updates are
        // requested every 1000 ms through locationListener, which is only created in myLocation.
        Location location = locationManager.getLastKnownLocation(bestProvider);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Timber.e("latitude:" + latitude + " longitude:" + longitude);
            if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        } else {
            locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
        }}
    }

    /**
     * The extras are read before init, because init copies shopAddress into the address field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_profile2);
        if (getIntent().hasExtra("shopId"))
            shopId=getIntent().getStringExtra("shopId");
        if (getIntent().hasExtra("shopAddress"))
            shopAddress=getIntent().getStringExtra("shopAddress");
        if (getIntent().hasExtra("currentCenterLocation"))
            currentCenterLocation=getIntent().getParcelableExtra("currentCenterLocation");
        // Logs the received map point at error level; the text is "null" when opened by shop id.
        Timber.e(""+currentCenterLocation);

        ToolbarMenu();
        init();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Applies the raw map style (a parse failure or missing resource is only logged) and builds
     * the auto-managed Places client. It then centers the map on a fixed point at zoom 12 rather
     * than on the intent's point, and asks for all four permissions if any one is missing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        onResume();
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_prague));
            if (!success) {
                Log.e("", "Style parsing failed.");
            }

        } catch (Resources.NotFoundException e) {
            Log.e("", "Can't find style. Error: ", e);
        }
        // enableAutoManage ties the client to this activity's lifecycle and reports connection
        // failures to the empty onConnectionFailed.
        mGoogleApiClient =
                new GoogleApiClient
                        .Builder(this)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .enableAutoManage(this, this)
                        .build();
        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

// Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        mMap = googleMap;
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.700, 51.400), 12));
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMarkerClickListener(this);
            mMap.setTrafficEnabled(false);
        }

        // All four permissions are requested together with request code 1, the same code the
        // gallery pick uses for activity results.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, 1);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker handling.
        return false;
    }
    /**
     * Opens a 24-hour picker at the current time on the tapped TextView. The picked time is
     * written unpadded: hour 9, minute 5 become "9:5".
     */
    public void setStartClock(View view) {
        final TextView textView = (TextView) view;
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {
            textView.setText(selectedHour + ":" + selectedMinute);
        }, hour, minute, true);
        mTimePicker.setTitle("شروع \n");
        mTimePicker.show();
    }

    /**
     * Same as setStartClock except for the dialog title; it writes the picked time into the tapped
     * stop view.
     */
    public void setStopClock(View view) {
        final TextView textView = (TextView) view;
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {
            textView.setText(selectedHour + ":" + selectedMinute);
        }, hour, minute, true);
        mTimePicker.setTitle("پایان \n");
        mTimePicker.show();
    }
}
