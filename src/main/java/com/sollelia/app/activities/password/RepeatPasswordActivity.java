/*
 * Confirms a four-digit passcode that the caller passes in, together with a fingerprint flag,
 * through the intent built by getIntent. Taps on the on-screen number keypad become ASCII digits
 * appended to the pin field, which updatePinDisplay copies into the repeat field. That field's
 * text watcher then lights one dot per digit and, once four are in, compares pin with the expected
 * password. A match saves the password and fingerprint flag through Statics and opens the settings
 * screen after a second, while a mismatch shows an error and resets the entry. The next-step
 * button runs a separate check in attempt on the field's text and, on success, goes to the main
 * menu.
 */
package com.sollelia.app.activities.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.SettingsActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KeyboardNumberLayout;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import org.jetbrains.annotations.Nullable;

public class RepeatPasswordActivity extends CSActivity {
    private KeyboardNumberLayout keyboard;
    private TextView tvPass1;
    private TextView tvPass2;
    private TextView tvPass3;
    private TextView tvPass4;
    private TextView[] dots;
    /**
     * Field the keypad writes into; in the shown code it is always the repeat field.
     */
    private TextView tvFocused;
    /**
     * Digits typed so far as ASCII characters, zero to four long; it is what setTurnOnLight
     * compares, and it is emptied by a touch on the field, a non-digit key or a mismatch.
     */
    private String pin = "";
    private String pinNew = "";
    private String pinRepeat = "";
    private String pinOld = "";
    private Button btnNextStep;
    private TextView tvHelpUser;
    private TextView tvTopLabel;
    private ProgressbarContainer loadingContainer;
    /**
     * Created with the activity at volume 60 on the notification stream, where the scale runs 0 to
     * 100, and released in onDestroy, so no tone may be played after that.
     */
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
    private TextView tvRepeatPasscode;
    /**
     * Passcode to be matched, read from the intent extra in onCreate; it stays empty if the extra
     * is missing.
     */
    private String password="";
    private boolean fingerPrintAuthenticationActivated;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    /**
     * The extra keys must match the ones onCreate reads, or the field defaults stay in place.
     */
    public static Intent getIntent(Context context, String password, boolean fingerPrintAuthenticationActivated) {
        Intent intent = new Intent(context, RepeatPasswordActivity.class);
        intent.putExtra("password", password);
        intent.putExtra("fingerPrintAuthenticationActivated", fingerPrintAuthenticationActivated);
        return intent;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        tvPass1 = (TextView) findViewById(R.id.tv_pass1);
        tvPass2 = (TextView) findViewById(R.id.tv_pass2);
        tvPass3 = (TextView) findViewById(R.id.tv_pass3);
        tvPass4 = (TextView) findViewById(R.id.tv_pass4);
        tvHelpUser = (TextView) findViewById(R.id.tv_help_user);
        tvTopLabel = (TextView) findViewById(R.id.tv_top_label);
        loadingContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        btnNextStep = (Button) findViewById(R.id.next_page);
        tvRepeatPasscode = (TextView) findViewById(R.id.repeat_passcode_field);
        dots = new TextView[]{tvPass1, tvPass2, tvPass3, tvPass4};
        tvRepeatPasscode.requestFocus();


        tvFocused = tvRepeatPasscode;
        // Touching the field clears pin so the next keypad digit starts a fresh entry, while the
        // visible text stays until that digit replaces it; returning false lets normal touch
        // handling continue.
        tvFocused.setOnTouchListener((view, motionEvent) -> {
            tvFocused = tvRepeatPasscode;
            tvFocused.setBackgroundResource(R.drawable.rounded_gray_black);
            pin = "";
            return false;
        });
        tvRepeatPasscode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int length = str.length();
                String name = s.toString();
                // Only the first four characters count, so number is at most 4. The keypad adds
                // no fifth digit.
                if (length > 3) {
                    name = str.substring(0, 4);
                }
                // Runs on every text change, including each keypad update, so the dots and the
                // four-digit check follow the text; for example, typing 1 then 2 lights two dots.
                setTurnOnLight(name.length());

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Exceptions from attempt are caught and printed so a failing check does not crash the
        // click.
        btnNextStep.setOnClickListener(v -> {

            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        keyboard = (KeyboardNumberLayout) findViewById(R.id.sale_keyboard);
        btnNextStep.setClickable(true);
        // Must come after keyboard is looked up above, since setupKeyboardListener registers on
        // it.
        setupKeyboardListener();
    }


    /**
     * Only reEnter is used by onCreate; new and disable set the same label, and a mode not listed
     * leaves the label unchanged.
     */
    private void initView(String mode) {
        //mode = new,reEnter,change,disable
        switch (mode) {
            case "new":
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            case "reEnter":
                tvTopLabel.setText("تکرار رمز عبور را وارد نمایید.");
                break;
            case "change":
                tvTopLabel.setText("رمز عبور فعلی را وارد نمایید.");
                break;
            case "disable":
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
        }
    }


    private void onOffLights(TextView view, boolean turnOn) {
        view.setBackgroundResource(turnOn ? R.drawable.circle_buttom_green : R.drawable.circle_buttom_gray);
    }


    /**
     * All four dots are first turned gray, then the first number of them green: with number 3,
     * dots 0 to 2 are green and dot 3 stays gray. The number < 5 check keeps the loop inside the
     * four-element dots array.
     */
    private void setTurnOnLight(int number) {
        for (int i = 0; i < 4; i++)
            onOffLights(dots[i], false);
        if (number < 5)
            for (int i = 0; i < number; i++) {
                onOffLights(dots[i], true);
            }
        // Only a full four-digit entry is checked, so the call with 0 in the mismatch path below
        // just clears the dots and cannot recurse into another check.
        if (number == 4) {
            // The field `pin` is compared, not the visible text.
            if (password.equals(pin)) {
                Statics.setPassword(password);
                Statics.activateFingerPrintAuthentication(fingerPrintAuthenticationActivated);
                // The handler posts to the thread that creates it, here the main thread, so the
                // settings screen opens a second after the toast; this activity is not finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent1 = new Intent(RepeatPasswordActivity.this, SettingsActivity.class);
                        intent1.putExtra("from","repeat");
                        startActivity(intent1);
                    }
                }, 1000);
                Toast.makeText(this, "با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
            } else {
                // After one second the error shows, pin is emptied and the dots go off; three
                // seconds after that the error hides and the label is reset.
                Handler handler = new Handler();
                handler.postDelayed(() -> {

                    tvHelpUser.setVisibility(View.VISIBLE);
                    pin = "";
                    tvHelpUser.setText("تکرار رمز عبور اشتباه است.");

                    setTurnOnLight(0);
                    Handler handler123 = new Handler();
                    handler123.postDelayed(() -> {
                        tvHelpUser.setVisibility(View.INVISIBLE);
                        tvTopLabel.setText("تکرار رمز عبور را وارد نمایید.");
                    }, 3000);
                }, 1000);


            }
        }
    }

