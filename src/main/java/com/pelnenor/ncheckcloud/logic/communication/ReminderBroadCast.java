/*
 * Builds one notification per broadcast under the fixed id 200, so a later reminder replaces one
 * still showing instead of adding another; tapping it opens SplashActivity and dismisses it.
 */
package com.pelnenor.ncheckcloud.logic.communication;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.SplashActivity;

/**
 * Fired by the check-out reminder alarm that NotificationUtil sets; posts the reminder on the
 * channel that MainActivity creates.
 */
public class ReminderBroadCast extends BroadcastReceiver {

    private static final String CHANNEL_ID = "notifyNcheck";
    private static final int NOTIFICATION_ID = 200;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK drops
        // whatever activities the task already holds, so the app starts again from the splash
        // screen.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with an equal intent yields the same PendingIntent each time;
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.checkout_reminder));
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
