/*
 * Uploads one recording file as a queued task. run posts work to the main thread, which marks the
 * plan as uploading in RecordUtil's status map and then calls UploadRecord.upload. On success, the
 * returned URL is written into the recording entries of the cached meeting config for this
 * configId and id. On either outcome, the plan's uploading flag is cleared, configId is removed
 * from the singleton's in-progress set, and the callback gets the result. run returns right after
 * posting, so the worker thread picks up the next task before this upload ends.
 */
package com.lorvelia.market.upload

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.Gson
import com.lorvelia.market.TApplication
import com.lorvelia.market.base.BaseUniversalExecuteTask
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.lorvelia.market.util.UploadRecord
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import java.io.File

class UploadRecordTask(
    private val file: File,
    private val planId: String,
    val id: String?,
    val configId: String,
    private val time: Int,
    private val callback: (Boolean, String) -> Unit
) : BaseUniversalExecuteTask() {

    override fun run() {
        Handler(Looper.getMainLooper()).post {
            RecordUtil.recordUploadStatusMap[planId] = true
            // This nested post makes the upload a separate main-thread message that runs after the
            // status flag is set.
            Handler(Looper.getMainLooper()).post {
                UploadRecord.upload(TApplication.getContext(),
                    file,
                    planId,
                    time.toString(),
                    false,
                    false,
                    false, object : UploadRecord.OnUploadRecordCallback {
                        override fun onRecordUploadSuccess(uploadUrl: String?) {
                            // 重置完成后的发送的信号量
                            RecordUtil.recordUploadStatusMap[planId] = false

                            // 录音成功后 处理录音返回的路径
                            TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").getString(
                                MeetingConfigModel.getRequestCacheId(
                                    configId.toInt(),
                                    id?.toInt() ?: 0
                                ), ""
                            ).apply {
                                // configId 和 id 对应的缓存没有数据就不处理
                                if (!TextUtils.isEmpty(this)) {
                                    val meetingConfigModel = Gson().fromJson(this, MeetingConfigModel::class.java)

                                    meetingConfigModel.dayProcessRelateVOList?.forEach {
                                        // Only entries with taskSubType 2 get the URL, and their
                                        // content list becomes a single element. A null URL is
                                        // stored as an empty string.
                                        if (it.taskSubType == 2) {
                                            // 录音
                                            it.contentList = arrayListOf(uploadUrl ?: "")
                                        }
                                    }
                                    // The updated config is written back under the same key, so a
                                    // later read, such as the receiver's resubmit check, sees the
                                    // URL.
                                    TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").putString(
                                        MeetingConfigModel.getRequestCacheId(
                                            configId.toInt(),
                                            id?.toInt() ?: 0
                                        ),
                                        Gson().toJson(meetingConfigModel)
                                    )
                                }
                            }
                            // 已经处理好了 最后进行解除 configId 的 mark
                            UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId)
                            callback.invoke(true, uploadUrl ?: "")
                        }

                        override fun onRecordUploadFail() {

                            // 重置完成后的发送的信号量
                            RecordUtil.recordUploadStatusMap[planId] = false

                            // 已经处理好了 最后进行解除 configId 的 mark
                            UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId)

                            // On failure the cached config is left unchanged.
                            callback.invoke(false, "")
                        }

                    })
            }
        }
    }

    /**
     * Serializes planId, time, file path and configId as a flat JSON object of strings; id and the
     * callback are not included.
     */
    fun getTaskInfoStr(): String {
        val taskInfoMap = hashMapOf<String, String>()
        taskInfoMap["planId"] = planId
        taskInfoMap["time"] = time.toString()
        taskInfoMap["file"] = file.absolutePath
        taskInfoMap["configId"] = configId
        return Gson().toJson(taskInfoMap)
    }


}
