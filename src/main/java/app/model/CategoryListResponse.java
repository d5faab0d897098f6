/*
 * Wraps an API response whose data holds a list of category items, a list of catalog items, page
 * size, total record count and a pagination flag.
 */
package app.model;

import api.ApiResponse;
import app.catalog.Item;
import app.model2.CategoryList.CategoryItem;
import java.util.ArrayList;
import java.util.List;

public class CategoryListResponse extends ApiResponse {

    private CategoryListData data;

    public CategoryListData getData() {
        return data;
    }

    public class CategoryListData {

        private List<CategoryItem> categories;
        /**
         * Declared as ArrayList while categories is a List.
         */
        private ArrayList<Item> items;
        private int dataPerPage;
        private int totalNoOfRecords;
        /**
         * Tells callers whether more pages must be requested.
         */
        private boolean paginationRequired;

        public List<CategoryItem> getCategories() {
            return categories;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        public boolean isPaginationRequired() {
            return paginationRequired;
        }
    }
}
