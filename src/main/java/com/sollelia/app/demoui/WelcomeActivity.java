package com.sollelia.app.demoui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelia.app.R;

/**
 * The welcome page that says what the app offers. The map's drawer reopens it on a long press;
 * its button returns to where it was opened from.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_btn_start).setOnClickListener(view -> finish());
    }
}
