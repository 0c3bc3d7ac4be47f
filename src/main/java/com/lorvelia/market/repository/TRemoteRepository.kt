/*
 * Wraps the app's backend calls in one singleton. Each method fills a TReqParams builder with a
 * path, parameters, an optional JSON media type and a result type. It then either queues the
 * request on TSDKHttpEngine for an asynchronous callback, or executes it synchronously inside an
 * RxJava Single that runs on the IO scheduler and delivers on the main thread. Login stores the
 * uid and ticket in TCacheRepository, and many later requests read them back from there. Images go
 * up either through the synchronous signature-then-form upload in uploadFile, used by outSign, or
 * through the upload SDK, whose callback newUploadImgList chains into the sign-in request. In both
 * routes every picture must be uploaded before sign-in is sent, because the sign-in carries the
 * resulting keys or URLs.
 */
package com.lorvelia.market.repository

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateFormat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mars.xlog.Log
import com.lorvelia.market.TApplication
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.model.AddressModel
import com.lorvelia.market.model.AutoSignOut
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.model.CheckUpdateAddressModel
import com.lorvelia.market.model.CityTree
import com.lorvelia.market.model.DayModules
import com.lorvelia.market.model.DesignerModel
import com.lorvelia.market.model.FeedbackNewModel
import com.lorvelia.market.model.JudgeAddressModel
import com.lorvelia.market.model.LoginModel
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.model.MeetingConfigModelSupport
import com.lorvelia.market.model.OCRText
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.model.PlanModel
import com.lorvelia.market.model.QueryBindNameModel
import com.lorvelia.market.model.QueryBoundModel
import com.lorvelia.market.model.QueryShareLinksModel
import com.lorvelia.market.model.RecordingPopupConfigModel
import com.lorvelia.market.model.ScheduleHint
import com.lorvelia.market.model.ShopInfoModel
import com.lorvelia.market.model.SignatureModel
import com.lorvelia.market.model.TUpdateInfo
import com.lorvelia.market.model.TownCountModel
import com.lorvelia.market.model.TrainDetail
import com.lorvelia.market.model.UserInfo
import com.lorvelia.market.model.UserModel
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.base.TFileParams
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.repository.base.TReqParams
import com.lorvelia.market.util.Logs
import com.lorvelia.market.util.UploadRecord
import com.lorvelia.supreme.sdk.log.TSDKLog
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.net.PostMediaType
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import com.lorvelia.supreme.sdk.update.TSDKUpgrade
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp
import com.lorvelia.supreme.sdk.upload.TSDKUploadManage
import com.lorvelia.supreme.sdk.upload.UploadResponse
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own; anything that persists between calls lives in
 * TCacheRepository or in the model objects passed in, such as PicutureModel.remotePath.
 */
