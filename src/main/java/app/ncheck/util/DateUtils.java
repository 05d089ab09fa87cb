/*
 * Converts between Date values and text in the default time zone, and turns durations written with
 * S, M, H and D unit letters into milliseconds. Each method builds its own Calendar, so calls
 * share no state. The static block checks at class load that a yyyy-MM-dd pattern parses, and
 * fails class loading otherwise.
 */
package app.ncheck.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

	/**
	 * Milliseconds (0 - 999) included
	 */
	public static final SimpleDateFormat FORMAT_MILLIS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");

	/**
	 * No Milliseconds included
	 */
	public static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final List<SimpleDateFormat> FORMATS = Arrays.asList(FORMAT_MILLIS, FORMAT_DATE_TIME, new SimpleDateFormat("yyyy-MM-dd"));

	static {
		new SimpleDateFormat("yyyy-MM-dd");
		new SimpleDateFormat("HH:mm:ss");
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		new SimpleDateFormat("yyyy-MM-dd");
		new SimpleDateFormat("HH:mm:ss");
		try {
			new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01");
		} catch (ParseException e) {
			throw new UnsupportedOperationException("Invalid Date format");
		}
	}

	/**
	 * Fields come from a Calendar in the default time zone and milliseconds are dropped; MONTH is
	 * zero-based, hence the +1, so 4 March 2021 05:06:07.890 gives 2021-03-04T05:06:07.
	 */
	public static String formatDateTime(Date dateTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTime);

		return String.format(
				"%04d-%02d-%02dT%02d:%02d:%02d",
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
	}

	/**
	 * Splits on -, T, :, . and + and sets only the first six pieces, in year-to-second order:
	 * 2021-03-04T05:06:07.5 sets 7 seconds and drops the 5, and any offset after + is ignored.
	 * Null input, fewer than six pieces or a non-number make the catch print the trace and return
	 * null.
	 */
	public static Date parseDateTime(String dateTime) {

		try {
			// Milliseconds are cleared; the fields set below replace the current time's values.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MILLISECOND, 0);
			String[] sdatetime = dateTime.split("[-T:.+]");
			Integer[] parts = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

			for (int i = 0; i < parts.length; i++) {
				if (parts[i] == Calendar.MONTH) {
					// Calendar months run 0 to 11, so the text 03 is stored as 2.
					c.set(parts[i], Integer.parseInt(sdatetime[i]) - 1);
				} else {
					c.set(parts[i], (int) Double.parseDouble(sdatetime[i]));

				}
			}
			return c.getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Each unit takes the first run of digits directly followed by its letter, anywhere in the
	 * text and case-sensitive; a missing unit counts as zero, and M always means minutes.
	 * P1DT2H30M gives 26 hours, 1590 minutes, 95400 seconds, 95400000 ms. Digits too long for int
	 * throw NumberFormatException to the caller.
	 */
	public static long parseDurationMillis(String duration) {
		Pattern numberPattern = Pattern.compile("([0-9]+)");
		Pattern secondsPattern = Pattern.compile("([0-9]+S)");
		Pattern minutesPattern = Pattern.compile("([0-9]+M)");
		Pattern hoursPattern = Pattern.compile("([0-9]+H)");
		Pattern daysPattern = Pattern.compile("([0-9]+D)");

		int seconds = 0, minutes = 0, hours = 0, days = 0;

		Matcher secondsMatcher = secondsPattern.matcher(duration);
		if (secondsMatcher.find()) {
			String str = secondsMatcher.group();
			Matcher m = numberPattern.matcher(str);
			if (m.find()) {
				seconds = Integer.parseInt(m.group());
			}
		}

		Matcher minutesMatcher = minutesPattern.matcher(duration);
		if (minutesMatcher.find()) {
			String str = minutesMatcher.group();
			Matcher m = numberPattern.matcher(str);
			if (m.find()) {
				minutes = Integer.parseInt(m.group());
			}
		}

		Matcher hoursMatcher = hoursPattern.matcher(duration);
		if (hoursMatcher.find()) {
			String str = hoursMatcher.group();
			Matcher m = numberPattern.matcher(str);
			if (m.find()) {
				hours = Integer.parseInt(m.group());
			}
		}

		Matcher daysMatcher = daysPattern.matcher(duration);
		if (daysMatcher.find()) {
			String str = daysMatcher.group();
			Matcher m = numberPattern.matcher(str);
			if (m.find()) {
				days = Integer.parseInt(m.group());
			}
		}

		// Seconds are summed in int; milliseconds are counted in long, so durations above about
		// 24 days do not overflow.
		hours = hours + days * 24;
		minutes = minutes + hours * 60;
		seconds = seconds + minutes * 60;
		long millis = seconds * 1000L;
		return millis;
	}

	/**
	 * Get seconds from midnight of specified day.
	 */
	public static long secondsSinceMidnight(Date date) {
		Calendar dateTime = Calendar.getInstance();
		dateTime.setTime(date);

		Calendar midnight = Calendar.getInstance();
		midnight.setTime(date);
		midnight.set(Calendar.HOUR_OF_DAY, 0);		// hour
		midnight.set(Calendar.MINUTE, 0);			// minute
		midnight.set(Calendar.SECOND, 0);			// second
		midnight.set(Calendar.MILLISECOND, 0);		// millisecond

		return (dateTime.getTimeInMillis() - midnight.getTimeInMillis())
				/ 1000;
	}
}
