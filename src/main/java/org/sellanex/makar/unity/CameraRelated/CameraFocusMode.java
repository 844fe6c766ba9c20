/*
 * Reads the camera's supported focus modes into focusModes, which LockFocusDistances scans, and
 * sets a continuous mode on the shared CameraFeatures parameters object.
 */
package org.sellanex.makar.unity.CameraRelated;

import java.util.List;

public class CameraFocusMode
{
    List<String> focusModes;
    private static class SingletonHolder
    {
        private static final CameraFocusMode INSTANCE = new CameraFocusMode();
    }

    private CameraFocusMode()
    {

    }
    public static final CameraFocusMode getInstance()
    {
        return CameraFocusMode.SingletonHolder.INSTANCE;
    }

    /**
     * Prefers continuous-picture, then continuous-video, then fixed; otherwise it sets auto even
     * if auto is unsupported. For example, [auto, fixed] gives fixed. Only the parameters object
     * changes; applying it with setParameters is left to the caller.
     */
    public void SetCameraFocusMode()
    {



            this.focusModes = CameraFeatures.getInstance().parameters.getSupportedFocusModes();


            if (this.focusModes.contains("continuous-picture"))
            {
                CameraFeatures.getInstance().parameters.setFocusMode("continuous-picture");
            }
            else if (this.focusModes.contains("continuous-video"))
            {
                CameraFeatures.getInstance().parameters.setFocusMode("continuous-video");
            }
            else if (this.focusModes.contains("fixed"))
            {
                CameraFeatures.getInstance().parameters.setFocusMode("fixed");
            }
            else
            {
                CameraFeatures.getInstance().parameters.setFocusMode("auto");
            }

    }
}
