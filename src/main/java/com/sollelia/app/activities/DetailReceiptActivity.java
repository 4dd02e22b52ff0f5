/*
 * Shows the receipt of one transaction and lets the user save it, share it or ask for support
 * about it. onCreate reads a serialized TransactionNewItemModel from the intent. When that is
 * absent, it reads only the pr_code and resp extras and hands off to TransactionResultActivity at
 * once. With a model it sets the status label, hides every optional row, then shows and fills the
 * rows chosen by process code, appending the same facts to shareText, which the text share and the
 * support screen reuse. Saving and sharing an image both capture crdReceipt as a bitmap; when
 * storage permission is missing they go through a static TasksCallback keyed by request codes 10
 * and 11.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sollelia.app.R;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.TasksCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class DetailReceiptActivity extends CSActivity {

    /**
     * Static so that requestExternalStorage, a static method, can store it. onCreate sets it to
     * ownStorageCallback and onRequestPermissionsResult reads it. Because every instance shares
     * it, the callback of the last created activity wins.
     */
    private static TasksCallback externalStoragePermissionGranteCallback;
    private ImageView imgLogo;
    private CardView crdReceipt;
    private LinearLayout linerDetail, linerSupport, linerShare, linerChannelType, linerSave, linerPayId, linerBillId, linerCellNumber,
            linerStatus, linerTime, linerDesc, linerRefNo, linerRRN, linerType, linerLink, linerSerial, linerPin;
    private TextView tvBillId, tvPayId, tvCellNo, tvDesc, tvReference, tvTime, tvRRN, tvStatus, tvDisplayAmount, tvTopic,
            tvType, tvPinLabel, tvSerialLabel, tvPin, tvSerial, tvLink, tvCellNoLabel, tvChannelType, tvDetail;
    private TextView tvTypeTitle;
    private Button btnReturn;
    private TransactionNewItemModel transactionModel;
    /**
     * Both stay 0 when no value is read, and status 0 selects the first status label in onCreate.
     */
    private int processCode = 0;
    private int status = 0;
    /**
     * shareText grows line by line in onCreate and is read only later, by the share-text and
     * support click handlers.
     */
    private String from = "", shareText = "";
    private BottomSheetDialog bottomSheetDialogSupport, bottomSheetDialogShare;
    /**
     * Kept only to compare identity in onDestroy, so a destroyed activity clears the static
     * callback only while it still points at its own callback.
     */
    private TasksCallback ownStorageCallback;


    /**
     * Must run after setContentView, since every lookup goes to the activity layout, and before
     * the rest of onCreate, which writes into these views. The bottom sheets are built last
     * because their setup attaches click handlers to linerShare and linerSupport, which are bound
     * here.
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
        linerStatus = findViewById(R.id.liner_status);
        linerTime = findViewById(R.id.liner_time);
        linerRefNo = findViewById(R.id.liner_ref_no);
        linerLink = findViewById(R.id.liner_link);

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
        tvType = findViewById(R.id.tv_affective_amount);
        tvTypeTitle = findViewById(R.id.tv_type_title);
        tvLink = findViewById(R.id.tv_link);
        tvChannelType = findViewById(R.id.tv_channel_type);
        tvDetail = findViewById(R.id.tv_detail);
        tvCellNoLabel = findViewById(R.id.tv_cell_no_label);


        tvLink.setOnClickListener(v -> {
            String url = getString(R.string.website_address_redirect);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        // With permission granted, this captures and writes at once. Otherwise it asks with
        // request code 10, and onRequestPermissionsResult turns a grant into onDone("1"), which
        // calls takeScreenshot.
        linerSave.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestExternalStorage(this, externalStoragePermissionGranteCallback, 10);
            else
                takeScreenshot();
        });

        btnReturn.setOnClickListener(v -> {
            returnHome();
        });

        initShareBottomSheet();
        initSupportBottomSheet();
    }


    /**
     * Opens the saved JPEG through a chooser, using a file Uri built straight from the path that
     * takeScreenshot wrote.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(Intent.createChooser(intent, "نمایش تصویر رسید تراکنش ..."));
    }

    /**
     * The context is cast to Activity, so callers must pass one. The callback is stored before the
     * request so that onRequestPermissionsResult, called later with the same requestCode, can find
     * it.
     */
    protected static void requestExternalStorage(Context context, @NonNull TasksCallback externalStoragePermissionGranteCallback, int requestCode) {
        DetailReceiptActivity.externalStoragePermissionGranteCallback = externalStoragePermissionGranteCallback;
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }


    /**
     * Captures the receipt card and offers it to other apps as a JPEG. The bitmap is inserted into
     * the system MediaStore, and the returned content Uri string is parsed and attached as
     * EXTRA_STREAM with read permission granted to the receiver. Any Throwable from the capture,
     * the insert or the chooser is caught and shown as a short toast.
     */
    private void shareImage() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String res = "عملیات با مشکل مواجه شد.";
        try {

            View u = crdReceipt;
            // the link row is hidden so it does not appear in the captured receipt
            linerLink.setVisibility(View.GONE);

            u.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(u.getDrawingCache());
            u.setDrawingCacheEnabled(false);
            // Restored straight after the copy, so only the image lacks the link row.
            linerLink.setVisibility(View.VISIBLE);


            String pathOfBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    "اشتراک گذاری رسید تراکنش", null);
            Uri bmpUri = Uri.parse(pathOfBmp);
            final Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent1.setType("image/jpeg");
            emailIntent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent1.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(emailIntent1, "اشتراک گذاری تصویر رسید تراکنش..."));

        } catch (Throwable e) {
            res = "عملیات با مشکل مواجه شد.";
            Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the receipt card as a JPEG under the external storage root in Pictures/Kook, creating
     * the folders if needed, then opens it. On success it returns before the toast. A
     * FileNotFoundException from opening the file gets its own message, and any other Throwable
     * gets the general one.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String res = "عملیات با مشکل مواجه شد.";
        try {

            String path = Environment.getExternalStorageDirectory().toString();

            File file = new File(path + "/Pictures/Kook/");
            if (!file.exists()) {
                file.mkdirs();
            }
            View u = crdReceipt;

            // Hidden for the capture and restored after it, as in shareImage.
            linerLink.setVisibility(View.GONE);

            u.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(u.getDrawingCache());
            u.setDrawingCacheEnabled(false);
            linerLink.setVisibility(View.VISIBLE);


            // The file name is the capture time in milliseconds.
            File imageFile = new File(path + "/Pictures/Kook/", now.getTime() + ".jpg");

            FileOutputStream outputStream = new FileOutputStream(imageFile);

            try {
                // Quality 100 is the highest JPEG quality. The finally block closes the stream
                // even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            openScreenshot(imageFile);
            return;

        } catch (FileNotFoundException io) {
            res = "عدم دسترسی برای ذخیره تصویر.";
        } catch (Throwable e) {
            res = "عملیات با مشکل مواجه شد.";
        }
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attempt() {
    }

    @Override
    protected void fillHelp() {
    }

    @Override
    protected void returnHome() {

        // User type 1 goes to MapsActivity and every other type goes to ShopListActivity2. Because
        // the two branches cover every value, the empty Intent is always replaced.
        new Thread(() -> {
            Intent i = new Intent();

            if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                i = new Intent(this, ShopListActivity2.class);
            } else if (Statics.getUserType() == Statics.USER_TYPE_NORMAL) {
                i = new Intent(this, MapsActivity.class);
            }

            // CLEAR_TOP removes the activities above an existing instance of the target, and
            // finish closes this receipt so Back does not return to it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }).start();
    }

    /**
     * Builds the share sheet once, and linerShare only shows it. Both options in the sheet dismiss
     * it after acting.
     */
    public void initShareBottomSheet() {

        bottomSheetDialogShare = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_share, null);
        bottomSheetDialogShare.setContentView(sheetView);
        LinearLayout linerSharePicture = sheetView.findViewById(R.id.liner_share_picture);
        LinearLayout linerShareText = sheetView.findViewById(R.id.liner_share_text);

        linerSharePicture.setOnClickListener(v -> {
            // Uses the same permission flow as saving, but with request code 11, which
            // onRequestPermissionsResult maps to onDone("2") and so to shareImage. The sheet is
            // dismissed whether or not a request was needed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestExternalStorage(this, externalStoragePermissionGranteCallback, 11);
            else
                shareImage();
            bottomSheetDialogShare.dismiss();
        });

        linerShareText.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            // The message is the app name on one line followed by shareText. Each blank line is
            // collapsed into a single newline, and the result is passed through
            // Tools.changeFaNumToEnNum.
            String msg = getString(R.string.karen_app) + "\n" +
                    Tools.changeFaNumToEnNum(shareText.replace("\n\n", "\n"));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share using ..."));
            bottomSheetDialogShare.dismiss();
        });

        linerShare.setOnClickListener(v -> {
            bottomSheetDialogShare.show();
        });
    }

    /**
     * Builds the support sheet once, and linerSupport only shows it. One option opens the
     * configured Telegram address; the other starts SupportActivity.
     */
    public void initSupportBottomSheet() {

        bottomSheetDialogSupport = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_support, null);
        bottomSheetDialogSupport.setContentView(sheetView);
        LinearLayout telegramLiner = sheetView.findViewById(R.id.liner_telegram);
        LinearLayout supportLiner = sheetView.findViewById(R.id.liner_support);

        telegramLiner.setOnClickListener(v -> {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.telegram_admin_address))));
            bottomSheetDialogSupport.dismiss();
        });

        supportLiner.setOnClickListener(v -> {
            Intent i = new Intent(DetailReceiptActivity.this, SupportActivity.class);
            // The extra keyed "transactionModel" carries the receipt text from shareText, with
            // blank lines collapsed, not the model object.
            i.putExtra("transactionModel", shareText.replace("\n\n", "\n"));
            startActivity(i);
            bottomSheetDialogSupport.dismiss();
        });

        linerSupport.setOnClickListener(v -> bottomSheetDialogSupport.show());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_receipt);

        // With a model, the process code and status come from it, and the catch covers a failed
        // read, leaving both at 0. Without a model, Bundle.getInt returns 0 for a missing key, so
        // absent extras also give 0.
        if (getIntent().hasExtra("transactionModel")) {

            transactionModel = (TransactionNewItemModel) getIntent().getSerializableExtra("transactionModel");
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

        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }

        initUI();

        // Status 1 is shown in green. Status 0, status 200 and any other value each get their own
        // label in red.
        switch (status) {
            case 0:
                String masg = getString(R.string.tran_result_failed);
                tvStatus.setText("ناموفق");
                tvStatus.setTextColor(Color.RED);
                break;
            case 1:
                tvStatus.setText("موفق");
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
                break;
            case 200:
                tvStatus.setText("لغو تراکنش");
                tvStatus.setTextColor(Color.RED);
                break;
            default:
                tvStatus.setText("نامشخص");
                tvStatus.setTextColor(Color.RED);
                break;
        }

        // Every optional row starts hidden, and the branches below show only what applies.
        // INVISIBLE keeps the amount's space in the layout, while GONE removes a row entirely.
        tvDisplayAmount.setVisibility(View.INVISIBLE);
        linerBillId.setVisibility(View.GONE);
        linerCellNumber.setVisibility(View.GONE);
        linerPayId.setVisibility(View.GONE);
        linerRRN.setVisibility(View.GONE);
        linerDetail.setVisibility(View.GONE);
        linerTime.setVisibility(View.GONE);
        linerStatus.setVisibility(View.GONE);
        linerDetail.setVisibility(View.GONE);
        linerDesc.setVisibility(View.GONE);
        linerChannelType.setVisibility(View.GONE);
        linerRefNo.setVisibility(View.GONE);


        // Taken from tvStatus after the switch, so the shared text uses the same label as the
        // screen.
        shareText += "وضعیت: " + tvStatus.getText().toString() + "\n";

        if (transactionModel != null) {
            try {
                // Order matters. Operator 7 with code 400000 or 365000 is matched first, and only
                // otherwise do codes 395000 and 355000 pick a logo by operator. If nothing
                // matches, imageResource stays 0, getDrawable fails and the catch leaves imgLogo
                // unchanged.
                int imageResource = 0;
                if (transactionModel.getOperatorId() == 7 && processCode == 400000)
                    imageResource = R.drawable.ic_wallet_2;
                else if (transactionModel.getOperatorId() == 7 && processCode == 365000)
                    imageResource = R.drawable.ic_sim;
                else if (
                        (processCode == 395000 ||
                                processCode == 355000)) {
                    switch (transactionModel.getOperatorId()) {

                        case 1:
                        case 7:
                            imageResource = R.drawable.ic_mci_hamrahe_aval;
                            break;
                        case 2:
                            imageResource = R.drawable.ic_mtn_irancell;
                            break;
                        case 3:
                            imageResource = R.drawable.ic_rightel_logo2;
                            break;
                        case 4:
                            imageResource = R.drawable.ic_bill;
                            break;
                    }
                }

                imgLogo.setImageDrawable(ContextCompat.getDrawable(this, imageResource));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvTopic.setText(transactionModel.getTitleFa());
            shareText += transactionModel.getTitleFa();
            // intValue drops any fraction, so an amount of 12500.7 becomes "12500" before
            // Tools.formatPriceToFarsi formats it.
            String customerPayAmount = !TextUtils.isEmpty(String.valueOf(transactionModel.getOriginalAmount().intValue())) ? Tools.formatPriceToFarsi(String.valueOf(transactionModel.getOriginalAmount().intValue())) : "0";
            tvDisplayAmount.setText(customerPayAmount + " ریال");

            // The row shows only for numbers longer than 10 characters. An 11-digit number is
            // shown and added to shareText, while one of 10 or fewer stays hidden.
            if (transactionModel.getCellNumber().length() > 10) {
                linerCellNumber.setVisibility(View.VISIBLE);
                tvCellNo.setText(transactionModel.getCellNumber());
                shareText += "\nشماره تلفن همراه: " + transactionModel.getCellNumber();
            } else {
                linerCellNumber.setVisibility(View.GONE);
            }
            tvReference.setText(String.valueOf(transactionModel.getLocalSerial()));
            shareText += "\nشماره رهگیری کاپ: " + transactionModel.getLocalSerial();
            // An empty RRN or the value "0" counts as no RRN, so the row stays hidden and nothing
            // is added to the shared text.
            if (!TextUtils.isEmpty(transactionModel.getPaymentRRN()) && !transactionModel.getPaymentRRN().equals("0")) {
                linerRRN.setVisibility(View.VISIBLE);
                tvRRN.setText(transactionModel.getPaymentRRN());
                shareText += "\nشماره مرجع: " + transactionModel.getPaymentRRN();
            } else {
                linerRRN.setVisibility(View.GONE);
            }
            // Locale.US keeps parsing independent of the device language. The text must match this
            // pattern once the 'T' is replaced.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date = "";
            // When occurrence is "now", the current value from Tools.getTodayDateTime is used
            // instead. If that text does not parse, date1 stays null and is passed to
            // Tools.calcTime as it is.
            if (!transactionModel.getOccurrence().equals("now")) {
                try {
                    String occurence = transactionModel.getOccurrence();
                    // ISO timestamp: the 'T' separator is replaced by a space
                    String occ = occurence.substring(0, occurence.indexOf('T')) + " " + occurence.substring(occurence.indexOf('T') + 1);
                    date = Tools.calcTime(sdf.parse(occ), true);
                    tvTime.setText(date);
                    shareText += "\nزمان تراکنش: " + date;
                } catch (Exception e) {
                    date = "زمان نامشخص";
                    tvTime.setText(date);
                    Timber.e(e.toString());
                }
            } else {
                date = Tools.getTodayDateTime();
                Date date1 = null;
                try {
                    date1 = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                date = Tools.calcTime(date1, true);
                tvTime.setText(date);
                shareText += "\nزمان تراکنش: " + date;
            }
            // Reset before the process-code branches, which show only the rows each case needs.
            linerBillId.setVisibility(View.GONE);
            linerPayId.setVisibility(View.GONE);
            linerPin.setVisibility(View.GONE);
            linerSerial.setVisibility(View.GONE);

            // Read again from the model, and it shadows the field within this block. Any exception
            // in the branches below is caught at the end, so the rest of the failing branch is
            // skipped and its rows stay as they were.
            int processCode = transactionModel.getPrCode();

            try {
                if (processCode == 355000) {

                    tvTypeTitle.setText("نوع بسته");
                    tvType.setText(transactionModel.getAddData());


                } else if (processCode == 400000) {

                    tvTypeTitle.setText("مبلغ شارژ");
                    linerCellNumber.setVisibility(View.GONE);
                    linerType.setVisibility(View.GONE);

                } else if (processCode == 395000 && !transactionModel.getpType().equals("74")) {

                    tvTypeTitle.setText("مبلغ شارژ");
                    int type = Integer.parseInt(transactionModel.getPType());
                    if (type == 0) {
                        tvType.setText("شارژ مستقیم");
                    } else if (type == 5) {
                        tvType.setText("رمز شارژ");
                    } else if (type == 1) {
                        tvType.setText("شارژ شگفت انگیز");
                    } else if (type == 2) {
                        tvType.setText("شارژ شورانگیز");
                    } else if (type == 4) {
                        tvType.setText("شارژ دلخواه");
                    }
                    shareText += "\n" + tvType.getText().toString();

                    if (type == 5) {

                        linerSerial.setVisibility(View.VISIBLE);
                        linerPin.setVisibility(View.VISIBLE);
                        linerType.setVisibility(View.VISIBLE);
                        linerDetail.setVisibility(View.GONE);
                        linerRefNo.setVisibility(View.GONE);
                        // The pin and serial come from a "pin" intent extra when present.
                        // Otherwise add data such as "1234=5678" gives pin "1234" and serial
                        // "5678". Without an '=' the substring call throws and the outer catch
                        // ends the branch. With neither source, the new PinCharge keeps its
                        // default values.
                        PinCharge pinCharge = new PinCharge();
                        if (getIntent().hasExtra("pin")) {
                            pinCharge = (PinCharge) getIntent().getExtras().get("pin");
                        } else if (!TextUtils.isEmpty(transactionModel.getAddData())) {
                            // add data holds "pin=serial"
                            pinCharge.setChargePin(transactionModel.getAddData().substring(0, transactionModel.getAddData().indexOf("=")));
                            pinCharge.setChargeSerial(transactionModel.getAddData().substring(transactionModel.getAddData().indexOf("=") + 1));
                        }
                        final String chargeResponse;
                        final String chargePin;
                        final String chargeSerial;

                        tvPinLabel.setText("رمز شارژ");
                        tvSerialLabel.setText("سریال شارژ");
                        shareText += "\nرمز شارژ: " + pinCharge.getChargePin();
                        shareText += "\nسریال شارژ: " + pinCharge.getChargeSerial();
                        tvPin.setText(pinCharge.getChargePin());
                        tvSerial.setText(pinCharge.getChargeSerial());

                        if (pinCharge == null) {
                            chargeResponse = getString(R.string.tran_result_success_topup);
                        } else {
                            chargePin = pinCharge.getChargePin();
                            chargeSerial = pinCharge.getChargeSerial();


                            tvPin.setText(chargePin);
                            tvSerial.setText(chargeSerial);

                            chargeResponse = getString(R.string.tran_result_success_pin_message);
                            pinCharge.getString(this);
                            pinCharge.getOperatorType();
                        }

                    }

                } else if (processCode == 395000 && transactionModel.getpType().equals("74")) {

                    // Activation-card receipts reuse the pin and serial rows under different
                    // labels. The type shown is the title with one fixed phrase removed.
                    linerSerial.setVisibility(View.VISIBLE);
                    linerPin.setVisibility(View.VISIBLE);
                    linerType.setVisibility(View.VISIBLE);
                    linerDetail.setVisibility(View.GONE);
                    linerRefNo.setVisibility(View.GONE);


                    imgLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_activation_card));


                    tvTypeTitle.setText("نوع");
                    tvType.setText(transactionModel.getTitleFa().replace("کارت فعال سازی", ""));

                    PinCharge pinCharge = new PinCharge();
                    // Uses the same two sources as the charge-pin case, but the intent extra is
                    // keyed "card". shareText gets PinCharge.getStringCard rather than separate
                    // pin and serial lines.
                    if (getIntent().hasExtra("card")) {
                        pinCharge = (PinCharge) getIntent().getSerializableExtra("card");
                    } else if (!TextUtils.isEmpty(transactionModel.getAddData())) {
                        pinCharge.setChargePin(transactionModel.getAddData().substring(0, transactionModel.getAddData().indexOf("=")));
                        pinCharge.setChargeSerial(transactionModel.getAddData().substring(transactionModel.getAddData().indexOf("=") + 1));
                    }

                    tvPinLabel.setText("کد فعالسازی");
                    tvSerialLabel.setText("سریال کارت");

                    tvPin.setText(pinCharge.getChargePin());
                    tvSerial.setText(pinCharge.getChargeSerial());
                    shareText += "\n" + pinCharge.getStringCard(this);

                } else if (processCode == 365000 || processCode == 340000) {

                    // Both codes share this layout: the cell number row shows the sim card number,
                    // and the serial row shows the activation code.
                    imgLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sim));

                    linerCellNumber.setVisibility(View.VISIBLE);
                    tvDisplayAmount.setVisibility(View.INVISIBLE);
                    linerSerial.setVisibility(View.VISIBLE);
                    tvCellNoLabel.setText("شماره سیمکارت");

                    if (!TextUtils.isEmpty(transactionModel.getAddData())) {
                        // add data holds "...;cellNumber=activationCode"
                        String addData = transactionModel.getAddData();
                        // For "x;123=456" the cell number is "123" and the code is "456". With no
                        // ';', indexOf gives -1, so the number starts at index 0 and takes
                        // everything before the '='.
                        String cellNumber = addData.substring(addData.indexOf(";") + 1, addData.indexOf("="));
                        String activationCode = addData.substring(addData.indexOf("=") + 1);
                        linerCellNumber.setVisibility(View.VISIBLE);
                        tvCellNo.setText(cellNumber);
                        tvSerialLabel.setText("کد فعالسازی");
                        tvSerial.setText(activationCode);

                        tvTypeTitle.setText("نوع سیمکارت");
                        linerType.setVisibility(View.VISIBLE);
                        // The sim type is the model's cell number field parsed as an int.
                        // Non-numeric text throws and is caught by the outer catch.
                        tvType.setText(Tools.getSimCardTypeName(this,
                                Integer.parseInt(transactionModel.getCellNumber())));


                        shareText += "\n نوع سیمکارت:" + tvType.getText().toString();
                        shareText += "\n شماره تلفن همراه:" + cellNumber;
                        shareText += "\n کد فعالسازی:" + activationCode;

                    } else {
                        // With empty add data, the values come from a "simcard" extra. If neither
                        // exists, the rows keep whatever text they had and only the caution
                        // message is shared.
                        if (getIntent().hasExtra("simcard")) {
                            SimcardProduct simcardProduct = (SimcardProduct) getIntent().getSerializableExtra("simcard");
                            tvTypeTitle.setText("نوع سیمکارت");
                            linerType.setVisibility(View.VISIBLE);
                            tvType.setText(Tools.getSimCardTypeName(this, simcardProduct.getSimType()));
                            tvCellNo.setText(simcardProduct.getCellNumber());
                            tvSerial.setText(simcardProduct.getRegisterCode());

                            shareText += "\n نوع سیمکارت:" + Tools.getSimCardTypeName(this, simcardProduct.getSimType());
                            shareText += "\n شماره تلفن همراه:" + simcardProduct.getCellNumber();
                            shareText += "\n کد فعالسازی:" + simcardProduct.getRegisterCode();
                        }
                    }
                    // The caution message is appended in both sim card paths, even when no details
                    // were found.
                    shareText += "\n" + getString(R.string.simcard_caution_message);
                } else if (processCode == 320000) {

                    // Operator 11 shows the cell number with its own logo. Every other operator is
                    // treated as a bill with a bill id and a payment id.
                    if (transactionModel.getOperatorId().intValue() == 11) {
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mtn_irancell));
                        tvCellNo.setText(transactionModel.getCellNumber());
                        linerType.setVisibility(View.GONE);
                    } else {
                        linerBillId.setVisibility(View.VISIBLE);
                        linerPayId.setVisibility(View.VISIBLE);
                        linerCellNumber.setVisibility(View.GONE);
                        linerType.setVisibility(View.GONE);

                        // add data holds "billId=payId"
                        String billId = transactionModel.getAddData().substring(0, transactionModel.getAddData().indexOf("="));
                        tvBillId.setText(billId);
                        String payId = transactionModel.getAddData().substring(transactionModel.getAddData().indexOf("=") + 1);
                        tvPayId.setText(payId);
                        // Both the logo and the topic are derived from the bill id, overriding the
                        // title set earlier from getTitleFa.
                        imgLogo.setImageResource(Tools.getCorrectBillTypeIcon(billId));
                        tvTopic.setText(Tools.getCorrectBillTypeName(this, billId));
                        shareText += "\n شناسه قبض:" + billId + "\n شناسه پرداخت:" + payId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Without a model the receipt cannot be filled, so the raw code and status go to
            // TransactionResultActivity. finish plus return skips everything below, which reads
            // transactionModel.
            Intent i = new Intent(this, TransactionResultActivity.class);
            i.putExtra("pr_code", processCode);
            i.putExtra("resp", status);
            startActivity(i);
            finish();
            return;
        }

        // Reached only with a model. An empty response message hides the description row.
        if (!TextUtils.isEmpty(transactionModel.getResponseMsg())) {
            tvDesc.setText(transactionModel.getResponseMsg());
        } else {
            linerDesc.setVisibility(View.GONE);
        }
        // Only channel types 5 and 59 have a label; any other value hides the row.
        switch (transactionModel.getChannelType()) {
            case 5:
                tvChannelType.setText("اپلیکیشن کاپ");
                break;
            case 59:
                tvChannelType.setText("وبسایت کاپ");
                break;
            default:
                linerChannelType.setVisibility(View.GONE);
                break;
        }

        // Assigned at the end of onCreate, after initUI, which works because the click handlers
        // read the static field only when clicked. onDone expects at least one parameter: "1"
        // saves, "2" shares and anything else does nothing.
        externalStoragePermissionGranteCallback = ownStorageCallback = new TasksCallback() {
            @Override
            public void onDone(String... params) {
                if (params[0].equals("1")) {
                    takeScreenshot();
                } else if (params[0].equals("2")) {
                    shareImage();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(DetailReceiptActivity.this, "مشکلی پیش آمده است.", Toast.LENGTH_SHORT).show();
            }


        };
    }

    @Override
    public void onDestroy() {
        // Cleared only while it is still this instance's callback, so destroying an older instance
        // does not wipe the callback a newer instance set.
        if (externalStoragePermissionGranteCallback == ownStorageCallback) {
            externalStoragePermissionGranteCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NotNull int[] grantResults) {
        // A grant needs the first permission to be WRITE_EXTERNAL_STORAGE with result 0, which is
        // PackageManager.PERMISSION_GRANTED. Code 10 maps to "1" and code 11 to "2"; a grant with
        // any other code does nothing. A denial, or empty arrays as from a cancelled request,
        // calls onFailed when a callback is set.
        if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == 0 && externalStoragePermissionGranteCallback != null) {
            if (requestCode == 10) {
                externalStoragePermissionGranteCallback.onDone("1");
            } else if (requestCode == 11) {
                externalStoragePermissionGranteCallback.onDone("2");
            }
        } else if (externalStoragePermissionGranteCallback != null) {
            externalStoragePermissionGranteCallback.onFailed();
        }
    }
}
