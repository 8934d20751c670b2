/*
 * Reads the user's news categories into the caller's ResponseAdapter and uploads a category string
 * without a listener, both through RemoteLogic.requestForword.
 */
package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户频道逻辑
 * 
 */
public class ChannelLogic extends BaseLogic{
	
	/**
	 * 获取用户频道
	 * 
	 * @param listener
	 */
	public static void queryUserCategory(ResponseAdapter listener) {
		RemoteLogic.requestForword(RemoteApi.Command.USER_NEWS_CATEGORY, listener);
	}
	
	/**
	 * 上传用户频道
	 * 
	 * @param categoryString
	 */
	public static void sendUserCategory(String categoryString) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The string is sent exactly as given under the key category; building its format is the
		// caller's job.
		postValues.put("category", categoryString);
		RemoteLogic.requestForword(RemoteApi.Command.USER_SET_NEWS_CATEGORY, postValues);
	}
}
