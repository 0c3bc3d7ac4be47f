// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;
    String coorType = "gcj02";

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    /** The stand-in's positions are bd09ll, the only type the app asks for. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
