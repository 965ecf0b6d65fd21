package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): cruise mode, which
 * nothing starts here.
 */
public class CruiserManager {

    public boolean isCruiserStarted() {
        return false;
    }

    public void stopCruise() {
    }
}
