/*
 * Concrete filter option whose title and id are fixed at construction and returned through the
 * FilterModel methods. The selected flag is inherited from BaseFilterModel.
 */
package com.lorvelia.market.model;

/**
 * 热门标签实体
 */

public class LabelFilterModel extends BaseFilterModel {

    private int id;
    private String title;

    public LabelFilterModel(String title,int id) {
        this.title = title;
        this.id = id;
    }

    @Override
    public String getFilterTitle() {
        return title;
    }

    @Override
    public int getFilterId() {
        return id;
    }

}
