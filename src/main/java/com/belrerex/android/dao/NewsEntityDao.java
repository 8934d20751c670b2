/*
 * Queries and deletes cached news rows by category, topic, media source or banner picture, listing
 * newest createTime first. Two of the calls can together cap a category at its newest rows:
 * queryExpiredMaxDateByCatagoryId finds the createTime of the row just past the 50 newest, and
 * deleteByMaxDateAndCatagoryId removes rows at or before a given time.
 */
package com.belrerex.android.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belrerex.android.core.db.BaseDao;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class NewsEntityDao extends BaseDao<NewsEntity, String> {

	private static final String TAG = NewsEntityDao.class.getCanonicalName();

	public NewsEntityDao(Dao<NewsEntity, String> dao) {
		this.dao = dao;
	}

	public List<NewsEntity> queryNewsByCatagoty(int catagoryId)
			throws SQLException {
		QueryBuilder<NewsEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("categoryId", catagoryId);
		queryBuilder.orderBy("createTime", false);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}

	/**
	 * Sorting createTime descending, skipping 50 and taking 1 yields the 51st newest row of the
	 * category. Example: with 60 rows it returns that row's createTime; with 50 or fewer there is
	 * no such row and 0 is returned.
	 */
	public Long queryExpiredMaxDateByCatagoryId(int catagoryId)
			throws SQLException {
		QueryBuilder<NewsEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.limit(1l)
					.offset(50l)
					.orderBy("createTime", false);

		queryBuilder.where().eq("categoryId", catagoryId);

		NewsEntity data = queryBuilder.queryForFirst();
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return data == null ? Long.valueOf(0l) : data.getCreateTime();

	}

	public List<NewsEntity> queryBannerNews() throws SQLException {
		QueryBuilder<NewsEntity, String> queryBuilder = dao.queryBuilder();
		// Both null and empty bannerPic count as no banner; only rows with some picture text
		// match.
		queryBuilder.where().isNotNull("bannerPic").and()
				.ne("bannerPic", "");
		queryBuilder.orderBy("createTime", false);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}

	public void deleteBannerNews() throws SQLException {
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		// Same filter as queryBannerNews.
		deleteBuilder.where().isNotNull("bannerPic").and()
				.ne("bannerPic", "");
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public void deleteNewsByCatagory(int catagoryId) throws SQLException {
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		// Matches the same rows as deleteByCatagoryId.
		deleteBuilder.where().eq("categoryId", catagoryId);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public void deleteByMaxDateAndCatagoryId(int categoryId,long maxDate) throws SQLException {
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		// The bound is inclusive: passing the 51st-newest time from
		// queryExpiredMaxDateByCatagoryId removes that row and all older ones, leaving 50 unless
		// other rows share that exact time. Passing 0 removes only rows timed at or before 0.
		deleteBuilder.where().eq("categoryId", categoryId).and().le("createTime", maxDate);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public void deleteByCatagoryId(int categoryId) throws SQLException {
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq("categoryId", categoryId);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	//////////////////专题////////////////////////
	public void deleteByTopicId(int topicId) throws SQLException{
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		// Topic rows are matched by topicId alone, whatever their category.
		deleteBuilder.where().eq("topicId", topicId);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public  List<NewsEntity> queryNewsByTopicId(int topicId) throws SQLException{
		QueryBuilder<NewsEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("topicId", topicId);
		queryBuilder.orderBy("createTime", false);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}

	//////////////////媒体////////////////////////
	public void deleteByMediaSource(String mediaSource) throws SQLException{
		DeleteBuilder<NewsEntity, String> deleteBuilder = dao.deleteBuilder();
		// The media source is matched by exact equality on the source column.
		deleteBuilder.where().eq("source", mediaSource);
		LogUtil.i(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public  List<NewsEntity> queryNewsByMediaSource(String mediaSource) throws SQLException{
		QueryBuilder<NewsEntity, String> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("source", mediaSource);
		queryBuilder.orderBy("createTime", false);
		LogUtil.i(TAG, queryBuilder.prepareStatementString());
		return queryBuilder.query();
	}
}
