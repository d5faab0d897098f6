/*
 * Carries a page number and page size for a paged request.
 */
package app.model;

public class PageRequest {

    private int pageNo;
    private int dataPerPage;

    public void setDataPerPage(int dataPerPage) {
        this.dataPerPage = dataPerPage;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
