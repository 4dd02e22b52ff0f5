/*
 * Lets the user turn two floating overlay services on and off, one checkbox each. onCreate builds
 * one intent per service, checks whether each service is already running to set its checkbox label
 * and checked state, and then attaches listeners that start or stop the service and record the
 * choice in Statics. Once the checkboxes are ready, it builds the announcement dialog and, on
 * Android 6.0 and later without overlay permission, shows it. Confirming the dialog opens the
 * system overlay-permission screen under REQUEST_CODE. Declining it marks both services as off in
 * Statics.
 */
package com.sollelia.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sollelia.app.R;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.services.OverlayShowingService2;
import com.sollelia.app.utilities.Tools;

public class OverlayButtonActivity extends CSActivity {

    private CheckBox chOverlayButton2, chOverlayButton3;
    private Intent intent2, intent3;
    /**
     * Created in initDialog and read by checkRunningOverlayButtonService, so it must be built
     * before that check runs.
     */
    private Dialog dialog;
    /**
     * Tags the overlay-permission screen launch so onActivityResult can tell its result apart from
     * others.
     */
    public static final int REQUEST_CODE = 1101;

    @Override
    protected void attempt() throws Exception {

    }

    /**
     * Overlay drawing needs user consent only from API 23, so older versions never see the dialog.
     */
    private void checkRunningOverlayButtonService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Tools.displaySafeDialog(this , dialog);
            }
        }
    }

    @Override
    protected void fillHelp() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_button);
        intent3 = new Intent(this, MosiVerticalOverlayShowingService.class);
        intent2 = new Intent(this, OverlayShowingService2.class);
        chOverlayButton3 = (CheckBox) findViewById(R.id.act_overlay_ch_on_off_service3);
        chOverlayButton2 = (CheckBox) findViewById(R.id.act_overlay_ch_on_off_service2);
        // The initial setChecked happens before the listener is attached, so restoring the state
        // of a running service does not start it a second time.
        if (Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class)) {
            chOverlayButton3.setText("ButtonService Circle is Running,\n  Turn Off It");
            chOverlayButton3.setChecked(true);
        } else {
            chOverlayButton3.setText("ButtonService Circle is Stopping,\n  Turn On It");
        }
        chOverlayButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chOverlayButton3.setText("ButtonService Circle is Running,\n  Turn Off It");
                    // The Statics flag is written after the start or stop request, keeping it in
                    // step with the checkbox for the rest of the app.
                    startService(intent3);
                    Statics.setVerticalOverlayShowingService(true);
                } else {
                    chOverlayButton3.setText("ButtonService Circle is Stopping,\n  Turn On It");
                    stopService(intent3);
                    Statics.setVerticalOverlayShowingService(false);
                }
            }
        });
        if (Tools.isMyServiceRunning(this, OverlayShowingService2.class)) {
            chOverlayButton2.setText("ButtonService Rectangle is Running,\n  Turn Off It");
            chOverlayButton2.setChecked(true);
        } else {
            chOverlayButton2.setText("ButtonService Rectangle is Stopping,\n  Turn On It");
        }
        chOverlayButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chOverlayButton2.setText("ButtonService Rectangle is Running,\n Turn Off It");
                    startService(intent2);
                    Statics.setOverlayService2(true);
                } else {
                    chOverlayButton2.setText("ButtonService Rectangle is Stopping,\n Turn On It");
                    stopService(intent2);
                    Statics.setOverlayService2(false);
                }
            }
        });
        // Order matters: the check shows the dialog field, which would still be null if the check
        // ran first.
        initDialog();
        checkRunningOverlayButtonService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The "package:" URI opens this app's own entry in the overlay settings, and the result comes
     * back through onActivityResult under REQUEST_CODE.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getApplicationContext().getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    private void initDialog(){
        // The first lambda is the confirm action and the second the decline action; both close the
        // dialog themselves.
        dialog = new AnnounceDialog(this, "آیا مایل به فعالسازی دکمه شناور اپلیکیشن کاپ هستید؟"
                , view -> {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getApplicationContext().getPackageName()));
                // The dialog is closed before the settings screen opens, so it is not left open
                // behind it.
                dialog.dismiss();
            }
            startActivityForResult(intent, REQUEST_CODE);
        }, 1
        , view -> {
            // Declining records both overlay services as off in Statics; no stopService call is
            // made here.
            Statics.setVerticalOverlayShowingService(false);
            Statics.setOverlayService2(false);
            dialog.dismiss();
        });
    }
}
