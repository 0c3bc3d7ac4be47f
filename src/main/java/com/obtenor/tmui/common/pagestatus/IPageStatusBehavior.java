/*
 * Lets a page switch status views through the single method showCustomStatusView; each default
 * method only passes a fixed code, and showNormalView and hideLoadView both send 6.
 */
package com.obtenor.tmui.common.pagestatus;

/**
 * 状态页面展示行為.
 */
public interface IPageStatusBehavior {
    /**
     * 空白页.
     */
    default void showEmptyView() {
        showCustomStatusView(3);
    }

    default void showNormalView() {
        showCustomStatusView(6);
    }

    default void showLoadView() {
        showCustomStatusView(1);
    }

    default void hideLoadView() {
        showCustomStatusView(6);
    }

    /**
     * 进入网络错误状态.
     */
    default void showNetErrorView() {
        showCustomStatusView(5);
    }

    /**
     * 进入无网络状态.
     */
    default void showNoNetErrorView() {
        showCustomStatusView(4);
    }

    /**
     * 显示自定义状态页.
     *
     * @param customStatus 自定义的状态
     */
    void showCustomStatusView(int customStatus);
}
