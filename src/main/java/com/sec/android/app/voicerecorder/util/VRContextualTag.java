/*
 * Builds the pieces of a contextual recording name: a date tag from the user's locale date format,
 * and a place-name tag that is found in the background. Turning the feature on uses a cached
 * network fix at once, or else registers for network updates and falls back to GPS, with a delayed
 * message that stops updates on timeout. Each fix is geocoded on a daemon thread, which stores the
 * coordinates and posts message 0. The handler then picks the first non-null address field as the
 * tag and stops updates. All state is static and shared by that thread, the handler and callers of
 * the getters and releaseLocationTag.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.app.voicerecorder.Feature;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class VRContextualTag {
    private static final String TAG = "VRContextualTag";
    private static String mLocationTag = null;
    private static Geocoder mGeocoder = null;
    private static LocationManager mLocationManager = null;
    private static List<Address> mAddresses = null;
    private static double mLatitude = 0;
    private static double mLongitude = 0;
    /**
     * Characters that getLocationTag replaces with an underscore, so that no place name from the
     * geocoder carries them into the tag.
     */
    private static final String[] mConstraintLetter = {
        " ",
        "/",
        "\"",
        ":",
        "?",
        "*",
        "|",
        "\\",
        ">",
        "<"
    };

    /**
     * True only when the build flag is on and the contextual-name setting reads 0; any other
     * setting value counts as disabled.
     */
    public static boolean isEnabledContextualTag() {
        if (Feature.SUPPORT_CONTEXTUAL_FILENAME &&
            VRSettings.getContextualName() == VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
            return true;
        } else {
            return false;
        }
    }

    public static void setEnableContexualTag(boolean flag, Context context) {
        if (Feature.SUPPORT_CONTEXTUAL_FILENAME) {
            // Updates are stopped when the caller passes false or the setting is not 0, and
            // requested only when both allow it; with the build flag off, nothing happens.
            if (!flag || VRSettings.getContextualName() != VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
                removeLocationUpdates();
            } else {
                requestLocationUpdates(context);
            }
        }
    }

    public static String getTimeTag(Context context) {
        String tag = null;
        // The pattern follows the user's date settings, so the tag's shape varies by locale; only
        // slashes, dots and spaces are removed below, and other separators such as '-' stay.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        tag = dateFormat.format((new Date(System.currentTimeMillis())));
        if (tag != null) {
            tag = tag.replace("/", "");
            tag = tag.replace(".", "");
            tag = tag.replace(" ", "");
        }
        return tag;
    }

    public static String getLocationTag() {
        // Cleans the stored tag in place, so a second call finds nothing left to replace; null
        // means no address has been found since the last release.
        if (mLocationTag != null) {
            for (String cl : mConstraintLetter) {
                mLocationTag = mLocationTag.replace(cl, "_");
            }
        }
        return mLocationTag;
    }

    public static void releaseLocationTag() {
        // Coordinates go back to 0 as well, so getLatitude and getLongitude return 0 until the
        // next successful lookup stores new ones.
        mLocationTag = null;
        mLatitude = 0;
        mLongitude = 0;
    }

    public static double getLatitude() {
        return mLatitude;
    }

    public static double getLongitude() {
        return mLongitude;
    }

    //### Geo-Tag ###//
    private static void requestLocationUpdates(Context context) {
        VRLog.V(TAG, "requestLocationUpdates()");
        boolean success1 = false;
        boolean success2 = false;

        // Both objects are replaced on every request; lookupAddress and removeLocationUpdates use
        // whichever was created last.
        mGeocoder = new Geocoder(context);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        // With a cached network fix, the address is looked up directly, and no updates or timeout
        // message are requested in this branch.
        location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            VRLog.V(TAG, "use last known location");
            lookupAddress(location.getLatitude(), location.getLongitude());
        } else {
            try {
                // success1 records only whether the network provider is enabled; registration is
                // attempted either way, and an exception from it also leaves success1 false.
                success1 = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L,
                        0.0f, locationListener);
                VRLog.V(TAG, "request location update use network provider");
                // Message 1 fires after 30 s and removes the listener, so updates stop even if no
                // usable address arrives.
                mLocationHandler.sendEmptyMessageDelayed(
                        1, 30000L);
            } catch (Exception e) {
                success1 = false;
            }

            // GPS is tried only when the network provider is disabled or its registration threw;
            // its timeout is longer, at 60 s.
            if (!success1) {
                try {
                    success2 = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L,
                            0.0f, locationListener);
                    VRLog.V(TAG, "request location update use gps provider");
                    mLocationHandler.sendEmptyMessageDelayed(
                            1, 60000L);
                } catch (Exception e) {
                    success2 = false;
                }
            }

            // With neither provider usable, any registration made above is removed again.
            if (!success1 && !success2) {
                VRLog.V(TAG, "can not gain the location information");
                removeLocationUpdates();
            }
        }
    }

    /**
     * Registered with a 1000 ms interval and 0 m minimum distance, so every fix delivered starts
     * another geocoding thread until updates are removed.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            VRLog.D(TAG,
                    "onLocationChanged" + location.getLatitude() + " , " + location.getLongitude());
            lookupAddress(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            VRLog.D(TAG, "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            VRLog.D(TAG, "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    VRLog.D(TAG, "onStatusChanged:OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    VRLog.D(TAG, "onStatusChanged:TEMPORARILY_UNAVAILABLE");
                    break;
                case LocationProvider.AVAILABLE:
                    VRLog.D(TAG, "onStatusChanged:AVAILABLE");
                    break;
            }
        }
    };

    private static void removeLocationUpdates() {
        // Does nothing if requestLocationUpdates has never run, because the manager is only
        // created there.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    private static Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Fallback order is thoroughfare, locality, admin area, then country name,
                    // using the single address posted by lookupAddress. If all four are null, the
                    // tag stays null and updates go on until the timeout message arrives.
                    mAddresses = (List<Address>) msg.obj;
                    mLocationTag = mAddresses.get(0).getThoroughfare();
                    if (mLocationTag != null) {
                        removeLocationUpdates();
                    } else {
                        mLocationTag = mAddresses.get(0).getLocality();
                        if (mLocationTag != null) {
                            removeLocationUpdates();
                        } else {
                            mLocationTag = mAddresses.get(0).getAdminArea();
                            if (mLocationTag != null) {
                                removeLocationUpdates();
                            } else {
                                mLocationTag = mAddresses.get(0).getCountryName();
                                if (mLocationTag != null) {
                                    removeLocationUpdates();
                                }
                            }
                        }
                    }
                    VRLog.secV(TAG, "Find location : " + mLocationTag);
                    break;

                case 1:
                    // location request timed out
                    VRLog.secV(TAG, "stop update location");
                    // Timeout path for both the 30 s network wait and the 60 s GPS wait.
                    removeLocationUpdates();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static void lookupAddress(final double latitude, final double longitude) {
        // Geocoder.getFromLocation blocks, so the lookup runs on its own daemon thread and only
        // posts a message back to the handler.
        Thread th = new Thread() {
            public void run() {

                try {
                    // Asks for at most one address. On IOException or an empty or null list
                    // nothing is posted, and the stored coordinates stay as they were.
                    List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        // Coordinates are stored before message 0 is posted, so they are in place
                        // by the time the handler sets the tag.
                        mLatitude = latitude;
                        mLongitude = longitude;
                        mLocationHandler.sendMessage(mLocationHandler.obtainMessage(0, addresses));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                super.run();
            }

        };
        th.setDaemon(true);
        th.start();
    }
    //### Geo-Tag ###//

}
