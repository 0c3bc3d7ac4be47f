package com.obtenor.tmui.common.pickerview.configure;

import android.graphics.Typeface;

import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView;

/**
 * Settings of an options picker, read by WheelOptions when it builds its wheels.
 */
public class PickerOptions {

    /** Preset selected position of each column. */
    public int[] options = new int[0];
    /** Number of columns. */
    public int optionSize;
    /** Width weight of each column; a missing or zero weight counts as 1. */
    public float[] offsets = new float[0];

    /** Item text size in sp. */
    public float textSizeContent = 18;
    /** Item row height in dp. */
    public float itemHeight = 44;
    public boolean cyclic;
    public Typeface font = Typeface.DEFAULT;
    public int dividerColor = 0xFFD5D5D5;
    public TMUISmoothWheelView.DividerType dividerType = TMUISmoothWheelView.DividerType.FILL;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public boolean isCenterLabel = true;
    public boolean isAlphaGradient;
    public int itemsVisibleCount = 7;
    /** When a parent column changes, reset the child columns to 0 instead of keeping their position. */
    public boolean isRestoreItem;
    /** Columns 1 and 2 follow the selection of the columns before them. */
    public boolean isLinkage = true;
}
