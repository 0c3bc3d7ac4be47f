// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

import java.util.List;

/**
 * Only code in this package can set these values, unlike the SDK's BDLocation, which has public
 * setters.
 */
public class BDLocation {
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    double latitude = 4.9E-324;
    double longitude = 4.9E-324;
    int locType = TypeCriteriaException;
    String locTypeDescription;
    Address address;
    String floor;
    List<Poi> poiList;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    /** Null unless the option asked for the address. */
    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    public String getCountry() {
        return address == null ? null : address.country;
    }

    public String getProvince() {
        return address == null ? null : address.province;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }

    public String getStreet() {
        return address == null ? null : address.street;
    }

    public String getStreetNumber() {
        return address == null ? null : address.streetNumber;
    }

    public String getCityCode() {
        return address == null ? null : address.cityCode;
    }

    public String getAdCode() {
        return address == null ? null : address.adcode;
    }

    public String getFloor() {
        return floor;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
