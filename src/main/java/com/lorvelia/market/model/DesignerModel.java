package com.lorvelia.market.model;

import java.io.Serializable;

/**
 * A designer of a company (commonDesignList), with its selection state in the pickers.
 */
public class DesignerModel implements Serializable {
    private int accountId;
    private String name;
    private String positionName;
    /** Avatar URL. */
    private String allFileName;
    /** Public like BaseFilterModel.filterSelected, so either the field or the accessors change it. */
    public boolean select;

    public int getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getAllFileName() {
        return allFileName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
