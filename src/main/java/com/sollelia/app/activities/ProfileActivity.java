/*
 * Shows and edits the user's profile: name, e-mail, province, gender and a Jalali birth date
 * picked from spinners. onCreate fills the spinners from string arrays. It then loads the first
 * locally stored Profile, or asks the server for one when none is stored, saves that reply locally
 * and puts it into the form. The store button runs attempt(), which copies the form into the same
 * profile object, builds a JSON request with the province code and a Gregorian birth timestamp,
 * and saves the profile locally only after the server reports success. A logout row clears all
 * application data after confirmation.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Profile;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.thirdparty.JalaliCalendar;
import com.sollelia.app.thirdparty.ProfileJalaliCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenButton;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Holds a single Profile instance that the load path fills and the save path mutates, so both
 * paths must run against the same object.
 */
public class ProfileActivity extends CSActivity {

    private EditText nameField;
    private EditText lastNameField;
    private EditText mobileField;
    private EditText emailField;
    private Spinner provinceSpinner;
    private Spinner genderSpinner;
    private Spinner yearSpinner;
    private Spinner monthSpinner;
    private Spinner daySpinner;
    private KarenButton storeButton;

    /**
     * Inquiry service, created only when no Profile is stored locally.
     */
    private MasoudService fetchProfile;
    /**
     * Spinner positions are stored in this object as plain indexes. Year is kept as the spinner
     * position, which is the Jalali year minus 1300.
     */
    private Profile profile;
    private Toolbar toolbar;
    private LinearLayout linearLogout;
    /**
     * Parallel to the province_names array by index: spinner position i maps to provinceCodes[i]
     * when sending, and a received code maps back to i when loading.
     */
    private String[] provinceCodes;
    private ImageView backIcon;


