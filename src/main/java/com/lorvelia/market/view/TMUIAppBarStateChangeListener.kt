/*
 * Maps each offset to a state and keeps the last one, calling onStateChanged only when it differs.
 * Because it starts at IDLE, a first offset partway through reports nothing.
 */
package com.lorvelia.market.view

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Reports only changes between fully expanded, fully collapsed and in between.
 */
abstract class TMUIAppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State { EXPANDED, COLLAPSED, IDLE }

    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            // Uses >= against the scroll range, e.g. offset -200 with a range of 200 counts as
            // collapsed.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State)
}
