package com.sollelia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.NetworkManager;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.MasoudEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of a phone that has no registered number. The typed number is sent with
 * ACTIVATION_PR_CODE; once the server accepts it, the number and the "reg_code" it answers are
 * stored, and RegistrationActivity asks for the activation code that was sent by SMS.
 * It shares the activation layout with RegistrationActivity.
 */
public class ActivationActivity extends CSActivity {

    /**
     * How long RegistrationActivity waits before it lets the user register another number. It
     * counts down to the received time stored here.
     */
    private static final long WAIT_TO_REGISTER_AGAIN = 2 * 60 * 1000L;

    private MasoudEditText mobileNumberField;
    private Button nextStep;
    protected RelativeLayout loadingContainer;

    @Override
    protected void fillHelp() {

    }

    /**
     * Rules, checked in this order with only the first failure shown: not empty, at least 11
     * characters, a mobile number as Tools checks it.
     */
    @Override
    protected void attempt() throws Exception {
        mobileNumberField.setError(null);
        final String mobileNumber = Tools.replacePersianCharsWithLatinChars(mobileNumberField.getText().toString().trim());
        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberField.setError(getString(R.string.empty_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (mobileNumber.length() < 11) {
            mobileNumberField.setError(getString(R.string.short_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (!Tools.getCellNumberValidate(mobileNumber)) {
            mobileNumberField.setError(getString(R.string.mobile_number_error));
            focusView = mobileNumberField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (NetworkManager.isNetworkAvailable(this)) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("cell_no", mobileNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, Statics.ACTIVATION_PR_CODE, extraData, new LaunchServiceTask() {

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    loadingContainer.setVisibility(RelativeLayout.GONE);
                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                    // The number counts as registered from here on, so SplashScreen sends the
                    // next launch straight to RegistrationActivity.
                    Statics.setMobileNumber(mobileNumber);
                    Statics.setRegisterCode(responseObject.getExtraData().optString("reg_code", ""));
                    Statics.setReceivedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new Date(System.currentTimeMillis() + WAIT_TO_REGISTER_AGAIN)));

                    Intent intent = new Intent(ActivationActivity.this, RegistrationActivity.class);
                    intent.putExtra("phone", mobileNumber);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    ActivationActivity.this.finish();
                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    Tools.displaySafeDialog(ActivationActivity.this, new AnnounceDialog(ActivationActivity.this,
                            responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(ActivationActivity.this, responseObject.getRespCode())
                            , null, 3, null));
                }

                @Override
                public void jobsWhenResultIsNull(String throwableMessage) {
                    loadingContainer.setVisibility(RelativeLayout.GONE);
                    Tools.displaySafeDialog(ActivationActivity.this, new AnnounceDialog(ActivationActivity.this, throwableMessage, null, 3, null));
                }
            }).launch();

            Tools.hideSoftKey(this, mobileNumberField);
            loadingContainer.bringToFront();
            loadingContainer.setVisibility(RelativeLayout.VISIBLE);
        } else {
            Toast.makeText(this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_activation);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loadingContainer = findViewById(R.id.loading_container);
        mobileNumberField = findViewById(R.id.mobile_num_field);
        nextStep = findViewById(R.id.next_page);
        // The resend button and the code description belong to the registration step.
        findViewById(R.id.return_last_page_button).setVisibility(View.GONE);
        findViewById(R.id.txt_CodeDescription).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.insert_num_label)).setText(getString(R.string.activation_insert_mobile_number));
        mobileNumberField.setHint(getString(R.string.insert_charge_mobile_number_label_fa));

        nextStep.setOnClickListener(view -> {
            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
