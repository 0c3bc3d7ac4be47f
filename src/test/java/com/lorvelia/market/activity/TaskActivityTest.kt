/*
 * Holds the helpers shared by the check-form tests, and the tests for TaskActivity. shootPhoto
 * feeds a file through a picture list's add slot and the picture selector. openCheck opens a form
 * with a check page's extras, and press clicks past the toast throttle and returns the toast.
 * submissions reads what the server recorded. The tests step forms through their validation
 * toasts, designer picking and recording, then inspect the single submission.
 */
package com.lorvelia.market.activity

import android.Manifest.permission
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.adapter.PhotosAdapter
import com.lorvelia.market.repository.TUniversalToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Takes a photo with a picture list's add slot; the camera's shot (a blank one unless given) comes back through the selector's listener. */
internal fun AppTest.shootPhoto(pictures: RecyclerView, shot: File? = null) {
    // The count before the shot; the helper returns only once the list holds one more picture.
    val taken = (pictures.adapter as PhotosAdapter).datas.size
    // Clearing the listener first means a listener seen below can only come from this click.
    PictureSelectionConfig.listener = null
    // The add slot is the list's last child.
    pictures.getChildAt(pictures.childCount - 1).findViewById<View>(R.id.iv_photo).performClick()
    fun cameraChoice() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_camera)
    // The click either opens the selector directly or first shows a dialog with a camera choice,
    // so the wait accepts either.
    idleUntil { PictureSelectionConfig.listener != null || cameraChoice() != null }
    cameraChoice()?.performClick()
    idleUntil { PictureSelectionConfig.listener != null }
    val photo = shot ?: File(RuntimeEnvironment.getApplication().cacheDir, "shot${System.nanoTime()}.jpg")
    // Without a given file, a blank 320x240 JPEG is written so there is a real image to add.
    if (shot == null) photo.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // Hands the photo to the selector's listener as if the camera returned it, with the same path
    // as path, compressed path and real path.
    PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path; realPath = photo.path }))
    idleUntil(15000) { (pictures.adapter as PhotosAdapter).datas.size == taken + 1 }
}

/** Opens a check form as the web screen's toCheckPage does and waits for its items. */
internal fun <T : TaskActivity> AppTest.openCheck(cls: Class<T>, checkType: Int): T {
    // Permissions are granted up front for the form's photo, location and recording steps.
    login()
    RecordUtil.init(RuntimeEnvironment.getApplication()) // as the main web screen does
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE,
        permission.WRITE_EXTERNAL_STORAGE, permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.RECORD_AUDIO)
    val activity = start(Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)
        .putExtra("configId", TaskActivity.ConfigId).putExtra("checkType", checkType).putExtra("relateCode", "RC-$checkType")))
    // rv_pic exists only once the form's items have been built.
    idleUntil { activity.findViewById<View>(R.id.rv_pic) != null }
    return activity
}

/** Presses the button and returns what it toasts, past the form toasts' 3-second throttle. */
internal fun AppTest.press(button: View): String? {
    // The last-toast time is a private static field; zeroing it by reflection lets the next toast
    // pass the 3-second throttle.
    TUniversalToast::class.java.getDeclaredField("toastShowTimeMillis").apply { isAccessible = true }.setLong(null, 0L)
    // With old toasts cleared, latestToast returns only one shown by this click, or null if it
    // showed none.
    ShadowToast.reset()
    button.performClick()
    return latestToast()
}

internal fun AppTest.submissions(): List<JsonObject> = JsonParser.parseString(server.records("submissions")).asJsonArray.map { it.asJsonObject }

class TaskActivityTest : AppTest() {

