/*
 * Signs in to Sina Weibo, posts statuses and pages through followers for one process-wide
 * instance. Login runs from doOauthVerify through authListener into getUserInfo, and the token is
 * stored only once the profile has parsed, so a half-finished login leaves nothing saved. Every
 * Weibo call reads mAccessToken, so sharing and friend paging assume a successful login first.
 * Share results arrive in the shared requestListener and friend pages in mFriendListener. Both
 * report to listeners that the latest call saved on the adapter.
 */
package com.belrerex.social.hander;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belrerex.social.AccessTokenKeeper;
import com.belrerex.social.ISocialService;
import com.belrerex.social.Settings;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.SocialAdapter;
import com.belrerex.social.SocialException;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.FriendBean;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.sina.weibo.openapi.LogoutAPI;
import com.belrerex.social.sina.weibo.openapi.StatusesAPI;
import com.belrerex.social.sina.weibo.openapi.UsersAPI;
import com.belrerex.social.sina.weibo.openapi.legacy.FriendshipsAPI;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaHander extends SocialAdapter{

	/**
	 * Created on the first getInstance call and reused after that, so the context given on that
	 * first call stays in use for later callers.
	 */
	protected static ISocialService hander;
	private SsoHandler mSsoHandler;

	/**
	 * Shared by the text-only update and the picture upload, so either path reports to the share
	 * listener saved by the most recent directShare.
	 */
	private final RequestListener requestListener = new RequestListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.w(TAG, e.getMessage(),e);
			deliverShareFail(e);
		}

		@Override
		public void onComplete(String response) {
			LogUtil.i(TAG, response);
			deliverShareSuccess();
		}
	};

	private final WeiboAuthListener authListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			deliverLoginFail(e);
			LogUtil.w(TAG, e.getMessage(),e);
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A parsed token that is not session-valid counts as a failed login, with the bundle's
			// "code" value as the message.
			if (accessToken.isSessionValid()) {
				// The token is set before the profile request because getUserInfo reads the uid
				// and token from this field.
				mAccessToken = accessToken;
				getUserInfo();
			} else {
				deliverLoginFail(new WeiboException(values.getString("code")));
			}
		}

		@Override
		public void onCancel() {
			deliverLoginCannel();
		}
	};

	public static ISocialService getInstance(Context context){
		if(hander == null){
			hander = new SinaHander(context);
		}
		return hander;
	}

	/**
	 * Null means not signed in; isOauthed also checks that the session is still valid.
	 */
	private Oauth2AccessToken mAccessToken;

	private SinaHander(Context context){
		this.context = context;
		handler = new Handler(context.getMainLooper());
		mAccessToken= AccessTokenKeeper.readAccessToken(context);
		// A stored token without a uid is treated as no login, since getUserInfo and
		// bilateralFriend parse the uid as a number.
		if(StringUtil.isBlank(mAccessToken.getUid())){
			mAccessToken = null;
		}
	}






	@Override
	public void doOauthVerify(com.belrerex.social.WGSocialService.LoginListener loginListener,Activity activity){
		this.loginListener = loginListener;
		WeiboAuth mWeiboAuth = new WeiboAuth(activity, Settings.SinaSettings.APP_KEY, Settings.SinaSettings.REDIRECT_URL,
				Settings.SinaSettings.SCOPE);
		// Kept in a field and exposed through getmSsoHandler so callers can reach the same handler
		// after authorize starts.
		mSsoHandler = new SsoHandler(activity,mWeiboAuth);
		mSsoHandler.authorize(authListener);
	}






	private void getUserInfo() {
		UsersAPI usersApi = new UsersAPI(mAccessToken);
		// The uid must be a decimal number string, because Long.parseLong throws
		// NumberFormatException otherwise.
		usersApi.show(Long.parseLong(mAccessToken.getUid()), new RequestListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				LogUtil.w(TAG, e.getMessage(),e);
				// Clearing the token on failure makes isOauthed report false, so a failed profile
				// fetch leaves the user signed out.
				mAccessToken = null;
				deliverLoginFail(e);
			}

			@Override
			public void onComplete(String response) {
				LogUtil.i(TAG, response);
				try {
					JSONObject json = new JSONObject(response);
					UserBean userInfo = new UserBean();
					userInfo.setAccessToken(mAccessToken.getToken());
					userInfo.setShareMedia(ShareMedia.sina);
					// Every key is read with getString, so a missing key throws JSONException and
					// the whole login fails.
					userInfo.setNickName(json.getString("screen_name"));
					userInfo.setGender(json.getString("gender"));
					userInfo.setOpenId(json.getString("idstr"));
					userInfo.setPicUrl(json.getString("avatar_large"));
					// The token is persisted only here, after the profile parsed, so the next
					// constructor call can restore it.
					AccessTokenKeeper.writeAccessToken(context, mAccessToken);
					deliverLoginSuccess(userInfo);
				} catch (JSONException e) {
					mAccessToken = null;
					deliverLoginFail(e);
				}
			}
		});
	}

	@Override
	public void removeOauth(){
		// keep the token so the logout request can still use it
		Oauth2AccessToken token = mAccessToken;
		// Cleared locally before the request is sent, so isOauthed is false at once whatever the
		// server answers; the logout result is only logged.
		mAccessToken = null;
		AccessTokenKeeper.clear(context);
		new LogoutAPI(token).logout(new RequestListener(){

			@Override
			public void onWeiboException(WeiboException e) {
				LogUtil.w(TAG, e.getMessage(),e);
			}

			@Override
			public void onComplete(String response) {
				LogUtil.i(TAG, response);
			}

		});

	}

	@Override
	public boolean isOauthed() {
		return mAccessToken != null && mAccessToken.isSessionValid();
	}

	@Override
	public void directShare(WGMediaObject media, Activity mContext,com.belrerex.social.WGSocialService.ShareListener shareListener) {
		this.shareListener = shareListener;
		shareWithApi(media, mContext);
	}

	private void shareWithApi(WGMediaObject media, Context mContext){
		StatusesAPI statusesAPI= new StatusesAPI(mAccessToken);
		// With an image URL the picture is loaded first and posted with upload; otherwise update
		// posts text only.
		if(media.getImageUrl() != null && !media.getImageUrl().isEmpty()){
			ImageLoader.getInstance().loadImage(media.getImageUrl(),new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					deliverShareFail(new SocialException(failReason.getCause()));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// The status text is the title followed directly by the share URL with no
					// separator, e.g. title "Sale" and URL "u/1" give "Saleu/1".
					statusesAPI.upload(media.getTitle()+media.getShareUrl(), loadedImage, "0.0", "0.0", requestListener);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// The loader drops a load once the garbage collector takes its internal view: load again.
					ImageLoader.getInstance().loadImage(imageUri, this);
				}

			});

		}else{
			statusesAPI.update(media.getTitle()+media.getShareUrl(), "0.0", "0.0", requestListener);
		}
	}

	/**
	 * Set while a followers request is in flight; a call made meanwhile is ignored and its
	 * listener is never called.
	 */
	private boolean refreshing = false;
	@Override
	public void bilateralFriend(int nextCursor, WGSocialService.FriendListener friendListener) {
		if(!refreshing){
			refreshing = true;
			this.page = nextCursor;
			this.friendListener = friendListener;
			FriendshipsAPI friendShip = new FriendshipsAPI(mAccessToken);
			// Requests 50 followers per page starting at the given cursor; this needs a signed-in
			// token because the uid is parsed here.
			friendShip.followers(Long.parseLong(mAccessToken.getUid()), 50, nextCursor, false, mFriendListener);
		}
	}

	private final RequestListener mFriendListener = new RequestListener(){

		@Override
		public void onComplete(String response) {
			// Reset before parsing so a listener can request the next page from inside its
			// callback.
			refreshing = false;
			LogUtil.i(TAG, response);
			JSONArray friends_;
			List<FriendBean> friends = new ArrayList<FriendBean>();
			int nextCursor = 0;
			try {
				friends_ = new JSONObject(response).getJSONArray("users");
				// The response is parsed a second time for next_cursor, which is passed back so
				// the caller can ask for the following page.
				nextCursor = new JSONObject(response).getInt("next_cursor");
				for(int i=0;i < friends_.length();i++){
					JSONObject friend = friends_.getJSONObject(i);
					FriendBean friendBean = new FriendBean();
					friendBean.setNickName(friend.getString("screen_name"));
					// The numeric id is read as a long and turned into a string, e.g. 1234567890
					// becomes "1234567890".
					friendBean.setId(String.valueOf(friend.getLong("id")));
					friendBean.setDescription(friend.getString("description"));
					friendBean.setGender(friend.getString("gender"));
					friendBean.setHeadImg(friend.getString("avatar_large"));
					friendBean.setOnlineStatus(friend.getInt("online_status"));
					friendBean.setName(friend.getString("name"));
					friends.add(friendBean);
				}
			} catch (JSONException e) {
				// On a parse error only the failure is reported.
				deliverFriendFail(new SocialException(e));
				return;
			}
			deliverFriendComplete(friends,nextCursor);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			refreshing = false;
			deliverFriendFail(new SocialException(e));
		}

	};

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}


}
