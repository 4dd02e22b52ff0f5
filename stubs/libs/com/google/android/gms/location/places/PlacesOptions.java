/* Plain stand-in for the old Places API's PlacesOptions (play-services-places, not served here;
 * a Google server): the options type of the Places APIs, which the app leaves null. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.Optional {
}
