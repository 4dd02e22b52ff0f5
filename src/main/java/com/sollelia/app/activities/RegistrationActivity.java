/*
 * Lets the user enter the SMS activation code for a phone number, sends it with device and
 * registration details to the registration service, and on success opens a home screen chosen by
 * user type. onCreate binds the views, shows the phone number and starts a countdown to the stored
 * received time; when the countdown ends, the user may go back and enter a new number. It also
 * wires the next button to attempt. attempt validates the code and launches the request, and its
 * callbacks hide the loading overlay, count failures and, on success, update push setup and store
 * the application id. onDestroy cancels the countdown.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.push.GcmIntentService;
import com.sollelia.app.utilities.NetworkManager;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.MasoudEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering the activation code, with a failure counter that blocks further attempts and
 * a countdown that enables registering a different number.
 */
public class RegistrationActivity extends CSActivity {
    /**
     * Static, so every instance shares this field and the next button, and each onCreate
     * overwrites them with the new instance's views.
     */
    public static MasoudEditText activationCodeField;
    @SuppressLint("StaticFieldLeak")
    public static Button nextStep;
    private MasoudService registerAppService;
    private String phoneNumber;
    protected RelativeLayout loadingContainer;
    protected ProgressBar loadingProgressbar;
    private LinearLayout llAcceptRule;
    private TextView insertLabel;
    private TextView txt_CodeDescription;
    private Button registerNewMobileNumber;
    private SharedPreferences prefs;
    /**
     * Counts failed or empty server replies during this instance's life, starting at 0; attempt
     * refuses to send once it exceeds 2.
     */
    private int loggedRegId = 0;
    /**
     * Kept so onDestroy can cancel it and stop onTick and onFinish from touching this activity's
     * views after it is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onBackPressed() {
        // Finishes first and sets the slide-left transition, then lets the default back handling
        // run.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onBackPressed();

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void attempt() throws Exception {

        // After three failures the counter is 3, so this branch shows a dialog and sends nothing;
        // counts 0, 1 and 2 still reach the server.
        if (loggedRegId > 2) {
            AnnounceDialog announceDialog = new AnnounceDialog(RegistrationActivity.this,
                    "امکان ورود کد فعالسازی بیش از 3 بار وجود ندارد، لطفا تا پایان زمان صبر کنید."
                    , null
                    , 3, null);
            Tools.displaySafeDialog(RegistrationActivity.this, announceDialog);
        } else {
            View focusView;
            activationCodeField.setError(null);
            String recievedActivationCode = activationCodeField.getText().toString();
            boolean cancel = false;
            focusView = null;

            // The only check is for an empty field; length and format are left to the server.
            if (TextUtils.isEmpty(recievedActivationCode)) {
                activationCodeField.setError(getString(R.string.empty_field_error_fa));
                focusView = activationCodeField;
                cancel = true;
            }

            if (cancel) {
                // focusView is set whenever cancel is true, so this cannot be null here.
                focusView.requestFocus();
            } else {
                if (NetworkManager.isNetworkAvailable(this)) {

                    JSONObject extraData = new JSONObject();
                    // A failing put is only printed, so the request still goes out without the
                    // keys after it.
                    try {
                        extraData.put("reg_code", Statics.getRegisterCode());
                        extraData.put("cell_no", Statics.getMobileNumber());
                        extraData.put("act_code", recievedActivationCode);
                        extraData.put("os_code", 1);
                        extraData.put("os_ver", android.os.Build.VERSION.RELEASE);
                        extraData.put("gcm_reg_id", Statics.getGcmRegisterId());
                        extraData.put("store_id", Statics.distributionType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The message type and processing code come from Statics, and the four
                    // callbacks below handle the service's outcomes.
                    registerAppService = new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, Statics.REGISTER_APP_PR_CODE, extraData, new LaunchServiceTask() {

                        @Override
                        public void jobsWhenResultReceived(ResponseObject responseObject) {
                            loadingContainer.setVisibility(RelativeLayout.GONE);
                            // Clears the typed code after each reply, so a retry starts from an
                            // empty field.
                            activationCodeField.getText().clear();
                        }

                        @Override
                        public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                            // A new token that is missing from storage or differs from it starts
                            // GcmIntentService. A token equal to the stored one only subscribes to
                            // the karen_user topic, and a null token does neither.
                            String token = FirebaseInstanceId.getInstance().getToken();
                            String oldToken = Statics.getGcmRegisterId();
                            if (token != null){
                                if (TextUtils.isEmpty(oldToken) || !token.equals(oldToken)){
                                    Intent intent = new Intent(RegistrationActivity.this,GcmIntentService.class);
                                    startService(intent);
                                } else {
                                    FirebaseMessaging.getInstance().subscribeToTopic("karen_user");
                                }
                            }
                            try {
                                // getLong throws if the reply lacks app_id; the catch below then
                                // prints it, and the screen stays open without navigating.
                                Statics.setApplicationId(responseObject.getExtraData().getLong("app_id"));

                                Tools.logEvent("activation_succeed");
                                Intent intent = new Intent();
                            // The two branches cover every user type, so the empty intent made
                            // above is always replaced: non-normal users get ShopListActivity2 and
                            // normal users get MainMenuActivity.
                            if (Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                                intent = new Intent(RegistrationActivity.this,ShopListActivity2.class);
                            } else if (Statics.getUserType() == Statics.USER_TYPE_NORMAL){
                                intent = new Intent(RegistrationActivity.this,MainMenuActivity.class);
                            }
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                startActivity(intent);
                                RegistrationActivity.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                            // Each failure moves the counter toward the block in attempt.
                            loggedRegId++;
                            Tools.logEvent("activation_failed");
                            AnnounceDialog announceDialog = new AnnounceDialog(RegistrationActivity.this,
                                    responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(RegistrationActivity.this, responseObject.getRespCode())
                                    , null
                                    , 3, null);
                            Tools.displaySafeDialog(RegistrationActivity.this, announceDialog);
                        }

                        @Override
                        public void jobsWhenResultIsNull(String throwableMessage) {
                            // An empty result also counts as a failure. The null check on the
                            // overlay guards it, unlike the other callbacks.
                            loggedRegId++;
                            if (loadingContainer != null) {
                                loadingContainer.setVisibility(RelativeLayout.GONE);
                            }
                            Tools.displaySafeDialog(RegistrationActivity.this, new AnnounceDialog(RegistrationActivity.this, throwableMessage, null, 3, null));
                        }
                    });
                    registerAppService.launch();

                    Tools.hideSoftKey(this, activationCodeField);
                    // Moves the overlay above its siblings before showing it, so it covers the
                    // form while the request runs.
                    loadingContainer.bringToFront();
                    loadingContainer.invalidate();
                    loadingContainer.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    // With no network, nothing is sent and the failure counter is unchanged.
                    Toast.makeText(this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_activation);
        loadingProgressbar = this.findViewById(R.id.loading_progressbar);
        loadingContainer = this.findViewById(R.id.loading_container);
        insertLabel = this.findViewById(R.id.insert_num_label);
        llAcceptRule = this.findViewById(R.id.ll_accept_rule);
        // The shared activation layout is reused here; the rules row is hidden and the code
        // description is shown instead.
        llAcceptRule.setVisibility(View.GONE);
        // The layout's mobile number field serves as the activation code input; its hint is
        // replaced further down.
        activationCodeField = this.findViewById(R.id.mobile_num_field);
        nextStep = this.findViewById(R.id.next_page);
        registerNewMobileNumber = this.findViewById(R.id.return_last_page_button);
        txt_CodeDescription = this.findViewById(R.id.txt_CodeDescription);
        txt_CodeDescription.setVisibility(View.VISIBLE);
        prefs = this.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE);


        if (getIntent().hasExtra("phone")) {
            phoneNumber = getIntent().getExtras().getString("phone");
        }

        if (phoneNumber != null) {
            // The phone number goes through Tools.replacePersianCharsWithLatinChars before being
            // shown in the label.
            insertLabel.setText("کد فعالسازی از طریق پیامک به " + Tools.replacePersianCharsWithLatinChars(phoneNumber) + " ارسال خواهد شد");
        }

        activationCodeField.setHint(getString(R.string.insert_activation_field_hint_fa));
        registerNewMobileNumber.setVisibility(View.VISIBLE);
        // Starts disabled and is enabled only by the countdown's onFinish. If no received time is
        // stored or it fails to parse, no timer starts and the button stays disabled.
        registerNewMobileNumber.setEnabled(false);
        String reciveTime = Statics.getReceivedTime();
        if (reciveTime != null) {
            // Locale.US keeps parsing tied to ASCII digits and fixed field names whatever the
            // device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = null;
            try {
                date = simpleDateFormat.parse(reciveTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                // Time left until a new mobile number may be registered
                Date currentDate = new Date();
                // Milliseconds from now until the received time. Java's / and % keep the
                // dividend's sign, so a past time makes every part below negative.
                long different = date.getTime() - currentDate.getTime();
                long daysInMilli = 1000 * 60 * 60 * 24L;
                long hoursInMilli = 1000 * 60 * 60L;
                long minutesInMilli = 1000 * 60L;
                long secondsInMilli = 1000L;

                long elapsedDays = different / daysInMilli;


                different = different % daysInMilli;
                long elapsedHours = different / hoursInMilli;

                different = different % hoursInMilli;
                long elapsedMinutes = different / minutesInMilli;

                different = different % minutesInMilli;
                long elapsedSeconds = different / secondsInMilli;

                // The day, hour, minute and second parts of the remainder set the timer length; e.g.
                // 310,000 ms left gives 5 min 10 s, so 310 s. A received time already in the past
                // makes this zero or negative, and the timer then finishes at once.
                long seconds = ((elapsedDays * 24 + elapsedHours) * 60 + elapsedMinutes) * 60 + elapsedSeconds;

                long millis = TimeUnit.SECONDS.toMillis(seconds);

                // Ticks each second and relabels the button with the minutes and seconds left.
                countDownTimer = new CountDownTimer(millis, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // For example, 125,400 ms gives 125 % 60 = 5 seconds. Minutes is then
                        // (125,395 / 1000) / 60 = 2, so the label reads 2 minutes and 5 seconds.
                        // Minutes are not capped at 60.
                        long seconds = (millisUntilFinished / 1000) % 60;
                        long minutes = ((millisUntilFinished - seconds) / 1000) / 60;
                        registerNewMobileNumber.setText(
                                getString(R.string.wait_to_register_again)
                                        .replace("min_count", "" + minutes)
                                        .replace("sec_count", "" + seconds));
                        registerNewMobileNumber.setBackgroundColor(getResources().getColor(R.color.blueColorApp));
                    }

                    public void onFinish() {
                        // Restores the normal label and button style and only now accepts clicks.
                        registerNewMobileNumber.setText(getString(R.string.register_new_mobile_number));
                        registerNewMobileNumber.setBackground(getResources().getDrawable(R.drawable.mosi_sep_btn_selector));
                        registerNewMobileNumber.setEnabled(true);
                        registerNewMobileNumber.setOnClickListener((view) -> {
                            // Clears the stored mobile number before opening ActivationActivity,
                            // so the next screen starts without it, then finishes this one.
                            Statics.setMobileNumber("");
                            Intent intent = new Intent(RegistrationActivity.this, ActivationActivity.class);
                            startActivity(intent);
                            RegistrationActivity.this.finish();

                        });
                    }
                }.start();

            }
        }

        nextStep.setOnClickListener(view -> {
            try {
                // Exceptions from attempt are only printed, so a failure leaves the screen as it
                // was.
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Asks only for RECEIVE_SMS, with request code 17, and only when that permission is not
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS
        ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    17);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from running on a destroyed activity; nulling
        // the field drops the reference.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
