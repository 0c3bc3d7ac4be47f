/*
 * Tests the plan sign-in screen, opened with the extras the calendar's sign-in button sends. The
 * first test waits for a location and checks that a photo is required. It then photographs a drawn
 * shop sign whose text comes back from recognition, and confirms the address dialog. Finally it
 * checks the screen's result, the stored plan, the plan's recording and a repeated address check.
 * The second test starts another plan's recording first and checks both answers to the prompt.
 */
package com.lorvelia.market.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.model.CheckUpdateAddressModel
import com.lorvelia.market.model.RecordingPopupConfigModel
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class TScheduleSignInActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() {
        login()
        RecordUtil.init(app) // as the main web screen does before any sign-in
        shadowOf(app).grantPermissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.RECORD_AUDIO)
    }

    @After
    fun stopRecording() {
        // RecordUtil and DataSet hold state outside the test object, so a recording or popup
        // config left here would carry into the next test.
        RecordUtil.stop()
        DataSet.recordingPopupConfigModel = null
    }

    // what the calendar's sign-in button sends
    private fun open() = start(Robolectric.buildActivity(TScheduleSignInActivity::class.java, Intent(app, TScheduleSignInActivity::class.java)
        .putExtra("planId", 9001).putExtra("customerName", "福田星河装饰设计").putExtra("oldAddress", "旧地址")))

    @Test
    fun doorPhotoAndLocationCheckSignInThePlanAndReturnThePosition() {
        val activity = open()
        idleUntil { activity.findViewById<TextView>(R.id.tv_location_act_schedule_sign_in).text.isNotEmpty() }
        val signIn = activity.findViewById<View>(R.id.btn_sign_in_act_schedule_sign_in)
        signIn.performClick()
        assertEquals("请进行拍照后再签到", latestToast())
        val door = File(app.cacheDir, "door.png") // a shop sign: dark letters on white
        // A 320x240 image with large black letters on white gives the recognition step a clear
        // line of text.
        val sign = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        sign.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 320, 240)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.BOLD, 40)
            drawString("STAR HOME", 30, 130)
        }
        ImageIO.write(sign, "png", door)
        shootPhoto(activity.findViewById(R.id.rv_camera), door)
        idleUntil { activity.findViewById<TextView>(R.id.tv_ocr_result).text.toString() == "门头识别：STAR HOME" }

        // the stand-in's position is about 1.4 km from the customer: the server offers to move the address here
        signIn.performClick()
        // The address dialog appears only after the server's reply, and it is recognized by its
        // company-name view.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_company_name) != null }
        val check = ShadowDialog.getLatestDialog()
        assertEquals("福田星河装饰设计", check.findViewById<TextView>(R.id.tv_company_name).text.toString())
        check.findViewById<View>(R.id.btn_confirm).performClick()

        idleUntil(15000) { activity.isFinishing }
        assertEquals("签到成功", latestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent // where the user signed in, for the calendar's judgeAddress
        assertEquals(9001, result.getIntExtra("signLocationPlanId", 0))
        // A 1e-9 tolerance means the fix's coordinates must come back unchanged.
        assertEquals(22.5372, result.getDoubleExtra("signLocationLat", 0.0), 1e-9)
        assertEquals(114.0603, result.getDoubleExtra("signLocationLng", 0.0), 1e-9)
        assertEquals("广东省深圳市福田区福华三路111号", result.getStringExtra("signLocationNewAddress"))
        assertEquals("旧地址", result.getStringExtra("signLocationOldAddress"))
        val plan = JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == 9001 }
        assertEquals(1, plan["state"].asInt)
        assertEquals("STAR HOME", plan["doorOcrTxt"].asString)
        assertEquals(1, plan["imgUrlList"].asJsonArray.size())
        // Recording for the plan starts after sign-in and is keyed by the plan id as a string.
        idleUntil { RecordUtil.isRecording("9001") }

        var again: CheckUpdateAddressModel? = null // confirming moved the customer's address to this position
        // Repeats the address check at the same position. showStatus false shows the server has
        // nothing more to offer once the address was moved.
        TRemoteRepository.checkUpdateAddress("", 9001, 114.0603, 22.5372, object : TReqCallback<CheckUpdateAddressModel>() {
            override fun onSuccess(result: CheckUpdateAddressModel?) { again = result }
        })
        idleUntil { again != null }
        assertFalse(again!!.showStatus)
    }

    @Test
    fun anotherPlansRecordingIsEndedOrTheScreenLeft() {
        DataSet.recordingPopupConfigModel = RecordingPopupConfigModel().apply { enabled = true }
        // The first pass chooses to end the old recording and the second to keep it.
        for (end in listOf(true, false)) {
            RecordUtil.start("9002")
            idleUntil { RecordUtil.isRecording("9002") }
            val activity = open()
            val ask = ShadowDialog.getLatestDialog()
            assertEquals("是否结束上一个录音，开始当前新的录音", ask.findViewById<TextView>(R.id.tv_title).text.toString())
            ask.findViewById<View>(if (end) R.id.tv_ok else R.id.tv_cancel).performClick()
            idleFor(100)
            // Ending stops plan 9002's recording and keeps the screen open; cancelling leaves 9002
            // recording and finishes the screen.
            assertEquals(!end, RecordUtil.isRecording("9002"))
            assertEquals(!end, activity.isFinishing)
            // Stops 9002 in both cases so the next pass starts it fresh.
            RecordUtil.stop()
            idleFor(100)
        }
    }
}
