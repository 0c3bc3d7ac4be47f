package com.lorvelia.market.model

/**
 * 工作日历: 标记实体类
 *
 */
data class CalendarMarkModel(val markList: List<Long>)
