/*
 * Checks the gate activity's three outcomes. With all permissions granted it opens Unity at once.
 * A refused camera shows a dialog that cannot be cancelled, whose button leaves for the native
 * class. A refused location only shows a toast before Unity opens. Grants are made in
 * Robolectric's shadow application before the gate is built, and the user's answer is replayed by
 * granting more and calling onRequestPermissionsResult with the recorded request.
 */
package org.sellanex.makar.unity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import org.artoolkit.ar.base.camera.CameraPreferencesActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity openGate(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /** The user answers the gate's request on the system's permission screen, granting only these. */
    private void answer(PermissionActivity gate, String... granted) {
        // Throws away the intent that the permission request itself started, so nextStartedClass
        // later sees only what the gate starts after the answer.
        shadowOf(gate).getNextStartedActivity();
        shadowOf(app).grantPermissions(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // new int[n] is all zeros, which equals PERMISSION_GRANTED. The array is the same in every
        // test, so the outcomes differ only by the grants made in the shadow application.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    private String nextStartedClass(PermissionActivity gate) {
        return shadowOf(gate).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void clearNativeClassName() {
        // This static field outlives a test, so clearing it stops one test's class name from
        // leaking into the next.
        UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE = null;
    }

    @Test
    public void allGrantedOpensUnityAndFinishes() {
        PermissionActivity gate = openGate(CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);

        // With all three already granted, nothing is requested.
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertEquals(UnityARPlayerActivity.class.getName(), nextStartedClass(gate));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void cameraRefusedShowsADialogWhoseButtonLeavesToNative() {
        PermissionActivity gate = openGate(WRITE_EXTERNAL_STORAGE);
        // Only the missing permissions are requested, camera first, then location.
        assertArrayEquals(new String[] {CAMERA, ACCESS_FINE_LOCATION}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);

        answer(gate, ACCESS_FINE_LOCATION);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so back does not dismiss it; its button is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        // Set before the click so the leave button has a class to start.
        UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE = CameraPreferencesActivity.class.getName();
        Button leave = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("離開", leave.getText().toString());
        leave.performClick();
        // Idling the main looper runs the work the click posted, after which the started intent
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraPreferencesActivity.class.getName(), nextStartedClass(gate));
    }

    @Test
    public void locationRefusedOnlyShowsAToast() {
        PermissionActivity gate = openGate(CAMERA);

        answer(gate, WRITE_EXTERNAL_STORAGE);

        // A refused location only shows this toast; the gate still goes on to Unity and finishes.
        assertEquals("請允許地點資訊，環遊AR體驗。", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(UnityARPlayerActivity.class.getName(), nextStartedClass(gate));
        assertTrue(gate.isFinishing());
    }
}
