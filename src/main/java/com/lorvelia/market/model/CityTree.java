/*
 * Holds one node of the area tree, filled by Gson from the server or from the cached JSON. It
 * exposes the node's name and standard id as the filter's title and id.
 */
package com.lorvelia.market.model;

import java.util.List;

/**
 * A node of the province → city → district tree (v2/standardDistrict/getTree).
 */
public class CityTree extends BaseFilterModel {
    private int tbtStandardId;
    private String name;
    private String parentName;
    /** 1 province, 2 city, 3 district. */
    private int level;
    /**
     * Holds the nodes of the next level down. Callers such as the city lookup treat null as having
     * no children.
     */
    private List<CityTree> children;

    public int getTbtStandardId() {
        return tbtStandardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public int getLevel() {
        return level;
    }

    public List<CityTree> getChildren() {
        return children;
    }

    @Override
    public String getFilterTitle() {
        return name;
    }

    @Override
    public int getFilterId() {
        return tbtStandardId;
    }
}
