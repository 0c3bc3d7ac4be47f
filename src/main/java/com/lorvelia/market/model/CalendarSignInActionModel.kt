/*
 * Represents one entry in a multi-type list through MultiItemEntity, where itemType selects the
 * view type. Each secondary constructor fills only the fields its kind of entry needs: a time
 * string, a voice recording, or a location with recordingEnd.
 */
package com.lorvelia.market.model

import com.baidu.mapapi.model.LatLng
import com.chad.library.adapter.base.entity.MultiItemEntity

class CalendarSignInActionModel(override val itemType: Int) : MultiItemEntity {

    var companyName: String? = null
    var id: Int? = null
    var timeStr: String? = null
    var recordingEnd: Int? = null
    var voiceTime: Int? = null
    var voicePath: String? = null
    var latlng: LatLng? = null

    constructor(companyName: String?, id: Int?, itemType: Int, timeStr: String) : this(itemType) {
        this.companyName = companyName
        this.id = id
        this.timeStr = timeStr
    }

    constructor(companyName: String?, id: Int?, voiceTime: Int?, voicePath: String?, itemType: Int) : this(itemType) {
        this.companyName = companyName
        this.id = id
        this.timeStr = timeStr
        this.voicePath = voicePath
        this.voiceTime = voiceTime
    }

    /**
     * Leaves timeStr, voiceTime and voicePath null. Like the others, this constructor delegates to
     * the primary one for itemType first.
     */
    constructor(companyName: String?, id: Int?, latlng: LatLng?, recordingEnd: Int?, itemType: Int) : this(itemType) {
        this.companyName = companyName
        this.id = id
        this.latlng = latlng
        this.recordingEnd = recordingEnd
    }

}
