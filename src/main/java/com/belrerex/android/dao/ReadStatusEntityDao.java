/*
 * Trims read-status rows by their read time.
 */
package com.belrerex.android.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.belrerex.android.core.db.BaseDao;
import com.belrerex.android.entity.ReadStatusEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;

public class ReadStatusEntityDao extends BaseDao<ReadStatusEntity, String> {

	private static final String TAG = ReadStatusEntityDao.class
			.getCanonicalName();

	public ReadStatusEntityDao(Dao<ReadStatusEntity, String> dao) {
		this.dao = dao;
	}

	public void deleteDataByCreateTime(long createTime) throws SQLException {
		DeleteBuilder<ReadStatusEntity, String> deleteBuilder = dao
				.deleteBuilder();
		// Strictly less than: a cutoff of 1000 deletes rows read at 999 and earlier but keeps a
		// row read at exactly 1000. The parameter is compared with readTime, not with any
		// createTime column.
		deleteBuilder.where().lt("readTime", createTime);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}
}
