/*
 * Collects a four-digit passcode from an on-screen number pad and lights one dot per digit.
 * Depending on the type extra it was started with, it either checks the passcode against the
 * stored password or hands it on to a repeat screen. Key presses build the pin string,
 * updatePasswordField copies it into the text view, and that view's text watcher calls
 * setTurnOnLight, where a complete entry is judged. A shared count of complete entries triggers a
 * one-minute lockout with a visible countdown. Fingerprint authentication runs between onResume
 * and onPause when enabled, and a successful scan opens the main menu directly.
 */
package com.sollelia.app.activities.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KeyboardNumberLayout;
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

import org.jetbrains.annotations.Nullable;

/**
 * Implements the fingerprint helper's callback, so scan results arrive at the onNoFingerPrint,
 * onBelowMarshmallow and onAuth methods; init registers this activity as both context and
 * callback.
 */
public class DefinePasscodeActivity2 extends AppCompatActivity implements FingerPrintAuthCallback {
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private CheckBox fingerPrintAuthenticationActivationCheckbox;
    /**
     * Digits entered so far; tvPassword only mirrors it. It is emptied after a wrong entry, at
     * lockout, and on every text change once the counter passes 3.
     */
    private String pin = "";
    /**
     * Indicator views in left-to-right order, filled in init; setTurnOnLight lights indexes 0 to
     * len-1.
     */
    private TextView[] dots;
    private TextView tvPass1;
    private TextView tvPass2;
    private TextView tvPass3;
    private TextView tvPass4;
    private TextView tvTopLabel;
    private TextView tvFingerDesc;
    private KeyboardNumberLayout keyboard;
    private TextView tvPassword, tvTimer;
    /**
     * Created with the activity and released in onDestroy; playSound2 plays a tone on it for each
     * key press.
     */
    private ToneGenerator tg = new ToneGenerator(5, 60);
    /**
     * Mode taken from the launching intent; it stays empty when the extra is absent, so no label
     * case matches and setTurnOnLight takes the non-enter branch.
     */
    private String type = "";
    /**
     * Set in onPause and cleared in onResume so that fingerprint failures arriving while the
     * screen is leaving show no dialog.
     */
    private boolean iAmClosing = false;
    /**
     * Counts complete four-digit entries, right or wrong. The third one starts the lockout, and
     * values above 3 block input. Only the timer's onFinish or a fingerprint success resets it to
     * 0.
     */
    private int wrongPassCodeCounter = 0;
    /**
     * Kept so onDestroy can cancel a running countdown; it stays null until the first lockout.
     */
    private CountDownTimer lockoutTimer;

