/*
 * Describes a POST that uploads one file under the part name "file" to the given host, with an
 * empty path, no headers and no public parameters. The constructor map is returned from packParams
 * unchanged. Responses are unwrapped from the same JSON envelope TReqParams parses, with the same
 * key order for the code, the message and list data.
 */
package com.lorvelia.market.repository.base

import com.lorvelia.supreme.sdk.net.AbstractFileParams
import com.lorvelia.supreme.sdk.net.PostMediaType
import com.lorvelia.supreme.sdk.net.ReqType
import java.io.File
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * 传参统一处理类：文件上传封装
 */
class TFileParams(private val host: String?, private val params: Map<String, Any>, private val file: File): AbstractFileParams() {
    override fun getHost(): String {
        // A null host becomes an empty string.
        return this.host ?: ""
    }

    override fun getHeaders(): Map<String, String?> {
        return LinkedHashMap()
    }

    /**
     * The argument is ignored; the map given to the constructor is always used.
     */
    override fun packParams(params: Map<String, Any>): Map<String, Any> {
        return this.params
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
        // Without a result key the raw body is passed through unchanged.
        if (obj.isNull("result")) return params
        val json = obj.optJSONObject("result")
        // Tries result.rows first, then the result object itself, then result as an array. For
        // example, {"result":{"rows":[1],"total":1}} gives "[1]".
        return json?.optString("rows", null) ?: json?.toString() ?: obj.optJSONArray("result")?.toString()
    }

    /**
     * 解析Code，执行正常返回或异常返回
     */
    override fun depackCode(result: String): Int? {
        val obj = JSONObject(result)
        // The first key present wins: errorCode, then success, then status. If none of them is
        // there, getInt("code") throws JSONException when code is missing too.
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
            // When data is present, errorMsg is read with optString, so a missing errorMsg gives
            // "" instead of an exception.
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
        // The total is read from the result object if there is one, otherwise from the top level,
        // and is 0 when missing.
        return (json ?: obj).optInt("total", 0)
    }

    override fun getPublicParams(): Map<String, String> {
        return LinkedHashMap()
    }

    override fun getPostMediaType(): PostMediaType {
        return PostMediaType.FILE
    }

    override fun getReqType(): ReqType {
        return ReqType.POST
    }

    override fun getFileParams(): MutableMap<String, File> {
        return mutableMapOf("file" to file)
    }

    override fun getBackType(): Type {
        return String::class.java
    }

    override fun getPath(): String {
        return ""
    }

    override fun getReqParams(): MutableMap<String, Any>? {
        return null
    }
}
