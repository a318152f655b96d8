/*
 * Holds the no-internet alert and the deletion of the two recording folders. One folder is the
 * fixed ScreenRecording folder. The other is the folder named like the face video file's parent.
 * Each has one variant rooted at the app's internal files directory and one at external storage.
 * Deletion goes depth first, so a folder is emptied before its own delete is tried.
 */
package com.garrenia.testing.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.garrenia.testing.MyApplication;
import com.garrenia.testing.R;

import java.io.File;

public class Utils {

    private static final String SCREEN_RECORDING_FOLDER = "ScreenRecording";

    public static void InternetConnectionFailCutomAlert(Activity activity) {
        // A plain OK button with a null listener only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_internet)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void deleteFolderOfRecording(Context context) {
        // For example, files/ScreenRecording/old.mp4: old.mp4 has no children and is deleted
        // first, then ScreenRecording itself.
        deleteRecursive(new File(context.getFilesDir(), SCREEN_RECORDING_FOLDER));
    }

    public static void DeleteFaceRecordingFolder(Context context) {
        deleteFaceRecordingFolderIn(context.getFilesDir());
    }

    public static void DeleteFolderOfRecording() {
        deleteRecursive(new File(Environment.getExternalStorageDirectory(), SCREEN_RECORDING_FOLDER));
    }

    public static void DeleteFaceRecordingFolder() {
        deleteFaceRecordingFolderIn(Environment.getExternalStorageDirectory());
    }

    /**
     * The face recording folder is the one that holds the face video file of the app.
     */
    private static void deleteFaceRecordingFolderIn(File root) {
        // Depends on the application instance existing and on the test screen having set the file
        // earlier.
        File faceVideoFile = MyApplication.getInstance().getFaceVideoFile();
        if (faceVideoFile != null) {
            // Only the parent folder's name is used, resolved against root. With no face video
            // file set, nothing is deleted.
            deleteRecursive(new File(root, faceVideoFile.getParentFile().getName()));
        }
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The boolean result is ignored: a file that cannot be removed stays, and so does its
        // parent folder.
        file.delete();
    }
}
