/*
 * Text helpers for display: a relative "time ago" label in Chinese, zero-padded hh:mm formatting,
 * and HTML-to-plain-text conversion. The conversion removes markup by regex, then replaces common
 * character entities with their characters.
 */
package com.belrerex.android.util;

import java.text.DecimalFormat;

public class StringUtils {

	public static String friendlyTime(Long sdatel) {
		String ftime = "";

		if (sdatel == null) {
			return ftime;
		}

		// Each unit is truncated by integer division and the largest nonzero unit wins: 90 minutes
		// ago gives hour 1, so "1小时前". Under a minute, or a time in the future where all units are
		// 0 or negative, gives "1分钟内".
		long xTime = System.currentTimeMillis() - sdatel;
		long second = xTime / 1000;
		long minute = xTime / 1000 / 60;
		long hour = xTime / 1000 / 60 / 60;
		long day = xTime / 1000 / 60 / 60 / 24;

		if (day > 0) {
			ftime = day + "天前";
		} else if (hour > 0) {
			ftime = hour + "小时前";
		} else if (minute > 0) {
			ftime = minute + "分钟前";
		} else if (second > 0) {
			ftime = "1分钟内";
		} else
			ftime = "1分钟内";


		return ftime;
	}

	/**
	 * 格式化时间
	 * 
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static String formatTime(int hour, int minute) {
		StringBuffer sb = new StringBuffer();
		// The "00" pattern pads to two digits: 8 and 5 give "08:05".
		DecimalFormat format = new DecimalFormat("00");
		sb.append(format.format(hour)).append(":");
		sb.append(format.format(minute));
		return sb.toString();
	}

	/**
	 * 替换html文本中的标签
	 * 
	 * @param source
	 * @return
	 */
	public static String replaceHtmlTag(String source) {

		// (?is) makes matching case-insensitive and lets the dot cross newlines; the non-greedy
		// .*? stops at the nearest closing match.
		String regxpForHtml = "(?is)<.*?>";

		String regxpForScript = "(?is)<script.*?>.*?</script>";

		String regxpForStyle = "(?is)<style.*?>.*?</style>";

		String regxpForComment = "(?is)<!--.*?-->";

		String regxpForDoctype = "(?is)<!DOCTYPE.*?>";

		// Doctype, comment, script and style blocks are removed before the general tag pattern
		// runs, which would otherwise strip only their tags and leave script or style text behind.
		source = source.replaceAll(regxpForDoctype, "");
		
		source = source.replaceAll(regxpForComment, "");

		source = source.replaceAll(regxpForScript, "");

		source = source.replaceAll(regxpForStyle, "");

		source = source.replaceAll(regxpForHtml, "");

		return replaceSpecialChar(source);
	}
	/**
	 * 替换特殊字符
	 * @param source
	 * @return
	 */
	public static String replaceSpecialChar(String source){
		// Entities are replaced one by one in this order, so "&amp;lt;" first becomes "&lt;" and
		// then "<". Literal "RMB" is also replaced in plain text.
		return source.replaceAll("&quot;", "\"")
				.replaceAll("&ldquo;", "“")
				.replaceAll("&rdquo;", "”")
				.replaceAll("&middot;", "·")
				.replaceAll("&#8231;", "·")
				.replaceAll("&#8212;", "——")
				.replaceAll("&#28635;", "\u6fdb")
				.replaceAll("&hellip;", "…")
				.replaceAll("&#23301;", "\u5b05")
				.replaceAll("&#27043;", "\u69a3")
				.replaceAll("&#8226;", "·")
				.replaceAll("&#40;", "(")	
				.replaceAll("&#41;", ")")
				.replaceAll("&#183;", "·")
				.replaceAll("&amp;", "&")
				.replaceAll("&bull;", "·")
				.replaceAll("&lt;", "<")
				.replaceAll("&#60;", "<")
				.replaceAll("&gt;", ">")
				.replaceAll("&#62;", ">")
				.replaceAll("&nbsp;", " ")
				.replaceAll("&#160;", " ")
				.replaceAll("&tilde;", "~")
				.replaceAll("&mdash;", "—")
				.replaceAll("&copy;", "@")
				.replaceAll("&#169;", "@")
				.replaceAll("♂", "")
				.replaceAll("\r\n|\r", "\n")
				.replaceAll("RMB", "人民币");
	}
	
	public static String replaceChar(String text,String targetStr){
		
		// A plain literal replace, not a regex, of every occurrence.
		return text.replace(targetStr, "");
	}

}
