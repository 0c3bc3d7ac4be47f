package com.lorvelia.market.model

import java.io.Serializable

/**
 * Serializable so it can be passed in Intent extras; every field is non-null, so each value must
 * be supplied.
 */
data class TUpdateInfo (

        var packageCheck : String,//文件MD5
        var packageRemark : String,//热更新描述
        var packageSize : String,//包大小

        var packageTime : Long,//包更新时间
        var packageUrl : String,//包下载地址
        var strategyId : Int,//热更新策略主键ID

        var windowNum : Int,//重复弹窗次数 99展示策略等于每次都弹窗
        var windowInterval : Int,//重复弹窗间隔时间（单位小时）

        var updateStatus : Int,//更新版本状态 0 中间版本按规则跟新 1 跟新最后一次弹窗 无条件跟新，2 跟新最后一次弹窗，但不更新库存 3 强制更新无弹窗
        var version : String,//更新版本
        var updateType : Int,//更新方式 1:APK、2:ZIP热更新
        var updateTitle : String,//更新版本标题


) : Serializable
