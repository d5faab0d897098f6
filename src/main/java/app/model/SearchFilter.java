/*
 * Holds search parameters: query text, an offset and page size, a sort code, and category,
 * business and announcement ids.
 */
package app.model;

public class SearchFilter {

    private String searchQuery;
    /**
     * An offset rather than a page number; e.g. page 3 at 20 per page would be offset 40.
     */
    private int offset;
    private int dataPerPage;
    /**
     * An int code for the sort order.
     */
    private int sortBy;
    /**
     * These ids default to 0 when not set.
     */
    private long categoryId;
    private long businessId;
    private long announcementId;

    public int getOffset() {
        return offset;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setAnnouncementId(long announcementId) {
        this.announcementId = announcementId;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDataPerPage(int dataPerPage) {
        this.dataPerPage = dataPerPage;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }
}
