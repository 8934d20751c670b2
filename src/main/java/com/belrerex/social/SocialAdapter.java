/*
 * Base class for the platform handlers, giving no-op defaults for the ISocialService calls and
 * deliver methods that post listener callbacks to a Handler. Subclasses store the caller's
 * listener in the matching field before they start a request, then call the deliver methods from
 * SDK callbacks. Each deliver method does nothing when its listener is null.
 */
package com.belrerex.social;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.belrerex.social.entity.FriendBean;
import com.belrerex.social.entity.UserBean;

import java.util.List;

public abstract class SocialAdapter implements ISocialService {
	protected final static String TAG = "com.belrerex.social";
	protected static final int DEFAULT_BILATERAL_FRIEND_PAGE_SIZE = 10;

	protected WGSocialService.ShareListener shareListener;
	protected WGSocialService.LoginListener loginListener;
	protected WGSocialService.FriendListener friendListener;

	protected Context context;
	/**
	 * Subclasses build this on the main looper, so posted callbacks run on the UI thread. It must
	 * be set before any deliver method runs.
	 */
	protected Handler handler;
	protected int page = 1;

	@Override
	public void doOauthVerify(WGSocialService.LoginListener loginListener, Activity parent) {
	}

	@Override
	public void removeOauth() {
	}

	@Override
	public boolean isOauthed() {
		// Defaults to true, so a handler that does not override this always reports itself as
		// signed in.
		return true;
	}

	@Override
	public void bilateralFriend(int pageNum, WGSocialService.FriendListener friendListener) {
	}

	/**
	 * The listener field is read again inside the Runnable, so a listener replaced between the
	 * post and the run receives the result.
	 */
	public void deliverLoginSuccess(final UserBean userInfo) {
		if(this.loginListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					loginListener.loginSuccess(userInfo);
				}
			});
		}
	}

	public void deliverLoginFail(final Exception e) {
		if(this.loginListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					loginListener.loginFail(e);
				}
			});
		}
	}

	public void deliverLoginCannel() {
		if(this.loginListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					loginListener.loginCancel();
				}
			});
		}
	}

	public void deliverShareSuccess() {
		if(this.shareListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					shareListener.shareSuccess();
				}
			});
		}
	}

	public void deliverShareFail(final Exception e) {
		if(this.shareListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					shareListener.shareFail(e);
				}
			});
		}
	}

	/**
	 * page is handed on unchanged as the pageNum argument of onComplete.
	 */
	public void deliverFriendComplete(final List<FriendBean> friends, final int page) {
		if(this.friendListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					friendListener.onComplete(friends, page);
				}
			});
		}
	}

	public void deliverFriendFail(final Exception e) {
		if(this.friendListener != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					friendListener.onFail(e);
				}
			});
		}
	}
}
