/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, for one process-wide
 * instance. The constructor creates and registers the API object that directShare and the query
 * methods use. directShare builds the request and attaches a 60 by 60 JPEG thumbnail, taken from
 * the media's image or else the app icon. Only then is the request sent, so an image that fails to
 * load ends in a share failure and no request is sent.
 */
package com.belrerex.social.hander;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.belrerex.android.R;
import com.belrerex.social.ISocialService;
import com.belrerex.social.Settings;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.SocialAdapter;
import com.belrerex.social.SocialException;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.util.ImageUtil;
import com.belrerex.social.util.StringUtil;

import java.util.UUID;

public class WXHander extends SocialAdapter{
	
	private static WXHander hander;
	private IWXAPI api;
	
	private WXHander(Context context){
		this.context = context;
		handler = new Handler(context.getMainLooper());
		// Registered once here with the app id, before any request is sent.
		api = WXAPIFactory.createWXAPI(context, Settings.WXSettings.APP_ID, true);
		api.registerApp(Settings.WXSettings.APP_ID);
	}
	
	public static ISocialService getInstance(Context context){
		if(hander == null){
			hander = new WXHander(context);
		}
		return hander;
	}

	
	@Override
	public void directShare(WGMediaObject media, Activity mContext,WGSocialService.ShareListener shareListener) {
		this.shareListener = shareListener;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Only WXFriend goes to a chat; every other share media value posts to the timeline.
		if(media.getShareMedia() == ShareMedia.WXFriend){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = media.getShareUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = media.getTitle();
		msg.description = media.getText();
		req.message = msg;
		// A random UUID string gives each request its own transaction id.
		req.transaction = UUID.randomUUID().toString().replace(":", "");
		//设置缩略图
		if(!StringUtil.isBlank(media.getImageUrl())){
			ImageLoader.getInstance().loadImage(media.getImageUrl(), new ImageLoadingListener(){
	
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					deliverShareFail(new SocialException(failReason.getCause()));
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The loaded image is scaled to 60 by 60 and compressed as JPEG before the
					// request goes out.
					msg.thumbData = ImageUtil.bitmap2Bytes(ImageUtil.zoomBitMap(loadedImage, 60, 60),Bitmap.CompressFormat.JPEG);
					api.sendReq(req);
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// The loader drops a load once the garbage collector takes its internal view: load again.
					ImageLoader.getInstance().loadImage(imageUri, this);
				}
				
			});
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			msg.thumbData = ImageUtil.bitmap2Bytes(ImageUtil.zoomBitMap(bitmap, 60, 60),Bitmap.CompressFormat.JPEG);
			// The icon bitmap is decoded only for this thumbnail and recycled once its bytes are
			// taken.
			bitmap.recycle();
			api.sendReq(req);
		}
		
		
	}

	public IWXAPI getWxApi(){
		return api;
	}
	
	public boolean isWxInstalled(){
		return api.isWXAppInstalled();
	}
	
	public boolean isSupportCircle(){
		// Compares the app's reported API level against a fixed minimum; a null api counts as
		// unsupported.
		return api != null &&  api.getWXAppSupportAPI() >= 0x21020001;
	}

}
