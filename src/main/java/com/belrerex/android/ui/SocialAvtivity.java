/*
 * Base activity for social OAuth login. snsVerify starts verification for a ShareMedia through
 * WGSocialService. On success, loginListener saves the user with ShareTools and sends it to the
 * server. loginServerListener then stores the returned userId and calls loginSuccess, or calls
 * loginFailed with a message.
 */
package com.belrerex.android.ui;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.android.logic.UserLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;

import java.util.Map;

public class SocialAvtivity extends BaseActivity {
	private static final String TAG = "com.belrerex.android.ui.SocialAvtivity";
	protected void snsVerify(ShareMedia shareMedia)
	{
		WGSocialService.getSocialService(getApplicationContext()).doOauthVerify(this,shareMedia, loginListener);
	}
	
	/**
	 * Empty hooks that subclasses override to react when the server accepts or refuses the login.
	 */
	protected void loginSuccess()
	{
		
	}
	
	protected void loginFailed(String msg)
	{
		
	}
	
	/**
	 * The user is saved locally before the server call, so it stays stored even if the server
	 * later refuses it.
	 */
	private WGSocialService.LoginListener loginListener = new WGSocialService.LoginListener() 
	{
		@Override
		public void loginSuccess(UserBean userInfo) 
		{
			UserEntity user = new UserEntity(userInfo);
			ShareTools.saveUserInfo(user);
			UserLogic.sendUserInfo(user,loginServerListener);
		}
		
		@Override
		public void loginFail(Exception e) 
		{
			Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void loginCancel() 
		{
			Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Protected so that subclasses can pass it to their own user requests.
	 */
	protected final ResponseAdapter loginServerListener = new ResponseAdapter()
	{
		public void onResponse(String response) 
		{
			super.onResponse(response);
			try 
			{
				RemoteEntity remote =  GsonUtil.jsonToObject(response,RemoteEntity.class);
				if(RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode()))
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) remote.getServerJson();
					// A missing userId makes toString throw, and the catch below turns that into
					// loginFailed.
					String userId = map.get("userId").toString();
					ShareTools.saveUserId(userId);
					loginSuccess();
				}else 
				{
					loginFailed (remote.getMsg());
				}
			} catch (Exception e) 
			{
				loginFailed (e.getMessage());
				LogUtil.e(TAG, e.getMessage(), e);
			}
		};
		
		@Override
		public void onErrorResponse(VolleyError error) 
		{
			super.onErrorResponse(error);
			loginFailed (error.getMessage());
		};
	};
}
