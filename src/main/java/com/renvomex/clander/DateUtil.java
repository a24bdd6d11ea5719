/*
 * Static helpers for yyyy-MM-dd strings: today's date in the device's zone, shifting a date by
 * whole days, and the day difference between two dates. Shifting and difference parse in UTC,
 * where every day is exactly DAY_MILLIS long, so the division in getMargin is exact.
 */
package com.renvomex.clander;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具，日期格式 yyyy-MM-dd。
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private DateUtil() {
	}

	// 日期计算用 UTC，避免夏令时影响天数
	private static SimpleDateFormat utcFormat() {
		// A new formatter is made on each call, since SimpleDateFormat keeps parse state and is
		// not thread-safe to share.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** 今天 */
	public static String getDate() {
		// Uses the default time zone, so it gives the device's local date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** date 后第 n 天；date 只看前 10 位，无法解析时原样返回 */
	public static String addDay(String date, int n) {
		SimpleDateFormat format = utcFormat();
		try {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTime(format.parse(date));
			// Calendar rolls over month and year ends. For example, day 30 of a 31-day month plus
			// 3 is day 2 of the next month, and a negative n moves back.
			calendar.add(Calendar.DAY_OF_MONTH, n);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the input comes back unchanged, so a failed shift looks the same
			// as n of 0.
			return date;
		}
	}

	/** end 与 start 相差的天数（end - start） */
	public static int getMargin(String end, String start) {
		SimpleDateFormat format = utcFormat();
		try {
			long endMillis = format.parse(end).getTime();
			long startMillis = format.parse(start).getTime();
			// For example, an end three days after start gives 3, and the reverse gives -3.
			// Unparsable input gives 0.
			return (int) ((endMillis - startMillis) / DAY_MILLIS);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