object TRemoteRepository {
    /**
     * The password is sent as the result of CommonUtils.md5, or as an empty string when that
     * returns null, and the app name is fixed. The caller never sees the LoginModel: on success it
     * only receives an empty string, after the caches are written.
     */
    fun login(account: String, pwd: String, callback: ReqCallback<String>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("acc/account/unify/login")
                        .setParams("loginField", account)
                        .setParams("password", CommonUtils.md5(pwd) ?: "")
                        .setParams("appName", "crm-sale-app")
                        .setType(LoginModel::class.java)
                        .build(),
                        object : TReqCallback<LoginModel>() {
                            override fun onSuccess(result: LoginModel?) {
                                // The account and plain password are cached first, before the user
                                // or ticket is read from the response.
                                TCacheRepository.saveLoginInfo(account, pwd)
                                var ticket: String? = null
                                val user = result?.user as UserModel
                                val tickets = result?.tickets
                                // The ticket is looked up under the "crm-sale-app" entry of the
                                // tickets map and then its "value" key. If either is missing,
                                // ticket stays null and saveUserCache receives null.
                                if (tickets != null && tickets["crm-sale-app"] != null) {
                                    ticket =  tickets["crm-sale-app"]!!["value"]
                                }
                                TCacheRepository.saveUserCache(user, ticket)

                                callback.onSuccess("")
                            }

                            // On error nothing is cached, and the SDK error is passed through
                            // unchanged.
                            override fun onError(error: Error?) {
                                callback.onError(error)

                            }
                        }
                )
                .queue()
    }


    /**
     * Sends the cached ticket and uid; nothing in the local cache is changed by this method, and
     * the result is parsed as Int.
     */
    fun unlogin(callback: TReqCallback<Int>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("acc/account/logout")
                        .setParams("token", TCacheRepository.ticket())
                        .setParams("uid", TCacheRepository.uid())
                        .setType(Int::class.java)
                        .build(),
                        callback
                )
                .queue()

    }

    /**
     * 回传云端录音文件
     * @param list 录音文件路径
     */
    fun bindRecordingPath(
            id: String,
            list: List<UploadRecord.RecordingBean>,
            callback: TReqCallback<String>) {
        // Links uploaded recording paths to the work record with the given id, sending the
        // RecordingBean list unchanged as recordingPathMapList.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/saleSystem/outsideWorkRecord/updateRecording")
                        .setParams("token", TCacheRepository.ticket())
                        .setParams("uid", TCacheRepository.uid())
                        .setParams("id", id)
                        .setParams("recordingPathMapList", list)
                        .setType(String::class.java)
                        .build(),
                        callback
                )
                .queue()
    }


    /**
     * Longitude goes out as xaxis and latitude as yaxis, the same convention the other location
     * requests here use.
     */
    fun getNearByBusiness(typeList: MutableList<Int>, distance: Int, lng: Double, lat: Double, isAround:Int = 0,
                          callback: TReqListCallback<List<BLocationModel>> ) {

        // Starts as the caller's own list; it is only replaced by a copy when type 1 is present,
        // so the caller's list is never modified.
        var list = typeList
        //包含类型1时，同时查询类型5
        if(list.contains(1))
            // toMutableList copies before appending. For example [1, 3] becomes [1, 3, 5] and [2]
            // is sent as is. A list that already has 5 gets it twice, so [1, 5] becomes [1, 5, 5].
            list = list.toMutableList().apply {
                add(5)
            }
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/customerWorkWeChatApi/list")
                        .setParams("distance", distance)
                        .setParams("xaxis", lng)
                        .setParams("yaxis", lat)
                        .setParams("isAround", isAround)
                        .setParams("typeList", list)
                        .setType(object : TypeToken<List<BLocationModel>>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * The millisecond date is formatted as yyyy-MM-dd in the device's default time zone, so the
     * day sent depends on the device zone. A missing uid is sent as 0.
     */
    fun getPlanList(date: Long, callback: TReqListCallback<List<PlanModel>>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("dsp/fls/saleSystem/workPlatform/queryPlanList")
                        .setParams("date", DateFormat.format("yyyy-MM-dd", date))
                        .setParams("userId", TCacheRepository.uid() ?: 0)
                        .setType(object : TypeToken<List<PlanModel>>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }


    /**
     * Resolves area information for a coordinate, with the result parsed into AddressModel.
     */
    fun getAreaData(lng: Double, lat: Double, callback: TReqCallback<AddressModel>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("v2/areaRelationship/getAreaInfoByThirdPartApi")
                        .setParams("lng", lng)
                        .setParams("lat", lat)
                        .setType(object : TypeToken<AddressModel>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * The month string is passed through unformatted, so the caller decides its format; the reply
     * is a list of Long values.
     */
    fun getMonthMarks(month:String, response: TReqListCallback<List<Long>>){
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("dsp/fls/saleSystem/outsideWorkPlan/queryRecordByMonth")
                        .setParams("month", month)
                        .setType(object : TypeToken<List<Long>>(){}.type)
                        .build(), response
        ).queue()
    }

    /**
     * A null date becomes 0L, which formats as the epoch day in local time, 1970-01-01 east of UTC
     * and 1969-12-31 west of it. The other nullable arguments are handed to setParams as they are.
     */
    fun getScheduleByDay(date: Long?, ownerUserId: Int?, sortRule: Int?,xaxis:Float?,yaxis:Float?, response: TReqListCallback<List<CalendarTodoModel>>){
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("views/saleSystem/outsideWorkPlan/queryPlanByDay")
                        .setParams("date", DateFormat.format("yyyy-MM-dd",  date?:0L))
                        .setParams("ownerUserId", ownerUserId)
                        .setParams("sortRule", sortRule)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setType(object : TypeToken<List<CalendarTodoModel>>(){}.type)
                        .build(), response
        ).queue()
    }



    //查询绑定的社群信息
    fun queryLinkHistory(customerId: Int?, callback: TReqCallback<QueryBindNameModel>){
        // The customer id is sent under the key originCustomerId, as a JSON body.
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("crm/communityOperationCustomerInfo/getCommunityInfoByCustomerId")
                        .setParams("originCustomerId", customerId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(QueryBindNameModel::class.java)
                        .build(), callback
        ).queue()
    }


    //生成社群的邀请链接
    fun createWechatLink(cityId: Int?,companyId: Int?, customerName: String?, invitedName: String?,ownerUserId: Int?, callback: TReqCallback<QueryShareLinksModel>){
        // The companyId argument fills the customerId field, while customerId itself is not among
        // the parameters. All values go as a JSON body.
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("crm/communityOperationCustomerInfo/generateWeChatLink")
                        .setParams("customerId", companyId)
                        .setParams("customerName", customerName)
                        .setParams("cityId", cityId)
                        .setParams("invitedName", invitedName)
                        .setParams("ownerUserId", ownerUserId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(QueryShareLinksModel::class.java)
                        .build(), callback
        ).queue()
    }


    /**
     * Asks for the count of customers within distance of the coordinate; the reply is parsed into
     * CalendarTodoModel rather than a plain number.
     */
    fun getCustomerNumberNearby(distance: Int?, xaxis: Double?, yaxis: Double?, response: TReqCallback<CalendarTodoModel>){
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("dsp/fls/saleSystem/workPlatform/queryNearbyCustomerNum")
                        .setParams("distance", distance)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setType(object : TypeToken<CalendarTodoModel>(){}.type)
                        .build(), response
        ).queue()
    }

    /**
     * Signs out of a calendar plan with the current address and coordinate; the reply is parsed as
     * Int.
     */
    fun calendarScheduleSignOut(address: String?, planId: Int?, xaxis: Double?, yaxis: Double?,response: TReqCallback<Int>){
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("dsp/fls/saleSystem/outsideWorkPlan/signOut")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setType(Int::class.java)
                        .build(), response
        ).queue()
    }

    /**
     * Only the request building and queueing run inside withContext(Dispatchers.IO). The function
     * returns once the request is queued, not when the server answers, and the outcome reaches the
     * nullable response callback.
     */
    suspend fun calendarScheduleNewAction(arriveAddress: String?, communication: String?, contacterId: Int, customerId: Int, customerIntention: Int, imgUrl: String?, planId: Int, topic: Int,response: TReqCallback<Int>?){
        withContext(Dispatchers.IO) {
            TSDKHttpEngine.with().add(
                    TReqParams.Builder()
                            .setPath("dsp/fls/saleSystem/outsideWorkRecord/createRecord")
                            .setParams("arriveAddress", arriveAddress)
                            .setParams("communication", communication)
                            .setParams("contacterId", contacterId)
                            .setParams("customerId", customerId)
                            .setParams("customerIntention", customerIntention)
                            .setParams("imgUrl", imgUrl)
                            .setParams("planId", planId)
                            .setParams("topic", topic)
                            .build(), response
            ).queue()
        }
    }

    //签退
    fun signOut(address: String?, planId: Int?,customerId: Int?, xaxis: Double?, yaxis: Double?,callback: TReqCallback<Int>){
        // Sign-out here posts to the createRecord path with isNewVersion fixed to 1, keyed by plan
        // and customer ids.
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("crm/saleSystem/outsideWorkRecord/createRecord")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("customerId", customerId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setParams("isNewVersion", 1)
                        .setType(Int::class.java)
                        .build(), callback
        ).queue()
    }

    fun deleteSchedule(id: Int?,callback: TReqCallback<Int>){
        // A null id is sent as 0.
        TSDKHttpEngine.with().add(
                TReqParams.Builder()
                        .setPath("dsp/fls/saleSystem/outsideWorkPlan/delete")
                        .setParams("id", id ?:0)
                        .setType(Int::class.java)
                        .build(), callback
        ).queue()
    }

    /**
     * toMutableMap copies the caller's map, so later changes by the caller do not reach this
     * request. The callback may be null.
     */
    fun reportUserInfo(params: Map<String, Any>, callback: ReqCallback<String>?) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("ic/deviceReportInfo/report")
                        .setParams(params.toMutableMap())
                        .setMediaType(PostMediaType.JSON)
                        .setType(Int::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * The client field is always sent as 1, together with the given uid.
     */
    fun saleAppQueryBound(uid: Int?, callback: ReqCallback<QueryBoundModel>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/notice/saleAppQueryBound")
                        .setParams("uid", uid)
                        .setParams("client", 1)
                        .setMediaType(PostMediaType.JSON)
                        .setType(QueryBoundModel::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * The plan id is sent under the key id; the reply is parsed into ShopInfoModel.
     */
    fun outsideWorkPlan(planId: Int?, callback: ReqCallback<ShopInfoModel>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/saleSystem/outsideWorkPlan/findById")
                        .setParams("id", planId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(ShopInfoModel::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * The companyId field is a fixed value and is sent together with the record id.
     */
    fun updateRecord(id: Int?, callback: ReqCallback<Int>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("faq/notice/updateRecord")
                        .setParams("id", id)
                        .setParams("companyId", 6881)
                        .setMediaType(PostMediaType.JSON)
                        .setType(Int::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * 外签，先上次图片
     */
    fun outSign(isSK: Int?, planId: Int?, address: String?,
                xaxis: Double?, yaxis: Double?, skImageUrl: PicutureModel?, imgUrlList: MutableList<PicutureModel>)
            : Single<Int> {
        // Everything inside runs when the Single is subscribed, on the IO scheduler, with blocking
        // network calls. Anything thrown here, including upload exceptions from uploadFile,
        // reaches the subscriber's onError on the main thread.
        return Single.create<Int> {
            // The check-in image is uploaded each time, even if it already has a remotePath.
            // uploadFile stores the key on the model, and the signIn parameters below read it back
            // from there.
            if (skImageUrl != null)
                uploadFile(skImageUrl)

            val listOutUrl = mutableListOf<String>()
            // Pictures without a remotePath are uploaded; ones that have one reuse it. So a retry
            // after a partial failure skips pictures whose upload had already set the key. For
            // example, with three pictures where only the second is uploaded, two uploads run and
            // the list keeps its order.
            imgUrlList.forEach {
                if (TextUtils.isEmpty(it.remotePath)) {
                    listOutUrl.add(uploadFile(it))
                } else {
                    listOutUrl.add(it.remotePath!!)
                }
            }

            // Null plan, address and coordinates are sent as 0, an empty string and 0.0.
            val response = TSDKHttpEngine.with()
                    .execute(TReqParams.Builder()
                            .setPath("dsp/fls/saleSystem/outsideWorkPlan/signIn")
                            .setParams("isSK", isSK?:0)
                            .setParams("skImageUrl", skImageUrl?.remotePath)
                            .setParams("imgUrlList", listOutUrl)
                            .setParams("planId", planId?:0)
                                .setParams("address", address ?:"")
                                .setParams("xaxis", xaxis ?: 0.0)
                                .setParams("yaxis", yaxis ?:0.0)
                            .setType(Int::class.java)
                            .build())

            // The emitted value is always 1 on success; a failed response becomes an exception
            // carrying the server message.
            if(response.isSuccess){
                it.onSuccess(1)
            }else{
                Logs.e("upload>>","外签失败： ${response.msg}")
                throw Exception(response.msg)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Result callback for newOutSign and newUploadImgList; onFailure gets the SDK error message,
     * an empty string when there is none, or a fixed text for an incomplete upload.
     */
    interface OnOutSignCallback {
        fun onSuccess()
        fun onFailure(erroMsg: String)
    }

    /**
     * With no pictures it only shows a toast and returns, so callback is not called at all in that
     * case.
     */
    fun newOutSign(context: Context, params: MutableMap<String, Any>, imgUrlList: MutableList<PicutureModel>, callback: OnOutSignCallback?) {
        if(imgUrlList.isEmpty()){
            TSDKToastUtils.show("签到图片上传失败，请尝试重新签到~")
            return
        }

        newUploadImgList(context, params, imgUrlList, callback)
    }

    /**
     * 上传图片 并 外签打卡
     */
    fun newUploadImgList(context: Context,params: MutableMap<String, Any>, imgUrlList: MutableList<PicutureModel>, callback: OnOutSignCallback?) {
        // Only pictures with a local path are collected; those without one are skipped silently,
        // so fewer files than pictures may be uploaded.
        val picUrls = mutableListOf<String>()
        imgUrlList.forEach {
            val localPath = it.localPath ?: return@forEach
            picUrls.add(localPath)
        }
        // Reused buffer for the uploaded URLs; it is cleared before each fill so repeated
        // responses do not pile up.
        val responseUrl = mutableListOf<String>()
        newUploadFileList(context, picUrls, object : OnUploadCallbackImp() {
            // A failed upload reports the failure and stops there; the sign-in request is never
            // sent.
            override fun onUploadError(error: Error?) {
                super.onUploadError(error)
                //上传失败的图片,不再进行业务接口的请求
                callback?.onFailure(error?.errorMsg ?: "")
            }

            override fun onUploadResponse(
                response: UploadResponse?,
                originalData: MutableList<File>?,
                urls: MutableList<String>?,
                noHostUrl: MutableList<String>?
            ) {
                super.onUploadResponse(response, originalData, urls, noHostUrl)
                // Sign-in proceeds only when the SDK response exists, reports every file as
                // uploaded and returns at least one URL.
                if (response != null && response.isAllSuccess && urls != null && urls.size > 0) {
                    responseUrl.clear()
                    responseUrl.addAll(urls)
                    // Writes into the caller's params map, replacing any earlier imgUrlList, so
                    // the whole map including the new URLs becomes the sign-in body.
                    params["imgUrlList"] = responseUrl
                    TSDKHttpEngine.with()
                        .add(
                            TReqParams.Builder()
                                .setPath("dsp/fls/saleSystem/outsideWorkPlan/signIn")
                                .setParams(params)
                                .setType(Int::class.java)
                                .build(), object : TReqCallback<Int>(){
                                    override fun onSuccess(result: Int?) {
                                        callback?.onSuccess()
                                    }

                                    override fun onError(error: Error?) {
                                        super.onError(error)
                                        Logs.e("upload>>","外签失败： ${error?.errorMsg}")
                                        callback?.onFailure(error?.errorMsg ?: "")
                                    }
                                }
                        ).queue()
                } else {
                        // Covers a null response, a partial upload and an empty URL list alike;
                        // the caller is told first and then a toast is shown.
                        callback?.onFailure("size < 0")
                        TSDKToastUtils.show("签到图片上传失败，请尝试重新签到~")
                }
            }
        })
    }


    /**
     * Uploads today's log file and emits whether the server accepted it; the Single subscribes on
     * IO and delivers on the main thread.
     */
    fun uploadLog(context: Context): Single<Boolean>{
        return Single.create<Boolean> {
            // Flushes buffered xlog entries to disk first, so the uploaded file includes the most
            // recent lines.
            Log.appenderFlush(true)
            // The file name uses today's date as yyyyMMdd under the crm-sale-app folder of the SDK
            // log directory. Earlier days' files are not sent.
            var path = "${TSDKLog.getLogDir(context)}/crm-sale-app/tlog_${DateFormat.format("yyyyMMdd", Date())}.xlog"
            var file = File(path)
            val response = TSDKHttpEngine.with().execute(TFileParams(
                    "https://appapi.vendor.example/api/applog/upload",
                    mutableMapOf<String, Any>().apply {
                        put("appName", "crm-sale-app")
                        put("appostype", 1)
                        put("uid", TCacheRepository.uid() ?: 0)
                        put("ticket", TCacheRepository.ticket() ?: "")
                        // first_id joins the app name, the cached login account and the current
                        // time in milliseconds, so two uploads get different ids.
                        put("first_id", "crm-sale-app_${TCacheRepository.getLoginAccount()}_${System.currentTimeMillis()}")
                    },
                    file
            ))
            it.onSuccess(response.isSuccess)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 使用新版本sdk上传图片
     */
    fun newUploadFile(context: Context,pic: PicutureModel, callback: OnUploadCallbackImp) {
        // Returns without touching the callback when the picture has no local path.
        val picStr = pic.localPath ?: return
        newUploadFile(context, picStr, callback)
    }

    /**
     * 上传单个文件
     */
    fun newUploadFile(context: Context, picStr: String, callback: OnUploadCallbackImp) {
        // The upload is posted to the main looper, so this method returns before the upload starts
        // and results come only through the callback.
        val file = File(picStr)
        Handler(Looper.getMainLooper()).post {
            TSDKUploadManage.getInstance().uploadFactory
                .uploadFile(context,  "delivery", file, callback)
        }
    }

    /**
     * 上传多个文件
     */
    fun newUploadFileList(context: Context, picUrls: MutableList<String>, callback: OnUploadCallbackImp) {
        // Uploads several paths in one SDK call under the same "delivery" name; newUploadImgList
        // relies on its single response listing all URLs.
        Handler(Looper.getMainLooper()).post {
            TSDKUploadManage.getInstance().uploadFactory
                .uploadFilePath(context, "delivery", picUrls, callback)
        }
    }

    fun newUploadFiles(context: Context, files: MutableList<File>, callback: OnUploadCallbackImp) {
        // Same as the path-list form, but takes File objects directly.
        Handler(Looper.getMainLooper()).post {
            TSDKUploadManage.getInstance().uploadFactory
                .uploadFile(context, "delivery", files, callback)
        }
    }

    /**
     * Requires a non-null localPath and throws otherwise. The key is stored in pic.remotePath,
     * which lets outSign skip the picture on a later attempt.
     */
    fun uploadFile(pic: PicutureModel): String {
        val picStr = pic.localPath!!
        val remotePath = uploadFile(picStr)
        pic.remotePath = remotePath
        return pic.remotePath!!
    }

    /**
     * Makes two blocking requests in a row and must run off the main thread. First it gets a
     * signed policy for the file name, then it posts the file form using that policy. It returns
     * the object key, not a full URL.
     */
    fun uploadFile(path: String): String {
        // 先获取 OSS 上传签名
        val file =  File(path)
        val response = TSDKHttpEngine.with()
                .execute(TReqParams.Builder()
                        .setPath("oss/client/permission/sign")
                        .setParams("clientAuthenticateAndSignDTO",mutableMapOf<String, Any>().apply {
                            put("accessType","public")
                            put("bizId","pic")
                            // The expire value is 3600 * 10 = 36000.
                            put("expire",3600 * 10)
                            put("dir","")
                            put("path",file.name)
                            // The signed text joins the bizId, the accessType and the file name
                            // with newlines, in that order. These are the same values sent in the
                            // fields above, so changing one of them means changing this string
                            // too.
                            put("signature", CommonUtils.generateHash(TApplication.context.ossKey, "pic\npublic\n${file.name}"))
                        })
                        .setMediaType(PostMediaType.JSON)
                        .setType(SignatureModel::class.java)
                        .build())
        // A missing body means no signature, and the upload stops with an exception carrying the
        // server message.
        val signatureModel = response.body as SignatureModel?
        if(signatureModel == null) {
            android.util.Log.e("upload>>","图片上传 失败 路径：${file.path} 错误信息：${response.msg} 大小：${file.length()}")
            throw Exception("【图片上传】失败 路径：${path} 错误信息：${response.msg}")
        }

        //图片上传 逻辑
        val limitTime = System.currentTimeMillis()
        // The key is delivery, then the current day as yyyyMMdd, then File.hashCode() joined
        // directly to the file name. For example, a.jpg with hash 12345 gives
        // delivery/<day>/12345a.jpg. The hash comes from the path, so files with the same name in
        // different folders get different keys.
        val key = "delivery/${DateFormat.format("yyyyMMdd", limitTime)}/${file.hashCode()}${file.name}"

        // The form fields key, policy, success_action_status, OSSAccessKeyId and Signature carry
        // the values returned by the signature request.
        val response2 = TSDKHttpEngine.with().execute(TFileParams(
                "https://pic.vendor.example",
                mutableMapOf<String, Any>().apply {
                    put("key", key)
                    put("policy",signatureModel.policy?:"")
                    put("success_action_status",200)
                    put("OSSAccessKeyId",signatureModel.accessId?:"")
                    put("Signature",signatureModel.signature?:"")
                },
                file
        ))
        // Throws only when the upload failed and also has a message. A failed response with an
        // empty message falls through, and the key is still returned.
        if(!response2.isSuccess && !TextUtils.isEmpty(response2.msg)) {
            android.util.Log.e("upload>>","图片上传 失败 路径：${file.path} 错误信息：${response2.msg}")
            throw Exception("【图片上传】失败 路径：${path} 错误信息：${response2.msg} 大小：${file.length()}")
        }
        return key
    }

    /**
     * Asks the server to judge the current address against the plan's location before signing in;
     * the reply is parsed into JudgeAddressModel.
     */
    fun judgeAddress(address: String?, planId: Int?, xaxis: Double?, yaxis: Double?, callback: TReqCallback<JudgeAddressModel>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/saleSystem/outsideWorkPlan/judgeAddress")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setMediaType(PostMediaType.JSON)
                        .setType(JudgeAddressModel::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * Updates the customer address stored for the plan with the given address and coordinate.
     */
    fun updateCustomerAddress(address: String?, planId: Int?, xaxis: Double?, yaxis: Double?, callback: TReqCallback<Int>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/saleSystem/outsideWorkPlan/updateCustomerAddress")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setMediaType(PostMediaType.JSON)
                        .setType(Int::class.java)
                        .build(), callback
                ).queue()
    }

    /**
     * Fetches profile information for the cached uid.
     */
    fun queryInformationByUid(callback: TReqCallback<UserInfo>) {
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/visitBoardData/queryInformationByUid")
                        .setParams("uid",TCacheRepository.uid())
                        .setMediaType(PostMediaType.JSON)
                        .setType(UserInfo::class.java)
                        .build(), callback )
                .queue()
    }

    /**
     * 检查更新
     */
    fun checkForUpdate(isManualFlag: Boolean, callback:TReqCallback<TUpdateInfo>){
        // While an upgrade is running, it returns at once and the callback is never called. appId
        // is sent as a fixed string.
        if(TSDKUpgrade.isUpgradingNow())return
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("ias/aus/update/check")
                        .setParams("appId","17")
                        .setParams("isManualFlag",isManualFlag)
                        .setMediaType(PostMediaType.JSON)
                        .setType(TUpdateInfo::class.java)
                        .build(), callback)
                .queue()
    }

    /**
     * 上报升级状态
     *
     * @param strategyId 升级策略id
     * @param reportType 升级状态
     */
    fun updateReport(strategyId: Int, reportType: Int) {
        // Fire-and-forget: the outcome is only written to the SDK log and never reaches a caller.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("ias/aus/update/report")
                        .setParams("strategyId", strategyId)
                        .setParams("type", reportType)
                        .setMediaType(PostMediaType.JSON)
                        .setType(TUpdateInfo::class.java)
                        .build(), object : TReqCallback<Any>() {
                    override fun onSuccess(result: Any?) {
                        TSDKLog.e("update success")
                    }

                    override fun onError(error: Error?) {
                        super.onError(error)
                        TSDKLog.e("update error:${error?.errorMsg}")
                    }
                })
                .queue()
    }

    /**
     * Loads configuration through a list callback, but the reply is parsed as a single
     * FeedbackNewModel.
     */
    fun getFeedbackList(callback: TReqListCallback<FeedbackNewModel>){
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/customerWorkWeChatApi/config")
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<FeedbackNewModel>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * Same shape as getFeedbackList, on the getMoreContact path.
     */
    fun getMoreConnect(callback: TReqListCallback<FeedbackNewModel>){
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/customerWorkWeChatApi/getMoreContact")
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<FeedbackNewModel>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * The code argument is sent as customerAddress and the reply is parsed as a plain Object.
     */
    fun sendFeedback(customerId: Int?, customerName: String?, addressDetail: String?, code: String?, callback: TReqCallback<Any>){
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/customerWorkWeChatApi/address")
                        .setParams("customerId", customerId)
                        .setParams("customerName", customerName)
                        .setParams("addressDetail", addressDetail)
                        .setParams("customerAddress", code)
                        .setMediaType(PostMediaType.JSON)
                        .setType(Any().javaClass)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 配置详情
     * @param configId
     */
    fun findByConfigId(configId: Int?, callback: TReqCallback<MeetingConfigModel>) {
        // Loads the configuration that createProcessRelateItem later sends back.
        TSDKHttpEngine.with()
                .add(
                    TReqParams.Builder()
                        .setPath("crm/dayProcessRelateConfig/findByConfigId")
                        .setParams("configId", configId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(MeetingConfigModel::class.java)
                        .build(),
                    callback
                )
                .queue()
    }

    /**
     * 设计师列表
     * @param companyId 公司
     */
    fun getDesignerList(companyId: Int?,callback: TReqCallback<List<DesignerModel>>) {
        // Lists designers for a company; the reply is parsed as a list of DesignerModel.
        TSDKHttpEngine.with()
                .add(
                    TReqParams.Builder()
                        .setPath("dcm/decMember/commonDesignList")
                        .setParams("companyId", companyId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<List<DesignerModel>>(){}.type)
                        .build(),
                    callback
                )
                .queue()
    }

    /**
     * 上传 项目联系人详情
     * @param dayProcessRelateItem 配置信息
     */
    @Suppress("UNCHECKED_CAST")
    fun createProcessRelateItem(dayProcessRelateItem : MeetingConfigModel?,callback: TReqCallback<Any>){

        // A non-empty relateCode or checkType 15 selects the train-detail path. TextUtils.isEmpty
        // treats null as empty, so a null item always takes the else branch.
        if(!TextUtils.isEmpty(dayProcessRelateItem?.relateCode) || (dayProcessRelateItem?.checkType == 15)){
                var additional = ""
                var salonTime:Long = 0

                // This branch expects a non-null item and VO list. The loop changes the VOs in
                // place and appends check tasks to the same model that is sent.
                dayProcessRelateItem!!.dayProcessRelateVOList!!.forEachIndexed { index, it ->
                    if(it.taskSubType == 4){
                        // Subtype 4 is rewritten to 1 on the VO itself, so the model keeps the
                        // change after this call.
                        it.taskSubType = 1
                    }
                    // Subtypes 1 and 2 become check tasks holding only the first content entry, so
                    // contentList must not be empty. Subtype 2 takes its length from RecordUtil
                    // for the meeting record instead of the VO.
                    if(it.taskSubType == 1 || it.taskSubType == 2){
                        val item = MeetingConfigModel.CheckTaskList()
                        item.taskType = it.taskSubType
                        item.recordLength = it.recorderTime
                            if(it.taskSubType == 2){
                                item.recordLength = RecordUtil.getRecorderTime(dayProcessRelateItem.meetingRecordId)
                            }
                        item.addContent(it.contentList[0])
                        dayProcessRelateItem.addCheckTaskList(item)
                    }
                    // Subtype 3 text becomes the summary; if several VOs have it, the last one
                    // wins.
                    if (it.taskSubType == 3) { //文字
                        additional = it.contentList[0] as String
                    }
                    // Subtype 6 becomes a task of type 3 whose contentExt joins designer account
                    // ids with "、". For example ids 11, 22 and 33 give "11、22、33", and no
                    // designers give an empty string.
                    if(it.taskSubType == 6){//设计执行人
                        val item = MeetingConfigModel.CheckTaskList()
                        item.taskType = 3
                        var contentExt = ""
                        dayProcessRelateItem.selectDesigner?.forEach {model->
                            contentExt =  if(contentExt== "") model.accountId.toString() else  contentExt + "、" + model.accountId
                        }
                        item.contentExt = contentExt
                        dayProcessRelateItem.addCheckTaskList(item)
                    }
               // The salon start time is taken from subtype 1001; it is sent only when positive
               // (see below), and the last such VO wins.
               if (it.taskSubType == 1001) { //沙龙时间
                    salonTime = it.salonTime
                }
            }

            TSDKHttpEngine.with()
                .add(
                    TReqParams.Builder()
                        .setPath("crm/dosNewInfoCheck/createTrainDetail")
                        .setParams("dosNewInfoCheckTaskList", dayProcessRelateItem?.getDosNewInfoCheckTaskList())
                        .setParams("decId", dayProcessRelateItem?.decId)
                        .setParams("checkType", dayProcessRelateItem?.checkType)
                        .setParams("relateCode", dayProcessRelateItem?.relateCode)
                        .setParams("summary", additional)
                        .apply {
                            // startSalonTime is omitted entirely unless a positive salon time was
                            // found.
                            if(salonTime >0){
                                setParams("startSalonTime", salonTime)
                            }
                        }
                        .setMediaType(PostMediaType.JSON)
                        .setType(Any().javaClass)
                        .build(),
                    callback
                )
                .queue()


        }else{
            // If paramsInfo has a module name or a positive datePeriod, the model is sent as
            // MeetingConfigModelSupport; otherwise the model itself is sent, which may be null.
            if(dayProcessRelateItem != null && dayProcessRelateItem.paramsInfo != null &&
                    ( !TextUtils.isEmpty(dayProcessRelateItem.paramsInfo.getModuleName()) ||
                            dayProcessRelateItem.paramsInfo.datePeriod > 0L)){
                val json = Gson().toJson(dayProcessRelateItem)
                // The Gson round trip copies the fields whose JSON names match into the support
                // type; fields without a match are dropped.
                var relateItem = Gson().fromJson<MeetingConfigModelSupport>(json, object : TypeToken<MeetingConfigModelSupport>(){}.type);
                // dateType and datePeriod are then set from paramsInfo, overriding whatever the
                // copy produced.
                relateItem.dateType = dayProcessRelateItem.paramsInfo.getDateType()
                relateItem.datePeriod = dayProcessRelateItem.paramsInfo.getDatePeriod()
                TSDKHttpEngine.with()
                    .add(
                        TReqParams.Builder()
                            .setPath("crm/dayProcessRelateItem/create")
                            .setParams("dayProcessRelateItem", relateItem)
                            .setMediaType(PostMediaType.JSON)
                            .setType(Any().javaClass)
                            .build(),
                        callback
                    )
                    .queue()
            }else{
                TSDKHttpEngine.with()
                    .add(
                        TReqParams.Builder()
                            .setPath("crm/dayProcessRelateItem/create")
                            .setParams("dayProcessRelateItem", dayProcessRelateItem)
                            .setMediaType(PostMediaType.JSON)
                            .setType(Any().javaClass)
                            .build(),
                        callback
                    )
                    .queue()
            }
        }
    }

    // 根据业务类型获取上传地址
    fun getSubmitPath( checkType:Int?, def:String) : String {
        // Uses the checkType 15 rule from createProcessRelateItem without the relateCode half. For
        // example, (15, "a") gives the train-detail path, while (null, "a") and (3, "a") give "a".
        if(checkType != null && checkType == 15){
            return "crm/dosNewInfoCheck/createTrainDetail"
        }

        return def
    }

    /**
     * 录音弹窗配置
     */
    fun recordingPopupConfig(callback: TReqCallback<RecordingPopupConfigModel>){
        // Loads the recording popup settings; the reply is parsed into RecordingPopupConfigModel.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/saleSystem/outsideWorkPlan/recordingPopupConfig")
                        .setMediaType(PostMediaType.JSON)
                        .setType(RecordingPopupConfigModel::class.java)
                        .build(),
                        callback
                )
                .queue()
    }



    /**
     * Loads plan text hints as a list of ScheduleHint.
     */
    fun scheduleHint(callback: TReqCallback<List<ScheduleHint>>){
        TSDKHttpEngine.with()
            .add(TReqParams.Builder()
                .setPath("crm/inventory/planTextList")
                .setMediaType(PostMediaType.JSON)
                .setType(object : TypeToken<List<ScheduleHint>>(){}.type)
                .build(),
                callback
            )
            .queue()
    }

    /**
     * Sends an image URL for text recognition and parses the reply into OCRText.
     */
    fun ocrPicForTitle(url:String, callback: TReqCallback<OCRText>){
        TSDKHttpEngine.with()
            .add(TReqParams.Builder()
                .setPath("views/outsideWorkRecord/ocrForDoor")
                .setParams("url", url)
                .setMediaType(PostMediaType.JSON)
                .setType(object : TypeToken<OCRText>(){}.type)
                .build(),
                callback
            )
            .queue()
    }

    /**
     * Sends the current coordinate and address for automatic sign-out; the reply is parsed into
     * AutoSignOut.
     */
    fun autoSignOut(xaxis: Double, yaxis: Double,address: String, callback: TReqCallback<AutoSignOut>){
        TSDKHttpEngine.with()
            .add(TReqParams.Builder()
                .setPath("views/outsideWorkRecord/autoSignOut")
                .setParams("xaxis", xaxis)
                .setParams("yaxis", yaxis)
                .setParams("address", address)
                .setMediaType(PostMediaType.JSON)
                .setType(object : TypeToken<AutoSignOut>(){}.type)
                .build(),
                callback
            )
            .queue()
    }

    //获取日程的状态
    @Deprecated("和新需求有冲突，这里注释了")
    fun checkScheduleStatus(idList: List<String>, callback: TReqListCallback<List<CalendarTodoModel>>){
        //过滤掉会议记录日程
        val filterIdList = mutableListOf<String>()
        idList.forEach {
            if(!it.contains("meeting_record")){
                filterIdList.add(it)
            }
        }
        //当前日程列表中，全是会议记录日程，不去查询状态
        if(filterIdList.size <= 0) return
    }

    /**
     * 签到前校验位置信息
     * @param address 位置信息
     * @param planId 日程ID
     * @param xaxis 经度
     * @param yaxis 纬度
     */
    fun checkUpdateAddress(address: String?, planId: Int?, xaxis: Double?, yaxis: Double?, callback: TReqCallback<CheckUpdateAddressModel>){
        // Meant to run before updateAddressBeforeSignIn; its reply tells the caller whether the
        // position check passes.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/outsideWorkPlan/checkBeforeSignIn")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<CheckUpdateAddressModel>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 签到  更新位置信息
     * @param address 位置信息
     * @param planId 日程ID
     * @param xaxis 经度
     * @param yaxis 纬度
     */
    fun updateAddressBeforeSignIn(address: String?, planId: Int?, xaxis: Double?, yaxis: Double?, callback: TReqCallback<Any>){
        // Stores the new address and coordinate for the plan before sign-in; the reply is parsed
        // as a plain Object.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/outsideWorkPlan/updateBeforeSignIn")
                        .setParams("address", address)
                        .setParams("planId", planId)
                        .setParams("xaxis", xaxis)
                        .setParams("yaxis", yaxis)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<Any>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 获取创建任务业务类型
     * @param checkType 业务类型
     * @param relateCode 关联code
     */
    fun getTaskTitle(checkType: Int?, relateCode:String?,callback: TReqCallback<TrainDetail>) {
        // Looks up the train detail for a check type and relate code, the same pair
        // createProcessRelateItem uses to pick its path.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/dosNewInfoCheck/findTrainDetail")
                        .setParams("checkType", checkType)
                        .setParams("relateCode", relateCode)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<TrainDetail>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }


    /**
     * 获取日程模版详情
     * @param configId 配置ID
     * @param dateType 日期类型
     * @param moduleName 模版名称
     */
    fun getDayModules(configId: Int?, decId: Int?, datePeriod: Long?, dateType: Int?, moduleName:String?, callback: TReqCallback<DayModules>) {
        // Every argument is nullable and sent as given, including decId and datePeriod, which the
        // doc list above leaves out.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("crm/dayModuleDetail/getDayModuleDetail")
                        .setParams("configId", configId)
                        .setParams("decId", decId)
                        .setParams("datePeriod", datePeriod)
                        .setParams("dateType", dateType)
                        .setParams("moduleName", moduleName)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<DayModules>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 根据签名获取加密处理的数据
     */
    fun getBySign(secretTxt: String?, contactSign: String?, contactType: Int?, expireTime: String?,
                       functionCode: String?, callback: TReqCallback<String>) {
        // functionCode is placed inside the path; a null value turns into the literal text null in
        // the URL, because Kotlin string templates print null that way.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("v2/encode/${functionCode}/getBySign")
                        .setParams("secretTxt", secretTxt)
                        .setParams("contactSign", contactSign)
                        .setParams("contactType", contactType)
                        .setParams("expireTime", expireTime)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<String>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 查询城市栏树
     */
    fun getCityTree(callback: TReqCallback<List<CityTree>>){
        // treeLevel is always sent as the fixed value 123.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("v2/standardDistrict/getTree")
                        .setParams("treeLevel", 123)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<List<CityTree>>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }

    /**
     * 查询乡镇统计
     */
    fun queryTownCount(tbtStandardCityId: Int, callback: TReqCallback<TownCountModel>){
        // Returns town statistics for one standard city id, parsed into TownCountModel.
        TSDKHttpEngine.with()
                .add(TReqParams.Builder()
                        .setPath("views/customerWorkWeChatApi/queryTownCount")
                        .setParams("tbtStandardCityId", tbtStandardCityId)
                        .setMediaType(PostMediaType.JSON)
                        .setType(object : TypeToken<TownCountModel>(){}.type)
                        .build(),
                        callback
                )
                .queue()
    }


}
