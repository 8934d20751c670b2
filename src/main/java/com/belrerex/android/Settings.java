/*
 * Groups fixed configuration values into nested static holder classes for HTTP requests, the
 * platform and boot screen, and the speech engine's id and offline resource location.
 */
package com.belrerex.android;

public class Settings {
	
	/**
	 * HttpClient with http相关配置
	 *
	 */
	public static class HttpSettings {
		public static final String ACCEPT_CHARSET = "UTF-8";
		
		public static final String CONTENT_TYPE = "application/html";
		
		public static final String ACCEPT_ENCODING = "gzip,deflate";
		
		public static final int MULTIPART_REQUEST_CONNECT_TIMEOUT = 120 * 1000;
		
		public static final String USER_AGENT = "belrerex_app/1.0";
	}
	
	public static class AppSettings {
		public static final String PLATFORM = "Android";
		
		public static final String BOOT_SCREEN_IMAGE = "homeImage.png";
	}
	
	public static class IflytekSettings {
		
		public static final String APP_ID = "YOUR_IFLYTEK_APP_ID";
		
		/**
		 * Resolved once when the class loads; if the belrerex.voice.url system property is set, it
		 * replaces the built-in default.
		 */
		public static final String LOCAL_RESOURCE_URL = System.getProperty("belrerex.voice.url", "http://m.newsapp.example/tts_local_resource.zip");
	}
}
