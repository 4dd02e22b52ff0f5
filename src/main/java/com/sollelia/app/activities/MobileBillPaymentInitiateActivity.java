/*
 * Collects a mobile number, which can be typed, filled from Statics.getMobileNumber, or picked
 * from the contacts, and passes it to MobileBillPaymentActivity under the extra "mobile number"
 * once attempt accepts it. The operator logo follows the text as it changes. Picking a contact
 * needs READ_CONTACTS. While that permission is requested the overlay service is stopped, and it
 * is started again in onRequestPermissionsResult, or before the picker opens, when the Statics
 * flag says it should run. On a first visit a two-step FancyShowCaseView tour points at the field
 * and then at the button.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollelia.app.R;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;

import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class MobileBillPaymentInitiateActivity extends CSActivity {

    private KarenAutoCompleteTextView mobileNumField;
    private ImageView operator;
    private ImageView mySim;
    private ImageView contacts;
    private ImageView backIcon;
    private Button nextStep;
    private Toolbar toolbar;
    private Intent intent3;

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_MOBILBILLINQ1_TITLE),
                getString(R.string.KH_MOBILBILLINQ1_BODY), R.drawable.ic_bill_mobile_blue));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY4_TITLE),
                getString(R.string.KH_CHARGEINQUERY4_BODY), R.drawable.ic_mobile));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY5_TITLE),
                getString(R.string.KH_CHARGEINQUERY5_BODY), R.drawable.ic_me));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY2_TITLE),
                getString(R.string.KH_CHARGEINQUERY2_BODY), R.drawable.ic_contact));
    }

    /**
     * Checks run in order and only the first failure is shown: empty, fewer than 11 characters,
     * then not starting with "0". For example, a 10-digit number without the leading zero fails
     * the length check, and an 11-digit one starting with "98" fails the last check. Only a lower
     * bound on length is kept, so longer text passes.
     */
    @Override
    protected void attempt() {
        mobileNumField.setError(null);
        String mobile = mobileNumField.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            mobileNumField.setError(getString(R.string.empty_field_error_fa));
            focusView = mobileNumField;
            cancel = true;
        } else if (mobile.length() < 11) {
            mobileNumField.setError(getString(R.string.short_field_error_fa));
            focusView = mobileNumField;
            cancel = true;
        } else if (!mobile.startsWith("0")) {
            mobileNumField.setError(getString(R.string.mobile_number_error));
            focusView = mobileNumField;
            cancel = true;
        }
        // focusView is set in every failing branch, so it is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            Intent intent = new Intent(MobileBillPaymentInitiateActivity.this, MobileBillPaymentActivity.class);
            intent.putExtra("mobile number", mobile);
            startActivity(intent);
            setupWindowAnimations();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_mobile_bill_payment_initiate);
        intent3 = new Intent(MobileBillPaymentInitiateActivity.this,
                MosiVerticalOverlayShowingService.class);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        mobileNumField = findViewById(R.id.mobile_number_field);
        operator = findViewById(R.id.operator_icon);
        mySim = findViewById(R.id.mobile_icon);
        contacts = findViewById(R.id.contacts_icon);
        nextStep = findViewById(R.id.send_charge_data_button);
        ToolbarMenu();


        mySim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumField.setText(Statics.getMobileNumber());
            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the overlay service is stopped if it is running and
                // READ_CONTACTS is requested with code 17. The answer arrives in
                // onRequestPermissionsResult, which restarts the service and opens the picker.
                // With the permission, the service is started if the flag wants it and it is not
                // running, and the picker opens at once with code 100.
                if (ContextCompat.checkSelfPermission(MobileBillPaymentInitiateActivity.this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    if (Tools.isMyServiceRunning(MobileBillPaymentInitiateActivity.this,
                            MosiVerticalOverlayShowingService.class)) {
                        stopService(intent3);
                    }

                    ActivityCompat.requestPermissions(MobileBillPaymentInitiateActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, 17);
                } else {
                    if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(MobileBillPaymentInitiateActivity.this, MosiVerticalOverlayShowingService.class)) {
                        startService(intent3);
                    }
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Limiting the pick to phone rows makes the returned URI point at a phone
                    // entry, which is why onActivityResult can read DATA1 and DISPLAY_NAME from
                    // it.
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                    startActivityForResult(contactPickerIntent, 100);
                }
            }
        });

        Statics.activateSuggestion(this, mobileNumField, null, "mobile_numbers", nextStep);
        mobileNumField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on each edit, so the logo changes as digits are typed or as a contact or
                // the own number is filled in.
                int ope = Tools.getOperatorType(editable.toString());
                operator.setImageResource(Tools.getOperatorLogoId(ope));
            }
        });
        nextStep.setText(getString(R.string.inquiry_button_fa));
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempt();
            }
        });

        // Shown when Statics.showcase(4) allows it. The leading line breaks push each title down
        // the screen. Dismissing the first view opens the second one on the button, while skipping
        // ends the tour.
        if(Statics.showcase(4))

        {
            new FancyShowCaseView.Builder(this)
                    .title("\n\n\n\n\n" +
                            " ابتدا شماره تلفن همراه خود را وارد نمایید.")
                    .backgroundColor(R.color.colorPrimaryDark)
                    .focusCircleRadiusFactor(0.6)
                    .focusOn(mobileNumField)
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(MobileBillPaymentInitiateActivity.this)
                                    .focusOn(nextStep)
                                    .title("\n\n\n\n\n\n" +
                                            " سپس برای استعلام این دکمه را لمس کنید.")
                                    .backgroundColor(R.color.colorPrimaryDark)
                                    .titleSize(20, 2)
                                    .focusCircleRadiusFactor(0.6)
                                    .titleGravity(Gravity.CENTER)
                                    .build().
                                    show();
                        }

                        @Override
                        public void onSkipped(String id) {

                        }
                    })
                    .titleSize(20, 2)
                    .titleGravity(Gravity.CENTER)
                    .build().
                    show();
        }
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Code 100 is the contact picker; a cancelled pick leaves the field unchanged.
        if (reqCode == 100) {
            if (resultCode == RESULT_OK) {
                Cursor c = null;
                try {


                    // Any failure, such as missing result data or an empty cursor, is caught and
                    // printed, leaving the field as it was. The cursor is closed in finally either
                    // way.
                    Uri contactData = data.getData();
                    c = getContentResolver().query(contactData, null, null, null, null);

                    c.moveToFirst();
                    int phoneColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                    int nameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String number = c.getString(phoneColumn);

                    // Converts to the local form attempt expects: spaces and dashes are removed,
                    // and a +98 or 0098 country prefix becomes a leading 0. So "+98 912-123-4567"
                    // becomes "09121234567", which passes the length and leading-zero checks.
                    number = number.replaceAll("\\s", "");
                    number = number.replace("-", "");
                    number = number.replace("+98", "0");
                    number = number.replace("0098", "0");
                    number = number.trim();
                    String name = c.getString(nameColumn);

                    mobileNumField.setText(number);
                    Statics.setLastSelectedContactName(name);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {

        // Runs for every request code. It restarts the overlay service that was stopped before the
        // permission prompt, when the flag says it should run and it is not already running.
        if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class)) {
            startService(intent3);
        }
        if (requestCode == 17) {
            // an interrupted permission request delivers no results
            if (grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Same picker as the click handler, opened only after the grant, so the result reaches
            // onActivityResult with code 100.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,   ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 100);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
