/*
 * Stores the user's news channel layout in the local database, split into channels the user has
 * chosen and the remaining ones. getUserChannels seeds the table from two built-in default lists
 * when no chosen channels are stored. saveUserChannels and saveOtherChannels write edited lists
 * with a selection flag and a 1-based order. clearChannels wipes the table. All reads and writes
 * share one lazily created ChannelEntityDao, and SQLExceptions are logged rather than thrown.
 */
package com.belrerex.android.logic.db;

import com.j256.ormlite.dao.Dao;
import com.belrerex.android.Constance;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.dao.ChannelEntityDao;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.social.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBChannelLogic {

	private static final String TAG = DBChannelLogic.class.getName();

	private static ChannelEntityDao channelDao;

	/*
	 * 默认用户拥有频道
	 */
	private static List<NavigateItem> defaultUserChannels = new ArrayList<NavigateItem>();
	/*
	 * 默认的其他频道
	 */
	private static List<NavigateItem> defaultOtherChannels = new ArrayList<NavigateItem>();

	static {
		// Each user default is built with a last argument of 1 and each other default with 0, the
		// same values the save methods pass to setSelected.
		defaultUserChannels.add(new NavigateItem(
				Constance.HOT_CATAGORY_ID, "热点", 2, 1));
		defaultUserChannels.add(new NavigateItem(
				2, "娱乐", 3, 1));

		defaultOtherChannels.add(new NavigateItem(
				32, "两性", 5, 0));

		defaultUserChannels.add(new NavigateItem(
				5, "科技", 5, 1));
		defaultUserChannels.add(new NavigateItem(
				4, "体育", 6, 1));
		defaultUserChannels.add(new NavigateItem(
				3, "军事", 7, 1));

		defaultOtherChannels.add(new NavigateItem(
				6, "财经", 1, 0));
		defaultOtherChannels.add(new NavigateItem(
				9, "汽车", 2, 0));
		defaultOtherChannels.add(new NavigateItem(
				8, "房产", 3, 0));
		defaultOtherChannels.add(new NavigateItem(
				11, "社会", 4, 0));

		defaultUserChannels.add(new NavigateItem(
				7, "时尚", 4, 1));
		defaultOtherChannels.add(new NavigateItem(
				31, "女人", 6, 0));
		defaultOtherChannels.add(new NavigateItem(
				30, "旅游", 7, 0));
		defaultOtherChannels.add(new NavigateItem(
				33, "健康", 8, 0));
	}

	/**
	 * 
	 * 获得channelDao.
	 */
	private synchronized static ChannelEntityDao getChannelEntityDao()
			throws SQLException {
		if (channelDao == null) {
			Dao<NavigateItem, Integer> dao = WGApplication.getInstance()
					.getDbHelper().getDao(NavigateItem.class);
			channelDao = new ChannelEntityDao(dao);
		}
		return channelDao;
	}

	/**
	 * 
	 * 获得用户定制频道.
	 * 
	 */
	public static List<NavigateItem> getUserChannels() {

		List<NavigateItem> navigateItems = null;
		try {
			navigateItems = getChannelEntityDao().queryUserChannel();
			// When no chosen channels are stored, the table is reseeded: it is cleared first so
			// that afterwards it holds only the two default lists.
			if (navigateItems == null || navigateItems.isEmpty()) {
				clearChannels();
				for (NavigateItem item : defaultUserChannels) {
					getChannelEntityDao().saveOrUpdate(item);
				}
				for (NavigateItem item : defaultOtherChannels) {
					getChannelEntityDao().saveOrUpdate(item);
				}
				// The returned list is the static default list itself, so a caller that edits it
				// or its items changes the defaults for every later call.
				navigateItems = defaultUserChannels;
			}
		} catch (SQLException e) {
			// A failed read still yields the built-in defaults; together with the branch above,
			// this method never returns null or an empty list.
			navigateItems = defaultUserChannels;
			LogUtil.e(TAG, e.getMessage(), e);

		}

		return navigateItems;
	}

	/**
	 * 获得未被定制频道（全部）.
	 * 
	 */
	public static List<NavigateItem> getOtherChannels() {

		List<NavigateItem> navigateItems = null;
		try {
			navigateItems = getChannelEntityDao().queryOtherChannel();
			if (navigateItems != null && !navigateItems.isEmpty()) {
				return navigateItems;
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}

		// Unlike getUserChannels there is no fallback: an empty or failed read returns null.
		return null;
	}

	/**
	 * 
	 * 清除用户定制信息.
	 * 
	 */
	public static void clearChannels() {
		try {
			getChannelEntityDao().deleteAllData();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getMessage(), e);

		}
	}

	/**
	 * 
	 * 保存用户定制频道.
	 * 
	 */
	public static void saveUserChannels(List<NavigateItem> userChannels) {

		// A null or empty list writes nothing. Order ids follow position starting at 1, so the
		// first item gets 1. Each save is tried on its own, so one failing item does not stop the
		// rest.
		if (userChannels != null && (!userChannels.isEmpty())) {
			for (int i = 0; i < userChannels.size(); i++) {
				NavigateItem temp = userChannels.get(i);
				temp.setSelected(1);
				temp.setOrderId(i + 1);
				try {
					getChannelEntityDao().save(temp);
				} catch (SQLException e) {
					LogUtil.e(TAG, e.getMessage(), e);

				}
			}

		}
	}

	/**
	 * 
	 * 保存用户未定制频道.
	 * 
	 */
	public static void saveOtherChannels(List<NavigateItem> otherChannels) {

		if (otherChannels != null && (!otherChannels.isEmpty())) {
			for (int i = 0; i < otherChannels.size(); i++) {
				NavigateItem temp = otherChannels.get(i);
				temp.setSelected(0);
				temp.setOrderId(i + 1);
				try {
					getChannelEntityDao().save(temp);
				} catch (SQLException e) {
					LogUtil.e(TAG, e.getMessage(), e);

				}
			}

		}
	}

}
