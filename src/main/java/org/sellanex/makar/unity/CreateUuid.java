/*
 * Makes a random UUID string on the first call and stores it in a file named .UUID under external
 * storage's Android/data/<package> folder. Every call reads the first line of that file into
 * deviceUuid, so GetDeviceUuid returns the same id across restarts until the file is deleted.
 * GetDeviceUuid only returns what the last successful read stored, so it is null until
 * CreateUuidAndReadFile has run.
 */
package org.sellanex.makar.unity;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import org.Logger;

/**
 * Keeps one random id for the device in a file beside CameraFps's .FPS, so it stays the same
 * across restarts.
 */
public class CreateUuid {
    private static final String TAG = "CreateUuid";

    private String deviceUuid = null;

    private static class SingletonHolder {
        private static final CreateUuid INSTANCE = new CreateUuid();
    }

    private CreateUuid() {
    }

    public static final CreateUuid getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void CreateUuidAndReadFile() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + UnityARPlayerActivity.PACKAGE_NAME);
        File uuidTxt = new File(folder, ".UUID");
        try {
            // An existing file is never rewritten, so the id is made once. mkdirs comes first
            // because FileWriter does not create missing folders.
            if (!uuidTxt.exists()) {
                folder.mkdirs();
                BufferedWriter bw = new BufferedWriter(new FileWriter(uuidTxt, false));
                bw.write(UUID.randomUUID().toString());
                bw.newLine();
                bw.close();
                Logger.d(TAG, "UUID write done");
            }
            BufferedReader br = new BufferedReader(new FileReader(uuidTxt));
            // readLine drops the newline written above. An empty file gives null here.
            deviceUuid = br.readLine();
            br.close();
            Logger.d(TAG, "UUID read done " + deviceUuid);
        } catch (IOException e) {
            // On any IOException the error is only logged, and deviceUuid keeps whatever value it
            // held before.
            Logger.e(TAG, "UUID file fail", e);
        }
    }

    public String GetDeviceUuid() {
        return deviceUuid;
    }
}
