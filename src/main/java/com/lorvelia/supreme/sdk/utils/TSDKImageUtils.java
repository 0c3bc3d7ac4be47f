package com.lorvelia.supreme.sdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class TSDKImageUtils {

    /**
     * The bitmap compressed at full quality in the given format; null for a null bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
