/*
 * Collects a four-digit passcode from an on-screen number pad and passes it on to the repeat-entry
 * screen. Key presses build the pin string, updatePasswordField copies it into the passcode field,
 * and that field's TextWatcher lights the four dots through setTurnOnLight, which also counts each
 * completed four-digit entry. The first two completed entries open RepeatPasswordActivity with the
 * pin and the fingerprint checkbox state. The third and later entries show a dialog and clear the
 * entry, and only the third starts a one-minute countdown whose end resets the count. attempt2 is
 * a separate path that stores a pin block and opens the main menu.
 */
package com.sollelia.app.activities.password;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KeyboardNumberLayout;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jetbrains.annotations.Nullable;

public class DefinePasscodeActivity extends CSActivity {

    private TextView tvPass1, tvPass2, tvPass3, tvPass4;
    /**
     * Digits entered so far, in Latin form; the keypad listener keeps it at four characters or
     * fewer.
     */
    private String pin = "";
    /**
     * Volume 60 on the 0 to 100 scale of ToneGenerator; the generator is released in onDestroy.
     */
    private ToneGenerator toneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 60);
    private KeyboardNumberLayout keyboard;
    private TextView tvPassword;
    private TextView tvTopLabel;
    private TextView tvTimer;
    private String type = "";
    private boolean iAmClosing = false;
    private boolean isFingerOn = false;
    private TextView tvFingerDesc;
    private CheckBox fingerPrintAuthenticationActivationCheckbox;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private TextView[] dots;

    /**
     * Counts completed four-digit entries, not only wrong ones; it is reset to 0 only when the
     * lockout countdown finishes.
     */
    private int wrongPassCodeCounter = 0;
    private CountDownTimer lockoutTimer;

    /**
     * Ticks once a second and fills the "min" and "sec" placeholders of the remaining-time string,
     * e.g. 90000 ms left gives 90 s, so 1 minute and 30 seconds. When it finishes, the timer is
     * hidden and the counter goes back to 0, which lets afterTextChanged light the dots again.
     */
    private void countDownTimer(long timerLong) {
        lockoutTimer = new CountDownTimer(timerLong, 1000) {

            public void onTick(long millisUntilFinished) {
                long minutes = (millisUntilFinished / 1000) / 60;
                long seconds = (millisUntilFinished / 1000) % 60;
                tvTimer.setText(getString(R.string.remained_time).replace("min",minutes + "").replace("sec",seconds + "") );
            }

            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                wrongPassCodeCounter = 0;
            }
        }.start();
    }

    /**
     * Builds the launch intent; onCreate reads both extras back, and a type of "new" makes a
     * completed entry finish this screen.
     */
    public static Intent getIntent(Context context, String type, boolean isFingerOn) {
        Intent intent = new Intent(context, DefinePasscodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isFingerOn", isFingerOn);
        return intent;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        tvPass1 = findViewById(R.id.tv_pass1);
        tvPass2 = findViewById(R.id.tv_pass2);
        tvPass3 = findViewById(R.id.tv_pass3);
        tvPass4 = findViewById(R.id.tv_pass4);
        tvTopLabel = findViewById(R.id.tv_top_label);
        tvTimer = findViewById(R.id.tv_timer);
        tvFingerDesc = (TextView) findViewById(R.id.tv_finger_desc);
        tvPassword = (TextView) findViewById(R.id.passcode_field);
        keyboard = (KeyboardNumberLayout) findViewById(R.id.sale_keyboard);

        fingerPrintAuthenticationActivationCheckbox = (CheckBox) findViewById(R.id.cb_fingerprint_authentication_activation);
        // Tapping the checkbox opens CurrentPasswordActivity in "change" mode under request code
        // 3.
        fingerPrintAuthenticationActivationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CurrentPasswordActivity.getIntent(DefinePasscodeActivity.this, "change");
                Log.e("onActivityStarted: ", "rltChangePinCode");
                startActivityForResult(intent, 3);
            }
        });
        // Dot order matches digit order, so setTurnOnLight can light the first n dots for n
        // digits.
        dots = new TextView[4];
        dots[0] = tvPass1;
        dots[1] = tvPass2;
        dots[2] = tvPass3;
        dots[3] = tvPass4;
        tvPassword.requestFocus();
        tvPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Once more than three entries have been counted, every text change empties pin.
                if (wrongPassCodeCounter > 3) {
                    pin = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Below four counted entries, every change to the field relights the dots to match
                // its length, including the change to "" made when the entry is cleared.
                if (wrongPassCodeCounter < 4) {

                    if (s.length() == 4) {

                        Statics.getTimeDifferenceWithLastWrongPasswordTime(new Date());
                    }
                    String oldS = s.toString();
                    // Only the first four characters count, e.g. "12345" becomes "1234" and lights
                    // four dots; the keypad itself adds no fifth digit.
                    String newString = (s.toString().length() > 3) ? oldS.substring(0, 4) : oldS;
                    setTurnOnLight(newString.length());
                }
            }
        });
        setupKeyboard();
        tvTopLabel.setText("رمز عبور جدید را وارد نمایید.");
    }

    private void onOffLights(TextView tvpass, boolean isChecked) {
        tvpass.setBackgroundResource(isChecked ? R.drawable.circle_buttom_green : R.drawable.circle_buttom_gray);
    }

    /**
     * Turns all four dots gray, then lights the first counter dots green, e.g. 2 lights dots 0 and
     * 1.
     */
    private void setTurnOnLight(int counter) {
        for (int i = 0; i <= 3; i++) {
            onOffLights(dots[i], false);
        }
        // Keeps the loop inside the four-element dots array.
        if (counter < 5) {
            for (int i = 0; i < counter; i++) {
                onOffLights(dots[i], true);
            }
        }

        // A full entry counts as one attempt. With counts 1 and 2 the pin is passed on, with 3 or
        // more the entry is cleared, and only at exactly 3 is the one-minute lockout started.
        if (counter == 4) {
            wrongPassCodeCounter++;


            if (wrongPassCodeCounter < 3) {
                if (this.type.equals("new")) {
                    // For type "new", RepeatPasswordActivity is started from a new thread and this
                    // screen is finished, so it is not kept on the back stack.
                    Thread t = new Thread(() -> {

                            boolean isFingerOn = fingerPrintAuthenticationActivationCheckbox.isChecked();
                            startActivity(RepeatPasswordActivity.getIntent(this, pin, isFingerOn));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            finish();

                    });
                    t.start();
                } else {
                    // For other types, the same screen opens after 500 ms so the fourth dot is
                    // seen lit, and this screen stays open beneath it.
                    new Handler().postDelayed(() -> {

                            boolean isFingerOn = fingerPrintAuthenticationActivationCheckbox.isChecked();
                            startActivity(RepeatPasswordActivity.getIntent(this, pin, isFingerOn));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                    }, 500);
                }

            } else {

                Tools.displaySafeDialog(this, new AnnounceDialog(this, "تعداد دفعات اشتباه در رمز ورود بیشتر از ۳ بار شده است. لطفا یک دقیقه دیگر مجددا تلاش نمایید.", null, 0, null));
                // Clearing the field also runs the TextWatcher, which calls setTurnOnLight(0);
                // that call never reaches the counting branch, so it does not recurse.
                tvPassword.setText("");
                pin = "";
                setTurnOnLight(0);
                if(wrongPassCodeCounter == 3){
                    countDownTimer(1000 * 60);
                    tvTimer.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    @Override
    protected void fillHelp() {

    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Accepts only a field of at least four characters; otherwise it sets an error on the field
     * and focuses it.
     */
    protected void attempt2() {
        tvPassword.setError(null);
        String password = tvPassword.getText().toString();
        boolean isFingerOn = fingerPrintAuthenticationActivationCheckbox.isChecked();
        boolean cancel = false;
        View focusView = null;


        if (TextUtils.isEmpty(password)) {
            tvPassword.setError(getString(R.string.empty_field_error_fa));
            focusView = tvPassword;
            cancel = true;
        } else if (password.length() < 4) {
            tvPassword.setError(getString(R.string.short_field_error_fa));
            focusView = tvPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            // Fingerprint storage is set from the checkbox before the pin block is built from the
            // password and the mobile number.
            Statics.activateDataStoring(isFingerOn, Statics.getDataTypes()[2]);
            String pinBlock = null;
            // If any of the listed exceptions is thrown, the stack trace is printed and pinBlock
            // stays null when it is passed to setPassword.
            try {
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
            startActivity(new Intent(DefinePasscodeActivity.this, MainMenuActivity.class));
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    void setupKeyboard() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {

            @Override
            public void onKeyborardNumberClick(String data) {
                // The tone plays for every key, including keys that clear the field.
                playSound2();
                String key = null;
                boolean clear = false;
                // Persian digits are mapped to Latin digits; any other key clears the field
                switch (data) {
                    case "۰":
                        key = "0";
                        break;
                    case "۱":
                        key = "1";
                        break;
                    case "۲":
                        key = "2";
                        break;
                    case "۳":
                        key = "3";
                        break;
                    case "۴":
                        key = "4";
                        break;
                    case "۵":
                        key = "5";
                        break;
                    case "۶":
                        key = "6";
                        break;
                    case "۷":
                        key = "7";
                        break;
                    case "۸":
                        key = "8";
                        break;
                    case "۹":
                        key = "9";
                        break;
                    default:
                        clear = true;
                        break;
                }

                // No digit is added past the fourth, so a full entry is counted once.
                if (clear)
                    updatePasswordField(true);
                else if (pin.length() < 4) {
                    pin += key;
                    updatePasswordField(false);
                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Removes the last digit, e.g. "123" becomes "12"; with no digits left, pin stays
                // empty, but the field is still refreshed.
                if (pin.length() > 0)
                    pin = pin.substring(0, pin.length() - 1);
                updatePasswordField(false);
            }

        });
    }

    /**
     * Setting the field's text fires the TextWatcher, and that is what updates the dots and the
     * attempt count, so every pin change must go through here.
     */
    void updatePasswordField(boolean clear) {
        if (clear) {
            tvPassword.setText("");
            pin = "";
        } else
            tvPassword.setText(pin);
    }

    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Marks the result so the caller can tell a back press apart from other results. It is
        // set before super finishes the screen, as a result set later is not delivered.
        returnIntent.putExtra("hasBackPressed", true);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
        this.finish();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_passcode);
        Intent i = getIntent();
        // Missing extras leave type as "" and isFingerOn as false, so a completed entry takes the
        // delayed path that keeps this screen open.
        if (i.hasExtra("type"))
            type = i.getExtras().getString("type");

        if (i.hasExtra("isFingerOn"))
            isFingerOn = i.getExtras().getBoolean("isFingerOn");

        // init must run before the checkbox is set, because it is what looks the checkbox up from
        // the layout.
        init();
        ToolbarMenu();

        fingerPrintAuthenticationActivationCheckbox.setChecked(isFingerOn);
        Tools.setStatusBarGradiant(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        iAmClosing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to tvTimer after the screen is gone.
        if (lockoutTimer != null)
            lockoutTimer.cancel();
        toneGenerator.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void playSound2() {
        try {
            toneGenerator.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
