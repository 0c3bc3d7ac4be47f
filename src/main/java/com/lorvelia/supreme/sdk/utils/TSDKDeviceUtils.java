/*
 * Passes through android.os.Build values: the API level, the manufacturer string and the model
 * string.
 */
package com.lorvelia.supreme.sdk.utils;

import android.os.Build;

public class TSDKDeviceUtils {

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
