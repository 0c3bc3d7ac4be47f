package com.lorvelia.market.model

/**
 * 判断地址
 *
 * @param updateFlag 更新标识
 * @param distanceStr 距离文字描述
 */
data class JudgeAddressModel(
    var updateFlag: Boolean?,
    var distanceStr: String?
)
