/*
 * Shows one payment transaction as a receipt screen and lets the user save it as an image, share
 * it as an image or as text, or contact support. onResume obtains the transaction in one of two
 * ways: as a serialized TransactionNewItemModel extra, or, for an ACTION_VIEW intent, as a
 * reference number parsed from the data URI and resolved by a MasoudService request whose JSON
 * "detail" Gson turns into the model. Either way, transactionModel and status are set before
 * initData runs. initData calls initUI to bind views, then shows or hides rows by process code,
 * operator id and status, and builds shareText along the way. Saving and image sharing go through
 * a static permission callback that initData installs and onRequestPermissionsResult invokes with
 * "1" for saving or "2" for sharing.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CustomSnackbar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.TasksCallback;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

import timber.log.Timber;

/**
 * Extends CSActivity, overriding its attempt, fillHelp and returnHome hooks and assigning its
 * progressbarContainer field in onCreate.
 */
public class ReceiptActivity extends CSActivity {

    private BottomNavigationView bottomNavigationView;
    private ImageView backIcon;
    private String phoneNo;
    private ImageView imgCheckStatus, imgLogo;
    /**
     * Process code copied from transactionModel.getPrCode(); initData picks its layout from the
     * values 300000, 320000, 340000, 350000, 360000, 400000 and 0, and any other value leaves the
     * rows at their defaults. It is also forwarded as the "pr_code" extra when initData hands off
     * to TransactionResultActivity.
     */
    private int processCode = 0;
    /**
     * Transaction status as read by initData's first switch: 1 is shown as success, 0 as failure,
     * 200 as a cancelled transaction, and any other value as unknown. Several header texts test
     * only status == 0, so 200 and unknown values get the success wording there.
     */
    private int status = 0;
    private LinearLayout lnlReciptBill;
    private TextView txtLogoDesc, tvBillType;
    /**
     * Value of the "from" intent extra; "main" makes back navigation pop normally, and any other
     * value routes back through returnHome.
     */
    private String from = "";
    /**
     * Plain-text receipt summary. initData resets it to "" and appends one line per shown field,
     * and the share-as-text handler appends more before sending it.
     */
    private String shareText = "";
    private BottomSheetDialog bottomSheetDialogShare, bottomSheetDialogSupport;
    private TextView
            tvTypeTitle,
            tvDesc,
            tvReference,
            tvTime,
            tvBillId,
            tvPayId,
            tvStatus,
            tvRRN,
            tvDisplayAmount,
            tvTopic,
            tvPinLabel,
            tvPin,
            tvSerial,
            tvSerialLabel,
            tvAffectivAmount,
            tvChargeAmount,
            tvLink,
            tvCellNoLabel,
            tvCellNo,
            tvChannelType,
            tvDetail, tvDescHeader, txtPayIdLayout;

    private LinearLayout
            linerRRN, linearCardNumber,
            linerDesc,
            linerType,
            linerCellNumber,
            linerChannelType,
            linerBillId,
            linerPayId,
            linerAmount,
            linerPin,
            linerSerial,
            linerDetail,
            linerSupport,
            linerShare,
            linerSave,
            linerRefNo,
            linearStatusDesc,
            linearPackageType,
            linerLink, btnDetailCollapse;
    RelativeLayout lnlViewRecipt;
    private LinearLayout lnlFirstReciveBill;
    private LinearLayout btnDetail;
    private LinearLayout lnlRecipt;

    private TextView tvCheckStatus;
    private TextView tvDescription;
    private ImageView imgCheckResponc;
    private TransactionNewItemModel transactionModel;

    private NestedScrollView nestedScreenShot;
    private AppCompatImageView waterMark;

    private CardView crdReceipt, cardSimDetail;
    private Button btnReturn;
    /**
     * Last capture of nestedScreenShot; each save or share overwrites it inside its delayed
     * runnable.
     */
    private Bitmap bitmap;
    private LinearLayout lnlMenuView, lnlViewReciptCheckFromWeb;
    private SimcardProduct simcard;
    /**
     * Reference number from field index 9 of the deep-link URI. It is sent to the server and
     * compared, ignoring case, with the first stored InquirySuccessPayModel's refNo.
     */
    private String ref_no = null;
    private TextView tvCardNumber, packageType;
    private TextView tvSimNumber, tvSimType, tvSimActivation;
    /**
     * activation, simNumber, simType, activationCode and simTypeCode are filled only in initData's
     * SIM-card branch, when status is 1 and the charge data contains '='. They are read by the
     * detail button and the share-as-text handler.
     */
    private String activation;
    private String simNumber;
    private String simType;
    private String activationCode;
    private String simTypeCode;
    /**
     * Stored inquiry records loaded by jobsWhenResultReceived; only the first element's refNo and
     * type are used to pick the status message and tracking event.
     */
    private List<InquirySuccessPayModel> inquirySuccessPayModels;
    /**
     * Static, so it is shared between instances until onDestroy clears this instance's callback.
     * requestExternalStorage and initData both overwrite it, and onRequestPermissionsResult reads it.
     */
    private static TasksCallback externalStoragePermissionGranteCallback;
    /**
     * This instance's permission callback, kept next to the static one so onDestroy can recognise
     * it and clear the static field only when it still points here.
     */
    private TasksCallback ownStoragePermissionCallback;
    private Toolbar toolbar;

    /**
     * Empty implementation of a CSActivity hook; this screen does nothing for it.
     */
    @Override
    protected void attempt() {

    }

    /**
     * Empty implementation of a CSActivity hook; this screen supplies no help content.
     */
    @Override
    protected void fillHelp() {

    }

