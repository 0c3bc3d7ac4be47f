/*
 * Holds one location as two coordinate pairs (gd and bd), an address and a city name, and passes
 * it between Android components as a Parcelable. It is filled from JSON, from a parcel through
 * CREATOR, or by setValue, which converts the bd pair to fill the gd pair.
 */
package com.lorvelia.market.model

import android.os.Parcel
import android.os.Parcelable
import com.lorvelia.market.common.CoordinateTransformUtil
import org.json.JSONObject

class JSCityModel() : Parcelable {

    var gdlat = 0.0//高德的纬度
    var gdlng = 0.0//高德的经度
    var bdlat = 0.0//百度的纬度
    var bdlng = 0.0//百度的经度
    var address = ""
    var cityName : String? = null

    /**
     * Reads the fields back in the same order writeToParcel writes them. The casts and the !!
     * throw if a coordinate or the address comes back null.
     */
    constructor(parcel: Parcel) : this() {
        gdlat = parcel.readValue(Double::class.java.classLoader) as Double
        gdlng = parcel.readValue(Double::class.java.classLoader) as Double
        bdlat = parcel.readValue(Double::class.java.classLoader) as Double
        bdlng = parcel.readValue(Double::class.java.classLoader) as Double
        address = parcel.readString()!!
        cityName = parcel.readString()
    }


    /**
     * Copies lat and lng into both pairs without converting them. A missing number gives 0.0, and
     * a missing address or cityName gives an empty string.
     */
    constructor(json:JSONObject) : this() {
        bdlng = json.optDouble("lng", 0.0)
        bdlat = json.optDouble("lat", 0.0)
        gdlng = bdlng
        gdlat = bdlat
        address = json.optString("address")
        cityName = json.optString("cityName")
    }


    fun setValue(bdlat: Double, bdlng: Double, address: String, cityName: String) {
        // The converter takes longitude first, and its result holds longitude at index 0 and
        // latitude at index 1.
        val doubles = CoordinateTransformUtil.bd09togcj02(bdlng, bdlat)

        gdlat = doubles[1]
        gdlng = doubles[0]
        this.bdlat = bdlat
        this.bdlng = bdlng
        this.address = address
        this.cityName = cityName
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(gdlat)
        parcel.writeValue(gdlng)
        parcel.writeValue(bdlat)
        parcel.writeValue(bdlng)
        parcel.writeString(address)
        parcel.writeString(cityName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JSCityModel> {
        override fun createFromParcel(parcel: Parcel): JSCityModel {
            return JSCityModel(parcel)
        }

        override fun newArray(size: Int): Array<JSCityModel?> {
            return arrayOfNulls(size)
        }
    }
}
