/*
 * Keeps a single reminder alarm in step with the last stored event log, and only while the device
 * is in personal registration mode. checkAndUpdate stores a new event and calls
 * reScheduleNotification. That method cancels the existing alarm and, for a check-in, calls
 * sendNotification, which sets a new alarm for ReminderBroadCast at the shift start plus its span,
 * minus two minutes.
 */
package com.pelnenor.ncheckcloud.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelnenor.ncheckcloud.logic.communication.ReminderBroadCast;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;

import java.util.Date;

public class NotificationUtil {

    /**
     * Two minutes in seconds; taken off both the trigger time and the current time below.
     */
    private static final int NOTIFICATION_POPUP_DELAY_SECONDS = 2 * 60;
    private static final String LOG_TAG = NotificationUtil.class.getSimpleName();

    public static void cancelNotifications(Context context) {
        if (DeviceSettings.isPersonalRegistration()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentBroadcast = new Intent(context, ReminderBroadCast.class);
            // Request code 0 and the same ReminderBroadCast intent as in sendNotification, so this
            // matches and cancels that alarm.
            PendingIntent intent = PendingIntent.getBroadcast(context, 0, intentBroadcast, 0);
            alarmManager.cancel(intent);
        }
    }

    public static void checkAndUpdate(Context context, Eventlog eventLog, boolean doNotDisturb) {
        if (DeviceSettings.isPersonalRegistration()) {
            Eventlog lastEventlog = DeviceSettings.getLastEventlog();
            // A changed event id, or a null on either side, counts as a new event; a null eventLog
            // is stored as well, which clears the reminder.
            if (lastEventlog == null || eventLog == null || eventLog.getEventId() != lastEventlog.getEventId()) {
                DeviceSettings.setLastEventlog(eventLog);
                reScheduleNotification(context, doNotDisturb);
            }
        }
    }

    public static void reScheduleNotification(Context context, boolean doNotDisturb) {
        Eventlog lastEventlog = DeviceSettings.getLastEventlog();
        // Cancelling first keeps at most one reminder pending; only a CHECKIN leaves a new one
        // scheduled.
        cancelNotifications(context);
        if (lastEventlog != null && lastEventlog.getEventType() == EventType.CHECKIN) {
            sendNotification(lastEventlog, context, doNotDisturb);
        }
    }

    public static void sendNotification(Eventlog eventLog, Context context, boolean doNotDisturb) {
        if (DeviceSettings.isPersonalRegistration()) {
            try {
                // An alarm is set only when doNotDisturb is true; otherwise nothing is scheduled.
                if(doNotDisturb) {
                    Date shiftStart = DateUtil.YMDHMSS_FORMAT.parse(eventLog.getShiftStart());
                    // Example: a getShiftSpanSeconds() of 28800 passes an offset of 28680 to
                    // DateUtil.addTime.
                    shiftStart = DateUtil.addTime(shiftStart, (eventLog.getShiftSpanSeconds().intValue() - NOTIFICATION_POPUP_DELAY_SECONDS));
                    Date datenow = new Date(System.currentTimeMillis() - NOTIFICATION_POPUP_DELAY_SECONDS * 1000);
                    // Two minutes are taken off now before comparing, so the alarm is still set
                    // while the current time is less than two minutes past the trigger time.
                    if (datenow.compareTo(shiftStart) < 0) {
                        Intent intent = new Intent(context, ReminderBroadCast.class);
                        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, shiftStart.getTime(), pIntent);
                    }
                }
            } catch (Exception e) {
                // Parse errors or null fields in the event are logged and leave no alarm set.
                LoggerUtil.log(LOG_TAG, "ProcessEvent.sendNotification Ex:", e);
                e.printStackTrace();
            }
        }
    }
}
