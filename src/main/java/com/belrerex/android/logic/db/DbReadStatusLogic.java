/*
 * Records which news items have been read, as one row per item keyed by id and category joined
 * with a hyphen and stamped with the read time. saveReadStatus writes or refreshes a row, and
 * queryReadStatus treats any existing row as read. deleteExpiredData removes rows older than 30
 * days. All three go through one lazily created ReadStatusEntityDao.
 */
package com.belrerex.android.logic.db;

import com.j256.ormlite.dao.Dao;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.dao.ReadStatusEntityDao;
import com.belrerex.android.entity.ReadStatusEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;

public class DbReadStatusLogic {

	private static final String TAG = DbReadStatusLogic.class.getName();

	private static ReadStatusEntityDao readStatusDao;

	/**
	 * 
	 * 获得readStatusDao.
	 * 
	 */
	private static ReadStatusEntityDao getReadStatusDao() throws SQLException {
		if (readStatusDao == null) {
			Dao<ReadStatusEntity, String> dao = WGApplication.getInstance()
					.getDbHelper().getDao(ReadStatusEntity.class);
			readStatusDao = new ReadStatusEntityDao(dao);
		}
		return readStatusDao;
	}

	/**
	 * 
	 * 保存阅读状态.
	 * 
	 */
	public static void saveReadStatus(String id, int categoryId) {
		try {
			ReadStatusEntity readStatus = new ReadStatusEntity();
			readStatus.setNcKey(getNcKey(id, categoryId));
			readStatus.setReadTime(System.currentTimeMillis());
			getReadStatusDao().saveOrUpdate(readStatus);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 查询阅读状态.
	 * 
	 */
	public static boolean queryReadStatus(String id, int categoryId) {

		try {
			ReadStatusEntity temp = getReadStatusDao().queryById(
					getNcKey(id, categoryId));
			// The row's presence alone counts and its read time is not checked; a failed query
			// reads as unread.
			if (temp != null) {
				return true;
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
		return false;
	}

	/**
	 * 
	 * 删除过期数据30天
	 */
	public static void deleteExpiredData() {
		try {
			//30天的过期数据
			long expiredTime = System.currentTimeMillis() - 30L*24*60*60*1000;
			getReadStatusDao().deleteDataByCreateTime(expiredTime);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 获得唯一key.
	 * 
	 */
	private static String getNcKey(String id, int categoryId) {
		// Concatenation turns a null id into "null", so a null id gives "null-5" instead of
		// throwing.
		return id + "-" + categoryId;
	}

}
