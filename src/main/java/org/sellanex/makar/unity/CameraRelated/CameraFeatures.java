/*
 * Keeps one shared camera state: the open android.hardware.Camera, a shared Parameters object and
 * the current facing. OpenCameraFix opens the first camera with the requested facing, and
 * newOpenCamera runs it for the back camera on a dedicated handler thread while the caller blocks.
 * Flash, focus-lock and facing queries act on that camera, while switching and init rebuild the
 * surface through CameraSurface from its stored holder, format and size. The camera must be open
 * before those calls, and for the focus methods the parameters and the focus mode list must also
 * be set.
 */
package org.sellanex.makar.unity.CameraRelated;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import org.Logger;

public class CameraFeatures
{
    private static String TAG = CameraFeatures.class.getSimpleName();
    public static enum CameraFacing
    {
        BackFacing, FrontFacing, NoFacing
    }

    /**
     * Null until OpenCameraFix finds a match; the flash and focus methods use it with no null
     * check.
     */
    public Camera camera = null;
    /**
     * Also changed by CameraFocusMode and CameraFps; the focus methods here apply it with
     * setParameters.
     */
    public Camera.Parameters parameters = null;

    /**
     * The switch methods set all three facing fields together: back is false, BackFacing and 0,
     * while front is true, FrontFacing and 1. SetOriginalFacing changes only cameraFacing.
     */
    public boolean mCameraIsFrontFacing =false;
    public CameraFacing cameraFacing = CameraFacing.BackFacing;
    public int cameraFacingInteger = 0;
    /**
     * Created on the first newOpenCamera call, then reused.
     */
    private CameraHandlerThread mThread = null;

    private static class SingletonHolder
    {
        /**
         * Built when getInstance first reads the holder class.
         */
        private static final CameraFeatures INSTANCE = new CameraFeatures();
    }

    private CameraFeatures()
    {

    }
    public static final CameraFeatures getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Opens the first camera id whose facing matches: back for CAMERA_FACING_BACK, front for
     * CAMERA_FACING_FRONT, and none for any other value. With no match, or a failed open (which is
     * only logged), camera keeps its previous value.
     */
    public void OpenCameraFix(int CameraType)
    {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++)
            {
                Camera.getCameraInfo(i, cameraInfo);
                if (CameraType != Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    if ((CameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        this.camera = Camera.open(i);
                        break;
                    }

                }
                else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    this.camera = Camera.open(i);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception OpenCameraFix()  open camera fail", e);
        }
    }

    public void newOpenCamera(){
        if (mThread == null){
            mThread = new CameraHandlerThread();
        }

        // Holding the thread object's monitor is what lets openCamera call wait.
        synchronized (mThread){
            mThread.openCamera();
        }
    }


    public void FlashOn()
    {
        // Uses a fresh copy from getParameters, so the shared parameters field keeps its old flash
        // mode; if the torch is already on, nothing changes.
        if (!GetIsFlashOn()) {
            try
            {
                Camera.Parameters lightOnParameters = this.camera.getParameters();
                lightOnParameters.setFlashMode("torch");
                this.camera.setParameters(lightOnParameters);
                Logger.d(TAG, "Flashlight turn on");
            }
            catch (Exception e)
            {
                Logger.d(TAG, "Flashlight turn on fail");
                Logger.e(TAG, "Exception FlashOn()", e);
            }
        }
    }

    public void FlashOff()
    {
        if(GetIsFlashOn())
        {
            try
            {
                Camera.Parameters lightOffParameters = this.camera.getParameters();
                lightOffParameters.setFlashMode("off");
                this.camera.setParameters(lightOffParameters);
                Logger.d(TAG, "Flashlight turn off");
            }
            catch (Exception e)
            {
                Logger.d(TAG, "Flashlight turn off fail");
                Logger.e(TAG, "Exception FlashOff()", e);
            }
        }
    }

    /**
     * Only "torch" counts as on; any other mode, including null, returns false.
     */
    public boolean GetIsFlashOn()
    {
        String falshMode = this.camera.getParameters().getFlashMode();
        boolean result=false;
        if ("torch".equals(falshMode))
        {
            Logger.d(TAG, "Flashlight status is on");
            result=true;
        }
        else if("off".equals(falshMode))
        {
            Logger.d(TAG, "Flashlight status is off");
        }
        return result;
    }

    public void SwitchCameraToBack()
    {
        try
        {
            Logger.d(TAG, "SwitchCameraToBack");
            // Facing changes after the surface is torn down and before it is rebuilt with the
            // stored holder, format and size.
            CameraSurface.getInstance().surfaceDestroyed(CameraSurface.getInstance().fixSurfaceHolder);
            this.cameraFacingInteger =0;
            this.cameraFacing = CameraFacing.BackFacing;
            this.mCameraIsFrontFacing=false;
            CameraSurface.getInstance().surfaceCreated(CameraSurface.getInstance().fixSurfaceHolder);
            CameraSurface.getInstance().surfaceChanged(CameraSurface.getInstance().fixSurfaceHolder, CameraSurface.getInstance().fixSurfaceFormat, CameraSurface.getInstance().fixSurfaceW, CameraSurface.getInstance().fixSurfaceH);

        }
        catch (Exception e)
        {
            Logger.d(TAG, "SwitchCameraToBack fail");
            Logger.e(TAG, "Exception SwitchCameraToBack()", e);
        }
    }

