/*
 * Shows the outcome of a transaction in a dialog. The constructor only stores the caller's texts,
 * listeners, print callback and numeric type. onCreate later fills the views with those values and
 * wires the buttons, then lets type pick the status banner and the extra buttons. The confirm and
 * print actions both close the dialog before handing control back to the caller. Two private
 * helpers capture the dialog window as a bitmap, with controls hidden during capture, and either
 * share it through the image store or write it to a JPEG file and open it.
 */
package com.sollelia.app.activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.utilities.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public class TransactionResultDialog extends Dialog {
    private Context context;
    private ImageView imgCopy, imgShare;
    private TextView tvTitle, tvPrint;

    private TextView tranStateTextView;
    private TextView merchantNameTextView;
    private View separator;

    private Button confirmButton;
    private Button ignoreButton;
    private String merchantDetails;
    private String body;
    private String amountDetails;
    private String ads;
    private View.OnClickListener confirmOnClick;
    /**
     * Read only by the switch in onCreate. Codes 1 to 6, 1000 and 1001 each choose a banner and
     * button set, and any other value leaves the views as the layout defines them.
     */
    private int type;
    private TextView amountDetailsTextView;
    private TextView bodyText;
    /**
     * Called with "print" only from the print label, which is wired only when hasPos is true, so
     * it must be non-null whenever hasPos is true.
     */
    private DataCallback printTask;
    private View.OnClickListener ignoreClick;
    private TextView adsText;
    private boolean hasPos;

    /**
     * No view is touched here, so every view field stays null until onCreate runs. The capture
     * helpers rely on those views.
     */
    public TransactionResultDialog(Context context, String ads, String merchantDetails, String body,
                                   String amountDetails, View.OnClickListener confirmOnClick, int type,
                                   View.OnClickListener ignoreClick, DataCallback printTask, boolean hasPos) {
        super(context);
        this.context = context;

        this.ads = ads;
        this.merchantDetails = merchantDetails;
        this.body = body;
        this.amountDetails = amountDetails;
        this.confirmOnClick = confirmOnClick;
        this.ignoreClick = ignoreClick;
        this.type = type;
        this.printTask = printTask;
        this.hasPos = hasPos;
    }


    /**
     * Offers the saved JPEG to any app that can view images, through a chooser, using a plain file
     * URI built from the given file.
     */
    private void openScreenshot(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");
        context.startActivity(Intent.createChooser(intent, "نمایش تصویر رسید تراکنش ..."));
    }

    /**
     * The image is inserted into the device's image store and offered to apps that accept a JPEG
     * through a share chooser. Any Throwable, including out-of-memory, only produces a short
     * failure toast.
     */
    private void shareImage() {
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        Uri bmpUri;
        try {

            // The confirm button, share icon and ads text are hidden so the capture holds only the
            // receipt content. They are shown again as soon as the bitmap has been copied.
            confirmButton.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            adsText.setVisibility(View.GONE);
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            Bitmap b1 = rootView.getDrawingCache();
            // createBitmap makes a separate copy of the cached drawing, so the capture stays
            // usable after the cache is switched off on the next line.
            Bitmap bitmap = Bitmap.createBitmap(b1);
            rootView.setDrawingCacheEnabled(false);

            confirmButton.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
            adsText.setVisibility(View.VISIBLE);
            // insertImage returns the new entry's URI as text, which is parsed back for the stream
            // extra. The read-permission flag lets the receiving app open that entry.
            bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "اشتراک گذاری رسید تراکنش", null));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری تصویر رسید تراکنش..."));

        } catch (Throwable e) {
            Toast.makeText(context, "عملیات با مشکل مواجه شد!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same capture steps as shareImage, but writes the bitmap as a JPEG at full quality
     * to the external storage root and then opens it in a viewer.
     */
    private void takeScreenshot() {
        Date date = new Date();
        CharSequence date2 = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
        try {
            // The file name is the current Date's toString text with a .jpg suffix.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";
            confirmButton.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            adsText.setVisibility(View.GONE);
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            Bitmap b1 = rootView.getDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(b1);
            rootView.setDrawingCacheEnabled(false);

            confirmButton.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
            adsText.setVisibility(View.VISIBLE);

            File imageFile = new File(mPath);

            // If the file cannot be created, the FileNotFoundException raised here gets its own
            // storage-access toast. Every other failure falls through to the generic toast.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            openScreenshot(imageFile);
        } catch (FileNotFoundException fnf) {
            Toast.makeText(context, "عدم دسترسی برای ذخیره تصویر!", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            Toast.makeText(context, "عملیات با مشکل مواجه شد!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the window background leaves the layout's own background as the visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tran_result);
        setCanceledOnTouchOutside(false);
        separator = findViewById(R.id.horizontal_separator);

        adsText = findViewById(R.id.ads_txt);
        // ads must not be null, because trim() is called on it. Empty or whitespace-only text
        // hides the view instead of showing it.
        if (!this.ads.trim().isEmpty())
            adsText.setText(ads);
        else
            adsText.setVisibility(View.GONE);


        merchantNameTextView = findViewById(R.id.merchant_details);
        merchantNameTextView.setText(merchantDetails);
        // TextUtils.isEmpty treats null and "" alike, so a null merchant text simply hides this
        // view.
        if (TextUtils.isEmpty(merchantDetails))
            merchantNameTextView.setVisibility(View.GONE);

        tranStateTextView = findViewById(R.id.transaction_status);

        amountDetailsTextView = findViewById(R.id.amount_details);

        // The amount is passed through Tools.formatPriceToFarsi, then a space and the currency
        // unit string resource are appended.
        amountDetailsTextView.setText(Tools.formatPriceToFarsi(amountDetails) + " " + context.getResources().getString(R.string.amount_unit_irr_fa));

        bodyText = findViewById(R.id.body_txt);
        bodyText.setText(body);

        imgCopy = findViewById(R.id.iv_pin_copy);
        imgShare = findViewById(R.id.iv_pin_share);
        tvTitle = findViewById(R.id.dlg_payment_tv_type);
        tvPrint = findViewById(R.id.tv_print);


        // The share icon and title start hidden, and nothing later in onCreate shows them again,
        // even though cases 1 and 2 still set the title text.
        imgShare.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);

        ignoreButton = findViewById(R.id.dialog_ignore_button);
        ignoreButton.setTextColor(Color.RED);

        // Without a caller listener, the ignore button only closes the dialog.
        ignoreButton.setOnClickListener(ignoreClick != null ? ignoreClick : view -> dismiss());
        confirmButton = findViewById(R.id.dialog_return_merchat_app_button);
        // The listener is read into a local before dismiss, so the caller's handler runs after the
        // dialog has closed. With a null listener the button only closes the dialog.
        confirmButton.setOnClickListener((view) -> {

            View.OnClickListener onClick = confirmOnClick;
            dismiss();
            if (onClick != null)
                confirmOnClick.onClick(view);

        });

        // The print label closes the dialog first and then hands the fixed value "print" to the
        // callback.
        if (hasPos) {
            tvPrint.setVisibility(View.VISIBLE);

            tvPrint.setOnClickListener(view -> {
                dismiss();
                printTask.onDataInserted("print");
            });
        } else tvPrint.setVisibility(View.GONE);

        // Cases 2 and 4 and codes 1000 and 1001 show the green success banner. Cases 3 and 5 show
        // the red failure banner, and 6 shows the unknown-status banner. Cases 1, 4, 5, 1000 and
        // 1001 show the ignore button with its separator, while 6 hides both. Case 2 and codes
        // 1000 and 1001 also relabel the confirm button.
        switch (this.type) {
            case 1:
                ignoreButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                tvTitle.setText(merchantDetails);
                break;
            case 2:
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_succeed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_green_dark);
                confirmButton.setText("بازگشت");
                confirmButton.setVisibility(View.VISIBLE);

                tvTitle.setText(merchantDetails);
                break;
            case 3:
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_failed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_red_dark);
                break;

            case 4:
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_succeed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_green_dark);
                ignoreButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                break;
            case 1000:
                ignoreButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_succeed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_green_dark);
                confirmButton.setText(R.string.dial_pin_number_to_charge);
                break;
            case 1001:
                ignoreButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_succeed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_green_dark);
                confirmButton.setText(R.string.store_pin_number);
                break;
            case 6:
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.dialog_status_unknown);
                // The unknown status uses a literal hex color rather than a platform color
                // resource.
                tranStateTextView.setBackgroundColor(Color.parseColor("#FAAE00"));
                ignoreButton.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                break;
            case 5:
                tranStateTextView.setVisibility(View.VISIBLE);
                tranStateTextView.setText(R.string.txn_status_failed);
                tranStateTextView.setBackgroundResource(android.R.color.holo_red_dark);
                ignoreButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The share icon builds a popup from share_payment_menu each time it is tapped. The item
        // handler returns true, marking every item click as consumed.
        imgShare.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(context, imgShare);
            popup.getMenuInflater()
                    .inflate(R.menu.share_payment_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                item.getItemId();
                return true;
            });
            popup.show();
        });
        // The copy icon puts a plain-text clip on the clipboard and confirms with a toast. If the
        // clipboard service is null, nothing happens and no toast appears.
        imgCopy.setOnClickListener(view -> {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", "");
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "رمز شارژ کپی شد.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
