/*
 * Runs the camera's life cycle from SurfaceHolder callbacks and feeds each preview frame to native
 * code, keeping the camera and its parameters in the CameraFeatures singleton. surfaceCreated
 * opens the camera for the chosen facing, attaches this surface and the buffered frame callback,
 * and loads the parameters. surfaceChanged applies focus, frame rate and preview size to those
 * parameters, then sizes and queues callback buffers before starting the preview. onPreviewFrame
 * hands each buffer to NativeInterface and returns it to the camera. surfaceDestroyed stops and
 * releases the camera and sets it to null.
 */
package org.sellanex.makar.unity.CameraRelated;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.Logger;
import org.artoolkit.ar.base.NativeInterface;
import org.sellanex.makar.unity.FPSCounter;
import org.sellanex.makar.unity.UnityARPlayerActivity;

public class CameraSurface extends SurfaceView implements
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraSurface";

    /**
     * Frame size passed to native code, taken from the applied preview size in surfaceChanged; it
     * stays 0 until then.
     */
    private int mWidth, mHeight;
    /**
     * Last surface values, -1 until the first surfaceChanged; the null-pointer retry reuses them.
     */
    public int fixSurfaceW, fixSurfaceH, fixSurfaceFormat;
    SurfaceHolder fixSurfaceHolder;

    FPSCounter fps;
    Context fixSurfacecontext;

    static {
        // Loads the native library when the class loads, before onPreviewFrame can make native
        // calls.
        NativeInterface.loadNativeLibrary();
    }

    private static class SingletonHolder {

        /**
         * Uses the activity's static field as context, so that field must be set before the first
         * getInstance.
         */
        private final static CameraSurface INSTANCE = new CameraSurface(UnityARPlayerActivity.unityARPlayerActivity);
    }

    private CameraSurface(Context context) {
        super(context);
        mWidth = 0;
        mHeight = 0;
        fixSurfaceW = -1;
        fixSurfaceH = -1;
        fixSurfaceFormat = -1;
        fixSurfaceHolder = null;
        fixSurfacecontext = getContext();

        fixSurfaceHolder = getHolder();
        fixSurfaceHolder.addCallback(this);
        // Push buffers are needed for camera preview on old API levels; newer ones ignore the
        // setting.
        fixSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        fps = new FPSCounter();
    }

    public final static CameraSurface getInstance() {
        //Return the instance
        return SingletonHolder.INSTANCE;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i(TAG, "Opening camera.");
        
        try {
                // From Gingerbread on, the camera is opened by facing; older versions open the
                // default camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                    if (CameraFeatures.getInstance().cameraFacing == CameraFeatures.CameraFacing.BackFacing) {
                        CameraFeatures.getInstance().newOpenCamera();

                    } else if (CameraFeatures.getInstance().cameraFacing == CameraFeatures.CameraFacing.BackFacing) {
                        CameraFeatures.getInstance().newOpenCamera();

                    } else if (CameraFeatures.getInstance().cameraFacing == CameraFeatures.CameraFacing.FrontFacing) {
                        CameraFeatures.getInstance().OpenCameraFix(Camera.CameraInfo.CAMERA_FACING_FRONT);

                    }

                } else {

                    CameraFeatures.getInstance().camera = Camera.open();
                }

        }catch(RuntimeException e) {
            // After a failed open the facing becomes NoFacing and the camera may stay null, so the
            // block below is skipped.
            CameraFeatures.getInstance().cameraFacing = CameraFeatures.CameraFacing.NoFacing;
            Logger.e(TAG, "Cannot Open Camera - ", e);
        }

        if (CameraFeatures.getInstance().camera != null) {
            try {
                CameraFeatures.getInstance().camera.setPreviewDisplay(holder);
                // With buffered callbacks, frames arrive only in buffers queued by
                // addCallbackBuffer, which surfaceChanged supplies.
                CameraFeatures.getInstance().camera.setPreviewCallbackWithBuffer(this);
                // CameraFocusMode, CameraFps and CameraPreviewSize all edit this parameters
                // object.
                CameraFeatures.getInstance().parameters = CameraFeatures.getInstance().camera.getParameters();
            } catch (IOException e) {
                Logger.e(TAG, "Cannot set camera preview display.", e);
                // Releasing and nulling here means a later surfaceChanged throws
                // NullPointerException and takes the retry path.
                CameraFeatures.getInstance().camera.release();
                CameraFeatures.getInstance().camera = null;
            }
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Called immediately before a surface is being destroyed. After
        // returning from this call, you should no longer try to access this
        // surface.


            if (CameraFeatures.getInstance().camera != null) {
                Logger.i(TAG, "Closing camera.");
                // The preview is stopped and the callback cleared before release, so no frame
                // reaches a released camera.
                CameraFeatures.getInstance().camera.stopPreview();
                CameraFeatures.getInstance().camera.setPreviewCallback(null);
                CameraFeatures.getInstance().camera.release();
                CameraFeatures.getInstance().camera = null;
            }
            
        
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // This is called immediately after the surface's format, width, or height has changed.
        // Might be called when the application is brought back into focus.

        // Save these out so we have access to our camera surface in other methods, for resuming/pausing, etc.
        if (w != fixSurfaceW || h != fixSurfaceH || format != fixSurfaceFormat) {
            fixSurfaceW = w;
            fixSurfaceH = h;
            fixSurfaceFormat = format;
        }
        try {
            // Set up a preview size we're happy with.
            CameraFocusMode.getInstance().SetCameraFocusMode();

            CameraFps.getInstance().SetCameraFps();

            // The size must be chosen before the preview size is read back below.
            CameraPreviewSize.getInstance().SetCameraPreViewSize();


            // Now set the parameters, and go for it!
            CameraFeatures.getInstance().camera.setParameters(CameraFeatures.getInstance().parameters);
            // Use these values to size our GL view, etc.
            int width = CameraFeatures.getInstance().parameters.getPreviewSize().width;
            int height = CameraFeatures.getInstance().parameters.getPreviewSize().height;
            int previewFormat = CameraFeatures.getInstance().parameters.getPreviewFormat();
            Logger.d(TAG, String.format("camera.width: %1$s camera.height: %2$s " +
                            "camera.getFocusMode(): %3$s ",
                    CameraFeatures.getInstance().camera.getParameters().getPreviewSize().width,
                    CameraFeatures.getInstance().camera.getParameters().getPreviewSize().height,
                    CameraFeatures.getInstance().camera.getParameters().getFocusMode()));
            // Work out how big our callback buffers need to be.
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(previewFormat, pixelFormat);
            // For example, 1280x720 in a 12-bit-per-pixel format gives 921600 * 12 / 8 = 1382400
            // bytes per buffer.
            int bufSize = (width * height) * pixelFormat.bitsPerPixel / 8;
            Logger.d(TAG, "Camera buffers will be " + width + "x" + height + "@" + pixelFormat.bitsPerPixel + "bpp, " + bufSize + "bytes.");

            // Allocate a few buffers.
                for (int i = 0; i < 5; i++) {
                    CameraFeatures.getInstance().camera.addCallbackBuffer(new byte[bufSize]);
                }

            // Save video frame dimensions.
            mWidth = width;
            mHeight = height;

            // Start the preview
            CameraFeatures.getInstance().camera.startPreview();
        }catch (NullPointerException  e){
            // Reopens the camera and retries with the saved surface values, if it opened.
            surfaceDestroyed(fixSurfaceHolder);
            surfaceCreated(fixSurfaceHolder);
            if (CameraFeatures.getInstance().camera != null) {
                surfaceChanged(fixSurfaceHolder,fixSurfaceFormat,fixSurfaceW,fixSurfaceH);
            }
        }
    }


    public void onPreviewFrame(byte[] data, Camera camera) {

        if (fps.frame()) {
            Logger.i("onpreviewframe fps is", String.valueOf(fps.GetFPS()));
        }

        // Width and height come from surfaceChanged and must match the buffer layout sized there.
        NativeInterface.arwAcceptVideoImage(data, mWidth, mHeight, CameraFeatures.getInstance().cameraFacingInteger, CameraFeatures.getInstance().mCameraIsFrontFacing);

        // Re-queues the buffer; without this, frames stop once the five buffers are used.
        camera.addCallbackBuffer(data);
    }

}
