/*
 * Checks that Static.getCurrentTime uses the 24-hour clock by moving the default time zone so that
 * the local hour is 15, where a 12-hour format would read 03; the previous zone is restored
 * afterwards.
 */
package com.brarimex.nbgy.utils;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticTest {

	/** The bus search starts today's buses from the current time, which must be on the 24-hour clock. */
	@Test
	public void currentTimeIsOnThe24HourClockInTheAfternoon() {
		TimeZone zone = TimeZone.getDefault();
		// Moves the offset into -12..+14: at 20 UTC it is -5, and at 0 UTC it is 15, wrapped to
		// -9, which gives local hour 15 in both cases.
		int offset = 15 - LocalTime.now(ZoneOffset.UTC).getHour();
		offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
		// %+03d gives a sign and two digits, such as GMT-05:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
			String before = clock.format(new Date());
			String now = Static.getCurrentTime();
			// The minute can change between the two reads, so a match with the reading before or
			// after the call passes.
			assertTrue(before + " " + now, now.equals(before) || now.equals(clock.format(new Date())));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
