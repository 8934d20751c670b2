// Stand-in for the WeChat SDK: a WeChat that is installed, supports Moments and accepts every share.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** Every request sent, so a run can see what was shared. */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	/** The lowest API level that supports Moments (timeline) shares. */
	private static final int TIMELINE_SUPPORTED_API = 0x21020001;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return TIMELINE_SUPPORTED_API;
			}
		};
	}
}
