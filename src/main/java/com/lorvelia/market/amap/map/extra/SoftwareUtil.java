/*
 * Lets the user send a destination to an installed map app. openOtherMap shows a three-item
 * chooser, and its map items call openBaiduMap or openGaoDeMap. Each of those asks isAvilible
 * whether the target package is installed, then starts an intent that carries only a built URI, or
 * shows a toast if the package is missing. The Baidu path first passes the coordinates through
 * Utils.getBaiduLatLng, while the AMap path puts them into its URI unchanged.
 */
package com.lorvelia.market.amap.map.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.model.LatLng;
import com.lorvelia.market.R;
import com.lorvelia.market.amap.map.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static helpers that all need a Context able to start activities and show toasts;
 * openOtherMap also builds an appcompat AlertDialog, so its Context must carry an AppCompat theme.
 */
public class SoftwareUtil {

    /** 检查手机上是否安装了指定的软件
     * @param packageName：应用包名
     */
    public static boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            // Each installed package name is copied so the final check is a plain list lookup; a
            // null list from the package manager leaves the list empty, so the result is false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * 起始坐标显示选择地图
     */
    public static void openOtherMap(Context context, String poiname, double lat, double lon) {
        // The labels are also the dispatch keys in onClick, so changing a text here means changing
        // the matching equals check below.
        final String[] actions = new String[]{"百度地图", "高德地图", "取消"};
        new AlertDialog.Builder(context).setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into actions; for example, 1 picks the second label
                // and opens the AMap route.
                if (actions[which].equals("百度地图")){
                    openBaiduMap(context, poiname, lat, lon);
                }else if (actions[which].equals("高德地图")){
                    openGaoDeMap(context, poiname, lat, lon);
                }else if (actions[which].equals("取消")){
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    /**
     * 调起最新版高德地图
     * @param poiname    显示在标签上的信息
     * @param lat        维度
     * @param lon        经度
     */
    public static void openGaoDeMap(Context context, String poiname, double lat, double lon) {
        // An intent is started only when the AMap package is found; otherwise a short toast asks
        // the user to install it.
        if (SoftwareUtil.isAvilible(context, "com.autonavi.minimap")) {//传入指定应用包名
            // The host app's display name becomes the sourceApplication parameter of the
            // navigation URI.
            String appName = context.getResources().getString(R.string.app_name);
            Intent intent = new Intent();
            // Values are joined without encoding, so poiname must not contain & or #. With lat
            // 31.2 and lon 121.4 the URI ends in &lat=31.2&lon=121.4.
            intent.setData(Uri.parse("androidamap://navi?sourceApplication="+appName+"&poiname=" + poiname + "&lat=" + lat + "&lon=" + lon));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请先安装高德地图应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调起百度地图
     * @param poiname    显示在标签上的信息
     * @param lat        维度
     * @param lon        经度
     */
    public static void openBaiduMap(Context context, String poiname, double lat, double lon) {
        Log.e("gaodeLatLng", lat + "  " + lon);
        // The converted pair is written into the URI as doubles[0] then doubles[1] after latlng:,
        // in that order.
        double[] doubles = Utils.getBaiduLatLng(new LatLng(lat, lon));
        Log.e("baiduLatLng", doubles[0] + "  " + doubles[1]);
        if (SoftwareUtil.isAvilible(context, "com.baidu.BaiduMap")) {//传入指定应用包名
            Intent intent = new Intent();
            // region is left empty and mode is fixed to driving; the label and the converted pair
            // are joined after name: and latlng:, separated by |.
            intent.setData(Uri.parse("baidumap://map/direction?region=&destination=name:" + poiname + "|latlng:" + doubles[0] + "," + doubles[1] + "&mode=driving"));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请先安装百度地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
