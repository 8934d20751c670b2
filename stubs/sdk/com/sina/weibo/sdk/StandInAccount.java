// Stand-in for the Sina Weibo SDK: the profile of the local stand-in account that every sign-in gets.
package com.sina.weibo.sdk;

/**
 * The one local account the stand-in signs in and answers for.
 */
public class StandInAccount {

	/** Numeric, as the app parses it with Long.parseLong. */
	public static final String UID = "1000000001";
	public static final String SCREEN_NAME = "sina_user";
	public static final String GENDER = "m";
	public static final String DESCRIPTION = "stand-in account";
	/** A UIL drawable URI, so the avatar shows without a network. */
	public static final String AVATAR_LARGE = "drawable://" + android.R.drawable.ic_menu_myplaces;
	/** Seconds a sign-in stays valid. */
	public static final long EXPIRES_IN = 30L * 24 * 3600;
	/** Followers are numbered 1..FOLLOWERS_COUNT, with ids FOLLOWER_ID_BASE + n. */
	public static final int FOLLOWERS_COUNT = 120;
	public static final long FOLLOWER_ID_BASE = 2000000000L;
}
