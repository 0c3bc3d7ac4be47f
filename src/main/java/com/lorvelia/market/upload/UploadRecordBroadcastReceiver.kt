/*
 * Takes upload-result broadcasts and keeps the latest success flag and URL for each plan id in a
 * map shared by the whole process. It then reads the cached meeting config for the broadcast's
 * config and data ids. If that config is still marked as waiting for commit, it queues a
 * RequestDataTask to submit it again.
 */
package com.lorvelia.market.upload

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvelia.market.common.RequestDataTask
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils

private const val TAG = "MyBroadcastReceiver"

class UploadRecordBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * It lives in the companion, so results outlast each receiver instance; there is one entry
         * per plan id.
         */
        private val uploadedRecordDataMap = hashMapOf<String, UploadedRecordData>()

        /**
         * 根据 recordId 获取 uploadedRecordData
         */
        fun getUploadDataById(recordId: String): UploadedRecordData? {
            if (TextUtils.isEmpty(recordId)) {
                return null
            }
            return uploadedRecordDataMap[recordId]
        }

        /**
         * 向 uploadedRecordDataMap 中添加数据
         */
        private fun putUploadData(recordId: String, uploadedRecordData: UploadedRecordData) {
            if (TextUtils.isEmpty(recordId)) {
                return
            }
            uploadedRecordDataMap[recordId] = uploadedRecordData
        }


    }

    override fun onReceive(context: Context?, intent: Intent?) {

        val result = intent?.getBooleanExtra("UPLOAD_RECORD_RESULT", false)
        val uploadRecordPlanId = intent?.getStringExtra("UPLOAD_RECORD_PLAN_ID")
        val uploadRecordUrl = intent?.getStringExtra("UPLOAD_RECORD_URL")
        // Missing ids read as 0. A null intent leaves every value null, and the plan id check
        // below then returns early.
        val configId = intent?.getIntExtra("UPLOAD_RECORD_CONFIG_ID", 0)
        val dataId = intent?.getIntExtra("UPLOAD_RECORD_DATA_ID", 0)


        // TextUtils.isEmpty also rejects null, so the !! below cannot fail.
        if (TextUtils.isEmpty(uploadRecordPlanId)) {
            return
        }

        if (getUploadDataById(uploadRecordPlanId!!) == null) {
            putUploadData(
                uploadRecordPlanId,
                UploadedRecordData(
                    result ?: false, uploadRecordUrl ?: "",
                    uploadRecordPlanId
                )
            )
        } else {
            // A later broadcast for the same plan updates the existing object in place, so anyone
            // already holding it sees the new result.
            getUploadDataById(uploadRecordPlanId)?.apply {
                this.isUploadSuccess = result ?: false
                this.url = uploadRecordUrl ?: ""
            }
        }


        // The cache key comes from configId and dataId. An absent entry reads as an empty string
        // and nothing is resubmitted.
        TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").getString(
            MeetingConfigModel.getRequestCacheId(
                configId ?: 0,
                dataId ?: 0
            ), ""
        ).apply {
            if (!TextUtils.isEmpty(this)) {
                val meetingConfigModel =
                    Gson().fromJson<MeetingConfigModel>(this, object : TypeToken<MeetingConfigModel>() {}.type)
                if (meetingConfigModel.waitingForCommit) {
                    // 重新提交
                    UniversalExecuteTaskManagerSingleton.addTask(
                        RequestDataTask(
                            if (meetingConfigModel.id != 0) meetingConfigModel.id.toString() else null,
                            meetingConfigModel.configId.toString()
                        )
                    )
                }
            }
        }

    }


}
