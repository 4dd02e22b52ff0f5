/*
 * Collects a store's registration details: names, certificate, contact and fax numbers, region
 * codes, address, rent and legal identifiers, category codes and four dates. onCreate inflates the
 * layout, then init binds every input and wires the next button to open IbanActivity. Date views
 * are filled through setDateClick, which shows a Jalali date picker and writes the chosen date
 * back into the tapped view. sendData reads all inputs, flags the first empty one in a fixed
 * order, and otherwise sends a subset of the values as JSON through MasoudService, showing
 * progressbarContainer while the request runs.
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CSActivity, which supplies progressbarContainer and the attempt and fillHelp hooks
 * overridden below.
 */
public class StoreRegistrationActivity extends CSActivity {

    /**
     * Fade animations loaded in init.
     */
    private Animation out, in;

    private KarenButton btnNext;

    /**
     * Text inputs whose values sendData reads and checks for emptiness.
     */
    private MasoudEditText etFaName, etEnName, etCertificateLetter, etFaxAreaCode, etFaxPhoneNumber;

    private AutoCompleteTextView etAutoCompBusinessCategoryCode;

    private AutoCompleteTextView etAutoCompCategoryCode;

    private MasoudEditText etAreaCode, etPhoneNumber, etCellNumber, etCountryCode, etStateCode, etCityCode, etPostalCode,
            etAddress, etRentNumber, etNatinalLegalCode;

    private AutoCompleteTextView etAutoCompEtrustCertificatType;

    /**
     * Date fields: setDateClick writes a formatted date into whichever of these is tapped, and
     * sendData only checks that their text is non-empty.
     */
    private KarenTextView tvRentExpireDate, tvCertificateExpireDate, tvEtrustCertificatIssue, tvEtrustCertificatExpire;

    private Spinner spnResident,spnSex,spnVital,spnstoreType;

