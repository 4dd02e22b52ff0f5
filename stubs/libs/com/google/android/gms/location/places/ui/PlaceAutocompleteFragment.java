/* Plain stand-in for the old Places API's PlaceAutocompleteFragment (play-services-places, not
 * served here; a Google server): a search box whose search can't reach a Places server, so a tap
 * reports an error to the listener instead of opening the autocomplete. */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView searchBox = new TextView(getActivity());
        searchBox.setHint("جستجوی مکان");
        searchBox.setOnClickListener(v -> {
            if (listener != null) {
                listener.onError(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                        "سرویس جستجوی مکان در دسترس نیست"));
            }
        });
        return searchBox;
    }
}
