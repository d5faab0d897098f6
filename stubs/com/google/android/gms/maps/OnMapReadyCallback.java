// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, a renderer, not used here): receives the map from MapView.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
