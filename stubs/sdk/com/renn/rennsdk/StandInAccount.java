// Stand-in for the Renren SDK: the profile of the local stand-in account that every sign-in gets.
package com.renn.rennsdk;

/**
 * The one local account the stand-in signs in and answers for.
 */
public class StandInAccount {

	public static final long UID = 300000001L;
	public static final String NAME = "renn_user";
	/** "MALE" or "FEMALE". */
	public static final String SEX = "MALE";
	public static final String BIRTHDAY = "1990-01-01";
	/** A UIL drawable URI, so the avatar shows without a network. */
	public static final String AVATAR = "drawable://" + android.R.drawable.ic_menu_myplaces;
}
