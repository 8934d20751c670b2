/*
 * Opens the app's SQLite database through ORMLite at schema version 4. A fresh install creates
 * five entity tables. Upgrades drop and recreate selected tables, which discards their rows. An
 * SQLException on either path is logged and swallowed, so the table steps after it in that call
 * are skipped and the caller sees no error.
 */
package com.belrerex.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.ReadStatusEntity;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String TAG = "com.belrerex.android.core.db.DBHelper";

	private static final String DB_NAME = "nweiguan.db";
	/**
	 * Raising this number makes the platform call onUpgrade with the stored version and this one.
	 */
	private static final int DB_VERSION = 4;
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase, ConnectionSource connectionsource) {
		try {  
			TableUtils.createTable(connectionsource, NavigateItem.class);
			TableUtils.createTable(connectionsource, BannerEntity.class);
			TableUtils.createTable(connectionsource, NewsEntity.class);
			TableUtils.createTable(connectionsource, KnowledgeEntity.class);
			TableUtils.createTable(connectionsource, ReadStatusEntity.class);
		} catch (SQLException e) {  
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try { 
			if(oldVersion == 1){
				TableUtils.dropTable(connectionSource, NewsEntity.class, true);
				TableUtils.createTable(connectionSource, NewsEntity.class);
				TableUtils.createTable(connectionSource, BannerEntity.class);
			}
			if(oldVersion == 2 && newVersion == 3){
				TableUtils.dropTable(connectionSource, NewsEntity.class, true);
				TableUtils.createTable(connectionSource, NewsEntity.class);
			}
			if(oldVersion == 2 && newVersion == 4){
				TableUtils.dropTable(connectionSource, NewsEntity.class, true);
				TableUtils.createTable(connectionSource, NewsEntity.class);
				TableUtils.dropTable(connectionSource, KnowledgeEntity.class, true);
				TableUtils.createTable(connectionSource, KnowledgeEntity.class);
			}
			if(oldVersion == 1 || oldVersion == 3){
				TableUtils.dropTable(connectionSource, KnowledgeEntity.class, true);
				TableUtils.createTable(connectionSource, KnowledgeEntity.class);
			}
		} catch (SQLException e) {  
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
}
