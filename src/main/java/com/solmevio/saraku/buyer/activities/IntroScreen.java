/*
 * Shows a four-page swipeable introduction with a row of page dots, an action button and a skip
 * link, then hands off to the dashboard. onCreate builds the slide adapter first, because the
 * pager, the dot row and the button label all read its item count. A page-change callback keeps
 * the dots, the skip link, the toolbar and the button label in step with the current page. The
 * skip link, and the button on the last page, both start DashboardActivity and finish this screen,
 * so back does not return to the introduction.
 */
package com.solmevio.saraku.buyer.activities;

import adapter.IntroAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;
import java.util.List;

import onboarding.OnboardingItem;

public class IntroScreen extends AppCompatActivity {

    private IntroAdapter adapter;
    private LinearLayout indicatorLayout;
    private Button actionButton;
    private AppCompatTextView skipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);

        /**
         * Views
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        indicatorLayout = findViewById(R.id.layoutOnboardingIndicators);
        actionButton = findViewById(R.id.buttonOnBoardingAction);
        skipText = findViewById(R.id.tv_intro_screen_skip);

        // Must run before the pager and dot setup, which read the adapter created here.
        initOnboardingSlides();

        ViewPager2 viewPager = findViewById(R.id.onboardingViewPager);
        viewPager.setAdapter(adapter);

        // The dots must exist before updateIndicators, which walks the dot row's children.
        // updateIndicators(0) then sets the dot drawables and the button label for page 0 before
        // any page change.
        addIndicatorDots();
        updateIndicators(0);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The back arrow moves one page back instead of leaving the screen.
            toolbar.setNavigationOnClickListener(view -> goToPreviousPage(viewPager, view));

            // The pager starts at page 0, so the toolbar begins hidden. INVISIBLE keeps its space,
            // so the layout does not shift when it reappears on page 1.
            if (isFirstPage(0))
                toolbar.setVisibility(View.INVISIBLE);
        }

        /**
         * Listener
         */
        skipText.setOnClickListener(this::openDashboard);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicators(position);
                // With four slides, position 3 is the last page and hides the skip link; positions
                // 0 to 2 show it.
                skipText.setVisibility(position == adapter.getItemCount() -1 ? View.GONE : View.VISIBLE);
                if (toolbar != null)
                    toolbar.setVisibility(isFirstPage(position) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        actionButton.setOnClickListener(view -> goToNextPage(viewPager, view));
    }

    private boolean isFirstPage(int position) {
        return position == 0;
    }

    /**
     * The order of the list is the page order, and the dots and the last-page test follow its
     * size.
     */
    private void initOnboardingSlides() {
        List<OnboardingItem> onboardingItems = new ArrayList<>();

        OnboardingItem find_restaurant = new OnboardingItem();
        find_restaurant.setTitle("Find the Restaurant");
        find_restaurant.setDescription("You can easily choose your meal and take it!");
        find_restaurant.setAnimRes(R.drawable.food_circle_anim);
        find_restaurant.setImageRes(R.drawable.girl);

        OnboardingItem choose_shop = new OnboardingItem();
        choose_shop.setTitle("Choose your Shop");
        choose_shop.setDescription("You can pay us using any methods, online or offline!");
        choose_shop.setAnimRes(R.drawable.circle_anim);
        choose_shop.setImageRes(R.drawable.find_shop);

        OnboardingItem order_placed = new OnboardingItem();
        order_placed.setTitle("Order Placed");
        order_placed.setDescription("Our delivery partners are too fast, they will not disappoint you!");
        order_placed.setAnimRes(R.drawable.circle_anim);
        order_placed.setImageRes(R.drawable.order_placed);

        OnboardingItem out_of_delivery = new OnboardingItem();
        out_of_delivery.setTitle("Out of Delivery");
        out_of_delivery.setDescription("Our service is on day and night!");
        out_of_delivery.setAnimRes(R.drawable.circle_anim);
        out_of_delivery.setImageRes(R.drawable.delivery_boy);

        onboardingItems.add(find_restaurant);
        onboardingItems.add(choose_shop);
        onboardingItems.add(order_placed);
        onboardingItems.add(out_of_delivery);

        adapter = new IntroAdapter(getApplicationContext(), onboardingItems);
    }

    private void addIndicatorDots() {
        int size = adapter.getItemCount();
        ImageView[] indicators = new ImageView[size];
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels, giving 16 pixels between neighbouring dots.
        indicatorParams.setMargins(8, 0, 8, 0);
        for (int i = 0; i < size; i++) {
            // Each dot starts with the plain inactive drawable; updateIndicators replaces it with
            // the _two variants on its first call.
            indicators[i] = new ImageView(getApplicationContext());
            indicators[i].setImageDrawable(
                    ContextCompat.getDrawable(
                            getApplicationContext(),
                            R.drawable.onboarding_indicator_inactive));
            indicators[i].setLayoutParams(indicatorParams);
            indicatorLayout.addView(indicators[i]);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateIndicators(int index) {
        int size = indicatorLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            ImageView image = (ImageView) indicatorLayout.getChildAt(i);
            image.setImageDrawable(
                    ContextCompat.getDrawable(
                            getApplicationContext(),
                            i == index ?
                                    R.drawable.onboarding_indicator_active_two :
                                    R.drawable.onboarding_indicator_inactive_two
                    )
            );
        }
        // The last index gets the get-started label, for example index 3 of 4; every other page
        // shows next.
        actionButton.setText(index == adapter.getItemCount() - 1 ? R.string.get_started : R.string.next);
    }

    private static void goToPreviousPage(ViewPager2 viewPager, View view) {
        int currentIndex = viewPager.getCurrentItem();
        // Does nothing on page 0; from page 2 it moves to page 1.
        if (currentIndex > 0) viewPager.setCurrentItem(--currentIndex);
    }

    private void goToNextPage(ViewPager2 viewPager, View view) {
        // From page 1 of 4 it advances to page 2. On page 3 there is no next page, so the
        // dashboard opens and this screen finishes.
        if (viewPager.getCurrentItem() + 1 < adapter.getItemCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            Intent intent = new Intent(IntroScreen.this, DashboardActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Handler for the skip link; it does the same hand-off as the last-page button without
     * visiting the remaining pages.
     */
    private void openDashboard(View view) {
        Intent intent = new Intent(IntroScreen.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

}
