/* Plain stand-in for the old Places API's PlaceSelectionListener (play-services-places, not served
 * here; a Google server): what the app's autocomplete listener implements. */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
