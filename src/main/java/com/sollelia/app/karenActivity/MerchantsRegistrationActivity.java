/*
 * Activity for a merchant registration form. init binds every input and sets up the listeners: the
 * resident spinner shows or hides the foreign-resident section, the birth date field opens a Solar
 * date picker, and the national code field is checked as the user types. The Next button reads the
 * inputs and opens StoreRegistrationActivity. sendData checks the inputs in a fixed order and
 * stops at the first failure. When every check passes, it builds a JSONObject from the inputs,
 * launches a service call with callbacks for each kind of result, and shows the loading container.
 * dateIsValid accepts only a yyyy-MM-dd date before today, for the birth date check.
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenButton;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.MasoudEditText;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class CSActivity makes this screen provide attempt and fillHelp, which are declared
 * below.
 */
public class MerchantsRegistrationActivity extends CSActivity {
    /**
     * Text inputs of the form, bound in init. They are null until onCreate has run init, so
     * sendData and the listeners rely on that order.
     */
    private MasoudEditText etFaName, etFaFamily, etFaFather, etEnName, etEnFamily, etEnFather,
            etAreaCode, etPhoneNumber, etFaxAreaCode, etFaxPhoneNumber, etCellNumber,
            etEmail, etWebSite, etNationalCode, etCrtcftNumber, etCrtcftserial,
            etCrtcftSeriesLetter, etCrtcftSeriesNumber, etCommericalCode,
            etForiegnPervasiveCode, etPassportNumber;
    /**
     * Date fields shown as text views; their text is filled by the date picker callbacks rather
     * than typed.
     */
    private KarenTextView etPassportExpireDate, tvBirthDate;
    private KarenButton btnNext, btnAddIbans;
    private ProgressbarContainer loadingContainer;
    /**
     * Selection inputs: sendData turns spnSex's position into a gender code, and spnResident's
     * position decides whether linerForeign is shown.
     */
    private Spinner spnSex, spnMerchantType, spnVital, spnResident;
    private LinearLayout linerForeign;
    private CardView cardViewContact;
    private Animation in, out;
    /**
     * Read by sendData's birth date checks, which reject it when it is empty or null.
     */
    private String birthDateString;

