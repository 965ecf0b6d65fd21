package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (see {@link LocationClient}): receives each fix.
 */
public abstract class BDAbstractLocationListener {

    /** Called on the main thread with each fix (or a failed one, see {@link BDLocation#getLocType()}). */
    public abstract void onReceiveLocation(BDLocation location);
}
