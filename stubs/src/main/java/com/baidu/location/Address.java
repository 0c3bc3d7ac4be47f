// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

/**
 * Only code in this package can build an Address, unlike the SDK, which offers Address.Builder.
 */
public final class Address {
    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;
    public final String cityCode;
    public final String adcode;

    Address(String address, String country, String province, String city, String district,
            String street, String streetNumber, String cityCode, String adcode) {
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.cityCode = cityCode;
        this.adcode = adcode;
    }
}
