/*
 * Binds rows of the business subscription list: each row shows the business name, slogan, picture
 * and star rating, plus a button that unsubscribes. The delegate reads the item for a position
 * from SubscriptionsActivity's business list rather than from the DelegatingAdapter it is handed,
 * so the two lists must stay in step. Unsubscribing sends a form request whose UnsubscribeCallback
 * reaches back through the fragment field to reload the hosting activity.
 */
package com.solmevio.saraku.buyer.activities.subscriptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiRequest;
import api.ApiResponse;

import app.model2.Business;
import model.SubscriptionItem;
import app.util.AppUtils;

class BusinessSubscriptionAdapter implements DelegatingAdapter.ViewDelegate {
	
	/**
	 * Supplies the context, activity, string resources and starIds table; UnsubscribeCallback also
	 * reads it to find the activity.
	 */
	final BusinessSubscriptionsFragment fragment;
	BusinessSubscriptionAdapter(BusinessSubscriptionsFragment fragment){
		this.fragment = fragment;
	}

	private static void onRowClick(View view){

	}
	private void unsubscribe(Business business, View v) {
		// The business id is appended to the unsubscribe path, and the response goes to
		// UnsubscribeCallback, which holds this delegate.
		ApiRequest request = new ApiRequest((BaseActivity) fragment.getActivity(), "https://gateway.example/subscription/unsubscribeBusiness/"+business.getId(), new UnsubscribeCallback(this));
		request.setResponseClass(ApiResponse.class);
		request.executeForm();
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		/* create a new view object from the layout */
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.rowview_business_subscription, parent, false);
		BusinessViewHolder viewHolder = new BusinessViewHolder(view);
		return viewHolder;
	}
	@Override
	public void bindViewHolder(RecyclerView.ViewHolder viewHolder, DelegatingAdapter adapter, int position) {
		BusinessSubscriptionAdapter.BusinessViewHolder holder = (BusinessSubscriptionAdapter.BusinessViewHolder)viewHolder;
		
		// Business and rating both come from the activity's list at the same position, so position
		// must fall within that list and the activity must be a SubscriptionsActivity.
		Business business = ((SubscriptionsActivity)(this.fragment.requireActivity())).getBusinessSubscriptions().get(position).getBusiness();
		Double rating = ((SubscriptionsActivity)(this.fragment.requireActivity())).getBusinessSubscriptions().get(position).getRating();
		holder.titleView.setText(business.getName());
		holder.sloganView.setText(business.getSlogan());
		if(business.getPictureUrl() != null){
			ImageLoader imageLoader = SarakuApplication.getInstance().getImageLoader();
			// The stored picture reference is appended to the download path; the store icon is
			// shown while loading and on failure.
			final String imageUrl = "https://gateway.example/fileManager/downloadFile/"+business.getPictureUrl();
			imageLoader.get(imageUrl, ImageLoader.getImageListener(holder.thumbnailView, R.drawable.ic_store, R.drawable.ic_store));
			
		}else{
			// Without a picture the icon is set explicitly, so a recycled holder does not keep
			// another business's image.
			holder.thumbnailView.setImageResource(R.drawable.ic_store);    					
		}

		holder.itemView.setOnClickListener(view-> BusinessSubscriptionAdapter.onRowClick(view));

		// A positive value shows the stars; null, zero or below hides them. For example, 3.5 fills
		// stars 1 to 3 and empties 4 and 5.
		if( holder.ratingLayout != null) {
			if (rating == null || rating <= 0.0) {
				holder.ratingLayout.setVisibility(View.GONE);

			} else if (rating > 0.0) {
				holder.ratingLayout.setVisibility(View.VISIBLE);
				// Fill one star per whole rating point
				for (int i = 0; i < fragment.starIds.length; i++) {
					// Stars are looked up through itemView on every bind. starIds has five
					// entries, so a rating of 7 still fills only five stars, and a rating of 1.0
					// fills star one only, because 1 <= 1.0 holds and 2 <= 1.0 does not.
					AppCompatImageView imageView = holder.itemView.findViewById(fragment.starIds[i]);
					imageView.setImageResource(i + 1 <= rating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
				}
			}
		}
		// Label and listener are reset on every bind, so a recycled holder always acts on the
		// business now shown.
		holder.subscribeButton.setText(fragment.getString(R.string.un_subscribe));
		holder.subscribeButton.setOnClickListener((view)->unsubscribe(business, view));
	}

	/**
	 * Caches the row's views once per inflated row. ratingLayout is null when the layout has no
	 * such id, which the bind step checks before using it.
	 */
	class BusinessViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView sloganView;
		private ImageView thumbnailView;
		private LinearLayout ratingLayout;
		private Button subscribeButton;

		public BusinessViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.tv_business_title);
			sloganView = v.findViewById(R.id.tv_business_slogan);
			thumbnailView = v.findViewById(R.id.imgv_business_thumbnail);
			ratingLayout = v.findViewById(R.id.ll_rating);
			subscribeButton = v.findViewById(R.id.btn_action_subscribe);
			// Fonts are applied once per inflated row, when the holder is created, not on each
			// bind.
			AppUtils.applyFonts(fragment.getActivity(), v, false);
		}
	}	
}
