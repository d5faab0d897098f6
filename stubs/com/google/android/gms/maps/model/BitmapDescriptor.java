// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, a renderer, not used here): a marker icon, either a bitmap or a default pin hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
