/*
 * Splits navigation items into two lists by their selected flag, each sorted by orderId ascending,
 * and can empty the whole table.
 */
package com.belrerex.android.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.belrerex.android.core.db.BaseDao;
import com.belrerex.android.entity.NavigateItem;

import java.sql.SQLException;
import java.util.List;

public class ChannelEntityDao extends BaseDao<NavigateItem, Integer> {

	public ChannelEntityDao(Dao<NavigateItem, Integer> dao) {
		this.dao = dao;
	}

	public List<NavigateItem> queryUserChannel() throws SQLException{
		QueryBuilder<NavigateItem, Integer> queryBuilder = dao.queryBuilder();
		// Only rows with selected equal to 1 are returned here; a row holding any value other than
		// 1 or 0 appears in neither this list nor the one from queryOtherChannel.
		queryBuilder.orderBy(
				"orderId", true)
				.where()
				.eq("selected", 1);

		return queryBuilder.query();
	}

	public List<NavigateItem> queryOtherChannel() throws SQLException{
		QueryBuilder<NavigateItem, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy(
				"orderId", true)
				.where()
				.eq("selected", 0);
		
		return queryBuilder.query();
	}
	
	
	public void deleteAllData() throws SQLException{
		// Removes every row but keeps the table itself.
		TableUtils.clearTable(dao.getConnectionSource(), NavigateItem.class);
	}
}
