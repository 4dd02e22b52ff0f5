/*
 * Collects the details of a shop and submits them as one JSON record to a remote service. The
 * caller passes an address and a map location through getIntent, and onCreate reads them, builds
 * the form in init and then loads the guild list into the shop type spinner. Province and city
 * come back from ProvinceActivity, and a logo comes from the gallery, through onActivityResult,
 * which stores pId, cityId and encodedImgBase64. sendData reads that shared state, so the spinner
 * needs its guild list and the pickers need their results before a submit can pass.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.ShopType;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.guild.Detail;
import com.sollelia.app.data.guild.GuildModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenButton;
import com.sollelia.app.widgets.MasoudEditText;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MarketingActivity extends CSActivity {

    private Spinner spnShopType;
    private EditText etAddress;
    private MasoudEditText etFaName, etEnName, etAreaCode, etPhoneNumber, etCellNumber, etDescription;
    private ProgressbarContainer loadingContainer;
    /**
     * Filled only by getShopTypeFromCloud; sendData maps the spinner selection through allGuilds,
     * not this list.
     */
    private ArrayList<ShopType> shopTypes;
    /**
     * init sets encodedImgBase64 to "0", and the image thread replaces it with the Base64 text of
     * the chosen logo; sendData sends it as "thumb".
     */
    private String shopAddress, encodedImgBase64 = "";
    /**
     * Read from the intent in onCreate. While it is null, sendData shows a dialog and sends
     * nothing.
     */
    private LatLng currentCenterLocation;
    private Uri imageUri;
    private ImageView imgLogo;
    /**
     * The value 1000 in pId or cityId means no province or city has been picked yet. The
     * permission request code must match the one checked in onRequestPermissionsResult.
     */
    private int pId = 1000, cityId = 1000, READ_EXTERNAL_STORAGE_REQ_CODE = 2222;
    private TextView tvSateCode, tvCityCode, tvLoadingText;
    /**
     * Holds the guild detail entries in spinner order: spinner position p maps to allGuilds.get(p
     * - 1), because position 0 is the extra first entry.
     */
    private ArrayList<Detail> allGuilds;

    /**
     * The extra keys must match the ones onCreate checks with hasExtra. LatLng is Parcelable, so
     * it travels as a parcelable extra.
     */
    public static Intent getIntent(Context context, String Address, LatLng currentCenterLocation) {
        Intent intent = new Intent(context, MarketingActivity.class);
        intent.putExtra("shopAddress", Address);
        intent.putExtra("currentCenterLocation", currentCenterLocation);
        return intent;
    }

    /**
     * Launches request 120013 with no body. On success it parses the "GuildList" JSON array into
     * GuildModel objects, flattens their detail entries into allGuilds and puts their titles in
     * the spinner.
     */
    private void getShopGuildFromCloud() {
        LaunchServiceTask listener = new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("صنف ها دریافت شد.");
                String result = "";
                try {
                    // If the key is missing, result stays empty. Gson returns null for empty
                    // input, so the loop below throws inside its try and the spinner gets no
                    // adapter.
                    result = responseObject.getExtraData().getString("GuildList");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<GuildModel>>() {
                }.getType();
                ArrayList<GuildModel> guilds = gson.fromJson(result, listType);

                // Replaced on each successful response, so entries from an earlier load are not
                // kept next to the new ones.
                allGuilds = new ArrayList<>();


                List<Detail> details = new ArrayList<>();
                try {
                    // Appends each guild's detail entries in order. For example, guilds with 2 and
                    // 3 details give allGuilds 5 entries, first guild first.
                    for (int i = 0; i < guilds.size(); i++) {
                        details.clear();
                        for (int j = 0; j < guilds.get(i).getDetail().size(); j++) {
                            details = guilds.get(i).getDetail();
                        }
                        allGuilds.addAll(details);
                    }
                    // first entry stands for "other"; guilds follow from index 1
                    String[] shopTypeArray = new String[allGuilds.size() + 1];
                    shopTypeArray[0] = "دیگر ...";
                    // With 5 guild entries the array has 6 slots: slot 0 keeps the first entry and
                    // slots 1 to 5 take the group titles of allGuilds 0 to 4.
                    for (int j = 1; j <= allGuilds.size(); j++) {
                        shopTypeArray[j] = allGuilds.get(j - 1).getGroupTitle();
                    }

                    // Spinner positions equal the array indices, and sendData relies on this to
                    // find the guild id.
                    SpinnerAdapter adapter
                            = new SpinnerAdapter(MarketingActivity.this, shopTypeArray);
                    spnShopType.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsNull(String responseObject) {
                // When the result is null, the loading view is hidden and the returned text is
                // shown in a dialog.
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(MarketingActivity.this,
                        new AnnounceDialog(MarketingActivity.this, responseObject, null,
                                3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                Tools.displaySafeDialog(MarketingActivity.this,
                        new AnnounceDialog(MarketingActivity.this,
                                responseObject.getDescription(), null,
                                3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Hides the loading container that was shown when the request was launched.
                loadingContainer.setVisibility(View.GONE);
            }
        };

        // The loading container becomes visible right after launch() is called on the request.
        new MasoudService(MarketingActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120013, null, listener).launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Runs the same flow as getShopGuildFromCloud with request 120003 and the "shoptype" key.
     * Titles here sit at position j with no extra first entry, while sendData subtracts one and
     * reads allGuilds.
     */
    private void getShopTypeFromCloud() {
        LaunchServiceTask listener = new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("صنف ها دریافت شد.");
                String result = "";
                try {
                    result = responseObject.getExtraData().getString("shoptype");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ShopType>>() {
                }.getType();
                shopTypes = new ArrayList<>();
                shopTypes = gson.fromJson(result, listType);
                // If "shoptype" is missing, Gson yields null and shopTypes.size() throws here,
                // because this callback has no surrounding try.
                String[] shopTypeArray = new String[shopTypes.size()];

                for (int j = 0; j < shopTypes.size(); j++) {
                    shopTypeArray[j] = shopTypes.get(j).getTitle();
                }
                SpinnerAdapter adapter
                        = new SpinnerAdapter(MarketingActivity.this, shopTypeArray);
                spnShopType.setAdapter(adapter);
            }

            @Override
            public void jobsWhenResultIsNull(String responseObject) {
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(MarketingActivity.this,
                        new AnnounceDialog(MarketingActivity.this, responseObject, null,
                                3, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                Tools.displaySafeDialog(MarketingActivity.this,
                        new AnnounceDialog(MarketingActivity.this,
                                responseObject.getDescription(), null,
                                3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
            }
        };

        new MasoudService(MarketingActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120003, null, listener).launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the form views, puts the address in place and wires the buttons. It must run after
     * setContentView, and after onCreate has read shopAddress, which fills etAddress here.
     */
    private void init() {

        spnShopType = findViewById(R.id.act_reg_marketing_info_spn_shop_type);
        Button btnNextStep = (KarenButton) findViewById(R.id.act_reg_marketing_info_btn_next_step_data_button);
        etFaName = findViewById(R.id.act_reg_marketing_info_et_fa_name);
        etEnName = findViewById(R.id.act_reg_marketing_info_et_en_name);
        etAddress = findViewById(R.id.act_reg_marketing_info_et_address);
        tvSateCode = findViewById(R.id.act_reg_marketing_info_et_state_code);
        tvCityCode = findViewById(R.id.act_reg_marketing_info_et_city_code);
        tvLoadingText = findViewById(R.id.loading_text);
        etAreaCode = findViewById(R.id.act_reg_marketing_info_et_areacode);
        etPhoneNumber = findViewById(R.id.act_reg_marketing_info_et_phone_number);
        etCellNumber = findViewById(R.id.act_reg_marketing_info_et_cellphone);
        etDescription = findViewById(R.id.act_reg_marketing_info_et_description);
        loadingContainer = findViewById(R.id.loading_container);

        imgLogo = findViewById(R.id.act_reg_marketing_info_img_logo);
        Button btnAddThumb = (KarenButton) findViewById(R.id.act_reg_marketing_info_btn_upload);

        // shopAddress stays null when the intent had no "shopAddress" extra.
        etAddress.setText(shopAddress);

        btnNextStep.setOnClickListener(v -> sendData());

        tvSateCode.setOnClickListener(v -> {
            // Resets the province and its city before picking. If the picker returns nothing, the
            // city picker stays blocked and the empty names fail their checks until a province
            // comes back.
            pId = 1000;
            cityId = 1000;
            tvSateCode.setText("");
            tvCityCode.setText("");
            Intent intent = new Intent(MarketingActivity.this, ProvinceActivity.class);
            intent.putExtra("type", 1);
            // Request code 1 is handled in onActivityResult, which stores the returned pid and
            // shows the province name.
            startActivityForResult(intent, 1);
        });

        tvCityCode.setOnClickListener(v -> {
            // A pId of 1000 means the province picker has not returned a result since the last
            // reset, so the city picker stays closed.
            if (pId == 1000) {
                Toast.makeText(MarketingActivity.this, "استان خود را انتخاب نمایید.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MarketingActivity.this, ProvinceActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("pId", pId);
            // Request code 2 returns cityId and cityName. The chosen pId goes along to the picker.
            startActivityForResult(intent, 2);
        });

        btnAddThumb.setOnClickListener(view -> {
            // Without the read permission this only asks for it. The gallery then opens from
            // onRequestPermissionsResult once access is granted.
            if (ContextCompat.checkSelfPermission(MarketingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_EXTERNAL_STORAGE_REQ_CODE);
            } else {
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, 1111);
            }
        });
        // "0" is what sendData sends as thumb when no logo has been chosen.
        encodedImgBase64 = "0";
    }

    /**
     * Reads every field and checks them in a fixed order. Only the first field that fails gets an
     * error mark and focus. When all checks pass, it sends the record as request 120001.
     */
    private void sendData() {

        boolean isProcessEnd = true;
        View needFocusThisView = null;

        int spnSelectItem = spnShopType.getSelectedItemPosition();

        String fa_name = etFaName.getText().toString();
        String address = etAddress.getText().toString();
        String shopType = "";
        // Removes the literal text "null" anywhere in the address. For example, "null, Main St"
        // becomes ", Main St". An address that held only "null" becomes empty and fails its check.
        address = address.replace("null", "");
        // Position 0 is the "other" entry and is sent as guild id "100". Every other position is
        // offset by one into allGuilds. With no guild list there is no selection (-1), and the
        // empty type fails its check below.
        if (spnSelectItem == 0) shopType = "100";
        else if (spnSelectItem > 0) shopType = String.valueOf(allGuilds.get(spnSelectItem - 1).getGroupId());

        String en_name = etEnName.getText().toString();
        String stateName = tvSateCode.getText().toString();
        String cityName = tvCityCode.getText().toString();
        String areaCode = etAreaCode.getText().toString();
        String phoneNumber = etPhoneNumber.getText().toString();
        String cellPhone = etCellNumber.getText().toString();
        String description = etDescription.getText().toString();
        // A missing location stops the submit with a dialog and no field to focus, since none of
        // the fields on the form holds it.
        if (currentCenterLocation == null) {
            Tools.displaySafeDialog(MarketingActivity.this, new AnnounceDialog(MarketingActivity.this, "مکان روی نقشه ثبت نشده است، لطفا به نقشه بازگشته و دوباره مکان را انتخاب نمایید.", null, 3, null));
            isProcessEnd = false;
        } else if (fa_name.equals("")) {
            needFocusThisView = etFaName;
            etFaName.setError("نام صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(address)) {
            needFocusThisView = etAddress;
            etAddress.setError("آدرس صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(shopType)) {
            needFocusThisView = spnShopType;
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(en_name)) {
            needFocusThisView = etEnName;
            etEnName.setError("نام صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(stateName)) {
            needFocusThisView = tvSateCode;
            tvSateCode.setError("استان را وارد نمایید.");
            Toast.makeText(MarketingActivity.this, "استان را وارد نمایید.", Toast.LENGTH_SHORT).show();
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(cityName)) {
            needFocusThisView = tvCityCode;
            tvCityCode.setError("شهر صحیح وارد نمایید.");
            Toast.makeText(MarketingActivity.this, "شهر را وارد نمایید.", Toast.LENGTH_SHORT).show();
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(areaCode) || areaCode.length() < 3) {
            needFocusThisView = etAreaCode;
            etAreaCode.setError("پیش شماره صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 7 || phoneNumber.length() > 9) {
            needFocusThisView = etPhoneNumber;
            etPhoneNumber.setError("شماره تلفن ثابت صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(cellPhone) || cellPhone.length() < 11 || !cellPhone.startsWith("09")) {
            needFocusThisView = etCellNumber;
            etCellNumber.setError("شماره تلفن همراه صحیح وارد نمایید.");
            isProcessEnd = false;
        } else if (TextUtils.isEmpty(description)) {
            needFocusThisView = etDescription;
            etDescription.setError("توضیحات را وارد نمایید.");
            isProcessEnd = false;
        }

        // Focus goes to the first field that failed, so the user lands on the error mark set
        // above.
        if (!isProcessEnd) {
            if (needFocusThisView != null)
                needFocusThisView.requestFocus();
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("titlefa", fa_name);
                jsonObject.put("address", address);
                // shoptype is always sent as "0". The chosen spinner value goes in guildid: "100"
                // for the first entry, otherwise the group id.
                jsonObject.put("shoptype", "0");
                jsonObject.put("guildid", shopType);
                jsonObject.put("titleen", en_name);
                // Sent as strings. After both pickers return, these hold the ids they gave back,
                // not 1000.
                jsonObject.put("provinceid", pId + "");
                jsonObject.put("cityid", cityId + "");
                jsonObject.put("cellnumber", cellPhone);
                jsonObject.put("phonenumber", phoneNumber);
                // Latitude goes first, then longitude, separated by a space. For example, 35.7 and
                // 51.4 give "point(35.7 51.4)".
                jsonObject.put("latlong", "point(" + currentCenterLocation.latitude + " " + currentCenterLocation.longitude + ")");
                jsonObject.put("desc", description);
                jsonObject.put("thumb", encodedImgBase64);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120001, jsonObject, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                    // Closing the success dialog finishes the activity, so the form is not sent
                    // again from the same screen.
                    Tools.displaySafeDialog(MarketingActivity.this, new AnnounceDialog(MarketingActivity.this, "با موفقیت ثبت شد.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MarketingActivity.this.finish();
                        }
                    }, 2, null));
                }

                @Override
                public void jobsWhenResultIsNull(String responseObject) {
                    loadingContainer.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                    Tools.displaySafeDialog(MarketingActivity.this, new AnnounceDialog(MarketingActivity.this, responseObject, null, 3, null));
                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    Tools.displaySafeDialog(MarketingActivity.this, new AnnounceDialog(MarketingActivity.this, responseObject.getDescription(), null, 3, null));
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    loadingContainer.setVisibility(View.GONE);
                    tvLoadingText.setVisibility(View.GONE);
                }
            }).launch();
            loadingContainer.setVisibility(View.VISIBLE);

            // encodedImgBase64 starts as "0" from init, so this note also shows when no logo was
            // picked.
            if (!TextUtils.isEmpty(encodedImgBase64)) {
                tvLoadingText.setVisibility(View.VISIBLE);
                tvLoadingText.setText("در حال آپلود تصویر ...");
            }
        }
    }

    /**
     * These two CSActivity hooks do nothing on this screen.
     */
    @Override
    protected void fillHelp() {

    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * The order matters: extras are read before init, because init writes shopAddress into
     * etAddress, and the guild fetch runs after init, because its callbacks use spnShopType and
     * loadingContainer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);

        if (getIntent().hasExtra("shopAddress"))
            shopAddress = getIntent().getStringExtra("shopAddress");

        if (getIntent().hasExtra("currentCenterLocation"))
            currentCenterLocation = getIntent().getParcelableExtra("currentCenterLocation");
        // Logs the received location, which prints "null" when no location came in the intent.
        Timber.e("" + currentCenterLocation);
        init();
        getShopGuildFromCloud();
    }


    /**
     * If the request is denied or cancelled, with an empty grantResults, nothing happens and the
     * user has to tap the upload button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQ_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, 1111);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1111 is the gallery pick. The file checks and the Base64 encoding run on a new
        // thread, and changes to the view are posted back with runOnUiThread.
        if (requestCode == 1111 && resultCode == RESULT_OK) {

            try {

                imageUri = data.getData();
                new Thread(() -> {
                    String filePath = Tools.getRealImagePath(MarketingActivity.this, imageUri);
                    long fileSize = Tools.getFileSize(filePath);

                    File file = new File(filePath);
                    String mime = "";
                    try {
                        // The mime value that decides the check comes from MimeTypeMap for the
                        // path's extension; the guess from the stream is replaced on the next
                        // line.
                        mime = URLConnection.guessContentTypeFromStream(new BufferedInputStream(new FileInputStream(file)));
                        String extention = MimeTypeMap.getFileExtensionFromUrl(filePath);
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The limit is 1,000,000 bytes. For example, a 1,200,000-byte photo gets an
                    // error dialog, and the logo and encodedImgBase64 stay unchanged.
                    if (fileSize > 1000000L) {
                        runOnUiThread(() -> Tools.displaySafeDialog(MarketingActivity.this,
                                new AnnounceDialog(MarketingActivity.this, "اندازه فایل انتخاب شده بیش از حد مجاز می باشد.", null, 0, null)));
                        return;
                    }

                    boolean isAllowedType;
                    // With a known mime type, only jpg, jpeg or png types pass. Otherwise the
                    // check falls back to the text of the file extension.
                    if (mime != null) {
                        isAllowedType = mime.contains("image/jpg") || mime.contains("image/jpeg") || mime.contains("image/png");
                    } else {
                        // Takes the text from the last dot on. For example, "photo.JPEG" gives
                        // ".JPEG", which passes because case is ignored. A path with no dot gives
                        // max(0, -1) = 0, so the whole path is compared and fails.
                        String ext = filePath.substring(Math.max(0, filePath.lastIndexOf(".")));
                        isAllowedType = ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png");
                    }

                    if (!isAllowedType) {
                        runOnUiThread(() -> Tools.displaySafeDialog(MarketingActivity.this,
                                new AnnounceDialog(MarketingActivity.this, "فایل انتخاب شده غیرمجاز می باشد.", null, 0, null)));
                        return;
                    }

                    // The preview is posted to the UI thread, so the drawable read on the next
                    // line can still be the earlier image.
                    runOnUiThread(() -> imgLogo.setImageURI(imageUri));
                    Bitmap bitmap = imgLogo.getDrawable() instanceof BitmapDrawable
                            ? ((BitmapDrawable) imgLogo.getDrawable()).getBitmap() : null;

                    try {
                        // Decodes the full bitmap from the content URI; an IOException keeps the
                        // bitmap taken from imgLogo.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Replaces the "0" marker only once decoding succeeds. A failed load leaves
                    // the bitmap imgLogo already held, if it held one, as the source.
                    encodedImgBase64 = Tools.encodeToBase64(bitmap);
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The province result sets pId and the visible name, and clears the error mark that
        // sendData may have set on tvSateCode.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (data.hasExtra("pid")) {
                pId = data.getExtras().getInt("pid");
            }

            if (data.hasExtra("stateName")) {
                tvSateCode.setText(data.getExtras().getString("stateName"));
                tvSateCode.setError(null);
            }
        }

        // The city result sets cityId and the visible name, and clears any error mark left on
        // tvCityCode.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            if (data.hasExtra("cityId")) {
                cityId = data.getExtras().getInt("cityId");
            }

            if (data.hasExtra("cityName")) {
                tvCityCode.setText(data.getExtras().getString("cityName"));
                tvCityCode.setError(null);
            }
        }
    }
}
