/*
 * Shows and edits one shop's profile and weekly opening hours. onCreate reads the shop id, the
 * owner flag and an optional serialized model from the intent, loads the matching local ShopModel
 * through LitePal, binds and fills the form in init, and then asks the server for the timesheet.
 * showTimeSheet writes that timesheet into seven rows, each a checkbox plus start and stop labels.
 * Saving is chained: the save button sends the timesheet first, and sendData posts the profile
 * only from that request's jobsWhenResultReceived callback. A logo picked from the gallery is
 * checked and kept as Base64 in encodedImgBase64, which sendData sends instead of re-downloading
 * the current logo.
 */
package com.sollelia.app.karenActivity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
import org.litepal.LitePal;

import timber.log.Timber;

public class ShopProfileActivity extends CSActivity {

    private Toolbar toolbar;

    private ImageView backIcon;

    /**
     * Gallery URI from the last pick with request code 1; the worker thread started in
     * onActivityResult reads it to resolve the file and decode the bitmap.
     */
    private Uri imageUri;


    /**
     * Gregorian "yyyy-MM-dd" text of the chosen discount start date; it stays "" until the start
     * date picker returns a value.
     */
    private String departureDateString = "";
    /**
     * Gregorian "yyyy-MM-dd" text of the chosen discount stop date; it stays "" until the stop
     * date picker returns a value.
     */
    private String returnDateString = "";

    /**
     * Local LitePal row whose shopid equals shopId. sendData copies ids, type, phone numbers,
     * location and the current logo URL from it. It is null when shopId is empty or no row
     * matches.
     */
    private ShopModel shopModel;
    /**
     * Deserialized from the "model" extra and used only to prefill the text fields in init.
     * getIntent does not add that extra, so it is null when the activity is started through that
     * helper.
     */
    private ShopModel jsonShopModel;

    private DatePickerDialog datePickerDialog;
    /**
     * Id sent with both timesheet requests; it is "" when the intent carries no "shopId" extra.
     */
    private String shopId = "";
    /**
     * Base64 of the newly picked logo, written by the picker's worker thread. While it is empty,
     * sendData re-sends the current logo taken from shopModel's URL.
     */
    private String encodedImgBase64 = "";
    private ProgressbarContainer loadingProgressbar;
    private TextView tvSaStart;
    private TextView tvSaStop;
    private TextView tvSuStart;
    private TextView tvSuStop;
    private TextView tvMoStart;
    private TextView tvMoStop;
    private TextView tvTuStart;
    private TextView tvTuStop;
    private TextView tvWeStart;
    private TextView tvWeStop;
    private TextView tvThStart;
    private TextView tvSThStop;
    private TextView tvFrStart;
    private TextView tvFrStop;
    private EditText etPhone;
    private EditText etEnName;
    private EditText etFaName;
    private EditText etAddress;
    private EditText etDesc;
    private TextView tvShopId;
    private Spinner provinceSpinner;
    private EditText etDisCount;
    private CheckBox ch0;
    private CheckBox ch1;
    private CheckBox ch2;
    private CheckBox ch3;
    private CheckBox ch4;
    private CheckBox ch5;
    private CheckBox ch6;
    private Button btnSave;
    private TextView tvLoadingText;
    /**
     * Defaults to true when the extra is absent. When false, init hides the upload and save
     * buttons, which leaves the page view-only.
     */
    private boolean isOwner = true;
    private EditText etAbout;
    private TextView tvDiscountStartDate;
    private TextView tvDiscountStopDate;
    private TextView tvDiscountStartTime;
    private TextView tvDiscountStopTime;
    private Button btnUpload;
    private ImageView imgLogo;


