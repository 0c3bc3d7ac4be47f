/*
 * Drives the salon check form from an empty submit to a sent one. It checks that a time is asked
 * for first and picks an hour by dragging the time dialog's hour wheel. It then checks the picture
 * requirement, adds a photo and a summary, and compares the single recorded submission with what
 * was picked.
 */
package com.lorvelia.market.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.EditText
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

class SalonActivityTest : AppTest() {

    @Test
    fun salonTimeIsPickedAndSubmittedWithTheForm() {
        val activity = openCheck(SalonActivity::class.java, 15)
        val submit = activity.findViewById<View>(R.id.btn_submit)
        assertEquals("请选择沙龙时间", press(submit))

        val time = activity.findViewById<TextView>(R.id.tv_tip) // the first item's tip is the time picker
        time.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        idleFor(100)
        // the hour wheel (the date wheels have ids) turned by a finger
        val hour = wheels(dialog.window!!.decorView).first { it.id == View.NO_ID }
        val before = hour.value
        val down = SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Eleven events, 100 ms apart, each 15 px higher than the last, make a 150 px upward
            // drag over one second from the wheel's centre. Step 0 is DOWN, step 10 is UP and the
            // rest are MOVE, so the wheel scrolls away from its old value.
            hour.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100L, action, hour.width / 2f, hour.height / 2f - i * 15f, 0))
            idleFor(20)
        }
        idleFor(500)
        assertNotEquals(before, hour.value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { time.text.contains(":") }
        // The tip reads in the form y-M-d H:m, so splitting on the space and the colon gives date,
        // hour and minute, and index 1 is the hour.
        assertEquals(hour.value.toString(), time.text.split(" ", ":")[1])
        // Parsed with the same pattern and divided by 1000, the shown time becomes the epoch
        // seconds expected in startSalonTime.
        val picked = SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault()).parse(time.text.toString())!!.time / 1000
        assertEquals("图片项需要上传至少一张图片", press(submit))

        shootPhoto(activity.findViewById(R.id.rv_pic))
        activity.findViewById<EditText>(R.id.et_rich_text_content).setText("到场十二人")
        submit.performClick()
        idleUntil(15000) { submissions().isNotEmpty() }
        val sent = submissions().single()
        assertEquals(15, sent["checkType"].asInt)
        assertEquals(picked, sent["startSalonTime"].asLong)
        assertEquals("到场十二人", sent["summary"].asString)
        assertTrue(sent["dosNewInfoCheckTaskList"].asJsonArray.single().toString().contains("delivery/"))
    }

    /**
     * Collects every NumberPicker under a view, depth first, so the dialog's wheels are found
     * without knowing its layout.
     */
    private fun wheels(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
        else -> emptyList()
    }
}
