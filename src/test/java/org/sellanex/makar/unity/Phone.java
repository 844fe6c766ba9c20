/*
 * Configures Robolectric's shadows so the app sees a phone. showCamera is the usual entry point:
 * it sets memory, adds two cameras, opens the AR activity with camera permission, and then fires
 * the surface callbacks. Tests also call the other helpers alone, for example to set a camera's
 * supported sizes before the screen opens.
 */
package org.sellanex.makar.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.sellanex.makar.unity.CameraRelated.CameraSurface;

/**
 * Plays the phone and the platform around the app: its cameras and memory, the granted
 * permissions, and the holder callbacks that Android gives a shown SurfaceView.
 */
final class Phone {

    /**
     * 2^30 bytes, the same divisor DeviceInfo.getTotalRAM uses, so n * GB rounds back to n.
     */
    static final long GB = 1024L * 1024 * 1024;

    static void addBackAndFrontCameras() {
        Application app = RuntimeEnvironment.getApplication();
        // The loop index is both the camera id and its facing: id 0 faces back (CAMERA_FACING_BACK
        // is 0) and id 1 faces front. Each camera is also registered with camera2's CameraManager
        // under "0" or "1", so both camera APIs find both cameras.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                    .addCamera(String.valueOf(facing), ShadowCameraCharacteristics.newCameraCharacteristics());
        }
    }

    /** The camera's own parameters, which it keeps across opens. */
    static Camera.Parameters cameraParameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    static void setPreviewSizes(int id, int... widthsAndHeights) {
        ShadowCamera.ShadowParameters sizes = shadowOf(cameraParameters(id));
        // Starts an empty size list, so only the pairs passed in are supported.
        sizes.initSupportedPreviewSizes();
        // Values are read in pairs, width then height. An odd count makes the last read go past
        // the end of the array.
        for (int i = 0; i < widthsAndHeights.length; i += 2) {
            sizes.addSupportedPreviewSize(widthsAndHeights[i], widthsAndHeights[i + 1]);
        }
    }

    static void setMemoryBytes(long totalMem) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = totalMem;
        // The shadow activity manager returns this memory info from getMemoryInfo, which
        // DeviceInfo.getTotalRAM reads.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    static ActivityController<UnityARPlayerActivity> openArScreen(Intent intent, String... granted) {
        // Adds to the permissions already granted. Earlier grants are not revoked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(UnityARPlayerActivity.class, intent).setup();
    }

    /** A phone with this much memory and two cameras shows the AR screen with camera permission. */
    static ActivityController<UnityARPlayerActivity> showCamera(long totalMem) {
        setMemoryBytes(totalMem);
        addBackAndFrontCameras();
        ActivityController<UnityARPlayerActivity> arScreen = openArScreen(null, Manifest.permission.CAMERA);
        // Must follow the activity setup, because the surface's callbacks are only registered by
        // then.
        showCameraSurface();
        return arScreen;
    }

    static void showCameraSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(CameraSurface.getInstance()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Each registered callback gets surfaceCreated, and then surfaceChanged with RGBA_8888
            // at 4x3, as a shown SurfaceView would.
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 4, 3);
    }
}
