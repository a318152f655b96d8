/*
 * Holds process-wide state. On startup it records itself as the instance that getInstance returns
 * and registers one connectivity receiver for the whole process. It keeps the face video file that
 * the test screen sets and the recording cleanup in Utils reads. It also routes connectivity
 * changes to whichever single listener was set last.
 */
package com.garrenia.testing;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garrenia.testing.Activity.PerformTestActivity;
import com.garrenia.testing.Service.ConnectivityReceiver;

import java.io.File;

public class MyApplication extends Application {

    // Set when a test is started from the test details screen.
    public static boolean isStartTestPressed = false;
    private static MyApplication mInstance;
    private PerformTestActivity performTestActivity;
    private File faceVideoFile;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setPerformTestActivity(PerformTestActivity performTestActivity) {
        this.performTestActivity = performTestActivity;
    }

    public File getFaceVideoFile() {
        return faceVideoFile;
    }

    public void setFaceVideoFile(File faceVideoFile) {
        this.faceVideoFile = faceVideoFile;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener lives in a static field, so each call replaces the previous listener; only
        // the last screen that registered is told of network changes.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
