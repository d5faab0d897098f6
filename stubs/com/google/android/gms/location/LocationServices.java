// Stand-in for Google Play services' LocationServices (play-services-location, a device, not served here): holds the device position, settable with setPosition (by a test or a launcher), null until one is set; FusedLocationApi answers from it.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    static Location position;

    /** Sets the device position (the "fused" fix) and hands it to every listener asking for updates. */
    public static void setPosition(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        synchronized (LocationServices.class) {
            position = location;
        }
        FusedLocationApi.deliverToAll(location);
    }
}
