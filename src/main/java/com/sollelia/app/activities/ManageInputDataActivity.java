/*
 * Lets the user turn a floating overlay service on or off with a switch and reset the showcase
 * tips, and also lists data types through an adapter. The switch listener, launchOverlayService
 * and onActivityResult share the switch state and the Statics overlay flag. Checking the switch
 * goes through launchOverlayService, which starts the service when overlays may be drawn and
 * otherwise shows a dialog that leads to the system overlay-permission screen. The permission
 * result then either launches the service or unchecks the switch, and unchecking stops the
 * service. The dialog has to be built before any launch attempt.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.adapters.ManageDataTypeAdapter;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;

public class ManageInputDataActivity extends CSActivity {

    public static final int REQUEST_CODE = 1101;
    private ImageView backIcon;
    private TextView title;
    private ManageDataTypeAdapter dataTypeAdapter;
    private String[] dataTypes;
    private Toolbar toolbar;
    private ListView dataTypeList;
    private Switch activeFloatingActionButton;
    private Button btnResetShowCase;
    private Dialog dialog;
    private Intent intent3;

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SETTING5_TITLE),
                getString(R.string.KH_SETTING5_BODY), 0));
        helps.add(new HelpItem(getString(R.string.KH_SETTING4_TITLE),
                getString(R.string.KH_SETTING4_BODY), R.drawable.logo_karen_latin));
        helps.add(new HelpItem(getString(R.string.KH_AUTOCOMPLETE1_TITLE),
                getString(R.string.KH_AUTOCOMPLETE1_BODY), 0));
    }

    @Override
    protected void attempt() {

    }

    /**
     * Builds the yes/no dialog once, and every launch attempt without permission reuses it. Yes
     * opens the system screen where this package can be allowed to draw over other apps, using
     * REQUEST_CODE so that onActivityResult sees the answer. No clears the saved flag and unchecks
     * the switch, which also stops the service through the switch listener.
     */
    private void initDialog() {
        dialog = new AnnounceDialog(this, "آیا مایل به فعالسازی دکمه شناور اپلیکیشن کاپ هستید؟",
                v -> {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getApplicationContext().getPackageName()));
                        dialog.dismiss();
                    }
                    startActivityForResult(intent, REQUEST_CODE);
                },
                1,  // dialog mode
                v -> {  // setOnClickListener for No button
                    Statics.setVerticalOverlayShowingService(false);
                    activeFloatingActionButton.setChecked(false);
                    dialog.dismiss();
                }
        );

    }

    /**
     * Only reached when the switch is checked or about to be. On a first call with the switch off,
     * it checks the switch and returns; the listener then calls back in, and that second call
     * starts the service and stores the flag. Setting the switch checked again at the end fires no
     * listener, because the state does not change.
     */
    private void launchOverlayService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (!activeFloatingActionButton.isChecked()) {
                // Checking the switch fires its listener, which calls back here once.
                activeFloatingActionButton.setChecked(true);
                return;
            }
            startService(intent3);
            Statics.setVerticalOverlayShowingService(true);
            activeFloatingActionButton.setChecked(true);
        } else {
            Tools.displaySafeDialog(ManageInputDataActivity.this, dialog);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the overlay-permission request is handled here. Below API 23 overlays need no
        // runtime grant, so there is nothing to check.
        if ((requestCode == REQUEST_CODE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            if (Settings.canDrawOverlays(this)) {
                launchOverlayService();
            } else {
                // Denied: unchecking fires the switch listener, which stops the service, and the
                // flag is also cleared here.
                activeFloatingActionButton.setChecked(false);
                Statics.setVerticalOverlayShowingService(false);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_data_management);
        ToolbarMenu();

        intent3 = new Intent(ManageInputDataActivity.this,
                MosiVerticalOverlayShowingService.class);

        title = findViewById(R.id.choose_data_type_manage_data);
        dataTypeList = findViewById(R.id.datatype_list);
        dataTypes = getResources().getStringArray(R.array.data_types);
        dataTypeAdapter = new ManageDataTypeAdapter(this);
        dataTypeList.setAdapter(dataTypeAdapter);

        activeFloatingActionButton = findViewById(R.id.act_mangae_datatype_switch);
        btnResetShowCase = findViewById(R.id.act_manage_datatype_btn_reset_showCase);
        btnResetShowCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ManageInputDataActivity.this, "راهنما فعالسازی شد.", Toast.LENGTH_SHORT).show();
                Statics.resetShowcase();
            }
        });

        // This runs before the listener is attached, so showing an already running service as
        // checked starts nothing a second time.
        if (Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class)) {
            activeFloatingActionButton.setChecked(true);
            Statics.setVerticalOverlayShowingService(true);
        }

        activeFloatingActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    launchOverlayService();
                } else {
                    stopService(intent3);
                    Statics.setVerticalOverlayShowingService(false);
                }
            }
        });


        // Must come before the launch below, since launchOverlayService may show this dialog. When
        // the saved flag asks for the overlay, the launch checks the switch, which reaches the
        // listener and starts the service, or else asks for permission.
        initDialog();
        if (Statics.getVerticalOverlayShowingService()) {
            launchOverlayService();
        }

    }

}