    private String strRentExpireDate,strCertificateExpireDate,strEtrustCertificatIssue,strEtrustCertificatExpire;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init, because findViewById only finds views in the
        // inflated layout; in the other order every field would be null and setOnClickListener in
        // init would throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_registration);
        init();
    }

    /**
     * CSActivity hook with no action on this screen.
     */
    @Override
    protected void attempt() {

    }

    /**
     * CSActivity hook with no action on this screen.
     */
    @Override
    protected void fillHelp() {

    }

    private void init() {
        btnNext = (KarenButton) findViewById(R.id.act_reg_store_info_btn_next_step_data_button);

        btnNext = (KarenButton) findViewById(R.id.act_reg_store_info_btn_next_step_data_button);

        etFaName = (MasoudEditText) findViewById(R.id.act_reg_store_info_et_name);

        etEnName = (MasoudEditText) findViewById(R.id.act_reg_store_info_et_en_name);

        etCertificateLetter = (MasoudEditText) findViewById(R.id.act_reg_store_info_et_certificate_letter);

        etAutoCompBusinessCategoryCode = (AutoCompleteTextView) findViewById(R.id.act_reg_store_info_et_business_category_code);

        etAutoCompCategoryCode = (AutoCompleteTextView) findViewById(R.id.act_reg_store_info_et_category_code);

        etAreaCode = (MasoudEditText) findViewById(R.id.act_reg_store_info_et_areacode);

        etPhoneNumber= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_phone_number);

        etFaxAreaCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_fax_areacode);

        etFaxPhoneNumber= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_fax_number);

        etCellNumber= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_cell_number);

        etCountryCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_country_code);

        etStateCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_state_code);

        etCityCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_city_code);

        etPostalCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_postal_code);

        etAddress= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_address);

        etRentNumber= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_rent_number);

        etNatinalLegalCode= (MasoudEditText) findViewById(R.id.act_reg_store_info_et_natinal_legal_code);

        etAutoCompEtrustCertificatType = (AutoCompleteTextView) findViewById(R.id.act_reg_store_info_et_etrust_certificat_type);

        tvRentExpireDate= (KarenTextView) findViewById(R.id.act_reg_store_info_et_rent_expire_date);

        tvCertificateExpireDate= (KarenTextView) findViewById(R.id.act_reg_store_info_et_certificate_expire_date);

        tvEtrustCertificatIssue= (KarenTextView) findViewById(R.id.act_reg_store_info_et_etrust_certificat_issue);

        tvEtrustCertificatExpire= (KarenTextView) findViewById(R.id.act_reg_store_info_et_etrust_certificat_expire);

        in = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        out = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Tapping next starts IbanActivity without running sendData's checks, and without
        // finishing this screen, so it stays in the back stack.
        btnNext.setOnClickListener(view -> {
            startActivity(new Intent(StoreRegistrationActivity.this, IbanActivity.class));
        });
    }



    // Opens a Persian date picker and writes the chosen date into the clicked text view.
    public void setDateClick(View v) {

        // The cast requires the clicked view to be a KarenTextView; any other view type throws
        // ClassCastException here.
        KarenTextView tempTV = (KarenTextView) v;

        // One-element array so the anonymous listener below can assign a result, since captured
        // locals must be effectively final.
        final String[] temp2 = new String[1];

        SolarCalendar c = new SolarCalendar();

        // The picker takes a zero-based month, so SolarCalendar's month is passed minus one and
        // the callback adds one back; for example a SolarCalendar month of 7 opens the picker at
        // 6, and a picked 6 reaches JalaliCalendar2 as 7.
        DatePickerDialog tpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int day) {

                        // Converts the picked Jalali year, month and day to a GregorianCalendar so
                        // the Gregorian fields and Date can be read below.
                        GregorianCalendar temp = new JalaliCalendar2(year, month + 1, day).toGregorian();


                        // Calendar.MONTH is zero-based, hence the +1. The %02d padding is undone
                        // by parseInt, so month 3 becomes "03" and then 3 again, and the parts are
                        // joined without leading zeros.
                        temp2[0] = (temp.get(temp.YEAR) + "-" + Integer.parseInt(String.format("%02d", temp.get(temp.MONTH) + 1))
                                + "-" + Integer.parseInt(String.format("%02d", temp.get(temp.DAY_OF_MONTH))));


                        // The view shows Tools.calcDateFarsi of the Gregorian Date, and this
                        // displayed text is what sendData later reads and validates.
                        tempTV.setText(Tools.calcDateFarsi(temp.getTime()));
                    }
                },
                c.year, c.month - 1, c.date);

        // Shows the picker through the framework FragmentManager; the second argument is the
        // fragment tag.
        tpd.show(getFragmentManager(), "تاریخ مورد نظر را انتخاب نمایید");
    }


    private void sendData() {


        // Store values at the time of the registration attempt.

        String name = etFaName.getText().toString();
        // Each value is read once here, so validation and the JSON body use the same strings even
        // if a field changes meanwhile.
        String enName = etEnName.getText().toString();
        String certificateLetter = etCertificateLetter.getText().toString();
        String faxAreaCode = etFaxAreaCode.getText().toString();
        String faxPhoneNumber = etFaxPhoneNumber.getText().toString();
        String phonNumber = etPhoneNumber.getText().toString();
        String cellNumber = etCellNumber.getText().toString();
        String countryCode = etCountryCode.getText().toString();
        String stateCode = etStateCode.getText().toString();
        String cityCode = etCityCode.getText().toString();
        String postalCode = etPostalCode.getText().toString();
        String areaCode=etAreaCode.getText().toString();
        String address = etAddress.getText().toString();
        String rentNumber = etRentNumber.getText().toString();
        String natinalLegalCode = etNatinalLegalCode.getText().toString();
        String businessCategoryCode = etAutoCompBusinessCategoryCode.getText().toString();
        String categoryCode = etAutoCompCategoryCode.getText().toString();


        String etrustCertificatType=etAutoCompEtrustCertificatType.getText().toString();
        String rentExpireDate=tvRentExpireDate.getText().toString();
        String certificateExpireDate=tvCertificateExpireDate.getText().toString();
        String etrustCertificatIssue=tvEtrustCertificatIssue.getText().toString();
        String etrustCertificatExpire=tvEtrustCertificatExpire.getText().toString();

        // Set to true by whichever check below fails first.
        boolean cancelRegistration = false;

        // Every failing branch assigns this together with cancelRegistration, so it is non-null
        // whenever requestFocus is reached.
        TextView focusView = null;


        // The else-if chain stops at the first empty field, so only one error shows per attempt;
        // if both the Persian name and the address are empty, only etFaName gets the error and
        // focus. The order here, not the field declarations, decides which field is reported, e.g.
        // area code is checked after postal code.
        if (TextUtils.isEmpty(name)) {

            etFaName.setError("مقادیر صحیح وارد نمایید.");

            focusView = etFaName;

            cancelRegistration = true;

        } else if (TextUtils.isEmpty(enName)) {

            etEnName.setError("مقادیر صحیح وارد نمایید.");

            focusView = etEnName;

            cancelRegistration = true;

        } else if (TextUtils.isEmpty(certificateLetter)) {

            etCertificateLetter.setError("مقادیر صحیح وارد نمایید.");

            focusView = etCertificateLetter;

            cancelRegistration = true;

        } else  if (TextUtils.isEmpty(faxAreaCode)){
            etFaxAreaCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etFaxAreaCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(faxPhoneNumber)){
            etFaxPhoneNumber.setError("مقادیر صحیح وارد نمایید.");

            focusView = etFaxPhoneNumber;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(cellNumber)){
            etCellNumber.setError("مقادیر صحیح وارد نمایید.");

            focusView = etCellNumber;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(countryCode)){
            etCountryCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etCountryCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(stateCode)){
            etStateCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etStateCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(cityCode)){
            etCityCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etCityCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(postalCode)){
            etPostalCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etPostalCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(areaCode)){
            etAreaCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etAreaCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(phonNumber)){
            etPhoneNumber.setError("مقادیر صحیح وارد نمایید.");

            focusView = etPhoneNumber;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(address)){
            etAddress.setError("مقادیر صحیح وارد نمایید.");

            focusView = etAddress;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(rentNumber)){
            etRentNumber.setError("مقادیر صحیح وارد نمایید.");

            focusView = etRentNumber;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(natinalLegalCode)){
            etNatinalLegalCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etNatinalLegalCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(businessCategoryCode)){
            etAutoCompBusinessCategoryCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etAutoCompBusinessCategoryCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(categoryCode)){
            etAutoCompCategoryCode.setError("مقادیر صحیح وارد نمایید.");

            focusView = etAutoCompCategoryCode;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(etrustCertificatType)){
            etAutoCompEtrustCertificatType.setError("مقادیر صحیح وارد نمایید.");

            focusView = etAutoCompEtrustCertificatType;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(rentExpireDate)){
            // The date views count as filled only when their text is non-empty, which setDateClick
            // provides.
            tvRentExpireDate.setError("مقادیر صحیح وارد نمایید.");

            focusView = tvRentExpireDate;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(certificateExpireDate)){
            tvCertificateExpireDate.setError("مقادیر صحیح وارد نمایید.");

            focusView = tvCertificateExpireDate;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(etrustCertificatIssue)){
            tvEtrustCertificatIssue.setError("مقادیر صحیح وارد نمایید.");

            focusView = tvEtrustCertificatIssue;

            cancelRegistration = true;
        }
        else  if (TextUtils.isEmpty(etrustCertificatExpire)){
            tvEtrustCertificatExpire.setError("مقادیر صحیح وارد نمایید.");

            focusView = tvEtrustCertificatExpire;

            cancelRegistration = true;
        }

        // On failure nothing is sent; focus moves to the single flagged field.
        if (cancelRegistration) {

            // There was an error; don't attempt registration and focus the first form field with an error.

            focusView.requestFocus();

        } else {
            // Everything is ok

            JSONObject jsonObject = new JSONObject();


            // Only address, region codes and phone numbers go into the body: stateCode is sent as
            // provinceid and cityCode as cityid, while shoptype, latlong, desc and thumb are sent
            // as empty strings.
            try {

                jsonObject.put("address", address);

                jsonObject.put("shoptype", "");

                jsonObject.put("provinceid", stateCode);

                jsonObject.put("cityid", cityCode);

                jsonObject.put("cellnumber", cellNumber);

                jsonObject.put("phonenumber", phonNumber);

                jsonObject.put("latlong", "");

                jsonObject.put("desc", "");

                jsonObject.put("thumb", "");

            } catch (JSONException e) {

                // A JSONException is only printed; execution continues and the request is still
                // sent with whatever keys were added before it.
                e.printStackTrace();
            }


            // Sends the body through MasoudService with Statics.AUTHORIZATION_TRANSACTION_MTI and
            // 120001, reporting back through the LaunchServiceTask callbacks below; nothing is
            // sent until launch() is called.
            new MasoudService(StoreRegistrationActivity.this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120001, jsonObject, new LaunchServiceTask() {

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {

                    // Hides the progress container once a response object arrives.
                    progressbarContainer.setVisibility(View.GONE);
                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {

                    // Shows the response's description in an AnnounceDialog through
                    // Tools.displaySafeDialog.
                    Tools.displaySafeDialog(StoreRegistrationActivity.this, new AnnounceDialog(StoreRegistrationActivity.this, responseObject.getDescription(), null, 3, null));
                }

                @Override
                public void jobsWhenResultIsNull(String message) {

                    // With no response object this callback hides the progress container itself
                    // and shows the given message in an AnnounceDialog.
                    progressbarContainer.setVisibility(View.GONE);

                    Tools.displaySafeDialog(StoreRegistrationActivity.this, new AnnounceDialog(StoreRegistrationActivity.this, message, null, 3, null));
                }

            }).launch();

            // Made visible right after launch(); the received and null-result callbacks above hide
            // it again.
            progressbarContainer.setVisibility(View.VISIBLE);

        }
    }
}
