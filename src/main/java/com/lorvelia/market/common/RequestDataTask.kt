/*
 * Submits a cached meeting-config request in stages on the main thread. run reads the JSON model
 * saved under a cache key built from configId and id. realUploadPic then walks
 * dayProcessRelateVOList one index at a time and moves on only after the current item's upload
 * callback succeeds, and realCommitData sends the finished model. Progress is carried by the index
 * argument and by changing the model itself: contentList grows and pictureList is cleared.
 * UniversalExecuteTaskManagerSingleton.processConfigIdSet holds configId while a submit is in
 * flight, and the upload-failure path and both submit outcomes remove it.
 */
package com.lorvelia.market.common

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvelia.market.TApplication
import com.lorvelia.market.base.BaseUniversalExecuteTask
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp
import com.lorvelia.supreme.sdk.upload.UploadResponse
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import java.io.File

const val TAG = "RequestDataTask"

/**
 * Loads the cached MeetingConfigModel for configId and id, uploads each item's local pictures one
 * item at a time, then submits the model. The callback reports a failed picture upload or the
 * submit result.
 */
class RequestDataTask(
    val id: String?,
    val configId: String,
    private val callback: ((Boolean) -> Unit)? = null
) :
    BaseUniversalExecuteTask() {
    override fun run() {
        // The whole load-and-upload chain starts on the main looper, so the first upload request,
        // or an immediate commit, is issued from the UI thread.
        Handler(Looper.getMainLooper()).post {
            // A null id maps to 0, and both ids go through toInt, so a non-numeric value throws
            // NumberFormatException inside the posted block; a missing entry reads as an empty
            // string.
            val s = TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").getString(
                MeetingConfigModel.getRequestCacheId(
                    configId.toInt(),
                    (id ?: "0").toInt()
                ), ""
            )
            // Gson yields null for an empty string, so when no request is cached, model is null.
            val model =
                Gson().fromJson<MeetingConfigModel>(s, object : TypeToken<MeetingConfigModel>() {
                }.type)
            // With no model or no item list the task ends here: no upload or submit happens and
            // callback is never invoked.
            if (model?.dayProcessRelateVOList != null) {
                realUploadPic(0, model, callback)
            }
        }
    }

    /**
     * Each call handles one index and continues with index + 1, either directly or from the upload
     * callback. Example with three items where item 1 has no pictures: 0 uploads, 1 is skipped, 2
     * uploads, and the call with 3 reaches size and commits.
     */
    private fun realUploadPic(
        index: Int,
        model: MeetingConfigModel?,
        callback: ((Boolean) -> Unit)?
    ) {
        if (model == null) {
            return
        }
        // A null list counts as size 0, which commits at once.
        if (index >= (model.dayProcessRelateVOList?.size ?: 0)) {
            realCommitData(model, callback)
            return
        }
        val currentData = model.dayProcessRelateVOList[index]
        val pictureList = currentData.pictureList
        if (pictureList == null) {
            realUploadPic(index + 1, model, callback)
            return
        }
        // Only pictures with a non-empty localPath are uploaded, but the others are dropped as
        // well when pictureList is cleared after a successful upload.
        val localPaths: MutableList<String> = ArrayList()
        for (i in pictureList.indices) {
            val picutureModel: PicutureModel = pictureList[i]
            if (!TextUtils.isEmpty(picutureModel.localPath)) {
                localPaths.add(picutureModel.localPath!!)
            }
        }
        // An item whose pictures all lack a local path skips the network call.
        if (localPaths.size == 0) {
            realUploadPic(index + 1, model, callback)
            return
        }
        TRemoteRepository.newUploadFileList(
            TApplication.context, localPaths,
            object : OnUploadCallbackImp() {
                override fun onUploadResponse(
                    response: UploadResponse?,
                    originalData: List<File?>?,
                    urls: List<String?>?,
                    noHostUrl: List<String?>?
                ) {
                    super.onUploadResponse(response, originalData, urls, noHostUrl)
                    // Only a fully successful upload appends host-less URLs to contentList. On
                    // failure nothing is submitted and the cached request keeps its pictures.
                    if (response != null && response.isAllSuccess()) {
                        if (noHostUrl != null && noHostUrl.size > 0) {
                            if (currentData.contentList == null) {
                                currentData.contentList = ArrayList()
                            }
                            currentData.contentList.addAll(noHostUrl)
                        }
                    } else {
                        TUniversalToast.showShort(model.taskName + "提交失败，请重试")
                        // configId is removed here although only realCommitData adds it, so this
                        // task leaves no entry for it after an upload failure.
                        UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId)
                        callback?.invoke(false)
                        return
                    }
                    // Cleared once uploaded, so the submitted model no longer carries local
                    // pictures for this item.
                    currentData.pictureList = null
                    realUploadPic(index + 1, model, callback)
                }

            })
    }

    /**
     * Marks configId as in flight, then sends the model, whose uploaded items now carry host-less
     * URLs in contentList.
     */
    private fun realCommitData(model: MeetingConfigModel?, callback: ((Boolean) -> Unit)?) {
        UniversalExecuteTaskManagerSingleton.processConfigIdSet.add(configId)
        TRemoteRepository.createProcessRelateItem(model, object : TReqCallback<Any>() {
            override fun onSuccess(result: Any?) {
                TUniversalToast.showShort(model?.taskName + "提交成功")
                val requestCacheId = model?.requestCacheId
                // The cached request is deleted only on success, under the model's own
                // requestCacheId, or under configId when that is null; an error leaves it cached
                // so a later run can load it again.
                TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").remove(requestCacheId ?: configId)
                UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId)
                // Both outcomes broadcast the same intent carrying the refresh script string.
                val intent = Intent("action_web_view_call_js_script")
                intent.putExtra("js_script", "javascript:window.schedularRefresh()")
                TApplication.context.sendBroadcast(intent)
                if (callback != null) {
                    callback(true)
                }
            }

            override fun onError(error: Error?) {
                super.onError(error)
                TUniversalToast.showShort(model?.taskName + "提交失败，请重试")
                UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId)
                val intent = Intent("action_web_view_call_js_script")
                intent.putExtra("js_script", "javascript:window.schedularRefresh()")
                TApplication.context.sendBroadcast(intent)
                if (callback != null) {
                    callback(false)
                }
            }
        })
    }

}
