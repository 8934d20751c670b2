/*
 * Formats dates as text with SimpleDateFormat patterns; the yyyyMMdd helper reads the current time
 * from a fresh Calendar and passes it through the general formatter.
 */
package com.belrerex.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String formatDataWithPattern(Date date, String pattern) {

		// Built on each call, with the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);

	}

	/**
	 * 得到当前时间的 yyyyMMdd 的格式 格式化
	 * 
	 * @return
	 */
	public static String getCurrentDateFormatWithyyyyMMdd() {

		return formatDataWithPattern(getCurrenDate(), "yyyyMMdd");

	}

	/**
	 * 得到当前时间
	 * 
	 * @return
	 */
	public static Date getCurrenDate() {

		Calendar calendar = Calendar.getInstance();

		return calendar.getTime();

	}

}
