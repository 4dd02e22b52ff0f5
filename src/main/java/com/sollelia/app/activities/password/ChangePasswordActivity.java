/*
 * Lets the user replace the stored passcode after proving they know the current one. onCreate
 * inflates the layout, initialize binds the views, and the save button's listener runs attempt.
 * attempt checks the three fields one after another, then compares a pin block of the old
 * passcode, built with the stored mobile number, against the stored password; on a match it stores
 * the new passcode's pin block and goes back to SettingsActivity. The back key also opens
 * SettingsActivity and finishes this screen, so both exits lead to the same place.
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

public class ChangePasswordActivity extends CSActivity {


    private EditText etOldPasscode, etPasscodeNew, etPasscodeNewRepeat;
    private Button btnSave;

    private void initialize() {
        etOldPasscode = findViewById(R.id.et_old_passcode);
        etPasscodeNew = findViewById(R.id.et_passcode_new);
        etPasscodeNewRepeat = findViewById(R.id.et_passcode_new_repeat);
        btnSave = findViewById(R.id.btn_save);
        // progressbarContainer is a field of CSActivity, so it is bound here together with this
        // screen's own views.
        progressbarContainer = findViewById(R.id.loading_container);
    }

    @Override
    protected void attempt() throws Exception {
        String oldPasscode = etOldPasscode.getText().toString();
        String newPasscode = etPasscodeNew.getText().toString();
        String newPasscodeRepeat = etPasscodeNewRepeat.getText().toString();
        // Checks stop at the first failure, so only one field shows an error at a time; an empty
        // old passcode together with a two-character new one flags only the old field.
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
        // Three characters is the minimum, so "12" is refused and "123" passes.
        if (oldPasscode.length() < 3) {
            etOldPasscode.setError(getString(R.string.short_field_error_fa));
            return;
        }
        if (newPasscode.length() < 3) {
            etPasscodeNew.setError(getString(R.string.short_field_error_fa));
            return;
        }
        if (newPasscodeRepeat.length() < 3) {
            etPasscodeNewRepeat.setError(getString(R.string.short_field_error_fa));
            return;
        }
        // A mismatch marks both new-passcode fields, since either one may hold the typo.
        if (!newPasscode.equals(newPasscodeRepeat)) {
            etPasscodeNew.setError(getString(R.string.repeat_passcode_error));
            etPasscodeNewRepeat.setError(getString(R.string.repeat_passcode_error));
            return;
        }
        // The stored password is a pin block, not the typed text, so the old passcode is encoded
        // with the same mobile number before the two are compared.
        if (!Statics.getPassword().equals(Tools.getPinBlock(oldPasscode, Statics.getMobileNumber()))) {
            etOldPasscode.setError(getString(R.string.invalid_field_error_fa));
            return;
        }
        // Encoding with the same mobile number as the check above lets the next change match this
        // stored value.
        Statics.setPassword(Tools.getPinBlock(newPasscode, Statics.getMobileNumber()));
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    @Override
    protected void fillHelp() {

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
        // Any exception from attempt is only printed, so a failure leaves the user on this screen
        // with nothing stored.
        btnSave.setOnClickListener(v -> {
            try {
                attempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
