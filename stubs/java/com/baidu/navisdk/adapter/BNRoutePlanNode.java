package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): a route point.
 * Coordinates left unset are NaN, and route planning refuses them.
 */
public class BNRoutePlanNode {

    private final double latitude;
    private final double longitude;
    private final String name;

    private BNRoutePlanNode(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        name = b.name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    boolean hasCoordinates() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    public static class Builder {
        private double latitude = Double.NaN;
        private double longitude = Double.NaN;
        private String name;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public BNRoutePlanNode build() {
            return new BNRoutePlanNode(this);
        }
    }
}
