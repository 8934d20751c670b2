/*
 * A WebView that tells an optional LoadListener when a page has finished loading. The constructor
 * configures the settings and installs both clients. Network images stay blocked until
 * onPageFinished lifts the block, and the chrome client records load progress for getProgress.
 * loadUrl remembers the last address so reloadUrl can load it again; before any loadUrl that
 * address is still null.
 */
package com.belrerex.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
public class DetailsWebView extends WebView {
	public static final int START = 1;
	public static final int FINISH = 2;
	public static final int ERROR = 3;
	private String       url        = null;
	private WebSettings  webSettings;
	private WebViewClient webViewClient = new WebViewClient() {
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }
	    @Override
        public void onPageFinished(WebView view, String url) {
	        // Lifts the block set in the constructor, so images are fetched only after the page
	        // text has loaded.
	        webSettings.setBlockNetworkImage(false);
            // Both this callback and onProgressChanged at 100 call onLoadingComplete, so a
            // listener may be notified more than once for one page.
            if (listener != null)
                listener.onLoadingComplete();
        }
	    @Override
        public void onReceivedError(WebView  view, int  errorCode, String  description,
	            String failingUrl) {

        }
	    @Override
        public boolean shouldOverrideUrlLoading(WebView  view, String  url) {
	        // Keeps every followed link inside this view; returning true tells WebView the
	        // navigation was handled here.
	        view.loadUrl(url);
            return true;
        }
	};
    private LoadListener listener;
    private int progress = 0;
	private WebChromeClient webChrome = new WebChromeClient() {
        
        public void onProgressChanged(WebView view, int newProgress) {
            //记录新进度  

            System.out.println("webView进度"+newProgress);  
            progress = newProgress;
            super.onProgressChanged(view, newProgress);  
            if (newProgress == 100 && listener != null) {
                listener.onLoadingComplete();
            }
        }  
	};
	public DetailsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webSettings = this.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		//页面加载完成后再加载图片
		webSettings.setBlockNetworkImage(true);
		// Uses cached content whenever it is present, even if stale, and goes to the network only
		// on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		setWebChromeClient(webChrome);
		setWebViewClient(this.webViewClient);
		setFocusable(false);
		
		webSettings.setAllowFileAccess(true);
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
	}
	
	public void setWebSize(WebSettings.TextSize size) {
	    if (webSettings != null)
	        webSettings.setTextSize(size);
	}
	@Override
	public void loadUrl(String url) {
		this.url = url;
		super.loadUrl(url);
	}
	
	/**
	 * 重新加载上次的地址
	 */
	public void reloadUrl() {
		// Calls the superclass directly, so the remembered address stays unchanged.
		super.loadUrl(url);
	}
	/**
	 * 获取进度
	 */
	@Override
	public int getProgress() {
	    // Returns the value last stored by onProgressChanged, which is 0 until the first callback.
	    return progress;
	}
    public void setListener(
            LoadListener listener) {
        this.listener = listener;
    }
    public interface LoadListener{
        public void onLoadingComplete();
    }
}
