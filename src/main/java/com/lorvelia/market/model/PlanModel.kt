/*
 * Describes one planned customer visit and supplies the text and ids that IMarkerModel callers
 * read. A null name or address is returned as an empty string.
 */
package com.lorvelia.market.model

import com.lorvelia.market.common.CommonUtils

class PlanModel : IMarkerModel() {
    /**
     * 客户id
     */
    var id: Int? = null

    /**
     * 客户ID
     */
    var customerId: Int? = null

    /**
     * 客户姓名
     */
    var customerName: String? = null

    /**
     * 当前状态
     */
    var state: Int? = null

    /**
     * 拜访地址
     */
    var arriveAddress: String? = null

    /**
     * 是否有客户详细
     */
    var isAssist: Int? = null

    /**
     * 计划类型
     */
    var planType: Int? = -1

    /**
     * 到达时间
     */
    var arriveTime: String? = null

    /**
     * 计划沟通时间
     */
    var planTime: Long? = null

    /**
     * 离开时间
     */
    var leaveTime: String? = null

    /**
     * 沟通时长.
     */
    var duration: String? = null

    /**
     * 沟通时间
     */
    var communicateTime: String? = null

    override fun getTitle(): String {
        return customerName ?: ""
    }

    override fun getSubTitle(): String {
        return arriveAddress ?: ""
    }

    override fun getDesc(): String {
        // planTime is passed to CommonUtils.secondToHHmm even when it is null, so that helper
        // decides what the label shows then.
        return "计划时间：${CommonUtils.secondToHHmm(planTime)}"
    }

    /**
     * Returns the plan's own id, not customerId.
     */
    override fun getMid(): Int? {
        return id
    }

    /**
     * planType starts at -1, so this returns -1 until it is assigned.
     */
    override fun getPlan(): Int? {
        return planType
    }
}
