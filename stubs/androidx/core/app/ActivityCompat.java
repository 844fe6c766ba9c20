package androidx.core.app;

import android.app.Activity;

/**
 * Small replacement for AndroidX Core's ActivityCompat, which the registries here do not serve.
 * It hands on to the platform's permission request.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
