/*
 * Shows an online order on a map and, for door delivery with an assigned delivery partner, follows
 * that partner's live position. onMapReady draws the business marker and, for door delivery, the
 * buyer marker, then calls loadDeliveryBoyId, which starts the first location fetch. The first
 * successful reply creates the partner marker and starts a 10-second timer, and each tick repeats
 * the fetch on the handler's thread. All order data comes from the static
 * OnlineOrderDetailActivity.currentOrder. deliveryMarker is reset whenever the view or map is
 * rebuilt, and polling is stopped on pause, view destruction and destruction and restarted on
 * resume.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrderDetailActivity;
import com.solmevio.saraku.buyer.dialogs.CustomProgressBar;

import app.model2.AddressInfo;
import app.model3.AddressResponse;
import app.model3.AdminConfig;
import app.model3.GeoAddress;
import app.model3.Order;
import app.model3.OrderStatusUpdate;
import app.res.BaseFragment;
import session.UserSession;
import api.ApiCallback;
import api.ApiRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackingFragment extends BaseFragment implements OnMapReadyCallback {
    private MapView mapView;

    private GoogleMap map;
    MarkerOptions markerOptions;
    /**
     * Zero means no delivery partner is configured, and fetchDeliveryLocation then returns without
     * a request.
     */
    private long deliveryBoyId;
    /**
     * Stays null until the first successful location reply, and null is what tells onSuccess to
     * create the marker and start polling rather than move it.
     */
    Marker deliveryMarker;
    /**
     * Non-null only while polling; stopRefreshTimer sets it back to null because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private CustomProgressBar progressBar;
    /**
     * Bound to the looper of the thread that constructs the fragment; timer ticks are posted here
     * so fetches and marker updates leave the Timer's background thread.
     */
    private Handler handler = new Handler();

    /**
     * Called from onMapReady only for door delivery; without a delivery config the id becomes 0
     * and nothing is fetched, otherwise the first fetch starts at once.
     */
    private void loadDeliveryBoyId() {
        AdminConfig adminConfig = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOnlineOrderAdminConfig();
        if (adminConfig == null || adminConfig.getOnlineOrderDeliveryConfig() == null) {
            deliveryBoyId = 0;
        } else {
            deliveryBoyId = adminConfig.getOnlineOrderDeliveryConfig().getDeliveryBoyId();
            fetchDeliveryLocation();
        }
    }

    private void fetchDeliveryLocation() {

        // The latest status is the last entry of the update list, so that list must hold at least
        // one entry.
        int index = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrderStatusUpdates().size() - 1;
        OrderStatusUpdate.StatusTitle statusTitle = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrderStatusUpdates().get(index).getTitle();
        // Only track the delivery partner while the order is still in progress
        if (deliveryBoyId == 0 || statusTitle == OrderStatusUpdate.StatusTitle.DELIVERED || statusTitle == OrderStatusUpdate.StatusTitle.REJECTED || statusTitle == OrderStatusUpdate.StatusTitle.CANCELED) {
            // A finished order or a missing partner hides any marker already shown; if a timer is
            // running it keeps ticking, and each tick comes back here and returns again.
            if (deliveryMarker != null) deliveryMarker.setVisible(false);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deliveryBoyId", deliveryBoyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every callback below hides the progress bar again, so it is visible only while a request
        // is in flight.
        progressBar.setVisibility(View.VISIBLE);
        new ApiRequest(getHostActivity(), "https://api-gateway.example/delivery_boy/getLocation", jsonObject, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object response) {
                progressBar.setVisibility(View.GONE);
                AddressResponse addressResponse = (AddressResponse) response;
                // Any other status leaves the marker where it is and the camera unmoved.
                if (addressResponse.status == 200) {
                    // The first fix creates the marker and starts polling while the screen is in
                    // front (a reply after onPause starts none). Later ticks only move it, so
                    // polling is not restarted on every tick.
                    if (deliveryMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions().icon(createScaledIcon(R.drawable.ic_map_delivery_partner));
                        markerOptions.title("Delivery Boy");
                        markerOptions.position(new LatLng(addressResponse.getData().getLatitude(), addressResponse.getData().getLongitude()));
                        markerOptions.visible(true);
                        deliveryMarker = map.addMarker(markerOptions);
                        if (isResumed()) startRefreshTimer();
                    } else {
                        deliveryMarker.setPosition(new LatLng(addressResponse.getData().getLatitude(), addressResponse.getData().getLongitude()));
                        deliveryMarker.setVisible(true);
                    }
                    // The camera follows the partner on every successful fix at zoom 15, replacing
                    // the business view set in onMapReady.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(deliveryMarker.getPosition(), 15));
                }
            }
        }).setResponseClass(AddressResponse.class).hideDialog().executeForm();


    }

    /**
     * Decodes the drawable and scales it to 100 by 100 pixels without filtering; when no Resources
     * object is available the stock map pin is used instead.
     */
    private BitmapDescriptor createScaledIcon(int icon) {
        Resources res = getResources();
        if (res != null) {
            Bitmap bm = BitmapFactory.decodeResource(res, icon);
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bm, 100, 100, false));
        } else {
            return BitmapDescriptorFactory.defaultMarker();
        }
    }

    /**
     * With a type present the label is "type - address", e.g. "Home - 12 Main St". Otherwise the
     * point is matched against the buyer's saved addresses by exact latitude and longitude
     * equality. The first match yields its type in upper case, a second match returns the session
     * user's name plus "( BUYER )", and no match leaves the label empty.
     */
    private String getAddressLabel(GeoAddress address) {
        String addressLabel = "";
        if (address != null && address.getType() != null)
            addressLabel = address.getType() + " - " + address.getAddress();
        else {
            // Match against the saved addresses; a second match labels the point with the buyer's name
            for (AddressInfo addressInfo : ((BaseActivity) getActivity()).getBuyer().getAddressInfoList()) {
                if (addressInfo.latitude == address.getLatitude() && addressInfo.longitude == address.getLongitude()) {
                    if (addressLabel.isEmpty()) {
                        addressLabel = addressInfo.type.toUpperCase();
                    } else {
                        return new UserSession(getActivity()).getUser().getName() + "\n( BUYER )";
                    }
                }
            }
        }

        return addressLabel;
    }

    /**
     * For door delivery, routes from the buyer to the business. Otherwise only a destination is
     * given and the maps app picks the start, e.g. "daddr=1.5,103.8 (Shop)". Each label follows
     * its coordinates in parentheses, with characters such as & and # encoded so that a name
     * cannot split the query.
     */
    private void openMapsDirections(View view) {
        boolean isDoorDelivery = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getTransit() == Order.DeliveryMode.DOOR_DELIVERY;
        String businessName = OnlineOrderDetailActivity.currentOrder.getGuestInfo().getName();
        GeoAddress businessAddress = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrigin();
        String location;
        if (isDoorDelivery) {
            GeoAddress buyerAddress = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination();
            String buyerAddressLabel = getAddressLabel(buyerAddress);
            // Passing " ," as allowed characters keeps spaces and commas readable while other
            // reserved characters are escaped, so "Home & Office" becomes "Home %26 Office".
            location = "https://maps.google.com/?saddr=" + buyerAddress.getLatitude() + "," + buyerAddress.getLongitude() + " (" + Uri.encode(buyerAddressLabel, " ,") + ")" + "&daddr=" + businessAddress.getLatitude() + "," + businessAddress.getLongitude() + " (" + Uri.encode(businessName, " ,") + ")";

        } else {
            location = "https://maps.google.com/?daddr=" + businessAddress.getLatitude() + "," + businessAddress.getLongitude() + " (" + Uri.encode(businessName, " ,") + ")";
        }
        // ACTION_VIEW on an https URL lets the system choose the handler, either a maps app that
        // claims the link or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        startActivity(intent);
    }

    // Polls the delivery partner's location every 10 seconds on the main thread
    private void startRefreshTimer() {
        // Stopping first clears any earlier timer, so the null check below always passes and at
        // most one timer is polling at a time.
        stopRefreshTimer();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                private void refresh() {
                    fetchDeliveryLocation();
                }
                @Override
                public void run() {
                    // run executes on the Timer's own thread, and posting moves the fetch onto the
                    // handler's looper where views and the map are touched.
                    handler.post(this::refresh);
                }
            };
            // The first tick fires after 1 ms and later ones after 10000 ms each, with fixed-delay
            // scheduling, so a late tick pushes back the following ones.
            refreshTimer.schedule(refreshTask, 1, 10000);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // Cancelling stops future ticks, but a refresh already posted to the handler still
            // runs once.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map must already have been set by onMapReady when a result arrives.
        map.setMyLocationEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_track_online_order, container, false);

        Bundle mapBundle = null;

        // Restores the MapView state saved by onSaveInstanceState under the same key; a first
        // creation passes null.
        if (savedInstanceState != null)
            mapBundle = savedInstanceState.getBundle("MapViewBundleKey");

        mapView = (MapView) rootView.findViewById(R.id.map_view);
        progressBar = (CustomProgressBar) rootView.findViewById(R.id.progress_bar);
        // A rebuilt view gets a new map, so the partner marker is created afresh rather than moved
        // on the old map.
        deliveryMarker = null;
        // MapView needs onCreate forwarded before getMapAsync, and the map arrives later in
        // onMapReady.
        mapView.onCreate(mapBundle);
        mapView.getMapAsync(this);
        rootView.findViewById(R.id.tv_hint).setOnClickListener(this::openMapsDirections);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
        // Runs after super.onDestroy, so no new tick is scheduled once the fragment is gone.
        stopRefreshTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ticks would otherwise keep updating the progress bar and map of a view that no longer
        // exists.
        stopRefreshTimer();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Clamps zoom between 1 and 20, and the fixed zoom of 15 used for camera moves lies inside
        // that range.
        map.setMinZoomPreference(1);
        map.setMaxZoomPreference(20);
        // map.clear removes every marker, including the partner's, so the reference is dropped too
        // and the next fix creates a new one.
        deliveryMarker = null;

        map.clear();

        // Without an origin nothing is drawn. Without a destination the map stays empty and the
        // camera does not move, because all drawing below sits inside the destination check.
        if (OnlineOrderDetailActivity.currentOrder != null && OnlineOrderDetailActivity.currentOrder.getOrderDetails() != null
                && OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrigin() != null) {

            LatLng businessLatLng = new LatLng(OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrigin().getLatitude(), OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOrigin().getLongitude());
            LatLng buyerLatLng = null;

            if (OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination() != null) {
                buyerLatLng = new LatLng(OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getLatitude(), OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getLongitude());

                boolean isDoorDelivery = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getTransit() == Order.DeliveryMode.DOOR_DELIVERY;

                markerOptions = new MarkerOptions().icon(createScaledIcon(R.drawable.ic_map_business));
                markerOptions.title(OnlineOrderDetailActivity.currentOrder.getGuestInfo().getName() + "\n( BUSINESS )");
                markerOptions.position(businessLatLng);
                markerOptions.visible(true);
                map.addMarker(markerOptions);

                if (isDoorDelivery) {
                    AdminConfig adminConfig = OnlineOrderDetailActivity.currentOrder.getOrderDetails().getOnlineOrderAdminConfig();
                    markerOptions = new MarkerOptions().icon(createScaledIcon(R.drawable.ic_map_buyer_location));
                    // Without a delivery config the buyer pin carries the address type as its
                    // title and the address as its snippet, and only when both are present. With a
                    // config it carries the logged-in user's name.
                    if (adminConfig == null || adminConfig.getOnlineOrderDeliveryConfig() == null) {
                        if (OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getType() != null && OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getAddress() != null) {
                            markerOptions.title(OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getType());
                            markerOptions.snippet(OnlineOrderDetailActivity.currentOrder.getOrderDetails().getDestination().getAddress());
                        }
                    } else {
                        markerOptions.title(new UserSession(getActivity()).getUser().getName());
                    }
                    markerOptions.position(buyerLatLng);
                    markerOptions.visible(true);

                    map.addMarker(markerOptions);
                    // Runs only after map and progressBar are set, since the fetch it may start
                    // uses both.
                    loadDeliveryBoyId();
                }
                // Returning null from getInfoWindow keeps the default window frame while
                // getInfoContents fills it. A TextView renders the "\n" in titles such as the
                // business name as a line break.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout info = new LinearLayout(getActivity());
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(getActivity());
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());

                        TextView snippet = new TextView(getActivity());
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText(marker.getSnippet());

                        info.addView(title);
                        info.addView(snippet);

                        return info;
                    }
                });

                // The camera first centres on the business, and a later partner fix moves it.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(businessLatLng, 15));
            }
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        if (mapView != null)
            super.onPause();
        // Polling restarts in onResume, so a page started while the screen is paused (tabs rebuilt
        // by a late reply) does not poll.
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // Polling restarts on each resume even before any fix; the first tick 1 ms later runs
        // fetchDeliveryLocation, which applies the usual status and id checks.
        startRefreshTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the bundle under the key if the superclass already stored one, otherwise adds a
        // new one; MapView writes its state into it, and onCreateView reads it back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs each lifecycle step forwarded so it can start and stop rendering along
        // with the fragment.
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null)
            mapView.onStop();

    }
}
