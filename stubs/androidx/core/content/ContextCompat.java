package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Small replacement for AndroidX Core's ContextCompat, which the registries here do not serve.
 * It hands on to the platform's permission check.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