    public void SwitchCameraToFront()
    {

        try
        {
            Logger.d(TAG, "SwitchCameraTofront");
            CameraSurface.getInstance().surfaceDestroyed(CameraSurface.getInstance().fixSurfaceHolder);
            this.cameraFacingInteger=1;
            this.cameraFacing = CameraFacing.FrontFacing;
            this.mCameraIsFrontFacing=true;
            CameraSurface.getInstance().surfaceCreated(CameraSurface.getInstance().fixSurfaceHolder);
            CameraSurface.getInstance().surfaceChanged(CameraSurface.getInstance().fixSurfaceHolder, CameraSurface.getInstance().fixSurfaceFormat, CameraSurface.getInstance().fixSurfaceW, CameraSurface.getInstance().fixSurfaceH);


        }
        catch (Exception e)
        {
            Logger.d(TAG, "SwitchCameraToBack fail");
            Logger.e(TAG, "Exception SwitchCameraToFront()", e);
        }
    }

    /**
     * Rebuilds the surface without changing facing; the check afterwards only logs when the holder
     * is null or the format, width or height is -1.
     */
    public void InitCamera()
    {
        CameraSurface.getInstance().surfaceDestroyed(CameraSurface.getInstance().fixSurfaceHolder);
        CameraSurface.getInstance().surfaceCreated( CameraSurface.getInstance().fixSurfaceHolder);
        CameraSurface.getInstance().surfaceChanged(CameraSurface.getInstance().fixSurfaceHolder, CameraSurface.getInstance().fixSurfaceFormat, CameraSurface.getInstance().fixSurfaceW, CameraSurface.getInstance().fixSurfaceH);


        Logger.d(TAG, "InitCamera");
        if (((CameraSurface.getInstance().fixSurfaceHolder == null) || (CameraSurface.getInstance().fixSurfaceFormat == -1)) || (CameraSurface.getInstance().fixSurfaceW == -1) || (CameraSurface.getInstance().fixSurfaceH == -1)) {
            Logger.d(TAG, "InitCamera  fail");
            Logger.d(TAG, "InitCameraFail then return");
            return;
        }


    }
    /**
     * Returns 0 for BackFacing, 1 for FrontFacing and -1 for NoFacing, the same codes
     * SetOriginalFacing accepts.
     */
    public int GetCameraStatus()
    {
        int cameraFacingLocal = -1;
        if(this.cameraFacing == CameraFacing.BackFacing)
        {
            cameraFacingLocal =  0;
        }else if(this.cameraFacing == CameraFacing.FrontFacing)
        {
            cameraFacingLocal =  1;
        }
        Logger.d(TAG, "Camerafacing status is" +cameraFacingLocal);
        return cameraFacingLocal;
    }

    /**
     * Back camera only. Ends on "manual" when the supported list has it, otherwise on "auto". For
     * [auto, manual] the loop sets auto, then manual, and stops; for [auto, macro] it stays on
     * auto; an empty list leaves the mode unchanged. focusModes is filled by
     * CameraFocusMode.SetCameraFocusMode, which must run first.
     */
    public void LockFocusDistances()
    {
        if(this.cameraFacing != CameraFacing.BackFacing)
        {
            return;
        }
        for (String str : CameraFocusMode.getInstance().focusModes)
        {
            if (str.equals("manual"))
            {
                this.camera.cancelAutoFocus();
                this.parameters.setFocusMode("manual");
                break;
            }
            this.camera.cancelAutoFocus();
            this.parameters.setFocusMode("auto");
        }

        this.camera.setParameters(this.parameters);
        // Starts one focus pass after applying the mode; the callback ignores the result.
        camera.autoFocus(new Camera.AutoFocusCallback()
        {
            @Override
            public void onAutoFocus(boolean success, Camera camera)
            {
            }
        });


        Logger.i(TAG, "LockFoucusDistances()",  this.parameters.getFocusMode());

    }

    public void UnLockFocusDistances()
    {
        if(this.cameraFacing != CameraFacing.BackFacing) {
            return;
        }
        // Set without checking the supported list.
        this.parameters.setFocusMode("continuous-picture");
        this.camera.setParameters(this.parameters);
        Logger.i(TAG, "UnLockFocusDistances()",  this.parameters.getFocusMode());
    }

    /**
     * 0 means back and 1 means front; other values only log and keep the current facing.
     */
    public void SetOriginalFacing(int facing)
    {
        if (facing == 0)
        {
            this.cameraFacing = CameraFacing.BackFacing;
        } else if (facing == 1)
        {
            this.cameraFacing = CameraFacing.FrontFacing;
        } else
        {
            Logger.d(TAG, "SetOriginalFacing() error facing could delivery failed");
        }
    }

//+*********************************************************************
//*******************************MultipleThread*************************
//***********************************************************************


    private class CameraHandlerThread extends HandlerThread{

        Handler mHandler = null;

        CameraHandlerThread(){

            super("CameraHandlerThread");
            // start must come before getLooper, which waits for the new thread's looper, so that
            // mHandler posts onto this thread.
            start();
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened(){

            notify();
        }

        // Opens the camera on this thread and blocks the caller until it is done.
        void openCamera(){
            // The posted task cannot notify before wait starts, because notifyCameraOpened needs
            // this object's monitor, which the caller holds until wait releases it. Without that
            // monitor, wait throws IllegalMonitorStateException. An interrupt returns early,
            // possibly before the camera is open.
            mHandler.post(new Runnable() {
                public void run() {
                    OpenCameraFix(Camera.CameraInfo.CAMERA_FACING_BACK);
                    Logger.d(TAG,"is multple thread");
                    notifyCameraOpened();
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.d("handle", "wait was interrupted");
            }
        }


    }
}