    /**
     * Override required by CSActivity; it has an empty body here.
     */
    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Override required by CSActivity; it has an empty body here, so no help content is supplied.
     */
    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init runs, because every findViewById in init looks in
        // this content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_registration);
        init();
    }

    /**
     * Binds all views, hides the foreign section and attaches the listeners. It must run once,
     * after setContentView, before any handler reads the fields.
     */
    private void init() {

        // Each cast must match the widget type declared in the layout for that id, or a
        // ClassCastException is thrown here at startup.
        btnNext = (KarenButton) findViewById(R.id.act_reg_merchant_info_btn_next_step_data_button);
        etFaName = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_name);
        etFaFamily = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_family);
        etFaFather = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_father);
        etEnName = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_en_name);
        etEnFamily = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_en_family);
        etEnFather = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_en_father);
        etAreaCode = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_areacode);
        etPhoneNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_phone_number);
        etFaxAreaCode = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_fax_areacode);
        etFaxPhoneNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_fax_number);
        etCellNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_cell_number);
        etEmail = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_email);
        etWebSite = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_website);
        tvBirthDate = (KarenTextView) findViewById(R.id.act_reg_merchant_info_et_birth_date);
        etNationalCode = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_national_code);
        etCrtcftNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_certificate_code);
        etCrtcftserial = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_certificate_serial);
        etCrtcftSeriesLetter = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_certificate_letter);
        etCrtcftSeriesNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_certificate_serial_letter);
        etCommericalCode = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_commerical_code);
        etForiegnPervasiveCode = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_foreign_pervasive_code);
        etPassportNumber = (MasoudEditText) findViewById(R.id.act_reg_merchant_info_et_passport_number);
        etPassportExpireDate = (KarenTextView) findViewById(R.id.act_reg_merchant_info_et_passport_expire_date);
        linerForeign = (LinearLayout) findViewById(R.id.act_reg_merchant_info_liner_foreign);
        spnSex = (Spinner) findViewById(R.id.act_reg_merchant_info_spn_birth_sex);
        spnMerchantType = (Spinner) findViewById(R.id.act_reg_merchant_info_spn_merchant_type);
        spnVital = (Spinner) findViewById(R.id.act_reg_merchant_info_spn_vital);
        spnResident = (Spinner) findViewById(R.id.act_reg_merchant_info_spn_birth_resident);
        loadingContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        cardViewContact = (CardView) findViewById(R.id.act_reg_merchant_info_card_contact);
        in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // The foreign-resident section starts hidden; the resident spinner listener below shows it
        // again for any selection other than the first.
        linerForeign.setVisibility(View.GONE);

        spnResident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 hides the foreign section and any other position shows it. The form
                // is assumed to list the resident option first.
                if (position == 0) {
                    linerForeign.setVisibility(View.GONE);
                } else {
                    linerForeign.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            dateFormat.parse("");
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Tapping the birth date opens a Solar calendar picker. The callback converts the picked
        // date to Gregorian and writes a Farsi-formatted date into the tapped view.
        tvBirthDate.setOnClickListener(view -> {
            KarenTextView kt = (KarenTextView) view;
            final String[] dat = new String[1];

            // A new SolarCalendar supplies the current Solar date, which sets the date that the
            // picker first shows.
            SolarCalendar sc = new SolarCalendar();

            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    (DatePickerDialog view1, int year, int monthOfYear, int dayOfMonth) -> {
                        // The picker reports 0-based months, as the initial value sc.month - 1
                        // shows. One is added back before JalaliCalendar2 converts the date to a
                        // GregorianCalendar.
                        GregorianCalendar gcl =
                                new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth).toGregorian();
                        StringBuilder builder = new StringBuilder(String.valueOf(gcl.get(Calendar.YEAR)));
                        builder.append("-");
                        // The zero-padded text is parsed back to an int before it is appended, so
                        // the padding is lost. For example, month 3 formats as "03", parses to 3,
                        // and is appended as "3".
                        builder.append(Integer.parseInt(String.format("%02d", gcl.get(Calendar.MONTH) + 1)));
                        builder.append("-");
                        builder.append(Integer.parseInt(String.format("%02d", gcl.get(Calendar.DAY_OF_MONTH))));
                        dat[0] = builder.toString();
                        // The view shows the date formatted by Tools.calcDateFarsi from the
                        // Gregorian time, not the yyyy-M-d string built above.
                        kt.setText(Tools.calcDateFarsi(gcl.getTime()));

                    }, sc.year, sc.month - 1, sc.date);
            // The picker is shown through the fragment manager with an empty tag.
            dpd.show(getFragmentManager(), "");
        });

        // Checks the national code while the user types. Only afterTextChanged does any work.
        etNationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String input = editable.toString();
                // The validator runs only once the text is longer than nine characters. A partly
                // typed code is not flagged, and a 10-character code is checked on each later
                // edit.
                if (editable.length() > 9)
                    if (!Tools.getNationalIdValidat(input)) {
                        etNationalCode.setError("کد ملی وارد شده اشتباه است.");
                    }
            }
        });

        // Next reads every input but runs none of sendData's checks. It then opens
        // StoreRegistrationActivity with an intent that carries no extras.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String faname = etFaName.getText().toString();
                String fafamily = etFaFamily.getText().toString();
                String fafather = etFaFather.getText().toString();
                String enname = etEnName.getText().toString();
                String enfamily = etEnFamily.getText().toString();
                String enfather = etEnFather.getText().toString();
                String areacode = etAreaCode.getText().toString();
                String phonenumber = etPhoneNumber.getText().toString();
                String faxareacode = etFaxAreaCode.getText().toString();
                String faxphonenumber = etFaxPhoneNumber.getText().toString();
                String cellnumber = etCellNumber.getText().toString();
                String email = etEmail.getText().toString();
                String website = etWebSite.getText().toString();
                String birthday = tvBirthDate.getText().toString();
                String nationalcode = etNationalCode.getText().toString();
                String certificatecode = etCrtcftNumber.getText().toString();
                String certificateserial = etCrtcftserial.getText().toString();
                String certificateletter = etCrtcftSeriesLetter.getText().toString();
                String certificateserialnumber = etCrtcftSeriesNumber.getText().toString();
                String commericlacode = etCommericalCode.getText().toString();
                String foriegncode = etForiegnPervasiveCode.getText().toString();
                String passport = etPassportNumber.getText().toString();
                String passportdate = etPassportExpireDate.getText().toString();
                String sex = null;
                // Position 0 maps to "MR" and position 1 to "MS". Any other position, including no
                // selection (-1), leaves sex null.
                switch (spnSex.getSelectedItemPosition()) {
                    case 0: {
                        sex = "MR";
                        break;
                    }
                    case 1: {
                        sex = "MS";
                        break;
                    }
                    default:
                        sex = null;
                }
                int selectedmertype = spnMerchantType.getSelectedItemPosition();
                Date date = Calendar.getInstance().getTime();
                // String.valueOf on a Date uses Date.toString, so the request time is in the
                // default "EEE MMM dd HH:mm:ss zzz yyyy" form rather than yyyy-MM-dd.
                String requestdate = String.valueOf(date);


                Intent activity;
                activity = new Intent(MerchantsRegistrationActivity.this, StoreRegistrationActivity.class);
                startActivity(activity);

            }
        });
    }

    /**
     * Opens the same Solar date picker as the birth date listener for any tapped view. The view
     * must be a KarenTextView, because it is cast before use.
     */
    public void setDateClick(View v) {
        KarenTextView kt = (KarenTextView) v;
        final String[] dat = new String[1];

        SolarCalendar sc = new SolarCalendar();

        // Converts the picked date the same way as in init, with one added to the 0-based month
        // before conversion to Gregorian, and writes the Farsi-formatted result into the tapped
        // view.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) -> {
                    GregorianCalendar gcl =
                            new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth).toGregorian();
                    StringBuilder builder = new StringBuilder(String.valueOf(gcl.get(Calendar.YEAR)));
                    builder.append("-");
                    builder.append(Integer.parseInt(String.format("%02d", gcl.get(Calendar.MONTH) + 1)));
                    builder.append("-");
                    builder.append(Integer.parseInt(String.format("%02d", gcl.get(Calendar.DAY_OF_MONTH))));
                    dat[0] = builder.toString();
                    kt.setText(Tools.calcDateFarsi(gcl.getTime()));

                }, sc.year, sc.month - 1, sc.date);
        // The second argument of show is the fragment's tag, so this text names the dialog
        // fragment and is not shown as a title.
        dpd.show(getFragmentManager(), "تاریخ مورد نظر را انتخاب نمایید");
    }

    /**
     * Reads every input, then runs the checks as one else-if chain, so only the first failing
     * check sets an error and a focus target. The request is built and sent only when none fails.
     */
    private void sendData() {
        String faname = etFaName.getText().toString();
        String fafamily = etFaFamily.getText().toString();
        String fafather = etFaFather.getText().toString();
        String enname = etEnName.getText().toString();
        String enfamily = etEnFamily.getText().toString();
        String enfather = etEnFather.getText().toString();
        String areacode = etAreaCode.getText().toString();
        String phonenumber = etPhoneNumber.getText().toString();
        String faxareacode = etFaxAreaCode.getText().toString();
        String faxphonenumber = etFaxPhoneNumber.getText().toString();
        String cellnumber = etCellNumber.getText().toString();
        String email = etEmail.getText().toString();
        String website = etWebSite.getText().toString();
        String birthday = tvBirthDate.getText().toString();
        String nationalcode = etNationalCode.getText().toString();
        String certificatecode = etCrtcftNumber.getText().toString();
        String certificateserial = etCrtcftserial.getText().toString();
        String certificateletter = etCrtcftSeriesLetter.getText().toString();
        String certificateserialnumber = etCrtcftSeriesNumber.getText().toString();
        String commericlacode = etCommericalCode.getText().toString();
        String foriegncode = etForiegnPervasiveCode.getText().toString();
        String passport = etPassportNumber.getText().toString();
        String passportdate = etPassportExpireDate.getText().toString();
        String sex = null;
        switch (spnSex.getSelectedItemPosition()) {
            case 0: {
                sex = "MR";
                break;
            }
            case 1: {
                sex = "MS";
                break;
            }
            default:
                sex = null;
        }
        int selectedmertype = spnMerchantType.getSelectedItemPosition();
        Date date = Calendar.getInstance().getTime();
        String requestdate = String.valueOf(date);

        boolean cancel = false;
        View focusView = null;

        // The order of this chain is the order in which the user sees problems. For example, an
        // invalid area code is reported only once every name field is filled.
        if (TextUtils.isEmpty(faname)) {
            etFaName.setError("لطفا نام خود را وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(fafamily)) {
            etFaFamily.setError("لطفا نام خانوادگی خود را وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(fafather)) {
            etFaFather.setError("لطفا نام پدر را وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(enname)) {
            etEnName.setError("لطفا نام خود را به انگلیسی وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(enfamily)) {
            etEnFamily.setError("لطفا نام خانوادگی خود را به انگلیسی وارد نمایید.");
            focusView = etFaName;
            cancel = true;
        } else if (TextUtils.isEmpty(enfather)) {
            etEnFather.setError("لطفا نام خانوادگی خود را به انگلیسی وارد نمایید.");
            focusView = etEnFather;
            cancel = true;
        } else if (TextUtils.isEmpty(areacode)) {
            etAreaCode.setError("لطفا پیش شماره تلفن خود را وارد نمایید.");
            focusView = etAreaCode;
            cancel = true;
        } else if (TextUtils.isEmpty(phonenumber)) {
            etPhoneNumber.setError("لطفا شماره تلفن خود را وارد نمایید.");
            focusView = etPhoneNumber;
            cancel = true;
        } else if (!areacode.matches("(0)[1-9]{2,4}")) {
            focusView = etAreaCode;
            etAreaCode.setError("پیش شماره تلفن نامعتبر است.");
            cancel = true;
        } else if (!phonenumber.matches("([1-9])[0-9]{4,7}")) {
            focusView = etPhoneNumber;
            etPhoneNumber.setError("شماره تلفن نامعتبر هست.");
            cancel = true;
        } else if (!faxareacode.matches("(0)[1-9]{2,4}")) {
            focusView = etFaxAreaCode;
            etFaxAreaCode.setError("پیش شماره تلفن نامعتبر است.");
            cancel = true;
        } else if (!faxphonenumber.matches("([1-9])[0-9]{4,7}")) {
            focusView = etFaxPhoneNumber;
            etFaxPhoneNumber.setError("شماره تلفن نامعتبر هست.");
            cancel = true;
        } else if (TextUtils.isEmpty(cellnumber)) {
            focusView = etCellNumber;
            etCellNumber.setError("لطفا شماره همراه خود را وارد نمایید.");
            cancel = true;
        } else if (!Tools.getCellNumberValidate(cellnumber)) {
            focusView = etCellNumber;
            etCellNumber.setError("شماره همراه نامعتبر هست.");
            cancel = true;
        } else if (TextUtils.isEmpty(email)) {
            focusView = etEmail;
            etEmail.setError("لطفا ایمیل خود را وارد نمایید.");
            cancel = true;
        } else if (!Tools.getEmailValidate(email)) {
            focusView = etEmail;
            etEmail.setError(" ایمیل نامعتبر هست.");
            cancel = true;
        } else if (TextUtils.isEmpty(website)) {
            focusView = etWebSite;
            etWebSite.setError("لطفا ایمیل خود را وارد نمایید.");
            cancel = true;
        } else if (TextUtils.isEmpty(birthDateString) || (birthDateString == null)) {
            focusView = tvBirthDate;
            tvBirthDate.setError("تاریخ تولد را وارد نمایید.");
            cancel = true;
        } else if (!dateIsValid(birthDateString)) {
            focusView = tvBirthDate;
            tvBirthDate.setError("تاریخ تولد صحیح نیست.");
            cancel = true;
        } else if (TextUtils.isEmpty(nationalcode)) {
            focusView = etNationalCode;
            etNationalCode.setError("لطفا کدملی خود را وارد نمایید.");
            cancel = true;
        } else if (nationalcode.length() < 10) {
            etNationalCode.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etNationalCode;
            cancel = true;
        } else if (!Tools.getNationalIdValidat(nationalcode)) {
            etNationalCode.setError("کد ملی وارد شده اشتباه است.");
            focusView = etNationalCode;
            cancel = true;
        } else if (TextUtils.isEmpty(certificatecode)) {
            etCrtcftNumber.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etCrtcftNumber;
            cancel = true;
        } else if (TextUtils.isEmpty(certificateserial)) {
            etCrtcftserial.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etCrtcftserial;
            cancel = true;
        } else if (TextUtils.isEmpty(certificateletter)) {
            etCrtcftSeriesLetter.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etCrtcftSeriesLetter;
            cancel = true;
        } else if (TextUtils.isEmpty(certificateserialnumber)) {
            etCrtcftSeriesNumber.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etCrtcftSeriesNumber;
            cancel = true;
        } else if (TextUtils.isEmpty(commericlacode)) {
            etCommericalCode.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etCommericalCode;
            cancel = true;
        } else if (TextUtils.isEmpty(foriegncode)) {
            etForiegnPervasiveCode.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etForiegnPervasiveCode;
            cancel = true;
        } else if (TextUtils.isEmpty(passport)) {
            etPassportNumber.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etPassportNumber;
            cancel = true;
        } else if (TextUtils.isEmpty(passportdate)) {
            etPassportExpireDate.setError("لطفا کدملی خود را وارد نمایید.");
            focusView = etPassportExpireDate;
            cancel = true;
        }


        // focusView is set on every branch that sets cancel, so it is non-null whenever it is
        // focused here.
        if (cancel) {
            // There was an error; don't attempt create and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user create attempt.
            JSONObject value = new JSONObject();
            // Every value is a String, except gender, which is null when no sex was mapped.
            // Android's org.json put removes the key for a null value, so no gender entry is sent
            // in that case.
            try {

                value.put("firstNameFa", faname);
                value.put("lastNameFa", fafamily);
                value.put("fatherNameFa", fafather);
                value.put("firstNameEn", enname);
                value.put("lastNameEn", enfamily);
                value.put("fatherNameEn", enfather);
                value.put("gender", sex);
                value.put("", areacode);
                value.put("", faxareacode);
                value.put("fax", faxphonenumber);
                value.put("telephoneNumber", phonenumber);
                value.put("cellPhoneNumber", cellnumber);
                value.put("", email);
                value.put("webSite", website);
                value.put("birthDate", birthday);
                value.put("nationalCode", nationalcode);
                value.put("birthCrtfctNumber", certificatecode);
                value.put("birthCrtfctSerial", certificateserial);
                value.put("birthCrtfctSeriesLetter", certificateletter);
                value.put("birthCrtfctSeriesNumber", certificateserialnumber);
                value.put("commercialCode", commericlacode);
                value.put("foreisgnPervasiveCode", foriegncode);
                value.put("passportNumber", passport);
                value.put("passportExpireDate", passportdate);
                value.put("passportNumber", passport);
                value.put("passportExpireDate", passportdate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Passes the request JSON, the Statics.AUTHORIZATION_TRANSACTION_MTI constant and
            // 300000 to the service. The anonymous LaunchServiceTask receives the outcome through
            // its four callbacks.
            MasoudService masoudService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 300000, value,
                    new LaunchServiceTask() {
                        @Override
                        public void jobsWhenResultReceived(ResponseObject response) {
                            loadingContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void jobsWhenResultIsSuccessful(ResponseObject response) {


                        }

                        // On a failed result, shows an AnnounceDialog with the response's
                        // description through Tools.displaySafeDialog.
                        @Override
                        public void jobsWhenResultIsFailed(ResponseObject response) {
                            Tools.displaySafeDialog(MerchantsRegistrationActivity.this,
                                    new AnnounceDialog(MerchantsRegistrationActivity.this,
                                            response.getDescription(), null, 3, null));
                        }

                        // When no response object is available, the loading view is hidden and the
                        // description passed in is shown in an AnnounceDialog.
                        @Override
                        public void jobsWhenResultIsNull(String ddescriptionuscess) {
                            loadingProgressbar.setVisibility(View.GONE);
                            Tools.displaySafeDialog(MerchantsRegistrationActivity.this,
                                    new AnnounceDialog(MerchantsRegistrationActivity.this,
                                            ddescriptionuscess, null, 3, null));
                        }
                    });

            // The service is launched before the loading container is made visible.
            masoudService.launch();

            loadingContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Parses dateStr as yyyy-MM-dd and compares it with the current time. The same calendar day is
     * checked first, so today's date returns false even though midnight is before the current
     * moment. A date on an earlier day returns true, and a later day returns false.
     */
    private boolean dateIsValid(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (sdf.format(currentDate).equals(sdf.format(date))) {
            // if dates are equals
            return false;
        } else if (currentDate.after(date)) {
            // if first date (current date) is after second date
            return true;
        } else if (currentDate.before(date)) {
            // if first date (current date) is before second date
            return false;
        } else {
            // Reached only when the parsed date is neither before nor after the current time, so
            // the two are equal and the result is false.
            return !currentDate.equals(date);
        }
    }


}
