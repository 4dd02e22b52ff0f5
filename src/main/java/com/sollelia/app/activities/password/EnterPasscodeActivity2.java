/*
 * Unlocks the app with a four-digit passcode typed on a custom numeric keypad, or with a
 * fingerprint. Keypad taps turn Persian digit characters into ASCII digits and build up the pin,
 * and updatePinDisplay mirrors the pin into passcodeField. Once the field holds exactly four
 * characters, a text watcher calls attempt, unless the last lockout began less than a minute ago.
 * attempt hashes the entry with Tools.getPinBlock and compares it with the stored password, and
 * the fingerprint callbacks take the same success path. onPause and onResume stop and restart
 * fingerprint listening and release and recreate the key-click tone generator.
 */
package com.sollelia.app.activities.password;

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

public class EnterPasscodeActivity2 extends AppCompatActivity implements FingerPrintAuthCallback {
    /**
     * Counts consecutive wrong passcodes in this activity instance. Only a successful unlock
     * resets it, so once it passes 3, every further wrong entry restarts the lockout.
     */
    private int wrongPassCodeCounter = 0;
    /**
     * Set in onPause and cleared in onResume, so fingerprint failures that arrive while the screen
     * is not in front open no dialog.
     */
    private boolean iAmClosing = false;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Digits entered so far, already converted to ASCII. It is the only source for the text shown
     * in passcodeField.
     */
    private String pin = "";
    private TextView passcodeField;
    private Button nextStep;
    /**
     * A tone generator on the notification stream at volume 60 of 100. onPause releases it and
     * sets it to null, and onResume builds a new one.
     */
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
    private ProgressbarContainer loadingContainer;
    private KeyboardNumberLayout keyboard;
    /**
     * Value of the "from" extra, kept for callers. Nothing else in this class reads it.
     */
    private String from = "";

    /**
     * Builds the launch intent. The result this activity returns reuses the launching intent, so
     * the "from" extra comes back to the caller.
     */
    public static Intent getIntent(Context ctx, String from) {
        Intent intent = new Intent(ctx, EnterPasscodeActivity2.class);
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * Checks the field against the stored password. On a match it returns RESULT_OK and closes,
     * otherwise it flags the field and keeps the activity open.
     */
    protected void attempt() {
        // Reset errors.
        passcodeField.setError(null);

        // Store values at the time of the login attempt.
        String passcodeStr = passcodeField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(passcodeStr)) {
            passcodeField.setError(getString(R.string.empty_field_error_fa));
            focusView = passcodeField;
            cancel = true;
        } else {
            try {
                // The stored password is compared with the pin block built from the entry and the
                // saved mobile number, never with the raw digits.
                if (!Statics.getPassword().equals(Tools.getPinBlock(passcodeStr, Statics.getMobileNumber()))) {
                    // Trace from 0: wrong entries one to four raise the counter to 4. The fifth
                    // wrong entry finds 4 > 3, shows the dialog and stamps the lockout time, which
                    // the text watcher then enforces for 60000 ms.
                    if (wrongPassCodeCounter > 3) {
                        Tools.displaySafeDialog(this, new AnnounceDialog(this, "تعداد دفعات اشتباه در رمز ورود بیشتر از ۳ بار شده است. لطفا یک دقیقه دیگر مجددا تلاش نمایید.", null, 0, null));
                        Statics.setLastWrongPasscodeTime(new Date());
                    } else {
                        wrongPassCodeCounter++;
                    }
                    passcodeField.setError("رمز عبور اشتباه است.");
                    focusView = passcodeField;
                    cancel = true;
                }
            } catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                focusView = passcodeField;
                cancel = true;
            }
        }

        // focusView is set on every branch that sets cancel, so requestFocus cannot hit null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            wrongPassCodeCounter = 0;
            // The no-argument Activity.getIntent is used here, not the static factory above.
            setResult(RESULT_OK, getIntent());
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    protected void fillHelp() {
        //Implement if needed
    }

