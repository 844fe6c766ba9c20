/*
 * Exposes a flat set of instance methods that forward calls to the camera, preview-size, fps,
 * device, location, gyroscope and speech singletons, or that read and write static fields on
 * UnityARPlayerActivity. The methods keep no state of their own. Shared state lives in those
 * singletons and in the activity's statics. The view, navigation and user-id methods therefore
 * need the activity's onCreate to have stored its static self reference first. View changes are
 * posted to the UI thread, while the camera release in RemoveView runs on the calling thread.
 */
package org.sellanex.makar.unity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.Logger;
import org.sellanex.makar.unity.CameraRelated.CameraFeatures;
import org.sellanex.makar.unity.CameraRelated.CameraFps;
import org.sellanex.makar.unity.CameraRelated.CameraPreviewSize;

public class NativeToUnity {

    public void FlashOn(){
        CameraFeatures.getInstance().FlashOn();
    }

    public void FlashOff(){
        CameraFeatures.getInstance().FlashOff();
    }

    public void SwitchCameraToBack() {
        CameraFeatures.getInstance().SwitchCameraToBack();
    }

    public void SwitchCameraToFront() {
        CameraFeatures.getInstance().SwitchCameraToFront();
    }

    public void InitCamera(){
        CameraFeatures.getInstance().InitCamera();
    }

    public void SetLastPreviewSize(int i){

        CameraPreviewSize.getInstance().SetLastPreviewSize(i);
    }

    public String GetPreviewSize(){
        return CameraPreviewSize.getInstance().GetPreviewSize();
    }

    public boolean GetIsFlashOn(){
        return CameraFeatures.getInstance().GetIsFlashOn();
    }

    public int GetCameraStatus(){
        return CameraFeatures.getInstance().GetCameraStatus();
    }

    public String PreViewSize(){
        return CameraPreviewSize.getInstance().PreViewSize();
    }

    public String[] GetAllCanUsePreViewSize() {
        return CameraPreviewSize.getInstance().GetAllCanUsePreViewSize();
    }

    public void SetChangePreViewSize(int i){
        CameraPreviewSize.getInstance().SetChangePreViewSize(i);
    }

    public int GetFixIndex(){
        return CameraPreviewSize.getInstance().GetFixIndex();
    }

    public void SetOriginalFacing(int i){
        CameraFeatures.getInstance().SetOriginalFacing(i);
    }

    public void LockFocusDistances(){
        CameraFeatures.getInstance().LockFocusDistances();
    }

    public void UnLockFocusDistances(){
        CameraFeatures.getInstance().UnLockFocusDistances();
    }

    public String GetDeviceName(){
        return DeviceInfo.getInstance().GetDeviceName();
    }

    public String GetDeviceUuid() {
        return CreateUuid.getInstance().GetDeviceUuid();
    }

    public void CreateUuidAndReadFile(){
        CreateUuid.getInstance().CreateUuidAndReadFile();
    }

    public int GetFpsValue(){
        return CameraFps.getInstance().GetFpsValue();
    }

    public void SetFpsValueTo_24(){
        CameraFps.getInstance().SetFpsValueTo_24();
    }

    public void IsCheckFps(){
        CameraFps.getInstance().IsCheckFps();
    }

    public void WriteFpsFile(){
        CameraFps.getInstance().WriteFileFPS();
    }

    public boolean IsLocationFeature() { return  LocationFeature.getInstance().IsLocationFeature();}

    public void EnterGpsSetting(){ LocationFeature.getInstance().EnterGpsSetting(); }

    /**
     * Sets the flag that UnityARPlayerActivity checks in onResume and onPause to decide whether to
     * insert and remove the camera preview layer.
     */
    public void SetIsToolKitTrue() {  UnityARPlayerActivity.isToolKit = true; }

    public void SetIsToolKitFalse() { UnityARPlayerActivity.isToolKit = false; }

    /**
     * The view swap is posted with runOnUiThread because Android allows the view hierarchy to
     * change only on the thread that created it, and this method may be called from another
     * thread.
     */
    public void StartView() {

        UnityARPlayerActivity.unityARPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityARPlayerActivity.unityARPlayerActivity.StartView();
            }
        });
    }

    public void RemoveView() {
        // The camera is stopped, detached from its preview callback and released here, before the
        // view swap is posted. The field is then nulled, so a second call skips this block.
        if(CameraFeatures.getInstance().camera != null){
            Logger.i( "TAG", "Closing camera.");
            CameraFeatures.getInstance().camera.stopPreview();
            CameraFeatures.getInstance().camera.setPreviewCallback(null);
            CameraFeatures.getInstance().camera.release();
            CameraFeatures.getInstance().camera = null;
        }
        UnityARPlayerActivity.unityARPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityARPlayerActivity.unityARPlayerActivity.RemoveView();
            }
        });
    }

    /**
     * When a target class name is set, this loads the class by reflection and starts it from the
     * Unity activity, and an unknown name is only printed with nothing started. When no name is
     * set, the whole process is killed.
     */
    public void SwitchToNative(){
        if (UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE != null) {
            Log.d("---StartNative---", UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE);
            Intent intent = new Intent();
            try {
                Class<?> cls;
                cls = Class.forName(UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE);
                intent.setClass(UnityARPlayerActivity.unityARPlayerActivity, cls);
                UnityARPlayerActivity.unityARPlayerActivity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            Log.d("---StartNative--- fail", "no class name");
        }
    }

    public void SwitchToNativeOpenUserInfo(String userID) {
        // commit writes synchronously, so the stored id is on disk by the time this returns. No
        // activity is started here.
        UnityARPlayerActivity.unityARPlayerActivity.getSharedPreferences("RecordUserID", Context.MODE_PRIVATE).edit().putString("UserID", userID).commit();
    }

    /**
     * This read works once: the argument is copied, then the activity clears both the static field
     * and its intent's data, so a later call returns null until arg is set again.
     */
    public String GetUrlArg() {
        String appArg = UnityARPlayerActivity.arg;
        UnityARPlayerActivity.unityARPlayerActivity.ClearIntentDataAndArg();

        return appArg;
    }

    public float[] GetGyroQuaternion() {
        return  Gyroscope.getInstance().GetQuaternion();
    }

    public void SwitchGyroSensor(boolean isOn) {
        Gyroscope.getInstance().SwitchSensorStatus(isOn);
    }

    /**
     * Returns the count read once in the activity's onCreate, as a float. It is 0 when the camera
     * list could not be read.
     */
    public float GetCameraCount() {
        return UnityARPlayerActivity.cameraCount;
    }

    public void SpeechSetup() {
        TextToSpeak.Setup();
    }

    public void SpeechDispose() {
        TextToSpeak.Dispose();
    }

    public void SpeechStart(String message) {
        TextToSpeak.Speak(message);
    }

    public void SpeechStop() {
        TextToSpeak.Stop();
    }

    public void SetSpeechLocale(String locale) {
        TextToSpeak.SetLocaleCode(locale);
    }

    public void SetSpeechParams(float pitch, float speed){
        TextToSpeak.SetParams(pitch, speed);
    }

    /**
     * This is a plain static field shared with GetMakarId, and nothing here persists it beyond the
     * process.
     */
    public void SetMakarId(String makarId){
        UnityARPlayerActivity.makarId = makarId;
    }

    public String GetMakarId(){
        return UnityARPlayerActivity.makarId;
    }
}
