/*
 * Static holder shared by subclasses. Its class initializer starts one background HandlerThread
 * and binds asynHandler to it, so posted work runs serially off the calling thread, and it keeps
 * disc- and memory-caching image options.
 */
package com.belrerex.android.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseAsynTask {
	
	protected static HandlerThread ht = null;
	
	protected static Handler asynHandler = null;
	
	protected static ImageLoader imageLoader = null;
	
	protected static DisplayImageOptions options = null;
	
	
	static{
		ht = new HandlerThread("BaseAsynTask");
		ht.start();
		// getLooper() is only called after start(), because the thread's looper does not exist
		// until the thread is running.
		asynHandler = new Handler(ht.getLooper());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().build();
	}
	

}
