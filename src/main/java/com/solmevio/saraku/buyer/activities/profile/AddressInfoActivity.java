/*
 * Lets the buyer keep up to five saved delivery addresses on a map, or, in instant-location mode,
 * pick one spot and hand it back to the calling screen. Saved addresses live in the static list
 * BuyerInfoActivity.buyerInfo, and the tabs mirror that list index for index. While fewer than
 * five exist, one extra trailing tab stands for a new entry. A spot is chosen by tapping the map,
 * by the my-location button or through the Places autocomplete box. Each of these places the
 * single marker, whose position markerOptions keeps, and fills the address field. Submitting
 * writes into the shared list and tabs, or returns the AddressInfo as the activity result, and
 * work that needs googleMap relies on onMapReady having run first.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.model2.AddressInfo;
import ui.ActivityHelper;
import util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives the map-ready callback, fused location updates and the connection callbacks of the Play
 * services client built in connectGoogleApi.
 */
public class AddressInfoActivity extends BaseActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onConnected with balanced power accuracy, once the client has connected.
     */
    private LocationRequest locationRequest;
    private MapView mapView;
    private GoogleMap googleMap;
    private EditText addressEdit, typeEdit;
    private LinearLayout addressLayout;
    private TabLayout tabLayout;
    private Button submitButton;
    private Geocoder geocoder;
    private LocationManager locationManager;
    private GoogleApiClient apiClient;
    private String statusMessage;
    /**
     * The trailing tab for a new address, kept so it can be removed by reference when the fifth
     * address is added.
     */
    private TabLayout.Tab addNewTab;
    /**
     * addTabShown records whether that trailing tab is in the layout. addressEdited is reported by
     * onBackPressed. instantLocationMode comes from the launching intent and switches off tabs and
     * the type field.
     */
    private boolean addTabShown = false, addressEdited = false, instantLocationMode = false;
    private AutocompleteSupportFragment placesFragment;
    /**
     * Holds the last marker placed, and addNewAddressInfo saves its position. It starts at (0,0)
     * in onCreate, so a submit before any marker is placed stores those coordinates.
     */
    MarkerOptions markerOptions;


    @SuppressLint("MissingPermission")
    private void setupTab(int position) {
        // The tab is the add tab only when the layout has one more tab than the list has addresses
        // and the position is the last tab. Example: 3 addresses and 4 tabs make position 3 the
        // add tab, while position 2 is address index 2. With 5 addresses and no add tab the counts
        // match, so this is never true.
        boolean isAddTab = BuyerInfoActivity.buyerInfo.getAddressInfoList().size() != tabLayout.getTabCount() && position == tabLayout.getTabCount() - 1;
        if (isAddTab) {
            // May end in a permission request or the GPS settings dialog instead of showing the
            // location.
            enableMyLocation();
            findViewById(R.id.btnDeleteAddress).setVisibility(View.GONE);
            placesFragment.getView().setVisibility(View.VISIBLE);
            if (addressLayout.getVisibility() != View.GONE)
                hideAddressPanel();
            typeEdit.setText(null);
            addressEdit.setText(null);
            submitButton.setText(getString(R.string.add_new));
            statusMessage = getString(R.string.address_added_successfully);
        } else {
            placesFragment.getView().setVisibility(View.GONE);
            submitButton.setText(getString(R.string.update));
            statusMessage = getString(R.string.address_updated_successfully);
            // Editing a stored address turns off the current-location layer, so the blue dot and
            // button don't compete with the saved marker.
            googleMap.setMyLocationEnabled(false);
            hideAddressPanel();
            findViewById(R.id.btnDeleteAddress).setVisibility(View.VISIBLE);
            AddressInfo addressInfo = BuyerInfoActivity.buyerInfo.getAddressInfoList().get(position);
            // An address whose latitude is exactly 0 counts as having no position, so the fields
            // and marker keep whatever they last showed.
            if (addressInfo.latitude != 0) {
                LatLng latLng = new LatLng(addressInfo.latitude, addressInfo.longitude);
                addressEdit.setText(addressInfo.address);
                typeEdit.setText(addressInfo.type);
                showMarker(addressInfo.type, latLng);
            }
        }
    }

    /**
     * Does nothing until the my-location layer is on and the map has a fix. Otherwise it marks
     * that fix, reverse-geocodes it into the address field and opens the panel.
     */
    private void moveToMyLocation() {
        if (googleMap != null && googleMap.isMyLocationEnabled() && googleMap.getMyLocation() != null) {
            showMarker("New Address", new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
            addressEdit.setText(getAddressFromLocation(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
            showAddressPanel();
        }
    }

    /**
     * markerOptions is replaced so the saved position follows the marker. clear() drops any
     * earlier marker, and zoom 20 equals the maximum set in onMapReady.
     */
    private void showMarker(String title, LatLng latLng) {
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOptions.position(latLng).title(title);
        googleMap.clear();
        googleMap.addMarker(markerOptions);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
    }

    /**
     * True when another saved address already has the type. The address on the selected tab is
     * skipped, so an update may keep its own type.
     */
    private boolean isTypeTaken(String type) {
        // Because the list and tabs share indexes, the selected tab index identifies the address
        // to skip. On the add tab that index equals the list size, so every stored type is
        // compared. Example: types [Home, Work] with the add tab at index 2 make "home" taken.
        List<AddressInfo> addressInfoList = BuyerInfoActivity.buyerInfo.getAddressInfoList();
        for (int i = 0; i < addressInfoList.size(); i++)
            if (i != tabLayout.getSelectedTabPosition() && type.equalsIgnoreCase(addressInfoList.get(i).type))
                return true;
        return false;
    }

    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        // 600 is the request code that onRequestPermissionsResult checks, and that method calls
        // back here once permission is granted.
        if (PermissionUtils.hasLocationPermission(this, 600)) {
            // With GPS off, the dialog sends the user to location settings, and the return lands
            // in onActivityResult.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsSettingsDialog();
            } else {
                googleMap.setMyLocationEnabled(true);
                // The listener returns false, so the map's own centering on the dot still runs
                // after the marker is placed.
                googleMap.setOnMyLocationButtonClickListener(this::onMyLocationButtonClick);
                moveToMyLocation();
            }
        }
    }

    private String getAddressFromLocation(double lat, double lng) {
        String address = "";
        try {
            // Takes the first line of the first geocoder match. An empty or failed lookup throws,
            // is caught, shows a message and yields an empty string, and the panel opens only on
            // success.
            address = geocoder.getFromLocation(lat, lng, 1).get(0).getAddressLine(0);
            showAddressPanel();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.unable_to_fetch_address_try_some_other_places);
        }
        return address;
    }

    /**
     * Instant mode always titles the marker "My Location". Otherwise the selected tab's stored
     * type is used, and "New Address" when the index is past the list, as on the add tab.
     */
    private String getMarkerTitle() {
        if (instantLocationMode)
            return "My Location";
        int currentPosition = tabLayout.getSelectedTabPosition();
        if (BuyerInfoActivity.buyerInfo.getAddressInfoList().size() > currentPosition)
            return BuyerInfoActivity.buyerInfo.getAddressInfoList().get(currentPosition).type;
        else
            return "New Address";
    }

    private void setupPlaceSearch() {
        if (PermissionUtils.hasLocationPermission(this, 600)) {
            // Places may already be set up by onCreate. The second check hides the search box if
            // setup still did not succeed.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), getString(R.string.GCP_CLIENT_KEY), Locale.US);
            }
            if (Places.isInitialized()) {
                // Only these fields are requested, which is enough for onPlaceSelected to read the
                // position and address.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                placesFragment.setPlaceFields(placeFields);
                placesFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onError(@NonNull Status status) {
                        // Errors are shown only when the status carries text.
                        if (status.getStatusMessage() != null)
                            showSnackbar(findViewById(R.id.layout_parent), status.getStatusMessage());
                    }

                    @Override
                    public void onPlaceSelected(@NonNull Place place) {
                        LatLng latLng = place.getLatLng();
                        if (googleMap != null && latLng != null) {
                            googleMap.clear();
                            // Builds the marker inline at zoom 18 instead of through showMarker.
                            // markerOptions is still reassigned, so submitting saves the chosen
                            // place's position.
                            markerOptions = new MarkerOptions().position(latLng).title(getMarkerTitle()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            googleMap.addMarker(markerOptions);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
                            addressEdit.setText(place.getAddress());
                            // Sets the panel visible directly, without the slide-in animation or
                            // the map layout rule that showAddressPanel applies.
                            addressLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // onMapReady calls setupTab(0) right after this, so on an existing address tab the
                // box is hidden again and only the add tab keeps it.
                placesFragment.getView().setVisibility(View.VISIBLE);
            } else
                placesFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Returning false lets the map also run its default move to the current location.
     */
    private boolean onMyLocationButtonClick() {
        moveToMyLocation();
        return false;
    }

    /**
     * Bound to the cancel button of the first-run dialog. It still marks the current fix if one
     * exists, but leaves the address field empty and the panel closed.
     */
    private void markCurrentLocation(DialogInterface dialog, int whichButton) {
        if (googleMap.getMyLocation() != null)
            showMarker("New Address", new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
    }

    /**
     * Accepting fills the address from the current fix, then stops fused updates to this listener
     * before closing the dialog.
     */
    private void confirmCurrentLocation(DialogInterface dialogInterface, int whichButton) {
        moveToMyLocation();
        if (apiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        dialogInterface.cancel();
    }

    /**
     * Returning false keeps the map's default marker behaviour, such as the info window, after the
     * panel opens.
     */
    private boolean onMarkerClicked(Marker marker) {
        showAddressPanel();
        return false;
    }

    /**
     * getAddressFromLocation opens the panel itself when the lookup succeeds.
     */
    private void onMapClicked(LatLng point) {
        showMarker("New Address", point);
        addressEdit.setText(getAddressFromLocation(point.latitude, point.longitude));
    }

    private static void cancelDialog(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    private void selectNextTab(DialogInterface dialog, int whichButton) {
        // A new tab is inserted just before the add tab and then selected, so the add tab sits one
        // position to the right. Example: after a third address at index 2, index 3 is the add
        // tab. requireNonNull throws if no tab exists there.
        int itemPosition = tabLayout.getSelectedTabPosition() + 1;
        Objects.requireNonNull(tabLayout.getTabAt(itemPosition)).select();
    }

    private void leaveScreen(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        // Leaving goes through onBackPressed so the edited flag is set as the result.
        onBackPressed();
    }

    private void openLocationSettings(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.cancel();
        // Request code 110 is not checked in onActivityResult, which re-tests the permission on
        // any return.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 110);
    }

    public void showAddressPanel() {
        // The early return stops the animation from replaying while the panel is already open. The
        // map is pinned above the panel only when the slide ends.
        if (addressLayout.getVisibility() == View.VISIBLE)
            return;
        addressLayout.setVisibility(View.VISIBLE);
        Animation animSlideIn = AnimationUtils.loadAnimation(AddressInfoActivity.this, R.anim.slide_in_top);
        animSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_address);
                mapView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        addressLayout.startAnimation(animSlideIn);
    }

    public void showAddNewAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_new_address);
        builder.setMessage(R.string.do_you_want_new_address);
        // "Add new" jumps to the add tab for another entry, and "Done" closes the screen with the
        // result set.
        builder.setNegativeButton(R.string.add_new, (dialog, whichButton) -> selectNextTab(dialog, whichButton));
        builder.setPositiveButton(R.string.done, (dialog, whichButton) -> leaveScreen(dialog, whichButton));
        builder.show();
    }

    public void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gps_settings);
        builder.setMessage(R.string.to_add_your_current_location_as_your_business_address_app_requires_gps);
        builder.setPositiveButton(R.string.action_settings, (dialog, whichButton) -> openLocationSettings(dialog, whichButton));
        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> cancelDialog(dialog, whichButton));
        builder.show();
    }

    public void addNewAddressInfo(View view) {
        // An address is always required. A type is required only outside instant mode, where the
        // type field is hidden.
        if (addressEdit.getText().toString().isEmpty())
            showMessage(R.string.please_enter_valid_address);
        else if (!instantLocationMode && typeEdit.getText().toString().isEmpty())
            showToast(getString(R.string.pls_entr_address_type));
        else {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.address = addressEdit.getText().toString();
            addressInfo.latitude = markerOptions.getPosition().latitude;
            addressInfo.longitude = markerOptions.getPosition().longitude;
            // Instant mode skips the list and tabs entirely and returns the AddressInfo under
            // "address_info".
            if (instantLocationMode) {
                addressInfo.type = typeEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("address_info", addressInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                addressInfo.type = typeEdit.getText().toString();
                // The check ignores case and skips the selected tab, so "HOME" clashes with a
                // stored "Home" on another tab.
                if (isTypeTaken(typeEdit.getText().toString()))
                    showToast(getString(R.string.this_address_type_already_taken));
                else {
                    // The same add-tab test as in setupTab: on an existing tab the entry is
                    // replaced, and on the add tab it is appended.
                    boolean addNewAddress = BuyerInfoActivity.buyerInfo.getAddressInfoList().size() != tabLayout.getTabCount() && tabLayout.getSelectedTabPosition() == tabLayout.getTabCount() - 1;
                    if (!addNewAddress) {
                        // Replacing in place and relabelling the tab keep list and tab indexes
                        // aligned.
                        BuyerInfoActivity.buyerInfo.getAddressInfoList().set(tabLayout.getSelectedTabPosition(), addressInfo);
                        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).setText(addressInfo.type);
                        showToast(getString(R.string.address_updated_successfully));
                    } else {
                        // Five is the cap. At five addresses nothing is appended, though the
                        // fields are still handled below.
                        if (BuyerInfoActivity.buyerInfo.getAddressInfoList().size() != 5) {
                            BuyerInfoActivity.buyerInfo.getAddressInfoList().add(addressInfo);
                            TabLayout.Tab profileTab = tabLayout.newTab();
                            profileTab.setText(typeEdit.getText().toString());
                            // The new tab goes before the trailing add tab. Selecting it runs
                            // setupTab for what is now a stored index, which reloads the fields
                            // and marker.
                            tabLayout.addTab(profileTab, tabLayout.getTabCount() - 1);
                            profileTab.select();

                            // Six tabs mean five addresses plus the add tab. Example: 4 addresses
                            // and 5 tabs become 6 tabs after the fifth is added, so the add tab is
                            // removed. Below six, the dialog offers another entry.
                            if (tabLayout.getTabCount() >= 6) {
                                showToast(getString(R.string.address_added_successfully));
                                if (tabLayout.getTabCount() >= 6) {
                                    tabLayout.removeTab(addNewTab);
                                    // After the removal the count is 5, so addTabShown is cleared,
                                    // and deleteAddressInfo relies on that flag to add the tab
                                    // back.
                                    if (tabLayout.getTabCount() == 5 && addTabShown)
                                        addTabShown = false;
                                } else {
                                    if (!addTabShown)
                                        tabLayout.addTab(addNewTab);
                                }
                            } else
                                showAddNewAddressDialog();
                        }
                        // Fields are kept when updating
                        if (!submitButton.getText().equals("Update")) {
                            addressEdit.setText("");
                            typeEdit.setText("");
                            googleMap.clear();
                        }
                    }
                    // Marks a change so onBackPressed reports isAddressEdit as true.
                    addressEdited = true;
                    hideAddressPanel();
                }
            }
        }
    }

    public void deleteAddressInfo(View view) {
        addressEdited = true;
        // The list entry and the tab at the same index are removed together, which keeps the two
        // aligned.
        int position = tabLayout.getSelectedTabPosition();
        BuyerInfoActivity.buyerInfo.getAddressInfoList().remove(position);
        tabLayout.removeTabAt(position);
        // The add tab is restored once below five, unless a tab with that literal label exists or
        // the flag says it is already shown.
        if (BuyerInfoActivity.buyerInfo.getAddressInfoList().size() < 5 && !hasTabWithLabel("Add New") && !addTabShown) {
            addNewTab = tabLayout.newTab();
            addNewTab.setText("Add New");
            tabLayout.addTab(addNewTab);
            addTabShown = true;
        }
        // The same position now holds the next address or the add tab. Example: deleting index 4
        // of 5 re-appends the add tab at index 4, which is then selected.
        tabLayout.getTabAt(position).select();
    }

    protected synchronized void connectGoogleApi() {
        // A client made earlier (onActivityResult connects again) is let go with its location
        // updates before it is replaced.
        if (apiClient != null)
            apiClient.disconnect();
        // The client reports back through onConnected, which starts the location updates.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        apiClient.connect();
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The block runs unless both fine and coarse location are denied, so either grant is
        // enough. It turns the location layer on, redoes search setup and reconnects.
        if (!(ContextCompat.checkSelfPermission(AddressInfoActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(AddressInfoActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(true);
            setupPlaceSearch();
            connectGoogleApi();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is always OK. The extra tells the caller whether any address was added,
        // updated or deleted.
        intent.putExtra("isAddressEdit", addressEdited);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates start only with fine location granted, and each update arrives in
        // onLocationChanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_addressinfo);

        // Read first, because the title and the whole tab setup below branch on it.
        instantLocationMode = getIntent().getBooleanExtra("instant_location_mode", false);

        setTitleRes(instantLocationMode ? R.string.instant_location : R.string.profile_address);

        connectGoogleApi();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        tabLayout = findViewById(R.id.tab_layout);
        geocoder = new Geocoder(this, new Locale("en"));
        placesFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        placesFragment.getView().setVisibility(View.GONE);
        // The map state is saved under the same key in onSaveInstanceState.
        Bundle mapViewBundle = null;
        if (bundle != null) {
            mapViewBundle = bundle.getBundle("MapViewBundleKey");
        }
        mapView = findViewById(R.id.map_view);
        addressLayout = findViewById(R.id.layout_address);
        addressEdit = findViewById(R.id.edit_address);
        typeEdit = findViewById(R.id.edit_type);
        submitButton = findViewById(R.id.btnSubmitAddress);

        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.GCP_CLIENT_KEY), Locale.US);
        }

        // MapView needs the lifecycle calls forwarded to it. getMapAsync delivers the map later
        // through onMapReady.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        if (instantLocationMode) {
            tabLayout.setVisibility(View.GONE);
            submitButton.setText(R.string.submit);
            typeEdit.setVisibility(View.GONE);
        } else {
            // A null or empty list is replaced with a new ArrayList, so adding later always has a
            // list to add to.
            if (BuyerInfoActivity.buyerInfo.getAddressInfoList() == null || BuyerInfoActivity.buyerInfo.getAddressInfoList().isEmpty()) {
                BuyerInfoActivity.buyerInfo.setAddressInfoList(new ArrayList<>());
                showMessage(R.string.tap_on_map);
            } else
                for (AddressInfo addressInfo : BuyerInfoActivity.buyerInfo.getAddressInfoList()) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(addressInfo.type);
                    tabLayout.addTab(tab);
                }

            if (BuyerInfoActivity.buyerInfo.getAddressInfoList().size() < 5) {
                this.addNewTab = tabLayout.newTab();
                addNewTab.setText(getString(R.string.add_new));
                tabLayout.addTab(addNewTab);
                addTabShown = true;
            }

            // On a first visit with GPS on, the user is offered the current location. OK fills the
            // address, while cancel only places a marker.
            if (BuyerInfoActivity.buyerInfo.getAddressInfoList().size() == 0 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.add_current_location));
                builder.setMessage(getString(R.string.current_location_as_delivery_address));
                builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> markCurrentLocation(dialog, whichButton));
                builder.setPositiveButton(R.string.okay, (dialog, whichButton) -> confirmCurrentLocation(dialog, whichButton));
                builder.show();
            }

            // The listener is attached after the tabs are added, so the first selection does not
            // fire it. onMapReady sets up tab 0 instead.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setupTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        }

        // Gives addNewAddressInfo a position to read before any marker has been placed.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOptions.position(new LatLng(0, 0));
        markerOptions.visible(true);

        ActivityHelper.init(this);

        // In instant mode, GPS is asked for up front instead of only when the location is used.
        if (instantLocationMode && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showGpsSettingsDialog();
    }

    @Override
    protected void onDestroy() {
        // The map view and the Play services client are both released here.
        mapView.onDestroy();
        if (apiClient != null)
            apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // In instant mode each fix re-runs enableMyLocation, which moves the marker and address to
        // the newest location.
        if (instantLocationMode)
            enableMyLocation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Zoom is bounded to 1 to 20, and showMarker zooms to the upper bound.
        googleMap.setMinZoomPreference(1.0f);
        googleMap.setMaxZoomPreference(20.0f);
        googleMap.setOnMarkerClickListener(this::onMarkerClicked);
        googleMap.setOnMapClickListener(this::onMapClicked);
        // Search setup comes before setupTab(0), so the tab's own choice of search-box visibility
        // is the one that remains.
        setupPlaceSearch();
        if (!instantLocationMode)
            setupTab(0);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 600, from enableMyLocation and setupPlaceSearch, is handled. Denial leaves
        // the panel open so the address can still be typed.
        if (requestCode == 600)
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation();
            } else {
                Toast.makeText(this, R.string.unable_to_get_your_location_to_display_in_map, Toast.LENGTH_SHORT).show();
                showAddressPanel();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The nested bundle is reused if present, and the MapView writes its state into it under
        // the key onCreate reads.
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
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }


    public void hideAddressPanel() {
        if (addressLayout.getVisibility() == View.GONE)
            return;
        // Reverses showAddressPanel in the opposite order: the map is stretched to fill below the
        // tabs at once, and the panel is set GONE only after the slide-out ends.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.tab_layout);
        mapView.setLayoutParams(lp);
        Animation animSlideOut = AnimationUtils.loadAnimation(AddressInfoActivity.this, R.anim.slide_out_bottom);
        animSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        addressLayout.startAnimation(animSlideOut);
    }

    public boolean hasTabWithLabel(String label) {
        boolean hasTab = false;
        // Every tab is scanned with an exact, case-sensitive match on its text.
        for (int x = 0; x < tabLayout.getTabCount(); x++)
            if (tabLayout.getTabAt(x).getText().toString().equals(label))
                hasTab = true;
        return hasTab;
    }
}
