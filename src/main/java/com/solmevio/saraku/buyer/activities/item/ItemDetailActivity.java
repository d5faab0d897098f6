/*
 * Shows one catalog item across three tabs: info, rate card and images. onCreate copies data from
 * the static selectedItem into the public rateCards and imageUrls lists, then builds the pager's
 * adapter and binds the tab strip to it.
 */
package com.solmevio.saraku.buyer.activities.item;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import adapter.FragmentTabAdapter;

import app.stock.Inventory;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.catalog.Item;
import item.ItemMapper;

import java.util.ArrayList;
import java.util.List;

import fragment.ItemImagesFragment;
import fragment.ItemInfoFragment;
import fragment.RateCardFragment;

public class ItemDetailActivity extends BaseActivity {

    /**
     * Read only in onCreate; when it is null the screen still opens, with rateCards and imageUrls
     * left as empty lists.
     */
    public static Item selectedItem;
    private ViewPager viewPager;
    public ItemMapper mapper;
    public ArrayList<Inventory> rateCards;
    public List<String> imageUrls = new ArrayList<>();
    private ItemInfoFragment infoFragment;
    private RateCardFragment rateCardFragment;
private ItemImagesFragment imagesFragment;

    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabLayout);

        mapper = new ItemMapper();
        rateCards = new ArrayList<>();
        imageUrls = new ArrayList<>();

        if(selectedItem != null) {
            rateCards = selectedItem.getRateCards();
            imageUrls = new ArrayList<>();
            // The mapper runs only when the item has images; a null image collection gives an
            // empty list instead.
            imageUrls = selectedItem.getImages() != null
                    ? mapper.toImageUrls(selectedItem.getImages())
                    : new ArrayList<>();

        }

        AppUtils.applyFontsToActivity(this);
        viewPager.setAdapter(createAdapter());
        // Must follow setAdapter so the tab strip takes its titles from the adapter's three
        // fragments.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adds pages in tab order, info at 0, rate card at 1, images at 2, and keeps each new fragment
     * in its field.
     */
    private FragmentTabAdapter createAdapter() {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        infoFragment = new ItemInfoFragment();
        rateCardFragment = new RateCardFragment();
        imagesFragment = new ItemImagesFragment();
        adapter.addFragment(infoFragment,   getString(R.string.tab_info));
        adapter.addFragment(rateCardFragment,getString(R.string.tab_rate_card));
        adapter.addFragment(imagesFragment,   getString(R.string.tab_images));
        return adapter;
    }
}
