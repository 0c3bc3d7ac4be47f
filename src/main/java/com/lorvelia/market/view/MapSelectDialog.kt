/*
 * Opens directions to a point in one of two external map apps, showing a button only for each app
 * found installed when the dialog was constructed. show(latitude, longitude) stores the point and
 * shows the dialog, or only shows a toast when neither app is installed; a button click then
 * builds a deep-link Intent for that app, starts it and dismisses the dialog.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.lorvelia.market.R
import com.lorvelia.market.common.CoordinateTransformUtil
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 *
 * @Package:        com.lorvelia.market.view
 * @ClassName:      MapSelectDialog
 * @Description:    打开地图选择
 */
class MapSelectDialog(context: Context) : Dialog(context, R.style.TranslucentDialog) {

    /**
     * Checked once at construction, so an install after that is not seen by this instance.
     */
    val isInstallGD = TSDKAppUtils.isAppInstalled("com.autonavi.minimap")
    private val isInstallBD: Boolean = TSDKAppUtils.isAppInstalled("com.baidu.BaiduMap")

    private var lat = 0.0
    private var lng = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dlg_select_map)
        setCanceledOnTouchOutside(false)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(onClick)
        if (isInstallGD) {
            findViewById<View>(R.id.btn_gd).visibility = View.VISIBLE
            findViewById<View>(R.id.btn_gd).setOnClickListener(onClick)
        } else {
            findViewById<View>(R.id.btn_gd).visibility = View.GONE
        }
        if (isInstallBD) {
            findViewById<View>(R.id.btn_bd).visibility = View.VISIBLE
            findViewById<View>(R.id.btn_bd).setOnClickListener(onClick)
        } else {
            findViewById<View>(R.id.btn_bd).visibility = View.GONE
        }
    }

    fun goGDMap() {
        // The stored point goes through bd09togcj02 as (lng, lat); index 1 of the result becomes
        // dlat and index 0 dlon.
        val lonLat: DoubleArray = CoordinateTransformUtil.bd09togcj02(lng, lat)
        val buffer = StringBuffer("androidamap://route?sourceApplication=")
            .append(context.getString(R.string.app_name))
            .append("&dlat=").append(lonLat[1]).append("&dlon=").append(lonLat[0]).append("&dev=0")
        var intent: Intent = Intent()
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setPackage("com.autonavi.minimap")
            .setData(Uri.parse(buffer.toString()))
        context.startActivity(intent)
        dismiss()
    }


    fun goBDMap() {
        val uri: Uri = Uri.parse ("baidumap://map/direction?destination=name:|latlng:" + lat + "," + lng +
           "&coord_type=bd09ll&src=" + context.getString(R.string.app_name))
        // Unlike goGDMap, no package is set, so any activity handling this URI may resolve it; the
        // coordinates are sent unconverted with coord_type=bd09ll.
        val intent: Intent = Intent().setData(uri)
        context.startActivity(intent) // 启动调用
        dismiss()
    }

    val onClick: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
            R.id.btn_gd -> goGDMap()
            R.id.btn_bd -> goBDMap()
        }
    }

    fun show(latitude: Double, longitude: Double) {
        if (!isInstallGD && !isInstallBD) {
            TSDKToastUtils.show("请安装高德或百度地图")
        } else {
            lat = latitude
            lng = longitude
            // On the first show this runs onCreate, which wires the buttons to onClick.
            super.show()
        }
    }

}
