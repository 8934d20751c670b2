/*
 * Keeps the banner list cached in the local database. saveBanners replaces every stored banner
 * with a new list in that list's order, and queryBanners reads them back. Both go through one
 * lazily built BannerEntityDao held in a static field, and both log an SQLException instead of
 * throwing it.
 */
package com.belrerex.android.logic.db;

import com.j256.ormlite.dao.Dao;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.dao.BannerEntityDao;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DBBannerLogic {

	private static final String TAG = DBNewsLogic.class.getName();

	private static BannerEntityDao bannerDao;

	/**
	 * 
	 * 获得bannerDao.
	 * 
	 */
	public synchronized static BannerEntityDao getBannerDao()
			throws SQLException {
		// The method is synchronized, so concurrent first calls build the DAO wrapper only once;
		// later calls reuse the cached instance.
		if (bannerDao == null) {
			Dao<BannerEntity, Integer> dao = WGApplication.getInstance()
					.getDbHelper().getDao(BannerEntity.class);
			bannerDao = new BannerEntityDao(dao);
		}
		return bannerDao;
	}

	/**
	 * 
	 * 存储最新的banner;
	 * 
	 */
	public static void saveBanners(List<BannerEntity> banners) {
		try {
			// Clearing first makes the stored set match the new list exactly. An SQLException here
			// or mid-loop ends the method, leaving only the banners written so far.
			getBannerDao().deleteAll();
			int index = 0;
			for (BannerEntity banner : banners) {
				// Order follows list position, so the third banner gets 2.
				banner.setOrder(index);
				//获得banner的图片地址
				banner.setPictureListStringValues(CacheTools.getPictureListStringValues(banner.getPicurlList()));
				getBannerDao().saveOrUpdate(banner);
				index++;
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 查询已经存储的banner;
	 * 
	 */
	public static List<BannerEntity> queryBanners() {

		List<BannerEntity> banners = null;
		try {
			banners = getBannerDao().queryBanner();
			if (banners != null && !banners.isEmpty()) {
				return banners;
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

		// An empty result and a failed query both give null, never an empty list.
		return null;

	}
}
