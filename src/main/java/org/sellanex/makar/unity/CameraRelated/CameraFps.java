/*
 * Chooses the camera preview frame rate and keeps that choice across runs in a hidden .FPS file on
 * external storage. At first it picks an index into the supported preview frame rates, taken from
 * the stored file or, failing that, from a tier chosen by DeviceInfo core count and getTotalRAM.
 * Once isChangefps is set, it works with an fps range built from minFps and maxFps instead. Every
 * choice is set on the shared CameraFeatures parameters object; SetFpsValue also rebuilds the
 * surface through CameraSurface, and WriteFileFPS records the choice once, after IsCheckFps allows
 * it.
 */
package org.sellanex.makar.unity.CameraRelated;

import android.hardware.Camera;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.Logger;
import org.sellanex.makar.unity.DeviceInfo;
import org.sellanex.makar.unity.UnityARPlayerActivity;

public class CameraFps {
    static String TAG = CameraFps.class.getSimpleName();
    /**
     * Stays -1 until a frame rate index is chosen; WriteFileFPS can store it as -1, which
     * SetStoredFps reads back as no choice.
     */
    int fpsindex = -1;
    int fpsvalue = -1;
    List<int[]>  previewFpsRanges;
    /**
     * Field initialisers run before the constructor, so the CameraFeatures parameters must be set
     * before the first getInstance call.
     */
    List<Integer> previewFrameRates = CameraFeatures.getInstance().parameters.getSupportedPreviewFrameRates();
    int minFps;
    int maxFps;
    boolean isChangefps =false;
    int last ;
    String[] readfps;
    /**
     * The file holds one line: either an index into previewFrameRates or "min,max" for an fps
     * range.
     */
    public File FPSTxt = new File(getSdCardPath()+"Android/data/"+UnityARPlayerActivity.PACKAGE_NAME+"/.FPS");
    /**
     * Stays -1 until IsCheckFps sets it to 1; WriteFileFPS writes only when it is 1.
     */
    public int isCheckFpsFromCScript =-1;



    private static class SingletonHolder
    {
        private static final CameraFps INSTANCE = new CameraFps();
    }

    private CameraFps()
    {

        this.previewFpsRanges = CameraFeatures.getInstance().parameters.getSupportedPreviewFpsRange();
        // Uses the last supported range. An empty range list makes get(-1) throw, so at least one
        // range is needed. For example, ranges [15,15] and [15,30] give minFps 15 and maxFps 30.
        this.last=this.previewFpsRanges.size()-1;
        this.minFps = this.previewFpsRanges.get(this.last)[0];
        this.maxFps = this.previewFpsRanges.get(this.last)[1];
        this.readfps = new String[2];
    }

    public static final CameraFps getInstance()
    {
        return CameraFps.SingletonHolder.INSTANCE;
    }

