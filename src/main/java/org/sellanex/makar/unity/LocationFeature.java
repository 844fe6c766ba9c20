/*
 * Both methods reach the system through UnityARPlayerActivity.unityARPlayerActivity, so that field
 * must be set first. IsLocationFeature asks the location service whether the GPS provider is
 * enabled. EnterGpsSetting starts the location source settings screen from that activity.
 */
package org.sellanex.makar.unity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells Unity whether GPS is on, and opens the system's location settings to turn it on.
 */
public class LocationFeature {

    private static class SingletonHolder {
        private static final LocationFeature INSTANCE = new LocationFeature();
    }

    private LocationFeature() {
    }

    public static final LocationFeature getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean IsLocationFeature() {
        LocationManager locationManager = (LocationManager) UnityARPlayerActivity.unityARPlayerActivity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts. A device with only network location on reports false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void EnterGpsSetting() {
        UnityARPlayerActivity.unityARPlayerActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
