/*
 * Shows one business's profile, using two serialized Intent extras: a Business holding name,
 * slogan, address, categories, delivery and payment details, and a summary holding the delivered
 * ratio, rating and rating count. onCreate fills the views, animates a delivery progress bar with
 * a bike icon riding along it, loads the business picture and tints its background from the
 * picture's colours, and asks the MapView for its map. onMapReady then puts a shop marker at the
 * coordinates that onCreate stored. Each activity lifecycle callback is passed on to the MapView,
 * whose state is kept in a nested bundle under one key. Tapping the rating row or the count opens
 * the review screen with the same two extras.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.model.BusinessListResponse;
import app.model2.Business;
import app.model2.CategoryList;
import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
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
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

public class BusinessInfoActivity extends BaseActivity implements OnMapReadyCallback {

    private ImageView customerImage, deliveryIcon;
    private TextView addressText, nameText, sloganText, ratingCountText, categoriesText, paymentOptionsText, deliveryInfoText, percentageText;
    private LinearLayout ratingLayout;
    private ProgressBar deliveryProgressBar;
    private CardView ratingCard;

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Rebuilt on every showShopMarker call and then used for the single marker that call adds.
     */
    MarkerOptions markerOptions;
    /**
     * Set in onCreate only when business_info is present, and read later in onMapReady, which the
     * asynchronous map callback runs after onCreate has returned.
     */
    private LatLng shopLocation;
    protected ArrayList<BusinessListResponse.BusinessListData.BusinessSummary> businessesWithDistance = new ArrayList<>();
    private Business businessInfo;
    private BusinessListResponse.BusinessListData.BusinessSummary businessWithDistance;
/**
 * Star image ids in display order, so index i is star number i + 1.
 */
