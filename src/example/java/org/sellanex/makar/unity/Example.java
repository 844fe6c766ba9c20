/*
 * Runs the whole app in one Robolectric test. It gives the phone 4 GB of memory and two cameras,
 * builds whatever activity the package's launch intent names, and grants every permission that
 * activity asked for. It then builds the activity that the gate started next and fires the camera
 * surface callbacks. Only after that does it call NativeToUnity's methods in the order a Unity
 * scene would, printing each result. The surface callbacks must come before the camera calls,
 * because no real window sends them under Robolectric.
 */
package org.sellanex.makar.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.sellanex.makar.unity.CameraRelated.CameraFeatures;

import java.util.Arrays;

/**
 * The start: under Robolectric, it plays Android opening the launcher, the user answering the
 * permission request, the phone with a back and a front camera, and Unity's C# scripts calling
 * NativeToUnity. Phone, beside the tests, plays the phone. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any activity exists, so anything that reads total memory during camera setup
        // sees 4 GB. DeviceInfo.getTotalRAM rounds 4 * 2^30 / 2^30 back to exactly 4.
        Phone.setMemoryBytes(4 * Phone.GB);
        Phone.addBackAndFrontCameras();

        // The launcher class is read from the launch intent rather than named here, so the
        // manifest decides which activity acts as the gate.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // setup() runs create, start and resume. The permission request the gate makes during them
        // is recorded by the shadow instead of being shown.
        Activity gate = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        System.out.println("Gate asks for: " + Arrays.toString(asked));

        // Granted in the shadow application first, so later permission checks agree with the
        // all-PERMISSION_GRANTED array passed to onRequestPermissionsResult below.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        gate.onRequestPermissionsResult(shadowOf(gate).getLastRequestedPermission().requestCode, asked, granted);
        // Pops the intent the gate started in answer to the result. If the gate started nothing
        // this is null, and the next line throws.
        Intent next = shadowOf(gate).getNextStartedActivity();
        System.out.println("Gate opens: " + next.getComponent().getClassName() + ", gate finished: " + gate.isFinishing());

        // Built from the very intent the gate sent, so the AR activity sees any extras the gate
        // put on it.
        Activity ar = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("AR screen resumed: " + ar.getClass().getSimpleName());

        Phone.showCameraSurface();

        NativeToUnity unity = new NativeToUnity();
        System.out.println("GetDeviceName: " + unity.GetDeviceName());
        System.out.println("GetCameraCount: " + unity.GetCameraCount());
        // Runs before GetDeviceUuid so that there is an id to print. CreateUuid's id stays null
        // until its file has been read.
        unity.CreateUuidAndReadFile();
        System.out.println("GetDeviceUuid: " + unity.GetDeviceUuid());
        System.out.println("GetCameraStatus: " + unity.GetCameraStatus());
        System.out.println("GetPreviewSize: " + unity.GetPreviewSize() + ", PreViewSize: " + unity.PreViewSize());
        System.out.println("GetAllCanUsePreViewSize: " + Arrays.toString(unity.GetAllCanUsePreViewSize()));
        System.out.println("GetFpsValue: " + unity.GetFpsValue());
        // Same order as CameraFpsTest: the check first, then the write that stores the result in
        // the .FPS file.
        unity.IsCheckFps();
        unity.WriteFpsFile();
        // 640 * 480 * 3 / 2 = 460800 bytes, one 640x480 frame at 12 bits per pixel. Invoking the
        // preview callback by hand delivers it as if the open camera had produced it.
        shadowOf(CameraFeatures.getInstance().camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // CameraTest shows this log's form, for example "frame 640x480 camera 1 front true": the
        // frame size, the camera id and whether that camera faces front.
        System.out.println("Tracker got: " + ShadowLog.getLogsForTag("NativeInterface").get(0).msg);
        unity.FlashOn();
        System.out.println("FlashOn, GetIsFlashOn: " + unity.GetIsFlashOn());
        unity.FlashOff();
        System.out.println("FlashOff, GetIsFlashOn: " + unity.GetIsFlashOn());
        // The status follows the switch: 1 after switching to the front camera, and 0 again after
        // switching back.
        unity.SwitchCameraToFront();
        System.out.println("SwitchCameraToFront, GetCameraStatus: " + unity.GetCameraStatus());
        unity.SwitchCameraToBack();
        System.out.println("SwitchCameraToBack, GetCameraStatus: " + unity.GetCameraStatus());
        System.out.println("IsLocationFeature: " + unity.IsLocationFeature());
        System.out.println("GetGyroQuaternion: " + Arrays.toString(unity.GetGyroQuaternion()));
        unity.SetMakarId("scene-1");
        System.out.println("GetMakarId: " + unity.GetMakarId());
        System.out.println("GetUrlArg: " + unity.GetUrlArg());
    }
}
