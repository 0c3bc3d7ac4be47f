package com.lorvelia.market.amap.map;

import com.lorvelia.market.amap.location.LocationInfo;

/**
 * The map's current location: a LocationInfo plus the building shown for it.
 */
public class TSDKLocationInfo extends LocationInfo {
    private String building;

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }
}
