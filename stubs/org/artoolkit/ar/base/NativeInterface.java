package org.artoolkit.ar.base;

import android.util.Log;

/**
 * Stand-in for ARToolKit's native tracker, which is not rebuilt here. It loads no library, takes
 * each video frame, logs its size and camera, and tracks nothing.
 */
public class NativeInterface {

    private static final String TAG = "NativeInterface";

    public static boolean loadNativeLibrary() {
        return true;
    }

    public static boolean arwAcceptVideoImage(byte[] image, int width, int height, int cameraIndex, boolean cameraIsFrontFacing) {
        Log.d(TAG, "frame " + width + "x" + height + " camera " + cameraIndex + " front " + cameraIsFrontFacing);
        return image != null;
    }
}
