/*
 * Each test starts from Phone.showCamera(0): a zero-memory phone with a back and a front camera,
 * with the AR screen shown with camera permission. The back camera, id 0, is then open and
 * previewing. Tests drive NativeToUnity and read the result through CameraFeatures' singleton and
 * Robolectric's ShadowCamera and ShadowLog. After each test the screen is paused and the toolkit
 * flag set back to true, so a test that cleared it leaves no trace.
 */
package org.sellanex.makar.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.sellanex.makar.unity.CameraRelated.CameraFeatures;
import org.sellanex.makar.unity.CameraRelated.CameraSurface;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private final NativeToUnity unity = new NativeToUnity();
    /**
     * 640 * 480 * 3 / 2 = 460800 bytes, one 640x480 frame at 12 bits per pixel.
     */
    private final byte[] frame = new byte[640 * 480 * 3 / 2];
    private ActivityController<UnityARPlayerActivity> arScreen;

    @Before
    public void showArScreen() {
        arScreen = Phone.showCamera(0);
    }

    @After
    public void pauseArScreen() {
        arScreen.pause();
        unity.SetIsToolKitTrue();
    }

    private ShadowCamera openCamera() {
        // Reads whichever camera CameraFeatures holds right now, so after a switch it is the newly
        // opened one.
        return shadowOf(CameraFeatures.getInstance().camera);
    }

    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void cameraOpensSwitchesAndFeedsFramesToTheTracker() {
        assertEquals(0, unity.GetCameraStatus());
        // getLastOpenedCameraId records the id passed to Camera.open, so it confirms which
        // physical camera opened, not just the status NativeToUnity reports.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(openCamera().isPreviewing());

        unity.SwitchCameraToFront();
        assertEquals(1, unity.GetCameraStatus());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        openCamera().invokePreviewCallback(frame);
        // The tracker's log names the frame size, the camera id and whether that camera faces
        // front.
        assertEquals("frame 640x480 camera 1 front true", logs("NativeInterface").get(0));

        unity.SwitchCameraToBack();
        assertEquals(0, unity.GetCameraStatus());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // A third camera id is added. InitCamera still reopens id 0, so a higher camera count does
        // not change which back camera is used.
        ShadowCamera.addCameraInfo(2, new Camera.CameraInfo());
        unity.InitCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchingToAMissingFrontCameraLeavesTheBackOneToReturnTo() {
        // Only camera 0 is left, so the front switch below finds no camera.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        unity.SwitchCameraToFront();
        // The failed switch leaves CameraFeatures with no camera at all.
        assertNull(CameraFeatures.getInstance().camera);

        unity.SwitchCameraToBack();
        // SwitchCameraToBack still opens id 0 and starts its preview.
        assertTrue(openCamera().isPreviewing());
    }

    @Test
    public void frameRateIsLoggedOnceASecond() {
        // Moving the clock a second before this frame makes it end a report, so counting starts
        // fresh. The log is then cleared.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        openCamera().invokePreviewCallback(frame);
        ShadowLog.clear();

        openCamera().invokePreviewCallback(frame);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        openCamera().invokePreviewCallback(frame);
        // Two frames over 500 ms: under 1000 ms has passed, so nothing is reported yet.
        assertTrue(logs("onpreviewframe fps is").isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        openCamera().invokePreviewCallback(frame);

        // Three frames over exactly 1000 ms: 3 * 1000 / 1000 = 3.0.
        assertEquals(List.of("3.0"), logs("onpreviewframe fps is"));
    }

    @Test
    public void removeViewClosesTheCamera() {
        ShadowCamera camera = openCamera();
        // RemoveView runs with the toolkit flag false. After it the camera is released,
        // CameraFeatures holds none, and the surface has no parent.
        unity.SetIsToolKitFalse();

        unity.RemoveView();

        assertTrue(camera.isReleased());
        assertNull(CameraFeatures.getInstance().camera);
        assertNull(CameraSurface.getInstance().getParent());
    }

    @Test
    public void flashlightTurnsOnAndOff() {
        unity.FlashOn();
        assertTrue(unity.GetIsFlashOn());
        unity.FlashOff();
        assertFalse(unity.GetIsFlashOn());

        // With "flash-mode" removed, the front camera has no flash. GetIsFlashOn reads false after
        // the switch, and FlashOff on that camera must not throw.
        Phone.cameraParameters(1).remove("flash-mode");
        unity.SwitchCameraToFront();
        assertFalse(unity.GetIsFlashOn());
        unity.FlashOff();
        // Switching back leaves the back camera open for the pause in @After.
        unity.SwitchCameraToBack();
    }

    @Test
    public void focusLocksOnTheBackCameraOnly() {
        // Both cameras list continuous-picture, so the front camera's result at the end is not
        // caused by a missing mode.
        shadowOf(Phone.cameraParameters(0)).setSupportedFocusModes("auto", "continuous-picture");
        shadowOf(Phone.cameraParameters(1)).setSupportedFocusModes("auto", "continuous-picture");
        unity.InitCamera();
        Camera.Parameters back = CameraFeatures.getInstance().parameters;
        // InitCamera sets continuous-picture on the back camera when it is listed.
        assertEquals("continuous-picture", back.getFocusMode());

        unity.LockFocusDistances();
        // Locking switches the back camera to auto and asks for one autofocus run. Unlocking
        // restores continuous-picture.
        assertEquals("auto", back.getFocusMode());
        assertTrue(openCamera().hasRequestedAutoFocus());
        unity.UnLockFocusDistances();
        assertEquals("continuous-picture", back.getFocusMode());

        unity.SwitchCameraToFront();
        unity.LockFocusDistances();
        // The front camera keeps continuous-picture after LockFocusDistances.
        assertEquals("continuous-picture", CameraFeatures.getInstance().parameters.getFocusMode());
        unity.SwitchCameraToBack();
    }

    @Test
    public void focusLockPrefersManualWhereListed() {
        shadowOf(Phone.cameraParameters(0)).setSupportedFocusModes("auto", "manual", "continuous-picture");
        unity.InitCamera();

        unity.LockFocusDistances();

        // When manual is also listed, the lock picks it over auto.
        assertEquals("manual", CameraFeatures.getInstance().parameters.getFocusMode());
    }
}
