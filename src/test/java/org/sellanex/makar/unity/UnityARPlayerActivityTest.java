/*
 * These tests open UnityARPlayerActivity under Robolectric and drive it mostly through a
 * NativeToUnity instance, then check the effects through Robolectric shadows: views, sensors,
 * location, text-to-speech, started intents, preferences, logs and process death. Each test opens
 * the screen through Phone.openArScreen before making any bridge call. Several checks go through
 * shared singletons, such as CameraSurface, Gyroscope, DeviceInfo and CrashHandler, and through
 * the static CLASS_NAME_ANTHOR_PROJECT_NATIVE field, so these reflect whichever screen was opened
 * last.
 */
package org.sellanex.makar.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import org.artoolkit.ar.base.camera.CameraPreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.sellanex.makar.unity.CameraRelated.CameraSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UnityARPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object per test method, so each test gets its own bridge instance,
     * though the state it reaches may be static.
     */
    private final NativeToUnity unity = new NativeToUnity();

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees the
     * next launch. Explicit intents yield their class name and implicit ones their action, for
     * example Settings.ACTION_LOCATION_SOURCE_SETTINGS, so one string compare covers both kinds.
     */
    private String nextStarted(UnityARPlayerActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void resumePutsCameraPreviewBeneathUnityAndPauseUndoesIt() {
        // Two cameras are registered before the screen opens, which is why GetCameraCount is
        // expected to report 2.
        Phone.addBackAndFrontCameras();
        ActivityController<UnityARPlayerActivity> arScreen = Phone.openArScreen(null, Manifest.permission.CAMERA);
        UnityARPlayerActivity activity = arScreen.get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        assertEquals(app.getPackageName(), UnityARPlayerActivity.PACKAGE_NAME);
        assertEquals(2f, unity.GetCameraCount(), 0);
        // The decor view's first child is expected to be a container with the camera surface at
        // index 0 and Unity's view at index 1. Children drawn earlier lie underneath, so the
        // preview sits beneath Unity.
        ViewGroup inserter = (ViewGroup) decor.getChildAt(0);
        assertSame(CameraSurface.getInstance(), inserter.getChildAt(0));
        ViewGroup unityView = (ViewGroup) inserter.getChildAt(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Unity's SurfaceView must still sit inside the FrameLayout that was set as content, even
        // though that tree now hangs under the container.
        assertSame(content.getChildAt(0), activity.surfaceView.getParent());
        // Reads SurfaceView's private sub-layer field by reflection and expects -1 after resume.
        assertEquals(-1, (int) ReflectionHelpers.getField(activity.surfaceView, "mRequestedSubLayer"));

        // Pausing is expected to remove the container, put Unity's view straight back under the
        // decor view, and detach the camera surface entirely.
        arScreen.pause();

        assertSame(unityView, decor.getChildAt(0));
        assertNull(CameraSurface.getInstance().getParent());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deviceFactsComeFromTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("A1");
        // 3900 MiB is 3900/1024 ≈ 3.81 GiB, and the test expects getTotalRAM to report it as 4.
        Phone.setMemoryBytes(3900L * 1024 * 1024);
        Phone.openArScreen(null);

        assertEquals("Acme A1", unity.GetDeviceName());
        // With the qualifier w360dp-h640dp, WindowSize is expected to be height over width,
        // 640/360 ≈ 1.778.
        assertEquals(640 / 360.0, DeviceInfo.getInstance().WindowSize, 1e-9);
        assertEquals(4, DeviceInfo.getInstance().getTotalRAM());
    }

    @Test
    public void switchToNativeOpensTheNamedActivityOrEndsTheProcess() {
        UnityARPlayerActivity activity = Phone.openArScreen(null).get();

        // A class name that cannot be loaded starts nothing. The later wasKilled check shows it
        // does not end the process either.
        UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE = "no.such.Activity";
        unity.SwitchToNative();
        assertNull(nextStarted(activity));

        UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE = CameraPreferencesActivity.class.getName();
        unity.SwitchToNative();
        assertEquals(CameraPreferencesActivity.class.getName(), nextStarted(activity));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With no class name set, SwitchToNative is expected to kill the app's own process instead
        // of starting anything.
        UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE = null;
        unity.SwitchToNative();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceUuidIsMadeOnceAndKeptInItsFile() {
        Phone.openArScreen(null);

        unity.CreateUuidAndReadFile();
        String uuid = unity.GetDeviceUuid();
        // Parsing and reprinting only round-trips for a UUID in canonical lowercase form, so this
        // checks both validity and format.
        assertEquals(uuid, UUID.fromString(uuid).toString());

        // A second call must read back the stored value rather than make a new one.
        unity.CreateUuidAndReadFile();
        assertEquals(uuid, unity.GetDeviceUuid());
    }

    @Test
    public void locationFeatureReadsGpsAndOpensItsSettings() {
        UnityARPlayerActivity activity = Phone.openArScreen(null).get();
        ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));

        // The answer follows only the GPS provider's enabled state, flipped here both ways.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(unity.IsLocationFeature());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(unity.IsLocationFeature());

        unity.EnterGpsSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(activity));
    }

    @Test
    public void gyroscopeGivesTheLatestRotationWhileOn() {
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(rotation);
        ActivityController<UnityARPlayerActivity> arScreen = Phone.openArScreen(null);
        assertTrue(shadowOf(sensors).hasListener(Gyroscope.getInstance(), rotation));

        // The rotation vector (x, y, z, w) = (0, 0, 0.6, 0.8) is a unit quaternion because 0.6² +
        // 0.8² = 1. It is expected back in (w, x, y, z) order as (0.8, 0, 0, 0.6).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0, 0, 0.6f, 0.8f}).build());
        assertArrayEquals(new float[] {0.8f, 0, 0, 0.6f}, unity.GetGyroQuaternion(), 1e-6f);

        unity.SwitchGyroSensor(false);
        assertFalse(shadowOf(sensors).hasListener(Gyroscope.getInstance()));
        unity.SwitchGyroSensor(true);
        assertTrue(shadowOf(sensors).hasListener(Gyroscope.getInstance()));
        // Pausing must unregister the listener even though the bridge last switched it on.
        arScreen.pause();
        assertFalse(shadowOf(sensors).hasListener(Gyroscope.getInstance()));
    }

    @Test
    public void speechSpeaksStopsAndEndsOnDispose() {
        Phone.openArScreen(null);
        unity.SpeechSetup();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        unity.SpeechStart("hello");
        assertEquals("hello", speech.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, speech.getQueueMode());
        unity.SpeechStop();
        assertTrue(speech.isStopped());
        unity.SpeechDispose();
        assertTrue(speech.isShutdown());

        // Clearing first means the null below proves that speaking after dispose produces no text.
        speech.clearLastSpokenText();
        unity.SpeechStart("again");
        assertNull(speech.getLastSpokenText());
    }

    @Test
    public void speechLocaleOutlastsTheEngineStartAndUnknownCodesFallBackToUs() {
        Phone.openArScreen(null);
        unity.SpeechSetup();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // The locale is set before the engine reports init, then applied once onInit fires with
        // SUCCESS.
        unity.SetSpeechLocale("ja-JP");
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.JAPAN, speech.getCurrentLanguage());
        // Only Japanese was made available, so the unsupported fr-FR falls back to Locale.US.
        unity.SetSpeechLocale("fr-FR");
        assertEquals(Locale.US, speech.getCurrentLanguage());
        unity.SpeechDispose();
    }

    @Test
    public void linkArgumentIsGivenOnce() {
        // The deep-link URI rides in as the launch intent's data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("arscene://open?id=7")).setClass(app, UnityARPlayerActivity.class);
        Phone.openArScreen(link);

        assertEquals("arscene://open?id=7", unity.GetUrlArg());
        // The argument is consumed by the first read, so a second read returns null.
        assertNull(unity.GetUrlArg());
    }

    @Test
    public void userIdIsKeptInPreferences() {
        Phone.openArScreen(null);

        unity.SwitchToNativeOpenUserInfo("user-42");

        // The ID is written under the key UserID in the private preferences file RecordUserID.
        assertEquals("user-42", app.getSharedPreferences("RecordUserID", Context.MODE_PRIVATE).getString("UserID", null));
    }

    @Test
    public void preferencesScreenOpens() {
        UnityARPlayerActivity activity = Phone.openArScreen(null).get();

        activity.launchPreferencesActivity();

        assertEquals(CameraPreferencesActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void crashIsLoggedAndHandedOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before the screen opens, so CrashHandler can pick it
        // up as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            Phone.openArScreen(null);
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

            RuntimeException crash = new RuntimeException("crash");
            // Calls the handler directly instead of throwing, so the test thread survives.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            // The crash must be logged under the tag CrashHandler, with the throwable attached and
            // a message present.
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("CrashHandler").get(0);
            assertSame(crash, logged.throwable);
            assertNotNull(logged.msg);
        } finally {
            // Restores the JVM-wide handler so later tests do not run with this test's handlers.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
