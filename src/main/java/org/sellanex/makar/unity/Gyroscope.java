/*
 * Keeps one shared float[4] that each rotation vector event overwrites in place. StartListener
 * registers for those events at game rate and StopListener unregisters, and SwitchSensorStatus
 * picks one of the two. Both get the sensor service from
 * UnityARPlayerActivity.unityARPlayerActivity, so that field must be set before either runs.
 */
package org.sellanex.makar.unity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the rotation vector sensor while the AR screen is resumed and keeps the latest
 * orientation as a quaternion (w, x, y, z) for Unity.
 */
public class Gyroscope implements SensorEventListener {

    /**
     * GetQuaternion returns this same array, so a caller sees later updates without asking again.
     * It stays all zero until the first sensor event arrives.
     */
    private final float[] quaternion = new float[4];

    private static class SingletonHolder {
        private static final Gyroscope INSTANCE = new Gyroscope();
    }

    private Gyroscope() {
    }

    public static final Gyroscope getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void StartListener() {
        SensorManager sensorManager = GetSensorManager();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    public void StopListener() {
        GetSensorManager().unregisterListener(this);
    }

    public void SwitchSensorStatus(boolean isOn) {
        if (isOn) {
            StartListener();
        } else {
            StopListener();
        }
    }

    public float[] GetQuaternion() {
        return quaternion;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // getQuaternionFromVector writes w into index 0, then x, y and z, which fixes the order
        // Unity reads.
        SensorManager.getQuaternionFromVector(quaternion, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private SensorManager GetSensorManager() {
        return (SensorManager) UnityARPlayerActivity.unityARPlayerActivity.getSystemService(Context.SENSOR_SERVICE);
    }
}
