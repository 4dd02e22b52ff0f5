/*
 * Hosts filter pages in a ViewPager linked to a TabLayout and opens on page index 1. The pages get
 * a callback that shows or hides the loading overlay. Tab styling is applied only after
 * setupWithViewPager has created the tabs. onDataInserted finishes the screen and returns the
 * filter name as its result.
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.karenAdapters.MapFilterAdapter;
import com.sollelia.app.widgets.ProgressbarContainer;

public class MapFilterActivity extends CSActivity implements DataCallback {

    private TabLayout tabLayout;
    private int[] tabIcons = {
            R.drawable.ic_sort,
    };
    private ProgressbarContainer progressbarContainer;

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_filter);
        initFilter();
    }

    private void initFilter() {

        // "1" shows the loading indicator, "2" hides it
        DataCallback dataCallback = view -> {
            // A non-numeric string throws NumberFormatException, and numbers other than 1 and 2
            // change nothing.
            switch (Integer.parseInt(view)) {
                case 1:
                    progressbarContainer.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressbarContainer.setVisibility(View.GONE);
                    break;

            }
        };


        progressbarContainer = findViewById(R.id.loading_container);
        ViewPager viewPager = findViewById(R.id.act_map_viewpager);
        tabLayout = findViewById(R.id.act_map_tablayout);
        MapFilterAdapter adapter = new MapFilterAdapter(getSupportFragmentManager(), dataCallback);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);


        // Both calls depend on the tabs that setupWithViewPager creates just above.
        setupTabIcons();
        changeTabsFont();
    }

    private void changeTabsFont() {

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/IRAN Sans.ttf");
        // Treats the TabLayout's first child as the container of tab views and sets the asset font
        // on every TextView found directly inside each tab.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font, Typeface.NORMAL);
                }


            }
        }

    }

    private void setupTabIcons() {
        // Only the first tab gets an icon, taken from the one-element tabIcons array, and
        // getTabAt(0) needs at least one tab to exist.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
    }


    @Override
    public void onDataInserted(String filterName) {
        // Sends the chosen filter back as "filterName" with RESULT_OK and closes the activity.
        Intent data = new Intent();
        data.putExtra("filterName", filterName);
        setResult(RESULT_OK, data);
        finish();
    }
}
