/*
 * Persists knowledge entries locally through a lazily created KnowEntityDao. Single entries are
 * saved or updated and read counts are changed by id. Stored entries are read back either in full
 * or as a comma-joined id string for the page at a given offset. SQLExceptions are logged and
 * turned into null, an empty string or no action.
 */
package com.belrerex.android.logic.db;

import com.j256.ormlite.dao.Dao;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.dao.KnowEntityDao;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DBKnowLogic {

	private static final String TAG = DBKnowLogic.class.getName();

	private static KnowEntityDao knowDao;

	/**
	 * 
	 * 获得knowDao.
	 * 
	 */
	private static KnowEntityDao getKnowEntityDao() throws SQLException {
		if (knowDao == null) {
			Dao<KnowledgeEntity, String> dao = WGApplication.getInstance()
					.getDbHelper().getDao(KnowledgeEntity.class);
			knowDao = new KnowEntityDao(dao);
		}
		return knowDao;
	}

	/**
	 * 
	 * 保存.
	 * 
	 */
	public static void saveOrUpdateKnow(KnowledgeEntity know) {

		try {
			getKnowEntityDao().saveOrUpdate(know);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 查询全部知识, 没有数据时返回null.
	 * 
	 */
	public static List<KnowledgeEntity> queryKnow() {

		List<KnowledgeEntity> temp = null;
		try {
			temp = getKnowEntityDao().queryAllKnow();
			if (temp != null && !temp.isEmpty()) {
				return temp;
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

		return null;
	}

	/**
	 * 
	 * @param offset
	 *            下标从0开始
	 * @return 1,2,3,4,5
	 */
	public static String queryKnowIdsByOffsetNum(long offset) {

		// Ids are joined with commas: ids a, b and c become "a,b,c". No rows or a failed query
		// return an empty string, not null.
		StringBuilder sb = new StringBuilder();
		List<KnowledgeEntity> temp = null;
		try {
			temp = getKnowEntityDao().queryKnowByLimitOffset(offset);
			if (temp != null && !temp.isEmpty()) {

				for (KnowledgeEntity t : temp) {
					sb.append(t.getId()).append(",");
				}
				// The list is non-empty here, so there is always a trailing comma to remove.
				sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

		return sb.toString();
	}

	/**
	 * 
	 * 修改知识阅读数.
	 * 
	 */

	public static void updateKnowReadNum(String id, String readNum) {
		try {
			getKnowEntityDao().updateKnowReadNum(id, readNum);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}

	}
}
