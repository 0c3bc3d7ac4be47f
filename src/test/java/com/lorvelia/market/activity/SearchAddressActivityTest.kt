package com.lorvelia.market.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.model.JSCityModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SearchAddressActivityTest : AppTest() {

    @Test
    fun typedPlaceIsPickedAndReturnedWithItsRegion() {
        login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // what WebActivity's areaMaps sends
        val city = JSCityModel(JSONObject("""{"lng":114.0603,"lat":22.5372,"address":"会展中心","cityName":"深圳"}"""))
        val activity = start(Robolectric.buildActivity(SearchAddressActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchAddressActivity::class.java).putExtra("extras_selector_city", city)))
        activity.findViewById<EditText>(R.id.et_txt).setText("海岸城")
        val list = activity.findViewById<RecyclerView>(R.id.rv_address_list)
        idleFor(300) // the search waits for a 200 ms pause in typing
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        assertEquals("广东省深圳市南山区文心五路33号", activity.findViewById<EditText>(R.id.et_txt).text.toString())

        activity.onClick(activity.findViewById(R.id.tv_confirm))
        idleUntil { activity.isFinishing }
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val address = JSONObject(result.resultIntent.getStringExtra("flag_selector_address")!!)
        assertEquals("南山区", address.getString("townName"))
        assertEquals("深圳市", address.getString("cityName"))
        assertEquals(22.51963, address.getDouble("latitude"), 1e-6)
        assertEquals(113.948422, address.getDouble("longitude"), 1e-6)
        assertEquals("广东省深圳市南山区文心五路33号", address.getString("addressDetail"))
    }
}
