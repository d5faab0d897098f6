/*
 * Shows the buyer's saved addresses in a list, together with the current location from the given
 * GeoAddress. The current location is added as an extra row only when no saved address has exactly
 * its coordinates. Each row shows its type and address text, a check mark when its coordinates
 * equal those of the preselected address, and a label when it sits at the current location.
 * Tapping a row passes that AddressInfo to the AddressSelectListener and then dismisses the
 * dialog, so the caller gets at most one selection each time the dialog is shown.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.model2.AddressInfo;
import app.model3.GeoAddress;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddressListDialog extends AppCompatDialog {

    /**
     * Receives the tapped address. Every row click calls it, so it must be non-null before any row
     * is tapped.
     */
    private AddressSelectListener selectListener;

    private BaseActivity buyerActivity;
    private TextView emptyText;
    /**
     * The address to show as checked. It may be null, and then no row is checked.
     */
    private AddressInfo selectedAddress;
    /**
     * Copied from the GeoAddress at construction. While binding, each row's coordinates are
     * compared with these using ==, which decides whether the row gets the last-time label.
     */
    private double currentLatitude;
    private double currentLongitude;

    public interface AddressSelectListener {
        void onAddressSelected(AddressInfo selectedAddress);
    }

    private GeoAddress addressInfo;


    /**
     * addressInfo is dereferenced at once, so passing null throws NullPointerException before the
     * dialog exists.
     */
    public AddressListDialog(BaseActivity activity, AddressSelectListener selectListener, AddressInfo selectedAddress, GeoAddress addressInfo) {
        super(activity, R.style.AlertDialogCustom);
        buyerActivity = activity;
        this.selectListener = selectListener;
        this.selectedAddress = selectedAddress;
        currentLatitude=addressInfo.getLatitude();
        currentLongitude=addressInfo.getLongitude();
        this.addressInfo = addressInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_list);
        AppUtils.applyFonts(buyerActivity, findViewById(R.id.layout_parent), false);

        RecyclerView addressListView = findViewById(R.id.listv_address_info);
        emptyText = findViewById(R.id.tv_empty_text);
        List<String> matches = new ArrayList<>();
        // Rows are bound from this same list, and the current location may be appended to it
        // below. A null list fails right away here.
        ArrayList<AddressInfo> addressList = buyerActivity.getBuyer().getAddressInfoList();
        Objects.requireNonNull(addressList);

        // Wraps the current location as an AddressInfo, so it can sit in the same list and be
        // returned to the listener like a saved address.
        AddressInfo newAddress = new AddressInfo();
        newAddress.address = addressInfo.getAddress();
        newAddress.type = addressInfo.getType();
        newAddress.latitude = addressInfo.getLatitude();
        newAddress.longitude = addressInfo.getLongitude();

        // Adds one entry for each saved address whose latitude and longitude both equal the
        // current ones exactly; only the size of matches is read later. For example, a saved
        // (12.5, 77.25) against a current (12.5, 77.25) adds one entry, while 12.5 against
        // 12.500001 adds none.
        if (addressList.size() != 0) {
            for (int i = 0; i < addressList.size(); i++) {
                if(addressList.get(i).latitude==addressInfo.getLatitude() && addressList.get(i).longitude==addressInfo.getLongitude()) {
                    matches.add("");
                }
            }
        }

        // The current location is appended only when it is not already in the saved list
        if(matches.size()==0)
        {
            addressList.add(newAddress);
        }

        DelegatingAdapter<AddressInfo> addressAdapter = new DelegatingAdapter<AddressInfo>(addressList, new DelegatingAdapter.ViewDelegate<AddressInfo>() {

            // Reports the chosen item before dismissing, so the listener runs while the dialog is
            // still showing.
            private void onAddressClicked(AddressInfo detail, View v) {
                selectListener.onAddressSelected(detail);
                dismiss();
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent, int viewType) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.rowview_wallet_details, parent, false);
                return new AddressViewHolder(view);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter<AddressInfo> adapter, int position) {
                // The cast holds because createViewHolder below only ever returns an
                // AddressViewHolder.
                AddressViewHolder addressHolder = (AddressViewHolder) holder;
                AddressInfo item = (AddressInfo) adapter.getItem(position);

                // Rows at exactly the current-location coordinates get the last-time label; other
                // rows hide it, as a reused row may still show it.
                if(item.latitude== currentLatitude && item.longitude==currentLongitude) {
                    addressHolder.lastTimeText.setVisibility(View.VISIBLE);
                } else {
                    addressHolder.lastTimeText.setVisibility(View.GONE);
                }
                addressHolder.typeText.setText(item.type);
                addressHolder.hintText.setText(item.address);

                // A row is checked only when a selected address exists and both of its coordinates
                // exactly equal this row's. With a null selection, every row gets the unchecked
                // drawable.
                updateCheckbox(selectedAddress != null && selectedAddress.latitude == item.latitude && selectedAddress.longitude == item.longitude, addressHolder.checkbox);

                // Defining click actions
                addressHolder.itemView.setOnClickListener(v -> onAddressClicked(item, v));
            }

            // Picks the checked or unchecked drawable and sets it on every bind, so a recycled row
            // never keeps the state of an earlier item.
            private void updateCheckbox(boolean selected, ImageView checkbox) {
                Drawable checkboxDrawable = selected ?
                        getContext().getResources().getDrawable(R.drawable.ic_checkbox_checked) :
                        getContext().getResources().getDrawable(R.drawable.ic_checkbox_unchecked);
                checkbox.setImageDrawable(checkboxDrawable);
            }

            // Looks up the four row views once for each inflated row, and applies the fonts there
            // too, so binding only has to set values.
            class AddressViewHolder extends RecyclerView.ViewHolder {
                private TextView typeText;
                private ImageView checkbox;
                private TextView hintText;
                private TextView lastTimeText;

                public AddressViewHolder(@NonNull View itemView) {
                    super(itemView);

                    typeText = itemView.findViewById(R.id.tv_wallet_type);
                    lastTimeText = itemView.findViewById(R.id.tv_order_delivered_last_time);
                    checkbox = itemView.findViewById(R.id.img_checkbox_wallet_type);
                    hintText = itemView.findViewById(R.id.tv_wallet_hint);
                    AppUtils.applyFonts(getContext(), itemView, false);
                }
            }
        });
        // The list cannot be empty at this point. If no address was saved, matches stayed empty
        // and the current location was appended, so the empty text is always hidden.
        emptyText.setVisibility(View.GONE);
        addressListView.setAdapter(addressAdapter);
        addressListView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
