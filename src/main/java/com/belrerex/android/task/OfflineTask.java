/*
 * Singleton that prepares offline reading of the user's channels. startOffLine requests the first
 * channel's news, and each response, successful or failed, requests the next, so only one request
 * is out at a time. Saved news is added to newsQueue. After the last channel answers, total is
 * fixed at the queue size and the inherited download chain caches each item, while getProgress
 * reports how much of the queue has been taken.
 */
package com.belrerex.android.task;

import com.android.volley.VolleyError;
import com.belrerex.android.Constance;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.List;

public class OfflineTask extends BaseTask {

	private final static String TAG = OfflineTask.class.getName();

	private int total = 0;

	/**
	 * -1 when idle or stopped, -2 from startOffLine while fetching, then a percentage once total
	 * is non-zero.
	 */
	private int progress = -1;

	private static OfflineTask mInstance = null;

	private List<NavigateItem> channels = null;

	private OfflineTask() {

	}

	public static OfflineTask getInstance() {
		if (mInstance == null) {
			mInstance = new OfflineTask();
		}
		return mInstance;
	}

	/**
	 * Items leave the queue when their downloads start, so 100 means all have started, not
	 * finished. Example: total 40 with 30 left gives (40-30)*100/40 = 25; integer division rounds
	 * down, so total 3 with 2 left gives 33.
	 */
	public int getProgress() {
		if (total != 0) {
			if (!newsQueue.isEmpty()) {
				progress = (total - newsQueue.size()) * 100 / total;
			} else {
				progress = 100;
			}
		}

		return progress;
	}

	public void startOffLine() {
		progress = -2;
		channels = DBChannelLogic.getUserChannels();
		if (channels != null && !channels.isEmpty()) {
			getNewsByCatagory(channels.get(0).getId());
			// Removing the requested channel leaves only channels still to fetch.
			channels.remove(0);
		} else {
			progress = -1;
		}
	}

	public void stopOffline() {
		newsQueue.clear();
		total = 0;
		progress = -1;
		// Responses still pending find no channel list and neither fetch on nor start a download.
		channels = null;
		handler.removeCallbacks(download);
	}

	/**
	 * Unlike stopOffline, keeps channels and any posted download, so a fetch in progress goes on
	 * and refills the queue.
	 */
	public void reset() {
		newsQueue.clear();
		total = 0;
		progress = -1;
	}

	private final ResponseAdapter listener = new ResponseAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity result = GsonUtil.jsonToObject(
						response.toString(), RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(result.getErrorCode())) {
					// The server payload is turned back into JSON text and parsed as a list of
					// NewsEntity through the type token.
					List<NewsEntity> news = GsonUtil
							.jsonToList(GsonUtil.toJson(result.getServerJson()),
									Constance.TYPE_TOKEN_NEWS_LIST);
					if (news != null && !news.isEmpty()) {

						for (NewsEntity _news : news) {
							_news.setPictureListStringValues(CacheTools
									.getPictureListStringValues(_news
											.getPicurlList()));
							DBNewsLogic.saveOrUpdateNews(_news);
							LogUtil.i(TAG, "保存新闻内容成功,新闻:[id="
									+ _news.getId() + "]");
						}

						newsQueue.addAll(news);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}

			// Channels are requested one after another, each from the previous response. A
			// response whose errorCode is not "0", or that cannot be read or saved, is skipped
			// like a failed one.
			if (channels != null && !channels.isEmpty()) {
				getNewsByCatagory(channels.get(0).getId());
				channels.remove(0);
			} else if (channels != null) {
				// total is fixed only after the last channel, so progress measures download work
				// rather than fetching.
				total = newsQueue.size();
				handler.post(download);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);

			if (channels != null && !channels.isEmpty()) {
				getNewsByCatagory(channels.get(0).getId());
				channels.remove(0);
			} else if (channels != null) {
				total = newsQueue.size();
				handler.post(download);
			}
		}
	};

	private void getNewsByCatagory(int catagoryId) {
		NewsLogic.requestOfflineNews(catagoryId, listener);
	}
}
