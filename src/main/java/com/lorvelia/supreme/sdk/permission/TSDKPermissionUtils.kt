package com.lorvelia.supreme.sdk.permission

object TSDKPermissionUtils {

    /**
     * True on Huawei's HarmonyOS, whose BuildEx reports the OS brand "harmony".
     */
    fun isHarmonyOs(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx) as String?, ignoreCase = true)
    } catch (e: Throwable) {
        false
    }
}
