/*
 * Caches news and knowledge items one at a time from a shared queue. The download runnable reads
 * the head of newsQueue and starts a page download whose text goes to that item's cache file. For
 * news it also starts up to three image loads that only fill the image cache. Each started job
 * raises asycTaskCount, and each reported end lowers it in asycTaskComplete, which posts download
 * again at zero, so items run in sequence on handler; subclasses fill newsQueue and post download,
 * and terminateTask halts the chain.
 */
package com.belrerex.android.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.toolbox.DownloadTools;
import com.belrerex.android.util.FileUtil;
import com.belrerex.android.util.JsoupUtil;
import com.belrerex.social.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseTask {

	private static final String TAG = BaseTask.class.getName();

	/**
	 * Cache file of the item in progress, set when it starts and read later by callback.onSuccess,
	 * so the next item must not start before the counter returns to zero.
	 */
	protected File saveFile = null;

	/**
	 * Jobs started for the current item and not yet ended: one page download plus zero, one or
	 * three image loads.
	 */
	private int asycTaskCount = 0;

	/**
	 * Set by terminateTask; once true, jobs that end no longer post the next item.
	 */
	private boolean stopFlag = false;

	protected Runnable download = new Runnable() {
		@Override
		public void run() {
			if (WGApplication.getInstance().networkIsAvailable()) {
				Object obj = getCurrentNews();
				if (obj != null) {
					try {
						if (obj instanceof NewsEntity) {
							NewsEntity news = (NewsEntity) obj;
							LogUtil.i(TAG, "开始缓存新闻数据，新闻:[id=" + news.getId() + "]");
							saveFile = CacheTools.getNewsCacheFile(news.getId());

							FileUtil.obtainFile(saveFile);
							LogUtil.i(TAG, "开始缓存新闻详情,新闻:[id=" + news.getId() + "]");
							asycTaskCount += 1;
							DownloadTools.getInstance().downloadString(
									news.getFrom(), callback);

							pictures = news.getPicurlList();

							// One or two pictures load only the first; three or more load the
							// first three. Example: 2 pictures give a count of 2, and 5 pictures
							// give 4.
							if (pictures != null && !pictures.isEmpty()) {
								LogUtil.i(TAG, "新闻中存在 " + pictures.size()
										+ "张图片,新闻:[id=" + news.getId() + "]");
								asycTaskCount += 1;
								imageLoader.loadImage(pictures.get(0).trim(),
										options, listener);
								LogUtil.i(TAG, "第一张图片加入缓存队列,新闻:[id="
										+ news.getId() + "]");
								if (pictures.size() >= 3) {
									asycTaskCount += 1;
									imageLoader.loadImage(pictures.get(1)
											.trim(), options, listener);
									LogUtil.i(TAG, "第二张图片加入缓存队列,新闻:[id="
											+ news.getId() + "]");
									asycTaskCount += 1;
									imageLoader.loadImage(pictures.get(2)
											.trim(), options, listener);
									LogUtil.i(TAG, "第三张图片加入缓存队列,新闻:[id="
											+ news.getId() + "]");

								}
							}

						} else {
							// Any object that is not a NewsEntity is cast here; one of another
							// type throws ClassCastException, and the catch below drops it.
							KnowledgeEntity know = (KnowledgeEntity) obj;
							saveFile = CacheTools.getKnowCacheFile(know.getId());

							asycTaskCount += 1;
							DownloadTools.getInstance().downloadString(
									know.getFrom(), callback);
						}

						// This is reached only when no exception was thrown.
						newsQueue.remove(0);
					} catch (Exception e) {
						LogUtil.e(TAG, e.getMessage(), e);
						// The item is dropped. A start that threw after raising the count counts as
						// ended, so the next item follows the downloads already started.
						newsQueue.remove(0);
						if (asycTaskCount > 0)
							asycTaskComplete();
						else
							handler.post(download);
					}
				} else {
					LogUtil.i(TAG, "当前数据缓存完成");
				}
			} else {
				LogUtil.i(TAG, "网络连接不存在, 3秒后重试");
				handler.postDelayed(download, 3000L);
			}

		}
	};

	/**
	 * Every outcome except a start ends a job, so a failed or cancelled image still lets the queue
	 * advance.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			LogUtil.e("com.belrerex.core.BaseService", imageUri, failReason.getCause());
			asycTaskComplete();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			asycTaskComplete();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			asycTaskComplete();
		}
	};

	// Starts the next queued item once all pending downloads of the current one have finished.
	private void asycTaskComplete() {
		asycTaskCount -= 1;
		// Example: a news item with three or more pictures raises the count to 4, and only the
		// fourth ending brings it to 0 and starts the next item.
		if (asycTaskCount == 0 && !stopFlag) {
			handler.post(download);
		}
	}

	/**
	 * Ends the page download. The text is written after JsoupUtil replaces its images, and a write
	 * error is only logged, so the job still counts as ended.
	 */
	private final DownloadTools.Callback callback = new DownloadTools.Callback() {

		@Override
		public void onSuccess(String source) {
			String result = JsoupUtil.replaceImageToDefault(source);
			try {
				FileUtil.writeStringToFile(result, saveFile);
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			asycTaskComplete();
		}

		@Override
		public void onFail(Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			asycTaskComplete();
		}
	};

	private Object getCurrentNews() {
		if (newsQueue != null && !newsQueue.isEmpty()) {
			return newsQueue.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Both steps are needed: removing the callback drops a pending start or a network retry, and
	 * the flag keeps running jobs from posting a new one.
	 */
	public void terminateTask() {
		handler.removeCallbacks(download);
		stopFlag = true;
	}

	protected List newsQueue = new ArrayList();

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected FileNameGenerator fileNameGenerator;

	protected HandlerThread ht;

	protected Handler handler;

	protected List<String> pictures;

	protected String picName;

	/**
	 * new Handler() binds to the Looper of the constructing thread, so download runs on that
	 * thread, and construction fails on a thread without a Looper.
	 */
	protected BaseTask() {
		FileUtil.obtainDir(CacheTools.getNewsCacheDir());
		FileUtil.obtainDir(CacheTools.getKnowCacheDir());
		fileNameGenerator = new HashCodeFileNameGenerator();
		handler = new Handler();
	}
	
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stop();
	}
}
