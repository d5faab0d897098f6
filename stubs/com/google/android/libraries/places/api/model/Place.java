// Stand-in for Google Places' Place (a server, not served here): a picked place with its position and address; made by AutocompleteSupportFragment (or Place.builder()).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final LatLng latLng;
    private final String address;

    private Place(Builder builder) {
        latLng = builder.latLng;
        address = builder.address;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public enum Field {
        /**
         * Only three of the real Place.Field values exist here.
         */
        ID, LAT_LNG, ADDRESS
    }

    public static final class Builder {
        private LatLng latLng;
        private String address;

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
