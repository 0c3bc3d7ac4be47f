/*
 * Holds the settings for status pages: layout ids, tip texts, image ids, title color, click
 * listener, back flag and a map from custom status codes to layouts. merge copies only the values
 * that are set in another config (non-zero ids and color, non-empty text, positive image ids,
 * non-null listener, non-empty map). A partial config can therefore overlay defaults, and the copy
 * constructor relies on this. generateStatusCode issues new codes above maxStatus, meant for
 * addCustomStatus.
 */
package com.obtenor.tmui.common.pagestatus;

import android.text.TextUtils;
import android.util.SparseIntArray;

public class PageStatusConfig {

    /**
     * 无网络布局.
     */
    private int layoutNoNetwork;
    /**
     * 网络错误布局.
     */
    private int layoutNetError;
    /**
     * 空数据布局.
     */
    private int layoutEmpty;
    /***
     * 加载中布局.
     */
    private int layoutLoading;
    /**
     * 半透明的加载中布局.
     */
    private int layoutLoadingTranslucent;

    /****** 文字 *******/

    private String noNetworkTip;
    private String netErrorTip;
    private String emptyDataTip;
    private String loadingTip;
    private String netErrorSubTip;
    private String noNetworkSubTip;
    private String emptyDataSubTip;
    /**
     * 空数据页面的图片
     */
    private int emptyImage;
    /**
     * 网络错误页面的图片
     */
    private int netErrorImage;
    /**
     * 无网络页面的图片
     */
    private int noNetworkImage;
    /**
     * title字体颜色
     */
    private int titleTextColor;

    /**
     * 状态页点击事件监听.
     */
    private OnPageClickListener onPageClickListener;

    /**
     * Null until the first addCustomStatus call, and its getter returns this same instance, so
     * changes a caller makes to it change this config.
     */
    private SparseIntArray customStatusLayoutMap;

    /**
     * Starts at 6, the largest code the IPageStatusBehavior defaults send, so codes generated here
     * do not clash with them.
     */
    private int maxStatus = 6;

    private boolean isShowBack;

    public PageStatusConfig() {
    }

