/*
 * Wraps an API response whose data holds one page of catalog items with its page size and total
 * record count.
 */
package app.model;

import api.ApiResponse;
import app.catalog.Item;
import java.util.ArrayList;

public class ItemListResponse extends ApiResponse {

    private ItemListData data;

    public ItemListData getData() {
        return data;
    }

    /**
     * From dataPerPage and totalNoOfRecords a caller can work out the page count, e.g. 45 records
     * at 20 per page gives 3 pages.
     */
    public class ItemListData {

        private int dataPerPage;
        private int totalNoOfRecords;
        private ArrayList<Item> items;

        public int getDataPerPage() {
            return dataPerPage;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        public int getTotalNoOfRecords() {
            return totalNoOfRecords;
        }
    }
}
