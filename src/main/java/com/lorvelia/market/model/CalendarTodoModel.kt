package com.lorvelia.market.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 日程model
 *
 */
data class CalendarTodoModel(
    val arriveAddress: String? = null,
    val arriveTime: Long? = null,
    val communicateTime: Long? = null,
    val customerId: Int? = null,
    val customerIntention: Int? = null,
    val customerName: String? = null,
    val distance: Double? = null,
    val duration: Int? = null,
    val id: Int? = null,
    val isAssist: Int? = null,
    val leaveTime: Long? = null,
    val planTime: Long? = null,
    val planType: Int? = null,
    val state: Int? = null,
    val xaxis: Double? = null, //目的地经度
    val yaxis: Double? = null, //目的地纬度
    val customerCount: Int? = null, //跟进客户数
    val highSeaCustomerCount: Int? = null, //公海客户数
    val receivingCustomerCount: Int? = null, //接待客户数
    val topic: String? = null, //主题
    val cityId: Int? = null,
    val ownerUserId: Int? = null,
    val recordingPathMap: RecordingPathMap? = null,  //录音地址对象
    var recordingEnd: Int? = null, //录音结束
    val competitionUrl: String? = null,  //竞品
    val recordingTxtUrl: String? = null  // 录音文本

) : MultiItemEntity {
    // 以 state 作为列表项类型，缺省为 -1
    // Because the item type is the raw state value, every state value needs its own layout. -1
    // stands for a missing state, so it must never be used as a real state.
    override val itemType: Int
        get() = state ?: -1
}
