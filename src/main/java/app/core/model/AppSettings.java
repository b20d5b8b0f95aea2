/*
 * Holds a flat set of mutable paging and display values: an order and name, a start index, end
 * index and count, a title and subtitle, and a page size, row count and row span. Each value is a
 * public field with a plain getter and setter, so writes through either path show up in reads
 * through the other.
 */
package app.core.model;

public class AppSettings {

    /**
     * Unlike title and subtitle, name has no initial value and reads as null until setName or a
     * direct assignment gives it one.
     */
    public int order;
    public String name;

    /**
     * The index and count setters accept any int, including negatives, and nothing here checks
     * that endIndex is not below startIndex or that count matches the range.
     */
    public int startIndex=0;
    public int endIndex=0;
    public int count=0;

    /**
     * Starting at "" means getTitle and getSubtitle return a non-null string unless a caller
     * explicitly stores null.
     */
    public String title="";
    public String subtitle="";

    /**
     * Page size, row count and row span start at 0 and are stored as given; none is derived from
     * the others.
     */
    public int pageSize=0;
    public int rowCount=0;
    public int rowSpan=0;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void ignoreDescription(String description) {
        // the value is not stored
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrder() {
        return order;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
