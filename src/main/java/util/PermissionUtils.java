/*
 * A helper for checking location permission. It returns true at once when either fine or coarse
 * location is granted, so an approximate-only grant counts. Otherwise it asks for both
 * permissions, and the caller has to carry on in onRequestPermissionsResult when the same request
 * code comes back. Nothing is remembered between calls, so each call without a grant asks again.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks that ask for the permission when it is missing.
 */
public class PermissionUtils {

    /**
     * True when fine or coarse location is granted. Otherwise both are requested with the given
     * request code, answered in the activity's onRequestPermissionsResult, and false is returned.
     */
    public static boolean hasLocationPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Both permissions go in one request, so a single answer covers both, and it comes back
        // under the caller's request code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        return false;
    }
}
