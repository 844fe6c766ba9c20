/*
 * Each test sets the back camera's supported preview sizes before showing the AR screen. It then
 * checks the label GetPreviewSize gives, the text PreViewSize returns, and the size actually set
 * on the open camera. The numeric prefixes with NAME_ASCENDING give the run order test0 to test4,
 * and the @Config qualifiers set the window shape.
 */
package org.sellanex.makar.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.sellanex.makar.unity.CameraRelated.CameraFeatures;

/**
 * CameraPreviewSize keeps its choices for the life of the process, so these run in order: a 16:9
 * choice ends the 4:3 search, and a chosen size ends every search.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreviewSizeTest {

    private final NativeToUnity unity = new NativeToUnity();
    private ActivityController<UnityARPlayerActivity> arScreen;

    private void showCamera(long totalMem, int... widthsAndHeights) {
        Phone.setPreviewSizes(0, widthsAndHeights);
        arScreen = Phone.showCamera(totalMem);
    }

    private String cameraPreviewSize() {
        android.hardware.Camera.Size size = CameraFeatures.getInstance().camera.getParameters().getPreviewSize();
        return size.width + "x" + size.height;
    }

    @After
    public void pauseArScreen() {
        arScreen.pause();
    }

    @Test
    public void test0CameraWithNoSizeInRangeKeepsItsOwn() {
        // The front camera supports 1280x720 and 320x240 and starts at 320x240. After the switch
        // it keeps that size, and still keeps it when memory grows to 100 GB.
        Phone.setPreviewSizes(1, 1280, 720, 320, 240);
        Phone.cameraParameters(1).setPreviewSize(320, 240);
        showCamera(2 * Phone.GB, 1280, 720, 800, 600, 640, 480);

        unity.SwitchCameraToFront();
        assertTrue(shadowOf(CameraFeatures.getInstance().camera).isPreviewing());
        assertEquals("320x240", cameraPreviewSize());

        Phone.setMemoryBytes(100 * Phone.GB);
        unity.InitCamera();
        assertEquals("320x240", cameraPreviewSize());
        unity.SwitchCameraToBack();
    }

    @Test
    public void test1FirstSupportedSizeCanBeTheMatch() {
        // 640x480 is listed first and is already a 4:3 match, so it is taken.
        showCamera(2 * Phone.GB, 640, 480, 320, 240);

        assertEquals("is4to3", unity.GetPreviewSize());
        assertEquals("CameraSurface  PreviewSize: 640x480\n", unity.PreViewSize());
        assertEquals("640x480", cameraPreviewSize());
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void test2FourThreeWindowTakesFourThree() {
        // A 480x640 dp window is 4:3. From these sizes, 800x600 is set.
        showCamera(100 * Phone.GB, 1280, 720, 800, 600, 640, 480);

        assertEquals("is4to3", unity.GetPreviewSize());
        assertEquals("800x600", cameraPreviewSize());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void test3WideWindowTakesSixteenNine() {
        // A 360x640 dp window has a ratio of 640 / 360 = 1.78, which is 16:9, so 1280x720 is set.
        showCamera(100 * Phone.GB, 1280, 720, 800, 600, 640, 480);

        assertEquals("is16to9", unity.GetPreviewSize());
        assertEquals("1280x720", cameraPreviewSize());
    }

    @Test
    public void test4ChosenSizeReplacesTheSearch() {
        showCamera(2 * Phone.GB, 1280, 720, 640, 480, 800, 480, 320, 240);
        // 800x480 is 5:3, neither 16:9 nor 4:3, so its slot holds an empty string. The array keeps
        // the positions of the supported list, so index 3 is 320x240.
        assertArrayEquals(new String[] {"1280x720(16:9)", "640x480(4:3)", "", "320x240(4:3)"}, unity.GetAllCanUsePreViewSize());

        // The index refers to the array above, so 3 chooses 320x240. GetFixIndex then reports it.
        unity.SetChangePreViewSize(3);

        assertEquals(3, unity.GetFixIndex());
        assertEquals("CameraSurface  PreviewSize: 320x240\n", unity.PreViewSize());
        assertEquals("320x240", cameraPreviewSize());
    }
}
