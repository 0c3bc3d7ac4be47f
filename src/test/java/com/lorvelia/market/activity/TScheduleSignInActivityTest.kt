package com.lorvelia.market.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.adapter.PhotosAdapter
import com.lorvelia.market.record.RecordUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class TScheduleSignInActivityTest : AppTest() {
    @After
    fun reset() {
        RecordUtil.stop()
        System.clearProperty("baidu.location")
    }

    @Test
    fun doorPhotoAndLocationSignInThePlanAndReturnThePosition() {
        login()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.RECORD_AUDIO)
        System.setProperty("baidu.location", "22.5491,114.0651,深圳市福田区福华三路88号") // at the customer's door
        DataSet.recordingPopupConfigModel = null
        val activity = start(Robolectric.buildActivity(TScheduleSignInActivity::class.java, Intent(app, TScheduleSignInActivity::class.java)
            .putExtra("planId", 9001).putExtra("customerName", "福田星河装饰设计").putExtra("oldAddress", "旧地址")))
        idleUntil { activity.findViewById<android.widget.TextView>(R.id.tv_location_act_schedule_sign_in).text.isNotEmpty() }
        val signIn = activity.findViewById<android.view.View>(R.id.btn_sign_in_act_schedule_sign_in)
        signIn.performClick()
        assertEquals("请进行拍照后再签到", latestToast())

        // the door photo: the add slot opens the camera, whose shot comes back through the selector's listener
        activity.findViewById<RecyclerView>(R.id.rv_camera).getChildAt(0).findViewById<android.view.View>(R.id.iv_photo).performClick()
        idleUntil { PictureSelectionConfig.listener != null }
        val photo = File(activity.cacheDir, "door.jpg")
        photo.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path; realPath = photo.path }))
        idleUntil(15000) { (activity.findViewById<RecyclerView>(R.id.rv_camera).adapter as PhotosAdapter).datas.size == 1 }

        signIn.performClick()
        idleUntil(15000) { activity.isFinishing }
        assertEquals("签到成功", latestToast())
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(9001, result.getIntExtra("signLocationPlanId", 0))
        assertEquals(22.5491, result.getDoubleExtra("signLocationLat", 0.0), 1e-9)
        assertEquals(114.0651, result.getDoubleExtra("signLocationLng", 0.0), 1e-9)
        assertEquals("深圳市福田区福华三路88号", result.getStringExtra("signLocationNewAddress"))
        assertEquals("旧地址", result.getStringExtra("signLocationOldAddress"))
        val plan = JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == 9001 }
        assertEquals(1, plan["state"].asInt)
        assertEquals(activity.getString(R.string.ocr_default), plan["doorOcrTxt"].asString)
        assertEquals(1, plan["imgUrlList"].asJsonArray.size())
        idleUntil { RecordUtil.isRecording("9001") }
    }
}