private int[] starIds = {R.id.imgv_star_1, R.id.imgv_star_2, R.id.imgv_star_3, R.id.imgv_star_4, R.id.imgv_star_5};
    /**
     * Leaves exactly one marker at latLng and zooms to level 15. Needs googleMap, so call it only
     * from onMapReady or later.
     */
    private void showShopMarker(String title, LatLng latLng){
        // The width is fixed at 75 pixels and the height keeps the icon's aspect ratio, since
        // width / (w / h) equals 75 * h / w; a 150x100 icon gives a ratio of 1.5 and a height of
        // 50.
        int width = 75;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shop_cart);
        int height = Math.round(width / ((float) icon.getWidth() / (float) icon.getHeight()));
        // With filtering off, scaling copies the nearest pixels instead of blending them.
        Bitmap resizedMarkerIcon = Bitmap.createScaledBitmap(icon, width, height, false);

        BitmapDescriptor shopIcon = BitmapDescriptorFactory.fromBitmap(resizedMarkerIcon);

        markerOptions = new MarkerOptions().icon(shopIcon);
        markerOptions.position(latLng).title(title);

        googleMap.clear();
        googleMap.addMarker(markerOptions);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
    }

    /**
     * Draws whatever the ImageView currently shows (the loaded picture or the fallback icon) into
     * a new ARGB_8888 bitmap at the drawable's intrinsic size, so Palette can read its pixels. It
     * returns null if the allocation runs out of memory. createBitmap needs a positive width and
     * height, so the drawable must have an intrinsic size.
     */
    private Bitmap toBitmap(ImageView imageView) {
        try {
            Drawable drawable = imageView.getDrawable();

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole canvas, or draw would use whatever bounds the
            // drawable already had from its view.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }



    /**
     * Joins the names with a bare comma, leaving it off after the last name: Food, Drinks, Bakery
     * gives "Food,Drinks,Bakery", and an empty list gives "".
     */
    private String joinCategoryNames(List<CategoryList.Category> categories) {
        String names = "";
        for (int i = 0; i < categories.size(); i++) {
            if (i == categories.size() - 1) {
                names = names + categories.get(i).name;
            } else {
                names = names + categories.get(i).name + ",";
            }
        }
        return names;
    }

    /**
     * Reads the animator's current progress as a percentage of the bar's width in pixels and
     * slides the icon that far from its start; progress 50 on a 400 px bar moves the icon 200 px.
     */
    private void moveDeliveryIcon(@NonNull ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        float offset = progress / 100.0f * deliveryProgressBar.getWidth();
        deliveryIcon.setTranslationX(offset);
    }

    /**
     * Each getter returns 0, a fully transparent colour, when the palette has no swatch of that
     * kind.
     */
    private void applyPaletteBackground(@NonNull Palette palette) {
        int darkVibrant = palette.getDarkVibrantColor(0);
        int startColor = palette.getLightVibrantColor(0);
        int darkMuted = palette.getDarkMutedColor(0);
        int earthyColors = palette.getMutedColor(0);
        int endColor = palette.getDominantColor(0);
        int midtoneColors = palette.getVibrantColor(0);

        // The gradient runs from the light vibrant colour at the top to the dominant colour at the
        // bottom.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor}
        );

        // Set as the view's background, so it shows wherever the picture does not cover the view.
        customerImage.setBackgroundDrawable(gradientDrawable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_business_info);
        super.onCreate(savedInstanceState);

        categoriesText = findViewById(R.id.tv_categories);
        customerImage = findViewById(R.id.imgv_customer);
        nameText = findViewById(R.id.tv_businessInfo_name);
        sloganText = findViewById(R.id.tv_business_slogan);
        addressText = findViewById(R.id.tv_business_address);
        ratingCountText = findViewById(R.id.total_rating_count);
        ratingLayout = findViewById(R.id.ll_rating);
         deliveryProgressBar = findViewById(R.id.deliveryProgressBar);
         deliveryIcon = findViewById(R.id.iconImageView);
        percentageText = findViewById(R.id.percentageText);
        ratingCard = findViewById(R.id.cv_business_info_ration);
        deliveryInfoText = findViewById(R.id.tv_deliveryInfo);
        paymentOptionsText = findViewById(R.id.tv_payment_options);

        // On first launch this stays null. After recreation it holds the bundle that
        // onSaveInstanceState filled under the same key.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        mapView = findViewById(R.id.map_view);
        // The MapView must get onCreate before getMapAsync. The other lifecycle overrides below
        // keep it in step with the activity.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // The review screen is started with the same two keys, so both screens read these objects
        // alike.
        businessInfo = (Business) getIntent().getSerializableExtra("business_info");
        businessWithDistance = (BusinessListResponse.BusinessListData.BusinessSummary) getIntent().getSerializableExtra("business_with_distance");

        // Without business_info, none of the business texts, the picture or shopLocation are set.
        if (businessInfo != null) {
            setTitleAndSubtitle(businessInfo.getName(), "");
            nameText.setText(businessInfo.getName());
            sloganText.setText(businessInfo.getSlogan());
            addressText.setText(businessInfo.getAddressInfo().address);
            deliveryInfoText.setText(businessInfo.getDeliveryInfo().toString());
            categoriesText.setText(joinCategoryNames(businessInfo.getCategories()));
            paymentOptionsText.setText(businessInfo.getPaymentOption().toString());
            shopLocation = new LatLng(businessInfo.getAddressInfo().latitude, businessInfo.getAddressInfo().longitude);
            if (businessWithDistance.getDeliveredRatio() != 0) {
                Double deliveryRatio = businessWithDistance.getDeliveredRatio();
                // intValue truncates, so 87.9 becomes 87. The bar is given its final value here,
                // and the animator below then replays it from 0.
                deliveryProgressBar.setProgress(deliveryRatio.intValue());
                String successfullyDelivered = getResources().getString(R.string.successfully_delivered);
                percentageText.setText(deliveryRatio.intValue()+" % "+ successfullyDelivered);
                deliveryIcon.setImageResource(R.drawable.deliverybike);
                // ObjectAnimator sets the bar's "progress" property through setProgress on each
                // frame, and the listener moves the bike to match.
                ObjectAnimator animation = ObjectAnimator.ofInt(deliveryProgressBar, "progress", 0, deliveryRatio.intValue());
                animation.setDuration(3000); // 3 seconds
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(0);
                animation.addUpdateListener(animator -> {
                    moveDeliveryIcon(animator);
                });
                animation.start();
                // Colour bands: 80 and up is dark green, 40 up to 80 is light orange, and 1 up to
                // 40 is red. A ratio of 65.3 shows "65 % " in orange. A ratio above 0 but below 1,
                // such as 0.5, matches no band, keeps the default tint and shows "0 % ".
                if(deliveryRatio>=80){
                    deliveryProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkgreen)));
                    percentageText.setTextColor(getResources().getColor(R.color.darkgreen));
                }else if(deliveryRatio>=40){
                    deliveryProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.light_orange)));
                    percentageText.setTextColor(getResources().getColor(R.color.light_orange));
                }else if(deliveryRatio>=1){
                    deliveryProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color._red)));
                    percentageText.setTextColor(getResources().getColor(R.color._red));
                }

            }else {
                // A delivered ratio of zero hides the whole card instead of showing an empty bar.
                ratingCard.setVisibility(View.GONE);
            }

            // With no picture URL the default store icon is shown, and no palette is made.
            if (businessInfo.getPictureUrl() != null) {
                // This stock Volley listener shows ic_store as both the loading and the error
                // image. It is wrapped below so the palette step can run after it.
                final ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(customerImage, R.drawable.ic_store, R.drawable.ic_store);
                // The gradient is taken from the picture once it has arrived (or from the error
                // image), not from the placeholder shown while it loads.
                SarakuApplication.getInstance().getImageLoader().get("https://app-apigateway.marketplace.example/fileManager/downloadFile/" + businessInfo.getPictureUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The stock listener runs first so that customerImage already holds the
                        // new bitmap when toBitmap reads it back.
                        imageListener.onResponse(response, isImmediate);
                        if (response.getBitmap() != null)
                            Palette.from(toBitmap(customerImage)).generate(BusinessInfoActivity.this::applyPaletteBackground);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageListener.onErrorResponse(error);
                        // On failure the stock listener has put in ic_store, so the gradient comes
                        // from that icon.
                        Palette.from(toBitmap(customerImage)).generate(BusinessInfoActivity.this::applyPaletteBackground);
                    }
                });
            } else {
                customerImage.setImageResource(R.drawable.ic_store);
            }
        }

        // A count of zero leaves the count text as the layout set it.
        if (businessWithDistance != null && businessWithDistance.getTotalNoOfRating()!=0) {
            ratingCountText.setText(String.valueOf(businessWithDistance.getTotalNoOfRating()));
        }
        // Star i (0-based) is full when i + 1 <= rating, so 3.7 fills stars 1 to 3 and leaves 4
        // and 5 empty; there are no half stars. The rating row is made visible only here.
        if (businessWithDistance != null && businessWithDistance.getRating() != null && businessWithDistance.getRating()>0) {
            Double rating = businessWithDistance.getRating();
            ratingLayout.setVisibility(View.VISIBLE);
            for(int i=0;i< starIds.length;i+=1){
                AppCompatImageView starImageView = findViewById(starIds[i]);
                starImageView.setImageResource(i+1<=rating?R.drawable.ic_star_rating_full:R.drawable.ic_star_rating_empty);
            }
        }

        // The row and the count both open the same review screen.
        ratingLayout.setOnClickListener(this::onRatingLayoutClick);
        ratingCountText.setOnClickListener(this::onRatingCountClick);
    }

    /**
     * Passes both extras on, so the review screen can read the business id and the total rating
     * count.
     */
    private void onRatingLayoutClick(View view) {
        Intent intent = new Intent(this, BusinessInfoRatingReviewActivity.class);
        intent.putExtra("business_info", businessInfo);
        intent.putExtra("business_with_distance", businessWithDistance);
        startActivity(intent);
    }

    private void onRatingCountClick(View view) {
        Intent intent = new Intent(this, BusinessInfoRatingReviewActivity.class);
        intent.putExtra("business_info", businessInfo);
        intent.putExtra("business_with_distance", businessWithDistance);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_business_info, menu);
        // Returning true lets the inflated menu, with its call item, be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The field must be set before showShopMarker, which draws through it.
        this.googleMap = googleMap;
        // The zoom stays between 1 and 20, and the marker's zoom of 15 falls inside that range.
        this.googleMap.setMinZoomPreference(1.0f);
        this.googleMap.setMaxZoomPreference(20.0f);
        showShopMarker("", shopLocation);

        // onMarkerClick returns false, so the map keeps its default marker-tap handling.
        googleMap.setOnMarkerClickListener(BusinessInfoActivity::onMarkerClick);
        googleMap.setOnMapClickListener(BusinessInfoActivity::onMapClick);
    }

    private static boolean onMarkerClick(Marker marker) {
        return false;
    }

    private static void onMapClick(LatLng latLng) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result from super is ignored, and every item is reported as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_btn_call:
                SarakuApplication.logItemSelected("Customer_Call", "BusinessInfoScreen");
                // Logs the tap first, then passes the business's mobile number to the call-or-copy
                // helper.
                AppUtils.callOrCopy(this, businessInfo.getMobileNumber());
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause and, in onResume, resumed after it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle if one is already under the key, or else adds one, so the MapView
        // writes its state where onCreate looks for it.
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
}
