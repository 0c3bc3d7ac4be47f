/*
 * Robolectric tests of three helpers. The first writes to a named key-value store, reads it back
 * through a second getInstance with the same name and compares it with the default store. The
 * others check the Chinese weekday and same-day tests on time stamps, and dp-to-pixel rounding at
 * hdpi.
 */
package com.lorvelia.supreme.sdk.utils

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TSDKUtilsTest {
    @Test
    fun namedStoresKeepEachTypeApartAndMissingValuesReadAsDefaults() {
        val store = TSDKSPUtils.getInstance("upload_file")
        store.put("name", "a.mp3")
        store.put("count", 3)
        store.putLong("time", 1L shl 40)
        store.putBoolean("shown", true)
        val same = TSDKSPUtils.getInstance("upload_file")
        assertEquals("a.mp3", same.getString("name"))
        assertEquals(3, same.getInt("count"))
        assertEquals(1L shl 40, same.getLong("time", -1))
        assertTrue(same.getBoolean("shown", false))
        // Exactly the four keys written here are in the "upload_file" store, one per value type.
        assertEquals(setOf("name", "count", "time", "shown"), same.mmkv.allKeys()!!.toSet())

        val other = TSDKSPUtils.getInstance()
        assertFalse(other.contains("name"))
        // With no default given, a missing string reads as "" and a missing int as -1.
        assertEquals("", other.getString("name"))
        assertEquals("x", other.getString("name", "x"))
        assertEquals(-1, other.getInt("count"))
        store.remove("name")
        assertFalse(store.contains("name"))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun weekNamesTodayAndDpRounding() {
        val day = Calendar.getInstance().apply { set(2024, Calendar.JUNE, 2, 12, 0) } // a Sunday
        assertEquals("星期日", TSDKTimeUtils.getChineseWeek(day.timeInMillis))
        // Six days on is 8 June 2024, a Saturday.
        day.add(Calendar.DAY_OF_MONTH, 6)
        assertEquals("星期六", TSDKTimeUtils.getChineseWeek(day.timeInMillis))

        val now = Calendar.getInstance()
        assertTrue(TSDKTimeUtils.isToday(now.timeInMillis))
        // The same moment a year back is not today, even though its day of month and time match.
        now.add(Calendar.YEAR, -1)
        assertFalse(TSDKTimeUtils.isToday(now.timeInMillis))

        // density 1.5: rounded to the nearest pixel
        assertEquals(listOf(2, 5, 6), listOf(1, 3, 4).map { TSDKDensityUtils.dip2px(it) })
    }
}
