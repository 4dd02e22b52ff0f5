/*
 * Holds one map filter option as two names, filterName and filterNameEn, both set in the
 * constructor and replaceable through setters.
 */
package com.sollelia.app.data;

public class MapFilterModel {

    private String filterName;
    private String filterNameEn;

    public MapFilterModel(String filterName, String filterNameEn) {
        this.filterName = filterName;
        this.filterNameEn = filterNameEn;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getFilterNameEn() {
        return filterNameEn;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterNameEn(String filterNameEn) {
        this.filterNameEn = filterNameEn;
    }
}
