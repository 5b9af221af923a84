/*
 * Validates ID numbers by length, digits, birth date and check digit. isValidate18Idcard turns a
 * valid 15-digit number into 18 digits by inserting "19" before the two-digit year and appending
 * its computed check digit. It then checks the 18-character form: the first 17 characters must be
 * digits, characters 7 to 14 must be a real birth date, and the last character, upper-cased, must
 * equal the check digit. checkCode weights the 17 digits by POWER and indexes CHECK_CODES with the
 * sum mod 11.
 */
package com.brarimex.nbgy.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks Chinese resident ID numbers: 15 digits, or 17 digits and a check digit.
 */
public class IdcardValidator {
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * A valid 15-digit number is accepted as well, checked as its 18-digit form.
	 */
	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null)
			return false;
		if (idcard.length() == 15) {
			if (!isValidate15Idcard(idcard))
				return false;
			String body = idcard.substring(0, 6) + "19" + idcard.substring(6);
			idcard = body + checkCode(body);
		}
		if (idcard.length() != 18)
			return false;
		String body = idcard.substring(0, 17);
		if (!isDigits(body) || !isBirthDate(body.substring(6, 14)))
			return false;
		return Character.toUpperCase(idcard.charAt(17)) == checkCode(body);
	}

	public boolean isValidate15Idcard(String idcard) {
		if (idcard == null || idcard.length() != 15 || !isDigits(idcard))
			return false;
		return isBirthDate("19" + idcard.substring(6, 12));
	}

	private char checkCode(String body17) {
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (body17.charAt(i) - '0') * POWER[i];
		// For example, a sum with sum % 11 == 2 gives 'X', which is why the last character is
		// upper-cased before the comparison.
		return CHECK_CODES.charAt(sum % 11);
	}

	private boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return s.length() > 0;
	}

	private boolean isBirthDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// The non-lenient parse plus the round-trip check rejects dates such as 19990230;
			// dates after today or before 1900 also fail.
			return format.format(date).equals(yyyyMMdd) && !date.after(new Date())
					&& Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
