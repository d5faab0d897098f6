// Stand-in for Google Maps' Marker (play-services-maps, a renderer, not used here): a marker on the map as plain state; made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    /**
     * Title and snippet are fixed at creation here; the real Marker also has setters for them.
     */
    private final String title;
    private final String snippet;
    private boolean visible;
    private final Runnable onChange;

    /** Made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        visible = options.isVisible();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
