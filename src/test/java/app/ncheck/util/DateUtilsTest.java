/*
 * Checks DateUtils on three kinds of value: server date-times, ISO durations, and the seconds
 * since midnight of a parsed time.
 */
package app.ncheck.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void serverDateTimeRoundTripsAndBadTextGivesNull() {
		Date date = DateUtils.parseDateTime("2026-03-04T05:06:07.890+01:00");
		// The formatted text keeps the wall-clock fields as written, without the fraction or the
		// offset, and the parsed time has whole seconds.
		assertEquals("2026-03-04T05:06:07", DateUtils.formatDateTime(date));
		assertEquals(0, date.getTime() % 1000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
		assertNull(DateUtils.parseDateTime("not a date"));
	}

	@Test
	public void workedDurationAddsDaysHoursMinutesAndSeconds() {
		assertEquals(((24 + 8) * 3600 + 30 * 60 + 5) * 1000L, DateUtils.parseDurationMillis("P1DT8H30M5S"));
		assertEquals(0L, DateUtils.parseDurationMillis("PT0S"));
		// 30 days is 2,592,000,000 ms, which is above int's maximum, so the literal 30L keeps the
		// product in long.
		assertEquals(30L * 24 * 3600 * 1000, DateUtils.parseDurationMillis("P30D"));
	}

	@Test
	public void secondsSinceMidnightCountsFromTheStartOfThatDay() {
		assertEquals(5 * 3600 + 6 * 60 + 7, DateUtils.secondsSinceMidnight(DateUtils.parseDateTime("2026-03-04T05:06:07")));
	}
}
