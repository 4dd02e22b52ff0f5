/*
 * Drives a screen that either requests a payment link from a remote service or registers, toggles
 * and deletes a QR link record, depending on the integer "from" extra. onCreate copies the intent
 * extras into fields and only then calls init, which binds every view, picks the layout for the
 * mode and seeds linkType, amountType and the expiry date and time. onClick is the single click
 * dispatcher. Its generate branch feeds those fields either to getLinkFromCloud or to
 * registerQrCode. getLinkFromCloud shows the returned link on success, renders its QR image on a
 * worker thread and saves a LinkModel row; registerQrCode closes the screen after success. Saving
 * or sharing the QR image goes through getWritePermission and onRequestPermissionsResult, and the
 * SMS share path pairs an InputDialog with a contact picker answered in onActivityResult.
 */
package com.sollelia.app.karenActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.DataCallback;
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
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class GenerateWebLinkActivity extends CSActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView backIcon;
    private ImageView imgQRCode;
    private ImageView imgCopyLink;
    private ImageView imgShareLink;
    private ImageView imgCopyQr;
    private ImageView imgShareQr;
    private ImageView imgMessage;
    private TextView tvLink;
    private EditText etAmount;
    private Button btnGenerate;
    private boolean gotLink = false;
    /**
     * Handed to the InputDialog as its second callback. When invoked, it asks for READ_CONTACTS
     * with request code 17 if that permission is missing. Otherwise it opens a phone contact
     * picker with request code 100, whose result onActivityResult writes back into the dialog's
     * number field.
     */
    private DataCallback cancelDataCallBack;
    private ProgressbarContainer loadingProgressbar;
    private LinearLayout linerQrContainer;
    private ImageView imgSaveGallery;
    /**
     * Shop whose links are handled here; it stays 0 when the extra is absent, and then onCreate
     * skips the shopModel lookup.
     */
    private int shopId;
    private EditText etFactorNo;
    private EditText etTitle;
    private Intent intent3;
    /**
     * Selected link kind: -1 until chosen, 0 after the disposable tile is tapped, 1 after the
     * permanent tile. The end of init turns -1 into 0, so the generate check normally passes.
     */
    private int linkType = -1;
    /**
     * Selected amount kind: -1 until chosen, 1 for the fixed tile and 0 for the variable tile.
     * With 0, the mode 0 link request sends "1" in place of the typed amount.
     */
    private int amountType = -1;
    /**
     * Expiry date text, later joined to expireTime with a space for registerQrCode. init seeds it
     * with today's date; the loaded model or the date picker can replace it.
     */
    private String expireDate;
    /**
     * Expiry time text. Modes 1 and 2 start at "23:59", and the time picker writes the hour and
     * minute unpadded, so 9 and 5 become "9:5".
     */
    private String expireTime;
    private Spinner spnLinkType;
    private Spinner spnAmountType;
    private TextView tvExpDate;
    private TextView tvExpTime;
    /**
     * Loaded by shopid from the local LitePal store in onCreate and used only for the shop title
     * at the head of shared link text; it stays null when shopId is 0 or no row matches.
     */
    private ShopModel shopModel;
    /**
     * Fade-in loaded in init and played on the QR container when a link arrives.
     */
    private Animation in;
    private LinearLayout linearExpDate;
    /**
     * Screen mode from the intent: 0 runs the payment-link flow, while 1 and 2 run the
     * expiry/register flow. Mode 1 also locks the title and link-type inputs and hides the action
     * buttons.
     */
    private int from;
    private View viewVisible;
    private LinearLayout linearAmount;
    private LinearLayout linerBtnContainer;
    private Button btnDeActive;
    private Button btnDelete;
    /**
     * Existing record passed in the intent. When it is set, init fills the form from it and only
     * then attaches the activation toggle's click listener.
     */
    private QrLinkModel qrLinkModel;
    /**
     * When false, init hides the delete button and its separator view.
     */
    private boolean isOwner = true;
    /**
     * Record id from the intent. registerQrCode sends it as linkid in preference to qrLinkModel's
     * id.
     */
    private String id;
    private TextView txtTitle;
    private LinearLayout linearLinkType;
    private LinearLayout lnlTypeLink;
    private RelativeLayout rlDisposableLink;
    private TextView tvDisposableLink;
    private TextView tvPermanentLink;
    private RelativeLayout rlPermanentLink;
    private RelativeLayout rlFixedAmount;
    private TextView tvFixedAmount;
    private TextView tvVariableAmount;
    private RelativeLayout rlVariableAmount;

    /**
     * Encodes the link on a new thread so the per-pixel loop stays off the UI thread, then posts
     * the bitmap to imgQRCode. An empty or null link still starts the thread but draws nothing,
     * and an encoding failure only prints a stack trace.
     */
    private void generateQRCode(String link) {
        Thread thread = new Thread(() -> {
            if (!TextUtils.isEmpty(link)) {
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    //set image size to 512*512
                    int size = 512;
                    BitMatrix bitMatrix = writer.encode(link, BarcodeFormat.QR_CODE, size, size);
                    // The bitmap takes its size from the returned matrix rather than from the
                    // requested 512, so the loop covers every matrix position.
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 has no alpha channel, which is enough for pure black and white
                    // pixels and uses half the memory of ARGB_8888.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Set bits become black pixels and clear bits white; at 512 by 512
                            // this is 262,144 setPixel calls.
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    // Views may only be touched on the UI thread, so the finished bitmap is handed
                    // back through runOnUiThread.
                    runOnUiThread(() -> imgQRCode.setImageBitmap(bmp));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the launch intent whose extras onCreate reads back under the same keys; qrLinkModel
     * travels as a Serializable extra and may be null for a new record.
     */
    public static Intent getIntent(Context context, int shopId, String id, QrLinkModel qrLinkModel, int from, boolean isOwner) {
        Intent intent = new Intent(context, GenerateWebLinkActivity.class);
        intent.putExtra("shopid", shopId);
        intent.putExtra("from", from);
        intent.putExtra("qrLinkModel", qrLinkModel);
        intent.putExtra("id", id);
        intent.putExtra("isOwner", isOwner);
        return intent;
    }

    /**
     * Requests a payment link from the remote service, and an empty invoice id is sent as "0". The
     * progress view is shown right after launch and hidden in jobsWhenResultReceived; the
     * null-result path also hides it before showing its dialog.
     */
    private void getLinkFromCloud(final String amount, final int linkType, final int amountType, final String invoiceId, final String title) {
        JSONObject jParam = new JSONObject();
        try {
            jParam.put("amount", amount);
            jParam.put("linktype", linkType);
            jParam.put("type", amountType);
            jParam.put("shopid", shopId);
            jParam.put("title", title);
            jParam.put("requestid", TextUtils.isEmpty(invoiceId) ? "0" : invoiceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService task = new MasoudService(this,
                Statics.AUTHORIZATION_TRANSACTION_MTI,
                100014,
                jParam,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, response.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        // The container is made visible before payment_link is read. If that key
                        // is missing, the catch prints the error, the container stays visible
                        // without a new link, and no LinkModel row is saved.
                        linerQrContainer.startAnimation(in);
                        linerQrContainer.setVisibility(View.VISIBLE);
                        btnGenerate.setVisibility(View.GONE);
                        try {
                            final String link = response.getExtraData().getString("payment_link");
                            tvLink.setText(link);
                            generateQRCode(link);
                            gotLink = true;
                            // Keeps a local LinkModel row with the values just sent, the returned
                            // link and the current date-time.
                            LinkModel linkModel = new LinkModel();
                            linkModel.setAmount(amount);
                            linkModel.setLink(link);
                            linkModel.setLinkType(linkType);
                            linkModel.setType(amountType);
                            linkModel.setShopId(shopId);
                            // The stored title is read from the title field when the response
                            // arrives, not from the title argument sent in the request.
                            linkModel.setTitle(etTitle.getText().toString());
                            linkModel.setRequestId(TextUtils.isEmpty(invoiceId) ? "0" : invoiceId);
                            linkModel.setDateTime(Tools.getTodayDateTime());
                            linkModel.save();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        loadingProgressbar.setVisibility(View.GONE);
                    }
                });
        task.launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE before touching the QR image; i equal to 1 means save, and any
     * other value means share. If the permission is granted, the action runs at once.
     */
    private void getWritePermission(int i) {
        if (ContextCompat.checkSelfPermission(GenerateWebLinkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Maps the action to request code 991 for save or 990 for share, so
            // onRequestPermissionsResult can resume the same action when the user grants the
            // permission.
            i = i == 1 ? 991 : 990;
            ActivityCompat.requestPermissions(GenerateWebLinkActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    i);
        } else
            if (i == 1)
                takeScreenshot();
            else
                shareImage();
    }

    /**
     * Binds the views and configures the screen for the current mode, so it must run after
     * onCreate has set from, isOwner and qrLinkModel. The shared tail sets the click listeners,
     * the fade-in animation and the contact-picker callback, then highlights the tile that matches
     * linkType.
     */
    private void init() {
        imgQRCode = findViewById(R.id.img_qr);
        imgCopyLink = findViewById(R.id.img_copy_link);
        imgShareLink = findViewById(R.id.img_share_link);
        imgCopyQr = findViewById(R.id.img_copy_qr);
        imgShareQr = findViewById(R.id.img_share_qr);
        imgMessage = findViewById(R.id.item_img_message_link);
        imgSaveGallery = findViewById(R.id.img_save_qr);
        tvLink = findViewById(R.id.tv_link);
        etAmount = findViewById(R.id.et_amount);
        etFactorNo = findViewById(R.id.et_factor_no);
        etTitle = findViewById(R.id.et_title);
        btnGenerate = findViewById(R.id.btn_generate);
        btnDeActive = findViewById(R.id.btn_deActive);
        btnDelete = findViewById(R.id.btn_delete);
        viewVisible = findViewById(R.id.view_visible);
        linerQrContainer = findViewById(R.id.qr_container);
        spnLinkType = findViewById(R.id.spn_link_type);
        spnAmountType = findViewById(R.id.spn_amount_type);
        tvExpDate = findViewById(R.id.tv_exp_date);
        tvExpTime = findViewById(R.id.tv_exp_time);
        linearExpDate = findViewById(R.id.liner_exp_date);
        linearAmount = findViewById(R.id.amount_container);
        linerBtnContainer = findViewById(R.id.liner_btn_container);
        txtTitle = findViewById(R.id.txt_title);
        loadingProgressbar = (ProgressbarContainer) findViewById(R.id.loading_container);
        // NumberTextWatcher reformats the amount while it is typed. Every reader therefore strips
        // the text with Tools.convertToNumber before sending it.
        etAmount.addTextChangedListener(new NumberTextWatcher(etAmount));
        // LinkMovementMethod makes links inside the link text tappable.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        linearLinkType = findViewById(R.id.linear_link_type);
        lnlTypeLink = findViewById(R.id.lnltype_Link);
        rlDisposableLink = findViewById(R.id.rl_disposable_link);
        tvDisposableLink = findViewById(R.id.tv_disposable_link);
        tvPermanentLink = findViewById(R.id.tv_permanent_link);
        rlPermanentLink = findViewById(R.id.rl_permanent_link);
        rlFixedAmount = findViewById(R.id.rl_fixed_amount);
        tvFixedAmount = findViewById(R.id.tv_fixed_amount);
        tvVariableAmount = findViewById(R.id.tv_variable_amount);
        rlVariableAmount = findViewById(R.id.rl_variable_amount);
        rlDisposableLink.setOnClickListener(this);
        rlPermanentLink.setOnClickListener(this);
        rlFixedAmount.setOnClickListener(this);
        rlVariableAmount.setOnClickListener(this);
        // Defaults used when the user never opens the date or time picker. Persian digits are
        // converted to Latin ones so the values can be sent as they are.
        expireDate = Tools.changeFaNumToEnNum(Tools.getTodayDate()); //date
        expireTime = Tools.changeFaNumToEnNum(Tools.calcTimeFarsi(new Date())); //time
        if (!isOwner) {
            btnDelete.setVisibility(View.GONE);
            viewVisible.setVisibility(View.GONE);
        }

        // Modes 1 and 2 show the expiry date and time pickers, and the generate button submits
        // through registerQrCode.
        if (from == 1 || from == 2) {
            tvExpDate.setText(Tools.calcDateFarsi(new Date()));
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            txtTitle.setText("دموپی کد");
            expireTime = "23:59";
            tvExpTime.setText("23:59");
            tvExpDate.setOnClickListener(this);
            tvExpTime.setOnClickListener(this);
            // Mode 1 disables the title and link-type spinner and hides the record buttons,
            // leaving the amount as the editable input.
            if (from == 1) {
                etTitle.clearFocus();
                etTitle.setClickable(false);
                etTitle.setFocusable(false);
                etTitle.setEnabled(false);

                spnLinkType.setClickable(false);
                spnLinkType.setFocusable(false);
                spnLinkType.setEnabled(false);
                etAmount.requestFocus();

                linerBtnContainer.setVisibility(View.GONE);
                btnDeActive.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                viewVisible.setVisibility(View.GONE);
            }
            linearLinkType.setVisibility(View.GONE);
            btnGenerate.setText("ثبت");
            String[] items = getResources().getStringArray(R.array.link_type_qr);

            final SpinnerAdapter adapter = new SpinnerAdapter(this, items);

            spnLinkType.setAdapter(adapter);

            btnDelete.setOnClickListener(this);
            // The toggle's label follows the stored isActive flag, with 0 as the inactive state.
            // Its listener is only attached inside this null check, so the toggle branch of
            // onClick always has a model.
            if (qrLinkModel != null) {
                if (qrLinkModel.getIsActive() == 0) {
                    btnDeActive.setOnClickListener(this);
                    btnDeActive.setText("فعالسازی");

                } else {
                    btnDeActive.setText("غیرفعالسازی");
                    btnDeActive.setOnClickListener(this);
                }
                etTitle.setText(qrLinkModel.getTitle());
                // Rounds the stored amount and casts it to int, so 1500.6 becomes "1501"; a null
                // amount shows "0".
                String amountStr = qrLinkModel.getAmount() != null ? String.valueOf((int) Math.round(qrLinkModel.getAmount())) : "0";
                etAmount.setText(Tools.formatPriceToFarsi(amountStr));
                linkType = qrLinkModel.getLinktype();
                etFactorNo.setText(qrLinkModel.getInvoiceId());
                // The stored expiry is expected as a date, a 'T', then a time:
                // "yyyy-MM-ddTHH:mm:ss" splits into "yyyy-MM-dd" for expireDate and "HH:mm:ss" for
                // expireTime. With no 'T', indexOf returns -1 and substring throws; a null value
                // also throws. Either way the catch shows the fallback text, and expireDate and
                // expireTime keep their defaults.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    String datestring = qrLinkModel.getExpDate();
                    Date startDate = simpleDateFormat.parse(datestring.substring(0, datestring.indexOf('T')) + " " + datestring.substring(datestring.indexOf('T') + 1));
                    expireDate = datestring.substring(0, datestring.indexOf('T'));
                    expireTime = datestring.substring(datestring.indexOf('T') + 1);
                    tvExpDate.setText(Tools.calcDateFarsi2(startDate));
                    tvExpTime.setText(Tools.calcTimeFarsi(startDate));

                } catch (Exception e) {
                    tvExpDate.setText("زمان نامشخص");
                    Log.e("Log Report Exp3", e.toString());
                }
                // The stored link type is used directly as the spinner position.
                spnLinkType.setSelection(qrLinkModel.getLinktype());
            }
            spnLinkType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.lnlamount_type_and_linkType_selected)).setVisibility(View.VISIBLE);
            // Mode 0 shows the amount-type and link-type row and hides the expiry and
            // record-management controls.
            txtTitle.setText("لینک پرداخت");
            linearExpDate.setVisibility(View.GONE);
            tvExpDate.setVisibility(View.GONE);
            tvExpTime.setVisibility(View.GONE);
            btnDeActive.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            viewVisible.setVisibility(View.GONE);
            viewVisible.setVisibility(View.GONE);
            lnlTypeLink.setVisibility(View.GONE);
            linerBtnContainer.setVisibility(View.GONE);
            linearAmount.setVisibility(View.VISIBLE);

            String[] items = getResources().getStringArray(R.array.link_type);
            String[] items2 = getResources().getStringArray(R.array.amount_type);

            final SpinnerAdapter adapter = new SpinnerAdapter(this, items);
            final SpinnerAdapter adapter2 = new SpinnerAdapter(this, items2);

            spnLinkType.setAdapter(adapter);
            spnAmountType.setAdapter(adapter2);

            spnAmountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner position 1 shows the amount field. Any other position clears the
                    // field and hides it, so no stale amount is left behind.
                    if (position == 1) {
                        linearAmount.setVisibility(View.VISIBLE);
                    } else {
                        etAmount.getText().clear();
                        linearAmount.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // These listeners are shared by both modes, so every branch of onClick below can fire in
        // either mode.
        btnGenerate.setOnClickListener(this);
        tvLink.setOnClickListener(this);
        imgCopyLink.setOnClickListener(this);
        imgShareLink.setOnClickListener(this);
        imgCopyQr.setOnClickListener(this);
        imgSaveGallery.setOnClickListener(this);
        imgShareQr.setOnClickListener(this);
        imgMessage.setOnClickListener(this);

        in = AnimationUtils.loadAnimation(GenerateWebLinkActivity.this, R.anim.fade_in);

        cancelDataCallBack = new DataCallback() {
            @Override
            public void onDataInserted(String data) {
                if (ContextCompat.checkSelfPermission(GenerateWebLinkActivity.this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Tools.isMyServiceRunning(GenerateWebLinkActivity.this, MosiVerticalOverlayShowingService.class);
                    ActivityCompat.requestPermissions(GenerateWebLinkActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            17);
                } else {
                    // ACTION_PICK on the contacts URI, narrowed to the phone content type, returns
                    // a phone row whose NUMBER and DISPLAY_NAME onActivityResult reads.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 100);
                }
            }
        };

        // Highlights the tile for a link type loaded from the model. When linkType is still -1
        // (mode 0, or no model), it defaults to a disposable link with a fixed amount and
        // highlights both tiles, matching the disposable-tile click branch.
        if (linkType == 0) {
            rlDisposableLink.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
            tvDisposableLink.setTextColor(getResources().getColor(R.color.white));
        } else if (linkType == 1) {
            tvPermanentLink.setTextColor(getResources().getColor(R.color.white));
            rlPermanentLink.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
        } else {
            linkType = 0;
            amountType = 1;
            linearAmount.setVisibility(View.VISIBLE);
            tvDisposableLink.setTextColor(getResources().getColor(R.color.white));
            tvFixedAmount.setTextColor(getResources().getColor(R.color.white));
            rlPermanentLink.setBackgroundResource(R.drawable.rounded_gray4);
            rlVariableAmount.setBackgroundResource(R.drawable.rounded_gray4);
            rlDisposableLink.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
            rlFixedAmount.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
        }
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(Intent.createChooser(intent, "نمایش تصویر رسید تراکنش ..."));
    }

    /**
     * Sends the record in the expiry modes and, on success, shows a dialog whose button finishes
     * the activity. linkid comes from the id extra when that is non-empty, otherwise from
     * qrLinkModel. reqType fills both link_type and req_type: the delete button passes 2, the
     * activation toggle passes 0, and the submit branch passes the current linkType.
     */
    private void registerQrCode(String amount, String title, int linkType, int reqType, String invoiceId, String expDate, int isActive) {
        final JSONObject jParam = new JSONObject();

        try {
            jParam.put("shopid", shopId);
            jParam.put("linkid", !TextUtils.isEmpty(id) ? id : qrLinkModel.getId());
            jParam.put("amount", amount);
            jParam.put("title", title);
            jParam.put("link_type", reqType);
            jParam.put("invoiceid", TextUtils.isEmpty(invoiceId) ? "0" : invoiceId);
            jParam.put("req_type", reqType);
            jParam.put("exp_date", expDate);
            jParam.put("isactive", isActive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService task = new MasoudService(this,
                Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                510000,
                jParam,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, response.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        // Closing the screen is tied to the success dialog's button, so the caller
                        // sees the change only after the user dismisses it.
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, "درخواست با موفقیت ثبت گردید.", view -> finish(), 2, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        loadingProgressbar.setVisibility(View.GONE);
                    }
                });
        task.launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Captures the QR view's drawing cache as a bitmap, inserts it into the MediaStore image
     * collection and offers it through an ACTION_SEND chooser. Any Throwable ends in a toast,
     * including the one Uri.parse throws when insertImage returns null.
     */
    private void shareImage() {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            imgQRCode.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(imgQRCode.getDrawingCache());
            imgQRCode.setDrawingCacheEnabled(false);

            String refNo = "اشتراک گذاری ...";
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), b, refNo, null);
            Uri screenshotUri = Uri.parse(path);

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/jpeg");
            // The flag lets the chosen app read the content URI it receives.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(emailIntent, "اشتراک گذاری ..."));
        } catch (Throwable e) {
            Toast.makeText(this, "عملیات با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the service to send the link identified by txnId to cellNo; on success, a dialog's
     * button closes the screen. The progress view follows the same pattern as the other two
     * service calls.
     */
    private void shareLinkByMessage(String txnId, String cellNo) {
        JSONObject jParam = new JSONObject();
        try {
            jParam.put("txnid", txnId);
            jParam.put("cellNo", cellNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService task = new MasoudService(this,
                Statics.NETWORK_TRANSACTION_MTI,
                100005,
                jParam,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject response) {
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, response.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String msg) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, msg, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        try {
                            response.getExtraData().getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, "ارسال با موفقیت انجام شد.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, 2, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject response) {
                        loadingProgressbar.setVisibility(View.GONE);
                    }
                });
        task.launch();
        loadingProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the QR view's image as a quality-100 JPEG into Pictures/DemoPay under the external
     * storage root, creating the folder if needed. The file name is Date.toString() followed by
     * ".jpg". A FileNotFoundException selects the access-denied message; any other failure selects
     * the general one.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String msg = "عملیات با مشکل مواجه شد.";
        try {
            String mPath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(mPath + "/Pictures/DemoPay/");
            if (!dir.exists())
                dir.mkdirs();

            imgQRCode.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(imgQRCode.getDrawingCache());
            imgQRCode.setDrawingCacheEnabled(false);

            File imagePath = new File(mPath + "/Pictures/DemoPay/", now + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(imagePath);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, "عکس با موفقیت ذخیره شد.", Toast.LENGTH_SHORT).show();
            // Returning here skips the failure toast at the end of the method.
            return;
        } catch (FileNotFoundException io) {
            msg = "عدم دسترسی برای ذخیره تصویر.";
        } catch (Throwable e) {
            msg = "عملیات با مشکل مواجه شد.";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {
        // Adds this screen's single entry to the help list inherited from CSActivity.
        helps.add(new HelpItem(getString(R.string.KH_GENERATE_LINK_TITLE), getString(R.string.KH_GENERATE_LINK_BODY), 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                int phoneIndex = 0;
                if (cursor != null) {
                    phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                }
                int nameIndex = 0;
                if (cursor != null) {
                    nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                }
                String num = null;
                if (cursor != null) {
                    num = cursor.getString(phoneIndex);
                    num = num.replaceAll("\\s", "");
                    // Whitespace and dashes are removed before the country prefixes are replaced.
                    // For example, "+98 12-34" becomes "+981234" and then "01234"; a "0098" prefix
                    // likewise becomes "0".
                    num = num.replace("-", "").replace("+98", "0").replace("0098", "0");
                    num = num.trim();
                }
                String nm = null;
                if (cursor != null) {
                    nm = cursor.getString(nameIndex);
                }
                // InputDialog exposes its number field statically, so the picked number lands in
                // whichever dialog instance last set it.
                InputDialog.etCellNumber.setText(num);
                Statics.setLastSelectedContactName(nm);
                Statics.setLastSelectedContactNumber(num);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_generate:
                // In mode 0, the amount type decides what counts as a valid amount.
                if (from == 0) {
                    final String amount = Tools.convertToNumber(etAmount.getText().toString());
                    final String invoiceId = etFactorNo.getText().toString();
                    final String title = etTitle.getText().toString();
                    String amountnum = amount;
                    // A variable amount sends "1", so a blank field still passes: amountType 0
                    // with an empty field requests a link with amount "1".
                    if (amountType == 0) {
                        amountnum = "1";
                    }
                    // Requires a non-empty amount and both types chosen; otherwise the error is
                    // shown on the amount field.
                    if (!TextUtils.isEmpty(amountnum) && linkType != -1 && amountType != -1) {
                        getLinkFromCloud(amountnum, linkType, amountType, invoiceId, title);
                        Tools.hideSoftKeyboard(GenerateWebLinkActivity.this);
                    } else
                        etAmount.setError("مبلغ صحیح وارد نمایید.");
                } else {
                    final String amount = Tools.convertToNumber(etAmount.getText().toString());
                    final int linkType = this.linkType;
                    final String invoiceId = etFactorNo.getText().toString();
                    final String title = etTitle.getText().toString();
                    // The expiry is sent as "date time", for example "yyyy/M/d 23:59" after the
                    // date picker, or today's date and "23:59" by default.
                    final String expDate = expireDate + " " + expireTime;
                    if (!TextUtils.isEmpty(amount)) {
                        // amountType fills registerQrCode's linkType slot, the link type fills its
                        // reqType slot, and isActive is 1 for a new submission.
                        registerQrCode(amount, title, this.amountType, linkType, invoiceId, expDate, 1);
                        Tools.hideSoftKeyboard(GenerateWebLinkActivity.this);
                    } else
                        etAmount.setError("مبلغ صحیح وارد نمایید.");
                }
                break;

            case R.id.rl_disposable_link:
                // Picking a disposable link also forces a fixed amount and shows the field,
                // mirroring the default at the end of init.
                linkType = 0;
                amountType = 1;
                linearAmount.setVisibility(View.VISIBLE);
                tvDisposableLink.setTextColor(getResources().getColor(R.color.white));
                tvFixedAmount.setTextColor(getResources().getColor(R.color.white));
                tvVariableAmount.setTextColor(Color.GRAY);
                tvPermanentLink.setTextColor(Color.GRAY);
                rlPermanentLink.setBackgroundResource(R.drawable.rounded_gray4);
                rlVariableAmount.setBackgroundResource(R.drawable.rounded_gray4);
                rlDisposableLink.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                rlFixedAmount.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                break;

            case R.id.rl_permanent_link:
                // Picking a permanent link leaves the amount tiles as they were.
                linkType = 1;
                tvDisposableLink.setTextColor(Color.GRAY);
                tvPermanentLink.setTextColor(getResources().getColor(R.color.white));
                rlPermanentLink.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                rlDisposableLink.setBackgroundResource(R.drawable.rounded_gray4);
                break;

            case R.id.rl_fixed_amount:
                amountType = 1;
                tvFixedAmount.setTextColor(getResources().getColor(R.color.white));
                tvVariableAmount.setTextColor(Color.GRAY);
                linearAmount.setVisibility(View.VISIBLE);
                rlFixedAmount.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                rlVariableAmount.setBackgroundResource(R.drawable.rounded_gray4);
                break;

            case R.id.rl_variable_amount:
                // The field is hidden only in mode 0; in the other modes it stays visible but
                // emptied.
                amountType = 0;
                if (from == 0) {
                    linearAmount.setVisibility(View.GONE);
                }
                etAmount.setText("");
                tvFixedAmount.setTextColor(Color.GRAY);
                tvVariableAmount.setTextColor(getResources().getColor(R.color.white));
                rlFixedAmount.setBackgroundResource(R.drawable.rounded_gray4);
                rlVariableAmount.setBackgroundResource(R.drawable.btn_bg_pressed_oval_orange);
                break;

            case R.id.img_copy_link:
                Tools.copyTextToClipBoard(GenerateWebLinkActivity.this, tvLink.getText().toString());
                Toast.makeText(GenerateWebLinkActivity.this, "لینک کپی شد.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.img_share_link: {
                // The shared text holds the shop title, the title, the amount formatted in Persian
                // digits, an invoice line that is omitted only when the invoice text is exactly
                // "0", and the link.
                final String amount = Tools.convertToNumber(etAmount.getText().toString());
                final String invoiceId = etFactorNo.getText().toString();
                final String title = etTitle.getText().toString();
                Tools.shareText(GenerateWebLinkActivity.this, "لینک پرداخت", "اشتراک گذاری لینک پرداخت ...", (shopModel != null ? shopModel.getTitleFa() : "") + "\n" + (TextUtils.isEmpty(title) ? "" : title) + "\n" +
                        "مبلغ: " + Tools.formatPriceToFarsi(amount) + " ریال\n" + (invoiceId.equals("0") ? "" : "شماره فاکتور: " + invoiceId + "\n") + "لینک پرداخت: \n" + tvLink.getText().toString() + "\n");
                break;
            }

            case R.id.img_share_qr:
                // 0 means share, and the image is shared once write permission is granted.
                getWritePermission(0);
                break;

            case R.id.item_img_message_link:
                // txnId is the last path segment of the shown link. split drops trailing empty
                // strings, so "a/b/" yields "b", and text without a slash yields the whole text.
                String text = tvLink.getText().toString();
                final String[] token = text.split("/");
                final String txnId = token[token.length - 1];
                // The first callback sends the typed number with txnId; cancelDataCallBack is
                // passed as the second callback and opens the contact picker.
                Tools.displaySafeDialog(GenerateWebLinkActivity.this, new InputDialog(GenerateWebLinkActivity.this,
                        "شماره تلفن را وارد کنید.",
                        1,
                        4,
                        false,
                        new DataCallback() {
                            @Override
                            public void onDataInserted(String cellNumber) {
                                shareLinkByMessage(txnId, cellNumber);
                            }
                        },
                        cancelDataCallBack,
                        "ثبت"));
                break;

            case R.id.img_save_qr:
                // 1 means save to storage, and the image is saved once write permission is
                // granted.
                getWritePermission(1);
                break;

            case R.id.tv_exp_date:
                setExpireDate(tvExpDate);
                break;

            case R.id.tv_exp_time:
                // The picker opens at the current time in 24-hour mode.
                Calendar currentDate = Calendar.getInstance();
                int hour = currentDate.get(Calendar.HOUR_OF_DAY);
                int minute = currentDate.get(Calendar.MINUTE);
                TimePickerDialog.OnTimeSetListener timeCallBack = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        expireTime = hourOfDay + ":" + minute;
                        tvExpTime.setText(hourOfDay + " : " + minute);
                    }
                };
                TimePickerDialog tpd = TimePickerDialog.newInstance(timeCallBack, hour, minute, true);
                tpd.setTitle("ساعت را انتخاب نمایید.");
                tpd.show(getFragmentManager(), "");
                break;

            case R.id.tv_link:
                // Opens the shown link text with any app that handles ACTION_VIEW for it.
                String url = tvLink.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.btn_deActive:
                // The toggle only acts in modes 1 and 2, and its listener exists only when
                // qrLinkModel is set.
                if (from != 0) {
                    final String amount = Tools.convertToNumber(etAmount.getText().toString());
                    spnAmountType.getSelectedItemPosition();
                    final String invoiceId = etFactorNo.getText().toString();
                    final String title = etTitle.getText().toString();
                    final String expDate = expireDate + " " + expireTime;
                    if (!TextUtils.isEmpty(amount)) {
                        // Flips the stored flag: any nonzero value sends 0, and 0 sends 1.
                        int isActive = qrLinkModel.getIsActive() != 0 ? 0 : 1;
                        registerQrCode(amount, title, amountType, 0, invoiceId, expDate, isActive);
                        Tools.hideSoftKeyboard(GenerateWebLinkActivity.this);
                    } else
                        etAmount.setError("مبلغ صحیح وارد نمایید.");
                }
                break;

            case R.id.btn_delete:
                // The values are captured when the confirmation dialog is built. Confirming sends
                // reqType 2 with the record's current isActive flag, or 1 when there is no model.
                if (from != 0) {
                    final String amount = Tools.convertToNumber(etAmount.getText().toString());
                    final String invoiceId = etFactorNo.getText().toString();
                    final String title = etTitle.getText().toString();
                    final String expDate = expireDate + " " + expireTime;
                    Tools.displaySafeDialog(GenerateWebLinkActivity.this, new AnnounceDialog(GenerateWebLinkActivity.this, "آیا از حذف دائمی این بارکد اطمینان دارید؟", view -> registerQrCode(amount, title, amountType, 2, invoiceId, expDate, qrLinkModel != null ? qrLinkModel.getIsActive() : 1), 1, null));
                    Tools.hideSoftKeyboard(GenerateWebLinkActivity.this);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_web);
        intent3 = new Intent(GenerateWebLinkActivity.this, MosiVerticalOverlayShowingService.class);
        if (getIntent().hasExtra("shopid"))
            this.shopId = getIntent().getIntExtra("shopid", 0);
        if (getIntent().hasExtra("from"))
            from = getIntent().getIntExtra("from", 0);
        if (getIntent().hasExtra("isOwner"))
            isOwner = getIntent().getBooleanExtra("isOwner", true);
        if (getIntent().hasExtra("id") && getIntent().hasExtra("id"))
            id = getIntent().getStringExtra("id");
        if (getIntent().hasExtra("qrLinkModel"))
            qrLinkModel = (QrLinkModel) getIntent().getSerializableExtra("qrLinkModel");
        getIntent().hasExtra("id");
        if (shopId != 0)
            shopModel = LitePal.where("shopid = ? ", String.valueOf(shopId)).findFirst(ShopModel.class);
        this.ToolbarMenu();
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 991 resumes saving and 990 resumes sharing. A denial or an empty grantResults array does
        // nothing.
        if (requestCode == 991) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenshot();
            }
        }
        if (requestCode == 990) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage();
            }
        }
    }

    /**
     * Opens the Persian date picker at today's solar date. Its months are zero-based, hence the -1
     * here and the +1 in the callback. The picked Jalali date is converted to Gregorian and stored
     * as "year/month/day". Because %02d is parsed back with parseInt, the padding is dropped:
     * month 3 gives "03", then 3. The label shows the Jalali date text.
     */
    public void setExpireDate(View view) {
        SolarCalendar sc = new SolarCalendar();
        DatePickerDialog pickerDialog = DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
            JalaliCalendar2 date = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
            GregorianCalendar calendar2 = date.toGregorian();
            expireDate = calendar2.get(Calendar.YEAR) + "/" + Integer.parseInt(String.format("%02d", calendar2.get(Calendar.MONTH) + 1)) + "/" + Integer.parseInt(String.format("%02d", calendar2.get(Calendar.DAY_OF_MONTH)));
            tvExpDate.setText(date.toString());

        }, sc.year, sc.month - 1, sc.date);
        pickerDialog.show(getFragmentManager(), "begin date picker");
    }
}
