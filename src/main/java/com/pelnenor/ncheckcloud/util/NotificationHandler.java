/*
 * Runs as a WorkManager task that turns its input data into one system notification. doWork reads
 * the title and text entries and passes them to sendNotification. On Android 8.0 and later that
 * method makes sure the channel exists, then builds a notification that opens SplashActivity in a
 * fresh task and posts it under a fixed id.
 */
package com.pelnenor.ncheckcloud.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.SplashActivity;

import java.util.Objects;

public class NotificationHandler extends Worker {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    /**
     * Channel id for the notifications built below; it must match the channel created on API 26
     * and later.
     */
    public static final String NOTIFICATION_CHANNEL = "ncheckcloud_channel_02";
    public static final String NOTIFICATION_NAME = "ncheckcloud";

    public NotificationHandler(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A missing title or text entry comes through as null and the notification is still
        // posted; the work always reports success.
        sendNotification(getInputData().getString(EXTRA_TITLE), getInputData().getString(EXTRA_TEXT));
        return ListenableWorker.Result.success();
    }

    private void sendNotification(String title, String text) {
        final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // drops any existing task so the app restarts from SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_ID, 0);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so this can run for every
            // notification.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(notificationManager).createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setAutoCancel(true);
        // The id is always 0, so each new notification replaces the one shown before it;
        // auto-cancel removes it once it is tapped.
        Objects.requireNonNull(notificationManager).notify(0, mBuilder.build());
    }
}
