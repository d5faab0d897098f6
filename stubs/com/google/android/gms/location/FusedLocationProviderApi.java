// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location, a device, not served here): answers from LocationServices' settable position and hands each new position to the listeners of connected clients, on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listeners are kept per client and dropped at delivery time once their client reports it is no
 * longer connected.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        synchronized (LocationServices.class) {
            return LocationServices.position == null ? null : new Location(LocationServices.position);
        }
    }

    /**
     * The request is ignored here, and any last fix is posted at once; callbacks always run on the
     * main looper, whereas the real API delivers on the calling thread's looper.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listeners.put(listener, client);
        Location last = getLastLocation(client);
        if (last != null) post(listener, last);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }

    synchronized void deliverToAll(Location location) {
        for (LocationListener listener : new ArrayList<>(listeners.keySet())) post(listener, new Location(location));
    }

    private void post(LocationListener listener, Location location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean registered;
            synchronized (this) {
                // A disconnected client's updates stop, as they do with the real provider.
                listeners.values().removeIf(client -> client != null && !client.isConnected());
                registered = listeners.containsKey(listener);
            }
            if (registered) listener.onLocationChanged(location);
        });
    }
}
