package com.lorvelia.market.model

import com.baidu.mapapi.model.LatLng
import com.lorvelia.market.util.DateFormat
import java.io.Serializable

/**
 * 地图信息父类
 */
abstract class IMarkerModel : Serializable {

    /**
     * 城市名称
     */
    private var cityName: String? = ""

    /**
     * 市区名称
     */
    private var districtName: String? = ""

    /**
     * 信息经度
     */
    private var xaxis: Double? = null

    /**
     * 信息纬度
     */
    private var yaxis: Double? = null

    /**
     * Created on first access. getChilds returns this live list, so callers add and remove
     * children directly.
     */
    private val childs: MutableList<IMarkerModel> by lazy {
        mutableListOf()
    }

    //离我多远
    private var distance: Float? = null

    private var isAround: Int? = null

    fun getCityName() = cityName

    fun setCityName(mCityName: String?) {
        cityName = mCityName
    }

    fun getDistrictName() = districtName

    fun setDistrictName(mDistrictName: String?) {
        districtName = mDistrictName
    }

    fun getXaxis() = xaxis

    fun setXaxis(mXaxis: Double?) {
        xaxis = mXaxis
    }

    fun getYaxis() = yaxis

    fun setYaxis(mYaxis: Double?) {
        yaxis = mYaxis
    }

    fun getChilds() = childs

    fun getDistance() = distance

    fun setDistance(distance: Float?) {
        this.distance = distance
    }

    fun isAround() = isAround

    fun setAround(isAround: Int?) {
        this.isAround = isAround
    }

    /**
     * Subclasses override this to set their marker type. The default is 0.
     */
    open fun getMarkerType() = 0

    abstract fun getPlan(): Int?

    /**
     * bd09纬度
     */
    fun getBDLat() = yaxis ?: 0.00

    /**
     * bd09经度
     */
    fun getBDLng() = xaxis ?: 0.00

    /**
     * Latitude then longitude, joined with no separator. An unset coordinate formats as 0.0.
     */
    fun getLatLngStr() = "${DateFormat.formatToMax4Decimals(yaxis ?: 0.0)}${DateFormat.formatToMax4Decimals(xaxis ?: 0.0)}"

    /**
     * xaxis-yaxis-标题-子标题-描述
     */
    fun getKey() = "${xaxis}-${yaxis}-${getTitle()}-${getSubTitle()}-${getDesc()}"

    /**
     * 返回BDLatLng对象
     */
    fun getLatLng() = LatLng(getBDLat(), getBDLng())

    /**
     * A null latLng leaves both coordinates unchanged. yaxis holds latitude and xaxis holds
     * longitude.
     */
    fun setLatLng(latLng: LatLng?) {
        latLng?.apply {
            yaxis = latLng.latitude
            xaxis = latLng.longitude
        }
    }

    /**
     * marker item 标题
     */
    abstract fun getTitle(): String

    /**
     * marker item 子标题
     */
    abstract fun getSubTitle(): String

    /**
     * marker item desc
     */
    abstract fun getDesc(): String

    /**
     * mityid
     */
    abstract fun getMid(): Int?
}
