/*
 * Sends the user's profile to the LOGIN command and reads or saves subscribed keywords.
 * sendUserInfo builds a username from either the authorized account or the device token. It
 * replaces blank profile values with defaults and sends everything with the caller's listener.
 * Saving keywords sends without a listener.
 */
package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.social.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户逻辑
 * 
 */
public class UserLogic extends BaseLogic {

	/**
	 * 向服务端提交用户信息
	 * 
	 * @param userInfo
	 * @param listener
	 */
	public static void sendUserInfo(UserEntity userInfo, ResponseAdapter listener) {
		String username;
		// An authorized user's name is the share media name and open id joined by an underscore;
		// otherwise it is a fixed prefix followed by the device token from WGApplication.
		if (userInfo.isOauthed()) {
			username = userInfo.getShareMedia().getName() + "_" + userInfo.getOpenId();
		} else {
			username = "DeviceID(IMEI)" + WGApplication.getInstance().getDeviceToken();//device id
		}
		Map<String, String> postValues = new HashMap<String, String>();
		// A blank gender becomes "n", and a blank nickname or picture URL becomes an empty string,
		// so these keys always carry a value.
		postValues.put("gender", StringUtil.isBlank(userInfo.getGender()) ? "n" : userInfo.getGender());
		postValues.put("nickname", StringUtil.isBlank(userInfo.getNickName()) ? "" : userInfo.getNickName());
		postValues.put("headImg", StringUtil.isBlank(userInfo.getPicUrl()) ? "" : userInfo.getPicUrl());
		postValues.put("username", username);
		// The remaining profile keys are always sent as empty strings.
		postValues.put("location", "");
		postValues.put("description", "");
		postValues.put("remark", "");
		postValues.put("password", "");
		postValues.put("province", "");
		postValues.put("city", "");
		RemoteLogic.requestForword(RemoteApi.Command.LOGIN, postValues, listener);
	}

	/**
	 * 获取用户订阅的关键字
	 */
	public static void requestMeKeywords(ResponseAdapter listener) {
		RemoteLogic.requestForword(RemoteApi.Command.GET_USER_LIKE_KEYWORDS, listener);
	}

	/**
	 * 保存用户订阅信息
	 * 
	 * @param keywords
	 */
	public static void sendMeKeyworks(String keywords) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("keywords", keywords);
		RemoteLogic.requestForword(RemoteApi.Command.USER_SET_LIKE_KEYWORDS, postValues);
	}

}
