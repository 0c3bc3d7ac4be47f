/*
 * Plain holder for one record: ID lists, and position, type and biz codes each paired with a Str
 * text field. It also holds Int time and count settings, and title, content and picture URL. Int
 * fields default to 0 and the rest to null, so an unset Int reads as zero.
 */
package com.lorvelia.market.model

class QueryBoundModel {
    var url:String? = null
    var clientList:MutableList<Int>?=null
    var cityIds:MutableList<Int>?=null
    var companyIds:MutableList<Int>?=null
    var displayPosition:String?=null
    var displayPositionStr:String?=null
    var type:String?=null
    var typeStr:String?=null
    var createTime:Int = 0
    var status:Int = 0
    var startTime:Int = 0
    var endTime:Int = 0
    var bizType:String?=null
    var bizTypeStr:String?=null
    var showNum:Int = 0
    var intervalTime:Int = 0
    var registerTime:Int = 0
    var appointMeasure:Int = 0
    var stopTime:Int = 0
    var isDown:Int = 0
    var id = 0
    var content:String?=null
    var contentType:Int = 0
    var objectType:Int = 0
    var title:String?=null
    var picUrl:String?=null
}
