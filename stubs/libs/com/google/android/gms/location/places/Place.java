/* Plain stand-in for the old Places API's Place (play-services-places, not served here; a Google
 * server): a place as the autocomplete would hand it to the app. */
package com.google.android.gms.location.places;

public interface Place {

    CharSequence getName();
}
