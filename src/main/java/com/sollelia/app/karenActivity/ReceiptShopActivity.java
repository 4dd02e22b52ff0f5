/*
 * Shows the receipt for one shop transaction, taken from a ShopReport passed in as a serializable
 * extra, and lets the user save it, share it or contact support. onCreate inflates the layout,
 * binds the views in initUI, and then setData fills the labels, picks the success or failure
 * header from the response and status codes, and installs the permission callback. A bottom
 * navigation bar has three actions: save a screenshot to external storage, open a share sheet
 * (image or text), or open a support sheet. When write permission is missing, the request goes out
 * with code 10 or 11, and onRequestPermissionsResult routes the grant through the shared static
 * callback to takeScreenshot or shareImage.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.ReceiptActivity;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.TasksCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ReceiptShopActivity extends CSActivity {

    /**
     * One static slot shared by every instance of this activity. setData overwrites it on each
     * creation and requestExternalStorage overwrites it on each call, so the most recently stored
     * callback is the one onRequestPermissionsResult uses.
     */
    private static TasksCallback externalStoragePermissionGranteCallback;
    String paidAmountText = "";
    String referenceNumber = "";
    String traceNumber = "";
    String phoneNumber = "";
    String cardNumber = "";
    String issuerBankName = "";
    String paymentDescription = "";
    private LinearLayout lineaerName,linearPhone;
    private TextView tvTime;
    /**
     * resultCode is derived in setData: 0 only when respCode is 0 and status is 220, otherwise 1
     * or 2 on the failure paths. respCode and statusCode hold the raw values read from shopReport.
     */
    private int resultCode, statusCode, respCode;
    private TextView tvFactorNum,tvPayTitle;
    private ImageView backIcon, imgCheckStatus, watermark;
    private LinearLayout lnlPayTitle, lnlFactorNum;
    private LinearLayout lnlDescriptionPay;
    private TextView tvBankIssuer, tvIssueTracking, tvRefNo, tvCardNum, tvName, tvPhone, tvPayAmount, tvDepositAmount, tvDescHeader, tvDescriptionPay;
    /**
     * Stays null when the launching intent has no "shopReport" extra; the reads in setData and
     * initShareBottomSheet are wrapped in try blocks that catch the resulting exceptions.
     */
    private ShopReport shopReport;
    private CardView crdReceipt;
    private Bitmap bitmap;
    private Uri uri;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Set by setData from the report's date-time text and reused by the share-text listener; it
     * stays null if parsing fails.
     */
    private Date transDate;
    private NestedScrollView nestedScreenShot;
    private BottomSheetDialog bottomSheetDialogShare;
    private BottomSheetDialog bottomSheetDialogSupport;

    /**
     * Overloads Activity.getIntent() by signature; the no-argument getIntent() in onCreate is
     * still Activity's own method. The "shopReport" key must match the one onCreate reads, and it
     * is read back with getSerializable.
     */
    public static Intent getIntent(Context context, ShopReport shopReport) {
        Intent intent = new Intent(context, ReceiptShopActivity.class);
        intent.putExtra("shopReport", shopReport);
        return intent;
    }

    /**
     * Must run after setContentView in onCreate, since every lookup resolves ids inside the
     * activity_receipt_shop layout.
     */
    private void initUI() {
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        tvDepositAmount = (TextView) findViewById(R.id.tv_deposit_amount);
        tvRefNo = (TextView) findViewById(R.id.tv_ref_no);
        tvIssueTracking = (TextView) findViewById(R.id.tv_issue_tracking);
        tvCardNum = (TextView) findViewById(R.id.tv_card_num);
        tvBankIssuer = (TextView) findViewById(R.id.tv_bank_issuer);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDescriptionPay = (TextView) findViewById(R.id.tv_description_pay);
        lnlDescriptionPay = (LinearLayout) findViewById(R.id.lnl_description_pay);
        tvDescHeader = (TextView) findViewById(R.id.tv_desc_header);
        imgCheckStatus = (ImageView) findViewById(R.id.img_check_status);
        crdReceipt = (CardView) findViewById(R.id.crd_receipt);
        tvTime = (TextView) findViewById(R.id.tv_time);
        lnlPayTitle = (LinearLayout) findViewById(R.id.liner_pay_title);
        lnlFactorNum = (LinearLayout) findViewById(R.id.liner_factor_num);
        tvFactorNum = (TextView) findViewById(R.id.tv_factor_num);
        tvPayTitle = (TextView) findViewById(R.id.tv_pay_title);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_nav_receipt_shop);
        nestedScreenShot = (NestedScrollView) findViewById(R.id.nested_screen_shot_shop);
        lineaerName = (LinearLayout) findViewById(R.id.linear_name);
        linearPhone = (LinearLayout) findViewById(R.id.linear_phone);
        watermark = (ImageView) findViewById(R.id.img_watermark);
    }

    /**
     * Opens a saved receipt image in a viewer chosen by the user; the URI is also kept in the uri
     * field.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From KitKat on, the file is exposed as a content URI through the FileProvider authority,
        // which must match a provider declared for the app, and the viewer gets a temporary read
        // grant. Older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uri = FileProvider.getUriForFile(this, "com.sollelia.app.provider", imageFile);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(imageFile);
            intent.setDataAndType(uri, "image/*");
        }
        startActivity(Intent.createChooser(intent, "نمایش تصویر رسید تراکنش ..."));
    }

    /**
     * The context is cast to Activity, so a non-activity context throws ClassCastException. The
     * callback is stored before the request so that the result handler can find it, and
     * requestCode tells the handler which action to resume.
     */
    public static void requestExternalStorage(Context context, @NonNull TasksCallback externalStoragePermissionGranteCallback, int requestCode) {
        ReceiptShopActivity.externalStoragePermissionGranteCallback = externalStoragePermissionGranteCallback;
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Fills the receipt in three independent try blocks (date, detail fields, status), so a
     * failure in one leaves the others intact. It also installs the permission callback at the
     * end.
     */
    private void setData() {
        try {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateText = shopReport.getTrdatetime();
            // date and time arrive separated by 'T'
            dateText=dateText.substring(0,dateText.indexOf('T'))+" "+dateText.substring(dateText.indexOf('T')+1);
            // The pattern uses Locale.US so the digits and separators parse the same whatever the
            // device locale is.
            transDate=sdf.parse(dateText);
            tvTime.setText(Tools.calcDateTime(transDate, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception here, for example a null requestId, skips every remaining assignment in
        // this block, so the later fields keep their layout defaults.
        try {
            if (!TextUtils.isEmpty(shopReport.getTitle())) {
                lnlPayTitle.setVisibility(View.VISIBLE);
                tvPayTitle.setText(shopReport.getTitle());
            }
            // A request id of "0", compared case-insensitively, means the invoice-number row stays
            // hidden.
            if (!shopReport.getRequestId().equalsIgnoreCase("0")) {
                tvFactorNum.setText(shopReport.getRequestId());
                lnlFactorNum.setVisibility(View.VISIBLE);
            }
            tvCardNum.setText(shopReport.getPan());
            // The amount's string form loses ".0" before digit conversion and price formatting;
            // for example, a Double of 1500.0 prints as "1500.0", becomes "1500", and then gets
            // the IRR unit string appended.
            tvPayAmount.setText(Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum(shopReport.getOrgAmount().toString().replace(".0", ""))) + getResources().getString(R.string.amount_unit_irr_fa));
            tvDepositAmount.setText(Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum(shopReport.getAmount().toString().replace(".0", ""))) + getResources().getString(R.string.amount_unit_irr_fa));
            if (!TextUtils.isEmpty(shopReport.getDesc())) {
                lnlDescriptionPay.setVisibility(View.VISIBLE);
                tvDescriptionPay.setText(shopReport.getDesc());
            }
            tvCardNum.setText(shopReport.getPan());
            tvRefNo.setText("" + shopReport.getRrn());
            tvIssueTracking.setText("" + shopReport.getTrace());
            // The phone row is shown only for a non-null, non-empty cell number; the name row is
            // hidden only when the full name is null, so an empty name still shows an empty row.
            if (shopReport.getCellNumber() != null && !shopReport.getCellNumber().isEmpty()) {
                tvPhone.setText("" + shopReport.getCellNumber());
                linearPhone.setVisibility(View.VISIBLE);
            }
            if (shopReport.getFullName() != null) {
                tvName.setText(shopReport.getFullName());
            } else {
                lineaerName.setVisibility(View.GONE);
            }
            tvBankIssuer.setText(shopReport.getIssbin());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reading both codes inside the try means a failure in these getters lands in the
            // catch below, which shows the failure header.
            respCode = shopReport.getRespcode();
            statusCode = shopReport.getStatus();
            // Only respCode 0 with status 220 gives the success header and icon. Under respCode 0,
            // statuses 100, 420 and 200 give resultCode 1 and status 500 gives 2; any other status
            // changes nothing.
            switch (respCode) {
                case 0:
                    if (statusCode == 220) {
                        resultCode = 0;
                        tvDescHeader.setBackgroundResource(R.drawable.border_success);
                        tvDescHeader.setText("تراکنش موفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_success);
                    } else if (statusCode == 100) {
                        resultCode = 1;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    } else if (statusCode == 420) {
                        resultCode = 1;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    } else if (statusCode == 500) {
                        resultCode = 2;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    } else if (statusCode == 200) {
                        resultCode = 1;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    }
                    break;
                case -1:
                    // With respCode -1, only status 100 updates the header. Other statuses leave
                    // the views and resultCode as they were.
                    if (statusCode == 100) {
                        resultCode = 1;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                        imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    }
                    break;
                case 1:
                    if (statusCode == 500) {
                        resultCode = 2;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                    } else {
                        resultCode = 1;
                        tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                        tvDescHeader.setText("تراکنش ناموفق");
                    }
                    imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    // falls through
                default:
                    // Any respCode other than 0 and -1 ends here with resultCode 2 and the failure
                    // header and icon.
                    resultCode = 2;
                    tvDescHeader.setBackgroundResource(R.drawable.border_feild);
                    tvDescHeader.setText("تراکنش ناموفق");
                    imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
                    break;
            }
        } catch (Exception e) {
            Timber.e("resp");
            // The same failure state as the default branch, so an exception still leaves a
            // definite header on screen.
            resultCode = 2;
            tvDescHeader.setBackgroundResource(R.drawable.border_feild);
            tvDescHeader.setText("تراکنش ناموفق");
            imgCheckStatus.setBackgroundResource(R.drawable.ic_failed);
        }


        // Maps the result strings sent by onRequestPermissionsResult to actions: "1" (request code
        // 10) resumes the save and "2" (request code 11) resumes the image share.
        externalStoragePermissionGranteCallback = new TasksCallback() {
            @Override
            public void onDone(String... results) {
                if (results[0].equals("1"))
                    takeScreenshot();
                else if (results[0].equals("2"))
                    shareImage();
            }

            @Override
            public void onFailed() {
                Toast.makeText(ReceiptShopActivity.this, "مشکلی پیش آمده است.", Toast.LENGTH_SHORT).show();
            }
        };
    }



    private void shareAndDownload () {

    }

    /**
     * Captures the receipt view as a bitmap, inserts it into the media store and offers it to
     * other apps through a send chooser.
     */
    private void shareImage() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        watermark.setVisibility(View.VISIBLE);
        nestedScreenShot.setBackgroundColor(ContextCompat.getColor(this, R.color.backround_primery_color));
        // The capture is posted with a delay instead of running at once, so the watermark and
        // background change can be drawn before the drawing cache is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    View v1 = nestedScreenShot;
                    v1.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                    ReceiptShopActivity.this.bitmap = bitmap;
                    v1.setDrawingCacheEnabled(false);
                    // insertImage returns null when the insert fails; Uri.parse(null) then throws,
                    // and the Throwable catch shows the error toast.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "اشتراک گذاری رسید تراکنش", null);
                    Uri bmpUri = Uri.parse(path);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری تصویر رسید تراکنش..."));
                } catch (Throwable e) {
                    Toast.makeText(ReceiptShopActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the watermark appears only in the
                // captured image.
                watermark.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Writes the captured receipt as a JPEG under Pictures/SolleLia, opens it in a viewer and asks
     * the media scanner to index it.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        // The images go under Pictures/SolleLia in external storage. This needs the write
        // permission checked before this method is called.
        final String storagePath = Environment.getExternalStorageDirectory().toString();
        File picturesFolder = new File(storagePath + "/Pictures/SolleLia/");
        if (!picturesFolder.exists()) {
            // mkdirs creates any missing parent folders; its result is not checked, so a failure
            // shows up later as a FileNotFoundException when the file is opened.
            picturesFolder.mkdirs();
        }
        watermark.setVisibility(View.VISIBLE);
        nestedScreenShot.setBackgroundColor(ContextCompat.getColor(this, R.color.backround_primery_color));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View v1 = nestedScreenShot;
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                ReceiptShopActivity.this.bitmap = bitmap;
                v1.setDrawingCacheEnabled(false);
                try {
                    // The file name is the Date's toString value at the moment this method was
                    // called, plus ".jpg", so each save normally gets a new file.
                    File imageFile = new File(storagePath + "/Pictures/SolleLia/", now + ".jpg");
                    OutputStream fout = new FileOutputStream(imageFile);
                    // Quality 100 is the maximum JPEG quality, which keeps the receipt text sharp.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    Toast.makeText(ReceiptShopActivity.this, "تصویر با موفقیت ذخیره گردید.", Toast.LENGTH_LONG).show();
                    // The viewer opens before the scan requests below, so the file is opened
                    // directly by its URI.
                    openScreenshot(imageFile);
                    MediaScannerConnection.scanFile(ReceiptShopActivity.this, new String[]{picturesFolder.toString()}, new String[]{picturesFolder.getName()}, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(imageFile));
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storagePath));
                        sendBroadcast(intent);
                    }
                } catch (FileNotFoundException e) {
                    // FileOutputStream throws this when the file cannot be created, for example
                    // when write access to external storage is missing.
                    Toast.makeText(ReceiptShopActivity.this, "عدم دسترسی برای ذخیره تصویر.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(ReceiptShopActivity.this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
                }
                watermark.setVisibility(View.GONE);
            }
        }, 10);
    }

    @Override
    protected void fillHelp() {

    }

    /**
     * Builds the share sheet, which has two options. Receipt values are snapshotted into fields
     * here, once, so the text option reuses them instead of reading shopReport again.
     */
    public void initShareBottomSheet() {
        bottomSheetDialogShare = new BottomSheetDialog(this);
        View viewShare = getLayoutInflater().inflate(R.layout.bottom_sheet_share, null);
        bottomSheetDialogShare.setContentView(viewShare);
        LinearLayout ln_share_picture = (LinearLayout) viewShare.findViewById(R.id.liner_share_picture);
        LinearLayout lnl_share_text = (LinearLayout) viewShare.findViewById(R.id.liner_share_text);
        ln_share_picture.setOnClickListener(v -> {
            // With write permission missing, the request goes out with code 11 and the callback
            // later runs shareImage; otherwise the image is shared at once. The sheet closes in
            // both cases.
            if (ContextCompat.checkSelfPermission(ReceiptShopActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestExternalStorage(ReceiptShopActivity.this, externalStoragePermissionGranteCallback, 11);
            else shareImage();
            bottomSheetDialogShare.dismiss();
        });

        String amount = "";
        try {
            // This rounds instead of trimming text, so a value of 1500.6 becomes 1501 before
            // formatting.
            amount = !TextUtils.isEmpty(String.valueOf(shopReport.getAmount()))
                    ? Tools.formatPriceToFarsi(String.valueOf((int) Math.round(shopReport.getAmount().doubleValue()))) : "0";
            amount += getResources().getString(R.string.amount_unit_irr_fa);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }
        try {
            paidAmountText = !TextUtils.isEmpty(String.valueOf(shopReport.getOrgAmount()))
                    ? Tools.formatPriceToFarsi(String.valueOf((int) Math.round(shopReport.getOrgAmount().doubleValue())))
                    : "0";
            paidAmountText += getResources().getString(R.string.amount_unit_irr_fa);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }
        try {
            // String.valueOf turns a null rrn into "null", so the extra comparison keeps a null
            // reference number out of the shared text.
            referenceNumber = !TextUtils.isEmpty(String.valueOf(shopReport.getRrn())) && !String.valueOf(shopReport.getRrn()).equals("null") ? String.valueOf(shopReport.getRrn()) : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("rrn:");
        }
        try {
            traceNumber = !TextUtils.isEmpty(String.valueOf(shopReport.getTrace())) ? String.valueOf(shopReport.getTrace()) : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("refNo:");
        }
        try {
            // The number is kept only when it is non-empty and Tools.convertToNumber also yields a
            // non-empty result; otherwise the phone line is left out of the shared text.
            phoneNumber = !TextUtils.isEmpty(shopReport.getCellNumber()) && !TextUtils.isEmpty(Tools.convertToNumber(shopReport.getCellNumber())) ? shopReport.getCellNumber() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("cellNo:");
        }
        try {
            cardNumber = !TextUtils.isEmpty(shopReport.getPan()) && !TextUtils.isEmpty(Tools.convertToNumber(shopReport.getPan())) ? shopReport.getPan() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("pan:");
        }
        try {
            // The issuer is dropped when it is empty or equals the fixed literal in the
            // comparison.
            issuerBankName = !TextUtils.isEmpty(shopReport.getIssbin()) && !shopReport.getIssbin().equals("کارت بانکی") ? shopReport.getIssbin() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }
        try {
            if (!TextUtils.isEmpty(String.valueOf(shopReport.getTermid()))) {
                String.valueOf(shopReport.getTermid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("termId:");
        }
        try {
            if (!TextUtils.isEmpty(shopReport.getRespmsg())) {
                shopReport.getRespmsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("msg:");
        }
        try {
            // An empty description becomes "" so that the share text can skip its line.
            paymentDescription = !TextUtils.isEmpty(shopReport.getDesc()) ? shopReport.getDesc() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("desc:");
        }
        try {
            if (!TextUtils.isEmpty(shopReport.getChannelType()))
                shopReport.getChannelType();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("channelType");
        }
        // Builds a multi-line text with one line per available value, skipping empty ones, and
        // sends it as plain text.
        lnl_share_text.setOnClickListener(v -> {
            String text = "مبلغ پرداختی: " + Tools.changeEnNumToFaNum(paidAmountText) +
                    (TextUtils.isEmpty(shopReport.getFullName()) ? "" : "\nنام پرداخت کننده: " + Tools.changeEnNumToFaNum(shopReport.getFullName())) +
                    (TextUtils.isEmpty(Tools.calcDateTime(transDate, true)) ? "" : "\nتاریخ تراکنش: " + Tools.calcDateTime(transDate, true)) +
                    (TextUtils.isEmpty(referenceNumber) ? "" : "\nشماره مرجع: " + Tools.changeEnNumToFaNum(referenceNumber)) +
                    (TextUtils.isEmpty(traceNumber) ? "" : "\nشماره پیگیری: " + Tools.changeEnNumToFaNum(traceNumber));
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                // For a masked number, the part after the last '*' goes first, then six stars,
                // then the part before the first '*'. For example, "1111****2222" (first star at
                // 4, last at 7) becomes "2222******1111", and it is added only when the masked
                // number has at least 10 characters. An unmasked number is added as it is.
                if (phoneNumber.contains("*")) {
                    int cellno1 = phoneNumber.indexOf("*");
                    int cellno2 = phoneNumber.lastIndexOf("*");
                    String cellNo = phoneNumber.substring(cellno2 + 1) + "******" + phoneNumber.substring(0, cellno1);
                    if (phoneNumber.length() >= 10) {
                        text += TextUtils.isEmpty(phoneNumber) ? "" : "\nشماره تلفن همراه: " + Tools.changeEnNumToFaNum(cellNo);
                    }
                } else {
                    text += TextUtils.isEmpty(phoneNumber) ? "" : "\nشماره تلفن همراه: " + Tools.changeEnNumToFaNum(phoneNumber);
                }
            }
            // Only masked card numbers are shared, and only when they have at least 14 characters.
            // With the same reordering, "123456******7890" (stars at 6 to 11) becomes
            // "7890******123456".
            if (cardNumber != null && cardNumber.contains("*")) {
                int card1 = cardNumber.indexOf("*");
                int card2 = cardNumber.lastIndexOf("*");
                String cardNo = cardNumber.substring(card2 + 1) + "******" + cardNumber.substring(0, card1);
                if (cardNumber.length() >= 14) {
                    text += "\n شماره کارت : " + Tools.changeEnNumToFaNum(cardNo);
                }
            }
            text += TextUtils.isEmpty(issuerBankName) ?
                    "" : "\nصادرکننده کارت: " + issuerBankName;
            text += TextUtils.isEmpty(paymentDescription) ?
                    "" : "\nشرح پرداخت: " + paymentDescription.replace("\n\n", "\n");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The app-name string goes on the first line, above the receipt lines.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.karen_app) + "\n" + text);
            startActivity(Intent.createChooser(sharingIntent, "Share using ..."));
            bottomSheetDialogShare.dismiss();

        });
    }

    /**
     * Builds the support sheet. The email option opens a mail composer addressed to the support
     * address.
     */
    public void initSupportBottomSheet() {
        bottomSheetDialogSupport = new BottomSheetDialog(this);
        View viewSupport = getLayoutInflater().inflate(R.layout.bottom_sheet_support, null);
        bottomSheetDialogSupport.setContentView(viewSupport);
        LinearLayout lnl_telegram_support = (LinearLayout) viewSupport.findViewById(R.id.liner_telegram);
        LinearLayout lnl_email_support = (LinearLayout) viewSupport.findViewById(R.id.liner_support);
        lnl_telegram_support.setOnClickListener(v -> {
            bottomSheetDialogSupport.dismiss();
        });
        lnl_email_support.setOnClickListener(v -> {
            // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.support_email), null));
            // The subject carries the device identifier from KarenApplication, so support can tell
            // which device sent the message.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from device " + KarenApplication.getDeviceIdentifier());
            emailIntent.putExtra(Intent.EXTRA_TEXT, "بازخورد شما ...");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                // startActivity throws this when no app can handle the intent; the toast replaces
                // a crash.
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
            bottomSheetDialogSupport.dismiss();
        });
    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * The order matters: views are bound before setData fills them, and setData installs the
     * permission callback before any menu action can use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_shop);
        Intent intent = getIntent();
        if (intent.hasExtra("shopReport")) {
            // Without the extra, shopReport stays null and every later read of it goes through the
            // try blocks.
            shopReport = (ShopReport) intent.getExtras().getSerializable("shopReport");
        }
        ToolbarMenu();
        initUI();
        setData();
        shareAndDownload();
        // The shared receipt menu has share and save only; this bar also reaches the support sheet.
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.receipt_support_menu, Menu.NONE, R.string.receipt_support_menu);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.receipt_save_menu:
                        if (ContextCompat.checkSelfPermission(ReceiptShopActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            ReceiptActivity.requestExternalStorage(ReceiptShopActivity.this, externalStoragePermissionGranteCallback, 10);
                        else takeScreenshot();
                        break;
                    case R.id.receipt_share_menu:
                        bottomSheetDialogShare.show();
                        break;
                    case R.id.receipt_support_menu:
                        bottomSheetDialogSupport.show();
                        break;
                }
                // Returning false keeps the tapped item from being shown as selected, so all
                // items act as plain buttons.
                return false;
            }
        });
        // Both sheets are built after the listener is attached but before any tap can arrive, so
        // the show calls in the listener find them created.
        initShareBottomSheet();
        initSupportBottomSheet();
    }

    /**
     * The storage request is for a single permission, so only the first entry of each array is
     * checked. Request code 10 resumes the save, 11 resumes the image share, and a refusal calls
     * onFailed, which shows an error toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NotNull int[] grantResults) {
        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED && externalStoragePermissionGranteCallback != null) {
            if (requestCode == 10) externalStoragePermissionGranteCallback.onDone("1");
            else if (requestCode == 11) externalStoragePermissionGranteCallback.onDone("2");
        } else externalStoragePermissionGranteCallback.onFailed();
    }
}
