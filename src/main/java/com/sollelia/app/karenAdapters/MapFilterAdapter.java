/*
 * Supplies pages to a pager through FragmentPagerAdapter. getCount returns 1, so only one
 * MapFilterFragment2 page and the first tab title are ever used.
 */
package com.sollelia.app.karenAdapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.fragments.MapFilterFragment2;

public class MapFilterAdapter extends FragmentPagerAdapter {

    private String[] tabTitle = {"مرتب سازی", "فیلتر"};
    private DataCallback progressCallBack;

    public MapFilterAdapter(@NonNull FragmentManager fm, DataCallback progressCallBack) {
        super(fm);
        this.progressCallBack = progressCallBack;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, so a
        // new instance is expected here. The position is not consulted.
        return new MapFilterFragment2();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabTitle directly, so a position above 1 would throw; with a count of 1 only
        // index 0 is requested.
        return tabTitle[position];
    }
}
