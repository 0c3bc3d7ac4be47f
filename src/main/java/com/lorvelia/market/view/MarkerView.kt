/*
 * Builds a custom view that is drawn into a Baidu map marker icon. One of three constructors picks
 * the background style from the marker type and inflates the marker layout. The model-based
 * constructor also derives the title, a tag type from the first main label, and the position.
 * Reading markerOptions or bitmap calls initView, which copies the title and tag into the child
 * views and then snapshots the whole view with BitmapDescriptorFactory.fromView, so every field
 * must be set before either is read. setSelector swaps between the selected and plain background
 * of the same style and returns this for chaining.
 */
package com.lorvelia.market.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.lorvelia.market.R
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.IMarkerModel

/**
 * 百度地图mark视图
 */
class MarkerView : RelativeLayout {
    /**
     * 标注图标类型，决定背景样式（1、2为特殊样式，其余为默认样式）
     */
    private var markerType: Int = 0
    /**
     * 标注标题或楼盘名
     */
    var title = ""
    /**
     * Holds the model's isAround() value, or 0 when there is no model.
     */
    var isAround = 0
    /**
     * 小区标注样式
     */
    var tagType = 0
    /**
     * 纬度
     */
    var lat = 0.0
    /**
     * 经度
     */
    var lng = 0.0
    /**
     * When this is set, markerOptions places the marker here instead of at lat/lng.
     */
    var latLng: LatLng? = null

    /**
     * Picks the highlighted background when selector is true, keeping the style family chosen by
     * markerType; types other than 1 and 2 fall back to the default pair. Only the background
     * changes, so an icon already built from bitmap must be built again to show it.
     */
    fun setSelector(selector: Boolean): MarkerView {
        when (markerType) {
            2 -> {
                setBackgroundResource(
                    if (selector) R.drawable.bg_location_baidu_info_select else R.drawable.bg_location_baidu_info
                )
            }
            1 -> {
                setBackgroundResource(
                    if (selector) R.drawable.bg_location_baidu_info_select2 else R.drawable.bg_location_baidu_info2
                )
            }
            else -> {
                setBackgroundResource(
                    if (selector) R.drawable.bg_location_info_select else R.drawable.bg_location_info
                )
            }

        }
        return this
    }

    /**
     * 获取百度地图所需marker
     */
    val markerOptions: MarkerOptions
        get() {
            initView()
            return if (latLng == null)
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .icon(bitmap)
            else MarkerOptions()
                .position(latLng)
                .icon(bitmap)
        }

    internal constructor(context: Context?, title: String, latitude: Double, longitude: Double, type: Int = 0) : this(
        context,
        type
    ) {
        this.title = title
        lat = latitude
        lng = longitude
    }

    /**
     * The background is chosen from the type, and then the layout is inflated into this view so
     * that initView can find its children.
     */
    internal constructor(context: Context?, type: Int) : super(context) {
        markerType = type
        title = ""
        when (type) {
            2 -> setBackgroundResource(R.drawable.bg_location_baidu_info)
            1 -> setBackgroundResource(R.drawable.bg_location_baidu_info2)
            else -> setBackgroundResource(R.drawable.bg_location_info)
        }
        View.inflate(context, R.layout.map_marker, this)
    }

    /**
     * The title gets a count prefix when the model has children: with 2 childs and title A it
     * becomes (3)A, and with no list or an empty one it is just A. A null model gives type 0, an
     * empty title and position 0,0.
     */
    internal constructor(context: Context?, model: IMarkerModel?) : this(context, model?.markerType ?: 0) {
        var str: String?
        if ((model?.childs?.size ?: 0) + 1 <= 1) {
            str = model?.title ?: ""
        } else {
            str = "(${(model?.childs?.size ?: 0) + 1})" + model?.title
        }
        title = str
        isAround = model?.isAround() ?: 0
        // Only the first entry of mainLabel sets tagType: 1 for an exact match of the first text,
        // 2 or 3 when the entry contains the second or third text, and 0 for anything else.
        if (model is BLocationModel) {
            val tag = model.mainLabel
            if (tag != null && tag!!.isNotEmpty()) {
                val tagStr = model.mainLabel?.get(0)
                if (TextUtils.equals(tagStr, "拜访过")) {
                    tagType = 1
                } else if (tagStr?.contains("总部交接线索") == true) {
                    tagType = 2
                } else if (tagStr?.contains("其他") == true) {
                    tagType = 3
                }
            }
        }
        // These Baidu coordinates are used only when latLng is null.
        lat = model?.bdLat ?: 0.0
        lng = model?.bdLng ?: 0.0
        latLng = model?.latLng
    }

    /**
     * Fills in the title and shows at most one tag button, for tagType 1 to 3; type-1 markers
     * never show a tag button.
     */
    fun initView() {
        val tv = findViewById<TextView>(R.id.tv_title)
        tv.text = title
        if (markerType != 1) {
            if (tagType == 1) {
                findViewById<View>(R.id.btn_over).visibility = View.VISIBLE
            } else if (tagType == 2) {
                findViewById<View>(R.id.btn_all).visibility = View.VISIBLE
            } else if (tagType == 3) {
                findViewById<View>(R.id.btn_other).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each read runs initView again and captures how the view looks now, so a read after
     * setSelector gives the new background.
     */
    val bitmap: BitmapDescriptor
        get() {
            initView()
            return BitmapDescriptorFactory.fromView(this)
        }
}
