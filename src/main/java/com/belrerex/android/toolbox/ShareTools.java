/*
 * Stores the user profile and app preferences in four SharedPreferences files. "n_user_info" holds
 * the logged-in user, "settings" holds font sizes and the share and push switches, "read_settings"
 * holds reading options and "app_settings" holds first-visit flags and update stamps. All methods
 * are static and use the Context given to init, so init must run before any other call. Each save
 * writes synchronously with commit, and each getter returns a fixed default when its key is
 * absent.
 */
package com.belrerex.android.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrerex.android.Constance;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.social.util.ShareMediaUtil;

public class ShareTools {

	private static Context context;

	public static void init(Context mContext) {
		context = mContext;
	}

	/**
	 * Writes every profile field in one commit. share_media is stored by its name and resolved
	 * back through ShareMediaUtil in getUserInfo. user_id is kept separately by saveUserId, so
	 * this call leaves it as it was.
	 */
	public static void saveUserInfo(UserEntity userInfo) {
		SharedPreferences sp = context.getSharedPreferences("n_user_info",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", userInfo.getAccessToken());
		editor.putString("birth_day", userInfo.getBirthDay());
		editor.putString("gender", userInfo.getGender());
		editor.putString("nick_name", userInfo.getNickName());
		editor.putString("open_id", userInfo.getOpenId());
		editor.putString("pic_url", userInfo.getPicUrl());
		// getShareMedia must be non-null here, since its name is what gets stored.
		editor.putString("share_media", userInfo.getShareMedia().getName());
		editor.putBoolean("isOauthed", userInfo.isOauthed());
		editor.commit();
	}

	/**
	 * Kept apart from saveUserInfo so the id can be stored at a different moment from the profile;
	 * both land in the same file.
	 */
	public static void saveUserId(String userId) {
		SharedPreferences sp = context.getSharedPreferences("n_user_info",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_id", userId);
		editor.commit();
	}

	/**
	 * Builds a fresh UserEntity from the stored keys. Missing strings come back as "" and
	 * isOauthed as false, so after clearUserInfo this returns an empty, non-authorised user rather
	 * than null.
	 */
	public static UserEntity getUserInfo() {
		UserEntity userInfo = new UserEntity();
		SharedPreferences sp = context.getSharedPreferences("n_user_info",
				Context.MODE_APPEND);
		userInfo.setAccessToken(sp.getString("access_token", ""));
		userInfo.setBirthDay(sp.getString("birth_day", ""));
		userInfo.setGender(sp.getString("gender", ""));
		userInfo.setNickName(sp.getString("nick_name", ""));
		userInfo.setOpenId(sp.getString("open_id", ""));
		userInfo.setPicUrl(sp.getString("pic_url", ""));
		// With nothing stored, an empty name is passed to getShareMediaByName, and the result for
		// that case depends on ShareMediaUtil.
		userInfo.setShareMedia(ShareMediaUtil.getShareMediaByName(sp.getString(
				"share_media", "")));
		userInfo.setOauthed(sp.getBoolean("isOauthed", false));
		userInfo.setUserId(sp.getString("user_id", ""));
		return userInfo;
	}

	/**
	 * Returns "" when no id has been saved; SocialTools puts this value straight into collected
	 * share links.
	 */
	public static String getUserId() {
		return context.getSharedPreferences("n_user_info",
				Context.MODE_APPEND).getString("user_id", "");
	}

	/**
	 * Removes every key in n_user_info, including user_id from saveUserId. The other preference
	 * files are untouched.
	 */
	public static void clearUserInfo() {
		SharedPreferences sp = context.getSharedPreferences("n_user_info",
				Context.MODE_APPEND);
		sp.edit().clear().commit();
	}

	/**
	 * The font size is stored as a String, not a number; getNewsFontsize returns "18" until a
	 * value is saved.
	 */
	public static void saveNewsFontSize(String fontsize) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("news_size", fontsize);
		editor.commit();
	}

	public static String getNewsFontsize() {
		return context.getSharedPreferences("settings",
				Context.MODE_APPEND).getString("news_size", "18");
	}

	/**
	 * Same scheme as the news size under its own key, also with a default of "18", so the two
	 * sizes are set independently.
	 */
	public static void saveKnowFontSize(String fontsize) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("knowledge_size", fontsize);
		editor.commit();
	}

	public static String getKnowFontsize() {
		return context.getSharedPreferences("settings",
				Context.MODE_APPEND).getString("knowledge_size", "18");
	}

    /**
     * Defaults to true, so sharing on collect is on until the user turns it off.
     */
    public static boolean getShareAtCollect() {
        return context.getSharedPreferences("settings",
                Context.MODE_APPEND).getBoolean("share_at_collect", true);
    }