    /**
     * While isChangefps is false, this picks an index into previewFrameRates. Once SetFpsValue or
     * SetFpsValueTo_24 sets the flag, later calls work with fps ranges instead.
     */
    public void SetCameraFps()
    {

        if(!isChangefps){
            if(this.FPSTxt.exists()) {
                // Null, empty or "-1" content falls back to the device tiers, the same as having
                // no file.
                if(!this.SetStoredFps()) {
                    // The default is the entry just below the middle: 5 rates give index 1, 4
                    // rates give 1, and 1 rate gives -1, which clamps to 0.
                    fpsindex = previewFrameRates.size()/2-1 ;
                    if (fpsindex < 0) {
                        fpsindex = 0;
                    }

                    // The first tier that matches the device wins. Each loop scans from the last
                    // index down to index 1, never 0, and keeps the first rate within the tier's
                    // bounds. With rates [15, 20, 24, 30] and the 0..20 tier, 30 and 24 are
                    // skipped and index 1 (20) is chosen. If no index matches, or no tier fits,
                    // the middle default stays.
                    if (DeviceInfo.getInstance().getNumberOfCores() >= 8 && DeviceInfo.getInstance().getTotalRAM() >= 8) {
                        for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                            if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=30) {
                                fpsindex = i;
                                Logger.i(TAG, "preview fps: " + GetFpsValue());
                                break;
                            }
                        }

                    } else if (DeviceInfo.getInstance().getNumberOfCores() >= 8 && DeviceInfo.getInstance().getTotalRAM() >= 4) {
                        for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                            if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=30) {
                                fpsindex = i;
                                Logger.i(TAG, "preview fps: " + GetFpsValue());
                                break;
                            }
                        }

                    } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 4) {
                        for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                            if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=30) {
                                fpsindex = i;
                                Logger.i(TAG, "preview fps: " + GetFpsValue());
                                break;
                            }
                        }

                    } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 2) {
                        for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                            if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=20) {
                                fpsindex = i;
                                Logger.i(TAG, "preview fps: " + GetFpsValue());
                                break;
                            }
                        }

                    } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 1) {
                        for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                            if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=15) {
                                fpsindex = i;
                                Logger.i(TAG, "preview fps: " + GetFpsValue());
                                break;
                            }
                        }

                    }
                    // Reached only when no stored value was applied; otherwise SetStoredFps has
                    // already set the rate.
                    CameraFeatures.getInstance().parameters.setPreviewFrameRate(previewFrameRates.get(fpsindex) );}
            }
            else{

                fpsindex = previewFrameRates.size()/2-1 ;
                if (fpsindex < 0) {
                    fpsindex = 0;
                }

                if (DeviceInfo.getInstance().getNumberOfCores() >= 8 && DeviceInfo.getInstance().getTotalRAM() >= 8) {
                    for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                        if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=30) {
                            fpsindex = i;
                            Logger.i(TAG, "preview fps: " + GetFpsValue());
                            break;
                        }
                    }

                } else if (DeviceInfo.getInstance().getNumberOfCores() >= 8 && DeviceInfo.getInstance().getTotalRAM() >= 4) {
                    for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                        if (previewFrameRates.get(i) >= 24 && previewFrameRates.get(i) <=30) {
                            fpsindex = i;
                            Logger.i(TAG, "preview fps: " + GetFpsValue());
                            break;
                        }
                    }

                } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 4) {
                    for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                        if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=30) {
                            fpsindex = i;
                            Logger.i(TAG, "preview fps: " + GetFpsValue());
                            break;
                        }
                    }

                } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 2) {
                    for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                        if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=20) {
                            fpsindex = i;
                            Logger.i(TAG, "preview fps: " + GetFpsValue());
                            break;
                        }
                    }

                } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 1) {
                    for (int i = previewFrameRates.size() - 1; i > 0; i--) {
                        if (previewFrameRates.get(i) >= 0 && previewFrameRates.get(i) <=15) {
                            fpsindex = i;
                            Logger.i(TAG, "preview fps: " + GetFpsValue());
                            break;
                        }
                    }

                }
                CameraFeatures.getInstance().parameters.setPreviewFrameRate(previewFrameRates.get(fpsindex) );
            }
        }
            else{
            if(!this.SetStoredFps()){
                // With no usable file, devices with at least 4 cores and getTotalRAM() of 2 or more
                // lock the range to maxFps at both ends, provided the current rate is 30 or less.
                if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 2) {
                    if (GetFpsValue() <= 30) {
                        Logger.i(TAG, "preview select fps value is: " + this.maxFps + "to" + this.maxFps);
                        isChangefps = true;
                        CameraFeatures.getInstance().parameters.setPreviewFpsRange(this.maxFps, this.maxFps);
                    }
                } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 1) {

                    // Lower tier: applies minFps..maxFps only while the current rate is below 24.
                    // Devices outside both tiers keep their current rate.
                    if (GetFpsValue() < 24 && GetFpsValue() <= 30) {
                        Logger.i(TAG, "preview select fps value is: " + this.minFps + "to" + this.maxFps);
                        isChangefps = true;
                        CameraFeatures.getInstance().parameters.setPreviewFpsRange(this.minFps, this.maxFps);
                    }
                }
            }
        }
    }

    /**
     * Reads the shared parameters object, not the camera, so it returns whatever was last set
     * there.
     */
    public int GetFpsValue()
    {

        return  CameraFeatures.getInstance().parameters.getPreviewFrameRate();
    }

    /**
     * Steps to the next entry in previewFrameRates, so fpsindex must be below the last index before
     * the call. The rate is set between surfaceCreated and surfaceChanged, using the cached format
     * and size.
     */
    public void SetFpsValue(){

        isChangefps = true;

        CameraSurface.getInstance().surfaceDestroyed(CameraSurface.getInstance().fixSurfaceHolder);
        CameraSurface.getInstance().surfaceCreated( CameraSurface.getInstance().fixSurfaceHolder);
        // isChangefps is set first, so later SetCameraFps calls take the range branch. For
        // example, fpsindex 1 becomes 2 and the rate at index 2 is set.
        fpsindex ++;
        CameraFeatures.getInstance().parameters.setPreviewFrameRate(previewFrameRates.get(fpsindex) );
        CameraSurface.getInstance().surfaceChanged(CameraSurface.getInstance().fixSurfaceHolder, CameraSurface.getInstance().fixSurfaceFormat, CameraSurface.getInstance().fixSurfaceW, CameraSurface.getInstance().fixSurfaceH);
        Logger.i(TAG, "preview fps: " + GetFpsValue());
    }

    /**
     * Does nothing once the .FPS file exists. Otherwise it uses the same two tiers as the range
     * branch of SetCameraFps and sets isChangefps only when a range is applied. For example, at
     * least 4 cores, getTotalRAM of 2 and a current rate of 30 give maxFps..maxFps.
     */
    public void SetFpsValueTo_24(){
        if(!this.FPSTxt.exists()) {
            if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 2) {
                if (GetFpsValue() <= 30) {
                    Logger.i(TAG, "preview select fps value is: " + this.maxFps + "to" + this.maxFps);
                    isChangefps = true;
                    CameraFeatures.getInstance().parameters.setPreviewFpsRange(this.maxFps, this.maxFps);
                }
            } else if (DeviceInfo.getInstance().getNumberOfCores() >= 4 && DeviceInfo.getInstance().getTotalRAM() >= 1) {

                if (GetFpsValue() < 24 && GetFpsValue() <= 30) {
                    Logger.i(TAG, "preview select fps value is: " + this.minFps + "to" + this.maxFps);
                    isChangefps = true;
                    CameraFeatures.getInstance().parameters.setPreviewFpsRange(this.minFps, this.maxFps);
                }
            }
        }
    }


    /**
     * Ends with a slash so callers can append the Android/data path directly; FPSTxt, WriteFileFPS
     * and ReadFileFPS all build the same path this way.
     */
    private String getSdCardPath(){
        Logger.d(TAG,"SDCard path is"+Environment.getExternalStorageDirectory().getPath() + "/");
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
    public void WriteFileFPS() {
            Logger.d(TAG,"CheckFpsischeck"+this.isCheckFpsFromCScript +"fpstxt"+(!FPSTxt.exists()));
            // Writes only when the file does not yet exist and IsCheckFps was called, so this
            // method never overwrites a stored choice. In frame rate mode it writes fpsindex.
            // Otherwise it writes a range matching the tiers of SetFpsValueTo_24: with minFps 15
            // and maxFps 30, a device with at least 4 cores and getTotalRAM of 2 stores "30,30",
            // and any other device stores "15,30".
            if (!FPSTxt.exists()&&this.isCheckFpsFromCScript==1) {
                try {
                    Logger.d(TAG,"FPS is writing");
                    FileWriter writer = new FileWriter(getSdCardPath() + "Android/data/" + UnityARPlayerActivity.PACKAGE_NAME + "/.FPS", false);
                    BufferedWriter bw = new BufferedWriter(writer);
                    if(!this.isChangefps){
                                bw.write(String.valueOf(fpsindex));
                                Logger.d(TAG,"FPS is writing "+", value is "+" "+GetFpsValue());
                            } else {

                                if(DeviceInfo.getInstance().getNumberOfCores() >=4 && DeviceInfo.getInstance().getTotalRAM() >= 2) {
                                    bw.write(maxFps + "," + maxFps);
                                    Logger.i(TAG,"preview select fps value is: "+this.maxFps +"to"+this.maxFps);
                                }
                                else {
                                    bw.write(minFps + "," + maxFps);
                                    Logger.i(TAG, "preview select fps value is: " + this.minFps +"to"+this.maxFps);
                                }
                            }
                            // readLine in ReadFileFPS strips this newline again; closing bw also
                            // closes writer.
                            bw.newLine();
                            bw.close();
                            Logger.d(TAG,"FPS write done");
                        } catch (java.io.IOException e) {
                            Logger.d(TAG,"FPS write fail");
                            e.printStackTrace();
                        }


                }

    }

    /**
     * Applies the choice stored in the .FPS file: "min,max" as an fps range, or an index into
     * previewFrameRates. Returns false, and changes nothing, when there is no file or it is empty,
     * unreadable or "-1".
     */
    private boolean SetStoredFps(){
        String storedFps = this.FPSTxt.exists() ? this.ReadFileFPS() : null;
        if(storedFps == null || storedFps.equals("") || storedFps.equals("-1")){
            return false;
        }
        // A comma means a range: "15,30" sets minFps 15 and maxFps 30, replacing the constructor's
        // values for later writes. Non-numeric parts make Integer.valueOf throw
        // NumberFormatException to the caller. isChangefps is not changed here.
        if(storedFps.contains(",")){

            this.readfps = storedFps.split(",");
            this.minFps = Integer.valueOf(readfps[0]);
            this.maxFps = Integer.valueOf(readfps[1]);
            CameraFeatures.getInstance().parameters.setPreviewFpsRange(this.minFps, this.maxFps);
            Logger.i(TAG, "preview select fps value is: " + this.minFps + "to" + this.maxFps);
        }
        else{
            // The stored index must be valid for the current previewFrameRates list, or get
            // throws.
            fpsindex = Integer.parseInt(storedFps);
            CameraFeatures.getInstance().parameters.setPreviewFrameRate(previewFrameRates.get(fpsindex));
            Logger.i(TAG, "preview select fps value is: " + GetFpsValue());
        }
        return true;
    }

    /**
     * Keeps only the last line read, so a file written by WriteFileFPS, "3" plus a newline,
     * returns "3". Returns null for an empty file or when reading throws an IOException.
     */
    private String ReadFileFPS(){
        String line = null;
        try {
            Logger.d(TAG, "FPS is reading");
            FileReader reader = new FileReader(getSdCardPath()+"Android/data/"+UnityARPlayerActivity.PACKAGE_NAME+"/.FPS");
            BufferedReader br = new BufferedReader(reader);
            while (br.ready()) {
                line = br.readLine();
            }
            reader.close();
            Logger.d(TAG, "Fps read done, select fps index is"+" "+line);
        } catch (IOException e) {
            Logger.d(TAG, "Fps read fail");
        }
        return line;
    }

    public void IsCheckFps(){
        // The flag is never reset here, so writes stay enabled once this is called.
        this.isCheckFpsFromCScript =1;
    }
}
