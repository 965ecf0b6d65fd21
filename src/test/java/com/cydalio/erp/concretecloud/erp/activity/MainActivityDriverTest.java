package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.fragment.ApplicationFragment;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a driver: the application page alone, and the app going to the background and back. */
public class MainActivityDriverTest extends AppTest {

    /** Opens the main screen as openMainAs does, keeping its controller to move it to the background and back. */
    static ActivityController<MainActivity> openMainKeepingController(String phone) {
        logIn(agreeToPrivacyNote(), phone, PASSWORD);
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = nextStartedActivity();
            if (intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    @Test
    public void driverHasOnlyTheApplicationPage() {
        MainActivity main = openMainAs("13800000002");
        assertTrue(main.getTopFragment() instanceof ApplicationFragment);
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_fragments_container_main_activity).count());
    }

    @Test
    public void goingToTheBackgroundShowsTheTipAndTheLocationNotificationUntilTheAppIsBack() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> main = openMainKeepingController("13800000002");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        main.pause().stop();
        assertEquals("ERP进入后台运行", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        main.restart().resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
