/*
 * Downloads a fixed plugin APK with the system DownloadManager and opens the package installer on
 * it when the download succeeds. downloadId is the shared state: -1 means no download is pending.
 * downloadPlugin starts a download only then, registers the completion receiver and records the
 * id. The receiver reacts only to the completion broadcast for that id, then unregisters itself
 * and resets downloadId so a later call can download again.
 */
package com.belrerex.android.toolbox;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.belrerex.android.util.SysContentUtil;

public class TTSPluginDownloadTools {
	private final static String PLUGIN_URL_STRING = "http://m.newsportal.example/lx_v1.0.1189_21010011_lite.apk";
	private static TTSPluginDownloadTools tools;
	private DownloadManager dm = null;
	private long downloadId = -1L;
	private DownloadPluginReceiver receiver = new DownloadPluginReceiver();
	/**
	 * Kept from the first getInstance call; later calls ignore the Context they pass.
	 */
	private Context context;

	private TTSPluginDownloadTools(Context context) {
		this.context = context;
		dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static TTSPluginDownloadTools getInstance(Context context) {
		if (null == tools) {
			tools = new TTSPluginDownloadTools(context);
		}
		return tools;
	}

	/**
	 * 加载插件
	 * 
	 * @return 是否开始了新的下载
	 */
	public boolean downloadPlugin() {
		if (-1 == downloadId) {
			Uri uri = Uri.parse(PLUGIN_URL_STRING);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(true);
			request.setDescription("正在下载语音播放插件");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(false);
			request.setTitle("新闻速览");
			request.setDestinationInExternalPublicDir("/Download/", "lx_wg.apk");
			// Registered before enqueue so the completion broadcast cannot arrive before anyone
			// listens; it stays registered until the matching completion comes in.
			context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			downloadId = dm.enqueue(request);
			return true;
		}
		return false;
	}

	/**
	 * 下载完成以后的广播接收者
	 * 
	 */
	class DownloadPluginReceiver extends BroadcastReceiver {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			// Broadcasts for other downloads are ignored; -1 is the fallback when the id extra is
			// missing.
			if (id != -1 && id == downloadId && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
				if (c != null) {
					// The installer is started only for a download that is still there and succeeded.
					if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
						// From HONEYCOMB on, the local filename column gives the path directly;
						// older versions resolve the local URI to a path through SysContentUtil.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mIntent.setDataAndType(Uri.parse("file://" + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))), "application/vnd.android.package-archive");
						} else {
							String file = SysContentUtil.getPath(context, Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
							mIntent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
						}
						// NEW_TASK is needed because the activity is started from a receiver
						// context, not from an activity.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);
					}
					c.close();
				}
				// Unregistering and resetting happen even when the download failed or its row is
				// gone, so downloadPlugin can start a fresh download afterwards.
				context.unregisterReceiver(receiver);
				downloadId = -1L;
			}
		}
	}
}
