/*
 * Opens map deep-link URIs in an installed map app and shows a toast when no app accepts them.
 * startApp picks a handler by the URI prefix, while openAmap builds its view URI from coordinates.
 */
package com.lorvelia.market.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class OpenApp {

    private static final String GAO_DE = "amapuri://";
    private static final String BAI_DU = "bdapp://";

    /**
     * Returns true whenever the prefix matched and a launch was tried, even if the app was missing
     * and only the toast showed. Returns false for a null activity, an empty string or an unknown
     * prefix.
     */
    public static boolean startApp(Activity context, String packageUrl) {
        if (context == null || TextUtils.isEmpty(packageUrl))
            return false;

        if (packageUrl.startsWith(GAO_DE)) {
            openGaoDeMap(context, packageUrl);
            return true;
        } else if (packageUrl.startsWith(BAI_DU)) {
            openBaiduMap(context, packageUrl);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开百度地图
     */
    public static void openBaiduMap(Activity context, String packageUrl) {
        Intent intent = new Intent();
        // No action or package is set, so Android resolves the intent from the URI alone.
        intent.setData(Uri.parse(packageUrl));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //没有安装
            Toast.makeText(context, "请先安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开高德地图
     */
    public static void openGaoDeMap(Activity context, String packageUrl) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(packageUrl));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pinning the package makes only that app eligible; if it is not installed, startActivity
        // throws and the toast shows.
        intent.setPackage("com.autonavi.minimap");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //没有安装
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    public void openAmap(final Activity context, double lat, double lon, final String poiName) {
        if(context == null) {
            return;
        }
        try {
            // lat and lon are appended in Java's double form, e.g. 31.2 becomes "31.2", and
            // poiName is inserted as given.
            Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=amap&poiname="+poiName +
                    "&lat=" + lat +
                    "&lon=" + lon +
                    "&dev=0");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setPackage("com.autonavi.minimap");
            // Any Exception, not only a missing app, leads to the same toast.
            context.startActivity(intent);
        } catch (Exception e) {
            //没有安装
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }
}
