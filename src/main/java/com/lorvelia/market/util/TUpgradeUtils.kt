package com.lorvelia.market.util

import com.lorvelia.market.model.TUpdateInfo
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils

/**
 *
 * @Package:        com.lorvelia.market.util
 * @ClassName:      TUpgradeUtils
 * @Description:     app升级的相关工具
 */
object TUpgradeUtils {

    /**
     * 缓存升级策略
     * @return true 策略有更新​
     */
    fun updateStrategyCache(updateInfo: TUpdateInfo?): Boolean{
        // A null info stores nothing and returns false.
        return updateInfo?.let {
            val strategyId = TSDKSPUtils.getInstance().getInt("updateStrategyId")
            // Nothing is stored when the id matches the cached one, so counters already used up
            // are not refilled.
            if (strategyId == it.strategyId) return false
            TSDKSPUtils.getInstance().putInt("updateStrategyId", it.strategyId)
            TSDKSPUtils.getInstance().putInt("windowNum",it.windowNum)
            TSDKSPUtils.getInstance().putInt("windowInterval",it.windowInterval)
            // -1 makes the first interval check pass, since now minus -1 is always at least the
            // interval.
            TSDKSPUtils.getInstance().putLong("lastWindowAlertTimeStamp",-1)
            true
        }?: false
    }

    /**
     * app弹窗策略
     * 规则：1，起始弹窗次数 -1代表无限
     *      2、弹窗间隔 -1代表无间隔 单位是h
     *      3、是否弹窗
     */
    fun needShowUpgradeDialog(): Boolean {
        val windowNum = TSDKSPUtils.getInstance().getInt("windowNum",0)
        val windowInterval = TSDKSPUtils.getInstance().getInt("windowInterval",0)
        val lastWindowAlertTimeStamp = TSDKSPUtils.getInstance().getLong("lastWindowAlertTimeStamp",-1)
        // Only the count limits: each true uses one showing, and 0 or less means never.
        if (windowNum != -1 && windowInterval == -1){
            return when{
                windowNum <= 0 -> false
                else -> {
                    TSDKSPUtils.getInstance().putInt("windowNum",windowNum-1)
                    TSDKSPUtils.getInstance().putLong("lastWindowAlertTimeStamp",System.currentTimeMillis())
                    true
                }
            }
        }
        // The count is unlimited. A positive windowInterval requires at least that many hours
        // since the last alert; 0 or less never shows.
        if (windowNum == -1 && windowInterval != -1){
            return when {
                windowInterval > 0 -> {
                    val curTimeStamp = System.currentTimeMillis()
                    if (curTimeStamp - lastWindowAlertTimeStamp >= windowInterval*60*60*1000L){
                        TSDKSPUtils.getInstance().putLong("lastWindowAlertTimeStamp",System.currentTimeMillis())
                        true
                    }else false
                } else -> false
            }
        }
        // Both limits apply. Each show needs a count above 0 and the hours' gap, and uses one count.
        if (windowNum != -1 && windowInterval != -1){
            return when {
                windowNum > 0 && windowInterval > 0-> {
                    val curTimeStamp = System.currentTimeMillis()
                    if (curTimeStamp - lastWindowAlertTimeStamp >= windowInterval*60*60*1000L){
                        TSDKSPUtils.getInstance().putInt("windowNum",windowNum-1)
                        TSDKSPUtils.getInstance().putLong("lastWindowAlertTimeStamp",System.currentTimeMillis())
                        true
                    }else false
                } else -> false
            }
        }
        // -1 for both means show every time.
        if (windowNum == -1 && windowInterval == -1){
            TSDKSPUtils.getInstance().getLong("lastWindowAlertTimeStamp",System.currentTimeMillis())
            return true
        }
        return false
    }
}
