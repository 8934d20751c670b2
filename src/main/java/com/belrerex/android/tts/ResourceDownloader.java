/*
 * Downloads a zip archive from a URL on a background thread, saves it in the offline resource
 * directory, unpacks it there and deletes the archive. The AsyncTask callbacks onPreExecute,
 * onProgressUpdate and onPostExecute each pass straight to the optional StatusListener on the UI
 * thread. The listener therefore sees a start, then progress strings, then the Boolean result.
 * Progress is a percentage or a kilobyte count while writing, then a fixed message after each
 * later step. Any exception is logged and the result is false.
 */
package com.belrerex.android.tts;

import android.os.AsyncTask;

import com.belrerex.android.Settings.HttpSettings;
import com.belrerex.android.util.FileUtil;
import com.belrerex.android.util.ZipUtils;
import com.belrerex.social.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ResourceDownloader extends AsyncTask<String, String, Boolean> {
	private static final String TAG = ResourceDownloader.class.getName();
	/**
	 * May be null; every callback checks it before forwarding.
	 */
	private StatusListener statusListener = null;
	public interface StatusListener {
		public void onPreExecute();
		public void onPostExecute(Boolean result);
		public void onProgressUpdate(String... values);
	}
	public ResourceDownloader(StatusListener statusListener) {
		super();
		this.statusListener = statusListener;
	}
	@Override
	protected void onPreExecute() {
		if(this.statusListener != null){
			this.statusListener.onPreExecute();
		}
	}
	/**
	 * 下载离线讯飞语音合成资源并解压到资源目录
	 * @param params 第一个参数为资源压缩包地址
	 * @return 下载并解压成功返回true
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// The URL is the first execute() argument; with no arguments the array access throws,
			// and the last catch returns false.
			URL url = new URL(params[0]);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("Content-type", "application/zip");
			urlConn.setRequestProperty("Accept-Encoding", HttpSettings.ACCEPT_ENCODING);
			String contentLengthStr = urlConn.getHeaderField("Content-Length");
			urlConn.getContentLength();
			// No length header (chunked or compressed transfer) gives -1, and progress counts KB.
			final long contentLength = contentLengthStr == null ? -1 : Long.parseLong(contentLengthStr);
			InputStream is = urlConn.getInputStream();
			// Asking for gzip or deflate by hand turns off the connection's own unpacking.
			if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			} else if ("deflate".equalsIgnoreCase(urlConn.getContentEncoding())) {
				is = new InflaterInputStream(is);
			}
			// When external storage is not mounted the directory is null. The getAbsolutePath call
			// below then throws and the last catch returns false, if writing has not already
			// failed.
			File tmpZipFile = new File(WGStorageUtils.getIflytekResourceDir(), "resource.zip");
			FileUtil.writeToFile(tmpZipFile, is, new FileUtil.WriteListener() {
				@Override
				public void onWriteSizeChanged(long writeSize) {
					// With a length of 2,000,000 bytes and 500,000 written this gives
					// 100*500000/2000000 = "25%"; multiplying first keeps the integer result from
					// falling to 0. With no length, 300,000 bytes gives 300000/1024 = "292KB". The
					// > 0 test also avoids dividing by zero.
					publishProgress(contentLength > 0 ? 100 * writeSize / contentLength + "%" : writeSize / 1024 + "KB");
				}
			});
			publishProgress("下载完成，正在解压，请稍候");
			ZipUtils.upZipFile(tmpZipFile, WGStorageUtils.getIflytekResourceDir().getAbsolutePath());
			publishProgress("解压完成，正在删除临时文件，请稍候");
			tmpZipFile.delete();
			publishProgress("离线资源文件下载完成");
			return true;
		} catch (MalformedURLException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		// Reached only after one of the catches above has logged an exception.
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if(this.statusListener != null){
			this.statusListener.onPostExecute(result);
		}
	}
	@Override
	protected void onProgressUpdate(String... values) {
		if(this.statusListener != null){
			this.statusListener.onProgressUpdate(values);
		}
	}
	
}
