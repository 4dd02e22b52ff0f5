/* Plain stand-in for the old Places API's PlaceDetectionClient (play-services-places, not served
 * here; a Google server): the app creates it and calls nothing on it. */
package com.google.android.gms.location.places;

public class PlaceDetectionClient {

    PlaceDetectionClient() {
    }
}
