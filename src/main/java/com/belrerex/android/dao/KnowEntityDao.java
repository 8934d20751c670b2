/*
 * Reads knowledge rows newest first by createTime, either all of them or a capped count, and
 * rewrites one row's read count.
 */
package com.belrerex.android.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.belrerex.android.core.db.BaseDao;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class KnowEntityDao extends BaseDao<KnowledgeEntity, String> {

	private static final String TAG = KnowEntityDao.class.getCanonicalName();

	public KnowEntityDao(Dao<KnowledgeEntity, String> dao) {
		this.dao = dao;
	}

	public List<KnowledgeEntity> queryAllKnow() throws SQLException {
		QueryBuilder<KnowledgeEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("createTime", false);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}

	public List<KnowledgeEntity> queryKnowByLimitOffset(long limitOffSet) throws SQLException {
		QueryBuilder<KnowledgeEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("createTime", false);
		// Only a limit is set, no offset, so a value of 20 returns the 20 newest rows on every
		// call.
		queryBuilder.limit(limitOffSet);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}
	
	public void updateKnowReadNum(String knowID, String readNum) throws SQLException {
		UpdateBuilder<KnowledgeEntity, String> updateBuilder = dao.updateBuilder();  
		// The column is set from a string and applied where id equals knowID, so an id with no row
		// changes nothing.
		updateBuilder.updateColumnValue("readNum", readNum);  
		updateBuilder.where().eq("id", knowID);  
		LogUtil.i("123", updateBuilder.prepareStatementString());
		// Runs the statement; the count of updated rows is not returned.
		updateBuilder.update();  
		
	}

}
