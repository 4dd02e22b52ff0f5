/*
 * Lets the user replace the stored passcode, following the same layout, view binding and field
 * order as the other change-password screen. It differs in two ways: each field needs at least
 * four characters, and the old passcode is compared with the stored password as typed, with the
 * new one stored the same way. After a successful save, and also on back, the screen starts
 * SettingsActivity and finishes itself.
 */
package com.sollelia.app.activities.password;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.SettingsActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

public class ChangePasswordActivity2 extends CSActivity {
    private EditText etOldPasscode, etPasscodeNew, etPasscodeNewRepeat;
    private Button btnSave;

    private void initialize() {
        etOldPasscode = findViewById(R.id.et_old_passcode);
        etPasscodeNew = findViewById(R.id.et_passcode_new);
        etPasscodeNewRepeat = findViewById(R.id.et_passcode_new_repeat);
        btnSave = findViewById(R.id.btn_save);
        // progressbarContainer belongs to CSActivity and is bound here together with this screen's
        // own fields.
        progressbarContainer = findViewById(R.id.loading_container);
    }
    @Override
    protected void attempt() throws Exception {
        String oldPasscode = etOldPasscode.getText().toString();
        String newPasscode = etPasscodeNew.getText().toString();
        String newPasscodeRepeat = etPasscodeNewRepeat.getText().toString();
        // Only the first failing check sets an error and returns, so empty fields are reported
        // before short ones and short ones before a mismatch.
        if (TextUtils.isEmpty(oldPasscode)) {
            etOldPasscode.setError(getString(R.string.empty_field_error_fa));
            return;
        }
        if (TextUtils.isEmpty(newPasscode)) {
            etPasscodeNew.setError(getString(R.string.empty_field_error_fa));
            return;
        }
        if (TextUtils.isEmpty(newPasscodeRepeat)) {
            etPasscodeNewRepeat.setError(getString(R.string.empty_field_error_fa));
            return;
        }
        // A passcode is four digits, as the keypad screens read it, so "123" is refused.
        if (oldPasscode.length() < 4) {
            etOldPasscode.setError(getString(R.string.short_field_error_fa));
            return;
        }
        if (newPasscode.length() < 4) {
            etPasscodeNew.setError(getString(R.string.short_field_error_fa));
            return;
        }
        if (newPasscodeRepeat.length() < 4) {
            etPasscodeNewRepeat.setError(getString(R.string.short_field_error_fa));
            return;
        }
        // Both new fields are flagged on a mismatch; "1234" against "1243" marks each of them.
        if (!newPasscode.equals(newPasscodeRepeat)) {
            etPasscodeNew.setError(getString(R.string.repeat_passcode_error));
            etPasscodeNewRepeat.setError(getString(R.string.repeat_passcode_error));
            return;
        }
        // The passcode is kept as typed, as the keypad screens keep and compare it.
        if (!Statics.getPassword().equals(oldPasscode)) {
            etOldPasscode.setError(getString(R.string.invalid_field_error_fa));
            return;
        }
        // The new passcode is stored raw, the same form the check above compares against, so the
        // next change must type it exactly.
        Statics.setPassword(newPasscode);
        // Starting SettingsActivity and then finishing this screen keeps it out of the back stack
        // once the change is saved.
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    @Override
    protected void fillHelp(){

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        initialize();
        // Exceptions from attempt are printed and swallowed, so a failure leaves this screen open
        // and the stored password unchanged.
        btnSave.setOnClickListener(v -> {
            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
