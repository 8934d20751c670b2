/*
 * Wraps the local news table for the feed, topic, media-source, favourite and like features, and
 * reads channel rows to decide which news to prune. Rows are looked up by an ncKey of news id and
 * category joined by a hyphen. setNcKey stamps this key onto an entity before each save, delete
 * and lookup, so the same news in two categories gives two keys. Both DAOs are created lazily
 * under synchronization and reused. Every method logs SQLExceptions instead of throwing, returning
 * null or false on failure.
 */
package com.belrerex.android.logic.db;

import com.j256.ormlite.dao.Dao;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.dao.ChannelEntityDao;
import com.belrerex.android.dao.NewsEntityDao;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DBNewsLogic {

	private static final String TAG = DBNewsLogic.class.getName();

	private static NewsEntityDao newsDao;

	private static ChannelEntityDao channelDao;

	/**
	 * 
	 * 获得newsDao.
	 * 
	 */
	public synchronized static NewsEntityDao getNewsEntityDao()
			throws SQLException {
		if (newsDao == null) {
			Dao<NewsEntity, String> dao = WGApplication.getInstance()
					.getDbHelper().getDao(NewsEntity.class);
			newsDao = new NewsEntityDao(dao);
		}
		return newsDao;
	}

	/**
	 * 
	 * 获得channelDao.
	 * 
	 */
	public synchronized static ChannelEntityDao getChannelEntityDao()
			throws SQLException {
		if (channelDao == null) {
			Dao<NavigateItem, Integer> dao = WGApplication.getInstance()
					.getDbHelper().getDao(NavigateItem.class);
			channelDao = new ChannelEntityDao(dao);
		}
		return channelDao;
	}

	/**
	 * 
	 * 存储或更新news.
	 * 
	 */
	public static void saveOrUpdateNews(NewsEntity news) {
		try {
			// setNcKey changes the passed entity, so the caller's object carries the key
			// afterwards.
			news = setNcKey(news);
			getNewsEntityDao().saveOrUpdate(news);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 查询 某个categoryid的新闻.
	 * 
	 */
	public static List<NewsEntity> queryNewsByCategoryId(int catagoryId) {
		List<NewsEntity> newsList = null;
		try {
			// Returns null only when the query throws; otherwise the DAO's result is passed
			// through as it is.
			newsList = getNewsEntityDao().queryNewsByCatagoty(catagoryId);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}

		return newsList;
	}

	/**
	 * 
	 * 删除某个类别的新闻.
	 * 
	 */
	public static void clearNewsByCategory(int category) {
		try {
			getNewsEntityDao().deleteNewsByCatagory(category);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * 
	 * 删除过期新闻. 总条数超过50条时才删除
	 * 
	 */
	public static void deleteExpriedNewsByCatagory(int catagoryId) {
		try {
			// Pruning runs only once queryCount exceeds 50, so with 50 or fewer rows nothing is
			// removed. The limit from queryExpiredMaxDateByCatagoryId for this category goes
			// straight to deleteByMaxDateAndCatagoryId.
			if (getNewsEntityDao().queryCount() > 50L) {
				long expriredMaxTime = getNewsEntityDao()
						.queryExpiredMaxDateByCatagoryId(catagoryId);
				getNewsEntityDao().deleteByMaxDateAndCatagoryId(catagoryId,
						expriredMaxTime);
			}

		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	/**
	 * 
	 * 删除过期新闻.
	 * 
	 */
	public static void deleteExpiredNews() {
		try {
			List<NavigateItem> userNaviList = getChannelEntityDao()
					.queryUserChannel();
			// deleteExpriedNewsByCatagory catches its own SQLExceptions, so one failing channel
			// does not stop this loop. A failure in the other-channel deletes below does end the
			// method early.
			for (NavigateItem nav : userNaviList) {
				deleteExpriedNewsByCatagory(nav.getId());
			}
			
			List<NavigateItem> otherNaviList = getChannelEntityDao().queryOtherChannel();
			for (NavigateItem nav : otherNaviList) {
				//未定制频道的新闻全部删除
				getNewsEntityDao().deleteByCatagoryId(nav.getId());
			}
			
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	/**
	 * 
	 * 删除不喜欢的新闻.
	 * 
	 */
	public static void deleteDislikeNews(NewsEntity news) {
		try {
			news = setNcKey(news);
			getNewsEntityDao().delete(news);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	/**
	 * 
	 * 根据topicid 查询 .
	 * 
	 */
	public static List<NewsEntity> queryNewsByTopicId(int topicId) {
		List<NewsEntity> newsList = null;
		try {
			newsList = getNewsEntityDao().queryNewsByTopicId(topicId);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
		return newsList;
	}

	/**
	 * 
	 * 删除某专题新闻.
	 * 
	 */
	public static void deleteNewsByTopicId(int topicId) {
		try {
			getNewsEntityDao().deleteByTopicId(topicId);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	public static List<NewsEntity> queryNewsByMediaSource(String mediaSource) {
		List<NewsEntity> newsList = null;
		try {
			newsList = getNewsEntityDao().queryNewsByMediaSource(mediaSource);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
		return newsList;
	}

	public static void deleteNewsByMediaSource(String mediaSource) {
		try {
			getNewsEntityDao().deleteByMediaSource(mediaSource);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 
	 * 此新闻是否收藏.
	 * 
	 */
	public static boolean checkNewsCollect(NewsEntity news) {
		// This runs outside the try, so a null news throws rather than returning false. The result
		// is true only when a stored row with this key has collectStatus 1; no row, any other
		// value or a failed query give false.
		news = setNcKey(news);
		String key = news.getNcKey();
		try {
			NewsEntity temp = getNewsEntityDao().queryById(key);
			if (temp != null) {
				if (temp.getCollectStatus() == 1) {
					return true;
				}
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
		return false;
	}

	/**
	 * 
	 * 保存新闻的收藏状态.
	 * 
	 */
	public static void saveNewCollectStatus(NewsEntity news) {
		try {
			news = setNcKey(news);
			// saveOrUpdate writes the whole entity, so the like status and other fields on this
			// object are stored along with the collect flag.
			getNewsEntityDao().saveOrUpdate(news);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	/**
	 * 
	 * 此新闻是否喜欢.
	 * 
	 */
	public static boolean checkNewsLike(NewsEntity news) {
		news = setNcKey(news);
		String key = news.getNcKey();
		try {
			NewsEntity temp = getNewsEntityDao().queryById(key);
			if (temp != null) {
				if (temp.getUserLike() == 1) {
					return true;
				}
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
		return false;
	}

	/**
	 * 
	 * 保存新闻的喜欢状态.
	 * 
	 */
	public static void saveNewLikeStatus(NewsEntity news) {
		try {
			news = setNcKey(news);
			getNewsEntityDao().saveOrUpdate(news);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

	}

	/**
	 * 
	 * 设置newskey.
	 * 
	 */
	private static NewsEntity setNcKey(NewsEntity news) {
		// For id 123 and category 5 the key is "123-5"; DbReadStatusLogic builds its read-status
		// keys the same way.
		String ncKey = news.getId() + "-" + news.getCategoryId();
		news.setNcKey(ncKey);
		return news;
	}

}
