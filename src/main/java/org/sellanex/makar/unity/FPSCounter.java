package org.sellanex.makar.unity;

import android.os.SystemClock;

/**
 * Counts camera frames and works out the frame rate once a second.
 */
public class FPSCounter {

    private int frameCount = 0;
    private long lastReportTime = SystemClock.elapsedRealtime();
    private float fps = 0;

    /**
     * Returns true when a second or more has passed since the last report, with GetFPS updated.
     */
    public boolean frame() {
        frameCount++;
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastReportTime;
        if (elapsed < 1000) {
            return false;
        }
        fps = frameCount * 1000f / elapsed;
        frameCount = 0;
        lastReportTime = now;
        return true;
    }

    public float GetFPS() {
        return fps;
    }
}
