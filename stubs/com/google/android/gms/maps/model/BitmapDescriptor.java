// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, a renderer, not used here): a marker icon; MapView draws every marker as the same pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
