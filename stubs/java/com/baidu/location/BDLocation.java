package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK (see {@link LocationClient}): one fix. Coordinates are the
 * platform's, unchanged; the address is null when none was asked for or the Geocoder found none.
 */
public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix: no enabled provider, or no location permission. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network or passive provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String time;
    private final int locType;
    private Address address;

    BDLocation(Location fix) {
        latitude = fix == null ? 0 : fix.getLatitude();
        longitude = fix == null ? 0 : fix.getLongitude();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(fix == null ? System.currentTimeMillis() : fix.getTime()));
        locType = fix == null ? TypeCriteriaException
                : "gps".equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    void setAddress(Address address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /** The time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    /** Replaces the address line, keeping the other parts. */
    public void setAddrStr(String addrStr) {
        Address a = address;
        address = a == null ? new Address(addrStr, null, null, null, null, null, null, null)
                : new Address(addrStr, a.country, a.province, a.city, a.district, a.town, a.street, a.adcode);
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

    public String getTown() {
        return address == null ? null : address.town;
    }

    public String getStreet() {
        return address == null ? null : address.street;
    }

    public String getAdCode() {
        return address == null ? null : address.adcode;
    }
}
