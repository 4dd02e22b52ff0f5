/*
 * Gates entry to the app behind a four-digit PIN or, when enabled, a fingerprint, and finishes
 * with RESULT_OK on success. Taps on the on-screen keypad are mapped to ASCII digits, collected in
 * pin and copied into tvPassword. A text watcher on that field runs the lockout check and then
 * attempt() once it holds exactly four characters. attempt() matches the stored password against a
 * pin block built from the digits and the stored mobile number, counts failures and stamps a
 * wrong-passcode time that blocks further tries for a minute. Fingerprint scanning and the
 * key-click tone generator start in onResume and are stopped or released in onPause.
 */
package com.sollelia.app.activities.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelia.app.R;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KeyboardNumberLayout;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implements FingerPrintAuthCallback so the helper created in onCreate reports hardware, enrolment
 * and scan outcomes straight to this activity.
 */
public class EnterPasscodeActivity extends AppCompatActivity implements FingerPrintAuthCallback {

    private ProgressbarContainer loadingContainer;
    /**
     * Counts wrong PINs for this activity instance only; any successful PIN or fingerprint login
     * clears it.
     */
    private int wrongPassCodeCounter = 0;
    private TextView tvPassword;
    private TextView tvTopLabel;
    private TextView tvPass1;
    private TextView tvPass2;
    private TextView tvPass3;
    private TextView tvPass4;
    private Button nextStep;
    private KeyboardNumberLayout keyboard;
     /**
      * Digits typed so far, as ASCII characters, and the source of what tvPassword shows; only
      * updatePasscodeField and the key listeners change it.
      */
     private String pin = "";





    /**
     * Callers start this for a result; both success paths finish with RESULT_OK.
     */
    public static Intent getIntent(final Context context) {
        return new Intent(context, EnterPasscodeActivity.class);
    }

    private void initView() {
        keyboard = findViewById(R.id.sale_keyboard);
        setupKeyboard();
    }

