/*
 * Shows a full-screen result after an order attempt. A statusCode of 200 plays a sound, loads the
 * success image and labels the action button track-my-order; any other code loads the failure
 * image, labels it okay and hides the continue-shopping row. That label, set once in onCreate,
 * later decides what the action button and the back key do. On success, both empty the static
 * HomeFragment.orderItems list and refresh the OrderActivity cart adapter; the action button then
 * finishes OrderActivity with RESULT_OK and opens the online-orders screen. Continue shopping
 * returns to DashboardActivity and finishes OrderActivity.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.OrderActivity;
import com.solmevio.saraku.buyer.activities.onlineorder.OnlineOrdersActivity;

import app.business.HomeFragment;

import java.util.Objects;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;

public class PaymentStatusDialog extends Dialog {

    private final OrderActivity orderActivity;
    AppCompatTextView titleText, descriptionText, continueShoppingText;
    Button actionButton;
    ImageView statusImage;
    LinearLayout shopContainer;
    /**
     * Only exactly 200 counts as success; every other value, including other 2xx codes, is shown
     * as a failure.
     */
    int statusCode;
    /**
     * Shown as-is in both outcomes.
     */
    String description;

    public PaymentStatusDialog(OrderActivity orderActivity, int statusCode, String description) {
        super(orderActivity, R.style.FullScreenDialogStyle);
        this.orderActivity = orderActivity;
        this.statusCode = statusCode;
        this.description = description;
    }

    private void onContinueShoppingClicked(View v) {
        if (orderActivity != null) {
            dismiss();
            Intent intent = new Intent(orderActivity, DashboardActivity.class);
            // CLEAR_TOP brings an existing DashboardActivity forward and closes activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            orderActivity.startActivity(intent);
            orderActivity.finish();
        }
    }

    private void onActionClicked(View v) {
        // The label stands in for the outcome: track-my-order is set only when statusCode is 200,
        // so a failure click only dismisses.
        if (orderActivity != null && actionButton.getText().equals(getContext().getString(R.string.track_my_order))) {
            dismiss();
            // The cart is emptied and RESULT_OK set before OrderActivity finishes; the
            // online-orders screen is started last.
            clearCartItems();
            orderActivity.setResult(Activity.RESULT_OK);
            orderActivity.finish();
            orderActivity.startActivity(new Intent(orderActivity, OnlineOrdersActivity.class));
        } else {
            dismiss();
        }
    }

    // Only after a successful order: empty the cart and refresh its adapter.
    private void clearCartItems() {
        // The label check is repeated here because onBackPressed calls this without knowing the
        // outcome.
        if (orderActivity != null && actionButton.getText().equals(getContext().getString(R.string.track_my_order))) {
            // Clearing the static list in place empties it for HomeFragment too; the adapter is
            // then given that same emptied list.
            HomeFragment.orderItems.clear();
            orderActivity.cartAdapter.setItems(HomeFragment.orderItems);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the cart is then cleared only if the order
        // succeeded.
        super.onBackPressed();
        clearCartItems();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_status_dialog);

        // The window is stretched to full screen after the content is set.
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        statusImage = findViewById(R.id.gifImageView);
        titleText = findViewById(R.id.payment_order_heading);
        descriptionText = findViewById(R.id.payment_order_desc);
        actionButton = findViewById(R.id.payment_order_status_btn);
        shopContainer = findViewById(R.id.payment_order_con_shop_ll);
        continueShoppingText = findViewById(R.id.continue_shopping);

        AppUtils.applyFonts(getContext(), Objects.requireNonNull(getWindow()).getDecorView(), false);

        if (statusCode == 200) {
            MediaPlayer mediaPlayer = MediaPlayer.create(orderActivity, R.raw.payment_success);
            // Each player releases itself when playback completes, so every success dialog frees
            // its own.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();

            // The image is disk-cached and cross-faded into place.
            Glide.with(getContext()).load(R.drawable.order_success).apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).into(statusImage);
            titleText.setText(R.string.order_success);
            descriptionText.setText(description);
            actionButton.setText(R.string.track_my_order);
        } else {
            Glide.with(getContext()).load(R.drawable.order_failure).apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).into(statusImage);
            titleText.setText(R.string.sorry_order_failed);
            descriptionText.setText(description);
            actionButton.setText(R.string.okay);
            // A failure leaves only the okay button as a way out.
            shopContainer.setVisibility(View.GONE);
        }

        continueShoppingText.setOnClickListener(this::onContinueShoppingClicked);
        actionButton.setOnClickListener(this::onActionClicked);
    }
}
