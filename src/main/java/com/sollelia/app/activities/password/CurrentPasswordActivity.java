/*
 * Runs a four-digit PIN screen that a caller opens in one of several modes, passed as the "from"
 * extra, and that can also be passed by fingerprint. Digits from the on-screen number keyboard
 * build the pin field and are echoed into tvPassword. Its TextWatcher lights the four dots, and on
 * the fourth digit setTurnOnLight compares pin with the stored password and acts for the mode: it
 * opens the main menu, goes on to defining a new passcode, or clears the password or the
 * fingerprint flag and returns RESULT_OK. wrongPassCodeCounter is shared by the watcher,
 * setTurnOnLight, the lockout timer and the fingerprint path, and reaching four starts a
 * one-minute lockout.
 */
package com.sollelia.app.activities.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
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
 * Implements FingerPrintAuthCallback so the helper created in init reports success, failure and
 * missing hardware or enrolment back to the callbacks below.
 */
public class CurrentPasswordActivity extends CSActivity implements FingerPrintAuthCallback {

    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private TextView tvPassword,tvTopLabel;
    private TextView tvPass1;
    private TextView tvPass2;
    private TextView tvPass3;
    private TextView tvPass4;
    private TextView tvFingerDesc;
    /**
     * Filled in init in on-screen order. Dot i is lit when the entry has more than i digits, so
     * index 0 lights on the first digit.
     */
    private TextView[] dots;
    private TextView tvTimer;
    private RelativeLayout rltFingerPrint;
    private KeyboardNumberLayout keyboard;
    /**
     * Digits entered so far as ASCII characters, at most four, because the keyboard listener
     * appends only while pin is shorter than four. setTurnOnLight compares this value, not the
     * text of tvPassword.
     */
    private String pin = "";
    private CheckBox fingerPrintAuthenticationActivationCheckbox;
    /**
     * Created with the instance at volume 60 on the notification stream and released in onDestroy.
     */
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
    /**
     * Mode chosen by the caller through the "from" extra. It stays empty when the extra is absent,
     * and then a full entry only raises wrongPassCodeCounter and nothing else happens.
     */
    private String from = "";
    private boolean iAmClosing = false;
    /**
     * Counts full four-digit entries and is raised before each comparison. Values 1 to 3 are
     * compared. At 4 the entry is not compared and the lockout starts, and while the counter is 4
     * or more the watcher stops updating the dots. It is reset only when the lockout timer
     * finishes or by a fingerprint success in the main-menu branch.
     */
    private int wrongPassCodeCounter = 0;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer lockoutTimer;
    /**
     * Ticks once per second for timeDiff ms and writes the remaining time into tvTimer by
     * replacing the tokens "min" and "sec" in the remained_time string.
     */
    private void countDownTimer(long timeDiff) {
        lockoutTimer = new CountDownTimer(timeDiff, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: with 75000 ms left, minute is 75000 / 60000 = 1 and second is (75000 %
                // 60000) / 1000 = 15.
                long minute = millisUntilFinished / (60 * 1000);
                long second = (millisUntilFinished % (60 * 1000)) / 1000;
                String remainedTimeInfo =getString(R.string.remained_time);
                remainedTimeInfo = remainedTimeInfo.replace("min", minute+"");
                remainedTimeInfo = remainedTimeInfo.replace("sec", second+"");
                tvTimer.setText(remainedTimeInfo);
            }

            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                // Resetting here is what ends the lockout, because the watcher resumes handling
                // entries once the counter drops below 4.
                wrongPassCodeCounter = 0;
            }
        }.start();
    }

    /**
     * Builds the launch intent carrying the mode. The values the code acts on are "enter", "lock",
     * "change", "delete" and "fingerOff".
     */
    public static Intent getIntent(Context context, String from) {
        Intent intent = new Intent(context, CurrentPasswordActivity.class);
        intent.putExtra("from", from);

        return intent;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        // onBelowMarshmallow and onNoFingerPrintHardwareFound use views that are assigned below,
        // so they must not run before these lookups.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

        tvPass1 = findViewById(R.id.tv_pass1);
        tvPass2 = findViewById(R.id.tv_pass2);
        tvPass3 = findViewById(R.id.tv_pass3);
        tvPass4 = findViewById(R.id.tv_pass4);
        tvTopLabel = findViewById(R.id.tv_top_label);
        tvTimer = findViewById(R.id.tv_timer);
        tvFingerDesc = findViewById(R.id.tv_finger_desc);
        tvPassword = findViewById(R.id.passcode_field);
        keyboard = (KeyboardNumberLayout) findViewById(R.id.sale_keyboard);

        rltFingerPrint = findViewById(R.id.rlt_finger_print);
        fingerPrintAuthenticationActivationCheckbox = findViewById(R.id.cb_fingerprint_authentication_activation);

        // The fingerprint area is shown only when fingerprint login is enabled in Statics. Tapping
        // it starts the scan again, for example after a failed read.
        if (!Statics.isFingerPrintAuthenticationActivated()) {
            rltFingerPrint.setVisibility(View.GONE);
        } else {
            rltFingerPrint.setVisibility(View.VISIBLE);
        }

        rltFingerPrint.setOnClickListener(v -> {
            if (Statics.isFingerPrintAuthenticationActivated())
                mFingerPrintAuthHelper.startAuth();
        });


        dots = new TextView[]{tvPass1, tvPass2, tvPass3, tvPass4};
        tvPassword.requestFocus();
        tvPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During lockout (counter above 3), each digit is dropped from pin right after the
                // keyboard appends it, because setText fires this callback. No entry can build up
                // while the screen is locked.
                if(wrongPassCodeCounter>3){
                    pin = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // At a counter of 4 or more this does nothing, which also stops the clearing
                // setText calls in setTurnOnLight from re-entering it during lockout.
                if (wrongPassCodeCounter < 4) {
                    if (s.length() == 4) {
                        Statics.getTimeDifferenceWithLastWrongPasswordTime(new Date());
                    }
                    int valLen = s.toString().length();
                    String value = s.toString();
                    // Text longer than four is cut to four here. The keyboard appends no digit
                    // past the fourth, so a full entry is checked once.
                    if (valLen > 3) {
                        value = value.substring(0, 4);
                    }

                    // This is re-entered from the failure paths, whose tvPassword.setText("")
                    // comes back here with length 0 and unlights every dot.
                    setTurnOnLight(value.length());

                }



            }
        });

        // The keyboard listener is attached last, after the dots and the watcher exist, because
        // each key press rewrites tvPassword and so triggers the watcher.
        setupKeyboardListener();
    }
    private void onOffLights(TextView tv, boolean flag) {

        tv.setBackgroundResource(flag ? R.drawable.circle_buttom_green : R.drawable.circle_buttom_gray);
    }

    /**
     * Creates a new player for each failure and releases it from its completion listener, so each
     * player frees itself once the sound ends.
     */
    private void playFailureSound() {

        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_failure);
        mediaPlayer.setVolume(100, 100);
        mediaPlayer.setOnCompletionListener(mp -> mp.release());
        mediaPlayer.start();

    }
    /**
     * Called with the entry length, 0 to 4. It first unlights all four dots and lights the first
     * len, then on exactly four digits raises wrongPassCodeCounter and acts on pin according to
     * from.
     */
    private void setTurnOnLight(int len) {


        for (int i = 0; i < 4; i++) {
            onOffLights(dots[i], false);
        }
        // The caller caps the length at four, so this guard holds for every call shown.
        if (len < 5) {
            for (int i = 0; i < len; i++) {
                onOffLights(dots[i], true);
            }
        }

        // Example: three wrong entries leave the counter at 3. The fourth full entry raises it to
        // 4, skips the comparison and goes to the lockout branch below.
        if (len == 4) {
            wrongPassCodeCounter++;
            if (wrongPassCodeCounter < 4) {
                if (from.equals("enter") || from.equals("lock")) {


                    String savedPin = Statics.getPassword();
                    if (pin.equals(savedPin)) {
                        // On a match, the main menu is started and this screen finished from a new
                        // thread instead of the UI thread. The counter is not reset here because
                        // the activity ends.
                        new Thread(() -> {
                            startActivity(new Intent(this, MainMenuActivity.class));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            finish();
                        }).start();
                    } else {
                        // In enter and lock modes the field and pin are cleared at once, and only
                        // the prompt waits 1500 ms before it comes back.
                        startFailureAlarm();
                        tvTopLabel.setText("رمز عبور اشتباه است.");
                        tvPassword.setText("");
                        pin = "";
                        setTurnOnLight(0);
                        new Handler().postDelayed(() -> {
                            tvTopLabel.setText("رمز عبور را وارد نمایید.");
                        }, 1500);
                    }
                }
                if (from.equals("change")) {
                    if (pin.equals(Statics.getPassword())) {
                        // Passes along whether fingerprint login is currently on when opening the
                        // next screen in its "new" mode.
                        startActivity(DefinePasscodeActivity.getIntent(this, "new", Statics.isFingerPrintAuthenticationActivated()));
                        finish();
                    } else {
                        startFailureAlarm();
                        tvTopLabel.setText("رمز عبور اشتباه است.");
                        // In these modes the field and pin are cleared only after 1500 ms, the
                        // same length as the vibration. Digits typed in that window are ignored.
                        new Handler().postDelayed(() -> {
                            tvPassword.setText("");
                            pin = "";
                            setTurnOnLight(0);
                            tvTopLabel.setText("رمز عبور را وارد نمایید.");
                        }, 1500);
                    }
                }
                if (from.equals("delete")) {
                    if (pin.equals(Statics.getPassword())) {
                        // Deleting stores an empty password and also turns fingerprint login off.
                        // The caller gets the launch intent back with "Deleted" set.
                        Statics.setPassword("");
                        Statics.activateFingerPrintAuthentication(false);

                        Intent intent = getIntent();
                        intent.putExtra("Deleted", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        startFailureAlarm();
                        tvTopLabel.setText("رمز عبور اشتباه است.");
                        new Handler().postDelayed(() -> {
                            tvPassword.setText("");
                            pin = "";
                            setTurnOnLight(0);
                            tvTopLabel.setText("رمز عبور را وارد نمایید.");
                        }, 1500);
                    }
                }

                // Only the fingerprint flag changes here, and the stored password is kept.
                if (from.equals("fingerOff")) {
                    if (pin.equals(Statics.getPassword())) {
                        Intent intent = getIntent();
                        Statics.activateFingerPrintAuthentication(false);
                        intent.putExtra("fingerOff", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        startFailureAlarm();
                        tvTopLabel.setText("رمز عبور اشتباه است.");
                        new Handler().postDelayed(() -> {
                            tvPassword.setText("");
                            pin = "";
                            setTurnOnLight(0);
                            tvTopLabel.setText("رمز عبور را وارد نمایید.");
                        }, 1500);
                    }
                }
            }else {
                // In the calls shown, the counter is exactly 4 here, because the watcher stops
                // calling setTurnOnLight at 4 or above. The dialog is shown and the entry cleared
                // once, when the lockout begins.
                Tools.displaySafeDialog(this, new AnnounceDialog(this, "تعداد دفعات اشتباه در رمز ورود بیشتر از ۳ بار شده است. لطفا یک دقیقه دیگر مجددا تلاش نمایید.", null, 0, null));                tvPassword.setText("");
                pin = "";
                setTurnOnLight(0);
                if (wrongPassCodeCounter == 4) {
                    // 60 * 1000 ms is the one-minute wait named in the dialog, and tvTimer shows
                    // the remaining time while it runs.
                    countDownTimer(60*1000);
                    tvTimer.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Sound and vibration happen only when the alarm setting in Statics is on. Otherwise a failure
     * only changes the label.
     */
    private void startFailureAlarm() {
        if (Statics.getAlarm()) {
            startVibrate();
            playFailureSound();
        }
    }
    /**
     * 1500 ms matches the delay before the field is cleared in the failure paths. API 26 and later
     * use VibrationEffect, and older versions use the plain duration call.
     */
    private void startVibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(1500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(1500);
        }
    }

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Validates the text in tvPassword as a new passcode. If it is empty or shorter than four
     * characters, it sets an error on the field and focuses it. Otherwise it saves the fingerprint
     * checkbox choice, stores a pin block built from the passcode and the mobile number as the
     * password, and opens the main menu.
     */
    protected void attempt2() {

        tvPassword.setError(null);
        String newPassCode = tvPassword.getText().toString();
        boolean fingerPrintEnable = fingerPrintAuthenticationActivationCheckbox.isChecked();

        boolean cancel = false;
        View focusView = null;

        // Check if the user entered a newPassCode.
        if (TextUtils.isEmpty(newPassCode)) {
            tvPassword.setError(getString(R.string.empty_field_error_fa));
            focusView = tvPassword;
            cancel = true;
        } else if (newPassCode.length() < 4) {
            tvPassword.setError(getString(R.string.short_field_error_fa));
            focusView = tvPassword;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            Statics.activateDataStoring(fingerPrintEnable, Statics.getDataTypes()[2]);
            // If getPinBlock throws any of the caught exceptions, the trace is printed and
            // pinBlock stays null, and that null is what setPassword receives.
            String pinBlock = null;
            try {
                pinBlock = Tools.getPinBlock(newPassCode, Statics.getMobileNumber());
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
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        }


    }

    @Override
    protected void fillHelp() {

    }

    /**
     * Keys arrive as Persian digit labels. The first switch maps a label to its value, and the
     * second turns that value into the ASCII digit stored in pin; for example "۷" gives position 7
     * and number "7".
     */
    void setupKeyboardListener(){
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {
            @Override
            public void onKeyborardNumberClick(String number) {
                int position = -1;
                switch (number) {
                    case "۰":
                        position = 0;
                        break;
                    case "۱":
                        position = 1;
                        break;
                    case "۲":
                        position = 2;
                        break;
                    case "۳":
                        position = 3;
                        break;
                    case "۴":
                        position = 4;
                        break;
                    case "۵":
                        position = 5;
                        break;
                    case "۶":
                        position = 6;
                        break;
                    case "۷":
                        position = 7;
                        break;
                    case "۸":
                        position = 8;
                        break;
                    case "۹":
                        position = 9;
                        break;
                }
                // Any label that is not one of the ten digits leaves position at -1 and isEmpty
                // true. Such a key clears the whole entry instead of adding to it.
                boolean isEmpty = true;

                switch (position) {
                    case 0:
                        isEmpty = false;
                        number = "0";
                        break;
                    case 1:
                        isEmpty = false;
                        number = "1";
                        break;
                    case 2:
                        isEmpty = false;
                        number = "2";
                        break;
                    case 3:
                        isEmpty = false;
                        number = "3";
                        break;
                    case 4:
                        isEmpty = false;
                        number = "4";
                        break;
                    case 5:
                        isEmpty = false;
                        number = "5";
                        break;
                    case 6:
                        isEmpty = false;
                        number = "6";
                        break;
                    case 7:
                        isEmpty = false;
                        number = "7";
                        break;
                    case 8:
                        isEmpty = false;
                        number = "8";
                        break;
                    case 9:
                        isEmpty = false;
                        number = "9";
                        break;
                }


                if (isEmpty) {

                    updatePinDisplay(true);

                } else if (pin.length() < 4) {


                    // Reached only while pin is shorter than four, so a fifth digit is dropped.
                    pin = pin + number;
                    updatePinDisplay(false);


                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Delete on an empty entry changes nothing but still rewrites the field, which
                // runs the watcher again and refreshes the dots.
                if (pin.length() > 0)
                    pin = pin.substring(0, pin.length() - 1);
                updatePinDisplay(false);

            }
        });
    }
    /**
     * Writing tvPassword is what drives the dots and the check, because every change goes through
     * the watcher set in init.
     */
    void updatePinDisplay(boolean clear) {

        if (clear) {
            tvPassword.setText("");
            pin = "";

        } else {
            tvPassword.setText(pin);
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

        AnnounceDialog ad;
        // iAmClosing is set in onPause. Until onResume, failures raise no dialogs. Error codes other
        // than the three below are ignored.
        if (!iAmClosing)
            switch (errorCode) {

                // fingerprint could not be recognized
                case 456:
                    ad = new AnnounceDialog(this, "خطا در اسکن اثر انگشت. لطفا دوباره سعی نمایید", null, 0, null);
                    Tools.displaySafeDialog(this, ad);
                    break;
                // sensor failed permanently
                case 566:
                    ad = new AnnounceDialog(this, "حسگر اثر انگشت دچار مشکل شده است. لطفا رمز ورود را دستی وارد کنید.", null, 0, null);
                    Tools.displaySafeDialog(this, ad);
                    break;
                // recoverable sensor error
                case 843:
                    ad = new AnnounceDialog(this, "خطا در اسکن اثر انگشت. لطفا دوباره سعی نمایید", null, 0, null);
                    Tools.displaySafeDialog(this, ad);
                    break;
            }
    }

    /**
     * A fingerprint match counts as a correct pin in every mode and finishes the activity. It does
     * not look at wrongPassCodeCounter, so it proceeds even during a lockout, and only the
     * main-menu branch resets the counter.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

        Intent intent;
        // For fingerOff the result carries no extra, while the pin path adds "fingerOff".
        if (from.equals("fingerOff")) {
            Statics.activateFingerPrintAuthentication(false);

            intent = getIntent();
            setResult(RESULT_OK, intent);

        } else {

            if (!from.equals("delete")) {

                if (from.equals("change")) {
                    startActivity(DefinePasscodeActivity.getIntent(this, "new", Statics.isFingerPrintAuthenticationActivated()));

                } else {
                    wrongPassCodeCounter = 0;
                    startActivity(new Intent(this, MainMenuActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);


                }
            } else {
                Statics.setPassword("");
                Statics.activateFingerPrintAuthentication(false);

                intent = getIntent();
                // The result extra here is named "delete", while the pin path names it "Deleted".
                intent.putExtra("delete", true);
                setResult(RESULT_OK, intent);

            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In enter mode, back closes every activity in the task through finishAffinity, so it does
        // not lead to the screens below. In other modes it only returns to the caller.
        if (from.equals("enter"))
            finishAffinity();
        else
            finish();
    }

    @Override
    public void onBelowMarshmallow() {
        // Hides every fingerprint control. The toast appears only when fingerprint login had been
        // enabled, telling the user it is not supported on this device.
        rltFingerPrint.setVisibility(View.GONE);
        fingerPrintAuthenticationActivationCheckbox.setVisibility(View.GONE);
        tvFingerDesc.setVisibility(View.GONE);
        //It is not Android 6.0 device
        if (Statics.isFingerPrintAuthenticationActivated()) {
            Toast.makeText(this,
                    "اثرانگشت در دستگاه شما پشتیبانی نمیشود.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_password);

        Intent intent = getIntent();
        // Read before init runs. When the extra is missing, from stays empty.
        if (intent.hasExtra("from"))
            from = intent.getExtras().getString("from");

        /**
         *
         * Init authentication
         */
        init();

        Tools.setStatusBarGradiant(this);
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Handles a device with no sensor the same way onBelowMarshmallow handles an older Android
        // version.
        fingerPrintAuthenticationActivationCheckbox.setVisibility(View.GONE);
        rltFingerPrint.setVisibility(View.GONE);
        tvFingerDesc.setVisibility(View.GONE);
        if (Statics.isFingerPrintAuthenticationActivated()) {
            Toast.makeText(this,
                    "اثرانگشت در دستگاه شما پشتیبانی نمیشود.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays tone 89 on the shared toneGenerator. Any exception from startTone is printed, not
     * thrown.
     */
    public void playSound2() {

        try {
            toneGenerator.startTone(89);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // The dialog's action opens the device security settings through FingerPrintUtils so a
        // fingerprint can be enrolled.
        AnnounceDialog ad = new AnnounceDialog(this, "هیچ اثر انگشتی در تنظیمات امنیتی این دستگاه ثبت نشده است. آیا مایل به ثبت اثر انگشت خود جهت استفاده برای ورود به این برنامه هستید؟", view -> {
            FingerPrintUtils.openSecuritySettings(this);
        }, 1, null);

        Tools.displaySafeDialog(this, ad);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the scan stops, so any failure reported while the screen is leaving is
        // silenced in onAuthFailed.
        iAmClosing = true;
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iAmClosing = false;
        // Scanning starts again on every resume when fingerprint login is on, pairing with
        // stopAuth in onPause.
        if (Statics.isFingerPrintAuthenticationActivated()) {
            mFingerPrintAuthHelper.startAuth();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onTick and onFinish from touching views after destruction.
        // The tone generator is released because it was created with the instance.
        if (lockoutTimer != null)
            lockoutTimer.cancel();
        toneGenerator.release();
        super.onDestroy();
    }
}