    /**
     * Starts from the field defaults and copies over only what is set in the source. The custom
     * status map is shared by reference, not duplicated.
     */
    public PageStatusConfig(PageStatusConfig pageStatusConfig) {
        merge(pageStatusConfig);
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /**
     * Pre-increments, so on a fresh config the first call returns 7 and the next 8; the counter
     * belongs to this instance and merge overwrites it.
     */
    public int generateStatusCode() {
        return ++maxStatus;
    }

    public int getLayoutEmpty() {
        return layoutEmpty;
    }

    public void setLayoutEmpty(int layoutEmpty) {
        this.layoutEmpty = layoutEmpty;
    }

    public int getLayoutLoading() {
        return layoutLoading;
    }

    public void setLayoutLoading(int layoutLoading) {
        this.layoutLoading = layoutLoading;
    }

    public int getLayoutNoNetwork() {
        return layoutNoNetwork;
    }

    public void setLayoutNoNetwork(int layoutNoNetwork) {
        this.layoutNoNetwork = layoutNoNetwork;
    }

    public int getLayoutLoadingTranslucent() {
        return layoutLoadingTranslucent;
    }

    public void setLayoutLoadingTranslucent(int layoutLoadingTranslucent) {
        this.layoutLoadingTranslucent = layoutLoadingTranslucent;
    }

    public OnPageClickListener getOnPageClickListener() {
        return onPageClickListener;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    public String getNetErrorTip() {
        return netErrorTip;
    }

    public void setNetErrorTip(String netErrorTip) {
        this.netErrorTip = netErrorTip;
    }

    public String getEmptyDataTip() {
        return emptyDataTip;
    }

    public void setEmptyDataTip(String emptyDataTip) {
        this.emptyDataTip = emptyDataTip;
    }

    public String getLoadingTip() {
        return loadingTip;
    }

    public void setLoadingTip(String loadingTip) {
        this.loadingTip = loadingTip;
    }

    public String getNetErrorSubTip() {
        return netErrorSubTip;
    }

    public void setNetErrorSubTip(String netErrorSubTip) {
        this.netErrorSubTip = netErrorSubTip;
    }

    public String getNoNetworkSubTip() {
        return noNetworkSubTip;
    }

    public void setNoNetworkSubTip(String noNetworkSubTip) {
        this.noNetworkSubTip = noNetworkSubTip;
    }

    public String getEmptyDataSubTip() {
        return emptyDataSubTip;
    }

    public void setEmptyDataSubTip(String emptyDataSubTip) {
        this.emptyDataSubTip = emptyDataSubTip;
    }

    public int getLayoutNetError() {
        return layoutNetError;
    }

    public void setLayoutNetError(int layoutNetError) {
        this.layoutNetError = layoutNetError;
    }

    public String getNoNetworkTip() {
        return noNetworkTip;
    }

    public void setNoNetworkTip(String noNetworkTip) {
        this.noNetworkTip = noNetworkTip;
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    public void setEmptyImage(int emptyImage) {
        this.emptyImage = emptyImage;
    }

    public int getNetErrorImage() {
        return netErrorImage;
    }

    public void setNetErrorImage(int netErrorImage) {
        this.netErrorImage = netErrorImage;
    }

    public int getNoNetworkImage() {
        return noNetworkImage;
    }

    public void setNoNetworkImage(int noNetworkImage) {
        this.noNetworkImage = noNetworkImage;
    }

    /**
     * 添加自定义状态页面.
     *
     * @param status 状态页的状态
     * @param layout 自定义的布局
     */
    public void addCustomStatus(int status, int layout) {
        if (customStatusLayoutMap == null) {
            customStatusLayoutMap = new SparseIntArray();
        }
        // Putting a status that is already present replaces its layout.
        customStatusLayoutMap.put(status, layout);
    }

    public boolean isShowBack() {
        return isShowBack;
    }

    public void setShowBack(boolean showBack) {
        isShowBack = showBack;
    }

    public SparseIntArray getCustomStatusLayoutMap() {
        return customStatusLayoutMap;
    }

    /**
     * Returns this so calls can be chained; a null argument leaves the config unchanged.
     */
    PageStatusConfig merge(PageStatusConfig pageStatusConfig) {
        if (pageStatusConfig != null) {
            // 先判断默认状态是否有变化（非零值）
            if (pageStatusConfig.getLayoutNoNetwork() != 0) {
                setLayoutNoNetwork(pageStatusConfig.getLayoutNoNetwork());
            }
            if (pageStatusConfig.getLayoutNetError() != 0) {
                setLayoutNetError(pageStatusConfig.getLayoutNetError());
            }
            if (pageStatusConfig.getLayoutEmpty() != 0) {
                setLayoutEmpty(pageStatusConfig.getLayoutEmpty());
            }
            if (pageStatusConfig.getLayoutLoading() != 0) {
                setLayoutLoading(pageStatusConfig.getLayoutLoading());
            }
            if (pageStatusConfig.getLayoutLoadingTranslucent() != 0) {
                setLayoutLoadingTranslucent(pageStatusConfig.getLayoutLoadingTranslucent());
            }

            // 再查看是否有自定义的状态页，有则直接使用该映射
            if (pageStatusConfig.getCustomStatusLayoutMap() != null && pageStatusConfig.getCustomStatusLayoutMap().size() > 0) {
                // The source map replaces this one as a whole instead of merging entries: if this
                // config holds {7→a} and the source holds {8→b}, the result is {8→b} only.
                customStatusLayoutMap = pageStatusConfig.getCustomStatusLayoutMap();
            }
            if (pageStatusConfig.getOnPageClickListener() != null) {
                setOnPageClickListener(pageStatusConfig.getOnPageClickListener());
            }

            // TextUtils.isEmpty is true for both null and "", so neither can overwrite a tip
            // already set here.
            if (!TextUtils.isEmpty(pageStatusConfig.getEmptyDataTip())) {
                setEmptyDataTip(pageStatusConfig.getEmptyDataTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getLoadingTip())) {
                setLoadingTip(pageStatusConfig.getLoadingTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getNetErrorTip())) {
                setNetErrorTip(pageStatusConfig.getNetErrorTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getNoNetworkTip())) {
                setNoNetworkTip(pageStatusConfig.getNoNetworkTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getNetErrorSubTip())) {
                setNetErrorSubTip(pageStatusConfig.getNetErrorSubTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getEmptyDataSubTip())) {
                setEmptyDataSubTip(pageStatusConfig.getEmptyDataSubTip());
            }
            if (!TextUtils.isEmpty(pageStatusConfig.getNoNetworkSubTip())) {
                setNoNetworkSubTip(pageStatusConfig.getNoNetworkSubTip());
            }
            // Images are copied only when positive, while layouts use != 0, so a negative image id
            // is skipped.
            if (pageStatusConfig.getNetErrorImage() > 0) {
                setNetErrorImage(pageStatusConfig.getNetErrorImage());
            }
            if (pageStatusConfig.getNoNetworkImage() > 0) {
                setNoNetworkImage(pageStatusConfig.getNoNetworkImage());
            }
            if (pageStatusConfig.getEmptyImage() > 0) {
                setEmptyImage(pageStatusConfig.getEmptyImage());
            }
            // A color of 0 counts as unset and is not copied.
            if (pageStatusConfig.getTitleTextColor() != 0) {
                setTitleTextColor(pageStatusConfig.getTitleTextColor());
            }
            // Copied without any check, so a source with false turns off a back button enabled
            // here.
            setShowBack(pageStatusConfig.isShowBack());

            // 当前已有状态值最大的一个。
            maxStatus = pageStatusConfig.maxStatus;
        }
        return this;
    }

}
