/*
 * Starts screen-recording uploads for a plan id, either directly through UploadRecord or by
 * queueing an UploadRecordTask on the universal task manager. Each path gets the recording file
 * and its recorder time from RecordUtil by plan id. A blank plan id or a missing file ends the
 * call with no upload. The task path reports its result to the caller's callback and then in a
 * local broadcast carrying the plan id, url, config id and data id.
 */
package com.lorvelia.market.record

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.lorvelia.market.TApplication
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.lorvelia.market.upload.UploadRecordTask
import com.lorvelia.market.util.Logs
import com.lorvelia.market.util.UploadRecord
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import java.io.File

/**
 * Has no fields of its own; recording state comes from RecordUtil and TSDKSPUtils.
 */
class MUploadRecord {

    //================================================================================
    // 普通上传录屏的方式：
    //================================================================================

    /**
     * 上传，指定上传的文件目录
     */
    fun upload(context: Context, path: String, planId: String) {
        //如果正在录屏，先停止
        if (!TextUtils.isEmpty(planId)
            && !TextUtils.isEmpty(RecordUtil.getLastRecordPlanId())
            && RecordUtil.isRecording(planId)) {
            //停止录屏
            RecordUtil.stop(false)
            //标记录屏结束
            TSDKSPUtils.getInstance().putBoolean("record_finish_"+planId,true)
        }
        //获取录屏文件时间
        val recorderTime = RecordUtil.getRecorderTime(planId)
        //上传
        UploadRecord.upload(context, File(path), planId, recorderTime.toString())
    }

    /**
     * 上传，不指定上传的文件目录，调用获取录屏文件的方法
     */
    fun upload(context: Context, planId: String) {
        // Unlike the path-taking upload, this one never stops an active recording; it only uploads
        // a file RecordUtil already has.
        if (!TextUtils.isEmpty(planId)) {
            val recordFile = RecordUtil.getRecordFile(planId)
            if (recordFile != null && recordFile.exists()) {
                UploadRecord.upload(context, recordFile, planId, RecordUtil.getRecorderTime(planId).toString())
            }
        }
    }

    /**
     * 上传，带上传结果的回调函数，不绑定数据
     */
    fun uploadWithCallbackNoBind(context: Context, planId: String, callback: UploadRecord.OnUploadRecordCallback) {
        if (!TextUtils.isEmpty(planId)) {
            val recordFile = RecordUtil.getRecordFile(planId)
            if (recordFile != null && recordFile.exists()) {
                // Same lookup as upload(context, planId), but passes the flags true and false plus
                // the callback on to UploadRecord.
                UploadRecord.upload(context, recordFile, planId, RecordUtil.getRecorderTime(planId).toString(), true, false, callback)
            }
        }
    }

    //================================================================================
    // Universal Task 上传录屏的方式：
    //================================================================================

    fun addUploadRecordUniversalTask(planId: String, id: Int, configId: Int, callback: (Boolean, String) -> Unit) {
        // A blank plan id returns without invoking callback, so the caller gets no result for it.
        if (TextUtils.isEmpty(planId)) {
            //为空不走任务
            return
        }
        // A null or missing file also adds no task and never invokes callback.
        val recordFile = RecordUtil.getRecordFile(planId)
        //录屏文件不存在，不走任务
        if (recordFile != null && recordFile.exists()) {

            //=============== 独立的 Task ===============
            //获取录屏文件时间
            val recorderTime = RecordUtil.getRecorderTime(planId)
            //添加录屏上传任务
            val task = UploadRecordTask(recordFile, planId, id.toString(), configId.toString(), recorderTime) { result, url ->
                //回调上传结果
                callback(result, url)
                //发送广播
                val intent = Intent("com.lorvelia.market.record.UPLOAD_RECORD_BROADCAST")
                // Receivers read these extras; id and configId go in as Int here, though the task
                // was given them as strings.
                intent.putExtra("UPLOAD_RECORD_RESULT", result)
                intent.putExtra("UPLOAD_RECORD_PLAN_ID", planId)
                intent.putExtra("UPLOAD_RECORD_URL", url)
                intent.putExtra("UPLOAD_RECORD_CONFIG_ID", configId)
                intent.putExtra("UPLOAD_RECORD_DATA_ID", id)
                // Sent after callback returns, through the application's LocalBroadcastManager, so
                // only receivers registered in this process get it.
                TApplication.localBroadcastManager.sendBroadcast(intent)
            }
            //添加到任务管理器，让它执行
            UniversalExecuteTaskManagerSingleton.addTask(task)
        }
    }

    /**
     * 测试发送广播
     */
    fun sendBroadcastTest() {
        // Uses the same action as the upload broadcast but has no extras, so receivers find the
        // result extras absent.
        val intent = Intent("com.lorvelia.market.record.UPLOAD_RECORD_BROADCAST")
        Logs.e("MyBroadcastReceiver", "发送广播: "+System.currentTimeMillis())
        TApplication.localBroadcastManager.sendBroadcast(intent)
    }
}
