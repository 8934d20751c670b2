/*
 * Each test starts from TestBackend.start and clears the tables it uses before writing, so earlier
 * rows cannot change its counts. The news and names helpers build minimal entities and read
 * channel names in order. The tests cover default channels when storage is empty, caching keyed by
 * id and category together, the startup prune, and the friendlyTime buckets.
 */
package com.belrerex.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrerex.android.TestBackend;
import com.belrerex.android.dao.ChannelEntityDao;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the channel and news caches and the list's time labels. */
@RunWith(RobolectricTestRunner.class)
public class NewsCacheRulesTest {

	@Before
	public void setUp() {
		TestBackend.start();
	}

	@Test
	public void channelsDefaultWhenNoneStoredAndKeepTheSavedOrder() {
		// With nothing stored, the six default user channels and eight other channels come back in
		// a fixed order.
		DBChannelLogic.clearChannels();
		assertEquals(6, DBChannelLogic.getUserChannels().size());
		assertEquals(Arrays.asList("热点", "娱乐", "时尚", "科技", "体育", "军事"), names(DBChannelLogic.getUserChannels()));
		assertEquals(Arrays.asList("财经", "汽车", "房产", "社会", "两性", "女人", "旅游", "健康"), names(DBChannelLogic.getOtherChannels()));

		DBChannelLogic.clearChannels();
		DBChannelLogic.saveUserChannels(Arrays.asList(new NavigateItem(30, "旅游", 9, 0), new NavigateItem(76, "热点", 1, 0)));
		DBChannelLogic.saveOtherChannels(Arrays.asList(new NavigateItem(2, "娱乐", 1, 1)));
		// The saved list order is returned as given: 旅游 before 热点.
		assertEquals(Arrays.asList("旅游", "热点"), names(DBChannelLogic.getUserChannels()));
		assertEquals(Arrays.asList("娱乐"), names(DBChannelLogic.getOtherChannels()));

		DBChannelLogic.clearChannels();
		DBChannelLogic.saveUserChannels(Arrays.asList(new NavigateItem(76, "热点", 1, 1)));
		// Once user channels exist, having no stored other channels gives null instead of the
		// defaults.
		assertNull(DBChannelLogic.getOtherChannels());
	}

	@Test
	public void newsIsCachedPerIdAndCategory() {
		// The same id 9001 in two categories makes two rows, one per category.
		NewsEntity hot = news(9001, 901, 1), same = news(9001, 902, 1);
		DBNewsLogic.clearNewsByCategory(901);
		DBNewsLogic.clearNewsByCategory(902);
		DBNewsLogic.saveOrUpdateNews(hot);
		DBNewsLogic.saveOrUpdateNews(same);
		assertEquals(1, DBNewsLogic.queryNewsByCategoryId(901).size());
		assertEquals(1, DBNewsLogic.queryNewsByCategoryId(902).size());

		hot.setCollectStatus(1);
		DBNewsLogic.saveNewCollectStatus(hot);
		assertTrue(DBNewsLogic.checkNewsCollect(news(9001, 901, 1)));
		// Collect status is stored per category: marking the 901 copy leaves the 902 copy
		// unmarked.
		assertFalse(DBNewsLogic.checkNewsCollect(news(9001, 902, 1)));
		hot.setUserLike(1);
		DBNewsLogic.saveNewLikeStatus(hot);
		assertTrue(DBNewsLogic.checkNewsLike(news(9001, 901, 1)));

		// Deleting a disliked item removes only the row in its own category.
		DBNewsLogic.deleteDislikeNews(news(9001, 901, 1));
		assertTrue(DBNewsLogic.queryNewsByCategoryId(901).isEmpty());
		assertEquals(1, DBNewsLogic.queryNewsByCategoryId(902).size());
	}

	@Test
	public void startupPruneKeepsFiftyNewestOfUserChannelsAndDropsOtherChannels() throws Exception {
		DBNewsLogic.getNewsEntityDao().deleteAll();
		ChannelEntityDao channels = DBNewsLogic.getChannelEntityDao();
		channels.deleteAllData();
		// The prune keeps news of 901 and drops news of 902; the two rows differ only in the last
		// argument.
		channels.save(new NavigateItem(901, "甲", 1, 1));
		channels.save(new NavigateItem(902, "乙", 1, 0));
		// Saves 55 items with createTime 1 to 55. Keeping the newest 50 leaves 55 down to 6.
		for (int i = 1; i <= 55; i++)
			DBNewsLogic.saveOrUpdateNews(news(9000 + i, 901, i));
		DBNewsLogic.saveOrUpdateNews(news(9001, 902, 1));

		DBNewsLogic.deleteExpiredNews();
		List<NewsEntity> kept = DBNewsLogic.queryNewsByCategoryId(901);
		assertEquals(50, kept.size());
		// Kept rows come back newest first.
		assertEquals(55L, kept.get(0).getCreateTime().longValue());
		assertEquals(6L, kept.get(49).getCreateTime().longValue());
		assertTrue(DBNewsLogic.queryNewsByCategoryId(902).isEmpty());
		// Clears the channel rows again so later tests do not see 901 and 902.
		channels.deleteAllData();
	}

	@Test
	public void friendlyTimeBuckets() {
		long now = System.currentTimeMillis();
		assertEquals("", StringUtils.friendlyTime(null));
		// A time one minute in the future still reads as within one minute.
		assertEquals("1分钟内", StringUtils.friendlyTime(now + 60000));
		assertEquals("1分钟内", StringUtils.friendlyTime(now - 30 * 1000));
		// 500 ms past five minutes still gives 5分钟前.
		assertEquals("5分钟前", StringUtils.friendlyTime(now - 5 * 60 * 1000 - 500));
		// 119 minutes is under two hours, so this gives 1小时前.
		assertEquals("1小时前", StringUtils.friendlyTime(now - 119 * 60 * 1000));
		// 47 hours is under two days, so this gives 1天前.
		assertEquals("1天前", StringUtils.friendlyTime(now - 47 * 3600 * 1000));
		assertEquals("3天前", StringUtils.friendlyTime(now - 3 * 86400 * 1000L - 1000));
	}

	/**
	 * Builds a minimal news item titled 新闻 plus its id. Only id, category and createTime matter to
	 * the cache rules.
	 */
	private static NewsEntity news(int id, int categoryId, long createTime) {
		NewsEntity n = new NewsEntity();
		n.setId(id);
		n.setCategoryId(categoryId);
		n.setCreateTime(createTime);
		n.setTitle("新闻" + id);
		return n;
	}

	/**
	 * Keeps the list order, so the equality assertions also check ordering.
	 */
	private static List<String> names(List<NavigateItem> items) {
		List<String> names = new ArrayList<String>();
		for (NavigateItem item : items)
			names.add(item.getName());
		return names;
	}
}
