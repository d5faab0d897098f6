// Stand-in for Google Play services' fused LocationListener (play-services-location, a device, not served here): receives positions from LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
