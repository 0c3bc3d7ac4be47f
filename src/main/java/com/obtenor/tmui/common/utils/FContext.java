package com.obtenor.tmui.common.utils;

import android.content.Context;

import com.lorvelia.supreme.sdk.utils.TSDKAppUtils;

/**
 * The Application context, found without an init call.
 */
public class FContext {

    public static Context get() {
        return TSDKAppUtils.getApp();
    }
}
