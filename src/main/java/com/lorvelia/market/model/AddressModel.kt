/*
 * Carries one address as several parallel sets of province, city, town and street identifiers and
 * names, alongside latitude, longitude and a free-text detail. All fields start null. setValue is
 * the only method: it writes the coordinates and the detail, then gives some of the still-null
 * fields a zero or empty-string default.
 */
package com.lorvelia.market.model

class AddressModel {
    var provinceId: Int? = null
    var provinceName: String? = null
    var cityId: Int? = null
    var cityName: String? = null
    var townId: Int? = null
    var townName: String? = null
    var addressDetail: String? = null
    var standardCityId: String? = null
    var standardCityName: String? = null
    var standardProvinceId: String? = null
    var standardProvinceName: String? = null
    var standardTownId: String? = null
    var standardTownName: String? = null
    var town: String? = null
    var city: String? = null
    /**
     * The *StandardId fields from here on are Long and default to 0L in setValue, whereas the
     * String standard*Id fields above are never defaulted.
     */
    var townStandardId: Long? = null
    var townStandardName: String? = null
    var provinceStandardId: Long? = null
    var provinceStandardName: String? = null
    var standardStreetName: String? = null
    var standardStreetId: String? = null
    var cityStandardId: Long? = null
    var cityStandardName: String? = null
    var streetStandardName: String? = null
    var streetStandardId: Long? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var tbtStandardProvinceId: String? = null
    var tbtStandardCityId: String? = null
    var tbtStandardTownId: String? = null
    var tbtStandardStreetId: String? = null

    /**
     * Overwrites latitude, longitude and addressDetail every time, but applies each default below
     * only while that field is still null, so earlier values survive. For example, a
     * cityStandardId of 310100 stays as it is, while a null one becomes 0.
     */
    fun setValue(lat:Double,lng:Double,address:String){
        this.latitude = lat
        this.longitude = lng
        this.addressDetail = address
        if (streetStandardId == null) {
            streetStandardId = 0L
        }

        if (streetStandardName == null) {
            streetStandardName = ""
        }
        if (cityStandardId == null) {
            cityStandardId = 0L
        }
        if (cityStandardName == null) {
            cityStandardName = ""
        }
        if (provinceStandardId == null) {
            provinceStandardId = 0L
        }
        if (provinceStandardName == null) {
            provinceStandardName = ""
        }

        if (provinceId == null) {
            provinceId = 0
        }
        if (provinceName == null) {
            provinceName = ""
        }
        if (cityId == null) {
            cityId = 0
        }
        if (cityId == null) {
            cityId = 0
        }

        if (townId == null) {
            townId = 0
        }
        if (townStandardId == null) {
            townStandardId = 0L
        }
        if (townStandardName == null) {
            townStandardName = ""
        }

        if (city == null) {
            city = ""
        }
        if (town == null) {
            town = ""
        }

    }
}
