package com.lorvelia.market.util;

import android.os.Build;

public class DeviceUtils {

    /** One line naming the device and system, for the recording logs. */
    public static String createDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