    /**
     * Binds the receipt views and wires their listeners. It is called only from initData, so each
     * field assigned here stays null until initData has run. Views that initData needs before the
     * point where this method binds them, such as imgCheckStatus, tvDescHeader and txtLogoDesc,
     * are bound earlier in onCreate.
     */
    private void initUI() {
        imgLogo = findViewById(R.id.img_logo);
        crdReceipt = findViewById(R.id.crd_receipt);
        linerRRN = findViewById(R.id.liner_rrn);
        linerDesc = findViewById(R.id.liner_desc);
        linerDetail = findViewById(R.id.liner_detail);
        btnReturn = findViewById(R.id.btn_return_home);
        linerSave = findViewById(R.id.liner_save);
        linerShare = findViewById(R.id.liner_share);
        linerSupport = findViewById(R.id.liner_support);
        linerBillId = findViewById(R.id.liner_bill_id);
        linerPayId = findViewById(R.id.liner_pay_id);
        linerPin = findViewById(R.id.liner_pin);
        linerSerial = findViewById(R.id.liner_serial);
        linerCellNumber = findViewById(R.id.liner_cell_number);
        linerType = findViewById(R.id.liner_type);
        linerChannelType = findViewById(R.id.liner_channel_type);
        linerAmount = findViewById(R.id.liner_amount);
        linerRefNo = findViewById(R.id.liner_ref_no);
        linerLink = findViewById(R.id.liner_link);
        tvChargeAmount = findViewById(R.id.tv_affective_amount_charge);
        tvBillId = findViewById(R.id.tv_bill_id);
        tvPayId = findViewById(R.id.tv_pay_id);
        tvCellNo = findViewById(R.id.tv_amount);
        tvDesc = findViewById(R.id.tv_desc);
        tvReference = findViewById(R.id.tv_ref_no);
        tvRRN = findViewById(R.id.tv_rrn);
        tvStatus = findViewById(R.id.tv_status);
        tvTime = findViewById(R.id.tv_time);
        tvDisplayAmount = findViewById(R.id.tv_ِdisplay_amount);
        tvTopic = findViewById(R.id.tv_topic);
        tvPinLabel = findViewById(R.id.tv_pin_label);
        tvPin = findViewById(R.id.tv_pin);
        tvSerial = findViewById(R.id.tv_serial);
        tvSerialLabel = findViewById(R.id.tv_serial_label);
        tvAffectivAmount = findViewById(R.id.tv_affective_amount);
        tvTypeTitle = findViewById(R.id.tv_type_title);
        tvLink = findViewById(R.id.tv_link);
        tvCellNoLabel = findViewById(R.id.tv_cell_no_label);
        tvChannelType = findViewById(R.id.tv_channel_type);
        tvDetail = findViewById(R.id.tv_detail);
        btnDetail = findViewById(R.id.btn_detail);
        nestedScreenShot = findViewById(R.id.nested_screen_shot);
        waterMark = findViewById(R.id.img_watermark);
        tvCardNumber = findViewById(R.id.tv_card_number);
        linearCardNumber = findViewById(R.id.linear_card_number);
        txtPayIdLayout = findViewById(R.id.txt_pay_id);
        packageType = findViewById(R.id.tv_package_type_data);
        linearPackageType = findViewById(R.id.linear_package_type);
        tvSimNumber = findViewById(R.id.tv_sim_number_detail);
        tvSimType = findViewById(R.id.tv_sim_type_detail);
        tvSimActivation = findViewById(R.id.tv_sim_activation_detail);
        cardSimDetail = findViewById(R.id.card_sim_detial);
        btnDetailCollapse = findViewById(R.id.btn_detail_collapse);

        // Opens the website address string resource with ACTION_VIEW, so the system picks the app
        // that handles it.
        tvLink.setOnClickListener(v -> {
            String url = getString(R.string.website_address_redirect);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        // Swaps the receipt card for the SIM detail card. simNumber gets a leading "0" only for
        // display here, for example "9121234567" is shown as "09121234567". The field itself is
        // left unchanged until the share handler prefixes it.
        btnDetail.setOnClickListener(v -> {
            if (simNumber.startsWith("0")) {

                tvSimNumber.setText(simNumber);
            } else {
                tvSimNumber.setText("0" + simNumber);
            }
            tvSimType.setText(simType);
            tvSimActivation.setText(activationCode);
            crdReceipt.setVisibility(View.GONE);
            cardSimDetail.setVisibility(View.VISIBLE);
        });

        /*collapse btn*/
        btnDetailCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the detail button's swap, bringing the receipt card back and hiding the
                // SIM card.
                crdReceipt.setVisibility(View.VISIBLE);
                cardSimDetail.setVisibility(View.GONE);
            }
        });
        btnReturn.setOnClickListener(view -> {
            returnHome();
        });
        // Both bottom sheets are created here, so bottomSheetDialogShare, which the navigation
        // bar's share item shows, exists only once initData has run.
        initShareBottomSheet();
        initSupportBottomSheet();
        linerSupport.setOnClickListener(v -> bottomSheetDialogSupport.show());
        // Bound after the sheets but still before initUI returns, because initData's status
        // switch, which runs right after initUI, makes this row visible.
        linearStatusDesc = findViewById(R.id.linear_status_desc);
    }

    private void openScreenshot(File fl) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(fl);
        intent.setDataAndType(uri, "image/*");
        startActivity(Intent.createChooser(intent, "نمایش تصویر رسید تراکنش ..."));
    }

    /**
     * Stores the given callback in the shared static field, then asks for WRITE_EXTERNAL_STORAGE
     * on the context cast to Activity; a non-Activity context fails the cast. The request code
     * comes back in onRequestPermissionsResult, where 10 maps to the save action and 11 to the
     * share action.
     */
    public static void requestExternalStorage(Context context, @NonNull TasksCallback externalStoragePermissionGranteCallback, int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE) {
        ReceiptActivity.externalStoragePermissionGranteCallback = externalStoragePermissionGranteCallback;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(((Activity) context), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
    }

    /**
     * Only the first permission and grant entry are checked. If write access was granted and a
     * callback is present, request code 10 yields onDone("1") and 11 yields onDone("2"); any other
     * code is ignored. A denial calls onFailed, which shows the callback's error toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NotNull int[] grantResults) {

        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED && externalStoragePermissionGranteCallback != null) {
            if (requestCode == 10) {
                externalStoragePermissionGranteCallback.onDone("1");
            } else if (requestCode == 11) {

                externalStoragePermissionGranteCallback.onDone("2");
            }
        } else if (externalStoragePermissionGranteCallback != null) {
            externalStoragePermissionGranteCallback.onFailed();
        }
    }

    /**
     * Prepares the view for capture: it hides the detail button and link row, shows the watermark
     * and paints the scroll view's background. A delayed runnable then captures the view, restores
     * the detail button, inserts the bitmap into MediaStore and offers it through an ACTION_SEND
     * chooser. Any Throwable inside the runnable ends in a failure toast.
     */
    private void shareImage() {

        CharSequence now = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());

        boolean hasBtnDetail = btnDetail.getVisibility() == View.VISIBLE;
        if (hasBtnDetail)
            btnDetail.setVisibility(View.GONE);
        linerLink.setVisibility(View.GONE);
        waterMark.setVisibility(View.VISIBLE);
        nestedScreenShot.setBackgroundColor(ContextCompat.getColor(ReceiptActivity.this, R.color.backround_primery_color));
        // Visibility and background changes take effect on a later layout and draw pass, so the
        // capture is posted 100 ms later to read the cache after they are drawn.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {

                    View v = nestedScreenShot;
                    v.setDrawingCacheEnabled(true);
                    // Copies the cached bitmap, so the capture survives when the cache is disabled
                    // on the next line.
                    bitmap = Bitmap.createBitmap(v.getDrawingCache());
                    v.setDrawingCacheEnabled(false);

                    waterMark.setVisibility(View.GONE);
                    if (hasBtnDetail)
                        btnDetail.setVisibility(View.VISIBLE);
                    linerLink.setVisibility(View.GONE);
                    // insertImage returns the new row's content URI as a string. If it returns
                    // null, Uri.parse throws and the catch below shows the failure toast instead
                    // of sharing.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "اشتراک گذاری رسید تراکنش", null));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    // Grants the receiving app read access to the MediaStore URI passed in
                    // EXTRA_STREAM.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "اشتراک گذاری تصویر رسید تراکنش..."));
                } catch (Throwable t) {
                    Toast.makeText(ReceiptActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Shows a CustomSnackbar with the given text inside the receipt's coordinator layout, using
     * the whitetrans colour as its background.
     */
    private void showEmptySnack(String message) {

        CustomSnackbar customSnackbar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack_receipt), 0);
        customSnackbar.setText(message);
        customSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.whitetrans));
        customSnackbar.show();
    }

    /**
     * Saves the receipt view as a JPEG under Pictures/Receipts on external storage, then opens it.
     * The folder is created first if missing. The same hide-and-watermark steps as shareImage run
     * before a 10 ms delayed capture, and the watermark is removed only after the file is written
     * and the media scan is requested.
     */
    private void takeScreenshot() {

        Date now = new Date();
        CharSequence nates = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            String path = Environment.getExternalStorageDirectory().toString();
            final File folder = new File(path + "/Pictures/Receipts/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            boolean hasBtnDetail = btnDetail.getVisibility() == View.VISIBLE;
            if (hasBtnDetail)
                btnDetail.setVisibility(View.GONE);
            linerLink.setVisibility(View.GONE);
            waterMark.setVisibility(View.VISIBLE);
            nestedScreenShot.setBackgroundColor(ContextCompat.getColor(ReceiptActivity.this, R.color.backround_primery_color));
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    View v = nestedScreenShot;
                    v.setDrawingCacheEnabled(true);
                    bitmap = Bitmap.createBitmap(v.getDrawingCache());
                    v.setDrawingCacheEnabled(false);
                    linerLink.setVisibility(View.GONE);
                    if (hasBtnDetail)
                        btnDetail.setVisibility(View.VISIBLE);
                    // The file name is the Date.toString() of the moment the method was entered,
                    // followed by ".jpg", so two saves in the same second write to the same file.
                    File file = new File(path + "/Pictures/Receipts/", now + ".jpg");

                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // Quality 100 keeps the highest JPEG quality; flush and close run only
                        // when compress did not throw.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        Toast.makeText(ReceiptActivity.this, "تصویر با موفقیت ذخیره گردید.", Toast.LENGTH_LONG).show();
                        openScreenshot(file);
                    } catch (FileNotFoundException ex) {

                        Toast.makeText(ReceiptActivity.this, "عدم دسترسی برای ذخیره تصویر.", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();

                        Toast.makeText(ReceiptActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
                    }

                    // Requests a media scan of the folder path; this and the broadcast below run
                    // whether or not the file write succeeded.
                    MediaScannerConnection.scanFile(ReceiptActivity.this, new String[]{folder.toString()}, new String[]{folder.getName()}, null);

                    Intent intent;
                    // From KitKat on, a scan-file broadcast is sent for the single file; older
                    // versions get an ACTION_MEDIA_MOUNTED broadcast for the storage root instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        intent.setData(contentUri);
                        ReceiptActivity.this.sendBroadcast(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path));
                        ReceiptActivity.this.sendBroadcast(intent);
                    }
                    waterMark.setVisibility(View.GONE);
                }
            }, 10);

        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(ReceiptActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fills the receipt from transactionModel and status, which its callers in onResume set
     * beforehand. It calls initUI first, hides the optional rows, and then turns rows back on case
     * by case while appending to shareText. At the end it installs the permission callback that
     * maps "1" to saving and "2" to sharing.
     */
    public void initData() {

        initUI();
        linerBillId.setVisibility(View.GONE);
        linerPayId.setVisibility(View.GONE);
        linerPin.setVisibility(View.GONE);
        linerSerial.setVisibility(View.GONE);
        linerDetail.setVisibility(View.GONE);
        linerAmount.setVisibility(View.GONE);
        // The card row appears only for card numbers of at least 14 characters, masked or not.
        if (transactionModel.getCardNumber() != null) {
            if (transactionModel.getCardNumber().length() >= 14) {
                linearCardNumber.setVisibility(View.VISIBLE);
                tvCardNumber.setText(transactionModel.getCardNumber());
            }
        }
        /*set phone number*/
        if (transactionModel.getCellNumber() != null) {
            if (transactionModel.getCellNumber().length() == 11) {
                phoneNo = transactionModel.getCellNumber();
            } else {
                phoneNo = "0" + transactionModel.getCellNumber();
            }
        }

        /*set status*/
        shareText = "";
        // Case 200 sets only the text and colour, so imgCheckStatus keeps whatever image the
        // layout gave it.
        switch (status) {
            case 1:
                tvStatus.setText("موفق");
                imgCheckStatus.setImageResource(R.drawable.ic_success);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
                break;
            case 0:
                getString(R.string.tran_result_failed);
                imgCheckStatus.setImageResource(R.drawable.ic_failed);
                tvStatus.setText("ناموفق");
                tvStatus.setTextColor(Color.RED);
                linearStatusDesc.setVisibility(View.VISIBLE);
                break;
            case 200:
                tvStatus.setText("لغو تراکنش");
                tvStatus.setTextColor(Color.RED);
                linearStatusDesc.setVisibility(View.VISIBLE);
                break;
            default:
                tvStatus.setText("نامشخص");
                imgCheckStatus.setImageResource(R.drawable.ic_failed);
                tvStatus.setTextColor(Color.RED);
                linearStatusDesc.setVisibility(View.VISIBLE);
                break;
        }
        // The first shareText line is taken from the status view itself, so it matches the label
        // chosen in the switch above.
        shareText += "وضعیت: " + tvStatus.getText().toString() + "\n";


        // When no model is present, control moves to TransactionResultActivity with the current
        // process code and status, and this screen finishes.
        if (transactionModel != null) {

            /*set image*/
            try {

                int resImgId;
                processCode = transactionModel.getPrCode();
                // Operator 7 is matched with process code 400000 or 360000 before the generic
                // charge and package branches. For 360000 the topic reflects the SIM type code
                // "71", "72" or "73", and any other code gives an empty type.
                if (transactionModel.getOperatorId() == 7 && processCode == 400000) {
                    resImgId = R.drawable.ic_wallet_2;
                } else if (transactionModel.getOperatorId() == 7 && processCode == 360000) {
                    resImgId = R.drawable.mci;
                    String type;
                    switch (transactionModel.getSimType()) {
                        case "71":
                            type = "اعتباری";
                            break;
                        case "72":
                            type = " دائمی";
                            break;
                        case "73":
                            type = " طرح-20";
                            break;
                        default:
                            type = "";
                            break;
                    }
                    tvTopic.setText("سیم کارت " + type);
                } else if (processCode == 300000) {
                    if (transactionModel.getOperatorId() == 1 || transactionModel.getOperatorId() == 7) {
                        resImgId = R.drawable.mci;
                        tvTopic.setText("شارژ مستقیم");

                    } else if (transactionModel.getOperatorId() == 2) {
                        resImgId = R.drawable.mtn;
                        if (transactionModel.getRequestType().equals(11)) {
                            tvTopic.setText("قبض");

                        } else
                            tvTopic.setText("شارژ مستقیم");
                    } else if (transactionModel.getOperatorId() == 3) {
                        resImgId = R.drawable.rightel;
                        tvTopic.setText("شارژ مستقیم");
                    } else if (transactionModel.getOperatorId() == 4) {
                        resImgId = R.drawable.ic_bill;
                        tvTopic.setText("شارژ مستقیم");
                    } else if (transactionModel.getOperatorId() == 5) {
                        resImgId = R.drawable.shatel;
                        tvTopic.setText("شارژ مستقیم");
                    } else {
                        resImgId = 0;
                    }
                    txtLogoDesc.setText("اپراتور");
                    if (transactionModel.getOperatorId().equals(11)) {
                        if (status == 0) {
                            tvDescHeader.setText("پرداخت ناموفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                            linearStatusDesc.setVisibility(View.VISIBLE);
                        } else {
                            tvDescHeader.setText("پرداخت موفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_success);
                        }
                    } else {
                        if (status == 0) {
                            tvDescHeader.setText("خرید ناموفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                            linearStatusDesc.setVisibility(View.VISIBLE);
                        } else {
                            tvDescHeader.setText("خرید موفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_success);
                        }
                    }
                } else if (processCode == 350000) {
                    tvBillType.setVisibility(View.GONE);
                    if (transactionModel.getOperatorId() == 1 || transactionModel.getOperatorId() == 7) {
                        resImgId = R.drawable.mci;
                        tvTopic.setText("بسته اینترنتی");

                    } else if (transactionModel.getOperatorId() == 2) {
                        resImgId = R.drawable.mtn;
                        tvTopic.setText("بسته اینترنتی");
                    } else if (transactionModel.getOperatorId() == 3) {
                        resImgId = R.drawable.rightel;
                        tvTopic.setText("بسته اینترنتی");
                    } else if (transactionModel.getOperatorId() == 4) {
                        resImgId = R.drawable.ic_bill;
                        tvTopic.setText("بسته اینترنتی");
                    } else if (transactionModel.getOperatorId() == 5) {
                        resImgId = R.drawable.shatel;
                        tvTopic.setText("بسته اینترنتی");
                    } else {
                        resImgId = 0;
                    }
                    txtLogoDesc.setText("اپراتور");
                    if (status == 0) {
                        tvDescHeader.setText("خرید ناموفق");
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        linearStatusDesc.setVisibility(View.VISIBLE);
                    } else {
                        tvDescHeader.setText("خرید موفق");
                        tvDescHeader.setBackgroundResource(R.drawable.border_success);
                    }

                    packageType.setText(transactionModel.getChargeAddData());
                    linearPackageType.setVisibility(View.VISIBLE);

                } else {
                    resImgId = 0;
                }
                imgLogo.setImageDrawable(ContextCompat.getDrawable(this, resImgId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The title goes on its own line, because the status line above already ends with
            // "\n".
            if (!TextUtils.isEmpty(transactionModel.getTitleFa())) {
                shareText += transactionModel.getTitleFa();
            }

            /*set amounts*/
            try {
                // Both amounts are truncated to int before formatting, so 12500.75 is formatted
                // from "12500". A null amount throws and is caught, leaving both text views as
                // they were.
                String p = String.valueOf(transactionModel.getOriginalAmount().intValue());
                tvDisplayAmount.setText((TextUtils.isEmpty(p) ? "0" : Tools.formatPriceToFarsi(p)) + " ریال");

                String affective = String.valueOf(transactionModel.getAffectiveAmount().intValue());
                tvAffectivAmount.setText((TextUtils.isEmpty(affective) ? "0" : Tools.formatPriceToFarsi(affective)) + " ریال");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cell number row stays visible only when the raw number has more than 9
            // characters; the displayed value is the normalised phoneNo.
            if (!TextUtils.isEmpty(transactionModel.getCellNumber()) && transactionModel.getCellNumber().length() > 9) {
                tvCellNo.setText(phoneNo);
                shareText += "\n" + "شماره تلفن همراه: " + phoneNo;
            } else
                linerCellNumber.setVisibility(View.GONE);

            if (processCode == 350000 && transactionModel.getChargeAddData() != null) {
                if (!transactionModel.getChargeAddData().isEmpty()) {
                    shareText += "\n" + "نوع بسته : " + transactionModel.getChargeAddData();
                }

            }
            /*Set localSerial*/
            if (!TextUtils.isEmpty(String.valueOf(transactionModel.getLocalSerial()))) {
                // The local serial is shown as the reference number and added to shareText with
                // its label.
                tvReference.setText(String.valueOf(transactionModel.getLocalSerial()));
                shareText += "\n" + "کد رهگیری کاپ: " + transactionModel.getLocalSerial();
            } else {
                linerRefNo.setVisibility(View.GONE);
            }

            /*Set PaymentRRN*/
            if (!TextUtils.isEmpty(transactionModel.getPaymentRRN()) && !transactionModel.getPaymentRRN().equals("0")) {
                linerRRN.setVisibility(View.VISIBLE);
                tvRRN.setText(transactionModel.getPaymentRRN());
                if (!TextUtils.isEmpty(String.valueOf(transactionModel.getPaymentRRN()))) {
                    shareText += "\n" + "کد رهگیری بانک: " + transactionModel.getPaymentRRN();
                }
            } else {
                linerRRN.setVisibility(View.GONE);
            }


            /*set time*/

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The server time has a 'T' between date and time, which is replaced with a space to
            // fit the pattern. SimpleDateFormat.parse ignores any text after the seconds, such as
            // a fraction or zone. Text without 'T' makes substring throw, and the catch shows the
            // unknown-time label. The value "now" uses Tools.getTodayDateTime instead.
            if (!transactionModel.getOccurrence().equals("now")) {
                try {
                    String strDate = transactionModel.getOccurrence();
                    /* the first 'T' between date and time is replaced by a space */
                    String isoDate = strDate.substring(0, strDate.indexOf('T')) + " " + strDate.substring(strDate.indexOf('T') + 1);
                    Date datetime = dateFormat.parse(isoDate);
                    String tm = Tools.calcTime(datetime, true);
                    tvTime.setText(tm);
                    shareText += "\n" + "زمان تراکنش: " + tm;
                } catch (Exception e) {

                    tvTime.setText("زمان نامشخص");
                    Timber.e(e.toString());
                }
            } else {
                String todayTime = Tools.getTodayDateTime();
                Date datetime = null;
                try {
                    datetime = dateFormat.parse(todayTime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                String tm = Tools.calcTime(datetime, true);
                tvTime.setText(tm);
                shareText += "\n" + "زمان تراکنش: " + tm;
            }

            // Second pass over the process code, filling detail rows. One try wraps the whole
            // switch, so an exception skips the rest of the current case, but the response message
            // and channel rows below still run.
            int prCodeNumber = transactionModel.getPrCode();
            try {
                switch (prCodeNumber) {
                    // Internet package: tvAffectivAmount is reused to hold the package type from
                    // getAddData(). The type row is hidden when that data is empty, and in that
                    // case the view keeps the formatted amount.
                    case 350000:
                        /*internet package*/
                        tvCellNoLabel.setText("شماره همراه");
                        linerType.setVisibility(View.VISIBLE);
                        linerCellNumber.setVisibility(View.VISIBLE);
                        tvCellNo.setText(phoneNo);
                        linerAmount.setVisibility(View.VISIBLE);
                        String amountText = TextUtils.isEmpty(String.valueOf(transactionModel.getAffectiveAmount().intValue())) ? "0" : Tools.formatPriceToFarsi(String.valueOf(transactionModel.getAffectiveAmount().intValue()));
                        tvChargeAmount.setText(amountText + " ریال");
                        shareText += "\n" + "مبلغ+ ارزش افزوده: " + tvChargeAmount.getText().toString();
                        tvTypeTitle.setText("نوع بسته");
                        if (TextUtils.isEmpty(transactionModel.getAddData())) {
                            linerType.setVisibility(View.GONE);
                        } else {
                            tvAffectivAmount.setText(transactionModel.getAddData());
                        }
                        if (!TextUtils.isEmpty(transactionModel.getAddData())) {
                            shareText += "\n" + "نوع بسته: " + tvAffectivAmount.getText().toString();
                        }
                        break;
                    case 300000:
                        /*shaje direct*/
                        if (transactionModel.getOperatorId().equals(11)) {
                            linerType.setVisibility(View.GONE);
                            tvCellNoLabel.setText("\u064e\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647");
                            tvTopic.setText("قبض دائمی ایرانسل");
                            txtLogoDesc.setText("نوع قبض");
                            tvBillType.setText("ایرانسل");
                        } else {

                            tvBillType.setVisibility(View.GONE);
                            tvTypeTitle.setText("نوع شارژ");
                            tvCellNoLabel.setText("\u064e\u0634\u0645\u0627\u0631\u0647 \u0634\u0627\u0631\u0698 \u0634\u062f\u0647");
                            // This reads tvAffectivAmount before the charge-type label below
                            // overwrites it, so shareText gets the formatted affective amount.
                            shareText += "\n" + "مبلغ+ ارزش افزوده: " + tvAffectivAmount.getText().toString();
                        }
                        linerAmount.setVisibility(View.VISIBLE);
                        String str = TextUtils.isEmpty(String.valueOf(transactionModel.getAffectiveAmount().intValue())) ? "0" : Tools.formatPriceToFarsi(String.valueOf(transactionModel.getAffectiveAmount().intValue()));
                        tvChargeAmount.setText(str + " ریال");
                        tvCellNo.setText(phoneNo);
                        linerCellNumber.setVisibility(View.VISIBLE);
                        // The request type picks the label written into tvAffectivAmount: 0, 5, 1,
                        // 2, 4 and 11 each have one, and other values keep the formatted amount.
                        int type = transactionModel.getRequestType();
                        if (type == 0) {
                            tvAffectivAmount.setText("شارژ مستقیم");
                        } else if (type == 5) {
                            tvAffectivAmount.setText("رمز شارژ");
                        } else if (type == 1) {
                            tvAffectivAmount.setText("شارژ شگفت انگیز");
                        } else if (type == 2) {
                            tvAffectivAmount.setText("شارژ شورانگیز");
                        } else if (type == 4) {
                            tvAffectivAmount.setText("شارژ دلخواه");
                        }
                        else if (type == 11) {
                            tvAffectivAmount.setText("قبض دائمی ایرانسل");
                        }

                        PinCharge pin = null;
                        // A PinCharge extra adds the PIN and serial rows and their two shareText
                        // lines; without the extra those rows stay hidden.
                        if (getIntent().hasExtra("pin")) {
                            pin = (PinCharge) getIntent().getExtras().get("pin");
                        }
                        if (pin != null) {
                            String pinStr = pin.getChargePin();
                            String serialStr = pin.getChargeSerial();
                            linerPin.setVisibility(View.VISIBLE);
                            linerSerial.setVisibility(View.VISIBLE);
                            tvPin.setText(pinStr);
                            tvSerial.setText(serialStr);
                            shareText += "\n" + "رمز شارژ: " + pinStr;
                            shareText += "\n" + "سریال شارژ: " + serialStr;
                            String msg = getString(R.string.tran_result_success_pin_message);

                            String pinMessage = pin.getString(this);

                            pin.getOperatorType();


                        }
                        break;
                    // Bill payment: the original amount is formatted with one decimal in US locale
                    // and cut at the '.', so 150000.0 becomes "150000.0" and then "150000" before
                    // formatting with the rial suffix.
                    case 320000:
                        /*ghabz*/
                        String amount = "";
                        if (transactionModel.getOriginalAmount() != null) {
                            amount = String.format(Locale.US, "%.1f", transactionModel.getOriginalAmount());
                        }
                        int index = amount.indexOf(".");
                        txtPayIdLayout.setText("مبلغ");
                        tvPayId.setText(Tools.formatPriceToFarsi(amount.substring(0, index)) + " ریال");

                        linerType.setVisibility(View.GONE);
                        tvTypeTitle.setText("نوع قبض");
                        linerBillId.setVisibility(View.VISIBLE);
                        linerPayId.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(transactionModel.getCellNumber())) {
                            linerCellNumber.setVisibility(View.GONE);
                        } else {
                            tvCellNo.setText(phoneNo);
                        }

                        // Operators 10, 11 and 12 hide the bill id row; the shareText lines below
                        // also omit the bill id for them.
                        if (transactionModel.getOperatorId().equals(10) || transactionModel.getOperatorId().equals(11) || transactionModel.getOperatorId().equals(12)) {
                            linerBillId.setVisibility(View.GONE);
                        }
                        // Bill ids are left-padded with zeros to 13 characters, but by at most
                        // three zeros. "12345678901" (11 digits) gets two zeros and becomes
                        // "0012345678901", while ids shorter than 10 characters stay as they are.
                        String bId = transactionModel.getBillId();
                        int extraLenght;
                        if ((extraLenght = 13 - bId.length()) > 0) {
                            if (extraLenght == 1) {
                                bId = "0" + bId;
                            } else if (extraLenght == 2) {
                                bId = "00" + bId;
                            } else if (extraLenght == 3) {
                                bId = "000" + bId;
                            }
                        }
                        txtLogoDesc.setText("نوع قبض");

                        // On failure the amount row (linerPayId) is hidden, and shareText gets
                        // only the bill id, without the amount.
                        if (status == 0) {
                            tvDescHeader.setText("پرداخت ناموفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                            linearStatusDesc.setVisibility(View.VISIBLE);
                            linerPayId.setVisibility(View.GONE);

                            if (!transactionModel.getOperatorId().equals(10) && !transactionModel.getOperatorId().equals(11) && !transactionModel.getOperatorId().equals(12))
                                shareText += "\n" + " شناسه قبض:" + bId;
                        } else {
                            tvDescHeader.setText("پرداخت موفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_success);
                            if (!transactionModel.getOperatorId().equals(10) && !transactionModel.getOperatorId().equals(11) && !transactionModel.getOperatorId().equals(12))
                                shareText += "\n" + " شناسه قبض:" + bId + "\n" + " مبلغ : " + Tools.formatPriceToFarsi(amount.substring(0, index)) + " ریال";
                        }

                        tvBillId.setText(bId);
                        tvBillType.setText(Tools.getCorrectBillTypeName2(this, String.valueOf(transactionModel.getOperatorId())));
                        transactionModel.getBillPayId();

                        // The icon, bill type and topic all come from Tools lookups keyed by the
                        // operator id as a string, overriding the logo chosen earlier.
                        imgLogo.setImageResource(Tools.getCorrectBillTypeIcon(String.valueOf(transactionModel.getOperatorId())));
                        try {
                            tvTopic.setText(Tools.getCorrectBillTypeName(this, String.valueOf(transactionModel.getOperatorId())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Process codes 340000 and 360000 share this SIM-card layout.
                    case 340000:
                    case 360000:
                        /*simcard*/
                        tvBillType.setVisibility(View.GONE);
                        tvTopic.setText("خرید سیمکارت");
                        txtLogoDesc.setText("اپراتور");

                        if (status == 0) {
                            tvDescHeader.setText("خرید ناموفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                            linearStatusDesc.setVisibility(View.VISIBLE);
                        } else {
                            tvDescHeader.setText("خرید موفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_success);
                        }
                        // The detail button and the sim fields it displays are set up only for
                        // status 1 with charge data containing '='.
                        if (transactionModel.getStatus() == 1) {


                            // The charge data is read as "<sim number>=<activation>" with the
                            // activation's last character dropped; "9121234567=4821Z" gives
                            // simNumber "9121234567" and activationCode "4821". The SIM type code
                            // must parse as an int for the type name lookup.
                            if (transactionModel.getChargeAddData() != null && transactionModel.getChargeAddData().contains("=")) {
                                int pFlag = transactionModel.getChargeAddData().indexOf("=");
                                simNumber = transactionModel.getChargeAddData().substring(0, pFlag);
                                activation = transactionModel.getChargeAddData().substring(pFlag + 1);
                                activationCode = activation.substring(0, activation.length() - 1);
                                simTypeCode = transactionModel.getSimType();
                                simType = Tools.getSimCardTypeName(this, Integer.parseInt(simTypeCode)) + " همراه اول ";
                                btnDetail.setVisibility(View.VISIBLE);
                            }


                        }

                        imgLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mci));
                        linerType.setVisibility(View.GONE);
                        tvTypeTitle.setText("نوع سیمکارت");
                        /*get al siminfo*/
                        if (!TextUtils.isEmpty(transactionModel.getAddData())) {
                            String addData = transactionModel.getAddData();
                            int p1 = 0, p2 = 1;

                            p1 = addData.indexOf(";");
                            p2 = addData.indexOf("=");

                            String cell = addData.substring(p1 + 1, p2);
                            if (!cell.startsWith("0")) {
                                cell = "0" + cell;
                            }
                            linerCellNumber.setVisibility(View.VISIBLE);
                            tvCellNo.setText(cell);

                            shareText += "\n" + " نوع سیمکارت:" +
                                    Tools.getSimCardTypeName(this, Integer.parseInt(transactionModel.getSimType()));
                        }

                        // A SimcardProduct extra overrides the cell number shown above and puts
                        // the SIM type name into the charge amount view. It also appends the
                        // product's own summary text to shareText.
                        if (getIntent().hasExtra("simcard")) {
                            simcard = (SimcardProduct) getIntent().getSerializableExtra("simcard");
                            tvChargeAmount.setText(Tools.getSimCardTypeName(this, simcard.getSimType()));
                            linerCellNumber.setVisibility(View.VISIBLE);
                            String cNo = simcard.getCellNumber();
                            if (!cNo.startsWith("0"))
                                cNo = "0" + cNo;
                            tvCellNo.setText(cNo);
                            String strMsg = simcard.getString(this);
                            shareText += "\n" + strMsg;

                        }
                        break;
                    // Process code 400000 shows only the amount rows, hiding both the cell number
                    // row and the type row.
                    case 400000:
                        /*charge*/
                        tvTypeTitle.setText("مبلغ شارژ");
                        linerCellNumber.setVisibility(View.GONE);
                        linerType.setVisibility(View.GONE);
                        break;
                    // Process code 0 is a generic payment titled from getTitleFa(). On success the
                    // RRN row is shown again even if the earlier RRN check hid it.
                    case 0:
                        tvTopic.setText(transactionModel.getTitleFa());
                        lnlReciptBill.setVisibility(View.GONE);
                        tvTypeTitle.setText("مبلغ");
                        if (status != 0) {
                            tvDescHeader.setText("پرداخت موفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_success);
                            linerRRN.setVisibility(View.VISIBLE);
                            tvRRN.setText(transactionModel.getPaymentRRN());
                        } else {
                            tvDescHeader.setText("پرداخت ناموفق");
                            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                            linearStatusDesc.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, TransactionResultActivity.class);
            intent.putExtra("pr_code", processCode);
            intent.putExtra("resp", status);
            startActivity(intent);
            finish();
        }

        // This code runs after the null branch above too, so it reads transactionModel unguarded.
        if (!TextUtils.isEmpty(transactionModel.getResponseMsg())) {
            tvDesc.setText(transactionModel.getResponseMsg());
        } else {
            linerDesc.setVisibility(View.GONE);
        }
        // Channel codes 5 and 59 get fixed labels; any other code hides the channel row.
        int channelType = transactionModel.getChannelType();
        switch (channelType) {
            case 5:
                tvChannelType.setText("اپلیکیشن کاپ");
                break;
            case 59:
                tvChannelType.setText("وبسایت کاپ");
                break;
            default:
                linerChannelType.setVisibility(View.GONE);

        }
        // Both the static field and this instance's field receive the same object, so onDestroy
        // can tell whether the static slot still holds this activity's callback.
        externalStoragePermissionGranteCallback = ownStoragePermissionCallback = new TasksCallback() {
            @Override
            public void onDone(String... result) {
                if (result[0].equals("1")) {
                    takeScreenshot();
                } else if (result[0].equals("2")) {
                    shareImage();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(ReceiptActivity.this, "مشکلی پیش آمده است.", Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Builds the share sheet. The picture option requests write permission with code 11 when it is
     * missing, so the grant comes back as "2" and calls shareImage; otherwise it calls shareImage
     * directly. The text option sends shareText. Both options dismiss the sheet.
     */
    public void initShareBottomSheet() {
        bottomSheetDialogShare = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_share, null);
        bottomSheetDialogShare.setContentView(view);
        LinearLayout linerSharePicture = view.findViewById(R.id.liner_share_picture);
        LinearLayout linerShareText = view.findViewById(R.id.liner_share_text);

        linerSharePicture.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ReceiptActivity.requestExternalStorage(this, externalStoragePermissionGranteCallback, 11);
            } else {
                shareImage();
            }
            bottomSheetDialogShare.dismiss();

        });
        linerShareText.setOnClickListener(v -> {
            // A masked card number is reordered around its '*' run: "1234********5678" has start 4
            // and end 11, giving "5678" + "******" + "1234". A number without '*' is used whole.
            String lastFourDigits = "";
            if (transactionModel.getCardNumber() != null) {
                String p = transactionModel.getCardNumber();
                int start = p.indexOf("*");
                int end = p.lastIndexOf("*");
                lastFourDigits += start < 0 ? p : p.substring(end + 1) + "******" + p.substring(0, start);

                if (transactionModel.getCardNumber() != null) {
                    if (transactionModel.getCardNumber().length() >= 14) {
                        shareText += ("\n" + " شماره کارت : " + lastFourDigits);
                    }
                }
            }
            // shareText is reset only by initData, so each tap on this option appends the card and
            // store lines again.
            shareText += "\n" + "اپلیکیشن کاپ در کافه بازار :";
            shareText += "\n " + "https://cafebazaar.ir/app/com.sollelia.app" + " ";



           /*sim detial*/
            if (cardSimDetail.getVisibility() == View.VISIBLE) {
                if (!simNumber.startsWith("0")) {
                    simNumber = "0" + simNumber;
                }
                shareText = null;
                shareText = "نوع سیمکارت : ";
                String type = Tools.changeEnNumToFaNum(simType);
                shareText += type;
                shareText += ("\n" + "شماره سیمکارت : ");
                shareText += simNumber;
                shareText += ("\n" + "کد فعالسازی : ");
                shareText += activationCode;
                shareText += ("\n" + "اپلیکیشن کاپ در کافه بازار :");
                String link = "https://cafebazaar.ir/app/com.sollelia.app";
                shareText += "\n " + link + " ";
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The app name resource is prefixed. Every "\n\n" becomes "\n", so "a\n\nb" is sent as
            // "a\nb", and digits are converted by Tools.changeEnNumToFaNum.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.karen_app) + "\n" + Tools.changeEnNumToFaNum(shareText.replace("\n\n", "\n")));
            startActivity(Intent.createChooser(sendIntent, "Share using ..."));

            bottomSheetDialogShare.dismiss();
        });
    }

    /**
     * Builds the support sheet. One option opens an address string resource with ACTION_VIEW. The
     * other composes a mailto to the support_email resource with the device identifier in the
     * subject, and a missing mail client is reported by a toast. The local linerSupport here is
     * the sheet's own view, not the activity field of the same name.
     */
    public void initSupportBottomSheet() {
        bottomSheetDialogSupport = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_support, null);
        bottomSheetDialogSupport.setContentView(view);
        LinearLayout linerTelegram = view.findViewById(R.id.liner_telegram);
        LinearLayout linerSupport = view.findViewById(R.id.liner_support);

        linerTelegram.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telegram_admin_address))));
            bottomSheetDialogSupport.dismiss();
        });
        linerSupport.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.support_email), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from device " + KarenApplication.getDeviceIdentifier());
            intent.putExtra(Intent.EXTRA_TEXT, "بازخورد شما ...");
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
            bottomSheetDialogSupport.dismiss();

        });
    }

    /**
     * Only a "from" value of "main" gives the default back behaviour; every other case, including
     * no extra, goes through returnHome.
     */
    @Override
    public void onBackPressed() {
        if (from.equals("main")) {
            super.onBackPressed();

        } else {

            returnHome();
        }
    }

    /**
     * Binds the toolbar, the navigation bar and the views that initData uses before initUI binds
     * them. Loading the transaction is left to onResume, so the receipt is filled only after the
     * activity is resumed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        ToolbarMenu();
        lnlRecipt = findViewById(R.id.lnl_recipt);
        imgCheckStatus = (ImageView) findViewById(R.id.img_check_status);
        tvDescHeader = findViewById(R.id.tv_desc_header);
        txtLogoDesc = findViewById(R.id.txt_logo_desc);

        tvBillType = findViewById(R.id.tv_bill_type);
        lnlReciptBill = findViewById(R.id.linear_recipt_bill);

        bottomNavigationView = findViewById(R.id.bottom_nav_receipt);
        // The save item requests write permission with code 10 when it is missing, so the grant
        // comes back as "1" and calls takeScreenshot; otherwise it saves at once. The share item
        // opens the share sheet. Returning false keeps the tapped item from being shown as
        // selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.receipt_save_menu:
                        if (ContextCompat.checkSelfPermission(ReceiptActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Passes whatever callback the static field holds at tap time, which
                            // is the one initData installed once it has run.
                            ReceiptActivity.requestExternalStorage(ReceiptActivity.this, externalStoragePermissionGranteCallback, 10);
                        } else {
                            takeScreenshot();
                        }
                        break;

                    case R.id.receipt_share_menu:
                        bottomSheetDialogShare.show();


                        break;
                }

                return false;
            }
        });

        backIcon.setOnClickListener(v -> {
            if (from.equals("main")) {
                super.onBackPressed();

            } else {

                returnHome();
            }
        });
        // progressbarContainer is inherited from CSActivity; onResume shows it during the
        // deep-link request and the success handler hides it.
        progressbarContainer = findViewById(R.id.loading_container);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        lnlViewRecipt = findViewById(R.id.lnl_view_recipt);

        lnlFirstReciveBill = findViewById(R.id.lnl_first_recive_bill);


        // Any "from" extra, whatever its value, makes the receipt container visible.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");


            lnlViewRecipt.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Hides the web-check result panel on every pause; a resume with the same VIEW intent sends
     * the request again and the response shows it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (lnlViewReciptCheckFromWeb != null) {
            if (lnlViewReciptCheckFromWeb.getVisibility() == View.VISIBLE) {
                lnlViewReciptCheckFromWeb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on each resume and chooses between three sources: a VIEW intent with data, a serialized
     * transactionModel extra, or plain "pr_code" and "resp" extras. In the last case initData is
     * not called, so the rows keep their layout defaults.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            String action;
            final Uri deepUri;
            if (getIntent().getData() != null) {
                action = getIntent().getAction();
                deepUri = getIntent().getData();
                if (null == deepUri) {
                    return;
                } else {

                    bottomNavigationView.setVisibility(View.INVISIBLE);
                    progressbarContainer.setVisibility(View.VISIBLE);
                    onPostResume();
                    Log.e("onCreate:", deepUri.toString());

                    // The URI text has the fixed prefix and every "%22" (an encoded double quote)
                    // removed. It is then split on commas with limit -1, so empty fields keep
                    // their positions. Field 9, with quotes stripped, becomes ref_no.
                    String readMessage = deepUri.toString();
                    readMessage = readMessage.replace(" https://karenpayrecipt://%22", "");
                    readMessage = readMessage.replace("%22", "");
                    String[] splitString = readMessage.split(",", -1);
                    try {
                        lnlRecipt.setVisibility(View.GONE);
                        // With fewer than ten fields the index throws before the views below are
                        // bound, and the catch leaves ref_no as it was.
                        ref_no = splitString[9].replace("\"", "");
                        tvDescription = findViewById(R.id.tv_description);
                        tvCheckStatus = findViewById(R.id.tv_check_status);
                        imgCheckResponc = findViewById(R.id.img_check_responc);
                        lnlViewReciptCheckFromWeb = findViewById(R.id.lnl_view_recipt_check_from_web);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // JSONObject.put with a null value removes the key, so a null ref_no produces
                    // an empty body.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ref_no", ref_no);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                    }

                    new MasoudService(this, Statics.RESERVE_TRANSACTION_MTI, 100011, jsonObject, new LaunchServiceTask() {
                        @Override
                        public void jobsWhenResultIsNull(String message) {

                        }

                        @Override
                        public void jobsWhenResultIsSuccessful(ResponseObject response) {
                            Type listType = new TypeToken<TransactionNewItemModel>() {
                            }.getType();
                            Gson gson = new Gson();

                            try {
                                String detial = response.getExtraData().getString("detail");
                                transactionModel = gson.fromJson(detial, listType);
                                status = transactionModel.getStatus();


                                LitePal.deleteAll(InquirySuccessPayModel.class);

                                // On success, a first stored record whose refNo matches picks a
                                // type-specific message and AdTrace event; otherwise a generic
                                // success message is used. The common success event is tracked in
                                // every success case.
                                switch (status) {
                                    case 1:
                                        if (inquirySuccessPayModels != null && !inquirySuccessPayModels.isEmpty() && inquirySuccessPayModels.get(0).getRefNo().equalsIgnoreCase(ref_no)) {
                                            switch (inquirySuccessPayModels.get(0).getType()) {
                                                case "purchesCharge":
                                                    AdTraceEvent eventBuy = new AdTraceEvent("pl10hb");
                                                    AdTrace.trackEvent(eventBuy);
                                                    tvCheckStatus.setText("خرید شارژ موفق بود...");
                                                    break;
                                                case "purches3G":
                                                    AdTraceEvent eventBuy3G = new AdTraceEvent("tgu2s0");
                                                    AdTrace.trackEvent(eventBuy3G);
                                                    tvCheckStatus.setText("خرید بسته اینترنتی موفق بود...");
                                                    break;
                                                case "purchesSimCard":
                                                    AdTraceEvent eventSimCard = new AdTraceEvent("5oqqb4");
                                                    AdTrace.trackEvent(eventSimCard);
                                                    tvCheckStatus.setText("خرید سیم کارت موفق بود...");
                                                    break;
                                                case "bill":
                                                    AdTraceEvent eventBill = new AdTraceEvent("qwz6wr");
                                                    AdTrace.trackEvent(eventBill);
                                                    tvCheckStatus.setText("پرداخت قبض موفق بود...");
                                                    break;
                                            }
                                        } else {
                                            tvCheckStatus.setText("پرداخت موفق بود...");
                                        }
                                        AdTraceEvent event = new AdTraceEvent("ein03h");
                                        AdTrace.trackEvent(event);
                                        tvDescription.setText("پرداخت با موفقیت انجام شد...");
                                        imgCheckResponc.setImageResource(R.drawable.ic_tick_success);
                                        lnlViewReciptCheckFromWeb.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        // For non-success results, an empty stored list sends the
                                        // user to MainMenuActivity and finishes this screen.
                                        // Otherwise a matching first record picks the failure
                                        // message and event, and the failure panel is shown.
                                        if (inquirySuccessPayModels.size() == 0) {
                                            Intent intent = new Intent(ReceiptActivity.this, MainMenuActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            if (inquirySuccessPayModels.get(0).getRefNo().equalsIgnoreCase(ref_no)) {
                                                switch (inquirySuccessPayModels.get(0).getType()) {
                                                    case "purchesCharge":
                                                        AdTraceEvent eventBuy = new AdTraceEvent("o68112");
                                                        AdTrace.trackEvent(eventBuy);
                                                        tvCheckStatus.setText("خرید شارژ ناموفق بود...");
                                                        break;
                                                    case "purches3G":
                                                        AdTraceEvent eventBuy3G = new AdTraceEvent("hg1bgj");
                                                        AdTrace.trackEvent(eventBuy3G);
                                                        tvCheckStatus.setText("خرید بسته اینترنتی ناموفق بود...");
                                                        break;
                                                    case "purchesSimCard":
                                                        AdTraceEvent eventSimCard = new AdTraceEvent("jwhs8r");
                                                        AdTrace.trackEvent(eventSimCard);
                                                        tvCheckStatus.setText("خرید سیم کارت ناموفق بود...");
                                                        break;
                                                    case "bill":
                                                        AdTraceEvent eventBill = new AdTraceEvent("r26vmy");
                                                        AdTrace.trackEvent(eventBill);
                                                        tvCheckStatus.setText("پرداخت قبض ناموفق بود...");
                                                        break;
                                                }

                                            } else {
                                                tvCheckStatus.setText("پرداخت ناموفق بود...");
                                            }
                                            tvDescription.setText("متاسفانه در روند پرداخت مشکلی پیش آمده است.لطفا دوباره تلاش کنید...");
                                            imgCheckResponc.setImageResource(R.drawable.ic_tick_cross_faild);
                                            lnlViewReciptCheckFromWeb.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // initData runs whenever a model was parsed, including after the
                            // redirect above; the progress view is hidden only in that case.
                            if (transactionModel != null) {
                                initData();
                                progressbarContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void jobsWhenResultIsFailed(ResponseObject response) {


                            Tools.displaySafeDialog(ReceiptActivity.this, new AnnounceDialog(ReceiptActivity.this, response.getDescription(),
                                    null, 3, null));
                        }

                        @Override
                        public void jobsWhenResultReceived(ResponseObject response) {
                            try {
                                inquirySuccessPayModels =
                                        LitePal.findAll(InquirySuccessPayModel.class);

                            } catch (LitePalSupportException e) {
                                Log.e("init_success_pay ", e.getLocalizedMessage());
                                e.printStackTrace();


                            }
                            lnlViewRecipt.setVisibility(View.VISIBLE);
                            lnlFirstReciveBill.setVisibility(View.VISIBLE);
                        }
                    }).launch();


                }

            }

        } else if (getIntent().hasExtra("transactionModel")) {
            lnlFirstReciveBill.setVisibility(View.VISIBLE);
            // status is read before initData because initData's status switch uses it. processCode
            // and status are read again afterwards inside their own try.
            transactionModel = (TransactionNewItemModel) getIntent().getSerializableExtra("transactionModel");
            status = transactionModel.getStatus();
            initData();
            try {
                processCode = transactionModel.getPrCode();
                status = transactionModel.getStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            processCode = getIntent().getExtras().getInt("pr_code");
            status = getIntent().getExtras().getInt("resp");
        }
    }

    /**
     * Clears the static callback only when it is still this instance's, so a callback installed by
     * a newer instance is kept and this destroyed activity is no longer reachable through the
     * static field.
     */
    @Override
    protected void onDestroy() {
        if (externalStoragePermissionGranteCallback == ownStoragePermissionCallback) {
            externalStoragePermissionGranteCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Starts MainMenuActivity with NEW_TASK and CLEAR_TOP from a new thread and then finishes this
     * activity; CLEAR_TOP removes activities above an existing MainMenuActivity in its task.
     */
    @Override
    protected void returnHome() {
        new Thread(() -> {
            final Intent intentToStart = new Intent(this, MainMenuActivity.class);
            intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentToStart);
            finish();
        }).start();
    }
}
