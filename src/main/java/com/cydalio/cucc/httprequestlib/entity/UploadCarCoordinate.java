package com.cydalio.cucc.httprequestlib.entity;

/**
 * The server's answer to a vehicle position: back_type 0 keeps reporting every interval seconds,
 * 1 stops it.
 */
public class UploadCarCoordinate {

    private int back_type;
    /**
     * Seconds between position reports; only used while back_type is 0.
     */
    private int interval;

    public int getBack_type() {
        return back_type;
    }

    public int getInterval() {
        return interval;
    }
}