    void setupKeyboardListener() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {
            @Override
            public void onKeyborardNumberClick(final String numStr) {
                playSound2();

                String number = "";
                boolean isError = false;

                // The keypad delivers Persian digit characters, and each one maps to its ASCII
                // digit. Any other string, such as an unmapped key, falls to default.
                switch (numStr) {
                    case "۰":
                        number = ("0");
                        break;
                    case "۱":
                        number = ("1");
                        break;
                    case "۲":
                        number = ("2");
                        break;
                    case "۳":
                        number = ("3");
                        break;
                    case "۴":
                        number = ("4");
                        break;
                    case "۵":
                        number = ("5");
                        break;
                    case "۶":
                        number = ("6");
                        break;
                    case "۷":
                        number = ("7");
                        break;
                    case "۸":
                        number = ("8");
                        break;
                    case "۹":
                        number = ("9");
                        break;
                    default:
                        isError = true;
                        break;
                }

                // An unrecognised key clears the whole pin instead of being ignored.
                if (isError) {
                    updatePinDisplay(true);
                } else {
                    pin += number;
                    updatePinDisplay(false);
                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Delete on an empty pin changes nothing but still refreshes the display.
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                }
                updatePinDisplay(false);
            }
        });
    }

    /**
     * Setting the field's text fires the text watcher. Typing the fourth digit therefore triggers
     * an attempt, and clearing never does because the length is then 0.
     */
    void updatePinDisplay(boolean isNotValid) {
        if (isNotValid) {
            passcodeField.setText("");
            pin = "";
            return;
        }
        passcodeField.setText(pin);
    }

    /**
     * this method is called when authentication is failed
     *
     * @param errorCode : int
     * @param errorMessage : String
     */
    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // While the activity is paused, failure callbacks do not open dialogs.
        if (iAmClosing) return;
        final AnnounceDialog ad;
        switch (errorCode) {
            case 566:
                ad = new AnnounceDialog(this, "حسگر اثر انگشت دچار مشکل شده است. لطفا رمز ورود را دستی وارد کنید.", null, 0, null);
                break;
            case 456:
            case 843:
                ad = new AnnounceDialog(this, "خطا در اسکن اثر انگشت. لطفا دوباره سعی نمایید", null, 0, null);
                break;
            // Any error code other than the three above is dropped without a dialog.
            default:
                return;
        }

        Tools.displaySafeDialog(this, ad);
    }

    /**
     * this method is called when authentication is success
     *
     * @param cryptoObject : FingerprintManager.CryptoObject
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Same success path as a correct passcode: the counter is reset and the launching intent
        // is returned with RESULT_OK. The lockout time is not checked.
        wrongPassCodeCounter = 0;
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * This method is called only when android sdk is below M.
     * because fingerprint authentication is not supported below
     * android M
     *
     */
    @Override
    public void onBelowMarshmallow() {
        Toast.makeText(this, "WHAT!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * this method is called when NO Finger Print Hardware Found in device
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        Tools.displaySafeDialog(this, new AnnounceDialog(this, "دستگاه شما حسگر اثر انگشت ندارد. لطفا رمز ورود را دستی وارد کنید.", null, 0, null));
    }

    /**
     * this method is called when no Finger Print is registered on the device
     */
    @Override
    public void onNoFingerPrintRegistered() {
        // Uses the dialog variant with a button action and mode 1. The action opens the system
        // security settings so the user can enroll a fingerprint.
        Tools.displaySafeDialog(this, new AnnounceDialog(this, "هیچ اثر انگشتی در تنظیمات امنیتی این دستگاه ثبت نشده است. آیا مایل به ثبت اثر انگشت خود جهت استفاده برای ورود به این برنامه هستید؟", view -> {
            FingerPrintUtils.openSecuritySettings(EnterPasscodeActivity2.this);
        }, 1, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);
        // The extra is optional. Without it, from keeps its empty-string default.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }



        loadingContainer = findViewById(R.id.loading_container);
        passcodeField = findViewById(R.id.passcode_field);
        keyboard = findViewById(R.id.sale_keyboard);
        setupKeyboardListener();


        // -- start FingerPrintAuthHelper --
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        // -- end --
        passcodeField.addTextChangedListener(new TextWatcher() {
                                          @Override
                                          public void beforeTextChanged(CharSequence s, int start,
                                                                        int count, int after) {

                                          }
            
                                          @Override
                                          public void onTextChanged(CharSequence s, int start, int before,
                                                                    int count) {
            
                                          }
            
                                          @Override
                                          public void afterTextChanged(Editable s) {
                                              // Only a length of exactly four triggers a check.
                                              // After a wrong four-digit entry, a fifth digit
                                              // makes the length five, so the user must delete
                                              // before a new attempt runs.
                                              if(s.length() == 4) {
                                                  // Needs more than 60 seconds, measured in
                                                  // milliseconds, since the last recorded lockout
                                                  // before the entry is checked at all.
                                                  if (Statics.getTimeDifferenceWithLastWrongPasswordTime(new Date()) > (1000 * 60)) {
                                                      attempt();
                                                  } else {
                                                      Tools.displaySafeDialog(EnterPasscodeActivity2.this, new AnnounceDialog(EnterPasscodeActivity2.this,"در حال حاضر شما مجاز به ورود به نرم افزار نیستید.",null, 0, null));
                                                  }
                                              }
                                          }
                                      });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fingerprint listening and the tone generator are both torn down here and rebuilt in
        // onResume, so they stay active only while the activity is in the foreground.
        iAmClosing = true;
        mFingerPrintAuthHelper.stopAuth();
        // After release the generator is unusable, so the field is set to null and onResume can
        // tell it must build a new one.
        toneGenerator.release();
        toneGenerator = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        iAmClosing = false;
        // A generator created with the field still exists on the first resume, so a new one is
        // built only after a pause.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
        }
        Statics.getDataTypes();
        // Fingerprint listening starts only when the user has turned the feature on. Otherwise
        // only the keypad can unlock.
        if (Statics.isFingerPrintAuthenticationActivated()) {
            mFingerPrintAuthHelper.startAuth();
        }
    }

    public void playSound2() {
        try {
            // The generic catch also absorbs the NullPointerException from a tap that arrives
            // after onPause has set the generator to null.
            toneGenerator.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
