/*
 * Shared static helpers and app-wide state: debug flags, the current Member and contact list, date
 * formatting in several patterns, order-status lookup, zero padding, reading a stream into a
 * string and a phone-number check. The date helpers use the current time when parsing fails
 * instead of throwing.
 */
package com.brarimex.nbgy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.Member;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Static {

	public static Member Member;

	/**
	 * 是否跳过支付流程
	 */
	public static boolean SKIP_PAY = false;
	public static boolean UAT_MODE = false;
	public static boolean HAS_MAP = false;
	/**
	 * Set once from the device clock when the class is first loaded.
	 */
	public static String ServerTime = getNow();

	public static String LOG_NAME = "nbgy_log";
	/**
	 * Logs only while UAT_MODE is true, whereas printError logs in every mode.
	 */
	public static void printLog(String msg) {
		if (Static.UAT_MODE)
			Log.d(LOG_NAME, msg);
	}

	public static void printError(String msg) {
		Log.e(LOG_NAME, msg);
	}

	public static String getToday() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		return DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
	}
	
	public static String getCurrentTime() {
	    Calendar c = Calendar.getInstance(Locale.getDefault());
	    return DateFormat.format("kk:mm", c.getTime()).toString();
	}

	/**
	 * Parses pTime with formatString and renders it again with the same pattern; if parsing fails
	 * the error is logged and the current date and time are formatted instead.
	 */
	public static String dayForFormatDay(String pTime, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.ENGLISH);
        DateFormat df = new DateFormat();

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();

        try {
            date = format.parse(pTime);
        } catch (ParseException e) {
            printError(e.getMessage());
        }
        c.setTime(date);
        return (String) df.format(formatString, c.getTime());
	}

	public static String dayForFormatDayAndWeek(String pTime, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.ENGLISH);
        DateFormat df = new DateFormat();

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();

        try {
            date = format.parse(pTime);
        } catch (ParseException e) {
        	printError(e.getMessage());
        }
        c.setTime(date);
        String mDate = (String) df.format("yyyy-MM-dd", c.getTime());

        // Calendar numbers Sunday 1 through Saturday 7 but WEEKS starts on Monday, so Sunday
        // becomes 7 and other days shift down one: Monday (2) gives 1 and reads WEEKS[0].
        int dayForWeek = 0;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }

        String week = WEEKS[dayForWeek - 1];

        return mDate + " " + week;
	}
	
	public static String dayForFormatDayAndWeekWithCalendar(Calendar calendar) {
		// WEEKS2 starts on Sunday like Calendar, so DAY_OF_WEEK minus one indexes it directly:
		// Saturday (7) reads WEEKS2[6].
		String mWeek = WEEKS2[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime()) + " " + mWeek;
	}

	public static String getNow() {
		return (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
	}

	/**
	 * Codes 0, 2, 4, 8, 10 and 12 map to EOrderStatus names, and any other code falls back to the
	 * not-found name; status must not be null, since equals is called on it.
	 */
	public static String OrderStatusString(String status) {
		return status.equals("0") ? EOrderStatus.未找到订单.toString()
				: status.equals("2") ? EOrderStatus.订单完成.toString()
						: status.equals("4") ? EOrderStatus.已作废.toString()
								: status.equals("8") ? EOrderStatus.购票成功.toString()
										: status.equals("10") ? EOrderStatus.等待支付.toString()
												: status.equals("12") ? EOrderStatus.已退单.toString() : EOrderStatus.未找到订单.toString();
	}

	/**
	 * Pads with leading zeros to exactly num characters, or keeps only the first num characters
	 * when m is already that long: ("7", 3) gives "007" and ("12345", 3) gives "123".
	 */
	public static String PadLeft(String m, int num) {
		int lenth = m.length();
		String s = "";
		if (lenth >= num) {
			s = m.substring(0, num);
		} else {
			int addlenth = num - lenth;
			for (int i = 0; i < addlenth; i++)
				s += "0";
			s += m;
		}
		return s;
	}

	private static final int BUFFER_SIZE = 8192;
	/**
	 * Reads to end of stream in 8192-byte chunks, then decodes all bytes at once as UTF-8, so a
	 * multi-byte character split across chunks stays intact; the stream is not closed here.
	 */
	public static String inputStreamTOString(InputStream in) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
			outStream.write(data, 0, count);
		}

		return new String(outStream.toByteArray(), "utf8");
	}

	public static final String[] WEEKS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
	public static final String[] WEEKS2 = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	
	public static enum EOrderStatus {
		未找到订单, 订单完成, 已作废, 购票成功, 等待支付, 已退单
	}

	public static String NoPay = "等待支付";
	public static String SucessPay = "已支付";
	public static String CancelPay = "已作废";
	public static List<ContactUser> ContactUsers = new ArrayList<ContactUser>();

	
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager)  
		        context.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number(); // 获取本机号码
	}

	/**
	 * A valid yyyy-MM-dd string gives midnight of that day; on a parse failure the stack trace is
	 * printed and the Calendar holds the current moment.
	 */
	public static Calendar getCalender(String dateString){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date();
        try {
             date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
                 e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
		return calendar;
	}
	
	public static final int INFO_ID_TYPE = 1001;
	public static final int INFO_TEL_TYPE = 1002;
	public static boolean isTelphone(String telphone){		
		// Accepts exactly 11 digits starting 13x, 18x, or 15x where x is any digit but 4:
		// 15012345678 matches and 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(telphone);
        return m.matches();
	}
}
