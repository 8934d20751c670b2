/*
 * Singleton that saves incoming lists of news or knowledge items to the database and then queues
 * them for the inherited caching chain. add posts each save to its own HandlerThread, so saves run
 * one at a time off the caller's thread, while downloads run on the base handler created with the
 * instance.
 */
package com.belrerex.android.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.social.util.LogUtil;

import java.util.List;

public class CacheTask extends BaseTask {

	private static final String TAG = CacheTask.class.getName();

	private HandlerThread ht = null;

	private Handler mHandler = null;

	private static CacheTask mInstance = null;

	protected CacheTask() {
		ht = new HandlerThread("CacheTask");
		ht.start();
		mHandler = new Handler(ht.getLooper());
	}

	public static CacheTask getmInstance() {
		if (mInstance == null) {
			mInstance = new CacheTask();
		}
		return mInstance;
	}

	public void add(final List list) {
		add(list, -1);
	}

	/**
	 * topicId -1, passed by the one-argument add, leaves each news item's topic unchanged;
	 * knowledge items ignore it.
	 */
	public void add(final List list, final int topicId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				saveEntityToDb(list, topicId);
			}
		});
	}

	private synchronized void saveEntityToDb(final List list, int topicId) {
		if (list == null || list.isEmpty()) {
			return;
		}

		LogUtil.i(TAG,
				String.valueOf(list.size()));
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof NewsEntity) {
				NewsEntity news = (NewsEntity) (obj);
				news.setPictureListStringValues(CacheTools
						.getPictureListStringValues(news.getPicurlList()));

				if (topicId != -1) {
					news.setTopicId(topicId);
				}
				DBNewsLogic.saveOrUpdateNews(news);

			} else {
				KnowledgeEntity knowledge = (KnowledgeEntity) obj;
				knowledge.setPictureListStringValues(CacheTools
						.getPictureListStringValues(knowledge.getPicurlList()));
				DBKnowLogic.saveOrUpdateKnow(knowledge);
			}
		}

		LogUtil.i(TAG, "保存列表成功");
		// An empty queue means no item is in progress, so download is posted to start the chain;
		// otherwise the items are only appended and are reached after the earlier ones.
		if (newsQueue.isEmpty()) {
			newsQueue.addAll(list);
			handler.post(download);
		} else {
			newsQueue.addAll(list);
		}

	}

}
