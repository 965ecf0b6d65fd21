package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (see {@link LocationClient}): the address of a fix, from the
 * platform Geocoder. toString() is the full address line, so it reads well in text.
 */
public class Address {

    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String town;
    public final String street;
    public final String adcode;

    Address(String address, String country, String province, String city, String district,
            String town, String street, String adcode) {
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.town = town;
        this.street = street;
        this.adcode = adcode;
    }

    @Override
    public String toString() {
        return address;
    }
}