    /**
     * Shows msg right to left: the snackbar text is set RTL on API 17 and up, where layout
     * direction exists, and the whole window is set RTL too; any failure is printed, not thrown.
     */
    private void showSnackbar(String msg) {
        try {
            Snackbar snack = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                View view = snack.getView();
                TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            snack.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attempt() throws Exception {

        // Reset errors.
        tvRepeatPasscode.setError(null);
        // This local shadows the field, so the expected value in the checks below is read as
        // this.password.
        String password = tvRepeatPasscode.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // The checks run in order and stop at the first failure: empty, then fewer than four
        // characters, then a mismatch; for example, 12 fails on length before it is ever compared.
        if (TextUtils.isEmpty(password)) {
            tvRepeatPasscode.setError(getString(R.string.empty_field_error_fa));
            focusView = tvFocused;
            cancel = true;
        } else if (password.length() < 4) {
            tvRepeatPasscode.setError(getString(R.string.short_field_error_fa));
            focusView = tvFocused;
            cancel = true;
        } else if (!password.equals(this.password)) {
            tvRepeatPasscode.setError(getString(R.string.repeat_passcode_error));
            focusView = tvRepeatPasscode;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            Tools.getPinBlock(password,Statics.getMobileNumber());

            // The flag and password are saved before the main menu opens, and finish removes this
            // screen so back does not return to it.
            Statics.activateFingerPrintAuthentication(fingerPrintAuthenticationActivated);
            Statics.setPassword(password);
            Intent intent = new Intent(RepeatPasswordActivity.this, MainMenuActivity.class);
            startActivity(intent);
            finish();
            // Called right after startActivity and finish so the push-right animations replace the
            // default transition.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    @Override
    protected void fillHelp() {

    }


    void setupKeyboardListener() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {
            @Override
            public void onKeyborardNumberClick(String value) {
                // The tone plays before the key is handled; any error from it is swallowed in
                // playSound2.
                playSound2();

                boolean isDot = false;

                // Persian digits are converted to ASCII digits
                switch (value) {
                    case "۰":
                        isDot = false;
                        value = "0";
                        break;

                    case "۱":
                        isDot = false;
                        value = "1";
                        break;
                    case "۲":
                        isDot = false;
                        value = "2";
                        break;
                    case "۳":
                        isDot = false;
                        value = "3";
                        break;
                    case "۴":
                        isDot = false;
                        value = "4";
                        break;
                    case "۵":
                        isDot = false;
                        value = "5";
                        break;
                    case "۶":
                        isDot = false;
                        value = "6";
                        break;
                    case "۷":
                        isDot = false;
                        value = "7";
                        break;
                    case "۸":
                        isDot = false;
                        value = "8";
                        break;
                    case "۹":
                        isDot = false;
                        value = "9";
                        break;
                    default:

                        // Any value other than a Persian digit clears the whole entry instead of
                        // being typed.
                        isDot = true;
                        break;
                }

                // No digit is added past the fourth, so a full entry is checked once.
                if (isDot) {
                    updatePinDisplay(true);
                } else if (pin.length() < 4) {
                    pin = pin + value;
                    updatePinDisplay(false);
                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {

                // Delete on an empty pin leaves it empty and still redraws the field.
                if (pin.length() > 0)
                    pin = pin.substring(0, pin.length() - 1);
                updatePinDisplay(false);
            }
        });
    }

    /**
     * With clear set, both the field and pin are emptied; otherwise the field is set from pin,
     * which fires the text watcher and with it the dot and match logic.
     */
    void updatePinDisplay(boolean clear) {
        if (clear) {
            tvFocused.setText("");
            pin = "";
        } else
            tvFocused.setText(pin);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_repeat_password);


        ToolbarMenu();
        Intent intent = getIntent();

        // Extras are read before init so password is in place before any text change can reach the
        // match check.
        if (intent.hasExtra("password")) {
            password = intent.getExtras().getString("password");
        }
        if (intent.hasExtra("fingerPrintAuthenticationActivated")) {
            fingerPrintAuthenticationActivated = intent.getExtras().getBoolean("fingerPrintAuthenticationActivated");
        }

        init();
        // Must follow init, which is where tvTopLabel is looked up.
        initView("reEnter");

        Tools.setStatusBarGradiant(this);

    }

    public void playSound2() {
        try {
            // Exceptions are caught and printed so a tone failure does not stop the key press from
            // being handled.
            toneGenerator.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the generator's native resources; no tone may be started after this.
        toneGenerator.release();
    }






}
