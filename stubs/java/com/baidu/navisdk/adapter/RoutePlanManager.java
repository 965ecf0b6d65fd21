package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): route planning.
 * No route is computed: valid nodes are accepted and kept as the last route.
 */
public class RoutePlanManager {

    public static final int MSG_ROUTE_PLAN_START = 1000;
    public static final int MSG_ROUTE_PLAN_SUCCESS = 1002;
    public static final int MSG_ROUTE_PLAN_FAILED = 1003;
    /** The route is ready: the caller may show the route guide. */
    public static final int MSG_ROUTE_PLAN_TO_NAVI = 8000;

    private List<BNRoutePlanNode> lastRoute;

    /** Reports START, then SUCCESS and TO_NAVI, or FAILED, as messages to the handler. */
    public void routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
        boolean ok = nodes != null && nodes.size() >= 2;
        for (int i = 0; ok && i < nodes.size(); i++) ok = nodes.get(i) != null && nodes.get(i).hasCoordinates();
        if (ok) lastRoute = new ArrayList<>(nodes);
        if (handler == null) return;
        handler.sendEmptyMessage(MSG_ROUTE_PLAN_START);
        if (ok) {
            handler.sendEmptyMessage(MSG_ROUTE_PLAN_SUCCESS);
            handler.sendEmptyMessage(MSG_ROUTE_PLAN_TO_NAVI);
        } else {
            handler.sendEmptyMessage(MSG_ROUTE_PLAN_FAILED);
        }
    }

    List<BNRoutePlanNode> getLastRoute() {
        return lastRoute;
    }
}