    public static void saveShareAtCollect(boolean shareAtCollect) {
        SharedPreferences sp    = context.getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("share_at_collect", shareAtCollect);
        edit.commit();
	}

	/**
	 * Defaults to true like the collect switch, under a separate key.
	 */
	public static boolean getShareAtStep() {
		return context.getSharedPreferences("settings",
				Context.MODE_APPEND).getBoolean("share_at_step", true);
	}

	public static void saveShareAtStep(boolean shareAtStep) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("share_at_step", shareAtStep);
		edit.commit();
	}

	/**
	 * Defaults to true, so push is treated as enabled on a fresh install.
	 */
	public static boolean getPushAble() {
		return context.getSharedPreferences("settings",
				Context.MODE_APPEND).getBoolean("push_able", true);
	}

	public static void savePushAble(boolean pushAble) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("push_able", pushAble);
		edit.commit();
	}

	/**
	 * Returns "male" when nothing is stored; any string passed to saveReadingSex is kept as is.
	 */
	public static String getReadingSex() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getString("read_sex", "male");
	}

	public static void saveReadingSex(String read_sex) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("read_sex", read_sex);
		editor.commit();
	}

	/**
	 * Returns "default" when no engine has been chosen.
	 */
	public static String getTTSEngine() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getString("read_engine", "default");
	}

	public static void saveTTSEngine(String readEngine) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("read_engine", readEngine);
		editor.commit();
	}

	/**
	 * Defaults to false, so reading stays off until saveReadEnable(true) is called.
	 */
	public static boolean getReadEnable() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getBoolean("read_enable", false);
	}

	public static void saveReadEnable(boolean readEnable) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("read_enable", readEnable);
		edit.commit();
	}

	/**
	 * With both defaults the stored read time is hour 7, minute 0; the hour and the minute are
	 * saved under separate keys.
	 */
	public static int getReadHour() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getInt("read_hour", 7);
	}

	public static void saveReadHour(int readHour) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("read_hour", readHour);
		edit.commit();
	}

	public static int getReadMinute() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getInt("read_minute", 0);
	}

	public static void saveReadMinute(int readMinute) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("read_minute", readMinute);
		edit.commit();

	}

	/**
	 * Falls back to Constance.HOT_CATAGORY_ID when no channel has been saved.
	 */
	public static int getReadChannelId() {
		return context.getSharedPreferences("read_settings",
				Context.MODE_APPEND).getInt("read_channel_id", Constance.HOT_CATAGORY_ID);
	}

	public static void saveReadChannelId(int channelId) {
		SharedPreferences sp = context.getSharedPreferences("read_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("read_channel_id", channelId);
		edit.commit();
	}

	/**
	 * Every first-visit flag in this file defaults to true, so a fresh install sees each screen as
	 * a first visit until its save method is called with false.
	 */
	public static boolean getFirst() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getBoolean("is_first", true);
	}

	public static void saveFirst(boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first", isFirst);
		edit.commit();
	}

	public static boolean getFirstNews() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getBoolean("is_first_news", true);
	}

	public static void saveFirstNews(boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first_news", isFirst);
		edit.commit();
	}

	public static boolean getFirstRemm() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getBoolean("is_first_remm", true);
	}

	public static void saveFirstRemm(boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first_remm", isFirst);
		edit.commit();
	}

	public static boolean getFirstMe() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getBoolean("is_first_me", true);
	}

	public static void saveFirstMe(boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first_me", isFirst);
		edit.commit();
	}

	public static boolean getFirstCollect() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getBoolean("is_first_collect", true);
	}

	public static void saveFirstCollect(boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first_collect", isFirst);
		edit.commit();
	}

	/**
	 * The date is kept as an opaque string and returns "" until one is saved, so callers must
	 * treat "" as "never updated".
	 */
	public static void saveBannerUpdateTime(String banner_update_date) {
		SharedPreferences sp = context.getSharedPreferences("app_settings",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("banner_update_date", banner_update_date);
		edit.commit();
	}

	public static String getBannerUpdateTime() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND).getString("banner_update_date", "");
	}

	/**
	 * Same opaque-string scheme as the banner date, with "" meaning nothing has been saved yet.
	 */
	public static void saveWelPicUpdateDay(String wel_pic_update_day) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_settings", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("wel_pic_update_day", wel_pic_update_day);
		edit.commit();
	}

	public static String getWelPicUpdateDay() {
		return context.getSharedPreferences("app_settings",
				Context.MODE_APPEND)
				.getString("wel_pic_update_day", "");
	}

}
