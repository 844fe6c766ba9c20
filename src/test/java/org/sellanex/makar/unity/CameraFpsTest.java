/*
 * Checks that after IsCheckFps on a 4 GB phone, WriteFpsFile leaves the single line "2" in .FPS.
 * It then checks that the next InitCamera reads that file back and still reports 30, even though
 * memory has dropped to 1 GB.
 */
package org.sellanex.makar.unity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFpsTest {

    /** Shows the back camera on a 4-core phone whose app folder exists, as Android makes it. */
    static File showCamera(long totalMem) {
        // This is the same Android/data/<package> path that CreateUuid builds, made here so the
        // .FPS file can be written into it.
        File appFolder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName());
        appFolder.mkdirs();
        Phone.showCamera(totalMem);
        return new File(appFolder, ".FPS");
    }

    @Test
    public void writtenRateIsReadBackByTheNextCameraSetup() throws Exception {
        NativeToUnity unity = new NativeToUnity();
        File fpsFile = showCamera(4 * Phone.GB);
        assertEquals(30, unity.GetFpsValue());

        unity.IsCheckFps();
        unity.WriteFpsFile();
        assertEquals(List.of("2"), Files.readAllLines(fpsFile.toPath()));

        Phone.setMemoryBytes(1 * Phone.GB);
        // InitCamera reads the file written above. The rate stays 30 although the phone now
        // reports 1 GB.
        unity.InitCamera();
        assertEquals(30, unity.GetFpsValue());
    }
}
