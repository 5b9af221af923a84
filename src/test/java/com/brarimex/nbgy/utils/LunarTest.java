/*
 * Checks Lunar.noYearString on fixed Gregorian dates, including both sides of a lunar new year and
 * the days around leap months, which are shown with the 闰 prefix.
 */
package com.brarimex.nbgy.utils;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class LunarTest {

	/**
	 * month - 1 because GregorianCalendar months start at zero; the message names the date that
	 * failed.
	 */
	private static void assertLunar(String expected, int year, int month, int day) {
		assertEquals(year + "-" + month + "-" + day, expected,
				new Lunar(new GregorianCalendar(year, month - 1, day)).noYearString());
	}

	@Test
	public void knownDays() {
		assertLunar("正月初一", 1900, 1, 31);
		assertLunar("正月初一", 2024, 2, 10);
		// The day before the 2024 new year; it falls in a 30-day 腊月.
		assertLunar("腊月三十", 2024, 2, 9);
		assertLunar("腊月廿九", 2025, 1, 28);
		assertLunar("腊月初八", 2024, 1, 18);
		assertLunar("八月十五", 2024, 9, 17);
		assertLunar("冬月初十", 2023, 12, 22);
		assertLunar("九月三十", 2018, 11, 7);
		assertLunar("冬月二十", 2099, 12, 31);
	}

	@Test
	public void leapMonths() {
		// The last day of 二月 in 2023, followed the next day by its leap month.
		assertLunar("二月三十", 2023, 3, 21);
		assertLunar("闰二月初一", 2023, 3, 22);
		assertLunar("闰四月初一", 2020, 5, 23);
		assertLunar("五月初一", 2020, 6, 21);
		assertLunar("闰六月廿九", 2025, 8, 22);
		assertLunar("闰冬月初一", 2033, 12, 22);
	}
}
