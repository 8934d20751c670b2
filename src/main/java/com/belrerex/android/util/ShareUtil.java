/*
 * Keeps login state, the chosen share platform and per-action share switches in SharedPreferences.
 * Login data uses "login_info", the platform is read from "user_info", and the switches use
 * "settings". That is a different file from the "setting" file used by Share, so the two classes'
 * getShareAtCollect methods read separate values.
 */
package com.belrerex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belrerex.social.ShareMedia;

/**
 * 登陆信息保存Util
 *
 */
public class ShareUtil {

	public static ShareMedia getUserShareMedia(Context context) {
		// The stored name is compared with the getName of each of the three ShareMedia constants;
		// an empty default or an unknown name returns null.
		String shareStr = context.getSharedPreferences("user_info", Context.MODE_APPEND).getString("share_media", "");
		ShareMedia media=null;
		if(shareStr.equals(ShareMedia.QQ.getName())){
			media=ShareMedia.QQ;
		}
		if(shareStr.equals(ShareMedia.sina.getName())){
			media=ShareMedia.sina;
		}
		if(shareStr.equals(ShareMedia.renren.getName())){
			media=ShareMedia.renren;
		}
		return media;
	}

	/**
	 * 保存首次登录的状态
	 * @param context
	 * @param isFirstLogin
	 */
	public static void saveFisrtLogin(Context context, boolean isFirstLogin) {
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("firstLogin", isFirstLogin);
		editor.commit();
	}

	/**
	 * 判断是否首次登录
	 * @param context
	 * @return true表示首次登录，反之则不是
	 */
	public static boolean isFirstLogin(Context context) {
		// Returns true until saveFisrtLogin stores false.
		return context.getSharedPreferences("login_info", Context.MODE_APPEND).getBoolean("firstLogin", true);
	}
	/**
	 * 设置收藏分享
	 * @param context
	 * @param shareAtCollect
	 */
	public static void saveShareAtCollect(Context context, boolean shareAtCollect) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("shareAtCollect", shareAtCollect);
		editor.commit();
	}
	
	public static boolean getShareAtCollect(Context context){
		// Sharing on collect and sharing on comment both default to true.
		return context.getSharedPreferences("settings", Context.MODE_APPEND).getBoolean("shareAtCollect", true);
	}
	
	public static void saveShareAtComment(Context context, boolean shareAtComment) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean("shareAtComment", shareAtComment);
		editor.commit();
	}
	
	public static boolean getShareAtComment(Context context){
		return context.getSharedPreferences("settings", Context.MODE_APPEND).getBoolean("shareAtComment", true);
	}
		
	
}
