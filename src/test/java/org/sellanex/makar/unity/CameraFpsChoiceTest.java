/*
 * Takes one camera through four setups that share one .FPS file. Each step checks either the rate
 * NativeToUnity reports or the range set on the camera's parameters, and each step depends on the
 * file and memory left by the step before.
 */
package org.sellanex.makar.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sellanex.makar.unity.CameraRelated.CameraFeatures;

import java.io.File;
import java.nio.file.Files;

/**
 * Without a usable .FPS file the phone's cores and memory choose among the camera's rates 10, 15
 * and 30; a stored "min,max" range is restored as it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFpsChoiceTest {

    private int[] previewFpsRange() {
        int[] range = new int[2];
        CameraFeatures.getInstance().parameters.getPreviewFpsRange(range);
        return range;
    }

    @Test
    public void tiersChooseUntilAStoredRangeIsRestored() throws Exception {
        NativeToUnity unity = new NativeToUnity();
        File fpsFile = CameraFpsTest.showCamera(2 * Phone.GB);
        // 2 GB on the 4-core phone picks 15 from the rates 10, 15 and 30.
        assertEquals(15, unity.GetFpsValue());

        // Zero bytes rounds to 0 GB, the lowest tier, which gives 10.
        Phone.setMemoryBytes(0);
        unity.InitCamera();
        assertEquals(10, unity.GetFpsValue());

        // The range is in thousandths of a frame per second, as Camera.Parameters uses it, so
        // 15000,30000 means 15 to 30 fps.
        Files.writeString(fpsFile.toPath(), "15000,30000\n");
        unity.InitCamera();
        assertArrayEquals(new int[] {15000, 30000}, previewFpsRange());

        Files.delete(fpsFile.toPath());
        Phone.setMemoryBytes(2 * Phone.GB);
        unity.SetFpsValueTo_24();
        // An empty file holds no stored range. Here, after SetFpsValueTo_24, the choice ends in
        // the fixed range 30000,30000.
        Files.writeString(fpsFile.toPath(), "");
        unity.InitCamera();
        assertArrayEquals(new int[] {30000, 30000}, previewFpsRange());

        // Once a stored range is present again, it wins over SetFpsValueTo_24.
        Files.writeString(fpsFile.toPath(), "15000,30000\n");
        unity.InitCamera();
        assertArrayEquals(new int[] {15000, 30000}, previewFpsRange());
    }
}
