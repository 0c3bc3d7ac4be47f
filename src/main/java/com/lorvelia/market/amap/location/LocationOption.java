/*
 * Holds location request settings as a mutable fluent builder: each setter stores one value and
 * returns the same instance so calls can be chained, and the getters read the values back. Fields
 * that are never set keep Java defaults: a null mode, false flags and zero timeouts.
 */
package com.lorvelia.market.amap.location;

public class LocationOption {
    public  enum LocationMode {
        Hight_Accuracy,//高精度
        Battery_Saving,//省电模式
        Device_Sensors,//仅设备
    }

    private LocationMode locationMode;//定位模式：高精度还是省电或仅设备
    private boolean locationOnce;//是否单次定位
    private boolean needAddress;//是否需要地址信息
    private boolean mockEnable;//是否允许模拟位置
    /**
     * Milliseconds, as the default option's 5*1000 for five seconds shows; the HTTP timeout uses
     * the same unit (20*1000 there).
     */
    private long locationTimeOut;//定位超时时间
    private long httpTimeOut;//http超时时间

    public LocationOption() {
    }

    /**
     * Setters store whatever they are given without checks, so a null mode or a negative timeout
     * is kept as passed.
     */
    public LocationOption locationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public LocationOption locationTimeOut(long locationTimeOut) {
        this.locationTimeOut = locationTimeOut;
        return this;
    }

    public LocationOption locationOnce(boolean locationOnce) {
        this.locationOnce = locationOnce;
        return this;
    }

    public LocationOption needAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public LocationOption mockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public LocationOption httpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public long getLocationTimeOut() {
        return locationTimeOut;
    }

    public boolean isLocationOnce() {
        return locationOnce;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }
}
