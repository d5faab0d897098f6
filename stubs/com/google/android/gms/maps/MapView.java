// Stand-in for Google Maps' MapView (play-services-maps, a renderer, not used here): a FrameLayout that hands its GoogleMap to getMapAsync callbacks on the main looper, draws the markers as pins on a plain Web-Mercator plane around the camera, turns a tap into the marker/map click callbacks (default marker click: centre on it and show its info window), and shows a "My location" button while that layer is on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "map_camera_lat", KEY_LNG = "map_camera_lng", KEY_ZOOM = "map_camera_zoom";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private GoogleMap map;
    private Button myLocationButton;
    private View infoWindow;
    private boolean destroyed;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        map = new GoogleMap(this);
        myLocationButton = new Button(getContext());
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(GONE);
        myLocationButton.setOnClickListener(v -> map.performMyLocationButtonClick());
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM))
            map.moveCamera(new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    /**
     * The lifecycle calls other than onCreate and onDestroy do nothing here, whereas the real
     * MapView needs each of them forwarded.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(KEY_LAT, map.cameraTarget.latitude);
        outState.putDouble(KEY_LNG, map.cameraTarget.longitude);
        outState.putFloat(KEY_ZOOM, map.cameraZoom);
    }

    // ---- projection: Web Mercator, 256 dp world at zoom 0, camera target at the view's centre

    private double worldSize() {
        return 256.0 * density * Math.pow(2.0, map.cameraZoom);
    }

    private static double[] unit(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
        return new double[]{(latLng.longitude + 180.0) / 360.0, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private PointF toScreen(LatLng latLng) {
        double size = worldSize();
        double[] c = unit(map.cameraTarget), p = unit(latLng);
        return new PointF((float) (getWidth() / 2.0 + (p[0] - c[0]) * size), (float) (getHeight() / 2.0 + (p[1] - c[1]) * size));
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] c = unit(map.cameraTarget);
        double ux = c[0] + (x - getWidth() / 2.0) / size, uy = c[1] + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * uy))));
        return new LatLng(lat, ux * 360.0 - 180.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 8 * density;
        if (map.myLocationEnabled) {
            Location me = map.getMyLocation();
            if (me != null) {
                PointF p = toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
                pinPaint.setColor(Color.rgb(0x42, 0x85, 0xF4));
                canvas.drawCircle(p.x, p.y, r, pinPaint);
            }
        }
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            pinPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
            canvas.drawCircle(p.x, p.y - r, r, pinPaint);
            canvas.drawLine(p.x, p.y - r, p.x, p.y, pinPaint);
            if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), p.x, p.y + 14 * density, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled. Drags and pinches never move the camera, unlike the real map,
        // whose scroll and zoom gestures are on by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        Marker hit = null;
        float radius = 24 * density;
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - density * 8 - y) <= radius) hit = marker; // the last added is on top
        }
        if (hit != null) map.performMarkerClick(hit);
        else map.performMapClick(fromScreen(x, y));
    }

    void updateMyLocationButton() {
        myLocationButton.setVisibility(map.myLocationEnabled ? VISIBLE : GONE);
        invalidate();
    }

    void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = map.infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = frame(contents);
            }
        }
        if (window == null) {
            // The default window needs a title, as with the real map.
            if (marker.getTitle() == null) return;
            LinearLayout contents = new LinearLayout(getContext());
            contents.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            contents.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                contents.addView(snippet);
            }
            window = frame(contents);
        }
        infoWindow = window;
        // The window is a live child view pinned to the top centre, not an image drawn above the
        // marker as on the real map.
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(getContext());
        int pad = (int) (8 * density);
        frame.setPadding(pad, pad, pad, pad);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    void hideInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
    }
}
