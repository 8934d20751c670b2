/*
 * Facade the app calls with a ShareMedia: it maps that value to a platform handler singleton and
 * forwards sign-in, session, share and friend calls to it. The service is itself a lazily built
 * singleton that keeps the first Context it is given, and it creates every handler from that same
 * context. Several extra methods cast a handler to its concrete class to reach SDK objects the app
 * needs directly, such as the WeChat API or the Sina SSO handler.
 */
package com.belrerex.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.belrerex.social.entity.FriendBean;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.hander.QQHander;
import com.belrerex.social.hander.RennHander;
import com.belrerex.social.hander.SinaHander;
import com.belrerex.social.hander.TencentHander;
import com.belrerex.social.hander.WXHander;
import com.belrerex.social.util.LogUtil;

import java.util.List;

/**
 * 社交服务，所有方法没有特特要说明的都是在UI线程中执行的
 * 
 */
public class WGSocialService {
	private Context context;
	/**
	 * Created by the first getSocialService call; the context from that call is kept and contexts
	 * passed later are ignored.
	 */
	private static WGSocialService socialService;

	private WGSocialService(Context context) {
		this.context = context;
	}

	public static WGSocialService getSocialService(Context context) {
		if (socialService == null) {
			socialService = new WGSocialService(context);
		}
		return socialService;
	}

	/**
	 * QQ and Qzone both map to QQHander, which later tells them apart through
	 * mediaObject.getShareMedia(). A value matching no branch returns null.
	 */
	private ISocialService getHander(ShareMedia shareMedia) {
		if (ShareMedia.renren == shareMedia) {
			return RennHander.getInstance(context);
		} else if (ShareMedia.sina == shareMedia) {
			return SinaHander.getInstance(context);
		} else if (ShareMedia.QQ == shareMedia || ShareMedia.Qzone == shareMedia) {
			return QQHander.getInstance(context);
		} else if (ShareMedia.WXFriend == shareMedia
				|| ShareMedia.WXCircle == shareMedia) {
			return WXHander.getInstance(context);
		} else if (ShareMedia.tencent == shareMedia) {
			return TencentHander.getInstance(context);
		}
		return null;
	}

	/**
	 * 判断是否授权
	 */
	public boolean isOauthed(ShareMedia shareMedia) {
		return this.getHander(shareMedia).isOauthed();
	}

	/**
	 * 执行授权验证操作
	 */
	public void doOauthVerify(Activity parent, ShareMedia shareMedia,
			LoginListener loginListener) {
		this.getHander(shareMedia).doOauthVerify(loginListener, parent);
	}

	/**
	 * 移除授权
	 */
	public void removeOauth(ShareMedia shareMedia) {
		this.getHander(shareMedia).removeOauth();
	}

	/**
	 * Clears every platform that can sign in: QQ, Sina, Renren and Tencent Weibo.
	 */
	public void removeAllOauth() {
		// The WeChat handler is not asked to remove anything here.
		this.getHander(ShareMedia.QQ).removeOauth();
		this.getHander(ShareMedia.sina).removeOauth();
		this.getHander(ShareMedia.renren).removeOauth();
		this.getHander(ShareMedia.tencent).removeOauth();
	}

	/**
	 * 直接分享操作
	 * 
	 * @param mediaObject
	 *            分享数据
	 */
	public void directShare(WGMediaObject mediaObject, ShareMedia shareMedia,
			final Activity mContext, ShareListener shareListener) {
		// Stamped onto the media object so a handler that serves two targets, such as QQHander,
		// can pick QQ or Qzone.
		mediaObject.setShareMedia(shareMedia);
		this.getHander(shareMedia)
				.directShare(mediaObject, mContext, shareListener);
	}

	/**
	 * 获取互关好友
	 */
	public void bilateralFriend(ShareMedia shareMedia, int pageNum,
			FriendListener friendListener) {
		this.getHander(shareMedia).bilateralFriend(pageNum, friendListener);
	}

	/**
	 * 判断是否安装了微信APP
	 */
	public boolean isWxAppInstalled() {
		return ((WXHander) WXHander.getInstance(this.context)).isWxInstalled();
	}

	/**
	 * 判断是否支持微信朋友圈
	 */
	public boolean isSupportWxCircle() {
		return ((WXHander) WXHander.getInstance(this.context)).isSupportCircle();
	}

	/**
	 * 得到微信API
	 */
	public IWXAPI getWxApi() {
		return ((WXHander) WXHander.getInstance(this.context)).getWxApi();
	}

	public SsoHandler getSsoHandler() {
		return ((SinaHander) SinaHander.getInstance(this.context)).getmSsoHandler();
	}
	/**
	 * Forwards to LogUtil, which the handlers use for their log output.
	 */
	public static void setDebug(boolean isDebug){
        LogUtil.setDebug(isDebug);
	}

	/**
	 * 腾讯微博授权的回调处理
	 */
	public void tencentAuthorizeCallback(int requestCode, int resultCode,
			Intent data) {
		// Takes the same arguments an activity's onActivityResult receives and forwards them to
		// TencentHander.authorizeCallback.
		TencentHander.getInstance(this.context)
				.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Callbacks arrive through SocialAdapter's deliver methods, so they run on the main thread.
	 */
	public interface LoginListener {
		public void loginSuccess(UserBean userInfo);

		public void loginFail(Exception e);

		public void loginCancel();
	}

	public interface ShareListener {
		public void shareSuccess();

		public void shareFail(Exception e);
	}

	/**
	 * pageNum echoes the page given to deliverFriendComplete.
	 */
	public interface FriendListener {

		public void onComplete(List<FriendBean> friends, int pageNum);

		public void onFail(Exception e);
	}
}