    @Test
    fun checkType5ValidatesThenUploadsAndSubmitsThroughTheQueue() {
        val activity = openCheck(TaskActivity::class.java, 5)
        assertEquals("门店检查", activity.findViewById<TextView>(R.id.txt_title).text.toString())
        val submit = activity.findViewById<View>(R.id.btn_submit)
        assertEquals("图片项需要上传至少一张图片", press(submit))
        shootPhoto(activity.findViewById(R.id.rv_pic))
        assertEquals("完成总结属于必填，请检查", press(submit))
        activity.findViewById<EditText>(R.id.et_rich_text_content).setText("三人到场，培训合格")
        press(submit)

        // Done only when the server holds the submission and the status dialog reads success.
        idleUntil(15000) { submissions().isNotEmpty() && ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_status)?.text == "提交成功" }
        val sent = submissions().single()
        assertEquals("RC-5", sent["relateCode"].asString)
        assertEquals(5, sent["checkType"].asInt)
        assertEquals(531089, sent["decId"].asInt)
        assertEquals("三人到场，培训合格", sent["summary"].asString)
        val picture = sent["dosNewInfoCheckTaskList"].asJsonArray.single().asJsonObject
        assertEquals(1, picture["taskType"].asInt)
        // The picture entry carries the uploaded file's path.
        assertTrue(picture.toString(), picture.toString().contains("delivery/"))
        assertEquals("提交成功", latestToast())
        // Confirming the status dialog closes the form.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkType1NeedsDesignersPickedFromTheCompanyThenARecording() {
        val activity = openCheck(TaskActivity::class.java, 1)
        assertEquals("拜访记录", activity.findViewById<TextView>(R.id.txt_title).text.toString())
        shootPhoto(activity.findViewById(R.id.rv_pic))
        val submit = activity.findViewById<View>(R.id.btn_submit)
        assertEquals("请选择参与演练的设计师账号后再提交", press(submit))

        activity.findViewById<View>(R.id.txt_select).performClick()
        // The select dialog is expected to list two designers from the company.
        idleUntil { activity.selectDialog.view?.findViewById<RecyclerView>(R.id.rv_content)?.childCount == 2 }
        val rows = activity.selectDialog.requireView().findViewById<RecyclerView>(R.id.rv_content)
        // The avatar loads from a URL, so the test waits for the first one before tapping rows.
        idleUntil { rows.getChildAt(0).findViewById<ImageView>(R.id.img_head).drawable != null } // the avatar, from its URL
        // Taps toggle a row. The second row picks 20002, tapping it again empties the selection,
        // and the next two taps pick 20001 and then 20002.
        rows.getChildAt(1).performClick()
        assertEquals(listOf(20002), activity.selectDesigner.map { it.accountId })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_select_title).visibility)
        rows.getChildAt(1).performClick()
        assertTrue(activity.selectDesigner.isEmpty())
        rows.getChildAt(0).performClick()
        rows.getChildAt(1).performClick()
        activity.selectDialog.dismiss()
        idleFor(50)
        // a quick second tap on a picked designer's delete removes no other one
        activity.findViewById<RecyclerView>(R.id.rv_select).getChildAt(1).findViewById<View>(R.id.img_delete).apply { performClick(); performClick() }
        assertEquals(listOf(20001), activity.selectDesigner.map { it.accountId })

        assertEquals("录音项需要录制，才可提交", press(submit))

        // Starts recording and lets it run 2.2 s before it is stopped and ended in the dialog.
        activity.findViewById<View>(R.id.layout_init_record).performClick()
        idleFor(2200)
        activity.findViewById<View>(R.id.layout_record_ing).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick() // 结束
        // The lookup may return null, so the summary is set only when this form has that field.
        activity.findViewById<EditText?>(R.id.et_rich_text_content)?.setText("沟通顺利")
        press(submit) // the recording is uploaded first, then the form goes through the queue
        idleFor(6000) // the upload dialog hands over to the submit after its 3-second tip
        val sent = submissions().single().toString()
        // contentExt holds the remaining designer's account id, and the uploaded recording's path
        // is also in the submission.
        assertTrue(sent, sent.contains("\"contentExt\":\"20001\"") && sent.contains("visitRecord/"))
    }
}
