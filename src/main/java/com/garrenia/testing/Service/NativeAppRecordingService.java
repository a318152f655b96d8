/*
 * On each start command it reads the two serialized test extras and creates a low-importance
 * notification channel. It then promotes itself to the foreground with an ongoing notification
 * whose text is the test title. A client that binds gets a LocalBinder whose getService returns
 * this instance directly, so a bound screen can call the service object itself. The static
 * isServiceStarted flag is set on the first start and is not cleared anywhere in this class.
 */
package com.garrenia.testing.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.garrenia.testing.R;
import com.garrenia.testing.models.AvailableTestConstant;
import com.garrenia.testing.models.MyConstant;

/**
 * Runs in the foreground while a test is recorded, started and bound by the test details screen.
 */
public class NativeAppRecordingService extends Service {

    /**
     * Static, so the flag is shared by every caller in the process and outlives this service
     * instance.
     */
    public static boolean isServiceStarted = false;
    private static final String CHANNEL_ID = "recording";
    private static final int NOTIFICATION_ID = 1;
    private final String TAG = NativeAppRecordingService.class.getSimpleName().toUpperCase();
    /**
     * One binder per service instance; onBind ignores its intent, so every client gets this same
     * object.
     */
    private final IBinder mBinder = new LocalBinder();
    private AvailableTestConstant availableTestConstant;
    private MyConstant myConstant;

    public class LocalBinder extends Binder {
        public NativeAppRecordingService getService() {
            return NativeAppRecordingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry availableTestConstant, because the log line and the notification
        // text below read its title without a null check.
        availableTestConstant = (AvailableTestConstant) intent.getSerializableExtra("availableTestConstant");
        myConstant = (MyConstant) intent.getSerializableExtra("MyConstant");
        Log.e(TAG, "recording test " + availableTestConstant.getTitle_with_id());
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists adds no second channel, so repeated
        // starts are fine.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.recording_channel), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.recording_test))
                .setContentText(availableTestConstant.getTitle())
                .setOngoing(true)
                .build();
        // The fixed notification id means a later start replaces the one notification instead of
        // adding another.
        startForeground(NOTIFICATION_ID, notification);
        isServiceStarted = true;
        // Not sticky: if the system kills the service it is not recreated, so onStartCommand is
        // not called again without the screen's intent.
        return START_NOT_STICKY;
    }
}
