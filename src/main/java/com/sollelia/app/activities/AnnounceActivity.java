package com.sollelia.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.sollelia.app.R;

/**
 * Shows an announcement that came with a push message. The messaging services open it from
 * their notifications with the text in the "body" extra; without it the screen stays empty.
 */
public class AnnounceActivity extends CSActivity {

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce);

        TextView tvBody = findViewById(R.id.announce_tv_body);
        if (getIntent().hasExtra("body")) {
            tvBody.setText(getIntent().getStringExtra("body"));
        }
        findViewById(R.id.announce_btn_confirm).setOnClickListener(view -> finish());
    }
}
