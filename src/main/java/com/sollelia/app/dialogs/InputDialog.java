/*
 * Asks the user for one value, shaping the entry views by an input type and the buttons by a
 * status code. It can also embed a ZXing camera scanner that writes scanned text into the field.
 * Confirm checks that the active field is non-empty, hides both buttons and the keyboard, and 100
 * ms later passes the value to the insert callback and dismisses. Ignore passes an empty string to
 * the cancel callback and dismisses. When the scanner is used, the dialog registers itself as
 * dismiss listener, so the camera is stopped on close.
 */
package com.sollelia.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;

import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class InputDialog extends Dialog implements ZXingScannerView.ResultHandler, DialogInterface.OnDismissListener {

    private TextView bodyText;
    private Button confirmButton, ignoreButton;
    /**
     * The ignore and contact buttons call the cancel callback without a null check, so it must be
     * supplied.
     */
    private DataCallback inputInsertCallback, cancellCallback;
    private Context context;

    private EditText inputField;
    private String body, input;
    private int buttonsStatus;
    private int inputType;
    /**
     * Used only when buttonsStatus is 1: the first text labels confirm and the second labels
     * ignore.
     */
    private String[] customeButtonTexts;
    private ZXingScannerView mScannerView;
    private FrameLayout cameraContainer;
    private boolean barcodeScannerIsRequired;

    /*for mobile number input*/

    private LinearLayout lnlMobileNumber;
    private LinearLayout lnlInputText;
    /**
     * Static, so it holds the field of the most recently created dialog and is shared by all
     * instances.
     */
    public static KarenAutoCompleteTextView etCellNumber;
    private ImageView imgBtnContact;
    private ImageView imgBtnMySim;


    public InputDialog(@NonNull Context context, String body, int buttonsStatus, int inputType, boolean barcodeScannerIsRequired, DataCallback inputInsertCallback, DataCallback cancellCallback, String... customeButtonTexts) {
        super(context);
        this.context = context;
        this.body = body;
        this.inputInsertCallback = inputInsertCallback;
        this.cancellCallback = cancellCallback;
        this.buttonsStatus = buttonsStatus;
        this.customeButtonTexts = customeButtonTexts;
        this.inputType = inputType;
        this.barcodeScannerIsRequired = barcodeScannerIsRequired;
    }

    /**
     * Puts the scanned text into the main input field. If that fails, an announce dialog is shown,
     * and the cast there requires the context to be an Activity.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            String cn = rawResult.getText();
            inputField.setText(cn);
        } catch (Exception e) {
            e.printStackTrace();
            Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, context.getResources().getString(R.string.unknown_barcode_error), null, 0, null));
        }
        // The preview resumes after 4 s with this dialog as the result handler.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(InputDialog.this);
            }
        }, 4000);
    }

    /**
     * Back does nothing, so the dialog closes through its buttons or a caller's dismiss.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        setCanceledOnTouchOutside(false);

        inputField = findViewById(R.id.et_input_field);

        lnlMobileNumber = findViewById(R.id.lnl_mobile_number);
        lnlInputText = findViewById(R.id.lnl_inputText);

        imgBtnContact = findViewById(R.id.act_purchase_charge2_img_contact);
        imgBtnMySim = findViewById(R.id.act_purchase_charge2_img_mysim);

        etCellNumber = findViewById(R.id.act_purchase_charge2_tv_cell_number);

        bodyText = findViewById(R.id.body_txt);

        // Fills the mobile field directly. The dialog stays open, and nothing is validated until
        // confirm.
        imgBtnMySim.setOnClickListener(v -> etCellNumber.setText(Statics.getMobileNumber()));
        // The contact button reuses the cancel callback with an empty string but, unlike ignore,
        // does not dismiss. The caller therefore receives the same argument in both cases.
        imgBtnContact.setOnClickListener(v -> cancellCallback.onDataInserted(""));

        ImageView barcodeScannerButton = findViewById(R.id.iv_barcode_scanner);
        if (barcodeScannerIsRequired) {
            barcodeScannerButton.setVisibility(View.VISIBLE);
            cameraContainer = findViewById(R.id.camera_container);
            // The scanner view is created and started at once, but it stays out of sight until the
            // barcode button makes its container visible.
            mScannerView = new ZXingScannerView(context);
            cameraContainer.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
            Handler handler = new Handler();
            // Schedules the same 4 s preview resume at start that handleResult schedules after
            // each scan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(InputDialog.this);
                }
            }, 4000);
            barcodeScannerButton.setOnClickListener(view -> cameraContainer.setVisibility(View.VISIBLE));
            // Registered only in this branch, which keeps onDismiss from reaching a null scanner
            // view.
            setOnDismissListener(this);
        }
        bodyText.setText(body);
        ignoreButton = findViewById(R.id.dialog_ignore_button);
        ignoreButton.setOnClickListener(view -> {
            cancellCallback.onDataInserted("");
            dismiss();
        });
        confirmButton = findViewById(R.id.dialog_confirm_button);
        confirmButton.setOnClickListener(view -> {
            // Type 4 reads the mobile field and never converts digits. Every other type reads the
            // main field.
            if (inputType == 4) {
                input = etCellNumber.getText().toString();
                // Empty input sets an error and keeps the dialog open. With no insert callback, a
                // non-empty value is accepted but nothing happens and the dialog stays open.
                if (input.length() < 1) {
                    etCellNumber.setError("خالی است.");
                    etCellNumber.requestFocus();
                } else {
                    if (inputInsertCallback != null) {
                        bodyText.setText("در حال بررسی داده وارد شده ...");
                        ignoreButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        // Both fields sit in the same dialog window, so the main field's token
                        // serves to hide the keyboard here too.
                        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                        Handler handler = new Handler();
                        // The 100 ms delay lets the progress text and hidden buttons draw before
                        // the callback runs on the main thread.
                        handler.postDelayed(() -> {
                            inputInsertCallback.onDataInserted(input);
                            dismiss();
                        }, 100);
                    }
                }

            } else {
                input = inputField.getText().toString();
                if (input.length() < 1) {
                    inputField.setError("خالی است.");
                    inputField.requestFocus();
                } else {
                    if (inputInsertCallback != null) {
                        bodyText.setText("در حال بررسی داده وارد شده ...");
                        ignoreButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            // Only type 2 converts the text through Tools.convertToNumber, and it
                            // does so inside the delayed step, just before the callback.
                            if (inputType == 2)
                                input = Tools.convertToNumber(input);
                            inputInsertCallback.onDataInserted(input);
                            dismiss();
                        }, 100);
                    }
                }
            }

        });

        // Status 0 and unlisted values keep both buttons as inflated. Status 2 leaves only
        // confirm.
        switch (buttonsStatus) {
            case 0:
                //default
                break;
            case 1:
                // The length checks let callers pass zero, one or two texts. With one text, only
                // confirm is relabelled.
                if (customeButtonTexts.length > 0) {
                    confirmButton.setText(customeButtonTexts[0]);
                }
                if (customeButtonTexts.length > 1) {
                    ignoreButton.setText(customeButtonTexts[1]);
                }
                break;
            case 2:
                ignoreButton.setVisibility(View.GONE);
                break;
        }

        // Types 1, 2 and 3 leave the mobile layout as inflated, and an unlisted type applies no
        // setup at all.
        switch (inputType) {
            case 0:
                //string
                inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                lnlMobileNumber.setVisibility(View.GONE);
                break;
            case 1:
                //number
                inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // The digits key listener limits typed characters to 0 through 9.
                inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case 2:
                //number with convert to english number
                inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                // Type 2 also masks the digits like a password. The value is converted only when
                // it is sent.
                inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case 3:
                //password
                inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                break;
            case 4:
                //mobile number
                inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                // The main text block is hidden, and confirm reads etCellNumber for this type.
                lnlMobileNumber.setVisibility(View.VISIBLE);
                lnlInputText.setVisibility(View.GONE);
                break;
            case 5:
                //phone number
                inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                // Here the input type is set after the key listener, the reverse of the order used
                // for types 1, 2 and 4.
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                lnlMobileNumber.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Stops the camera before the base dismiss. This listener is set only when the scanner was
        // built.
        mScannerView.stopCamera();
        super.dismiss();
    }
}
