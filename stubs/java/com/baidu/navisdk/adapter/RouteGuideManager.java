package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): the route guide
 * screen. No guidance is given: the view only names the last planned route's start and end.
 */
public class RouteGuideManager {

    public interface GuideListener {
        /** Guidance has ended (back pressed): the activity should finish. */
        void onNaviGuideEnd();
    }

    private GuideListener listener;

    /** A view for the last planned route, or null if no route was planned. */
    public View onCreate(Activity activity, GuideListener listener) {
        List<BNRoutePlanNode> route = BaiduNaviManagerFactory.getRoutePlanManager().getLastRoute();
        if (route == null) return null;
        this.listener = listener;
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText("起点：" + label(route.get(0)) + "\n终点：" + label(route.get(route.size() - 1)));
        return view;
    }

    private static String label(BNRoutePlanNode node) {
        return node.getName() != null ? node.getName() : node.getLongitude() + ", " + node.getLatitude();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Ends the guidance: calls the listener's onNaviGuideEnd(). */
    public void onBackPressed() {
        if (listener != null) listener.onNaviGuideEnd();
    }

    public void onDestroy() {
        listener = null;
    }
}
