/*
 * Builds cache file locations under the image loader's cache directory, with one html file per
 * item in the knowledge and news subfolders. It also converts picture URL lists to and from a
 * single stored string: items are joined with "]", and a null or empty list is stored as a
 * sentinel marker that getPictureList turns back into an empty list.
 */
package com.belrerex.android.toolbox;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belrerex.android.core.WGApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheTools {
	private final static String EMPTY_LIST_STRING = "!@#$%^&*()";
	private final static String SPLITER = "]";

	public static File getKnowCacheDir() {
		return new File(StorageUtils.getCacheDirectory(WGApplication
				.getInstance()), "knowledge");
	}

	public static File getNewsCacheDir() {
		return new File(StorageUtils.getCacheDirectory(WGApplication
				.getInstance()), "news");
	}

	public static File getKnowCacheFile(String knowId) {
		return new File(getKnowCacheDir(), knowId + ".html");
	}

	public static File getNewsCacheFile(int newsId) {
		return new File(getNewsCacheDir(), newsId + ".html");
	}

	/**
	 * 将图片链接拼接成一个字符串用于存储
	 * 
	 * @param list
	 *            链接的list
	 */
	public static String getPictureListStringValues(List<String> list) {
		if (list == null || list.isEmpty()) {
			return EMPTY_LIST_STRING;
		}
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			sb.append(s).append(SPLITER);
		}
		// Removes only the trailing separator: ["a","b"] builds "a]b]" and becomes "a]b".
		sb.deleteCharAt(sb.lastIndexOf(SPLITER));
		return sb.toString();
	}

	/**
	 * 解析存储的链接字符串
	 * 
	 * @param pictureListStringValues
	 *            存储的字符串
	 */
	public static List<String> getPictureList(String pictureListStringValues) {
		List<String> strList = new ArrayList<String>();
		// The argument must be non-null. Only the exact sentinel maps to an empty list; an empty
		// string splits into one empty element.
		if (!pictureListStringValues.equals(EMPTY_LIST_STRING)) {
			// split takes a regex, and a lone "]" matches literally. "a]b" yields [a, b], and a
			// URL that itself contains "]" would come back as two entries.
			String[] strs = pictureListStringValues.split(SPLITER);
			if (strs != null && strs.length > 0) {
				for (String s : strs) {
					strList.add(s);
				}
			}
		}
		return strList;
	}
}
