package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.lbsyun location, not served by any
 * registry; the real one is native code talking to Baidu's cloud): a small working replacement on
 * the platform's LocationManager and Geocoder.
 * <ul>
 * <li>Like the SDK, it refuses to be built (throws) until {@link #setAgreePrivacy}(true).</li>
 * <li>start() takes the first enabled provider of gps, network, passive and asks it for updates;
 * each fix is the newest update, else the provider's last known location, else the next update.
 * With no provider or no permission a fix of type {@link BDLocation#TypeCriteriaException} is
 * delivered. A one-shot option (onceLocation, or scan span under 1000 ms) gives one fix per
 * start(); otherwise a fix comes every scan span until stop(). start() on a started client starts
 * over.</li>
 * <li>If the option asks for the address, the platform Geocoder fills it in; a failure leaves it
 * null.</li>
 * <li>Coordinates pass through unchanged: the platform gives WGS84 and no conversion to the
 * requested Baidu type (bd09ll) is done on a JVM.</li>
 * <li>Listeners are called on the main thread, and not after stop().</li>
 * <li>enableLocInForeground only posts the notification (no foreground service is started).</li>
 * </ul>
 */
public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean waiting;
    private String provider;
    private Location latest;
    private int notificationId;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
            if (waiting) {
                waiting = false;
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) throw new Exception("LocationClient.setAgreePrivacy(true) has not been called");
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        stop();
        started = true;
        provider = null;
        for (String p : PROVIDERS) {
            if (manager.isProviderEnabled(p)) {
                provider = p;
                break;
            }
        }
        if (provider != null) {
            try {
                manager.requestLocationUpdates(provider, once() ? 0 : option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                provider = null;
            }
        }
        main.post(tick);
    }

    public void stop() {
        started = false;
        waiting = false;
        latest = null;
        main.removeCallbacks(tick);
        manager.removeUpdates(updates);
    }

    public void enableLocInForeground(int id, Notification notification) {
        notificationId = id;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

    private boolean once() {
        return option.onceLocation || option.scanSpan < 1000;
    }

    private void tick() {
        if (!started) return;
        Location fix = latest;
        if (fix == null && provider != null) {
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                provider = null;
            }
        }
        if (fix != null || provider == null) deliver(fix);
        else waiting = true;
    }

    private void deliver(Location fix) {
        if (once()) manager.removeUpdates(updates);
        else main.postDelayed(tick, option.scanSpan);
        BDLocation location = new BDLocation(fix);
        if (fix == null || !option.isNeedAddress || !Geocoder.isPresent()) {
            notifyListeners(location);
            return;
        }
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<android.location.Address> addresses) {
                    main.post(() -> notifyListeners(withAddress(location, addresses)));
                }

                @Override
                public void onError(String message) {
                    main.post(() -> notifyListeners(location));
                }
            });
        } else {
            new Thread(() -> {
                List<android.location.Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                } catch (Exception ignored) {
                    // no address: it stays null
                }
                List<android.location.Address> found = addresses;
                main.post(() -> notifyListeners(withAddress(location, found)));
            }).start();
        }
    }

    private static BDLocation withAddress(BDLocation location, List<android.location.Address> addresses) {
        if (addresses == null || addresses.isEmpty()) return location;
        android.location.Address a = addresses.get(0);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) line.append(a.getAddressLine(i));
        location.setAddress(new Address(line.length() == 0 ? null : line.toString(), a.getCountryName(),
                a.getAdminArea(), a.getLocality() != null ? a.getLocality() : a.getSubAdminArea(),
                a.getSubLocality(), null, a.getThoroughfare(), null));
        return location;
    }

    private void notifyListeners(BDLocation location) {
        if (!started) return;
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
    }
}
