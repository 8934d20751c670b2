/*
 * Lists the share targets, each with a short name, whether it needs sign-in first, whether sharing
 * goes through the platform's app, and a code string.
 */
package com.belrerex.social;

/**
 * 分享媒介
 */
public enum ShareMedia {

	/**
	 * QQ and Qzone share one QQHander, and WXFriend and WXCircle share one WXHander, as
	 * WGSocialService.getHander selects.
	 */
	renren("renn", true, false, "4"), QQ("qq", false, true, "1"), tencent(
			"tencent", true, false, "2"), sina("sina", true, false, "3"), Qzone(
			"qzone", true, true, "7"), WXFriend("wxFriend", false, true, "5"), WXCircle(
			"wxCircle", false, true, "6");

	private String name;
	private boolean needOauth;
	private boolean shareWithApp;
	private String analysisType;

	private ShareMedia(String name, boolean needOauth, boolean shareWithApp,
			String analysisType) {
		this.name = name;
		this.needOauth = needOauth;
		this.shareWithApp = shareWithApp;
		this.analysisType = analysisType;
	}

	public String getName() {
		return name;
	}

	public boolean isNeedOauth() {
		return needOauth;
	}

	public boolean isShareWithApp() {
		return shareWithApp;
	}

	public String getAnalysisType() {
		return analysisType;
	}

}
