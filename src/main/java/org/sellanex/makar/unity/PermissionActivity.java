/*
 * Runs before the Unity player to check the camera, external-storage write and fine-location
 * permissions, and requests any that are missing in one batch. It then starts
 * UnityARPlayerActivity and finishes itself. Camera and storage are required, while location is
 * only asked for and, if still denied, reported with a toast. When a required permission stays
 * denied, a non-cancelable dialog offers only a leave button, which hands control to
 * SwitchToNative instead of the AR screen.
 */
package org.sellanex.makar.unity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.Logger;

public class PermissionActivity extends Activity {

    private static final String TAG = "PermissionActivity";

    private int permissionCheckCamera;
    private int permissionCheckWrite;
    private int permissionCheckLocation;

    /**
     * Read only at the end of onRequestPermissionsResult, where it is recomputed from the camera
     * and storage results rather than from the value set in onCreate.
     */
    private Boolean canEnterUnityGame = true;
    /**
     * Identifies the single permission request, so callbacks carrying any other code are ignored.
     */
    private int myRequestCode = 100;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ArrayList<String> askList = new ArrayList<String>();

        permissionCheckCamera = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED)
        {
            askList.add(Manifest.permission.CAMERA);
            canEnterUnityGame = false;
        }

        permissionCheckWrite = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheckWrite != PackageManager.PERMISSION_GRANTED)
        {
            askList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            canEnterUnityGame = false;
        }
        permissionCheckLocation = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is added to the request but, unlike camera and storage, does not clear
        // canEnterUnityGame.
        if(permissionCheckLocation != PackageManager.PERMISSION_GRANTED)
        {
            askList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // If all three permissions are already granted, no request is made and the Unity activity
        // starts at once.
        if (askList.size() > 0) {

            for(int i=0; i<askList.size(); i++){
                Logger.d(TAG, "ask: " + askList.get(i));
            }

            ActivityCompat.requestPermissions( this, askList.toArray(new String[0]),
                    myRequestCode);
        }
        else {
            Logger.d(TAG, "lets into unity main");
            SwitchActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode != myRequestCode)
        {
            Logger.d(TAG, "myRequestCode != requestCode: "+requestCode);
            return;
        }

        Boolean ifCameraCompleted = false;
        Boolean ifWriteCompleted = false;

        // Each permission is checked again live rather than read from grantResults, so the outcome
        // does not depend on the order in which the system reports results.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("沒有允許相機權限，無法體驗AR。");
            builder.setPositiveButton("離開", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SwitchToNative();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            ifCameraCompleted = false;
        }else {
            ifCameraCompleted = true;
        }

        ifWriteCompleted = false;

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // If both camera and storage are denied, two dialogs are built and shown, each with
            // its own leave button leading to SwitchToNative.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("沒有允許儲存權限，無法進行AR遊戲(例如:集點, 拍相片, 等...)。");
            builder.setPositiveButton("離開", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SwitchToNative();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }else {
            ifWriteCompleted = true;
        }

        ArrayList<String> msgList = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            msgList.add("請允許地點資訊，環遊AR體驗。");
        }

        // msgList holds at most the single location message, so the loop only joins that one line.
        if (msgList.size() > 0) {

            StringBuilder sb = new StringBuilder();

            for(int i=0; i<msgList.size(); i++)
            {
                sb.append(msgList.get(i));
            }

            Toast.makeText(PermissionActivity.this, sb.toString(), Toast.LENGTH_LONG).show();
        }

        // Example: camera granted and storage denied gives true && false = false, so only the
        // storage dialog stays up and Unity is not started.
        canEnterUnityGame = ifCameraCompleted&&ifWriteCompleted;
        if( canEnterUnityGame )
        {
            Logger.d(TAG, "continue into unity main");
            SwitchActivity();
        }

    }

    /**
     * finish removes this activity from the back stack, so pressing back in the Unity player does
     * not return to the permission screen.
     */
    private void SwitchActivity()
    {
        Logger.d(TAG, "SwitchActivity to UnityARPlayer.");
        Intent intent = new Intent();
        intent.setClass(this, UnityARPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same reflective launch as NativeToUnity.SwitchToNative but starts from this
     * activity, and with no target class name the process is killed. A class that cannot be found
     * is only printed, and this activity stays on screen.
     */
    public void SwitchToNative() {
        if (UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE != null) {

            Logger.d("project", UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE);
            Class<?> cls = null;
            try {
                cls = Class.forName(UnityARPlayerActivity.CLASS_NAME_ANTHOR_PROJECT_NATIVE);
                Intent intent = new Intent();
                intent.setClass(this, cls);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

}
