/*
 * One page of order bundles, with page size, total count and next and previous page numbers.
 */
package app.model;

import app.model3.OrderBundle;
import java.io.Serializable;
import java.util.ArrayList;

public class PagedItems implements Serializable {

    private int dataPerPage;
    private int totalNoOfRecords;
    /**
     * Used to request the following page.
     */
    private int nextPageNo;
    private int prevPageNo;
    private ArrayList<OrderBundle> listData;

    public ArrayList<OrderBundle> getListData() {
        return listData;
    }

    public int getNextPageNo() {
        return nextPageNo;
    }
}
