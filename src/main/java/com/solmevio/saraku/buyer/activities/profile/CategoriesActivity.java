/*
 * Lets the user tick shopping sub-categories in an expandable list, filter that list by a search
 * query, and save the ticked set. The static categories list is shared across openings of the
 * screen, and loadCategories fetches it from the server only when it is null or empty.
 * populateList then copies the saved selection onto the items' selected flags, matching by
 * categoryId, and binds a new adapter. The search listener builds filtered copies of matching
 * categories. The submit click reads the selected flags back from the static list, stores them
 * with a comma-separated summary in UserSession, and finishes with RESULT_OK.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import adapter.CategoryExpandableAdapter;
import api.ApiCallback;
import api.ApiRequest;
import app.model2.CategoryList;
import session.UserSession;
import app.util.AppUtils;

import java.util.ArrayList;

public class CategoriesActivity extends BaseActivity {
    /**
     * Static, so a fetched list survives later openings of this screen; the selected flags on its
     * items are what the submit click reads when saving.
     */
    public static ArrayList<CategoryList.Category> categories = new ArrayList<>();
    private ExpandableListView categoryList;
    /**
     * Seeded from UserSession in onCreate and compared by categoryId rather than by object
     * identity.
     */
    private ArrayList<CategoryList.CategoryItem> selectedSubCategories = new ArrayList<>();
    private CategoryExpandableAdapter adapter;
    private MenuItem deselectAllItem;
    private SearchView searchView;
    /**
     * Shallow copy taken in populateList; the search filter iterates this list rather than the one
     * currently shown.
     */
    private ArrayList<CategoryList.Category> categoriesCopy;
    private TextView emptyText;


    /**
     * Linear scan by categoryId, so a saved item matches a freshly fetched item with the same id
     * even though they are different objects.
     */
    private boolean isSubCategorySelected(CategoryList.CategoryItem subCategory) {
        for (CategoryList.CategoryItem selectedSubCategory : selectedSubCategories) {
            if (selectedSubCategory.categoryId == subCategory.categoryId) {
                return true;
            }
        }
        return false;
    }

    private void loadCategories() {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Replaces the static list and persists it through prefs before binding, so the
                // next opening skips the request.
                categories = ((CategoryList) response).data;
                prefs.setCategories(categories);
                populateList();
            }

            @Override
            public void onError(VolleyError error) {
                showToast(error.toString());
                finish();
            }

            @Override
            public void onFinish() {
                finish();
            }
        };

        // The request runs only when nothing is cached in the static field; otherwise the cached
        // list is rebound straight away.
        if (categories == null || categories.isEmpty()) {
            ApiRequest request = new ApiRequest(this, "https://app-apigateway.shopapp.example/static/getCategoriesByOrigin/" + getBuyer().getOrigin(), callback);
            request.setResponseClass(CategoryList.class).execute();
        } else {
            populateList();
        }
    }

    public void populateList() {
        // Shallow copy, so the Category objects are shared and the flags set below are visible
        // through both lists.
        categoriesCopy = new ArrayList<>(categories);

        // With a saved selection, every sub-category's flag is overwritten, so an item absent from
        // the selection is unticked; a null selection is replaced by an empty list and the flags
        // are left as they were.
        if (selectedSubCategories != null) {
            for (CategoryList.Category category : categories) {
                for (CategoryList.CategoryItem subCategory : category.subCategories) {
                    subCategory.selected = isSubCategorySelected(subCategory);
                }
            }
        } else {
            selectedSubCategories = new ArrayList<>();
        }

        // deselectAllItem is still null if the options menu has not been created yet;
        // onCreateOptionsMenu later hands it over through setMenuItem.
        adapter = new CategoryExpandableAdapter(this, categories, deselectAllItem);
        categoryList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:

                // The selection is rebuilt from the flags. A fully ticked category adds all its
                // sub-categories but only its own name to the summary. For example, fully ticked
                // Fruit plus only Milk ticked in Dairy gives the summary "Fruit, Milk".
                selectedSubCategories = new ArrayList<>();
                String summary = "";
                boolean subcategoryFound = false;

                for (CategoryList.Category category : CategoriesActivity.categories) {

                    if (category.isAllSubCategoriesSelected()) {
                        selectedSubCategories.addAll(category.subCategories);
                        summary += summary.isEmpty() ? category.name : (", " + category.name);
                    } else {

                        for (CategoryList.CategoryItem subCategory : category.subCategories) {
                            if (subCategory.selected) {
                                selectedSubCategories.add(subCategory);
                                summary += summary.isEmpty() ? subCategory.name : (", " + subCategory.name);
                            }
                        }
                        subcategoryFound = true;
                    }
                }
                if (subcategoryFound == false) {
                    selectedSubCategories = new ArrayList<>();
                    summary = "";
                }

                new UserSession(this).saveCategories(CategoriesActivity.this.selectedSubCategories, summary);
                setResult(RESULT_OK);
                break;

            // Any other id ends the screen with RESULT_CANCELED; both paths reach finish below.
            default:
                setResult(RESULT_CANCELED);
        }

        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        categoryList = findViewById(R.id.expandableListView);
        emptyText=findViewById(R.id.tv_empty_text);
        setTitleRes(R.string.shopping_categories);
        // Must run before loadCategories so that populateList can mark the saved items.
        selectedSubCategories = new UserSession(this).getSavedCategories();

       loadCategories();
        AppUtils.applyFontsToActivity(this);
    }

    @Override

