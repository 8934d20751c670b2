/*
 * Sends an image and form fields as a multipart request on a background thread. A single instance,
 * created on first use, owns a HandlerThread and a Handler bound to its looper. Each public method
 * compresses the image and builds the parameters on the calling thread, then posts one job, so
 * uploads run one at a time in posting order. MultiRequestListener callbacks run on that
 * background thread.
 */
package com.belrerex.android.core.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.belrerex.android.Settings.AppSettings;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.util.FileUtil;
import com.belrerex.social.util.ImageUtil;
import com.belrerex.social.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MultipartRequestLogic {
	
	private static final String TAG = "com.belrerex.jianxiao.core.http.MultipartRequestLogic";
	private static MultipartRequestLogic requestLigic;
	private HttpMultipartRequest request;
	private HandlerThread ht = new HandlerThread("multipartRequest");
	private Handler handler;
	
	private MultipartRequestLogic(){
		// The thread must be started before getLooper is called; getLooper waits until the started
		// thread has prepared its looper.
		ht.start();
		handler = new Handler(ht.getLooper());
		request = new HttpMultipartRequest();
	}
	
	public static MultipartRequestLogic getInstance(){
		if(requestLigic == null){
			requestLigic = new MultipartRequestLogic();
		}
		return requestLigic;
	}
	
	/**
	 * If an image is given, it becomes JPEG bytes in the entity. Without one, the entity has no
	 * bytes, but fileType is still sent as a parameter. signNameFlag is sent as the anonymous
	 * field in decimal text, so 1 becomes "1". Device token, version and channel come from
	 * WGApplication's cached getters.
	 */
	public void sendNewWork(Bitmap image,String fileType,String content,int signNameFlag,final MultiRequestListener listener){
		final MutipartParamEntity entity = new MutipartParamEntity();
		if(image != null){
			entity.setBytes(ImageUtil.bitmap2Bytes(image,Bitmap.CompressFormat.JPEG));
			entity.setFileType(fileType);
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("fileType", fileType);
		params.put("anonymous", String.valueOf(signNameFlag));
		params.put("devicetoken", WGApplication.getInstance().getDeviceToken());
		params.put("version", WGApplication.getInstance().getVersionName());
		params.put("channel", WGApplication.getInstance().getAppChannel());
		params.put("platform", AppSettings.PLATFORM);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A null stream calls neither listener method.
					InputStream is = request.post(null, entity, params);
					if(is != null){
						if(listener != null){
							// The whole response is read into a string before the stream is
							// closed, so onSuccess runs before close.
							listener.onSuccess(FileUtil.inputStream2String(is));
						}
						is.close();
					}
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage(), e);
					if(listener != null){
						listener.onError(e);
					}
				}
			}
		});
	}
	
	/**
	 * Follows the same flow as sendNewWork, with fileType fixed to jpg and no content or anonymous
	 * fields.
	 */
	public void updateUserPic(Bitmap image,final MultiRequestListener listener){
		final MutipartParamEntity entity = new MutipartParamEntity();
		if(image != null){
			entity.setBytes(ImageUtil.bitmap2Bytes(image,Bitmap.CompressFormat.JPEG));
			entity.setFileType("jpg");
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("fileType", "jpg");
		params.put("devicetoken", WGApplication.getInstance().getDeviceToken());
		params.put("version", WGApplication.getInstance().getVersionName());
		params.put("channel", WGApplication.getInstance().getAppChannel());
		params.put("platform", AppSettings.PLATFORM);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = request.post(null, entity, params);
					if(is != null){
						if(listener != null){
							listener.onSuccess(FileUtil.inputStream2String(is));
						}
						is.close();
					}
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage(), e);
					if(listener != null){
						listener.onError(e);
					}
				}
			}
		});
	}
	
	/**
	 * Both methods are called on the upload thread, not the main thread, so implementations must
	 * move any UI work to the main thread themselves.
	 */
	public static interface MultiRequestListener{
		public void onSuccess(String message);
		public void onError(Exception e);
	}
}
