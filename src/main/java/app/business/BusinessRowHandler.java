/*
 * Binds each row of the business list: name, slogan, free-delivery label, picture, distance, star
 * rating and, depending on the fragment's mode, either a subscribe button or a nested announcement
 * list. Row data comes from fragment.businesses at the bound position, and the view type comes
 * from fragment.adapter, where 1 marks a business with announcements. Tapping a row opens
 * ItemListActivity for the business. In subscription search mode the button posts a subscribe or
 * unsubscribe request, and SubscribeCallback flips the stored flag on success.
 */
package app.business;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import api.ApiRequest;
import api.ApiResponse;

import app.model.BusinessListResponse;
import app.model2.Business;
import session.UserSession;
import app.util.AppUtils;

import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.ItemListActivity;

class BusinessRowHandler
implements DelegatingAdapter.ViewDelegate {
    final BusinessListFragment fragment;
    BusinessRowHandler(BusinessListFragment fragment) {
        this.fragment = fragment;
    }

    private void openBusinessItems(
            final Business business,
            final BusinessListResponse.BusinessListData.BusinessSummary businessWithDistance,
            final int pos, View v) {
        Intent intent = new Intent(fragment.getActivity(), ItemListActivity.class);
        intent.putExtra("business_id", business.getId());
        intent.putExtra("business", business);
        intent.putExtra("business_with_distance", businessWithDistance);
        // Without a host fragment, the address comes from the stored user session.
        if (fragment.filterHost != null) {
            intent.putExtra("address_info", fragment.filterHost.getSelectedAddress());
            // search_query is passed only for a non-empty search text that the business name does
            // not contain. contains is case-sensitive, so "tea" against "Tea House" is still
            // passed.
            if (!business.getName().contains(fragment.filterHost.getSearchText())
                    && !fragment.filterHost.getSearchText().isEmpty())
                intent.putExtra("search_query", fragment.filterHost.getSearchText());
        } else {
            intent.putExtra("address_info",new UserSession(fragment.getActivity()).getAddressInfo());
        }
        intent.putExtra("distanceBetweenKM", fragment.businesses.get(pos).getDistanceBetween());
        // Forwards pronouncement_id from the host activity's intent, or 0 when it is absent.
        intent.putExtra("pronouncement_id", fragment.getActivity().getIntent().getLongExtra("pronouncement_id",0));
        fragment.startActivity(intent);
    }

    private void toggleSubscription(final boolean subscribed,
            final Business business,
            final int position,
            View v) {
        // The analytics event names the action about to be taken, which is the opposite of the
        // current state.
        SarakuApplication.logItemSelected(
                subscribed ? "UnSubscribe_Business" : "Subscribe_Business",
                "Dashboard");
        // subscribed is the state when the row was bound; the URL for the opposite action ends
        // with the business id.
        new ApiRequest(
                (BaseActivity) fragment.getActivity(),
                subscribed ? "https://api.shop.example/subscription/unsubscribeBusiness/" + business.getId()
                        : "https://api.shop.example/subscription/subscribeBusiness/" + business.getId()
                ,
                new SubscribeCallback(this, position, subscribed))
                .setResponseClass(ApiResponse.class).executeForm();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent,
                                       int viewType) {
        View itemView;
        // Subscription search uses one layout for every row, whatever its view type.
        if (fragment.isSearchForSubscription()) {
            itemView = LayoutInflater.from(fragment.getActivity()).inflate(
                    R.layout.rowview_business_subscription,
                    parent,
                    false);
        } else {
            itemView = LayoutInflater.from(fragment.getActivity()).inflate(
                    viewType == BusinessListFragment.TYPE_ANNOUNCEMENT_HOLDER
                            ? R.layout.rowview_announcements
                            : R.layout.new_rowview_business,
                    parent,
                    false);
        }
        return new BusinessViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder,
                               DelegatingAdapter adapter,
                               int position) {

        BusinessViewHolder viewHolder =(BusinessViewHolder) holder;
        final Business business = fragment.businesses.get(position).getBusiness();
        final BusinessListResponse.BusinessListData.BusinessSummary businessWithDistance =fragment. businesses.get(
                position);
        final boolean subscribed = fragment.businesses.get(position).isSubscribed();
        viewHolder.title.setText(business.getName());

        // The slogan is filled only for plain rows (type 0). A missing or empty slogan keeps its
        // space through INVISIBLE.
        if (fragment.adapter.getItemViewType(position) == 0) {
            if (business.getSlogan() != null && !business.getSlogan().isEmpty()) {
                viewHolder.slogan.setVisibility(View.VISIBLE);
                viewHolder.slogan.setText(business.getSlogan());
            } else {
                viewHolder.slogan.setVisibility(View.INVISIBLE);
            }
        }
        // Types 0 and 1 are the only ones the fragment's provider returns, so this block runs for
        // every row outside subscription search.
        if ((fragment.adapter.getItemViewType(position) == 0
                || fragment.adapter.getItemViewType(position)
                        == BusinessListFragment.TYPE_ANNOUNCEMENT_HOLDER)
                && !fragment.isSearchForSubscription()) {
            // The label shows for delivery option 0, or for option 1 when the free-delivery range
            // reaches the distance. For example, option 1 with freeDeliveryUpto 5 shows at 3.2 km
            // and hides at 7 km; any other option hides it.
            if ((business.getDeliveryInfo().getDeliveryOption() == 0
                    || business.getDeliveryInfo().getDeliveryOption()
                            == 1)
                    && (business.getDeliveryInfo().freeDeliveryUpto
                            >= fragment.businesses.get(position).getDistanceBetween()
                    || business.getDeliveryInfo().deliveryOption
                            == 0)) {
                viewHolder.freeDelivery.setVisibility(
                        View.VISIBLE);
            } else {
                viewHolder.freeDelivery.setVisibility(View.GONE);
            }
        }
        if (viewHolder.thumbnail != null) {
            // The Volley ImageLoader shows the store icon both while loading and on failure; a
            // business with no picture URL gets the icon directly.
            if (business.getPictureUrl() != null) {
                SarakuApplication.getInstance()
                        .getImageLoader()
                        .get("https://api.shop.example/fileManager/downloadFile/"
                                        + business.getPictureUrl(),
                                ImageLoader.getImageListener(
                                        viewHolder.thumbnail,
                                        R.drawable.ic_store,
                                        R.drawable.ic_store));
            } else {
                viewHolder.thumbnail
                        .setImageResource(R.drawable.ic_store);
            }
        }
        // One decimal place in the default locale, e.g. 3.46 shows as "3.5" followed by the kms
        // string; some locales use a comma as the separator.
        viewHolder.distance.setText(String.format("%.1f",
                fragment.businesses.get(position).getDistanceBetween()) + " " + fragment.getString(R.string.kms));

        if (viewHolder.ratingLayout != null) {
            if (fragment.businesses.get(position).getRating() != null) {
                    Double rating = fragment.businesses.get(position).getRating();
                // Star i+1 is filled when it does not exceed the rating, so 3.5 fills stars 1 to 3
                // and leaves 4 and 5 empty. A null or non-positive rating hides the layout but
                // keeps its space.
                if(rating > 0) {
                    viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < fragment.starViewIds.length; i++) {
                        ((AppCompatImageView) viewHolder.itemView.findViewById(fragment.starViewIds[i])).setImageResource(
                                i + 1 <= rating ? R.drawable.ic_star_rating_full
                                        : R.drawable.ic_star_rating_empty);
                    }
                } else {
                    viewHolder.ratingLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.ratingLayout.setVisibility(View.INVISIBLE);
            }
        }
        // position is captured at bind time and used to read the distance when the row is tapped.
        viewHolder.itemView.setOnClickListener(v -> openBusinessItems(business,
                businessWithDistance,
                position, v));

        if (fragment.isSearchForSubscription()) {
            viewHolder.subscribeButton
                    .setText(fragment.getString(subscribed ? R.string.un_subscribe : R.string.subscribe));
            viewHolder.subscribeButton
                    .setOnClickListener(v -> toggleSubscription(subscribed,
                            business,
                            position, v));
        } else {
            if (fragment.businesses.get(position)
                    .getAnnouncementList() == null || fragment.businesses.get(position)
                            .getAnnouncementList()
                            .isEmpty()) {
                // Rows without announcements hide the nested list and drop any adapter left over
                // from a recycled holder.
                viewHolder.announcementList.setVisibility(View.GONE);
                viewHolder.announcementList.setAdapter(null);
                viewHolder.announcementList.removeAllViews();
            } else {
                // A recycled holder with an adapter gets a new nested adapter for this position
                // when the count differs. With no adapter, or the same count, a new nested adapter
                // is built for this position as well.
                if (viewHolder.announcementList.getAdapter() != null
                        && fragment.businesses.get(position)
                                .getAnnouncementList()
                                .size() != viewHolder.announcementList.getAdapter()
                                        .getItemCount()) {

                    viewHolder.announcementList.removeAllViews();
                    viewHolder.announcementList
                            .setAdapter(fragment.buildNestedAdapter(position, business));
                } else {
                    viewHolder.announcementList.setVisibility(View.VISIBLE);
                    viewHolder.announcementList
                            .setAdapter(fragment.buildNestedAdapter(position, business));
                    // Only this branch sets the layout manager and makes the nested list visible.
                    viewHolder.announcementList.setLayoutManager(
                            new LinearLayoutManager(fragment.getContext()));
                }

            }
        }
    }

    /**
     * An inner class, so it can ask the fragment which mode it is in. Views missing from the
     * inflated layout come back null from findViewById.
     */
    private class BusinessViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView slogan;
        private TextView distance;
        private ImageView thumbnail;
        private LinearLayout ratingLayout;
        private TextView freeDelivery;
        private RecyclerView announcementList;
        private Button subscribeButton;

        public BusinessViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_business_title);
            slogan = view.findViewById(R.id.tv_business_slogan);
            distance = view.findViewById(R.id.tv_distance_between);
            thumbnail = view.findViewById(R.id.imgv_business_thumbnail);
            ratingLayout = view.findViewById(R.id.ll_rating);
            freeDelivery = view.findViewById(R.id.tv_business_free_delivery);
            // Only one of subscribeButton and announcementList is looked up, matching the layout
            // chosen in createViewHolder.
            if (fragment.isSearchForSubscription()) {
                subscribeButton = view.findViewById(R.id.btn_action_subscribe);
            } else {
                announcementList = view.findViewById(R.id.listview_announcement);
            }
            AppUtils.applyFonts(fragment.getActivity(), view, false);
        }
    }
}
