/*
 * One page of reviews, with page size, total count and next and previous page numbers.
 */
package app.model;

import app.model2.Review;
import java.io.Serializable;
import java.util.ArrayList;

public class PagedRecords implements Serializable {

    private int dataPerPage;
    private int totalNoOfRecords;
    /**
     * Used to request the following page.
     */
    private int nextPageNo;
    private int prevPageNo;
    private ArrayList<Review> listData;

    public ArrayList<Review> getListData() {
        return listData;
    }

    public int getNextPageNo() {
        return nextPageNo;
    }
}
