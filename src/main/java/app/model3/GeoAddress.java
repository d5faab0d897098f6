/*
 * Serializable location value that pairs latitude and longitude with a type label and free-text
 * address.
 */
package app.model3;

import java.io.Serializable;

public class GeoAddress implements Serializable {
    private double latitude;
    private double longitude;
    private String type;
    private String address;

    /**
     * No checks are made: the coordinates are stored as given, and either string may be null.
     */
    public GeoAddress(double latitude, double longitude, String type, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }
}
