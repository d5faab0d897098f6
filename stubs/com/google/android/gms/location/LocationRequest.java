// Stand-in for Google Play services' LocationRequest (play-services-location, a device, not served here): takes the priority asked for; every request gets LocationServices' one position.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        // The priority is ignored, unlike the real request, which keeps it.
        return this;
    }
}
