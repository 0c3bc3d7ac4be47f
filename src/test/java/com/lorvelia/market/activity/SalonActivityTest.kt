package com.lorvelia.market.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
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
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { time.text.contains(":") }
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
}
