// Stand-in for Google Maps' GoogleMap (play-services-maps, a renderer, not used here): markers, camera, zoom limits, my-location layer and listeners kept as plain state; MapView draws the markers and turns taps into the click callbacks; a few marked hooks (getMarkers, perform*Click) let a test read and tap it; my location comes from LocationServices' settable position.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2.0f;
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (maxZoom < minZoom) maxZoom = minZoom;
        moveCamera(cameraTarget, cameraZoom);
    }

    public final void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        if (minZoom > maxZoom) minZoom = maxZoom;
        moveCamera(cameraTarget, cameraZoom);
    }

    public final void clear() {
        markers.clear();
        view.hideInfoWindow();
        view.invalidate();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Moves at once (no animation frames here). */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update.target, Float.isNaN(update.zoom) ? cameraZoom : update.zoom);
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget, cameraZoom);
    }

    /**
     * Package-private and taking a target and zoom here; the real GoogleMap has a public
     * moveCamera that takes a CameraUpdate.
     */
    void moveCamera(LatLng target, float zoom) {
        if (target != null) cameraTarget = target;
        cameraZoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        view.invalidate();
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * No location permission is checked here; the real map throws SecurityException when the
     * permission is missing.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.updateMyLocationButton();
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The current fix while the my-location layer is on; null until the device has one. */
    public final Location getMyLocation() {
        // Gives null while the layer is off; the real map throws IllegalStateException in that
        // case.
        return myLocationEnabled ? LocationServices.FusedLocationApi.getLastLocation(null) : null;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // ---- stand-in hooks (not in the real API): what a test or a tap on MapView uses

    /** The markers on the map now, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap on the map away from any marker at point. */
    public final void performMapClick(LatLng point) {
        view.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on marker; unless the listener consumes it, the camera centres on it and its info window shows. */
    public final void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            moveCamera(marker.getPosition(), cameraZoom);
            view.showInfoWindow(marker);
        }
    }

    /** A tap on the my-location button; unless the listener consumes it, the camera centres on the device position. */
    public final void performMyLocationButtonClick() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick())
            return;
        Location me = getMyLocation();
        if (me != null) moveCamera(new LatLng(me.getLatitude(), me.getLongitude()), cameraZoom);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
