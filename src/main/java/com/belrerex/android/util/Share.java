/*
 * Stores and reads app flags and settings in SharedPreferences, with one setter and one getter per
 * key. The first-login and first-run flags each live in their own preference file; the share,
 * push, font size, spoken reading and notification settings share the "setting" file. Every setter
 * commits synchronously and ignores the returned success flag. Every getter supplies a default, so
 * a value read before its setter has ever run is that default.
 */
package com.belrerex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belrerex.android.Constance;

public class Share {

	/**
	 * 保存首次登录的状态
	 * 
	 * @param mContext
	 * @param fristLogin
	 */
	public static void saveFirstLogin(Context mContext, boolean fristLogin) {
		// The file name and key spelling "fristLogin" must stay as they are, or values saved
		// earlier can no longer be read back; this file is separate from ShareUtil's "login_info".
		SharedPreferences sp = mContext.getSharedPreferences("fristLogin",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("fristLogin", fristLogin);
		editor.commit();
	}

	/**
	 * 判断是否首次登录
	 * 
	 * @param mContext
	 * @return true表示首次登录，反之则不是
	 */
	public static boolean isFirstLogin(Context mContext) {
		// Returns true until saveFirstLogin stores false.
		return mContext.getSharedPreferences("fristLogin", Context.MODE_PRIVATE)
				.getBoolean("fristLogin", true);
	}

	/**
	 * 保存首次创建应用的状态
	 * 
	 * @param mContext
	 * @param isFristTime
	 */
	public static void saveFrist(Context mContext, boolean isFristTime) {
		SharedPreferences sp = mContext.getSharedPreferences("frist",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("frist", isFristTime);
		editor.commit();
	}

	/**
	 * 判断是否首次创建应用
	 * 
	 * @param mContext
	 * @return true表示首次创建应用，否则不是
	 */
	public static boolean isFrist(Context mContext) {
		// Returns true until saveFrist stores false.
		return mContext.getSharedPreferences("frist", Context.MODE_PRIVATE)
				.getBoolean("frist", true);
	}

	/*****************************************分享*****************************************/
	/**
	 * 设置分享状态
	 * 
	 * @param context
	 * @param isSharting
	 */
	public static void saveShareAtTopstep(Context context, boolean isSharting) {
		// All getters and setters from here on use the "setting" file, so each key must be unique
		// within it; it is a different file from ShareUtil's "settings".
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("topstep_boo", isSharting);
		editor.commit();
	}

	/**
	 * 获取分享状态，true为分享
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShareAtTopstep(Context context) {
		// Defaults to true, so sharing is on until it is turned off.
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getBoolean("topstep_boo", true);
	}

	/**
	 * 设置分享状态
	 * 
	 * @param context
	 * @param isSharting
	 */
	public static void saveShareAtCollect(Context context, boolean isSharting) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("collect_boo", isSharting);
		editor.commit();
	}

	/**
	 * 获取分享状态，true为分享
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShareAtCollect(Context context) {
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getBoolean("collect_boo", true);
	}

	/**
	 * 设置推送状态
	 * 
	 * @param context
	 * @param isPush
	 */
	public static void savePushAble(Context context, boolean isPush) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("push_boo", isPush);
		editor.commit();
	}

	/**
	 * 获取推送状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getPushAble(Context context) {
		// Push also defaults to on.
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getBoolean("push_boo", true);
	}

	/*****************************************字体大小*****************************************/
	/**
	 * 保存字体大小
	 * 
	 * @param context
	 * @param size
	 */
	public static void saveFontsize(Context context, String size) {
		// The size is kept as a string, so callers must parse it; the default is "18".
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString("size", size);
		editor.commit();
	}

	/**
	 * 得到字体大小
	 * 
	 * @param context
	 * @return
	 */
	public static String getFontsize(Context context) {
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getString("size", "18");
	}

	/*****************************************语音阅读*****************************************/
	public static void setReadSex(Context context, String sex) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString("readSex", sex);
		editor.commit();
	}

	public static String getReadSex(Context context) {
		// Returns "male" until setReadSex is called.
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getString("readSex", "male");
	}

	public static void setReadHour(Context context, int hour) {
		// Hour and minute are stored under separate keys and are not range-checked; any int is
		// accepted.
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putInt("readHour", hour);
		editor.commit();
	}

	public static int getReadHour(Context context) {
		// The default hour 8, with the default minute 0, gives "08:00" when passed to
		// StringUtils.formatTime.
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getInt("readHour", 8);
	}

	public static void setReadMinute(Context context, int minute) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putInt("readMinute", minute);
		editor.commit();
	}

	public static int getReadMinute(Context context) {
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getInt("readMinute", 0);
	}

	public static void setReadEnable(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("readEnable", enable);
		editor.commit();
	}

	public static boolean getReadEnable(Context context) {
		// Unlike the other switches here, reading is off by default.
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getBoolean("readEnable", false);
	}

	public static void setReadChannelId(Context context, int readChannelId) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putInt("readChannelId", readChannelId);
		editor.commit();
	}

	public static int getReadChannelId(Context context) {
		// Channel id and name are stored under separate keys, so set both together to keep them
		// paired; until then the defaults are Constance.HOT_CATAGORY_ID and "围观".
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getInt("readChannelId", Constance.HOT_CATAGORY_ID);
	}

	public static void setReadChannelName(Context context, String readChannelName) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString("readChannelName", readChannelName);
		editor.commit();
	}

	public static String getReadChannelName(Context context) {
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getString("readChannelName", "围观");
	}

	public static void setTTSEngine(Context context, String engineName) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString("engine", engineName);
		editor.commit();
	}

	public static String getTTSEngine(Context context) {
		// The engine name defaults to "default".
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getString("engine", "default");
	}

	/*****************************************提醒*****************************************/
	public static void setNotifyEnable(Context context, boolean notifyEnable) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("notifyEnable", notifyEnable);
		editor.commit();
	}

	/**
	 * Notifications default to enabled.
	 */
	public static boolean getNotifyEnable(Context context) {
		return context.getSharedPreferences("setting",
				Context.MODE_APPEND).getBoolean("notifyEnable", true);
	}

}
