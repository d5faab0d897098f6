/*
 * Collects star ratings and optional text reviews for one order in three sections: business, app
 * and delivery. It posts them to the rateThisOrder endpoint. The context must be an
 * OnlineOrderDetailActivity that is also a BaseActivity, and its buttonAction is cleared on cancel
 * and on submit. onCreate fills in names and thumbnails, reveals sections according to the order's
 * admin config, and wires up the stars and buttons. Each star tap stores the number held in the
 * tapped view's tag. Submitting requires a business rating, and the dialog stays open until a
 * status 200 reply arrives.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrderDetailActivity;

import api.ApiCallback;
import api.ApiRequest;

import app.model.ProfileListingResponse;
import app.model3.Order;
import app.model3.Rating;
import app.model3.UserInfo;

import app.util.AppUtils;

import java.util.Objects;

import org.json.JSONObject;

public class RatingDialog extends Dialog {

    private AppCompatTextView onlineBusinessTitle;
    private AppCompatTextView appBusinessTitle;
    private AppCompatTextView deliveryNameText;
    private AppCompatTextView postingPublicText;
    private LinearLayout onlineArrowContainer, appArrowContainer, deliveryArrowContainer;
    private ImageView onlineArrow, appArrow, deliveryArrow;
    private AppCompatEditText onlineReviewInput, appReviewInput, deliveryReviewInput;
    private LinearLayout onlineInputLayout, appInputLayout, deliveryInputLayout;
    private LinearLayout onlineSection, appSection, deliverySection;

    private AppCompatTextView orderIdText;
    private ImageView onlineThumbnail, deliveryThumbnail;

    /**
     * Each array lists one section's five stars in order. Index i is star i + 1, and that star is
     * drawn full when i + 1 is at most the section's rating.
     */
    private final int[] onlineStarIds = new int[]{R.id.imgv_onl_ord_star_1, R.id.imgv_onl_ord_star_2, R.id.imgv_onl_ord_star_3, R.id.imgv_onl_ord_star_4, R.id.imgv_onl_ord_star_5};
    private final int[] appStarIds = new int[]{R.id.imgv_app_res_star_1, R.id.imgv_app_res_star_2, R.id.imgv_app_res_star_3, R.id.imgv_app_res_star_4, R.id.imgv_app_res_star_5};
    private final int[] deliveryStarIds = new int[]{R.id.imgv_del_boy_star_1, R.id.imgv_del_boy_star_2, R.id.imgv_del_boy_star_3, R.id.imgv_del_boy_star_4, R.id.imgv_del_boy_star_5};
    /**
     * Zero means the section has not been rated yet. Star taps set the value from the tapped
     * star's tag.
     */
    private int onlineRating;
    private int appRating;
    private int deliveryRating;

    private UserInfo businessInfo, deliveryInfo;
    private String review;
    private Order order;
    private BaseActivity buyerActivity;
    /**
     * The same object as buyerActivity, cast so that its buttonAction field can be reached.
     */
    private OnlineOrderDetailActivity orderDetailActivity;

    /**
     * Both casts throw ClassCastException unless context is an OnlineOrderDetailActivity that is
     * also a BaseActivity. onlineRating preselects that many business stars in onCreate, while
     * appRating and deliveryRating stay 0.
     */
    public RatingDialog(Context context, UserInfo businessInfo, Order order,
                        int onlineRating, String review, UserInfo deliveryInfo) {
        super(context, com.razorpay.R.style.Theme_AppCompat_Light_Dialog);
        this.buyerActivity = (BaseActivity) context;
        this.orderDetailActivity = (OnlineOrderDetailActivity) context;
        this.businessInfo = businessInfo;
        this.order = order;
        this.onlineRating = onlineRating;
        this.review = review;
        this.deliveryInfo = deliveryInfo;
    }

    /**
     * All three ratings start at 0 and review stays null.
     */
    public RatingDialog(Context context, UserInfo businessInfo, Order order, UserInfo deliveryInfo) {
        super(context, com.razorpay.R.style.Theme_AppCompat_Light_Dialog);
        // As in the other constructor, a context of any other type fails here.
        this.buyerActivity = (BaseActivity) context;
        this.orderDetailActivity = (OnlineOrderDetailActivity) context;
        this.businessInfo = businessInfo;
        this.deliveryInfo = deliveryInfo;
        this.order = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating_reviews);
        onlineReviewInput = findViewById(R.id.onl_ord_edit_review);
        appReviewInput = findViewById(R.id.app_res_edit_review);
        deliveryReviewInput = findViewById(R.id.del_boyedit_review);
        onlineArrow = findViewById(R.id.drp_onl_ord_arrow);
        appArrow = findViewById(R.id.drp_app_res_arrow);
        deliveryArrow = findViewById(R.id.drp_del_boy_arrow);

        onlineArrowContainer = findViewById(R.id.ll_drp_onl_ord_arrow);
        appArrowContainer = findViewById(R.id.ll_drp_app_res_arrow);
        deliveryArrowContainer = findViewById(R.id.ll_drp_del_boy_arrow);

        onlineInputLayout = findViewById(R.id.onl_ord_textinput);
        appInputLayout = findViewById(R.id.app_res_textinput);
        deliveryInputLayout = findViewById(R.id.del_boy_textinput);

        onlineSection = findViewById(R.id.ll_onl_ord);
        appSection = findViewById(R.id.ll_app_res);
        deliverySection = findViewById(R.id.ll_del_boy);

        onlineBusinessTitle = findViewById(R.id.tv_onl_ord_business_title);
        appBusinessTitle = findViewById(R.id.tv_app_res_business_title);
        deliveryNameText = findViewById(R.id.tv_del_boy_name);
        postingPublicText = findViewById(R.id.tv_posting_review_pbly);
        orderIdText = findViewById(R.id.tv_header_order_id);

        onlineThumbnail = findViewById(R.id.imgv_onl_ord_business_thumbnail);
        deliveryThumbnail = findViewById(R.id.imgv_del_boy_business_thumbnail);
        // Fonts are applied to the whole decor view, which covers every section of the layout at
        // once.
        AppUtils.applyFonts(getContext(), Objects.requireNonNull(getWindow()).getDecorView(), false);

        orderIdText.setText(String.valueOf(order.getOrderId()));
        onlineBusinessTitle.setText(businessInfo.getName());

        // The app section is only ever made visible, never hidden. Without an admin config, its
        // visibility stays as the layout declares it.
        if (order.getOnlineOrderAdminConfig() != null)
            appSection.setVisibility(View.VISIBLE);

        // The delivery section needs both the admin config and its delivery config.
        if (order.getOnlineOrderAdminConfig() != null && order.getOnlineOrderAdminConfig().getOnlineOrderDeliveryConfig() != null)
            deliverySection.setVisibility(View.VISIBLE);


        // The picture path is appended to the download URL. The store drawable serves as both the
        // placeholder and the error image, and it is set directly when there is no path.
        if (businessInfo.getPictureUrl() != null)
            SarakuApplication.getInstance().getImageLoader().get("https://api-gateway.example/fileManager/downloadFile/" + businessInfo.getPictureUrl(),
                    ImageLoader.getImageListener(onlineThumbnail, R.drawable.store, R.drawable.store));
        else
            onlineThumbnail.setImageResource(R.drawable.store);


        // A missing delivery info, a null name or an empty name leaves the layout's text in place.
        if (deliveryInfo != null && deliveryInfo.getName() != null && !deliveryInfo.getName().isEmpty())
            deliveryNameText.setText(deliveryInfo.getName());

        // Loads the delivery thumbnail the same way as the business one, with the delivery
        // drawable as the fallback.
        if (deliveryInfo != null && deliveryInfo.getPictureUrl() != null)
            SarakuApplication.getInstance().getImageLoader().get("https://api-gateway.example/fileManager/downloadFile/" + deliveryInfo.getPictureUrl(),
                    ImageLoader.getImageListener(deliveryThumbnail, R.drawable.delivery_person, R.drawable.delivery_person));
        else
            deliveryThumbnail.setImageResource(R.drawable.delivery_person);


        postingPublicText.setOnClickListener(this::onPostReviewClicked);
        // One Animation instance is shared by every star, so a new tap restarts it on the stars
        // that are full.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.popup_anim);

        // Each section has a single listener shared by its five stars; the tapped star is told
        // apart by its tag.
        View.OnClickListener onlineStarClick = v -> onOnlineStarClicked(anim, v);

        View.OnClickListener appStarClick = v -> onAppStarClicked(anim, v);

        View.OnClickListener deliveryStarClick = v -> onDeliveryStarClicked(anim, v);

        for (int id : onlineStarIds) {
            findViewById(id).setOnClickListener(onlineStarClick);
        }

        for (int id : appStarIds) {
            findViewById(id).setOnClickListener(appStarClick);
        }
        for (int id : deliveryStarIds) {
            findViewById(id).setOnClickListener(deliveryStarClick);
        }

        // Restores the business rating passed to the first constructor without animating it. For
        // example, 3 makes stars 1 to 3 full and stars 4 and 5 empty. Neither constructor sets
        // appRating or deliveryRating, so the next two blocks only draw anything if those fields
        // are already nonzero when onCreate runs.
        if (onlineRating > 0) {
            for (int i = 0; i < onlineStarIds.length; i++) {
                AppCompatImageView star = findViewById(onlineStarIds[i]);
                star.setImageResource(i + 1 <= onlineRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            }
        }
        if (appRating > 0) {
            for (int i = 0; i < appStarIds.length; i++) {
                AppCompatImageView star = findViewById(appStarIds[i]);
                star.setImageResource(i + 1 <= appRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            }
        }
        if (deliveryRating > 0) {
            for (int i = 0; i < deliveryStarIds.length; i++) {
                AppCompatImageView star = findViewById(deliveryStarIds[i]);
                star.setImageResource(i + 1 <= deliveryRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            }
        }


        // Each arrow container shows or hides the review input of its own section.
        findViewById(R.id.ll_drp_onl_ord_arrow).setOnClickListener(this::toggleOnlineReview);
        findViewById(R.id.ll_drp_app_res_arrow).setOnClickListener(this::toggleAppReview);
        findViewById(R.id.ll_drp_del_boy_arrow).setOnClickListener(this::toggleDeliveryReview);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_add).setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Only shows a notice that cannot be cancelled and whose single button closes it. The rating
     * dialog and its state are left as they were.
     */
    private void onPostReviewClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Add the buttons
        builder
                .setCancelable(false)
                .setTitle(R.string.post_review_publicly)
                .setMessage(R.string.post_review_publicly_disclaimer)
                .setPositiveButton(R.string.okay, (dialog, id) -> dismissDialog(dialog, id));

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The tag must hold an integer string, or parseInt throws. A tag of "4" sets onlineRating to
     * 4, draws stars 1 to 4 full and animates them, and leaves star 5 empty.
     */
    private void onOnlineStarClicked(Animation anim, View v) {
        onlineRating = Integer.parseInt(v.getTag().toString());
        for (int i = 0; i < onlineStarIds.length; i++) {
            AppCompatImageView star = findViewById(onlineStarIds[i]);
            star.setImageResource(i + 1 <= onlineRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            if (i + 1 <= onlineRating)
                star.startAnimation(anim);
        }
    }

    /**
     * Works like onOnlineStarClicked, but for the app section's stars and appRating.
     */
    private void onAppStarClicked(Animation anim, View v) {
        appRating = Integer.parseInt(v.getTag().toString());
        for (int i = 0; i < appStarIds.length; i++) {
            AppCompatImageView star = findViewById(appStarIds[i]);
            star.setImageResource(i + 1 <= appRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            if (i + 1 <= appRating)
                star.startAnimation(anim);
        }
    }

    /**
     * Works like onOnlineStarClicked, but for the delivery section's stars and deliveryRating.
     */
    private void onDeliveryStarClicked(Animation anim, View v) {
        deliveryRating = Integer.parseInt(v.getTag().toString());
        for (int i = 0; i < deliveryStarIds.length; i++) {
            AppCompatImageView star = findViewById(deliveryStarIds[i]);
            star.setImageResource(i + 1 <= deliveryRating ? R.drawable.ic_star_rating_full : R.drawable.ic_star_rating_empty);
            if (i + 1 <= deliveryRating)
                star.startAnimation(anim);
        }
    }

    /**
     * Flips the input's visibility, then picks the arrow from the new state. When the input is
     * shown it gets the drop-down icon; when it is hidden it gets the up-arrow icon.
     */
    private void toggleOnlineReview(View v) {
        onlineInputLayout.setVisibility(onlineInputLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        onlineArrow.setImageResource(onlineInputLayout.getVisibility() == View.VISIBLE ? R.drawable.baseline_arrow_drop_down_24 : R.drawable.baseline_keyboard_arrow_up_24);
    }

    private void toggleAppReview(View v) {
        appInputLayout.setVisibility(appInputLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        appArrow.setImageResource(appInputLayout.getVisibility() == View.VISIBLE ? R.drawable.baseline_arrow_drop_down_24 : R.drawable.baseline_keyboard_arrow_up_24);

    }

    private void toggleDeliveryReview(View v) {
        deliveryInputLayout.setVisibility(deliveryInputLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        deliveryArrow.setImageResource(deliveryInputLayout.getVisibility() == View.VISIBLE ? R.drawable.baseline_arrow_drop_down_24 : R.drawable.baseline_keyboard_arrow_up_24);
    }

    /**
     * Dismisses the dialog, then resets the activity's buttonAction to an empty string.
     */
    private void onCancelClicked(View view) {
        dismiss();
        orderDetailActivity.buttonAction = "";
    }

    /**
     * Only the business rating is required; the app and delivery ratings may stay 0 and are sent
     * as 0. buttonAction is cleared as soon as the request is started, before any reply arrives.
     */
    private void onSubmitClicked(View v) {
        if (onlineRating > 0) {
            submitRatings();
            orderDetailActivity.buttonAction = "";
        } else {
            buyerActivity.showToast(R.string.please_give_atleast_1_rating);
        }
    }

    /**
     * Builds the JSON body from the three star fields and the review inputs, and sends it for this
     * order. The dialog closes only on a status 200 reply.
     */
    private void submitRatings() {
        SarakuApplication.logItemSelected("Submit_Rating_And_Review", "Ratings Screen");

        Rating businessRating = new Rating();
        Rating serviceRating = new Rating();
        Rating deliveryRating =new Rating();

        JSONObject rateThisOrderObj = null;
        try {
            if(order.getBusinessRating() != null)
                businessRating = order.getBusinessRating();

            businessRating.setRating(RatingDialog.this.onlineRating);
            businessRating.setReview(onlineReviewInput.getText().toString());

            serviceRating.setRating(RatingDialog.this.deliveryRating);
            serviceRating.setReview(deliveryReviewInput.getText().toString());

            deliveryRating.setRating(RatingDialog.this.appRating);
            deliveryRating.setReview(appReviewInput.getText().toString());

            // The body maps the online stars to businessRating, the app stars to serviceRating and
            // the delivery stars to deliveryRating. For example, online 4 with review "Good", app
            // 0 and delivery 5, both with empty reviews, gives businessRating {rating 4, review
            // "Good"}, serviceRating {rating 0, review ""} and deliveryRating {rating 5, review
            // ""}.
            rateThisOrderObj = new JSONObject();

            JSONObject businessRatingObj = new JSONObject();
            businessRatingObj.put("rating", RatingDialog.this.onlineRating);
            businessRatingObj.put("review", onlineReviewInput.getText().toString());

            JSONObject serviceRatingObj = new JSONObject();
            serviceRatingObj.put("rating", RatingDialog.this.appRating);
            serviceRatingObj.put("review", appReviewInput.getText().toString());

            JSONObject deliveryRatingObj = new JSONObject();
            deliveryRatingObj.put("rating", RatingDialog.this.deliveryRating);
            deliveryRatingObj.put("review", deliveryReviewInput.getText().toString());

            rateThisOrderObj.put("businessRating", businessRatingObj);
            rateThisOrderObj.put("serviceRating", serviceRatingObj);
            rateThisOrderObj.put("deliveryRating", deliveryRatingObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order id is appended to the endpoint path, so each order is rated at its own URL.
        ApiRequest ratingRequest = new ApiRequest(buyerActivity, "https://api-gateway.example/online-order/rateThisOrder/" + order.getOrderId()
                , rateThisOrderObj, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                // Errors are logged and their text is shown in a toast. The dialog stays open, so
                // the user can submit again.
                VolleyLog.e("Error: ", volleyError.getMessage());
                buyerActivity.showToast(volleyError.toString());
            }

            @Override
            public void onSuccess(Object object) {
                // This cast relies on the response class set below. Only status 200 stores the
                // returned data on OnlineOrderDetailActivity.currentOrder, shows the server
                // message and closes the dialog. Any other status leaves the dialog open with no
                // message.
                ProfileListingResponse info = (ProfileListingResponse) object;
                if (info.status == 200) {
                    OnlineOrderDetailActivity.currentOrder.setOrderDetails(info.getData());
                    buyerActivity.showToast(info.message);
                    RatingDialog.this.dismiss();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        // Sets the response class that the cast in onSuccess expects.
        ratingRequest.setResponseClass(ProfileListingResponse.class).executeForm();
    }

}