    /**
     * Validates the field's text rather than pin, which is why it runs from the text watcher after
     * the field is updated. On any failure, including a crypto exception, the field gets focus and
     * the activity stays open.
     */
    protected void attempt() {
        tvPassword.setError(null);
        String historyPassword = tvPassword.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(historyPassword)) {
            tvPassword.setError(getString(R.string.empty_field_error_fa));
            focusView = tvPassword;
            cancel = true;
        } else {
            try {
                // The stored password is compared with a pin block built from the entered digits
                // and the stored mobile number, not with the digits themselves.
                cancel = !Statics.getPassword().equals(Tools.getPinBlock(historyPassword, Statics.getMobileNumber()));
                if (cancel) {

                    // Failures one to four raise the counter from 0 to 4. The fifth sees 4 > 3,
                    // shows the lockout dialog and stamps the time checked in afterTextChanged.
                    // The counter then stays at 4, so each further wrong PIN stamps the time again
                    // until a correct one resets it.
                    if (wrongPassCodeCounter > 3) {
                        Tools.displaySafeDialog(this, new AnnounceDialog(
                                this,
                                "تعداد دفعات اشتباه در رمز ورود بیشتر از ۳ بار شده است. " +
                                        "لطفا یک دقیقه دیگر مجددا تلاش نمایید.", null, 0, null));
                        Statics.setLastWrongPasscodeTime(new Date());
                    } else {
                        wrongPassCodeCounter++;
                    }
                    tvPassword.setError("رمز عبور اشتباه است.");
                    focusView = tvPassword;
                }
            } catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                cancel = true;
                focusView = tvPassword;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            wrongPassCodeCounter = 0;
            // The no-argument getIntent() here is Activity.getIntent(), the intent that launched
            // this screen, passed back as the result data. The static getIntent(Context) is a
            // different overload.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Wires the numeric keypad to pin; every press, digit or not, plays the click tone first.
     */
    void setupKeyboard() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {
            @Override
            public void onKeyborardNumberClick(String num) {

                playSound2();
                String number = "";
                boolean clear = false;
                // Keys carry Persian digits, so each is mapped to its ASCII digit before it joins
                // pin and the text compared in attempt().
                switch (num) {
                    case "۰":
                        number = "0";
                        break;
                    case "۱":
                        number = "1";
                        break;
                    case "۲":
                        number = "2";
                        break;
                    case "۳":
                        number = "3";
                        break;
                    case "۴":
                        number = "4";
                        break;
                    case "۵":
                        number = "5";
                        break;
                    case "۶":
                        number = "6";
                        break;
                    case "۷":
                        number = "7";
                        break;
                    case "۸":
                        number = "8";
                        break;
                    case "۹":
                        number = "9";
                        break;
                    default:
                        // any non-digit key clears the field
                        clear = true;
                }

                if (clear) {
                    updatePasscodeField(true);
                } else {
                    // Appends with no length cap; the text watcher acts only when the field holds
                    // exactly four characters.
                    pin += number;
                    updatePasscodeField(false);
                }

            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Deleting from an empty pin changes nothing but still refreshes the field.
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                }
                updatePasscodeField(false);
            }
        });
    }

    /**
     * With reset true, both the field and pin are emptied. Otherwise the field is set to the
     * current pin, which fires the text watcher.
     */
    void updatePasscodeField(boolean reset) {
        if (reset) {
            tvPassword.setText("");
            pin ="";
        } else {
            tvPassword.setText(pin);
        }

    }

    protected void fillHelp() {


    }

    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Set in onPause and cleared in onResume, so scan errors that arrive while the screen is
     * leaving produce no dialog.
     */
    private boolean iAmClosing = false;
    @Override
    public void onNoFingerPrintHardwareFound() {
        Tools.displaySafeDialog(this, new AnnounceDialog(
                this,
                "دستگاه شما حسگر اثر انگشت ندارد. لطفا رمز ورود را دستی وارد کنید.", null, 0, null));
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Tools.displaySafeDialog(this, new AnnounceDialog(
                this,
                "هیچ اثر انگشتی در تنظیمات امنیتی این دستگاه ثبت نشده است. آیا مایل به ثبت اثر انگشت خود جهت استفاده برای ورود به این برنامه هستید؟",
                view -> FingerPrintUtils.openSecuritySettings(this), 1, null));
    }

    @Override
    public void onBelowMarshmallow() {
        Toast.makeText(this, "WHAT!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthFailed(final int errorCode, final String errorMessage) {
        if (!iAmClosing) {
            String errorReason;
            // Only these three codes show a dialog; any other code is ignored by returning early.
            switch (errorCode) {
                case 566:
                    // sensor can no longer be used, ask for manual entry
                    errorReason = "حسگر اثر انگشت دچار مشکل شده است. لطفا رمز ورود را دستی وارد کنید.";
                    break;
                case 456:
                case 843:
                    errorReason = "خطا در اسکن اثر انگشت. لطفا دوباره سعی نمایید";
                    break;
                default:
                    return;
            }
            final AnnounceDialog mAnnounceDialog = new AnnounceDialog(
                    this,
                    errorReason,
                    null, 0, null);

            Tools.displaySafeDialog(this, mAnnounceDialog);
        }
    }

    /**
     * A recognized fingerprint counts as a correct PIN. The counter is reset and the activity
     * finishes with the same result and animation, without the lockout check.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        wrongPassCodeCounter = 0;
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);
        loadingContainer = findViewById(R.id.loading_container);
        /*Initialize Finger print Parameters*/
        this.mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

        tvPassword = findViewById(R.id.passcode_field);
        tvPassword.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every text change, including the reset to empty, so the length test
                // limits checks to a complete four-digit entry. Example: a PIN finished 30 seconds
                // after the stamped time gives a difference of 30000, which is not above 60000, so
                // the block dialog appears instead of attempt().
                if (editable.length() == 4) {
                    long lastPasswordTimeDifference = Statics.getTimeDifferenceWithLastWrongPasswordTime(new Date());
                    // locked out for one minute after too many wrong attempts
                    if (lastPasswordTimeDifference > 60000L) {
                        attempt();
                    } else {
                        Tools.displaySafeDialog(EnterPasscodeActivity.this, new AnnounceDialog(
                                EnterPasscodeActivity.this, "در حال حاضر شما مجاز به ورود به نرم افزار نیستید.", null, 0, null));

                    }
                }
            }
        });
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fingerprint scanning and frees the tone generator while the screen is not in
        // front; onResume restores both.
        iAmClosing = true;
        this.mFingerPrintAuthHelper.stopAuth();
        tg.release();
        tg = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        iAmClosing = false;
        // tg is null only after an onPause, so the first resume keeps the generator made by the
        // field initializer.
        if (tg == null) {
            tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
        }
        // Fingerprint scanning runs only when that option is turned on; PIN entry works either
        // way.
        if (Statics.isFingerPrintAuthenticationActivated()) {
            this.mFingerPrintAuthHelper.startAuth();
        }
    }

    /**
     * Volume is on ToneGenerator's 0–100 scale. The generator is created with the activity,
     * released in onPause and recreated in onResume.
     */
    private ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);

    /**
     * Plays the key-click tone. Exceptions from the generator are caught and logged, so a failed
     * tone does not stop the key press from being handled.
     */
    public void playSound2() {
        try {
            tg.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