    /**
     * Runs a countdown that ticks once a second, writing the remaining time into tvTimer; when it
     * ends, it hides the timer and resets the counter, which lifts the lockout.
     */
    private void countDownTimer(long millisInFuture) {
        lockoutTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onFinish() {

                tvTimer.setVisibility(View.GONE);
                wrongPassCodeCounter = 0;
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // For example, 45,500 ms left gives min 0 and sec 45 (45,500 % 60,000 = 45,500,
                // then / 1000).
                long min = millisUntilFinished / (60 * 1000);
                long sec = (millisUntilFinished % (60 * 1000)) / 1000;

                // Substitutes the numbers for the substrings "min" and "sec" inside the
                // remained_time text.
                tvTimer.setText(getString(R.string.remained_time).replace("min", "" + min).replace("sec", "" + sec));


            }


        };
        lockoutTimer.start();

    }

    /**
     * Static factory that puts the mode into the "type" extra; initView handles "new", "change",
     * "disable", "enter" and "reEnter".
     */
    public static Intent getIntent(Context context, String type) {
        Intent in = new Intent(context, DefinePasscodeActivity2.class);
        in.putExtra("type", type);
        return in;

    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        // The helper only starts scanning from onResume, and only when fingerprint login is
        // activated.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        tvPass1 = this.findViewById(R.id.tv_pass1);
        tvPass2 = this.findViewById(R.id.tv_pass2);
        tvPass3 = this.findViewById(R.id.tv_pass3);
        tvPass4 = this.findViewById(R.id.tv_pass4);
        tvTopLabel = this.findViewById(R.id.tv_top_label);
        tvTimer = this.findViewById(R.id.tv_timer);
        tvFingerDesc = this.findViewById(R.id.tv_finger_desc);
        tvPassword = this.findViewById(R.id.passcode_field);
        keyboard = this.findViewById(R.id.sale_keyboard);
        fingerPrintAuthenticationActivationCheckbox = findViewById(R.id.cb_fingerprint_authentication_activation);

        dots = new TextView[4];
        dots[0] = (tvPass1);
        dots[1] = (tvPass2);
        dots[2] = (tvPass3);
        dots[3] = (tvPass4);
        // Focus goes to the field whose text watcher drives the dots and the entry check.
        tvPassword.requestFocus();

        tvPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Once the counter reaches 4 the dots and the check stop reacting to edits;
                // onTextChanged below then keeps pin empty.
                if (wrongPassCodeCounter < 4) {
                    if (arg0.length() == 4) {
                        Statics.getTimeDifferenceWithLastWrongPasswordTime(new Date());
                    }

                    String inputText = arg0.toString();
                    // Text longer than four characters is cut to four; the keypad adds no fifth.
                    if (inputText.length() > 3) {
                        inputText = inputText.substring(0, 4);
                    }
                    setTurnOnLight(inputText.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // While locked out past the third entry, each keypad edit wipes pin right after it
                // is set, so no new entry can build up until the timer resets the counter.
                if (wrongPassCodeCounter > 3) {
                    pin = "";
                }


            }
        });
        // The keyboard needs the views found above, and initView needs type, which onCreate sets
        // before calling init.
        initKeyboard();
        initView(type);
    }

    private void initView(String type) {

        // An unmatched type leaves the label from the layout.
        switch (type) {
            case "new":
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            case "change":
                tvTopLabel.setText("رمز عبور فعلی را وارد نمایید.");
                break;
            case "disable":
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            case "enter":
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            case "reEnter":
                tvTopLabel.setText("تکرار رمز عبور را وارد نمایید.");
                break;
        }

        // The fingerprint opt-in is offered only in the other modes.
        if (type.equals("new") || type.equals("enter")) {
            fingerPrintAuthenticationActivationCheckbox.setVisibility(View.GONE);
            tvFingerDesc.setVisibility(View.GONE);
        }
    }

    private void onOffLights(TextView txt, boolean setOn) {
        txt.setBackgroundResource(setOn ? R.drawable.circle_buttom_green : R.drawable.circle_buttom_gray);
    }

    /**
     * All dots are switched off first, so shortening the entry also darkens the dots that are no
     * longer used. Only a length of exactly 4 counts as a complete entry.
     */
    private void setTurnOnLight(int len) {
        for (int i = 0; i < 4; i++) {
            onOffLights(dots[i], false);
        }
        if (len < 5) {
            for (int i = 0; i < len; i++)
                onOffLights(dots[i], true);
        }
        if (len == 4) {
            // Incremented before the check, so the first and second complete entries are judged
            // and the third goes straight to the lockout branch.
            wrongPassCodeCounter++;
            if (wrongPassCodeCounter < 3) {
                if (type.equals("enter")) {
                    // The stored value is compared with the device identifier followed by the
                    // typed digits.
                    if ((Statics.getDeviceIdentifier() + pin).equals(Statics.getPassword())) {

                        // On a match, the main menu is launched from a separate thread and this
                        // screen finishes.
                        new Thread(() -> {
                            startActivity(new Intent(DefinePasscodeActivity2.this, MainMenuActivity.class));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            DefinePasscodeActivity2.this.finish();
                        }).start();
                    } else {
                        tvTopLabel.setText("رمز عبور اشتباه است.");
                        // The wrong-password label stays up for 1.5 seconds before the entry is
                        // cleared and the prompt restored.
                        new Handler().postDelayed(() -> {
                            tvPassword.setText("");
                            pin = "";
                            setTurnOnLight(0);
                            tvTopLabel.setText("رمز عبور را وارد نمایید.");
                        }, 1500);
                    }
                } else {
                    // In every mode except enter, the entry is passed to RepeatPasswordActivity
                    // after half a second; this screen is not finished.
                    new Handler().postDelayed(() -> {
                        startActivity(RepeatPasswordActivity.getIntent(this, pin, false));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }, 500);

                }
            } else {
                // Clearing the field here makes the watcher call setTurnOnLight(0) as well, which
                // only switches the dots off.
                Tools.displaySafeDialog(this, new AnnounceDialog(this, "تعداد دفعات اشتباه در رمز ورود بیشتر از ۳ بار شده است. لطفا یک دقیقه دیگر مجددا تلاش نمایید.", null, 0, null));
                tvPassword.setText("");
                pin = "";
                setTurnOnLight(0);
                // The timer starts only on the third entry; a fourth entry shows the dialog again
                // without starting a second countdown.
                if (wrongPassCodeCounter == 3) {
                    countDownTimer(60000);
                    tvTimer.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Validates the field text and, when it holds at least four characters, saves the fingerprint
     * opt-in and the encoded password, then opens the main menu.
     */
    protected void attempt2() {
        this.tvPassword.setError(null);
        String password = this.tvPassword.getText().toString();
        boolean activateFingerPrintAuthentication = fingerPrintAuthenticationActivationCheckbox.isChecked();
        String pinBlock = null;
        boolean cancel = false;
        View focusView = null;
        // An empty field is reported before a short one; in both cases nothing is stored and focus
        // returns to the field.
        if (TextUtils.isEmpty(password)) {
            this.tvPassword.setError(this.getString(R.string.empty_field_error_fa));
            focusView = this.tvPassword;
            cancel = true;
        } else if (password.length() < 4) {
            this.tvPassword.setError(this.getString(R.string.short_field_error_fa));
            focusView = this.tvPassword;
            cancel = true;
        }
        if (cancel)
            focusView.requestFocus();
        else {
            Statics.activateDataStoring(activateFingerPrintAuthentication, Statics.getDataTypes()[2]);
            try {
                // The pin block is built from the entered password and the stored mobile number.
                // If any listed exception occurs, the stack trace is printed and pinBlock stays
                // null, which is then what setPassword receives.
                pinBlock = Tools.getPinBlock(password, Statics.getMobileNumber());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
            Statics.setPassword(pinBlock);

            startActivity(new Intent(this, MainMenuActivity.class));
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    protected void fillHelp() {
    }

    /**
     * Maps each key press to an append or a delete on pin, then mirrors pin into tvPassword, which
     * in turn runs the text watcher.
     */
    void initKeyboard() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {

            @Override
            public void onKeyborardNumberClick(String number) {
                String persianNumber = "";
                playSound2();
                boolean actionTaken = false;
                // Persian digits ۰ to ۹ map to 0 to 9; for example, ۷ appends "7".
                switch (number) {
                    case "۰":
                        persianNumber = "0";
                        break;
                    case "۱":
                        persianNumber = "1";
                        break;
                    case "۲":
                        persianNumber = "2";
                        break;
                    case "۳":
                        persianNumber = "3";
                        break;
                    case "۴":
                        persianNumber = "4";
                        break;
                    case "۵":
                        persianNumber = "5";
                        break;
                    case "۶":
                        persianNumber = "6";
                        break;
                    case "۷":
                        persianNumber = "7";
                        break;
                    case "۸":
                        persianNumber = "8";
                        break;
                    case "۹":
                        persianNumber = "9";
                        break;
                    default:
                        actionTaken = true;
                        break;
                }
                // Persian digit keys append their Latin digit; any other key text is appended as is.
                // Nothing is added past the fourth character, so a full entry is counted once.
                if (pin.length() >= 4)
                    return;
                if (!actionTaken) {
                    pin = pin + persianNumber;
                    updatePasswordField(false);
                } else {
                    pin = pin + number;
                    updatePasswordField(false);
                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Delete on an empty pin still refreshes the field.
                if (pin.length() > 0)
                    pin = pin.substring(0, pin.length() - 1);
                updatePasswordField(false);
            }
        });

    }

    /**
     * With reset true, the field and pin are emptied; otherwise the field shows pin. Either way,
     * setText fires the text watcher.
     */
    void updatePasswordField(boolean reset) {

        if (reset) {

            tvPassword.setText("");
            pin = "";
            return;
        }

        tvPassword.setText(pin);


    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        Tools.displaySafeDialog(this, new AnnounceDialog(this, "دستگاه شما حسگر اثر انگشت ندارد. لطفا رمز ورود را دستی وارد کنید.", null, 0, null));
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // The positive action opens the device's security settings so a fingerprint can be
        // enrolled.
        Tools.displaySafeDialog(this, new AnnounceDialog(this, "هیچ اثر انگشتی در تنظیمات امنیتی این دستگاه ثبت نشده است. آیا مایل به ثبت اثر انگشت خود جهت استفاده برای ورود به این برنامه هستید؟", view -> {
            FingerPrintUtils.openSecuritySettings(DefinePasscodeActivity2.this);
        }, 1, null));
    }

    @Override
    public void onBelowMarshmallow() {
        Toast.makeText(this, "اثرانگشت در دستگاه شما پشتیبانی نمیشود.", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_passcode);
        Intent data = getIntent();
        // Without the extra, type keeps its empty default.
        if (data.hasExtra("type")) {
            type = data.getExtras().getString("type");
        }
        init();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground and restarts in onResume.
        iAmClosing = true;
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a lockout has begun.
        if (lockoutTimer != null)
            lockoutTimer.cancel();
        tg.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iAmClosing = false;

        // Scanning is resumed only when fingerprint login has been activated.
        if (Statics.isFingerPrintAuthenticationActivated()) {
            mFingerPrintAuthHelper.startAuth();
        }

    }

    public void playSound2() {

        try {

            // Any exception from playing the tone is printed and the key press still goes ahead.
            tg.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        if (!iAmClosing) {
            AnnounceDialog announceDialog;
            // Codes 456 and 843 get a retry message and 566 gets a message to enter the passcode
            // by hand; any other code shows nothing.
            if (errorCode == 456
                    || errorCode == 843) {
                announceDialog = new AnnounceDialog(this, "خطا در اسکن اثر انگشت. لطفا دوباره سعی نمایید", null, 0, null);
            } else if (errorCode == 566) {
                announceDialog = new AnnounceDialog(this, "حسگر اثر انگشت دچار مشکل شده است. لطفا رمز ورود را دستی وارد کنید.", null, 0, null);
            } else {
                return;
            }
            Tools.displaySafeDialog(this, announceDialog);
        }
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // A fingerprint success also lifts any lockout count.
        wrongPassCodeCounter = 0;
        // Returns RESULT_OK with the launching intent to a caller waiting for a result, then opens
        // the main menu.
        setResult(RESULT_OK, getIntent());
        finish();
        startActivity(new Intent(this, MainMenuActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Ends the screen without opening the main menu.
        super.onBackPressed();
        finish();


    }
}
