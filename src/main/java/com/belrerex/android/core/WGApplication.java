/*
 * Sets up the process at start and then holds shared objects that are built on first use. onCreate
 * initializes the imported SDKs and helper tools, starts TTSService and configures ImageLoader.
 * After that, other code reaches a Volley request queue, a database helper, display metrics and
 * cached device and package values through the static getInstance, which returns null until the
 * platform has run onCreate. The two network checks ask ConnectivityManager again on every call
 * and cache nothing.
 */
package com.belrerex.android.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.core.db.DBHelper;
import com.belrerex.android.core.http.WGStringRequest;
import com.belrerex.android.service.TTSService;
import com.belrerex.android.toolbox.BDLocationTools;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.FileUtil;
import com.belrerex.social.util.LogUtil;

import java.io.File;

public class WGApplication extends Application {
	private static final String TAG = "com.belrerex.android.core.WGApplication";
	private static WGApplication app;
	private RequestQueue mRequestQueue;
	private static File imageCacheDir = null;
	private String appChannel;
	private String deviceToken;
	private String versionName;
	private DBHelper dbHelper;
	private DisplayMetrics metrics; 

	@Override
	public void onCreate() {
		super.onCreate();
		// This is stored first because initImageLoader passes app to StorageUtils and
		// getRequestQueue passes it to Volley. Moving it below those calls would hand them null.
		app = this;
		MobclickAgent.openActivityDurationTrack(false);
        SpeechUtility.createUtility(WGApplication.this, "appid=YOUR_IFLYTEK_APPID");  
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this); 
		
		BDLocationTools.init(this);
		// onCreate runs once per process, so the service is started at each process launch from
		// the application context.
		startService(new Intent(this,TTSService.class));
		initUmeng();
		initImageLoader();
		ShareTools.init(getApplicationContext());
	}

	private void initUmeng() {
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	private void initImageLoader() {
		// The images folder sits under the app's StorageUtils cache directory. getImageCacheDir
		// returns null until this line has run.
		imageCacheDir = new File(StorageUtils.getCacheDirectory(app), "images");
		FileUtil.obtainDir(imageCacheDir);
		// Two loader threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3, and take tasks in FIFO
		// order. Memory holds only one decoded size per image, and the disc cache has no size
		// limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.threadPoolSize(2)
				.discCache(new UnlimitedDiscCache(imageCacheDir))
				.build();

		// 初始化ImageLoader 
		ImageLoader.getInstance().init(config);
	}

	public static WGApplication getInstance() {
		return app;
	}

	/**
	 * The queue is built on the first call and reused, so every request from addToRequestQueue
	 * goes into this one queue.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(app);
		}

		return mRequestQueue;
	}

	public Request<String> addToRequestQueue(WGStringRequest req) {
		return getRequestQueue().add(req);
	}

	public static File getImageCacheDir() {
		return imageCacheDir;
	}

	/**
	 * Reads the channel meta-data entry once and caches it. If meta-data is missing or empty,
	 * nothing is assigned: null is returned and the lookup repeats on the next call. The "hd"
	 * default applies only when the package itself cannot be found.
	 */
	public String getAppChannel() {
		if(appChannel == null){
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if(appInfo.metaData!=null && !appInfo.metaData.isEmpty()){
					appChannel = appInfo.metaData.getString("UMENG_CHANNEL");
				}
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.w(TAG, e.getMessage());
				appChannel = "hd";//默认的渠道
			}
		}
		return appChannel;
	}

	/**
	 * A null result from getDeviceId is not kept, so the next call queries TelephonyManager again.
	 */
	public String getDeviceToken() {
		if(deviceToken == null){
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceToken =  tm.getDeviceId();
		}
		return deviceToken;
	}

	/**
	 * The "v1.0.0" fallback is used only when package info cannot be read, and it is then cached
	 * like a real version.
	 */
	public String getVersionName() {
		if(versionName == null){
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.w(TAG, e.getMessage(), e);
				versionName = "v1.0.0";
			}
		}
		return versionName;
	}

	/**
	 * One helper exists per process, built with the application instance on first request.
	 */
	public DBHelper getDbHelper(){
		if(dbHelper == null){
			dbHelper = new DBHelper(WGApplication.getInstance());
		}
		return dbHelper;
	}

	/**
	 * Returns false when there is no active network; otherwise it returns that network's
	 * isAvailable flag.
	 */
	public boolean networkIsAvailable(){
		ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
	/**
	 * Returns the ConnectivityManager type constant of the active network, for example TYPE_WIFI,
	 * or -1 when none is active.
	 */
	public int getNetworkInfo(){
		ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.getType();
		}
		return -1;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only decoded images in memory are dropped; files in imageCacheDir remain.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * The default display is measured on the first call and the same object is returned
	 * afterwards, so later display changes are not re-read.
	 */
	public DisplayMetrics getMetrics(){
		if(metrics == null){
			metrics = new DisplayMetrics();  
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}
}
