/*
 * Builds the description of an API request from a Builder: host, path, method, media type,
 * parameters and the type to parse into. It adds a Base64 log header, a set of public parameters,
 * and a pubArgs JSON with device and login data taken from TCacheRepository. Outside IMAGE
 * uploads, the parameters are nested under "args". Responses are unwrapped by result, code and
 * message keys, with the same precedence as TFileParams.
 */
package com.lorvelia.market.repository.base

import android.util.Base64
import com.lorvelia.market.TApplication
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.supreme.sdk.net.AbstractReqParams
import com.lorvelia.supreme.sdk.net.PostMediaType
import com.lorvelia.supreme.sdk.net.ReqType
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils
import com.lorvelia.supreme.sdk.utils.TSDKDeviceUtils
import com.lorvelia.tianeye.util.DeviceInfo
import java.io.File
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * 传参统一处理类
 */
class TReqParams private constructor(private val builder: Builder): AbstractReqParams() {
    override fun getHost(): String {
        return builder.host ?: MARKET_HOST
    }

    override fun getHeaders(): Map<String, String> {
        // The JSON carries the device's first id and a fixed operate URL, and NO_WRAP keeps the
        // Base64 on one line, because a header value cannot contain line breaks.
        val json = JSONObject().apply {
            put("firstId", DeviceInfo.getFirstId())
            put("operateUrl", "app-80")
        }.toString()
        return mutableMapOf("rpc-account-operate-log" to Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP))
    }

    override fun packParams(params: Map<String, Any>): Map<String, Any> {
        // IMAGE posts send the map flat, and other types wrap it, so {"id":3} becomes
        // {"args":{"id":3}}.
        if (builder.mediaType == PostMediaType.IMAGE) return params
        return mapOf("args" to params)
    }

    override fun depackParams(params: String): String? {
        val obj = JSONObject(params)
        val result: String?
        if (!obj.isNull("result")) {
            result = obj.optJSONObject("result")?.toString() ?: obj.optString("result")
        } else {
            result = params
        }
        return result
    }

    /**
     * 返回列表时解析数据
     */
    override fun depackArrayParams(params: String?): String? {
        val obj = JSONObject(params ?: "{}")
        if (obj.isNull("result")) return params
        val json = obj.optJSONObject("result")
        return json?.optString("rows", null) ?: json?.toString() ?: obj.optJSONArray("result")?.toString()
    }

    /**
     * 解析Code，执行正常返回或异常返回
     */
    override fun depackCode(result: String): Int? {
        val obj = JSONObject(result)
        return when {
            obj.isNull("errorCode").not() -> obj.getInt("errorCode")
            obj.isNull("success").not() -> obj.getInt("success")
            obj.isNull("status").not() -> obj.getInt("status")
            else -> obj.getInt("code")
        }
    }

    /**
     * 解析异常消息
     */
    override fun depackErrorMsg(result: String?): String {
        val obj = JSONObject(result ?: "{}")
        return when {
            obj.isNull("data").not() -> obj.optString("errorMsg")
            obj.isNull("errorMsg").not() -> obj.getString("errorMsg")
            obj.isNull("message").not() -> obj.getString("message")
            obj.isNull("error").not() -> obj.getString("error")
            else -> ""
        }
    }

    /**
     * 解析列表数据的总数，用于分页加载
     */
    override fun depackArrayTotalParams(params: String?): Int {
        val obj = JSONObject(params ?: "{}")
        val json = obj.optJSONObject("result")
        return (json ?: obj).optInt("total", 0)
    }

    override fun getPublicParams(): Map<String, String> {
        // GET requests get no public parameters at all, not even version or appid.
        if (getReqType() == ReqType.GET) return LinkedHashMap()
        val publicParams = mutableMapOf("version" to TSDKAppUtils.getAppVersionName(), "appostype" to "1", "appName" to "crm-sale-app", "appid" to "80")
        // Builder entries with the same key replace the defaults, for example
        // setPublicParams("appid", "81").
        publicParams.putAll(builder.publicParams ?: LinkedHashMap())
        // uid and ticket are added only when logged in, and after the builder entries, so they
        // override any builder values with those keys.
        if (builder.authentication) {
            TCacheRepository.uid()?.let {
                publicParams["uid"] = "$it"
            }
            TCacheRepository.ticket()?.let {
                publicParams["ticket"] = it
            }
        }
        return publicParams
    }


    override fun getPostMediaType(): PostMediaType {
        return builder.mediaType ?: PostMediaType.FORM
    }

    override fun getReqType(): ReqType {
        return builder.reqType ?: ReqType.POST
    }

    override fun getReqParams(): MutableMap<String, Any>? {
        val imei = TApplication.context.imei
        val map = mapOf(
            "appid" to "80",
            "first_id" to DeviceInfo.getFirstId(),
            "appostype" to 1,
            "appversion" to TSDKAppUtils.getAppVersionName(),
            "systemversion" to TSDKDeviceUtils.getSDKVersionCode(),
            "uid" to TCacheRepository.uid(),
            "ticket" to TCacheRepository.ticket(),
            "cityid" to "",
            "cityName" to "",
            "imei" to imei,
            "channel" to TSDKDeviceUtils.getManufacturer(),
            "deviceModel" to TSDKDeviceUtils.getModel()
        )
        // If no params were ever set, nothing is added and null is returned; each call puts
        // pubArgs again, replacing the previous value.
        builder.params?.put("pubArgs", JSONObject(map).toString())
        return builder.params
    }

    override fun getFileParams(): MutableMap<String, File>? {
        return builder.fileParams
    }

    override fun getPath(): String? {
        return builder.path
    }

    override fun getBackType(): Type? {
        return builder.type
    }

    class Builder {
        var host: String? = null
        var path: String? = null
        var type: Type? = null
        var params: MutableMap<String, Any>? = null
        var publicParams: MutableMap<String, String?>? = null
        var fileParams: MutableMap<String, File>? = null
        var reqType: ReqType? = null
        var mediaType: PostMediaType? = null
        /**
         * Defaults to true, so requests carry uid and ticket unless setAuthentication(false) is
         * called.
         */
        var authentication: Boolean = true

        fun setHost(host: String?) = apply { this.host = host }
        fun setPath(path: String?) = apply { this.path = path }
        fun setType(type: Type?) = apply { this.type = type }
        fun setParams(params: MutableMap<String, Any>?) = apply { this.params = params }
        /**
         * A null value is skipped without adding the key, and the map is created on first use.
         */
        fun setParams(key: String, value: Any?) = apply {
            if (this.params == null) {
                this.params = HashMap()
            }
            value?.let {
                this.params!![key] = value
            }
        }

        /**
         * Unlike setParams, a null value is stored here under its key.
         */
        fun setPublicParams(key: String, value: String?) = apply {
            if (this.publicParams == null) {
                this.publicParams = HashMap()
            }
            this.publicParams!![key] = value
        }

        fun setFileParams(key: String, value: File) = apply {
            if (this.fileParams == null) {
                this.fileParams = HashMap()
            }
            this.fileParams!![key] = value
        }

        /**
         * A null reqType keeps the earlier value, while setMediaType(null) resets to the FORM
         * default.
         */
        fun setReqType(reqType: ReqType?) = apply { reqType?.let { this.reqType = it } }
        fun setMediaType(mediaType: PostMediaType?) = apply { this.mediaType = mediaType }
        fun setAuthentication(authentication: Boolean) = apply { this.authentication = authentication }
        fun build(): TReqParams = TReqParams(this)
    }

    companion object {
        /**
         * Used only when the builder's host is null.
         */
        private const val MARKET_HOST = "https://apigw.example/cgi/"
    }
}
