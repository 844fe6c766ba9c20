package org.artoolkit.ar.base.camera;

import android.app.Activity;

/**
 * Stand-in for ARToolKit's camera preferences screen, which is not rebuilt here: a plain Activity.
 */
public class CameraPreferencesActivity extends Activity {
}
