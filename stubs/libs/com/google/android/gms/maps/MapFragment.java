/* Plain stand-in for Google Maps' MapFragment (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The platform-fragment form of the map: shows a {@link GoogleMap} in a plain view. */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapCanvas(getActivity(), map);
    }
}
