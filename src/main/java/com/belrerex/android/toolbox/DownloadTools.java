/*
 * Fetches text pages over HTTP one at a time on a single background looper thread and reports each
 * result through a Callback. getInstance lazily creates the instance and its HandlerThread.
 * downloadString only queues a Runnable, so it returns at once, and the callback methods run on
 * the download thread rather than the caller's. The whole response body is read into one String by
 * FileUtil.
 */
package com.belrerex.android.toolbox;

import android.os.Handler;
import android.os.HandlerThread;

import com.belrerex.android.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTools {

	private static DownloadTools downloadTools;
	private Handler handler;

	public interface Callback {
		public void onSuccess(String htmlString);

		public void onFail(Exception e);
	}

	private DownloadTools() {
		if (handler == null) {
			HandlerThread ht = new HandlerThread("download");
			ht.start();
			// The Handler is bound to the new thread's looper, so posted downloads run one after
			// another in the order they were posted.
			handler = new Handler(ht.getLooper());
		}
	}

	public static DownloadTools getInstance() {
		if (downloadTools == null) {
			downloadTools = new DownloadTools();
		}
		return downloadTools;
	}

	public void downloadString(final String htmlUrl, final Callback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				URL url;
				HttpURLConnection urlConn;
				BufferedReader buffer = null;
				try {
					url = new URL(htmlUrl);
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setRequestProperty("Content-type", "text/html");
					urlConn.setRequestProperty("Accept-Charset", "utf-8");
					urlConn.setRequestProperty("contentType", "utf-8");
					String htmlString = FileUtil
							.inputStream2String(urlConn.getInputStream());
					// Runs on the download thread; work that touches views must be posted back to
					// the main thread.
					callback.onSuccess(htmlString);
				} catch (MalformedURLException e) {
					// Only these two exception kinds reach onFail; runtime exceptions, including
					// ones thrown by the callback itself, are not caught here.
					callback.onFail(e);
				} catch (IOException e) {
					callback.onFail(e);
				} finally {
					if (null != buffer)
						try {
							buffer.close();
						} catch (IOException e) {
						}
				}
			}
		});
	}

}
