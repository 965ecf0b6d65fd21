package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu navigation SDK (not served by any registry; the real engine is native
 * code with Baidu's cloud routing). A plain stand-in: no route is computed and no guidance is
 * given. What it does:
 * <ul>
 * <li>{@link BaiduNaviManager}: init(context, sdcardRoot, appFolder, listener) makes the engine's
 * folder sdcardRoot/appFolder and reports success (or failure if it cannot be made) on the main
 * thread; isInited() tells whether it succeeded.</li>
 * <li>{@link RoutePlanManager}: routePlanToNavi(nodes, preference, extras, handler) checks the
 * nodes (2 or more, each with coordinates) and reports through the handler: MSG_ROUTE_PLAN_START,
 * then MSG_ROUTE_PLAN_SUCCESS and MSG_ROUTE_PLAN_TO_NAVI, or MSG_ROUTE_PLAN_FAILED. A planned
 * route is kept as the last route.</li>
 * <li>{@link RouteGuideManager}: onCreate(activity, listener) returns a view naming the last
 * route's start and end (null if no route was planned); onBackPressed() ends the guidance and calls
 * the listener's onNaviGuideEnd(); onResume/onPause/onDestroy are the activity's life cycle.</li>
 * <li>{@link CruiserManager}: cruise mode is never started here: isCruiserStarted() is false.</li>
 * <li>{@link CommonSettingManager}: keeps the via-point count it is given.</li>
 * </ul>
 */
public class BaiduNaviManagerFactory {

    private static final BaiduNaviManager NAVI = new BaiduNaviManager();
    private static final RoutePlanManager ROUTE_PLAN = new RoutePlanManager();
    private static final RouteGuideManager ROUTE_GUIDE = new RouteGuideManager();
    private static final CruiserManager CRUISER = new CruiserManager();
    private static final CommonSettingManager COMMON_SETTING = new CommonSettingManager();

    public static BaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static RoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN;
    }

    public static RouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE;
    }

    public static CruiserManager getCruiserManager() {
        return CRUISER;
    }

    public static CommonSettingManager getCommonSettingManager() {
        return COMMON_SETTING;
    }
}
