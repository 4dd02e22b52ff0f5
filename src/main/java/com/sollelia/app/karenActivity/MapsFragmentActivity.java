/*
 * Shows a map by placing a new MapFragment into the layout's container when the activity is
 * created.
 */
package com.sollelia.app.karenActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.sollelia.app.R;

public class MapsFragmentActivity extends AppCompatActivity {

    private SupportMapFragment map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_fragment);
        // MapFragment is a framework fragment, so it goes through getFragmentManager; replace
        // removes any fragment already in the container.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.act_maps_frg_fram_container, new MapFragment())
                .commit();
    }
}
