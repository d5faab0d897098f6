// Stand-in for Google Places' AutocompleteSupportFragment (a server, not served here): an androidx Fragment with a search box; the typed text is looked up with the platform Geocoder when search is pressed, and the first result (or an error Status) goes to the PlaceSelectionListener.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchInput;

    public AutocompleteSupportFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchInput = new EditText(inflater.getContext());
        searchInput.setHint("Search");
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        return searchInput;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The real widget offers predictions as the user types. This looks up the whole text with the
     * platform Geocoder only when search is pressed, and keeps just the first match.
     */
    private void search(String query) {
        if (listener == null || query.trim().isEmpty()) return;
        List<Address> found = null;
        try {
            if (Geocoder.isPresent()) found = new Geocoder(requireContext()).getFromLocationName(query, 1);
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            return;
        }
        if (found == null || found.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
            return;
        }
        Address address = found.get(0);
        // Only the fields asked for with setPlaceFields are filled in.
        Place.Builder place = Place.builder();
        if (placeFields.contains(Place.Field.LAT_LNG) && address.hasLatitude() && address.hasLongitude())
            place.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
        if (placeFields.contains(Place.Field.ADDRESS))
            place.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query);
        searchInput.setText(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query);
        listener.onPlaceSelected(place.build());
    }
}
