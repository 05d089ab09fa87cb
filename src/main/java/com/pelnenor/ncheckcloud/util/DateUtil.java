/*
 * Holds shared date constants and formatters, a helper that shifts a date by seconds, and readers
 * of the default time zone's offsets in seconds.
 */
package com.pelnenor.ncheckcloud.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    public static final int DAY_MILLIS = 86400000;
    /**
     * 86400 seconds in a day minus one, which is the index of a day's last second when counting
     * from 0.
     */
    public static final int DAY_SECONDS_M1 = 86399;
    public static final SimpleDateFormat YMDHMSS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat YMDTHMSS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat YMD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat YM_FORMAT = new SimpleDateFormat("yyyy-MMMM");
    public static final SimpleDateFormat MD_FORMAT = new SimpleDateFormat("MMMM-dd");
    public static final SimpleDateFormat HMS_FORMAT = new SimpleDateFormat("HH:mm:ss");

    /**
     * A null date returns null; negative seconds move the date back, with Calendar carrying into
     * minutes, hours and days.
     */
    public static Date addTime(Date date, int seconds) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    public static int getDSTSavings() {
        return TimeZone.getDefault().getDSTSavings() / 1000;
    }

    /**
     * Splits whole hours from the leftover minutes, dropping seconds: 5,400,000 ms gives "1 Hrs,
     * 30 Mins".
     */
    public static String getHourMinFormat(long milliSeconds) {
        return String.format("%d Hrs, %d Mins", TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)));
    }

    /**
     * Raw offset without daylight saving, in seconds: a UTC+05:30 zone gives 19800.
     */
    public static int getTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

}
