/*
 * Hosts the Baidu navigation guide view and passes each lifecycle step and back press to the route
 * guide manager. The finish callback given at creation closes the screen.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * Baidu's turn-by-turn guidance along the route just planned; it closes when the guidance ends.
 */
public class BdGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View guideView = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, this::finish);
        // With no view to show, the screen closes at once without setting a content view.
        if (guideView == null) {
            finish();
            return;
        }
        setContentView(guideView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
    }

    @Override
    protected void onPause() {
        // The manager pauses before the activity does, the reverse of onResume, where it resumes
        // after the activity.
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen by itself; the guide manager
        // decides what happens.
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed();
    }

    @Override
    protected void onDestroy() {
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy();
        super.onDestroy();
    }
}
