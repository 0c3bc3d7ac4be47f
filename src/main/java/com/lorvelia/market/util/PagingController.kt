/*
 * Loads a list one page at a time. loadNextPage asks onLoadMore for currentPage and blocks further
 * requests until onPageLoaded reports the result. A success moves to the next page and records
 * whether that was the last one. The scroll listener calls loadNextPage when a downward scroll
 * nears the end. The caller must call onPageLoaded after every request, or loading stays blocked.
 */
package com.lorvelia.market.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @param threshold 剩余多少个Item时触发加载（默认5个）
 * @param startPage 起始页码（默认1）
 * @param onLoadMore 加载回调（参数：要加载的页码）
 */
class PagingController(
    private val threshold: Int = 5,
    private val startPage: Int = 1,
    private val onLoadMore: (page: Int) -> Unit
) {

    private var isLoading = false// 是否正在加载数据
    private var isLastPage = false // 是否已无更多数据
    /**
     * The page number to be requested next.
     */
    private var currentPage = startPage  // 当前页码

    // 重置分页状态
    fun reset() {
        currentPage = startPage
        isLoading = false
        isLastPage = false
    }

    // 加载完成回调（需在接口返回后调用）
    fun onPageLoaded(success: Boolean, isLastPage: Boolean) {
        if (success) {
            // A failure keeps the page number, so the next trigger asks for the same page again.
            currentPage++  // 页码自增
            this.isLastPage = isLastPage // 更新状态
        }
        isLoading = false // 结束加载状态
    }

    /**
     * 绑定到RecyclerView（仅LinearLayoutManager生效）
     * @param recyclerView 需要监听的RecyclerView
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // 仅在向下滚动时触发
                if (dy > 0 && !isLoading && !isLastPage) {
                    // 获取布局管理器
                    val layoutManager = rv.layoutManager as? LinearLayoutManager
                        ?: return  // 非LinearLayoutManager直接退出

                    val totalItemCount = layoutManager.itemCount  // 总条目数
                    // Example: with 20 items and threshold 5, a load starts once the last visible
                    // position reaches 15, because 20 <= 15 + 5.
                    val lastVisibleItem =
                        layoutManager.findLastVisibleItemPosition()  // 最后可见项

                    // 当剩余条目 ≤ threshold 时触发加载
                    if (totalItemCount <= (lastVisibleItem + threshold)) {
                        loadNextPage()
                    }
                }
            }
        })
    }

    // 手动触发加载首页（如下拉刷新后调用）
    fun loadFirstPage() {
        // reset() clears isLoading, so startPage is requested even while an earlier request is
        // still pending.
        reset()
        loadNextPage()
    }

    // 核心加载逻辑
    fun loadNextPage() {
        if (!isLoading && !isLastPage) {
            isLoading = true
            onLoadMore(currentPage)
        }
    }
}
