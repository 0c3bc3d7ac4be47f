/*
 * Holds one public text field, with no accessors or logic.
 */
package com.lorvelia.market.model;

/**
 * ocr录音转字
 */
public class OCRText {

    public  String text;


}