    /**
     * Reads the form, updates the in-memory profile and sends it to the server. The progress
     * container is shown right after launch and hidden again by the result callbacks.
     */
    @Override
    protected void attempt() throws Exception {

        // Reused for the province position and then the gender position, so by the time "gn" is
        // written it holds the gender index. Moving the gender read would change what is sent.
        int firstIndex =0;
        JSONObject requestKalaData = new JSONObject();

        String f_name="";
        String l_name ="";
        String email ="";
        String provinse ="";
        String date ="";
        // Only JSONException is caught here. If a put fails, the request is still launched with
        // whatever keys were added before the failure.
        try {

            f_name = nameField.getText().toString();
            profile.setFirstName(f_name);
            l_name = lastNameField.getText().toString();
            profile.setLastName(l_name);
            email = emailField.getText().toString();
            profile.setEmailAddress(email);
            firstIndex = provinceSpinner.getSelectedItemPosition();
            // Sends the province code rather than the position, while the profile keeps the
            // position for restoring the spinner.
            provinse = provinceCodes[firstIndex];
            profile.setProvince(provinceSpinner.getSelectedItemPosition());
            firstIndex = genderSpinner.getSelectedItemPosition();
            profile.setSex(firstIndex);
            // Spinner position plus 1300 gives the Jalali year; for example, position 70 becomes
            // year 1370 for the conversion.
            int y_idx = yearSpinner.getSelectedItemPosition() + 1300;
            profile.setBdYear(yearSpinner.getSelectedItemPosition());

            int m_idx = monthSpinner.getSelectedItemPosition();
            profile.setBdMonth(m_idx);

            int d_idx = daySpinner.getSelectedItemPosition();
            profile.setBdDay(d_idx);

            // If the conversion or formatting throws, br_dt is sent with its initial empty value
            // and the rest of the request is unaffected.
            try {
                ProfileJalaliCalendar.YearMonthDate gregorianTime = ProfileJalaliCalendar.jalaliToGregorian(new ProfileJalaliCalendar.YearMonthDate(y_idx, m_idx, d_idx));
                Date gregorian = Tools.getDate(gregorianTime.getYear(), gregorianTime.getMonth(), gregorianTime.getDate());
                // The trailing z adds the zone abbreviation of the default time zone after the
                // milliseconds. Only "GMT" and "EST" are removed below, so other zones keep their
                // suffix.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH).format(gregorian);
                date = date.replace("GMT", "");
                date = date.replace("EST", "");
            }
            catch(Exception e){
                e.printStackTrace();
            }


            requestKalaData.put("f_name",f_name);
            requestKalaData.put("l_name",l_name);
            requestKalaData.put("gn",firstIndex);
            requestKalaData.put("email",email);
            requestKalaData.put("addr",provinse);
            requestKalaData.put("br_dt",date);

        }catch (JSONException e ){e.printStackTrace();}

        // Sends the collected fields under the register-profile code. The callbacks below decide
        // whether the local copy is persisted.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI,
                Statics.REGISTER_PROFILE_PR_CODE, requestKalaData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                // Hides the loading overlay for any received response, before the success and
                // failure branches run.
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {

                // Persisting only here keeps the local row unchanged on failure, even though the
                // in-memory profile was already modified above.
                profile.save();

                Tools.displaySafeDialog(ProfileActivity.this,
                        new AnnounceDialog(ProfileActivity.this,getString(R.string.your_profile_updated_successfuly),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing the screen is tied to dismissing the success
                                        // dialog, not to the response itself.
                                        ProfileActivity.this.finish();
                                    }
                                }, 2, null));
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                AnnounceDialog dlg;
                // Codes below 1000 show the server's own description, and codes from 1000 up are
                // looked up locally. For example, 999 shows result.getDescription() and 1000 shows
                // Tools.getErrorMessage.
                if(result.getRespCode() < 1000) {
                    dlg = new AnnounceDialog(ProfileActivity.this, result.getDescription(), null, 3, null);
                }
                else{
                    String errMsg = Tools.getErrorMessage(ProfileActivity.this, result.getRespCode());
                    dlg = new AnnounceDialog(ProfileActivity.this, errMsg, null, 3, null);
                }
                Tools.displaySafeDialog(ProfileActivity.this,dlg);
            }

            @Override
            public void jobsWhenResultIsNull(String errorMsg) {
                // No response object arrived, so the overlay is hidden here as well and the
                // supplied message is shown.
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ProfileActivity.this,
                        new AnnounceDialog(ProfileActivity.this, errorMsg, null, 3, null));
            }
        }).launch();

        // Brings the overlay above the form and makes it visible while the request is in flight.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fillHelp() {
        // Registers the single help entry for this screen in the inherited helps list.
        helps.add(new HelpItem(getString(R.string.KH_PROFILE_TITLE), getString(R.string.KH_PROFILE_BODY), 0));
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // These views are assigned to inherited fields that attempt() and the service callbacks
        // later use to show and hide the loading state.
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        linearLogout = findViewById(R.id.act_profile_liner_logout);
        nameField = (EditText) findViewById(R.id.first_name_field);
        lastNameField = (EditText) findViewById(R.id.last_name_field);
        mobileField = (EditText) findViewById(R.id.mobile_num_field);
        // The mobile number is filled from Statics and is never read back in attempt(), so it is
        // not sent with the profile.
        mobileField.setText(Statics.getMobileNumber());
        emailField = (EditText) findViewById(R.id.email_address_field);
        provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        genderSpinner = (Spinner) findViewById(R.id.sex_spinner);
        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        daySpinner = (Spinner) findViewById(R.id.day_spinner);

        ToolbarMenu();
        // Spinner positions map onto these arrays by index, and the load and save paths rely on
        // that to convert between positions and values.
        String[] year_items = getResources().getStringArray(R.array.bd_years);
        String[] month_items = getResources().getStringArray(R.array.bd_months);
        String[] result_items = getResources().getStringArray(R.array.bd_days);
        String[] sex_items = getResources().getStringArray(R.array.sex);
        String[] prov_items = getResources().getStringArray(R.array.province_names);

        SpinnerAdapter yearAdaptor = new SpinnerAdapter(this, year_items);
        SpinnerAdapter monthAdaptor = new SpinnerAdapter(this, month_items);
        SpinnerAdapter resultAdaptor = new SpinnerAdapter(this, result_items);
        SpinnerAdapter sexAdaptor = new SpinnerAdapter(this, sex_items);
        SpinnerAdapter provAdaptor = new SpinnerAdapter(this, prov_items);

        yearSpinner.setAdapter(yearAdaptor);
        monthSpinner.setAdapter(monthAdaptor);
        daySpinner.setAdapter(resultAdaptor);
        genderSpinner.setAdapter(sexAdaptor);
        provinceSpinner.setAdapter(provAdaptor);
        // Must be loaded before the inquiry reply is handled, because that handler searches this
        // array.
        provinceCodes = getResources().getStringArray(R.array.province_codes_kesh);


        linearLogout.setOnClickListener(new View.OnClickListener() {
            // open dialog
            @Override
            public void onClick(View view) {
                Tools.displaySafeDialog(ProfileActivity.this,
                        new com.sollelia.app.dialogs.AnnounceDialog(ProfileActivity.this,
                                getString(R.string.complete_exit_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // logout
                                        try {
                                            // From API 19,
                                            // ActivityManager.clearApplicationUserData wipes the
                                            // app's data. Older releases run the package manager's
                                            // clear command for this package. Either way, no local
                                            // Profile row is left afterwards.
                                            if (19 <= android.os.Build.VERSION.SDK_INT) {
                                                ActivityManager myAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                                myAm.clearApplicationUserData();
                                            } else {
                                                String packageName = getApplicationContext().getPackageName();
                                                Runtime runtime = Runtime.getRuntime();
                                                runtime.exec("pm clear " + packageName);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1, null));
            }
        });
        // first find profile
        List<Profile> data = LitePal.findAll(Profile.class);

        // With no stored row, the form stays unfilled until the server replies. The reply fills a
        // new Profile that is then saved.
        if(data == null || data.size() <= 0) {

            profile = new Profile();
            fetchProfile = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI,
                    Statics.INQUIRY_PROFILE_PR_CODE, new JSONObject(), new LaunchServiceTask() {
                @Override
                public void jobsWhenResultReceived(ResponseObject result) {
                    progressbarContainer.setVisibility(View.GONE);
                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject result) {
                    try{
                        // Each key is applied only when present and non-null, so missing keys
                        // leave the new Profile's defaults in place.
                        if(!result.getExtraData().isNull("f_name")) {
                            String f_name = result.getExtraData().getString("f_name");
                            profile.setFirstName(f_name);
                        }
                        if(!result.getExtraData().isNull("l_name")) {
                            String l_name = result.getExtraData().getString("l_name");
                            profile.setLastName(l_name);
                        }

                        if(!result.getExtraData().isNull("email")) {
                            String email = result.getExtraData().getString("email");
                            profile.setEmailAddress(email);
                        }

                        if(!result.getExtraData().isNull("addr")) {
                            String addr = result.getExtraData().getString("addr");
                            int idx = -1;
                            // Linear search for the received province code. If the code is not
                            // found, idx stays -1 and the province is left unset.
                            for(int i = 0; i < provinceCodes.length; i++){
                                if(provinceCodes[i].equals(addr)){
                                    idx = i;
                                    break;
                                }
                            }
                            if (idx >= 0) {
                                profile.setProvince(idx);
                            }
                        }

                        // the birth date is only read when a gender is present
                        if(!result.getExtraData().isNull("gn")) {
                            // getInt throws JSONException if "gn" is not numeric, which skips the
                            // rest of this handler, including the save and the form refresh.
                            int gender = result.getExtraData().getInt("gn");
                            profile.setSex(gender);

                            try{
                                String date = result.getExtraData().getString("br_dt");
                                Date date1;
                                try {
                                    // The pattern has no zone, so parsing uses the default time
                                    // zone. On a ParseException the Date(String) constructor is
                                    // tried, and a failure there is caught by the outer catch.
                                    date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH).parse(date);
                                } catch (ParseException pe) {
                                    date1 = new Date(date);
                                }
                                Calendar gregorian = Calendar.getInstance();
                                gregorian.setTime(date1);

                                // Calendar.MONTH is zero-based (January is 0) and is passed to the
                                // converter unchanged.
                                JalaliCalendar.YearMonthDate temp = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH), gregorian.get(Calendar.DAY_OF_MONTH)));
                                // Converts the Jalali year back to a spinner position; for
                                // example, 1370 becomes 70, matching the +1300 in attempt().
                                int y_idx = temp.getYear() - 1300;
                                profile.setBdYear(y_idx);

                                int m_idx = temp.getMonth();
                                profile.setBdMonth(m_idx);

                                int d_idx = temp.getDate();
                                profile.setBdDay(d_idx);

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Saved before the form is refreshed, so the next visit takes the
                        // stored-row branch instead of calling the server.
                        profile.save();


                        nameField.setText(profile.getFirstName());
                        lastNameField.setText(profile.getLastName());
                        emailField.setText(profile.getEmailAddress());
                        // setSelection uses the stored indexes directly, so they must be valid
                        // positions in the adapters built above.
                        provinceSpinner.setSelection(profile.getProvince());
                        genderSpinner.setSelection(profile.getSex());
                        yearSpinner.setSelection(profile.getBdYear());
                        monthSpinner.setSelection(profile.getBdMonth());
                        daySpinner.setSelection(profile.getBdDay());


                    }
                    catch(JSONException e){e.printStackTrace();}
                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject result) {}

                @Override
                public void jobsWhenResultIsNull(String errorMsg) {
                    progressbarContainer.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ProfileActivity.this,
                            new AnnounceDialog(ProfileActivity.this, errorMsg, null, 3, null));
                }
            });

            // Launched before the overlay is shown; the callbacks hide it again.
            fetchProfile.launch();
            progressbarContainer.bringToFront();
            progressbarContainer.invalidate();
            progressbarContainer.setVisibility(View.VISIBLE);
        }
        else {
            // Only the first stored Profile is used. Any others are ignored.
            profile = data.get(0);
            nameField.setText(profile.getFirstName());
            lastNameField.setText(profile.getLastName());
            emailField.setText(profile.getEmailAddress());
            provinceSpinner.setSelection(profile.getProvince());
            genderSpinner.setSelection(profile.getSex());
            yearSpinner.setSelection(profile.getBdYear());
            monthSpinner.setSelection(profile.getBdMonth());
            daySpinner.setSelection(profile.getBdDay());
        }

        storeButton = findViewById(R.id.btn_store);

        // Exceptions from attempt() are only printed. Input is not validated before the request is
        // sent.
        storeButton.setOnClickListener(v -> {

            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
