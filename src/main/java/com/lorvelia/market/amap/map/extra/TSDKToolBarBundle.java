/*
 * Holds four toolbar appearance values: a back icon resource, a menu icon resource, a background
 * color and a title color, passed between screens as a Serializable. The private constructor fills
 * in defaults (white background, black title, bundled back and search icons), so only the nested
 * Builder creates instances, and each setter overrides one default.
 */
package com.lorvelia.market.amap.map.extra;

import android.graphics.Color;

import com.lorvelia.market.R;

import java.io.Serializable;

/**
 * 自定义toolbar
 * 设定包括 1.背景颜色；2.标题颜色；3.菜单图标；4.返回图标
 */
public class TSDKToolBarBundle implements Serializable {
    private int icoBack;
    private int backgroundColor;
    private int titleColor;
    private int icoMenu;
    private TSDKToolBarBundle(){
        icoBack = R.mipmap.map_icon_back;
        backgroundColor = Color.WHITE;
        titleColor = Color.BLACK;
        icoMenu = R.mipmap.map_menu_search;
    }

    public int getIcoBack() {
        return icoBack;
    }

    public int getIcoMenu() {
        return icoMenu;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Each Builder owns one instance from the moment it is constructed. build returns that same
     * object, so setter calls made after build still change it.
     */
    public static class Builder{
        private TSDKToolBarBundle bundle;

        public Builder(){
            bundle = new TSDKToolBarBundle();
        }

        public Builder icoBack(int ico){
            bundle.icoBack = ico;
            return this;
        }

        public Builder icoMenu(int ico){
            bundle.icoMenu = ico;
            return this;
        }

        public Builder backgroundColor(int backgroundColor){
            bundle.backgroundColor = backgroundColor;
            return this;
        }

        public Builder titleColor(int titleColor){
            bundle.titleColor = titleColor;
            return this;
        }

        public TSDKToolBarBundle build(){
            return bundle;
        }
    }
}
