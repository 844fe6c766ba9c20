/*
 * A Unity player activity that can slide a native camera preview behind Unity's rendering, and
 * that publishes itself and shared values through static fields read by the bridge and helper
 * classes. onCreate stores the static self reference and counts the cameras, and onStart caches
 * the camera permission. When the toolkit flag is set, onResume and onPause insert and remove a
 * FrameLayout that holds the camera surface beneath Unity's top view. onResume also starts the
 * gyroscope listener and captures the launching URI as the string arg, which ClearIntentDataAndArg
 * later wipes.
 */
package org.sellanex.makar.unity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

import org.Logger;
import org.artoolkit.ar.base.camera.CameraPreferencesActivity;
import org.sellanex.makar.unity.CameraRelated.CameraSurface;

public class UnityARPlayerActivity extends UnityPlayerActivity {
    protected static final String TAG = "UnityARPlayerActivity";

    public static String PACKAGE_NAME;
    public static UnityARPlayerActivity unityARPlayerActivity;
    public static Boolean isToolKit = true;
    /**
     * The fully qualified activity class that the leave and switch-to-native paths launch by
     * reflection. When it is null, those paths kill the process instead.
     */
    public static String CLASS_NAME_ANTHOR_PROJECT_NATIVE = null;
    public static  String arg = null;
    public static String makarId = null;

    public static float cameraCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so it runs ahead of the Unity player's own start-up.
        CrashHandler.getInstance().init(getApplicationContext());

        super.onCreate(savedInstanceState);

        PACKAGE_NAME = getApplicationContext().getPackageName();
        Logger.i(TAG, "PackageName" + PACKAGE_NAME);

        // Must be set before GetCameraCount below, which reaches the camera service through this
        // static reference.
        unityARPlayerActivity = this;
        getResources().getIdentifier("preferences", "xml",
                getPackageName());

        DeviceInfo.getInstance().GetWindowSize();
        cameraCount = GetCameraCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart()");

        // Cached here and read by StartView, which skips the camera surface when the permission is
        // missing.
        hasCameraPermission = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isToolKit) {
            StartView();
        }

        Gyroscope.getInstance().StartListener();

        // Read again on every resume, and once ClearIntentDataAndArg has wiped the intent's data
        // this yields null.
        arg = GetUrlArg();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(isToolKit) {
            RemoveView();
        }

        Gyroscope.getInstance().StopListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    public void StartView() {
        Logger.i(TAG, "onResume()");
        ViewGroup decorViewParent = (ViewGroup) getWindow().getDecorView();
        // The Unity top view is looked up only on the first call and then reused, because while
        // the inserter is in place the decor view's first child is the inserter, not Unity's view.
        if (unityView == null) unityView = (ViewGroup) decorViewParent.getChildAt(0);
        if (unityView == null) {
            Logger.d(TAG, "Error: Could not find top view.");
            return;
        } else {
            Logger.i(TAG, "Top view is " + unityView.toString() + ".");
        }

        // Child order sets the drawing order: the camera surface is added first and the Unity view
        // last, so Unity is drawn above the preview.
        previewInserter = new FrameLayout(this);
        decorViewParent.removeView(unityView);
        decorViewParent.addView(previewInserter);

        if (hasCameraPermission) {
            previewView = CameraSurface.getInstance();
            previewInserter.addView(previewView, new ViewGroup.LayoutParams(4, 3));
        } else
            Logger.d(TAG, "Has no camera permission, can not create camera surface");

        surfaceView = FindSurfaceView(unityView);
        if (surfaceView == null) {
            Logger.i(TAG, "No SurfaceView found in Unity view hierarchy.");
        } else {
            Logger.i(TAG, "Found SurfaceView " + surfaceView.toString() + ".");
            // Media-overlay Z order places Unity's surface above the camera surface while keeping
            // it below the window's regular content.
            surfaceView.setZOrderMediaOverlay(true);
        }
        previewInserter.addView(unityView);
    }

    /**
     * Reverses StartView by emptying the inserter, putting the cached Unity view back on the decor
     * view and dropping the inserter. It relies on an earlier StartView that got past its null
     * check, since previewInserter is used at once.
     */
    public void RemoveView() {
        Logger.i(TAG, "onPause()");
        previewInserter.removeAllViews();
        previewView = null;
        ViewGroup decorViewParent = (ViewGroup) getWindow().getDecorView();
        decorViewParent.removeView(previewInserter);
        decorViewParent.addView(unityView);
        previewInserter = null;
    }

    public void launchPreferencesActivity() {
        Intent i = new Intent(this, CameraPreferencesActivity.class);
        startActivity(i);
    }

    /**
     * Clears the extras, action, data and flags on the held intent as well as the static arg, so
     * the next onResume's GetUrlArg finds no data and arg stays null.
     */
    public void ClearIntentDataAndArg() {
        getIntent().replaceExtras(new Bundle());
        getIntent().setAction("");
        getIntent().setData(null);
        getIntent().setFlags(0);

        arg = null;
    }

    /**
     * Searches depth-first, visiting children in index order, and returns the first SurfaceView
     * reached or null if there is none.
     */
    private SurfaceView FindSurfaceView(View v) {
        if (v == null)
            return null;
        if (v instanceof SurfaceView)
            return (SurfaceView) v;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                SurfaceView sv = FindSurfaceView(vg.getChildAt(i));
                if (sv != null)
                    return sv;
            }
        }
        return null;
    }

    private String GetUrlArg() {
        String phrase = null;
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            phrase = intentData.getScheme() + ":" + intentData.getSchemeSpecificPart();
        }
        return phrase;
    }

    /**
     * Returns 0 if the camera list cannot be read.
     */
    private float GetCameraCount()
    {
        float result = 0;

        try {
            CameraManager manager = (CameraManager)unityARPlayerActivity.getSystemService(Context.CAMERA_SERVICE);

            String[] cameraList = manager.getCameraIdList();

            result = cameraList.length;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void SetStereo(boolean enable)
    {
    }

    /**
     * previewView and previewInserter are non-null only between StartView and RemoveView, while
     * unityView stays cached across these cycles.
     */
    private CameraSurface previewView = null;
    private FrameLayout previewInserter = null;
    private ViewGroup unityView = null;
    private Boolean hasCameraPermission = false;
    public SurfaceView surfaceView;

}