public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_category_list, menu);
        deselectAllItem = menu.findItem(R.id.menu_btn_deselect_all);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getString(R.string.search_items));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // An empty query rebinds a fresh adapter over the full static list and hides the
                // empty-state text.
                if (text.isEmpty()) {
                    adapter = new CategoryExpandableAdapter(CategoriesActivity.this, categories, deselectAllItem);
                    categoryList.setAdapter(adapter);
                    emptyText.setVisibility(View.GONE);
                } else {
                    ArrayList<CategoryList.Category> searchList = new ArrayList<>();
                    ArrayList<CategoryList.Category> tempOriginalList = new ArrayList<>(categoriesCopy);

                    for (CategoryList.Category category : tempOriginalList) {
                        ArrayList<CategoryList.CategoryItem> subCategories = new ArrayList<>();
                        // Matching is case-insensitive. A category whose name contains the query
                        // keeps all its sub-categories; otherwise only sub-categories whose names
                        // contain it are kept. For example, the query "app" keeps all of Apparel
                        // but only Apple under Fruit.
                        if (category.name.toLowerCase().contains(text.toLowerCase())) {
                            subCategories = new ArrayList<>(category.subCategories);
                        } else {
                            for (CategoryList.CategoryItem subCategory : category.subCategories) {
                                if (subCategory.name.toLowerCase().contains(text.toLowerCase())) {
                                    subCategories.add(subCategory);
                                }
                            }
                        }

                        if (!subCategories.isEmpty()) {
                            // A separate Category receives the filtered list, so the search result
                            // does not reassign subCategories on the object held in categories.
                            CategoryList.Category newCategory = new CategoryList.Category(category);
                            newCategory.subCategories = subCategories;
                            searchList.add(newCategory);
                        }
                    }
                    emptyText.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
                    emptyText.setText(searchList.isEmpty() ? getString(R.string.categories_list_empty) : "");

                    // The existing adapter is reused here, unlike the empty-query branch, which
                    // creates a new one.
                    adapter.setGroups(searchList, true);
                    SarakuApplication .logItemSelected("Categories_Search","Categories Screen");

                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }
        });
        // Covers the case where populateList ran before the menu existed and gave the adapter a
        // null item.
        if (adapter != null) adapter.setMenuItem(deselectAllItem);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_btn_deselect_all:
                // Toggle: if anything is ticked in the list, clear everything; otherwise select
                // every sub-category. populateList then reapplies the flags.
                boolean anySelected = false;
                for (CategoryList.Category category : categories)
                    anySelected |= category.hasSelectedSubCategory();
                if (anySelected) {
                    selectedSubCategories = new ArrayList<>();
                    deselectAllItem.setIcon(R.drawable.ic_checkbox_unchecked);
                } else {
                    selectedSubCategories = new ArrayList<>();
                    // Every sub-category of the static list is added, so isSubCategorySelected
                    // then matches all of them by id.
                    for (CategoryList.Category category : categories) {
                        selectedSubCategories.addAll(category.subCategories);
                    }
                    deselectAllItem.setIcon(R.drawable.ic_checkbox_checked);
                }
                populateList();
                break;
        }
        return true;
    }



}
