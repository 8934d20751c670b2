/*
 * Signs in to Tencent Weibo and posts text or picture statuses for one process-wide instance.
 * Login either uses a stored token straight away or goes through AuthHelper. When the client app
 * is missing or mismatched, it falls back to the Authorize activity, whose result must be passed
 * to authorizeCallback. Every path ends in getUserInfo, whose callback reports success or failure.
 * access_token and account are the shared state: access_token decides isOauthed, and account is
 * what each API call is built from.
 */
package com.belrerex.social.hander;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.belrerex.social.Settings;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.SocialAdapter;
import com.belrerex.social.SocialException;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHander extends SocialAdapter{
	
	/**
	 * Loaded from the persistent "ACCESS_TOKEN" value at construction; a blank value means not
	 * signed in.
	 */
	private String access_token = null;
	private AccountModel account;
	private static TencentHander hander;
	private Context context;
	/**
	 * Identifies the Authorize activity's result when it comes back through authorizeCallback.
	 */
	private static final int REQUEST_CODE = 3000;
	private static final String REQUEST_FORMAT = "json";
	/**
	 * Sent with every post; nothing in this class changes them from 0.0.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	
	/**
	 * True only while the fallback Authorize activity is open, so other results with the same
	 * request code are ignored.
	 */
	private boolean waitCallback = false;
	
	private TencentHander(Context context){
		this.context = context;
		access_token = Util.getSharePersistent(context, "ACCESS_TOKEN");
		// account is built only for a non-blank token, so it stays null until login when nothing
		// was stored.
		if(!StringUtil.isBlank(access_token)){
			account = new AccountModel(access_token);
		}
		handler = new Handler(context.getMainLooper());
	}
	
	public static TencentHander getInstance(Context context){
		if(hander == null){
			hander = new TencentHander(context);
		}
		return hander;
	}

	@Override
	public void doOauthVerify(WGSocialService.LoginListener loginListener,final Activity activity) {
		this.loginListener = loginListener;
		// With a stored token, only the profile is fetched; authorization starts only without one.
		if(!StringUtil.isBlank(access_token)){
			getUserInfo();
			return;
		}
		AuthHelper.register(activity, Settings.TencentSettings.APP_ID, Settings.TencentSettings.APP_SECKET, new OnAuthListener() {
			
			@Override
			public void onWeiboVersionMisMatch() {
				// Used when the Weibo app is missing or mismatched: authorization runs in the
				// SDK's own activity, and its result comes back through authorizeCallback.
				Intent intent = new Intent(activity, Authorize.class);
				activity.startActivityForResult(intent, REQUEST_CODE);
				waitCallback = true;
			}
			
			@Override
			public void onWeiBoNotInstalled() {
				onWeiboVersionMisMatch();
			}
			
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Saves the token details to the same persistent store the constructor reads.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", String.valueOf(Settings.TencentSettings.APP_ID));
				// The authorization time is stored in seconds, e.g. 5,000 ms is saved as "5".
				Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis()/1000l));
				access_token = token.accessToken;
				account = new AccountModel(token.accessToken);
				getUserInfo();
			}
			
			@Override
			public void onAuthFail(int result, String error) {
				AuthHelper.unregister(activity);
				deliverLoginFail(new SocialException(error));
			}
		});
		// The listener registered just above receives the outcome of this call.
		AuthHelper.auth(activity, "com.belrerex.social");
	}
	
	/**
	 * Must be called from the host activity's onActivityResult; it acts only when the code matches
	 * and this instance started the fallback activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		if (REQUEST_CODE == requestCode && waitCallback) {
			waitCallback = false;
			if(Activity.RESULT_OK == resultCode){
				// The token is read from the persistent store rather than from data, so whatever
				// value was saved there is used.
				access_token = Util.getSharePersistent(context, "ACCESS_TOKEN");
				account = new AccountModel(access_token);
				getUserInfo();
			}else{
				deliverLoginCannel();
			}
		}
	}
	
	private final HttpCallback userInfoCallback = new HttpCallback(){

		@Override
		public void onResult(Object response) {
			ModelResult result = (ModelResult) response;
			if(result != null && result.isSuccess()){
				JSONObject obj = (JSONObject) result.getObj();
				try {
					JSONObject userInfoObject= obj.getJSONObject("data");
					UserBean userBean = new UserBean();
					userBean.setAccessToken(access_token);
					userBean.setShareMedia(ShareMedia.tencent);
					userBean.setOpenId(userInfoObject.getString("openid"));
					// Maps the numeric sex field: 1 gives "m", 2 gives "f", and any other value
					// gives "n".
					String sex = "n";
					if(userInfoObject.getInt("sex") == 1){
						sex="m";
					}else if(userInfoObject.getInt("sex") == 2){
						sex="f";
					}
					userBean.setGender(sex);
					// The parts are joined without padding, e.g. year 1990, month 5 and day 3 give
					// "1990-5-3".
					userBean.setBirthDay(userInfoObject.getInt("birth_year") + "-"
					+ userInfoObject.getInt("birth_month") + "-"
					+ userInfoObject.getInt("birth_day"));
					userBean.setNickName(userInfoObject.getString("nick"));
					userBean.setPicUrl(userInfoObject.getString("head") + "/180");
					deliverLoginSuccess(userBean);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(),e);
					// Clearing the token makes isOauthed report false after a failed profile
					// fetch.
					access_token = null;
					deliverLoginFail(e);
				}
			}else{
				access_token = null;
				// A null result still fails login, with a null message.
				deliverLoginFail(new SocialException(result == null ? null : result.getError_message()));
			}
		}
	};
	
	private void getUserInfo(){
		UserAPI userApi = new UserAPI(account);
		userApi.getUserInfo(context, REQUEST_FORMAT, userInfoCallback, null, 4);
	}

	@Override
	public void removeOauth() {
		// Clears both memory and the persistent values, so the next doOauthVerify goes through
		// authorization again.
		access_token = null;
		account = null;
		Util.clearSharePersistent(context);
	}

	@Override
	public boolean isOauthed() {
		// Only checks that a token string is present; the saved expiry is not consulted.
		return !StringUtil.isBlank(access_token);
	}

	@Override
	public void directShare(WGMediaObject media, Activity mContext, WGSocialService.ShareListener shareListener) {
		this.shareListener = shareListener;
		// Built from account, so sharing needs a prior login; with no stored token, account is
		// null.
		final WeiboAPI weiboAPI = new WeiboAPI(account);
		if(StringUtil.isBlank(media.getImageUrl())){
			// Text-only posts use media.getText(), while picture posts below use the title
			// followed by the share URL.
			weiboAPI.addWeibo(context, media.getText(), REQUEST_FORMAT, longitude, latitude, 0, 0, shareCallback, null, 4);
		}else{
			ImageLoader.getInstance().loadImage(media.getImageUrl(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					deliverShareFail(new SocialException(failReason.getCause()));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					weiboAPI.addPic(context, media.getTitle()+media.getShareUrl(), REQUEST_FORMAT, longitude, latitude, loadedImage, 0, 0, shareCallback, null, 4);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// The loader drops a load once the garbage collector takes its internal view: load again.
					ImageLoader.getInstance().loadImage(imageUri, this);
				}
			});
		}
	}
	
	private final HttpCallback shareCallback = new HttpCallback() {
		
		@Override
		public void onResult(Object response) {
			ModelResult result = (ModelResult) response;
			// Any null or unsuccessful result counts as a share failure.
			if(result != null && result.isSuccess()){
				deliverShareSuccess();
			}else{
				deliverShareFail(new SocialException(result == null ? null : result.getError_message()));
			}
		}
	};

}
