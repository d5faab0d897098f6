/*
 * Fills the info tab's text views from the item ItemDetailActivity holds statically, formatting
 * tax rates through the host's formatPercent.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;

import app.catalog.Item;
import app.res.BaseFragment;
import app.util.AppUtils;

/**
 * The info tab of ItemDetailActivity: name, HSN code, tax rates and whether GST is included, read
 * from ItemDetailActivity.selectedItem.
 */
public class ItemInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_info, container, false);
        AppUtils.applyFonts(getActivity(), view, false);
        Item item = ItemDetailActivity.selectedItem;
        // With no selected item, the layout is returned with its texts unset.
        if (item != null) {
            ((TextView) view.findViewById(R.id.tv_item_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.tv_hsn_code)).setText(getString(R.string.hsn_code_) + (item.getHsnCode() != null ? item.getHsnCode() : "-"));
            // A positive single tax rate is shown on one line; otherwise the state and central
            // rates fill two lines, for example 9 and 9 as separate SGST and CGST rows. Only
            // EXCLUDE shows the excluded note, and any other type, null included, shows the
            // included one.
            String tax = item.getTaxPercentage() > 0
                    ? getString(R.string.tax__) + getHostActivity().formatPercent(item.getTaxPercentage())
                    : getString(R.string.sgst__) + getHostActivity().formatPercent(item.getStateTaxPercentage()) + "\n" + getString(R.string.cgst__) + getHostActivity().formatPercent(item.getCentralTaxPercentage());
            ((TextView) view.findViewById(R.id.tv_tax_info)).setText(tax);
            ((TextView) view.findViewById(R.id.tv_gst_info)).setText(item.getGstType() == Item.GstType.EXCLUDE ? R.string.gst_excluded_info : R.string.gst_included_info);
        }
        return view;
    }
}
