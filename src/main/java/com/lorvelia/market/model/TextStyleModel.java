/*
 * Collects text styling options with defaults and fluent setters that return this, so calls can be
 * chained, for example setTxtSize(14).setBold(false). Values are read back through getters. Colors
 * are kept as strings, and drawables as integer ids that default to 0.
 */
package com.lorvelia.market.model;

import android.view.Gravity;

public class TextStyleModel {
    /**
     * Defaults are size 12, horizontal padding 11 and bottom padding 10, with top, left and right
     * padding at 0. This class does not relate paddingHorizontal to the left and right values.
     */
    private int txtSize = 12;
    private int paddingHorizontal = 11;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 10;
    private int gravity = Gravity.START;
    private String txtColor = "#4C4E4C";
    private boolean isSingleLine = true;
    private boolean isBoldStyle = true;
    /**
     * Null by default, unlike txtColor, which has a preset value.
     */
    private String backgroundColor;
    private int endDrawable = 0;
    private int starDrawable = 0;
    /**
     * Shared by both drawable setters, and it has no setter of its own.
     */
    private int drawablePadding;

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public TextStyleModel setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public TextStyleModel setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public TextStyleModel setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public int getDrawablePadding() {
        return drawablePadding;
    }

    public int getEndDrawable() {
        return endDrawable;
    }

    /**
     * This setter and setStarDrawable both overwrite the shared drawablePadding, so the later call
     * wins. For example, setStarDrawable(a, 4) followed by setEndDrawable(b, 8) leaves a padding
     * of 8 for both.
     */
    public TextStyleModel setEndDrawable(int endDrawable,int drawablePadding) {
        this.drawablePadding = drawablePadding;
        this.endDrawable = endDrawable;
        return this;
    }

    public int getStarDrawable() {
        return starDrawable;
    }

    public TextStyleModel setStarDrawable(int starDrawable,int drawablePadding) {
        this.drawablePadding = drawablePadding;
        this.starDrawable = starDrawable;
        return this;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public TextStyleModel setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public TextStyleModel setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Writes the flag read by isBoldStyle, which is true by default.
     */
    public TextStyleModel setBold(boolean bold) {
        isBoldStyle = bold;
        return this;
    }

    public TextStyleModel setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
        return this;
    }

    public TextStyleModel setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TextStyleModel setTxtColor(String txtColor) {
        this.txtColor = txtColor;
        return this;
    }

    public TextStyleModel setTxtSize(int txtSize) {
        this.txtSize = txtSize;
        return this;
    }

    /**
     * Single-line display is on by default.
     */
    public TextStyleModel setSingleLine(boolean singleLine) {
        isSingleLine = singleLine;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public int getTxtSize() {
        return txtSize;
    }

    public boolean isSingleLine() {
        return isSingleLine;
    }

    public int getPaddingHorizontal() {
        return paddingHorizontal;
    }

    public boolean isBoldStyle() {
        return isBoldStyle;
    }
}
