/*
 * Reads banner rows through an ORMLite DAO handed in by the caller, which is kept in the base
 * class's dao field.
 */
package com.belrerex.android.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belrerex.android.core.db.BaseDao;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class BannerEntityDao extends BaseDao<BannerEntity, Integer> {
 
	private static final String TAG = BannerEntityDao.class.getCanonicalName();
	
	public BannerEntityDao(Dao<BannerEntity, Integer> dao) {
		this.dao = dao;
	}

	public  List<BannerEntity> queryBanner() throws SQLException {
		QueryBuilder<BannerEntity, Integer> queryBuilder = dao.queryBuilder();
		// Ascending, so the lowest order value comes first; the SQL is logged before the query
		// runs.
		queryBuilder.orderBy("order", true);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}
}
