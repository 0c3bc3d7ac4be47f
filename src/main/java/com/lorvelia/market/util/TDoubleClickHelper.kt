/*
 * Throttles repeated actions: each check compares the current time with the last accepted time for
 * its slot and, only when more than the interval has passed, records the new time and returns
 * true.
 */
package com.lorvelia.market.util

/**
 *
 * @ClassName:      TDoubleClickHelper
 * @Description:    默认点击间隔是500ms
 */
object TDoubleClickHelper {

    private const val CLICK_DELAY = 500
    private var mLastClickTime: Long = 0
    private var mLastClickTime2: Long = 0
    private var mLastClickTime3: Long = 0
    /**
     * Last accepted time per tag, used only by intercept; entries are never removed.
     */
    private val sTimeGroup = HashMap<String, Any>()

    @Deprecated("")
    fun clickIntercept(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Math.abs lets a backwards clock jump still pass once the gap exceeds 500 ms; a gap of
        // exactly 500 ms is rejected.
        val click = (CLICK_DELAY < Math.abs(currentTime - mLastClickTime))
        if (click) {
            mLastClickTime = currentTime
        }
        return click
    }

    fun homeResumeIntercept(): Boolean {
        val currentTime = System.currentTimeMillis()
        val click = (CLICK_DELAY < Math.abs(currentTime - mLastClickTime2))
        if (click) mLastClickTime2 = currentTime
        return click
    }

    fun pointReportIntercept(): Boolean {
        val currentTime = System.currentTimeMillis()
        val click = (100 < Math.abs(currentTime - mLastClickTime3))
        if (click) mLastClickTime3 = currentTime
        return click
    }

    /**
     * 按当前打印tag，拦截操作
     */
    @JvmOverloads
    fun intercept(tag: String, intervalMillis: Long = CLICK_DELAY.toLong()): Boolean {
        // A tag not seen before starts from 0, so its first call passes.
        val lastTime = sTimeGroup.get(tag) as Long? ?: 0L
        val currentTime = System.currentTimeMillis()
        val click = intervalMillis < Math.abs(currentTime - lastTime)
        if (click) {
            sTimeGroup[tag] = currentTime
        }
        return click
    }

}
