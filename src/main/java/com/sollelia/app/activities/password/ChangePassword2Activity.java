/*
 * Collects a numeric passcode and its repeat with an on-screen keypad. Tapping either field makes
 * it the input target and restarts the typed digits. The keypad builds the pin string and writes
 * it into the target field, whose text watcher lights up to four progress dots. The next button
 * checks both fields; on success it stores the fingerprint choice and a pin block of the passcode,
 * then opens the main menu and closes. The "type" intent extra only changes the prompt text.
 */
package com.sollelia.app.activities.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KeyboardNumberLayout;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import org.jetbrains.annotations.Nullable;

public class ChangePassword2Activity extends AppCompatActivity {
    private KeyboardNumberLayout keyboard;
    private TextView[] dots;
    private TextView tvPass1;
    private TextView tvPass2;
    private TextView tvPass3;
    private TextView tvPass4;
    private TextView tvHelpUser;
    private TextView tvTopLabel;
    private TextView tvFocused;
    private TextView tvPasscode;
    private TextView tvRepeatPasscode;
    private Button btnNextStep;
    private ProgressbarContainer loadingContainer;
    /**
     * Digits typed since the last field switch. The whole string is written into tvFocused on each
     * key, so it mirrors the target field's text.
     */
    private String pin = "";
    private String pinNew = "";
    private String pinRepeat = "";
    private String pinOld = "";
    /**
     * Created together with the activity at volume 60 on ToneGenerator's 0 to 100 scale, and
     * released in onDestroy.
     */
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);

    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private CheckBox fingerPrintAuthenticationActivationCheckbox;

    private String type = "";

    /**
     * Builds the intent that starts this screen, carrying type as the "type" extra that initView
     * reads.
     */
    public static Intent getIntent(Context context, String type) {
        Intent intent = new Intent(context, ChangePassword2Activity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the generator's native resources, so playSound2 must not run after this point.
        toneGenerator.release();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password2);

        Intent intent = getIntent();
        // Without the extra, type stays "" and initView leaves the top label as the layout defines
        // it.
        if (intent.hasExtra("type")) {
            type = intent.getExtras().getString("type");
        }

        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        tvPass1 = findViewById(R.id.tv_pass1);
        tvPass2 = findViewById(R.id.tv_pass2);
        tvPass3 = findViewById(R.id.tv_pass3);
        tvPass4 = findViewById(R.id.tv_pass4);
        tvHelpUser = findViewById(R.id.tv_help_user);
        tvTopLabel = findViewById(R.id.tv_top_label);
        loadingContainer = findViewById(R.id.loading_container);
        btnNextStep = findViewById(R.id.next_page);
        tvPasscode = findViewById(R.id.passcode_field);
        tvRepeatPasscode = findViewById(R.id.repeat_passcode_field);
        dots = new TextView[4];
        dots[0] = tvPass1;
        dots[1] = tvPass2;
        dots[2] = tvPass3;
        dots[3] = tvPass4;

        tvPasscode.requestFocus();
        // The passcode field is the first target for keypad input until the user taps the repeat
        // field.
        tvFocused = tvPasscode;
        // Tapping a field makes it the target, highlights it and empties pin, so the next key
        // replaces its text. For example, if the field shows "12" and the user taps it and presses
        // ۵, the field becomes "5". Returning false leaves the touch to the view's normal
        // handling.
        tvPasscode.setOnTouchListener((view, motionEvent) -> {
            tvFocused = tvPasscode;
            tvPasscode.setBackgroundResource(R.drawable.rounded_gray_black);
            tvRepeatPasscode.setBackgroundResource(R.drawable.rounded_gray);
            pin = "";
            return false;
        });
        tvRepeatPasscode.setOnTouchListener((view, motionEvent) -> {
            tvFocused = tvRepeatPasscode;
            tvPasscode.setBackgroundResource(R.drawable.rounded_gray);
            tvRepeatPasscode.setBackgroundResource(R.drawable.rounded_gray_black);
            pin = "";
            return false;
        });

        // Both fields' watchers drive the same four dots, so the dots show the length of whichever
        // field changed last.
        tvPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                setTurnOnLight(str.length());
            }
        });

        tvRepeatPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                setTurnOnLight(str.length());
            }
        });

        fingerPrintAuthenticationActivationCheckbox = findViewById(R.id.cb_fingerprint_authentication_activation);

        // Any exception from attempt is printed and swallowed, and the screen stays as it is.
        btnNextStep.setOnClickListener(view -> {
            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        keyboard = findViewById(R.id.sale_keyboard);
        btnNextStep.setClickable(true);

        setupKeyboardListener();

        initView(type);
    }

    /**
     * "new" and "disable" share the same prompt. Any other string keeps status at -1 and leaves
     * the label unchanged.
     */
    private void initView(String type) {
        int status = -1;
        switch (type) {
            case "new":
                status = 0;
                break;
            case "reEnter":
                status = 1;
                break;
            case "change":
                status = 2;
                break;
            case "disable":
                status = 3;
                break;

        }

        switch (status) {
            case 0:
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            case 1:
                tvTopLabel.setText("تکرار رمز عبور را وارد نمایید.");
                break;
            case 2:
                tvTopLabel.setText("رمز عبور فعلی را وارد نمایید.");
                break;
            case 3:
                tvTopLabel.setText("رمز عبور را وارد نمایید.");
                break;
            default:
                break;
        }
    }

    private void onOffLights(TextView textView, boolean state) {
        textView.setBackgroundResource(state ? R.drawable.circle_buttom_green : R.drawable.circle_buttom_gray);
    }

    /**
     * All four dots are first turned gray, then the first index dots turn green. A length of 3
     * lights dots 0 to 2 and a length of 4 lights all four. A length of 5 or more lights none,
     * which keeps the loop inside the four-element array.
     */
    private void setTurnOnLight(int index) {
        for (int i = 0; i < dots.length; i++) {
            onOffLights(dots[i], false);
        }
        if (index < 5) {
            for (int i = 0; i < index; i++) {
                onOffLights(dots[i], true);
            }
        }
    }

    /**
     * The checks run in order and only the first failing rule is reported: empty passcode,
     * passcode shorter than 4, then a repeat that does not match.
     */
    protected void attempt() throws Exception {
        // Reset errors.
        tvPasscode.setError(null);

        // Store values at the time of the attempt.
        String passcode = tvPasscode.getText().toString();
        String repeatPasscode = tvRepeatPasscode.getText().toString();
        boolean fingerPrintAuthenticationEnable = fingerPrintAuthenticationActivationCheckbox.isChecked();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid pass code, if the user entered one.
        if (TextUtils.isEmpty(passcode)) {
            tvPasscode.setError(getString(R.string.empty_field_error_fa));
            focusView = tvFocused;
            cancel = true;
        } else if (passcode.length() < 4) {
            tvPasscode.setError(getString(R.string.short_field_error_fa));
            focusView = tvFocused;
            cancel = true;
        } else if (!repeatPasscode.equals(passcode)) {
            tvRepeatPasscode.setError(getString(R.string.repeat_passcode_error));
            focusView = tvRepeatPasscode;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // The third entry of Statics.getDataTypes() is used for storing the fingerprint
            // choice. The saved password is the result of Tools.getPinBlock on the passcode and
            // the stored mobile number, not the raw text.
            Statics.activateDataStoring(fingerPrintAuthenticationEnable, Statics.getDataTypes()[2]);
            Statics.setPassword(Tools.getPinBlock(passcode, Statics.getMobileNumber()));
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
            // The push-right animation is set after finish so that it applies to leaving this
            // screen.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }


    protected void fillHelp() {
    }

    void setupKeyboardListener() {
        keyboard.addOnButtonClickListener(new KeyboardNumberLayout.OnButtonClickListener() {
            @Override
            public void onKeyborardNumberClick(String number) {
                // Every key press plays the tone before its digit is handled.
                playSound2();
                String num = null;
                switch (number) {
                    case "۰":
                        num = "0";
                        break;
                    case "۱":
                        num = "1";
                        break;
                    case "۲":
                        num = "2";
                        break;
                    case "۳":
                        num = "3";
                        break;
                    case "۴":
                        num = "4";
                        break;
                    case "۵":
                        num = "5";
                        break;
                    case "۶":
                        num = "6";
                        break;
                    case "۷":
                        num = "7";
                        break;
                    case "۸":
                        num = "8";
                        break;
                    case "۹":
                        num = "9";
                        break;
                }

                // A Persian digit key appends its Latin digit; any other key text is appended as is.
                if (num != null) {
                    pin += num;
                    updatePinDisplay(false);
                } else {
                    pin += number;
                    updatePinDisplay(false);
                }
            }

            @Override
            public void onKeyborardNumberClickDelete() {
                // Delete drops the last character. On an empty pin nothing is removed, but the
                // field is still refreshed.
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                }
                updatePinDisplay(false);
            }
        });
    }


    /**
     * With hasErr true, both the target field and pin are cleared. Otherwise pin is written into
     * the target field, which fires that field's watcher and updates the dots.
     */
    void updatePinDisplay(boolean hasErr) {
        if (hasErr) {
            tvFocused.setText("");
            pin = "";
        } else {
            tvFocused.setText(pin);
        }
    }

    /**
     * Plays tone code 89 on the shared generator. Any failure is printed and otherwise ignored.
     */
    public void playSound2() {
        try {
            toneGenerator.startTone(89);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
