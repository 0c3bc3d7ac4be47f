/*
 * Adds a mutable selected flag to FilterModel. Subclasses must still supply the title and id,
 * because the interface methods stay abstract here.
 */
package com.lorvelia.market.model;

/**
 * 筛选条件基类
 */

public abstract class BaseFilterModel implements FilterModel{

    public boolean filterSelected;

    public boolean isFilterSelected() {
        return filterSelected;
    }

    public void setFilterSelected(boolean filterSelected) {
        this.filterSelected = filterSelected;
    }
}
