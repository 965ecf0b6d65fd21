/*
 * Each queryAddressNow call starts its own thread. That thread asks Geocoder for one address in
 * Chinese, joins the address lines into one string, and posts a NimLocation to the listener
 * through a main-looper Handler. A failed or empty lookup still reports, with a null address.
 */
package com.cydalio.erp.concretecloud.im.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point with the platform's Geocoder, off the main thread, and hands the
 * result to its listener on the main thread.
 */
public class NimGeocoder {

    public interface NimGeocoderListener {
        void onGeoCoderResult(NimLocation location);
    }

    /**
     * A point and, when the lookup found one, its address.
     */
    public static class NimLocation {

        private final double latitude;
        private final double longitude;
        private final String fullAddr;

        NimLocation(double latitude, double longitude, String fullAddr) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.fullAddr = fullAddr;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getFullAddr() {
            return fullAddr;
        }

        /**
         * False for a null address and for an empty one, which a result with no address lines
         * gives.
         */
        public boolean hasAddress() {
            return fullAddr != null && !fullAddr.isEmpty();
        }
    }

    private final Context context;
    private final NimGeocoderListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NimGeocoder(Context context, NimGeocoderListener listener) {
        // Holds the application context, so the background thread keeps no Activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void queryAddressNow(double latitude, double longitude) {
        new Thread(() -> {
            String fullAddr = null;
            try {
                // Locale.CHINA sets the language of the address; at most one result is asked for.
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator. A max index of -1 means there are no
                    // lines, which leaves an empty string.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        builder.append(address.getAddressLine(i));
                    }
                    fullAddr = builder.toString();
                }
            } catch (Exception e) {
                // Any exception, such as an unreachable geocoding service, leaves the address null
                // instead of ending the thread.
                fullAddr = null;
            }
            NimLocation location = new NimLocation(latitude, longitude, fullAddr);
            handler.post(() -> listener.onGeoCoderResult(location));
        }).start();
    }
}
