/*
 * Runs the settings screen for the floating overlay service, the app passcode, fingerprint unlock,
 * an alarm flag and the screen lock delay, and stores each choice through Statics. onCreate binds
 * the views and wires the listeners. The overlay switch goes through launchOverlayService, which
 * shows the permission dialog from initDialog when drawing over other apps is not allowed;
 * onActivityResult tries again once the user returns from system settings. Enabling fingerprint
 * starts the auth helper and a scan dialog, and onAuthSuccess then either turns the flag on or
 * first sends the user to define a passcode. onResume rebuilds the labels from the stored password
 * and fingerprint state, and onPause stops sensor listening.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sollelia.app.R;
import com.sollelia.app.activities.password.ChangePasswordActivity2;
import com.sollelia.app.activities.password.CurrentPasswordActivity;
import com.sollelia.app.activities.password.DefinePasscodeActivity;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class SettingsActivity extends CSActivity implements
        FingerPrintAuthCallback {

    /**
     * Request code for the overlay permission page; onActivityResult matches it to check
     * Settings.canDrawOverlays again. The other request codes here are literals: 1 for defining a
     * passcode, 2 for a data type result and 3 for every current-password check.
     */
    public static final int REQUEST_CODE = 1101;
    private Toolbar toolbar;
    private ImageView backIcon;
    private RelativeLayout rlCardTop;
    private SwitchCompat activeFloatingActionButton;
    private SwitchCompat switchAlarm;
    private Intent overlayServiceIntent;
    /**
     * Index into Statics.getDataTypes(), read when request code 2 comes back with RESULT_OK.
     */
    private int position = -1;
    private Dialog fingerprintDialog;
    private Dialog dialog;
    private RelativeLayout rlSwitchFinger;
    private TextView txtPinCode;
    /**
     * Starts empty so the equals check in onCreate has a value when the intent carries no "from"
     * extra.
     */
    private String from = "";
    private TextView txtFingerPrint;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private RelativeLayout rltPinCode;
    /**
     * Set to true when a scan to enable fingerprint starts; onAuthSuccess reads it to choose
     * between the enabling path and the "fingerOff" password check.
     */
    private boolean isChecked;
    private RelativeLayout rltChangePinCode;
    private Button btnResetShowCase, btnResetPassword;
    private RelativeLayout rltLock;

    /**
     * Builds a new overlay permission dialog on each call. The first action opens the system
     * overlay permission page for this package under REQUEST_CODE. The second action clears the
     * stored overlay flag and unchecks the switch, and that uncheck fires the switch listener,
     * which stops the service.
     */
    private void initDialog() {

        dialog = new AnnounceDialog(SettingsActivity.this,
                "آیا مایل به فعالسازی دکمه شناور اپلیکیشن کاپ هستید؟",
                (View view) -> {

                    Intent myIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        dialog.dismiss();
                    }
                    startActivityForResult(myIntent, REQUEST_CODE);
                }, 1, (View view) -> {
            Statics.setVerticalOverlayShowingService(false);
            activeFloatingActionButton.setChecked(false);
            dialog.dismiss();
        });
    }

    /**
     * Starts the service only when overlays are permitted, or on releases below M, which have no
     * runtime check. Otherwise it shows the permission dialog and leaves the switch and flag
     * unchanged. If the switch was off, setChecked(true) fires its listener, which calls this
     * method a second time; on that pass the switch is already on, so the second setChecked fires
     * nothing and the calls stop.
     */
    private void launchOverlayService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SettingsActivity.this)) {
            Tools.displaySafeDialog(SettingsActivity.this, dialog);
        } else {
            startService(overlayServiceIntent);
            Statics.setVerticalOverlayShowingService(true);
            activeFloatingActionButton.setChecked(true);
        }
    }

    /**
     * Shows a short Toast despite its name; any exception raised while showing it is caught and
     * printed.
     */
    private void showSnackbar(String desc) {
        try {
            Toast.makeText(SettingsActivity.this, desc, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {

        helps.add(new HelpItem(getString(R.string.KH_SETTING5_TITLE),
                getString(R.string.KH_SETTING5_BODY),
                0));
        helps.add(new HelpItem(getString(R.string.KH_AUTOCOMPLETE1_TITLE),
                getString(R.string.KH_AUTOCOMPLETE1_BODY),
                0));
    }

    /**
     * Builds the lock-delay bottom sheet and attaches it to rltLock, so rltLock must be bound
     * first; onCreate calls this method last for that reason. Save writes the radio choice to
     * Statics and Cancel discards it.
     */
    public void initLockBottomSheet() {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(SettingsActivity.this);
        View viewBottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet_setting, null);
        bottomSheet.setContentView(viewBottomSheet);
        RadioButton
                rdbtn1min = viewBottomSheet.findViewById(R.id.rdbtn_1min),
                rdbtnNow = viewBottomSheet.findViewById(R.id.rdbtn_now);
        Button
                btnCancel = viewBottomSheet.findViewById(R.id.btn_cancel),
                btnSave = viewBottomSheet.findViewById(R.id.btn_save);
        // A stored 0 selects "now" and any other value selects one minute. For example, a stored 1
        // checks rdbtn1min, and saving from that state writes 1 back.
        if (Statics.getLockScreenTime() == 0) {
            rdbtnNow.setChecked(true);
        } else {
            rdbtn1min.setChecked(true);
        }
        btnCancel.setOnClickListener(view -> bottomSheet.dismiss());
        btnSave.setOnClickListener(v -> {
            int lockTime;
            if (rdbtn1min.isChecked()) {
                lockTime = 1;
            } else {
                lockTime = 0;
            }
            Statics.setLockScreenTime(lockTime);
            bottomSheet.dismiss();
        });

        rltLock.setOnClickListener(view -> {
            bottomSheet.show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the return from overlay settings, a granted permission goes back through
        // launchOverlayService. A refusal unchecks the switch and clears the stored flag so the
        // two stay in agreement.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(SettingsActivity.this)) {
                    launchOverlayService();
                } else {
                    activeFloatingActionButton.setChecked(false);
                    Statics.setVerticalOverlayShowingService(false);
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Statics.activateDataStoring(false, Statics.getDataTypes()[position]);
            }
        }
        // Request 3 covers the "delete", "change" and "fingerOff" password checks started on this
        // screen, and all three share this message on RESULT_OK.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                showSnackbar("رمز عبور حذف گردید.");
            }
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

    }

    /**
     * Closes the scan dialog before any branch runs. On the enabling path, a missing USE_BIOMETRIC
     * permission resets the label and stops. A stored password turns the fingerprint flag on
     * directly. With no password it opens DefinePasscodeActivity as request 1, so a passcode
     * exists before fingerprint unlock is used. With isChecked false it asks for the current
     * password with "fingerOff" under request 3.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        fingerprintDialog.dismiss();
        Intent intent;
        int code;
        if (isChecked) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "sdfgbhjgfdsfg", Toast.LENGTH_SHORT).show();
                txtFingerPrint.setText("فعال سازی اثر انگشت");
                return;
            }
            if (!TextUtils.isEmpty(Statics.getPassword())) {
                txtFingerPrint.setText("غیر فعال سازی اثر انگشت");
                Statics.activateFingerPrintAuthentication(isChecked);
                return;
            } else {
                intent = DefinePasscodeActivity.getIntent(this, "new", true);
                code = 1;
            }
        } else {
            intent = CurrentPasswordActivity.getIntent(this, "fingerOff");
            code = 3;
        }
        startActivityForResult(intent, code);
    }

    @Override
    public void onBelowMarshmallow() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The same intent is passed to both startService and stopService, so the two calls address
        // the same service class.
        overlayServiceIntent = new Intent(this, MosiVerticalOverlayShowingService.class);
        if (getIntent().hasExtra("from"))
            from = getIntent().getStringExtra("from");
        if (from.equals("repeat"))
            showSnackbar("رمز عبور با موفقیت ذخیره گردید.");
        ToolbarMenu();
        rlSwitchFinger = (RelativeLayout) findViewById(R.id.switch_finger_print);
        txtPinCode = (TextView) findViewById(R.id.switch_pin_code);
        switchAlarm = (SwitchCompat) findViewById(R.id.switch_alarm);
        txtFingerPrint = (TextView) findViewById(R.id.txt_finger_print);

        // Passes this activity as the callback, so scan results arrive in onAuthSuccess and
        // onAuthFailed.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        rlCardTop = (RelativeLayout) findViewById(R.id.card_top);
        rltPinCode = (RelativeLayout) findViewById(R.id.rlt_pincode);
        rltChangePinCode = (RelativeLayout) findViewById(R.id.rlt_change_pincode);
        activeFloatingActionButton = (SwitchCompat) findViewById(R.id.act_mangae_datatype_switch);
        // Matches the switch to the service that is actually running before the listener is
        // attached, so this setChecked starts nothing.
        if (Tools.isMyServiceRunning(SettingsActivity.this, MosiVerticalOverlayShowingService.class)) {
            activeFloatingActionButton.setChecked(true);
            Statics.setVerticalOverlayShowingService(true);
        }
        activeFloatingActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    launchOverlayService();
                } else {
                    SettingsActivity.this.stopService(overlayServiceIntent);
                    Statics.setVerticalOverlayShowingService(false);
                }
            }
        });
        // The dialog must exist before launchOverlayService can display it in the next step.
        initDialog();
        // If the stored flag is on, the overlay is brought back, and the permission dialog is
        // shown if overlays are no longer allowed.
        if (Statics.getVerticalOverlayShowingService())
            launchOverlayService();
        switchAlarm.setChecked(Statics.getAlarm() ? true : false);
        // Same logic as rltPinCode below. With no stored password it defines a new one (request
        // 1); otherwise it asks for the current password to delete it (request 3).
        txtPinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                int code;
                if (TextUtils.isEmpty(Statics.getPassword())) {
                    intent = DefinePasscodeActivity.getIntent(SettingsActivity.this, "new", false);
                    code = 1;
                } else {
                    intent = CurrentPasswordActivity.getIntent(SettingsActivity.this, "delete");
                    Log.e("onActivityStarted: ", "kook pincode");
                    code = 3;
                }
                startActivityForResult(intent, code);
            }
        });

        // Without USE_BIOMETRIC the fingerprint card is hidden and rlSwitchFinger gets no click
        // listener.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
            rlCardTop.setVisibility(View.GONE);
            txtFingerPrint.setText(" فعال سازی اثر انگشت");
        } else {
            rlSwitchFinger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the flag is off, listening starts and a scan dialog opens; its cancel
                    // action resets the label and stops listening. When the flag is on, the click
                    // turns it off at once.
                    if (!Statics.isFingerPrintAuthenticationActivated()) {
                        mFingerPrintAuthHelper.startAuth();
                        isChecked = true;
                        fingerprintDialog = new AnnounceDialog(SettingsActivity.this, "اثر انگشت خود را اسکن نمایید.", null, 6, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                txtFingerPrint.setText(" فعال سازی اثر انگشت");
                                mFingerPrintAuthHelper.stopAuth();
                                fingerprintDialog.dismiss();
                            }
                        });
                        Tools.displaySafeDialog(SettingsActivity.this, fingerprintDialog);
                    } else {
                        Statics.activateFingerPrintAuthentication(false);
                        txtFingerPrint.setText("فعال سازی اثر انگشت");
                    }
                }
            });
        }
        // The lambda parameter hides the isChecked field, so this listener changes only the alarm
        // setting.
        switchAlarm.setOnCheckedChangeListener((compoundButton, isChecked) -> Statics.setAlarm(isChecked));
        rltPinCode.setOnClickListener(view -> {
            Intent intent;
            int code;
            if (TextUtils.isEmpty(Statics.getPassword())) {
                intent = DefinePasscodeActivity.getIntent(SettingsActivity.this, "new", false);
                code = 1;
            } else {
                intent = CurrentPasswordActivity.getIntent(SettingsActivity.this, "delete");
                Log.e("onActivityStarted: ", "rltPinCode");
                code = 3;
            }
            startActivityForResult(intent, code);
        });
        // Starts the password change behind a current-password check under request 3.
        rltChangePinCode.setOnClickListener(view -> {
            Intent intent;
            intent = CurrentPasswordActivity.getIntent(SettingsActivity.this, "change");
            Log.e("onActivityStarted: ", "rltChangePinCode");
            startActivityForResult(intent, 3);
        });
        btnResetShowCase = (Button) findViewById(R.id.act_mangae_datatype_btn_reset_showCase2);
        btnResetPassword = (Button) findViewById(R.id.act_mangae_datatype_btn_reset_pass);
        btnResetShowCase.setOnClickListener(view -> {
            Toast.makeText(SettingsActivity.this, "راهنما فعالسازی شد.", Toast.LENGTH_SHORT).show();
            Statics.resetShowcase();
        });
        // Opens ChangePasswordActivity2 and closes this screen.
        btnResetPassword.setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity2.class);
            startActivity(intent);
            finish();
        });

        rltLock = (RelativeLayout) findViewById(R.id.rlt_lock);

        // Replaces the dialog from step 253 unless launchOverlayService is showing it at this
        // moment.
        if (!dialog.isShowing())
            initDialog();
        initLockBottomSheet();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first block sets both labels from the password alone. The second block then sets the
        // fingerprint label from the fingerprint flag: with the flag on it always reads "disable",
        // and with a password but the flag off it reads "enable". For example, with a password set
        // and fingerprint off, the PIN label reads "disable" and the fingerprint label reads
        // "enable".
        if (!TextUtils.isEmpty(Statics.getPassword())) {
            txtFingerPrint.setText("غیر فعال سازی اثر انگشت");
            txtPinCode.setText("غیر فعال سازی رمز عبور");
        } else {
            txtPinCode.setText("فعال سازی رمز عبور");
            txtFingerPrint.setText("فعال سازی اثر انگشت");
        }
        if (Statics.isFingerPrintAuthenticationActivated()) {
            txtFingerPrint.setText("غیر فعال سازی اثر انگشت");
        } else if (!TextUtils.isEmpty(Statics.getPassword())) {
            txtFingerPrint.setText("فعال سازی اثر انگشت");
        }

        // The change-passcode row is visible only while a password is stored.
        rltChangePinCode.setVisibility((!TextUtils.isEmpty(Statics.getPassword())) ? View.VISIBLE : View.GONE);

        // Sensor listening resumes while the scan dialog is still open.
        if (fingerprintDialog != null && fingerprintDialog.isShowing())
            mFingerPrintAuthHelper.startAuth();
    }
}
