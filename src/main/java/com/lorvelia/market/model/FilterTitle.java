/*
 * Mutable filter tab holding a title, an id and a selected flag, set through the constructor or
 * the public fields.
 */
package com.lorvelia.market.model;

public class FilterTitle {
    public String title;
    public int  id;
    public boolean isSelected;

    public FilterTitle(String title,int id,boolean isSelected) {
        this.title = title;
        this.id = id;
        this.isSelected = isSelected;
    }
}
