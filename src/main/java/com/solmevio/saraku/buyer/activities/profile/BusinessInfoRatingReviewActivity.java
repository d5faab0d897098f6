/*
 * Lists a business's ratings and reviews ten at a time, using the business_info and
 * business_with_distance extras sent by the business info screen. loadReviews posts the business
 * id and page number to the review endpoint. On success it appends the page to the shared reviews
 * list, gives the list to the adapter and stores the next page number returned by the server. The
 * scroll listener calls loadReviews again once the last review is visible, and the isLoading flag
 * stops requests from overlapping. Each row shows the comment, name, date and stars, plus either
 * the reviewer's picture or a random colour with the name's first letter.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import api.ApiCallback;
import api.ApiRequest;

import app.model.BusinessListResponse;
import app.model.PagedRecords;
import app.model2.Business;
import app.model2.Review;
import app.model3.DetailResponse;
import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfoRatingReviewActivity extends BaseActivity {

    private RecyclerView reviewList;
    private LinearLayout loadingView;
    private TextView emptyView;
    private Business business;
    /**
     * Starts at 0 for the first page and is replaced after each successful response with the
     * server's next page number. The scroll listener asks for more only while it is above 0.
     */
    private int pageNo = 0;
    private BusinessListResponse.BusinessListData.BusinessSummary businessWithDistance;
    /**
     * Set to true once a request has been sent, and cleared by every callback, so at most one page
     * request is in flight.
     */
    private boolean isLoading = false;
    /**
     * The one list that both loadReviews and row binding use; pages are appended to it in order.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private DelegatingAdapter reviewAdapter;

    protected void loadReviews() {
        // A page number of -1 means there is nothing more to load
        if (pageNo == -1 || isLoading)
            return;
        // Request body: profile type BUSINESS, the business id, the page number and a page size of
        // 10.
        JSONObject params = new JSONObject();
        try {
            params.put("profileType", "BUSINESS");
            params.put("profileId", business.getId());
            params.put("pageNo", pageNo);
            params.put("dataPerPage", 10);
        } catch (JSONException ex) {
            // Any JSON failure while building the body is rethrown unchecked and is not reported
            // as a load error.
            throw new RuntimeException(ex);
        }

        ApiRequest apiRequest = new ApiRequest(this, "https://app-apigateway.marketplace.example/online-order/rating-review/getByProfileId", params, new ApiCallback() {
            @Override
            public void onError(VolleyError ex) {
                // pageNo is left unchanged here, so the next scroll to the end asks for the same
                // page again.
                isLoading = false;
                if (ex != null && ex.getMessage() != null) {
                    showToast(ex.getMessage());
                    VolleyLog.e("Error: ", ex.getMessage());
                } else {
                    showToast(getString(R.string.please_try_again_later));
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }

            @Override
            public void onSuccess(final Object response) {
                // Hides the inline loading row, which loadReviews shows only for later pages.
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                DetailResponse responseData = (DetailResponse) response;
                // Any other status changes nothing, so the same page is asked for again next time.
                if (responseData.status == 200) {
                    PagedRecords records = responseData.getData();
                    // The next page number comes from the server, and a value of -1 makes later
                    // loadReviews calls return at once.
                    pageNo = records.getNextPageNo();
                    if (records.getListData() != null) {
                        if (BusinessInfoRatingReviewActivity.this.reviews == null)
                            BusinessInfoRatingReviewActivity.this.reviews = new ArrayList<>();

                        // Appends rather than replaces, so the rows already shown stay and the new
                        // page follows them.
                        BusinessInfoRatingReviewActivity.this.reviews.addAll(records.getListData());
                        reviewAdapter.setItems(reviews);
                        // After the append the list can only be empty if the very first page came
                        // back with nothing. Inside this branch it is non-empty, so the list shows
                        // and the empty text hides.
                        if ((reviews != null) &&
                                (!reviews.isEmpty())) {
                            reviewList.setVisibility(reviews.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyView.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            reviewList.setVisibility(View.GONE);
                            emptyView.setText(getString(R.string.no_data_found));
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }).setResponseClass(DetailResponse.class);
        // The first page (pageNo 0) keeps ApiRequest's own dialog. Later pages hide it and show
        // the inline loading row instead.
        if (pageNo > 0) {
            apiRequest.hideDialog();
            loadingView.setVisibility(View.VISIBLE);
        }
        apiRequest.executeForm();
        // The flag is set after executeForm; the response callbacks clear it.
        isLoading = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_info_rating_review);

        business = (Business) getIntent().getSerializableExtra("business_info");
        businessWithDistance = (BusinessListResponse.BusinessListData.BusinessSummary) getIntent().getSerializableExtra("business_with_distance");
        reviewList = findViewById(R.id.recyclerview_rating_review);
        if (business != null) {
            // The subtitle reads like "Reviews - 12", taking the total count from the summary
            // extra.
            setTitleAndSubtitle(business.getName(), getString(R.string.reviews) + " - " + businessWithDistance.getTotalNoOfRating());
        }
        reviewList = findViewById(R.id.recyclerview_rating_review);
        loadingView = findViewById(R.id.ll_PBLoading);
        emptyView = findViewById(R.id.tv_emptyview);
        // The adapter starts on the same list object that loadReviews appends to, and setItems
        // gives it the list again after each change.
        reviewAdapter = new DelegatingAdapter<>(
                reviews,
                new DelegatingAdapter.ViewDelegate() {

                    @Override
                    public RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(BusinessInfoRatingReviewActivity.this).inflate(R.layout.rowview_rating_review_items, parent, false);
                        return new ReviewViewHolder(view);
                    }

                    @Override
                    public void bindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, DelegatingAdapter adapter, int position) {
                        ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
                        // The row is read from the activity's own list by position, so the list
                        // must stay in step with what the adapter was last given.
                        Review review = reviews.get(position);
                        if (review != null) {
                            holder.commentsText.setText(review.getReview());
                            holder.nameText.setText(review.getProviderName());
                            if (review.getDateOfRating() != null) {
                                holder.dateText.setText(AppUtils.formatDate(review.getDateOfRating()));
                            }

                            Double rating = review.getRating();
                            // A missing rating, or one of 0 or less, hides the star row, as a
                            // reused row may still show an earlier review's stars.
                            if (rating != null && rating > 0) {
                                holder.ratingLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < holder.starIds.length; i += 1) {
                                    AppCompatImageView starImageView = holder.itemView.findViewById(holder.starIds[i]);
                                    // Same rule as on the business screen: a rating of 4 fills
                                    // four stars and leaves the fifth empty.
                                    starImageView.setImageResource(i + 1 <= rating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
                                }
                            } else {
                                holder.ratingLayout.setVisibility(View.GONE);
                            }

                            // A new colour is picked on every bind, so a row without a picture can
                            // change colour when it is bound again.
                            int color = AppUtils.generateRandomColor();
                            // A picture still loading for the row's earlier review must not land
                            // in it now.
                            if (holder.pictureRequest != null) holder.pictureRequest.cancelRequest();
                            if (review.getPictureUrl() != null) {
                                holder.startingLetterText.setVisibility(View.GONE);
                                // The container is kept so a later bind can cancel it. Resource 0
                                // shows nothing while the picture loads, and ic_image_loading
                                // shows if it fails.
                                holder.pictureRequest = SarakuApplication.getInstance().getImageLoader().get("https://app-apigateway.marketplace.example/fileManager/downloadFile/" + review.getPictureUrl(), ImageLoader.getImageListener(holder.profileImage, 0, R.drawable.ic_image_loading));
                            } else {
                                holder.startingLetterText.setVisibility(View.VISIBLE);
                                // Clears any bitmap left from an earlier review, so only the
                                // colour and the letter show.
                                holder.profileImage.setImageBitmap(null);
                                holder.profileImage.setBackgroundColor(color);
                                // A missing or empty provider name shows no letter.
                                String providerName = review.getProviderName();
                                // A provider name of "abc" shows "a".
                                holder.startingLetterText.setText(providerName == null || providerName.isEmpty() ? "" : String.valueOf(providerName.charAt(0)));
                            }
                        }
                    }

                    // Caches the row's views and the row's pending picture request, so that a
                    // rebind can cancel the request.
                    class ReviewViewHolder extends RecyclerView.ViewHolder {
                        private TextView commentsText, dateText, nameText, startingLetterText;
                        private ImageView profileImage;
                        private ImageLoader.ImageContainer pictureRequest;
                        private LinearLayout ratingLayout;
                        private int[] starIds = {R.id.imgv_star_1, R.id.imgv_star_2, R.id.imgv_star_3, R.id.imgv_star_4, R.id.imgv_star_5};

                        public ReviewViewHolder(@NonNull final View itemView) {
                            super(itemView);
                            commentsText = itemView.findViewById(R.id.rating_comments);
                            dateText = itemView.findViewById(R.id.rating_date_time);
                            ratingLayout = itemView.findViewById(R.id.ll_rating);
                            nameText = itemView.findViewById(R.id.rating_name);
                            profileImage = itemView.findViewById(R.id.rating_prf_img);
                            startingLetterText = itemView.findViewById(R.id.rating_prf_img_starting_letter);
                            // Fonts are applied once, when the row is created, not on each bind.
                            AppUtils.applyFonts(BusinessInfoRatingReviewActivity.this, itemView, false);

                        }
                    }

                });
        reviewList.setAdapter(reviewAdapter);
        reviewList.setLayoutManager(new LinearLayoutManager(this));
        // The list starts visible. The loader and onResume switch to the empty text when no
        // reviews are held.
        reviewList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        reviewList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            private int findLastVisiblePosition() {
                return ((LinearLayoutManager) reviewList.getLayoutManager()).findLastVisibleItemPosition();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // pageNo <= 0 covers both the first page, which onCreate loads, and the end of the
                // data (-1). isLoading stops a second request while one is in flight.
                if (getActivityContext() == null || pageNo <= 0 || isLoading)
                    return;
                // NO_POSITION means no item is visible yet.
                if (findLastVisiblePosition() == RecyclerView.NO_POSITION)
                    return;
                // Load the next page once the end of the list is reached
                if (findLastVisiblePosition() == reviews.size() - 1) {
                    loadReviews();
                }
            }
        });

        // The first page is requested here, with ApiRequest's dialog, because pageNo is still 0.
        loadReviews();

    }

    @Override

    public void onResume() {
        super.onResume();
        // Hands the adapter the current list again each time the screen returns to the foreground.
        if ((reviewAdapter != null) &&
                (reviews != null)) {
            reviewAdapter.setItems(reviews);
        }
        // When no review has come in yet, as at the first resume right after onCreate, the no-data
        // text shows until a non-empty successful page switches the views back.
        if (reviews != null && !reviews.isEmpty()){
            reviewList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            reviewList.setVisibility(View.GONE);
            emptyView.setText(getString(R.string.no_data_found));
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
