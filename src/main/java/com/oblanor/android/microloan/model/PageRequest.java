package com.oblanor.android.microloan.model;

/**
 * Pages start at 1 by default. pageSize also defaults to 1 until setPageSize is called. No checks
 * are made on either value.
 */
public class PageRequest {
    private int pageNo = 1;

    private int pageSize = 1;

    private String category;

    private String sortField;

    private String sortOrder;

    private String keyword;

    public String getSortField() {
        return sortField;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
