/*
 * Checks the map search screen when it is started with a city. A keyword fills the list from the
 * stub server, and a new keyword restarts paging. Scrolling to the end loads further pages until
 * the city's places run out. Tapping a row returns that place as the result and finishes the
 * screen.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MapSearchActivityTest : AppTest() {

    @Test
    fun searchesTheCityPageByPageAndReturnsThePickedPlace() {
        // as the whole-map tab starts it
        val activity = start(Robolectric.buildActivity(MapSearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MapSearchActivity::class.java).putExtra("searchCity", "深圳市")))
        // the screen opens the soft keyboard, not the keyboard-shortcuts helper
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .none { it.action == "com.android.intent.action.SHOW_KEYBOARD_SHORTCUTS" })
        val edit = activity.findViewById<EditText>(R.id.edit_search)
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Reads the adapter's names afresh on each call, so every assertion sees the list as it
        // stands after the latest load.
        fun titles() = activity.adapter!!.data.map { it.name }

        edit.setText("公园")
        idleUntil { titles().isNotEmpty() }
        // The exact order is asserted, so the list must keep the order in which the results
        // arrive.
        assertEquals(listOf("深圳湾公园", "莲花山公园", "洪湖公园", "宝安中心公园"), titles())

        // a new keyword starts again from its first page (10 places)
        edit.setText("深圳市")
        // A fixed wait is used rather than idleUntil, because the list is already non-empty from
        // the previous keyword; 100 ms must cover the reply.
        idleFor(100)
        assertEquals(10, titles().size)
        // scrolling to the end loads the next pages: 23 places in the city, then no more
        repeat(4) { list.scrollBy(0, 5000); idleFor(100) }
        assertEquals(23, titles().size)
        // The set size matching the list size shows that no page was appended twice.
        assertEquals(23, titles().toSet().size)

        list.scrollToPosition(0)
        idleFor(100)
        // Position 1 rather than 0 shows that the tapped row, not simply the first one, is
        // returned.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<PoiInfo>("search")!!
        assertEquals(titles()[1], picked.name)
        assertTrue(picked.location.latitude > 22)
    }
}
