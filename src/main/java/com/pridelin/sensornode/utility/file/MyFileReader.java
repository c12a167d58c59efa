/*
 * Static helpers for external storage: they check its mount state, create a named folder under
 * public Downloads and create a numbered CSV file that does not yet exist.
 */
package com.pridelin.sensornode.utility.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MyFileReader {
    public static String APPLICATION_DIRECTORY = "SensorUtilities Node";

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read access also accepts a read-only mount, which the writable check rejects.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static File createFileWithUniqueName(File dir_folder, String prefix_name){
        int fileCounter = 1;
        File file;

        // Counts up from 1 until a name is free; for example, with run_1.csv and run_2.csv present
        // it tries 1, 2 and 3 and creates run_3.csv.
        do {
            file = new File(dir_folder, prefix_name + "_" + Integer.toString(fileCounter) + ".csv");
            fileCounter++;
        } while(file.exists());

        try {
            // Returns null if the file appeared after the check or creation threw.
            if( file.createNewFile() ){
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static File getAlbumStorageDir(Context context, String albumName) {
        // Get the named directory inside the public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), albumName);
        if (!file.exists()) {
            // Returns null when the folder is missing and cannot be created.
            if (!file.mkdirs()) {
                Log.e("File System", "Directory not created");
                return null;
            }
        }
        return file;
    }
}
