/*
 * Checks the address picker. Confirm refuses a missing or blank address, and the locate button
 * fills in the current fix. A typed search lists places; the first one, tapped and confirmed,
 * finishes the screen with RESULT_OK. The chosen place comes back as JSON under
 * flag_selector_address, with its region, coordinates and detail.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchAddressActivityTest : AppTest() {

    @Test
    fun aSearchedPlaceIsReturnedWithItsRegion() {
        login()
        grantLocation()
        val activity = launch(SearchAddressActivity::class.java) // web "areaMaps" without a point, no fix yet
        val confirm = activity.findViewById<View>(R.id.tv_confirm)
        val text = activity.findViewById<EditText>(R.id.et_txt)
        activity.onClick(confirm)
        assertEquals("请选择地址", latestToast())
        idleFor(100) // the fix arrives; "定位" takes it
        activity.onClick(activity.findViewById(R.id.tv_location))
        assertEquals("广东省深圳市福田区福华三路111号", text.text.toString())
        text.setText("")
        activity.onClick(confirm)
        assertEquals("请输入详细地址", latestToast())

        text.setText("海岸城")
        idleFor(300) // the search waits for a 200 ms pause in typing
        val list = activity.findViewById<RecyclerView>(R.id.rv_address_list)
        // The list fills only after the delayed search has answered, so the test waits for a first
        // row before tapping.
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        assertEquals("广东省深圳市南山区文心五路33号", text.text.toString())
        activity.onClick(confirm)
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val address = JSONObject(shadowOf(activity).resultIntent.getStringExtra("flag_selector_address")!!)
        // cityName and townName are checked as one joined string; the 1e-6 tolerance below allows
        // only rounding in the coordinates.
        assertEquals("深圳市南山区", address.getString("cityName") + address.getString("townName"))
        assertEquals(22.51963, address.getDouble("latitude"), 1e-6)
        assertEquals(113.948422, address.getDouble("longitude"), 1e-6)
        assertEquals("广东省深圳市南山区文心五路33号", address.getString("addressDetail"))
    }
}
