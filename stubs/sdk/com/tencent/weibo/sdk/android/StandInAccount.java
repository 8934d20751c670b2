// Stand-in for the Tencent Weibo SDK: the profile of the local stand-in account that every sign-in gets.
package com.tencent.weibo.sdk.android;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;

/**
 * The one local account the stand-in signs in and answers for.
 */
public class StandInAccount {

	public static final String OPEN_ID = "00000000000000000000000000000002";
	public static final String NICK = "tencent_user";
	/** 1 male, 2 female. */
	public static final int SEX = 1;
	public static final int BIRTH_YEAR = 1990;
	public static final int BIRTH_MONTH = 1;
	public static final int BIRTH_DAY = 1;
	/** Avatar base URL; clients append a size such as "/180". */
	public static final String HEAD = "drawable://" + android.R.drawable.ic_menu_myplaces;

	/**
	 * True if account carries the token that the last sign-in stored.
	 */
	public static boolean isSignedIn(Context context, AccountModel account) {
		return account != null && !TextUtils.isEmpty(account.getAccessToken())
				&& account.getAccessToken().equals(Util.getSharePersistent(context, "ACCESS_TOKEN"));
	}
}
