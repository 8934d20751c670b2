// Stand-in for the QQ open SDK: the profile of the local stand-in account that every sign-in gets.
package com.tencent.tauth;

/**
 * The one local account the stand-in signs in and answers for.
 */
public class StandInAccount {

	public static final String OPEN_ID = "00000000000000000000000000000001";
	public static final String NICKNAME = "qq_user";
	/** "男" or "女", as the profile answer gives it. */
	public static final String GENDER = "男";
	/** A UIL drawable URI, so the avatar shows without a network. */
	public static final String FIGURE_URL = "drawable://" + android.R.drawable.ic_menu_myplaces;
	/** Seconds a sign-in stays valid. */
	public static final long EXPIRES_IN = 90L * 24 * 3600;
}
