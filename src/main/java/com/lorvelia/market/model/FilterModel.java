/*
 * Contract for a filter option: a display title and an integer id.
 */
package com.lorvelia.market.model;

/**
 * 筛选条件
 */

public interface FilterModel {

    String getFilterTitle();
    int getFilterId();
}
