/*
 * Adapts a located customer record to IMarkerModel by mapping its name, address, id and around
 * flag onto the marker accessors, with empty-string defaults for missing text.
 */
package com.lorvelia.market.model

class BLocationModel : IMarkerModel() {
    var id: Int? = null
    var customerName: String? = null
    var addressDetail: String? = null
    var aroundId: String? = null

    var ownerUserName: String? = null
    var mainLabel: List<String>? = null
    var score: String? = null
    var establishmentYears: String? = null
    var labelList: List<Label>? = null
    override fun getMarkerType(): Int {
        // Uses marker type 0 when isAround() returns null.
        return isAround()?.toInt() ?: 0
    }

    override fun getTitle(): String {
        return customerName ?: ""
    }

    override fun getSubTitle(): String {
        return addressDetail ?: ""
    }

    override fun getDesc(): String {
        return "$aroundId"
    }

    override fun getMid(): Int? {
        return id
    }

    override fun getPlan(): Int? {
        return 0
    }
}
