package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (see {@link LocationClient}): the options the app sets.
 * Only the scan span, one-shot flag and address flag change what the client does; the coordinate
 * type is kept and reported back, the mode and Wi-Fi cache time-out are only kept.
 */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean onceLocation;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int wifiCacheTimeOut;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 0 or under 1000 ms: one fix; otherwise a fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** true: one fix whatever the scan span. */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
        this.wifiCacheTimeOut = wifiCacheTimeOut;
    }
}
