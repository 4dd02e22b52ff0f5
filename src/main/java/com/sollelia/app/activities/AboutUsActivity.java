package com.sollelia.app.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sollelia.app.R;

/**
 * Says what the app is and which version is installed. Opened from the main menu and from the
 * map's drawer.
 */
public class AboutUsActivity extends CSActivity {

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ToolbarMenu();

        TextView tvVersion = findViewById(R.id.about_us_tv_version);
        // Same text as the version line in the map's drawer: "version_number" is replaced.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.application_version).replace("version_number", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
