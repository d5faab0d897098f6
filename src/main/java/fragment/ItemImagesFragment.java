/*
 * Builds the images tab from the host ItemDetailActivity's image URL list. The empty-state text
 * shows when the list is empty, and each row inflates an image view that AppUtils.loadImage fills
 * with one URL.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;

import app.res.BaseFragment;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * The images tab of ItemDetailActivity: every URL in ItemDetailActivity.imageUrls, loaded into a
 * list of image views.
 */
public class ItemImagesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_detail_list, container, false);
        // The host must be ItemDetailActivity, or the cast throws.
        ItemDetailActivity activity = (ItemDetailActivity) getActivity();
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        TextView emptyView = view.findViewById(R.id.tv_emptyview);
        emptyView.setText(R.string.no_images);
        emptyView.setVisibility(activity.imageUrls.isEmpty() ? View.VISIBLE : View.GONE);

        // The URLs are copied, so later changes to imageUrls do not reach this list until the view
        // is created again.
        listView.setAdapter(new DelegatingAdapter<String>(new ArrayList<>(activity.imageUrls), new DelegatingAdapter.ViewDelegate<String>() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and this
                // row needs no fields.
                return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.rowview_item_image, parent, false)) {
                };
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter<String> adapter, int position) {
                // The row's root view is used directly as the ImageView, so rowview_item_image
                // must have an ImageView as its root.
                AppUtils.loadImage((String) adapter.getItem(position), (ImageView) holder.itemView);
            }
        }));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }
}
