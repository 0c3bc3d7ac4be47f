package com.lorvelia.market.amap.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.baidu.mapapi.model.LatLng;
import com.lorvelia.market.common.CoordinateTransformUtil;

import java.io.File;

public class Utils {

    /**
     * A folder of that name in the app's external cache (internal cache when there is none),
     * created if missing; the path has no trailing slash.
     */
    public static String getMapCacheFolder(Context context, String folderName) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(root, folderName);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** The bitmap scaled to newWidth x newHeight pixels. */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A GCJ-02 (Gaode) point in BD-09 as {latitude, longitude}. */
    public static double[] getBaiduLatLng(LatLng gcj02) {
        double[] lngLat = CoordinateTransformUtil.gcj02tobd09(gcj02.longitude, gcj02.latitude);
        return new double[]{lngLat[1], lngLat[0]};
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
