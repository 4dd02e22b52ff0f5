/*
 * Inflates activity_shop_more_data as this screen's content. It keeps no state and sets up no
 * views or input of its own.
 */
package com.sollelia.app.karenActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelia.app.R;

public class ShopMoreDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_more_data);

    }
}
