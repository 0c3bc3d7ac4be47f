package com.lorvelia.market.util

import android.content.Context
import com.baidu.mapapi.search.district.DistrictResult
import com.google.gson.Gson
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.CityTree
import com.lorvelia.market.model.CityTreeJson
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import java.io.File

/**
 * The province → city → district tree of the filter, and a cache of Baidu district searches.
 * The tree is kept as the JSON of a CityTreeJson in the app files and refreshed from the server
 * once per process (retried on the next read after a failure). Every read parses a fresh copy,
 * since the filter marks its nodes.
 */
object CityTreeUtils {
    private const val FILE_NAME = "city_tree.json"
    private val districtResults = HashMap<String, DistrictResult>()
    private var treeJson: String? = null
    private var refreshing = false
    private var refreshed = false

    @JvmStatic
    fun getSearchDistrict(city: String?, district: String?): DistrictResult? = districtResults["$city|$district"]

    @JvmStatic
    fun setSearchDistrict(city: String?, district: String?, result: DistrictResult) {
        districtResults["$city|$district"] = result
    }

    /** The tree, or null while it was never loaded (a request for it is then on its way). */
    @JvmStatic
    fun getCityTreeList(context: Context?): List<CityTree>? {
        val json = load(context ?: TApplication.context) ?: return null
        return Gson().fromJson(json, CityTreeJson::class.java)?.result
    }

    /** The city node (level 2) named like the located city, "深圳" matching "深圳市". */
    @JvmStatic
    fun getCityTreeByCityName(city: String?): CityTree? {
        if (city.isNullOrEmpty()) return null
        val name = city.removeSuffix("市")
        getCityTreeList(null)?.forEach { province ->
            province.children?.forEach { if (it.name?.removeSuffix("市") == name) return it }
        }
        return null
    }

    private fun load(context: Context): String? {
        if (treeJson == null) {
            val file = File(context.filesDir, FILE_NAME)
            if (file.exists()) treeJson = file.readText()
        }
        if (!refreshing && !refreshed) {
            refreshing = true
            val dir = context.filesDir
            TRemoteRepository.getCityTree(object : TReqCallback<List<CityTree>>() {
                override fun onSuccess(result: List<CityTree>?) {
                    if (result.isNullOrEmpty()) return
                    val json = Gson().toJson(mapOf("result" to result))
                    treeJson = json
                    refreshed = true
                    File(dir, FILE_NAME).writeText(json)
                }

                override fun onEnd() {
                    refreshing = false
                }
            })
        }
        return treeJson
    }
}