    /**
     * Builds the launch intent with only "shopId" and "isOwner", and onCreate reads both. With no
     * "model" extra, the name, address, description and phone fields start empty.
     */
    public static Intent getIntent(Context context, String shopId, boolean isOwner) {
        Intent intent = new Intent(context, ShopProfileActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("isOwner", isOwner);
        return intent;
    }

    /**
     * Builds one timesheet entry in the shape the save request expects: keys daynum, starttime,
     * endtime and isactive, with the active flag given as 1 or 0. A JSONException is only printed,
     * and the keys already put stay in place.
     */
    private JSONObject getJsonObject(int dayNum, String startTime, String endTime, int isActive) {
        JSONObject timeSheetJson = new JSONObject();
        try {
            timeSheetJson.put("daynum", dayNum);
            timeSheetJson.put("starttime", startTime);
            timeSheetJson.put("endtime", endTime);
            timeSheetJson.put("isactive", isActive);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return timeSheetJson;
    }

    /**
     * Turns a displayed time into "HH:mm:ss" for the server. For example, "9:5" from the clock
     * dialogs parses as 9 hours and 5 minutes and returns "09:05:00". Text that does not parse,
     * including an empty label, returns "".
     */
    private String getTimeFormat(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date dt = null;
        try {
            dt = sdf.parse(time);
        } catch (ParseException e2) {
            e2.printStackTrace();
            return "";
        }
        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        return sdfs.format(dt);
    }

    /**
     * Requests the stored timesheet with service code 120012 and the shopid, and shows the
     * progress bar until the null or received callback hides it.
     */
    private void getTimeSheetToCloud() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(ShopProfileActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120012, jsonObject, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e(" ساعات کاری با موفقیت دریافت شد.");
                ArrayList<ShopTimeSheet> list = new ArrayList<>();
                try {
                    // The timesheet arrives as a JSON string inside extraData and Gson parses it
                    // into ShopTimeSheet items. If the key is missing, the JSONException leaves
                    // the list empty.
                    String timeSheet = responseObject.getExtraData().getString("timesheet");
                    Gson gson = new Gson();
                    list = gson.fromJson(timeSheet, new TypeToken<ArrayList<ShopTimeSheet>>() {
                    }.getType());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // A null result from Gson or an empty list means no hours are stored. Only a toast
                // is shown, and the rows keep their layout defaults.
                if (null != list && list.size() > 0) {
                    showTimeSheet(list);
                } else {
                    Toast.makeText(ShopProfileActivity.this,"ساعت کاری انتخاب نشده است.",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void jobsWhenResultIsNull(String input) {
                loadingProgressbar.setVisibility(View.GONE);
                AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, input, null, 3, null);
                Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // The failed callback shows the server's description but leaves the progress bar
                // alone; the null and received callbacks are the ones that hide it.
                AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, responseObject.getDescription(), null, 3, null);
                Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
            }
        }).launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Binds the views and fills the form. Texts from jsonShopModel and the logo from shopModel
     * are filled only when that model was set by onCreate.
     */
    private void init() {

        loadingProgressbar = findViewById(R.id.loading_container);

        tvSaStart = findViewById(R.id.act_panel_tv_start_0);
        tvSaStop = findViewById(R.id.act_panel_tv_stop_0);
        tvSuStart = findViewById(R.id.act_panel_tv_start_1);
        tvSuStop = findViewById(R.id.act_panel_tv_stop_1);
        tvMoStart = findViewById(R.id.act_panel_tv_start_2);
        tvMoStop = findViewById(R.id.act_panel_tv_stop_2);
        tvTuStart = findViewById(R.id.act_panel_tv_start_3);
        tvTuStop = findViewById(R.id.act_panel_tv_stop_3);
        tvWeStart = findViewById(R.id.act_panel_tv_start_4);
        tvWeStop = findViewById(R.id.act_panel_tv_stop_4);
        tvThStart = findViewById(R.id.act_panel_tv_start_5);
        tvSThStop = findViewById(R.id.act_panel_tv_stop_5);
        tvFrStart = findViewById(R.id.act_panel_tv_start_6);
        tvFrStop = findViewById(R.id.act_panel_tv_stop_6);

        tvShopId = findViewById(R.id.tv_shop_id);
        provinceSpinner = findViewById(R.id.province_spinner);
        String[] senfActivityUserNames = getResources().getStringArray(R.array.senf_names);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, senfActivityUserNames);
        provinceSpinner.setAdapter(spinnerAdapter);

        ch0 = findViewById(R.id.act_panel_ch_0);
        ch1 = findViewById(R.id.act_panel_ch_1);
        ch2 = findViewById(R.id.act_panel_ch_2);
        ch3 = findViewById(R.id.act_panel_ch_3);
        ch4 = findViewById(R.id.act_panel_ch_4);
        ch5 = findViewById(R.id.act_panel_ch_5);
        ch6 = findViewById(R.id.act_panel_ch_6);

        tvLoadingText = findViewById(R.id.loading_text);

        tvDiscountStartDate = findViewById(R.id.act_panel_tv_start_date);
        tvDiscountStopDate = findViewById(R.id.act_panel_tv_stop_date);
        tvDiscountStartTime = findViewById(R.id.act_panel_tv_start_time);
        tvDiscountStopTime = findViewById(R.id.act_panel_tv_stop_time);

        etAbout = findViewById(R.id.act_panel_et_about);
        etDesc = findViewById(R.id.act_panel_et_desc);
        etPhone = findViewById(R.id.act_panel_et_phone);
        etDisCount = findViewById(R.id.act_panel_et_discount);
        etFaName = findViewById(R.id.act_panel_info_et_fa_name);
        etEnName = findViewById(R.id.act_panel_info_et_en_name);
        etAddress = findViewById(R.id.act_panel_info_et_address);

        imgLogo = findViewById(R.id.act_panel_img_logo);

        btnUpload = findViewById(R.id.act_panel_btn_upload);
        btnSave = findViewById(R.id.act_panel_btn_store);

        // Both discount date labels start with today's date in Farsi form until a picker replaces
        // them.
        tvDiscountStartDate.setText(Tools.calcDateFarsi(new Date()));
        // The text fields come only from jsonShopModel, while the logo comes from the local
        // shopModel, so each can be filled without the other.
        if (jsonShopModel != null) {
            etFaName.setText(jsonShopModel.getTitleFa());
            etAddress.setText(jsonShopModel.getAddress());
            etDesc.setText(jsonShopModel.getDescription());
            etPhone.setText(jsonShopModel.getPhoneNumber());
            etEnName.setText(jsonShopModel.getTitleEn());
        }
        if (shopModel != null) {
            Statics.picassoShowImage(shopModel.getThump(), imgLogo, this);
        }

        // The picker opens at today's solar date. SolarCalendar's month is 1-based and the
        // picker's is 0-based, hence sc.month - 1. The month chosen in the picker gets +1 back
        // before it is converted.
        tvDiscountStartDate.setOnClickListener(v -> {
            final SolarCalendar sc;
            sc = new SolarCalendar();

            datePickerDialog = DatePickerDialog.newInstance(
                    (dialog, selectedYear, selectedMonth, selectedDay) -> {
                        GregorianCalendar gC = new JalaliCalendar2(selectedYear, selectedMonth + 1,
                                selectedDay).toGregorian();
                        // The Jalali choice is converted to Gregorian and zero-padded. A Gregorian
                        // MONTH of 2 (0-based) with day 5 ends as "-03-05" in the stored string,
                        // and the label shows the Farsi form of the same day.
                        departureDateString = gC.get(GregorianCalendar.YEAR)
                                + "-" + String.format("%02d", gC.get(GregorianCalendar.MONTH) + 1)
                                + "-" + String.format("%02d", gC.get(GregorianCalendar.DAY_OF_MONTH));
                        tvDiscountStartDate.setText(Tools.calcDateFarsi(gC.getTime()));
                    }, sc.year, sc.month - 1, sc.date);

            datePickerDialog.show(getFragmentManager(), "تاریخ شروع");
        });

        tvDiscountStopDate.setText(Tools.calcDateFarsi(new Date()));

        // Same flow as the start date picker, but it writes returnDateString and the stop label.
        tvDiscountStopDate.setOnClickListener(v -> {
            final SolarCalendar sc;

            sc = new SolarCalendar();

            datePickerDialog = DatePickerDialog.newInstance(
                    (dialog, selectedYear, selectedMonth, selectedDay) -> {
                        GregorianCalendar gC = new JalaliCalendar2(selectedYear, selectedMonth + 1,
                                selectedDay).toGregorian();
                        returnDateString = gC.get(GregorianCalendar.YEAR)
                                + "-" + String.format("%02d", gC.get(GregorianCalendar.MONTH) + 1)
                                + "-" + String.format("%02d", gC.get(GregorianCalendar.DAY_OF_MONTH));
                        tvDiscountStopDate.setText(Tools.calcDateFarsi(gC.getTime()));
                    }, sc.year, sc.month - 1, sc.date);
            datePickerDialog.show(getFragmentManager(), "تاریخ پایان");
        });

        btnUpload.setOnClickListener(v -> {
            // Request code 1 is the value onActivityResult checks before it handles the picked
            // image.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        });

        // The listeners are still attached below, but hidden buttons cannot be tapped.
        if (!isOwner) {
            btnUpload.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        // Collects all seven days in order 0 to 6, pairing checkbox chN with the matching start
        // and stop labels. A label that does not parse as a time is sent as "". The profile itself
        // is not sent here; sendTimeSheetToCloud calls sendData once its reply arrives.
        btnSave.setOnClickListener(view1 -> {

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(getJsonObject(0, getTimeFormat(tvSaStart.getText().toString()), getTimeFormat(tvSaStop.getText().toString()), ch0.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(1, getTimeFormat(tvSuStart.getText().toString()), getTimeFormat(tvSuStop.getText().toString()), ch1.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(2, getTimeFormat(tvMoStart.getText().toString()), getTimeFormat(tvMoStop.getText().toString()), ch2.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(3, getTimeFormat(tvTuStart.getText().toString()), getTimeFormat(tvTuStop.getText().toString()), ch3.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(4, getTimeFormat(tvWeStart.getText().toString()), getTimeFormat(tvWeStop.getText().toString()), ch4.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(5, getTimeFormat(tvThStart.getText().toString()), getTimeFormat(tvSThStop.getText().toString()), ch5.isChecked() ? 1 : 0));
            jsonArray.put(getJsonObject(6, getTimeFormat(tvFrStart.getText().toString()), getTimeFormat(tvFrStop.getText().toString()), ch6.isChecked() ? 1 : 0));

            sendTimeSheetToCloud(jsonArray);
        });
    }

    /**
     * Validates the text fields first. It then builds the profile request on a worker thread,
     * because the current logo may need a blocking download, and launches service 120014 back on
     * the UI thread.
     */
    private void sendData() {
        final JSONObject jsonObject = new JSONObject();

        String titleFa = etFaName.getText().toString();
        String titleEn = etEnName.getText().toString();
        // A one-element array gives the worker lambda a slot it can write, since a local String
        // captured by a lambda must stay effectively final.
        final String[] thump = {""};
        String desc = etDesc.getText().toString();
        // Every "null" substring is removed, so an address that reads exactly "null" becomes ""
        // and fails the check below.
        String address = etAddress.getText().toString().replace("null", "");

        boolean error = false;
        View focusView = null;

        // The checks run in this order: Farsi name, address, English name, description. Only the
        // first empty field gets an error and focus, and nothing is sent until all four have text.
        if (TextUtils.isEmpty(titleFa)) {
            etFaName.setError("مقادیر صحیح وارد نمایید.");
            focusView = etFaName;
            error = true;
        } else if (TextUtils.isEmpty(address)) {
            etAddress.setError("مقادیر صحیح وارد نمایید.");
            focusView = etAddress;
            error = true;
        } else if (TextUtils.isEmpty(titleEn)) {
            etEnName.setError("مقادیر صحیح وارد نمایید.");
            focusView = etEnName;
            error = true;
        } else if (TextUtils.isEmpty(desc)) {
            etDesc.setError("مقادیر صحیح وارد نمایید.");
            focusView = etDesc;
            error = true;
        }

        if (error) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            new Thread(() -> {
            try {
                // Only the four text fields come from the form. Ids, type, location and both phone
                // numbers are copied unchanged from the local shopModel, so an edit in etPhone
                // does not reach this request.
                jsonObject.put("shopid", shopModel.getShopid());
                jsonObject.put("titlefa", titleFa);
                jsonObject.put("address", address);
                jsonObject.put("titleen", titleEn);
                jsonObject.put("desc", desc);
                jsonObject.put("shoptype", shopModel.getShopType());
                jsonObject.put("guildid", shopModel.getGuildId());
                jsonObject.put("provinceid", shopModel.getProvinceId());
                jsonObject.put("cityid", shopModel.getCityId());
                jsonObject.put("cellnumber", shopModel.getCellNumber());
                jsonObject.put("phonenumber", shopModel.getPhoneNumber());
                jsonObject.put("latlong", shopModel.getLatLong());
                jsonObject.put("desc", desc);
                if (!TextUtils.isEmpty(encodedImgBase64))
                    jsonObject.put("thumb", encodedImgBase64);
                else {
                    // no new image picked: re-send the current logo downloaded from its URL
                    try {
                        // permitAll lifts StrictMode's network check for this thread, so the
                        // blocking download of the current logo below can run here. This runs on
                        // a worker thread, so the relaxed policy does not reach the UI thread.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                .permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        // The current logo is fetched from its URL, decoded, and re-encoded as
                        // JPEG at quality 100 before Base64. Any failure in this block is only
                        // printed, which leaves thump[0] as "" and sends "thumb" empty.
                        URL url = new URL(shopModel.getThump());
                        URLConnection connection = url.openConnection();
                        InputStream inputStream = connection.getInputStream();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imageByte = stream.toByteArray();
                        thump[0] = Base64.encodeToString(imageByte, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonObject.put("thumb", thump[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The service launch and the view changes happen on the UI thread, so the built
            // request is handed back through runOnUiThread.
            runOnUiThread(() -> {

            new MasoudService(ShopProfileActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120014, jsonObject, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                    // On success, a click on the dialog opens ShopListActivity2.
                    AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, "اطلاعات با موفقیت ثبت گردید، پس از بررسی و تایید اطلاعات بروز رسانی خواهند شد.", v -> {
                        {
                            Intent shopListActivity = new Intent(ShopProfileActivity.this, ShopListActivity2.class);
                            startActivity(shopListActivity);
                        }
                    }, 2, null);
                    Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
                }

                @Override
                public void jobsWhenResultIsNull(String input) {
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                    AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, input, null, 3, null);
                    Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    loadingProgressbar.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, responseObject.getDescription(), null, 3, null);
                    Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
                }
            }).launch();
            loadingProgressbar.setVisibility(View.VISIBLE);
            // The extra loading text appears only when a newly picked image is part of the upload.
            if (!TextUtils.isEmpty(encodedImgBase64)) {
                tvLoadingText.setVisibility(View.VISIBLE);
                tvLoadingText.setText("در حال آپلود تصویر ...");
            }
            });
            }).start();
        }
    }

    /**
     * Sends the seven-day array as a string under "timesheets" with service code 120011. The
     * success callback does nothing. jobsWhenResultReceived hides the progress bar and calls
     * sendData, so the profile save runs whenever that callback fires.
     */
    private void sendTimeSheetToCloud(JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);
            jsonObject.put("timesheets", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(ShopProfileActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120011, jsonObject, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
            }

            @Override
            public void jobsWhenResultIsNull(String input) {
                loadingProgressbar.setVisibility(View.GONE);
                AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, input, null, 3, null);
                Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingProgressbar.setVisibility(View.GONE);
                sendData();
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                AnnounceDialog dialog = new AnnounceDialog(ShopProfileActivity.this, responseObject.getDescription(), null, 3, null);
                Tools.displaySafeDialog(ShopProfileActivity.this, dialog);
            }
        }).launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Writes each server entry into the row chosen by its day number, 0 to 6. Other numbers fall
     * through the switch and are ignored, and days missing from the list keep their current
     * values.
     */
    private void showTimeSheet(ArrayList<ShopTimeSheet> list) {
        for (int i = 0; i < list.size(); i++) {
            ShopTimeSheet shopTimeSheet = list.get(i);
            int index = shopTimeSheet.getDayNumber();
            boolean isActive = shopTimeSheet.getIsActive();
            // drop the seconds part (":ss")
            String startTime = shopTimeSheet.getStartTime().substring(0, shopTimeSheet.getStartTime().length() - 3);
            // For example, "18:00:00" becomes "18:00". A value shorter than three characters would
            // make substring throw.
            String endTime = shopTimeSheet.getEndTime().substring(0, shopTimeSheet.getEndTime().length() - 3);
            switch (index) {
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
    protected void fillHelp() {
        // Adds this screen's single help entry to the inherited helps list.
        helps.add(new HelpItem(getString(R.string.KH_SHOP_PROFILE_TITLE), getString(R.string.KH_SHOP_PROFILE_BODY), 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }

        // Only the gallery pick started by btnUpload is handled here. File checks and decoding run
        // on a worker thread, and every dialog is posted back with runOnUiThread.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                imageUri = data.getData();

                new Thread(() -> {

                    // A path that cannot be resolved rejects the pick before any size or type
                    // check.
                    String path = Tools.getRealImagePath(ShopProfileActivity.this, imageUri);
                    if (path == null) {
                        runOnUiThread(() -> Tools.displaySafeDialog(ShopProfileActivity.this, new AnnounceDialog(ShopProfileActivity.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                        return;
                    }
                    long fileSize = Tools.getFileSize(path);
                    File file = new File(path);
                    String type = "";
                    // The value finally kept in type is the MIME type that MimeTypeMap maps from
                    // the path's extension. It is null when that extension is unknown, which sends
                    // the check below to the suffix branch.
                    try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
                        type = URLConnection.guessContentTypeFromStream(is);
                        final String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Files above 3500000, as measured by Tools.getFileSize, are refused with a
                    // dialog and leave encodedImgBase64 unchanged.
                    if (fileSize <= 3500000) {

                        Bitmap bm = null;

                        if (type != null) {
                            // MIME types such as "image/jpeg" or "image/png" pass; others such as
                            // "image/gif" get the format dialog.
                            if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png")) {
                                runOnUiThread(() -> imgLogo.setImageURI(imageUri));
                                Drawable drawable = imgLogo.getDrawable();
                                if (drawable instanceof BitmapDrawable) {
                                    bm = ((BitmapDrawable) drawable).getBitmap();
                                }
                                try {
                                    // In this branch the bitmap is loaded at full size from the
                                    // content resolver and encoded without scaling.
                                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopProfileActivity.this, new AnnounceDialog(ShopProfileActivity.this, "فرمت فایل انخاب شده باید jpg یا jpeg یا png باشد", null, 0, null)));
                                return;
                            }
                        } else {
                            // Without a MIME type, the file suffix decides and is compared
                            // case-insensitively. "photo.PNG" passes, and a path with no dot gets
                            // "" and is refused.
                            int dot = path.lastIndexOf('.');
                            String ext = dot < 0 ? "" : path.substring(dot);
                            if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png")) {
                                runOnUiThread(() -> imgLogo.setImageURI(imageUri));
                                Drawable drawable = imgLogo.getDrawable();
                                if (drawable instanceof BitmapDrawable) {
                                    bm = ((BitmapDrawable) drawable).getBitmap();
                                }
                                try {
                                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                    // In this branch the bitmap is cut down to a 256 by 256
                                    // thumbnail before it is encoded.
                                    bm = ThumbnailUtils.extractThumbnail(bm, 256, 256);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                runOnUiThread(() -> Tools.displaySafeDialog(ShopProfileActivity.this, new AnnounceDialog(ShopProfileActivity.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                                return;
                            }
                        }

                        // This Base64 text is what sendData later sends as "thumb" in place of the
                        // current logo.
                        encodedImgBase64 = Tools.encodeToBase64(bm);
                    } else {
                        runOnUiThread(() -> Tools.displaySafeDialog(ShopProfileActivity.this, new AnnounceDialog(ShopProfileActivity.this, "اندازه فایل انتخاب شده بیش از حد مجاز می باشد.", null, 0, null)));
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_profile);

        ToolbarMenu();

        if (getIntent().hasExtra("model")) {
            jsonShopModel = (ShopModel) getIntent().getExtras().getSerializable("model");
        }
        if (getIntent().hasExtra("shopId")) {
            shopId = getIntent().getExtras().getString("shopId");
        }
        if (getIntent().hasExtra("isOwner")) {
            isOwner = getIntent().getExtras().getBoolean("isOwner", true);
        }
        // The local record is looked up only when a shop id was passed; otherwise shopModel stays
        // null.
        if (!TextUtils.isEmpty(shopId)) {
            shopModel = LitePal.where(" shopid = ? ", String.valueOf(shopId)).findFirst(ShopModel.class);
        }

        // init runs before getTimeSheetToCloud because the timesheet callbacks use
        // loadingProgressbar and the row views that init binds.
        init();
        getTimeSheetToCloud();
    }

    /**
     * The clicked view must be a TextView, since it is cast and receives the chosen time. The
     * dialog opens at the current time in 24-hour mode and writes "hour:minute" without padding.
     * For example, 14 and 0 give "14:0", which getTimeFormat turns into "14:00:00" on save.
     */
    public void setStartClock(View view_) {
        final TextView tv = (TextView) view_;
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this,
                (view, hourOfDay, minute) -> tv.setText(hourOfDay + ":" + minute), h, m, true);
        tpd.setTitle("شروع \n");
        tpd.show();
    }

    /**
     * Same as setStartClock, differing only in the dialog title.
     */
    public void setStopClock(View view_) {
        final TextView tv = (TextView) view_;
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this,
                (view, hourOfDay, minute) -> tv.setText(hourOfDay + ":" + minute), h, m, true);
        tpd.setTitle("پایان \n");
        tpd.show();
    }

}
