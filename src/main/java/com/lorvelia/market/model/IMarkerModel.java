/*
 * Holds the data behind one map marker: city and district names, a position as longitude (xaxis)
 * and latitude (yaxis), distance, an around flag and child markers. Subclasses supply the title,
 * subtitle, description, plan and mid. The coordinate getters treat a missing axis as 0, and
 * getLatLng builds a LatLng from them.
 */
package com.lorvelia.market.model;

import com.baidu.mapapi.model.LatLng;
import com.lorvelia.market.util.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图信息父类
 */
public abstract class IMarkerModel implements Serializable {

    /**
     * 城市名称
     */
    private String cityName = "";

    /**
     * 市区名称
     */
    private String districtName = "";

    /**
     * 信息经度
     */
    private Double xaxis;

    /**
     * 信息纬度
     */
    private Double yaxis;

    /**
     * Created empty on the first getChilds call and returned as is, so callers add children to
     * this list directly.
     */
    private List<IMarkerModel> childs;

    //离我多远
    private Float distance;

    private Integer isAround;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String mCityName) {
        cityName = mCityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String mDistrictName) {
        districtName = mDistrictName;
    }

    public Double getXaxis() {
        return xaxis;
    }

    public void setXaxis(Double mXaxis) {
        xaxis = mXaxis;
    }

    public Double getYaxis() {
        return yaxis;
    }

    public void setYaxis(Double mYaxis) {
        yaxis = mYaxis;
    }

    public List<IMarkerModel> getChilds() {
        if (childs == null) childs = new ArrayList<>();
        return childs;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Integer isAround() {
        return isAround;
    }

    public void setAround(Integer isAround) {
        this.isAround = isAround;
    }

    /**
     * 0 unless a subclass overrides it.
     */
    public int getMarkerType() {
        return 0;
    }

    public abstract Integer getPlan();

    /**
     * bd09纬度
     */
    public double getBDLat() {
        return yaxis != null ? yaxis : 0.00;
    }

    /**
     * bd09经度
     */
    public double getBDLng() {
        return xaxis != null ? xaxis : 0.00;
    }

    public String getLatLngStr() {
        // Latitude first, then longitude, each formatted by DateFormat.formatToMax4Decimals and
        // joined with no separator; a missing axis counts as 0.0.
        return DateFormat.formatToMax4Decimals(yaxis != null ? yaxis : 0.0) + DateFormat.formatToMax4Decimals(xaxis != null ? xaxis : 0.0);
    }

    /**
     * xaxis-yaxis-标题-子标题-描述
     */
    public String getKey() {
        // Uses the raw boxed axes, so a missing axis appears as "null" here, not 0.
        return xaxis + "-" + yaxis + "-" + getTitle() + "-" + getSubTitle() + "-" + getDesc();
    }

    /**
     * 返回BDLatLng对象
     */
    public LatLng getLatLng() {
        return new LatLng(getBDLat(), getBDLng());
    }

    public void setLatLng(LatLng latLng) {
        // A null LatLng leaves both axes unchanged.
        if (latLng != null) {
            yaxis = latLng.latitude;
            xaxis = latLng.longitude;
        }
    }

    /**
     * marker item 标题
     */
    public abstract String getTitle();

    /**
     * marker item 子标题
     */
    public abstract String getSubTitle();

    /**
     * marker item desc
     */
    public abstract String getDesc();

    /**
     * mityid
     */
    public abstract Integer getMid();
}
