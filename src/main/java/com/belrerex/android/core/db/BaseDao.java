/*
 * A generic data-access base that forwards every call to the ORMLite Dao in the protected dao
 * field; T is the entity type and U is its id type. Subclasses must assign dao before any method
 * is called, since each method dereferences it. Every SQLException reaches the caller unchanged.
 */
package com.belrerex.android.core.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BaseDao<T extends Serializable, U> {
	
	protected Dao<T, U> dao;  
	
	public T queryById(U id) throws SQLException{
		return dao.queryForId(id);
	}
	
	/**
	 * This is the same query as queryForFieldValuesArgs: it returns rows where every map entry
	 * equals its column, with values bound as SQL arguments.
	 */
	public List<T> queryByFieldValues(Map<String, Object> fieldValuesMap) throws SQLException{
		return dao.queryForFieldValuesArgs(fieldValuesMap);
	}
	
	public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValuesMap) throws SQLException{
		return dao.queryForFieldValuesArgs(fieldValuesMap);
	}
	
	public List<T> queryAll() throws SQLException{
		return dao.queryForAll();
	}
	
	/**
	 * Runs a COUNT query through the query builder instead of loading rows.
	 */
	public long queryCount() throws SQLException{
		return dao.queryBuilder().countOf();
	}
	
	public void save(T t) throws SQLException{
		dao.create(t);
	}
	
	public void saveOrUpdate(T t) throws SQLException{
		dao.createOrUpdate(t);
	}
	
	public void update(T t) throws SQLException{
		dao.update(t);
	}
	
	public void updateId(T t, U id) throws SQLException{
		dao.updateId(t, id);
	}
	
	public int deleteById(U id) throws SQLException{
		return dao.deleteById(id);
	}
	
	public int delete(T t) throws SQLException{
		return dao.delete(t);
	}
	
	public int delete(Collection<T> dates) throws SQLException{
		return dao.delete(dates);		
	}
	
	public int deleteIds(Collection<U> ids) throws SQLException{
		return dao.deleteIds(ids);
	}
	
	/**
	 * Works in two steps: it loads the rows matching every condition, then deletes that collection
	 * and returns the count the Dao reports.
	 */
	public int deleteByFieldValues(Map<String, Object> conditions) throws SQLException{
		return dao.delete(queryForFieldValuesArgs(conditions));
	}
	
	/**
	 * Empties the table behind this Dao with TableUtils.clearTable, using the Dao's connection
	 * source and entity class. The table itself remains.
	 */
	public void deleteAll() throws SQLException{
		TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
	}
	
	/**
	 * Values in arguments fill the statement's ? placeholders in order; the return value is the
	 * Dao's count of affected rows.
	 */
	public int executeRaw(String statement, String... arguments) throws SQLException{
		return dao.executeRaw(statement, arguments);
	}
	
	public int executeRawNoArgs(String statement) throws SQLException{
		return dao.executeRawNoArgs(statement);
	}
}
